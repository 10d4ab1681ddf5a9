/*
 * Stand-in for the nornera SDK core's error notifier: an error is written to the log under its
 * feature and sent nowhere.
 */
package com.nornera.android.core.log;

import android.util.Log;

public final class ErrorNotifier
{
    public void report(String tag, Throwable throwable, Object feature)
    {
        Log.e(tag, "Error in the " + feature + " feature", throwable);
    }
}
