package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs SDK jobs at a later time through AlarmManager: the alarm is delivered to
 * {@link AlarmHelperReceiver}, which calls {@link #handleAlarm()} off the main thread.
 */
public final class AlarmScheduler
{
    static final String ACTION_ALARM_TRIGGERED = "com.nornera.android.core.AlarmTriggeredEvent";

    private static AlarmScheduler instance;

    private final Context context;
    private final List<ScheduledJob> jobs = new ArrayList<>();

    private AlarmScheduler(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized AlarmScheduler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    public synchronized void schedule(Runnable job, long delayMillis)
    {
        jobs.add(new ScheduledJob(job, SystemClock.elapsedRealtime() + delayMillis));
        arm();
    }

    /**
     * Runs every job whose time has come, then sets the alarm again for the earliest one left.
     */
    public void handleAlarm()
    {
        List<Runnable> due = new ArrayList<>();
        synchronized (this)
        {
            long now = SystemClock.elapsedRealtime();
            for (Iterator<ScheduledJob> it = jobs.iterator(); it.hasNext(); )
            {
                ScheduledJob job = it.next();
                if (job.triggerAt <= now)
                {
                    due.add(job.runnable);
                    it.remove();
                }
            }
            arm();
        }
        for (Runnable job : due)
        {
            job.run();
        }
    }

    private void arm()
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_ALARM_TRIGGERED).setClass(context, AlarmHelperReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (jobs.isEmpty())
        {
            alarmManager.cancel(pendingIntent);
            return;
        }
        long earliest = Long.MAX_VALUE;
        for (ScheduledJob job : jobs)
        {
            earliest = Math.min(earliest, job.triggerAt);
        }
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, earliest, pendingIntent);
    }

    private static final class ScheduledJob
    {
        final Runnable runnable;
        final long triggerAt;

        ScheduledJob(Runnable runnable, long triggerAt)
        {
            this.runnable = runnable;
            this.triggerAt = triggerAt;
        }
    }
}
