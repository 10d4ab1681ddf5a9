package com.nornera.android.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nornera.android.core.CoreInitializer;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.ForegroundNotifier;
import com.nornera.android.location.private_.LocationFeature;
import com.nornera.android.location.private_.LocationServiceLocator;

/**
 * A short-lived service. Each start command triggers at most one scan and then stops the service.
 */
public class ScanService extends Service
{
    private static final String TAG = LogUtils.getTag(ScanService.class);

    // ==========================================================================

    private void startWifiScan()
    {
        // Foreground is held only around the scan request. The stop call sits outside the try, so
        // it runs even when the scan throws, and that error is dropped.
        try
        {
            ForegroundNotifier.start(this, 465627);
            LocationServiceLocator.getWifiScanner().startScan();

        } catch (Throwable ignored)
        {
        }

        ForegroundNotifier.stop(this);
    }

    // ==========================================================================

    private void startGpsScan(String requestId)
    {
        // The request id and a PendingIntent built from the core context go to the GPS scanner.
        // Foreground is released after the call even if it throws.
        try
        {
            ForegroundNotifier.start(this, 465627);
            Context context = CoreInitializer.getContext();
            PendingIntent pIntent = LocationIntents.createScanPendingIntent(context);
            LocationServiceLocator.getGpsScanner().startScan(requestId, pIntent);

        } catch (Throwable ignored)
        {
        }

        ForegroundNotifier.stop(this);
    }

    // ==========================================================================

    private void uncaughtException(Throwable throwable)
    {
        // Reporting errors are swallowed, and the service always stops afterwards.
        try
        {
            LocationServiceLocator.getErrorNotifier().report(TAG, throwable, LocationFeature.FEATURE);

        } catch (Throwable ignored)
        {
        }

        stopSelf();
    }

    // ==========================================================================

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            if (Validator.isAboveOrEqualsAndroid26())
            {
                ForegroundNotifier.start(this, 465627);
                ForegroundNotifier.stop(this);
            }

        } catch (Throwable throwable)
        {
            uncaughtException(throwable);
        }
    }

    // ==========================================================================

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // ==========================================================================

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    // ==========================================================================

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            // Briefly enter the foreground on Android 8.0 and above
            if (Validator.isAboveOrEqualsAndroid26())
            {
                ForegroundNotifier.start(this, 465627);
                ForegroundNotifier.stop(this);
            }

            // When the feature is off or the intent is null, nothing is scanned. The service still
            // stops below.
            if (LocationFeature.FEATURE.isEnabled() && intent != null)
            {
                String action = intent.getAction();

                if (action != null)
                {
                    switch (action)
                    {
                        case "com.nornera.android.6T201287QG4NYM8489DO":
                            // Both scan actions run only on Android 8.0 and above. On earlier
                            // versions the request is dropped.
                            if (Validator.isAboveOrEqualsAndroid26())
                            {
                                startWifiScan();
                            }
                            break;

                        case "com.nornera.android.GVAWFFKB1OKC96ERUP83":
                            // Without the request-id extra, no GPS scan is started.
                            if (Validator.isAboveOrEqualsAndroid26()
                                    && intent.hasExtra("com.nornera.android.88X1REHONT0JCNNXQ3F2"))
                            {
                                startGpsScan(intent.getStringExtra("com.nornera.android.88X1REHONT0JCNNXQ3F2"));
                            }
                            break;
                    }
                }
            }

            // Stops after every start command, including unknown or ignored actions. Calling
            // stopSelf() without a startId stops the service even if newer start commands are
            // pending.
            stopSelf();

        } catch (Throwable throwable)
        {
            uncaughtException(throwable);
        }

        return START_NOT_STICKY;
    }
}
