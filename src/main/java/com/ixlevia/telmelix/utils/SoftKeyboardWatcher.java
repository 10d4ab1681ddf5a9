/*
 * Detects the soft keyboard opening and closing by watching global layout passes of the activity's
 * content view. Each pass compares the root view height with the visible window frame, and a gap
 * above 128dp counts as open. Listeners get the visible frame height on open and a call on close.
 * The watcher registers itself in the constructor, so release must be called to unregister it and
 * drop the listeners.
 */
package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;
    private final int keyboardThreshold;

    private boolean keyboardOpen;
    private int keyboardHeight;

    /**
     * A copy-on-write list lets listeners be added or removed during a notification without
     * disturbing the loop in progress.
     */
    private final List<KeyboardStateListener> listeners = new CopyOnWriteArrayList<>();
    private boolean notificationsEnabled = true;

    public SoftKeyboardWatcher(Activity activity) {
        this(activity, false);
    }

    public SoftKeyboardWatcher(Activity activity, boolean keyboardOpen) {
        contentView = activity.findViewById(android.R.id.content);
        this.keyboardOpen = keyboardOpen;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Add threshold that is 128dp
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, density 2.0 gives a threshold of 256 px and density 1.5 gives 192 px.
        keyboardThreshold = Math.round(128 * dm.density);
    }

    private void notifyKeyboardClosed() {
        if (!notificationsEnabled) {
            return;
        }

        for (KeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardClosed();
            }
        }
    }

    private void notifyKeyboardOpened(int frameHeight) {
        // The height is recorded even when notifications are off, because onGlobalLayout compares
        // against it to spot a change in size.
        keyboardHeight = frameHeight;

        if (!notificationsEnabled) {
            return;
        }

        for (KeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardOpened(frameHeight);
            }
        }
    }

    public void addListener(KeyboardStateListener listener) {
        // Null listeners and ones already present are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void release() {
        listeners.clear();
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void removeListener(KeyboardStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        int heightDiff = contentView.getRootView().getHeight() - r.height();

        // The first test reports an opening. The second test reports again while the keyboard is
        // open if the visible height differs from the last one reported, for example after a
        // switch to a taller keyboard. keyboardHeight stays 0 until the first report, so a watcher
        // built with keyboardOpen true reports nothing until a close is seen.
        if ((!keyboardOpen && heightDiff > keyboardThreshold) ||
                (keyboardHeight != 0 && heightDiff > keyboardThreshold && r.height() != keyboardHeight)) {
            keyboardOpen = true;
            notifyKeyboardOpened(r.height());

        } else if (keyboardOpen && heightDiff < keyboardThreshold) {
            keyboardOpen = false;
            notifyKeyboardClosed();
        }
    }

    public interface KeyboardStateListener {
        void onKeyboardOpened(int frameHeight);
        void onKeyboardClosed();
    }
}
