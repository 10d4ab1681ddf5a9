/*
 * Forwards application-wide activity lifecycle events to registered listeners and derives
 * app-level pause events from them. A pause schedules "will pause" after 500 ms and "paused" after
 * 1000 ms, and a resume in between cancels whatever is still pending. init hooks into the
 * Application once and ignores later calls. The listener list and every callback share the class
 * lock.
 */
package com.taltator.addapptr.module;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LifecycleHelper {
    private static final int APP_WILL_PAUSE_DELAY = 500;
    private static final int APP_PAUSED_DELAY = 1000;

    /**
     * Guarded by the class lock. Listeners run while the list is being iterated, so a callback
     * must not add or remove listeners.
     */
    private static final List<Listener> listeners = new ArrayList<>();
    private static boolean initialized;
    private static Handler handler;
    private static Runnable appPausedRunnable;
    private static Runnable appWillPauseRunnable;

    public synchronized static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void init(Application application) {
        if (!initialized) {
            // Tied to the Looper of the thread that calls init, and the delayed runnables run on
            // that thread.
            handler = new Handler();
            appPausedRunnable = () -> {
                synchronized (LifecycleHelper.class) {
                    for (Listener listener : listeners) {
                        listener.onAppPaused();
                    }
                }
            };
            appWillPauseRunnable = () -> {
                synchronized (LifecycleHelper.class) {
                    for (Listener listener : listeners) {
                        listener.onAppWillPause();
                    }
                }
            };

            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    synchronized (LifecycleHelper.class) {
                        for (Listener listener : listeners) {
                            listener.onActivityResume();
                        }

                        // A pause followed by a resume within 500 ms, as when one activity
                        // replaces another, reports no app-level event. A resume between 500 and
                        // 1000 ms cancels only onAppPaused.
                        handler.removeCallbacks(appPausedRunnable);
                        handler.removeCallbacks(appWillPauseRunnable);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    synchronized (LifecycleHelper.class) {
                        for (Listener listener : listeners) {
                            listener.onActivityPause();
                        }

                        handler.postDelayed(appPausedRunnable, APP_PAUSED_DELAY);
                        handler.postDelayed(appWillPauseRunnable, APP_WILL_PAUSE_DELAY);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });

            initialized = true;
        }
    }


    /**
     * onActivityResume and onActivityPause fire for every activity, while the two app-level
     * methods fire only when no resume follows a pause within their delay.
     */
    public interface Listener {
        void onActivityResume();

        void onActivityPause();

        void onAppPaused();

        void onAppWillPause();
    }
}
