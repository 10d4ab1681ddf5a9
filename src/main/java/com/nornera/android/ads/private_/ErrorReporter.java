package com.nornera.android.ads.private_;

import android.util.Log;

import com.nornera.android.core.reporting.ErrorSeverity;

/**
 * Reports errors caught inside the SDK to the log, with their severity.
 */
public final class ErrorReporter
{
    public void report(String tag, Throwable t, ErrorSeverity severity)
    {
        Log.e(tag, "SDK error (" + severity + ")", t);
    }
}
