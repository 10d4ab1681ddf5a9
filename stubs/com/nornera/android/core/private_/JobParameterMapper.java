/*
 * Stand-in for the nornera SDK core's job parameter mapper: a job
 * that carries a broadcast's work gives it back as an Intent, its action under EXTRA_ACTION and the
 * rest of the job's extras as the intent's extras.
 */
package com.nornera.android.core.private_;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;

public final class JobParameterMapper
{
    public static final String EXTRA_ACTION = "com.nornera.android.core.private_.EXTRA_ACTION";

    private JobParameterMapper()
    {
    }

    public static Intent map(JobParameters parameters)
    {
        Bundle extras = new Bundle(parameters.getExtras());
        extras.putAll(parameters.getTransientExtras());
        Intent intent = new Intent(extras.getString(EXTRA_ACTION));
        extras.remove(EXTRA_ACTION);
        return intent.putExtras(extras);
    }
}
