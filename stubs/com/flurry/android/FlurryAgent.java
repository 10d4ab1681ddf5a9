/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android), which no registry serves.
 * Sessions and events are kept in memory and nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final List<String> EVENTS = new ArrayList<>();
    private static String apiKey;
    private static int openSessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void logEvent(String event) {
        logEvent(event, Collections.<String, String>emptyMap());
    }

    public static synchronized void logEvent(String event, Map<String, String> params) {
        EVENTS.add(params.isEmpty() ? event : event + " " + params);
    }

    public static final class Builder {
        private boolean captureUncaughtExceptions;
        private long continueSessionMillis;
        private boolean logEnabled;

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            this.captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            this.continueSessionMillis = millis;
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public void build(Context context, String key) {
            synchronized (FlurryAgent.class) {
                apiKey = key;
            }
        }
    }
}
