package com.nornera.android.core.schedulers.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.TaskExecutor;

@ApiAccess
public class JobTriggeredService extends JobService
{
    private static final String TAG = LogUtils.getTag(JobTriggeredService.class);

    @Override
    public boolean onStartJob(final JobParameters parameters)
    {
        try
        {
            final Context appContext = getApplicationContext();
            parameters.getTransientExtras().getString("com.nornera.android.core.schedules.jobscheduler.EXTRA_JOB_DESCRIPTION");

            // The work runs on a TaskExecutor task. The task itself calls jobFinished without a
            // reschedule once onJobTriggered returns.
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    JobSchedulerHelper.getInstance(appContext).onJobTriggered();
                    jobFinished(parameters, false);
                }
            };

            TaskExecutor.getInstance().createTask(task).start();

        } catch (Throwable ignore)
        {
        }

        // Returning true tells JobScheduler the job keeps running after this returns, until
        // jobFinished or onStopJob.
        return true;
    }

    // ==========================================

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // Returning true asks the system to reschedule the job if it is stopped before
        // jobFinished.
        return true;
    }
}
