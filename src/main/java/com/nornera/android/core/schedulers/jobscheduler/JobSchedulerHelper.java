package com.nornera.android.core.schedulers.jobscheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs SDK jobs when the device allows it through JobScheduler: the job starts
 * {@link JobTriggeredService}, which calls {@link #onJobTriggered()} off the main thread.
 */
public final class JobSchedulerHelper
{
    private static final int JOB_ID = 0x4e52;

    private static JobSchedulerHelper instance;

    private final Context context;
    private final List<Runnable> pending = new ArrayList<>();
    private long nextTriggerAt = Long.MAX_VALUE;

    private JobSchedulerHelper(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized JobSchedulerHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new JobSchedulerHelper(context);
        }
        return instance;
    }

    public synchronized void schedule(Runnable job, long minimumLatencyMillis)
    {
        long triggerAt = SystemClock.elapsedRealtime() + minimumLatencyMillis;
        boolean alreadyScheduledEarlier = !pending.isEmpty() && nextTriggerAt <= triggerAt;
        pending.add(job);
        if (alreadyScheduledEarlier)
        {
            return;
        }
        nextTriggerAt = triggerAt;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JobTriggeredService.class))
                .setMinimumLatency(minimumLatencyMillis)
                .build());
    }

    /**
     * Runs the jobs that were waiting for this trigger.
     */
    public void onJobTriggered()
    {
        List<Runnable> jobs;
        synchronized (this)
        {
            jobs = new ArrayList<>(pending);
            pending.clear();
            nextTriggerAt = Long.MAX_VALUE;
        }
        for (Runnable job : jobs)
        {
            job.run();
        }
    }
}
