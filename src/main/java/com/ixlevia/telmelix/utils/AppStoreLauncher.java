package com.ixlevia.telmelix.utils;

import android.app.Activity;

/**
 * Reports to the app's makers.
 */
public final class AppStoreLauncher {
    private AppStoreLauncher() {
    }

    /** An error report goes to support as an email with the report as its text. */
    public static void sendReport(Activity activity, String report) {
        ActivityNavigationHelper.sendSupportEmail(activity, report);
    }
}
