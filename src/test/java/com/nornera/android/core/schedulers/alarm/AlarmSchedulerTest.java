package com.nornera.android.core.schedulers.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J-sdk-background: the SDK's scheduled work runs when its alarm reaches AlarmHelperReceiver, and not before. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest
{
    @Test
    public void scheduledJobRunsWhenItsAlarmReachesTheReceiver() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        final CountDownLatch ran = new CountDownLatch(1);
        AlarmScheduler.getInstance(context).schedule(new Runnable()
        {
            @Override
            public void run()
            {
                ran.countDown();
            }
        }, 60_000);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmHelperReceiver.class.getName(), fired.getComponent().getClassName());

        // Delivered early, the alarm runs nothing.
        new AlarmHelperReceiver().onReceive(context, fired);
        assertFalse(ran.await(500, TimeUnit.MILLISECONDS));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        new AlarmHelperReceiver().onReceive(context, fired);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
