/*
 * Stand-in for the nornera location SDK's foreground notifier: it puts
 * a service in the foreground under a plain notification and takes it out again.
 */
package com.nornera.android.location.private_;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

public final class ForegroundNotifier
{
    private static final String CHANNEL_ID = "com.nornera.android.location";

    private ForegroundNotifier()
    {
    }

    public static void start(Service service, int id)
    {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Location",
                    NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(service, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(service);
        }
        builder.setSmallIcon(service.getApplicationInfo().icon);
        service.startForeground(id, builder.build());
    }

    public static void stop(Service service)
    {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
