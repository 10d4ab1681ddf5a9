package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nornera.android.core.CoreInitializer;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.EventStream;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.LocationComponents;
import com.nornera.android.location.private_.LocationFeature;
import com.nornera.android.location.private_.LocationServiceLocator;
import com.nornera.android.location.private_.ForegroundNotifier;
import com.nornera.android.location.private_.ServiceStartedEvent;
import com.nornera.android.location.private_.ServiceStoppedEvent;

/**
 * A started service that runs the location components from onCreate to onDestroy. It cannot be
 * bound, since onBind returns null.
 */
@SuppressLint("Registered")
public class LocationService extends Service
{
    private static final String TAG = LogUtils.getTag(LocationService.class);

    // ==========================================================================

    private EventStream eventStream;

    // ==========================================================================

    private void uncaughtException(Throwable throwable)
    {
        // With an event stream, a ServiceStoppedEvent is posted. Without one, the service stops
        // itself directly. Errors while reporting are swallowed.
        try
        {
            if (eventStream != null)
            {
                eventStream.post(new ServiceStoppedEvent());
            }
            else
            {
                stopSelf();
            }

            LocationServiceLocator.getErrorNotifier().report(TAG, throwable, LocationFeature.FEATURE);

        } catch (Throwable ignored)
        {
        }
    }

    // ==========================================================================

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // On Android 8.0 and above this comes before any other work. onStartCommand repeats
            // the same start/stop pair with the same id.
            if (Validator.isAboveOrEqualsAndroid26())
            {
                ForegroundNotifier.start(this, 465626);
                ForegroundNotifier.stop(this);
            }

            eventStream = LocationServiceLocator.getEventStream();
            // The components are started before ServiceStartedEvent is posted.
            LocationComponents.instance.start(getApplicationContext());
            eventStream.post(new ServiceStartedEvent());
        } catch (Throwable throwable)
        {
            uncaughtException(throwable);
        }
    }

    // ==========================================================================

    @Override
    public void onDestroy()
    {
        try
        {
            LocationComponents.instance.stop(getApplicationContext());
            eventStream.post(new ServiceStoppedEvent());

        } catch (Throwable throwable)
        {
            uncaughtException(throwable);
        }

        // Runs even when stopping the components threw, because that failure is caught above.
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
            if (Validator.isAboveOrEqualsAndroid26())
            {
                ForegroundNotifier.start(this, 465626);
                ForegroundNotifier.stop(this);
            }

            // When the feature is off, a ServiceStoppedEvent is posted, the service stops itself,
            // and no action is dispatched.
            if (LocationFeature.FEATURE.isEnabled())
            {
                // Core is initialized before every dispatch.
                CoreInitializer.initialize(getApplicationContext());

                // A null intent or action dispatches nothing, and the service keeps running.
                if (intent != null)
                {
                    String action = intent.getAction();
                    if (action != null)
                    {
                        LocationServiceLocator.getActionHandler().dispatch(action, intent.getExtras());
                    }
                }
            }
            else
            {
                eventStream.post(new ServiceStoppedEvent());
                stopSelf();
            }

        } catch (Throwable throwable)
        {
            uncaughtException(throwable);
        }

        // The service is not recreated after being killed, and the intent is not redelivered.
        return START_NOT_STICKY;
    }
}
