/*
 * Stand-in for the UXCam session recorder (com.uxcam), which no registry serves. Sessions started
 * while the user is opted in are counted in memory as waiting for upload; nothing is recorded or
 * sent.
 */
package com.uxcam;

import com.uxcam.datamodel.UXConfig;

public final class UXCam {
    private static boolean optedIn;
    private static int pendingSessions;
    private static boolean shortBreakAllowed;

    private UXCam() {
    }

    public static synchronized void startWithConfiguration(UXConfig config) {
        if (optedIn) {
            pendingSessions++;
        }
    }

    public static synchronized boolean optInOverallStatus() {
        return optedIn;
    }

    public static synchronized void optInOverall() {
        optedIn = true;
    }

    public static synchronized void optOutOverall() {
        optedIn = false;
        pendingSessions = 0;
    }

    public static synchronized int pendingUploads() {
        return pendingSessions;
    }

    public static synchronized void allowShortBreakForAnotherApp(boolean allow) {
        shortBreakAllowed = allow;
    }
}
