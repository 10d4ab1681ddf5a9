package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.EventStream;
import com.nornera.android.location.private_.LocationComponents;
import com.nornera.android.location.private_.LocationFeature;
import com.nornera.android.location.private_.LocationServiceLocator;
import com.nornera.android.location.private_.ServiceStartedEvent;
import com.nornera.android.location.private_.ServiceStoppedEvent;

/**
 * Runs the location components for the life of a job. It starts them on onStartJob and stops them
 * on onStopJob, posting ServiceStartedEvent and ServiceStoppedEvent to the event stream.
 */
public class LocationJobService extends JobService
{
    private static final String TAG = LogUtils.getTag(LocationJobService.class);

    // ==========================================================================

    private EventStream eventStream;
    private ErrorNotifier errorNotifier;

    // ==========================================================================

    private void uncaughtException(Throwable throwable, JobParameters jobParameters)
    {
        // Failure path. With an event stream, a ServiceStoppedEvent is posted. Without one, the
        // job is finished here with no reschedule. Errors raised here are swallowed.
        try
        {
            if (eventStream != null)
            {
                eventStream.post(new ServiceStoppedEvent());
            }
            else
            {
                jobFinished(jobParameters, false);
            }

            errorNotifier.report(TAG, throwable, LocationFeature.FEATURE);

        } catch (Throwable ignored)
        {
        }
    }

    // ==========================================================================

    @Override
    public boolean onStartJob(JobParameters params)
    {
        try
        {
            // Fetched first so that uncaughtException has them if the start fails.
            eventStream = LocationServiceLocator.getEventStream();
            errorNotifier = LocationServiceLocator.getErrorNotifier();
            LocationComponents.instance.start(getApplicationContext());
            eventStream.post(new ServiceStartedEvent());
            LocationServiceLocator.getActionHandler().dispatch("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", null);
        } catch (Throwable throwable)
        {
            uncaughtException(throwable, params);
            // Returning false treats the job as already done after a failed start.
            return false;
        }

        // Returning true keeps the job alive after return. It ends through jobFinished or
        // onStopJob.
        return true;
    }

    // ==========================================================================

    @Override
    public boolean onStopJob(JobParameters params)
    {
        try
        {
            LocationComponents.instance.stop(getApplicationContext());
            eventStream.post(new ServiceStoppedEvent());

        } catch (Throwable throwable)
        {
            uncaughtException(throwable, params);
        }

        // Returning false means the job is not rescheduled after the system stops it.
        return false;
    }
}
