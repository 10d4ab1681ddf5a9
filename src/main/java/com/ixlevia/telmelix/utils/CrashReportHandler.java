/*
 * Handles uncaught exceptions by searching the stack trace for photo-browser classes and resetting
 * the photo browser setting when one appears. It then arranges a relaunch: an AlarmManager alarm
 * holding a PendingIntent for restartTarget fires just after the handler finishes the activity and
 * ends the process.
 */
package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.belnebex.visual.BelnebexActivity;
import com.ixlevia.belnebex.visual.BelnebexChooserActivity;

import logging.Logger2;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * {@link Thread.UncaughtExceptionHandler} that resets the photo browser type when a crash comes
 * from the photo browser, then schedules a restart of the given activity class and exits.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private Activity activity;
    /**
     * Created empty and attached to the relaunch intent; nothing in this class adds entries to it.
     */
    private Bundle extras;
    private Class<?> restartTarget;

    /**
     * @param activity active activity used to re-launch after the crash.
     * @param restartTarget class to relaunch after the crash (defaults to {@link MainActivity}).
     */
    public CrashReportHandler(Activity activity, Class<?> restartTarget) {
        this.activity = activity;
        this.restartTarget = restartTarget;
        extras = new Bundle();
    }

    /**
     * Logs crashes of the photo browser and resets its type, then schedules a restart 1 ms later,
     * finishes the activity and exits the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        StringBuffer sb = result.getBuffer();
        // printStackTrace also writes causes, so a match anywhere in the cause chain counts.
        if (sb.indexOf("SelectionPhotosActivity") != -1 || sb.indexOf("FoldersFragment") != -1 || sb.indexOf("FoldersAdapter") != -1
                || sb.indexOf("ImagesFragment") != -1 || sb.indexOf("ImagesAdapter") != -1) {
            PSApplication.getInstance().getSettings().putString("PHOTO_BROWSER_TYPE", "0");
            Logger2.reportException(ex);
        }

        // The default is stored back into restartTarget, so it also applies to any later crash
        // through this handler.
        if (restartTarget == null) {
            restartTarget = MainActivity.class;
        }

        // A relaunched BelnebexActivity needs a selected index, so -1 becomes 0.
        if (restartTarget == BelnebexActivity.class && BelnebexChooserActivity.selectedIndex == -1) {
            BelnebexChooserActivity.selectedIndex = 0;
        }
        Intent intent = new Intent(activity, restartTarget);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(PSApplication.getInstance().getBaseContext(), 0, intent, intent.getFlags());

        AlarmManager mgr = (AlarmManager) PSApplication.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // RTC fires by wall-clock time without waking the device; one millisecond ahead makes the
        // alarm due almost at once.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1, pendingIntent);

        activity.finish();
        // The process ends here, so no other handler sees the exception.
        System.exit(2);
    }
}
