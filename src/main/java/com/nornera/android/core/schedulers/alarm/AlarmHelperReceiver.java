package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.TaskExecutor;

/**
 * Handles the alarm on a TaskExecutor task rather than inside the receiver callback.
 */
@ApiAccess
public class AlarmHelperReceiver extends BroadcastReceiver
{
    private static final String TAG = LogUtils.getTag(AlarmHelperReceiver.class);

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // The application context is captured because the runnable outlives this onReceive call.
        final Context appContext = context.getApplicationContext();
        String action = intent.getAction();

        // Any failure is swallowed, so a bad broadcast cannot crash the process. Actions other
        // than the alarm event are ignored.
        try
        {
            if (action != null)
            {
                if ("com.nornera.android.core.AlarmTriggeredEvent".equals(action))
                {
                    Runnable task = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AlarmScheduler.getInstance(appContext).handleAlarm();
                        }
                    };

                    TaskExecutor.getInstance().createTask(task).start();
                }
            }
        } catch (Throwable ignore)
        {
        }
    }
}
