package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.JobParameterMapper;

@ApiAccess
public class LocationReceiverJobService extends JobService
{
    private LocationReceiverHandler receiverHandler;

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        // The handler is fetched lazily, once per service instance.
        if (receiverHandler == null)
        {
            receiverHandler = LocationReceiverHandler.getInstance();
        }

        receiverHandler.handle(this, JobParameterMapper.map(jobParameters));

        // Returning false tells the system the job is done when this returns, so jobFinished is
        // never called here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        return false;
    }
}
