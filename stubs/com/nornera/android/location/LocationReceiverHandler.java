/*
 * Stand-in for the nornera location SDK's receiver handler: the work
 * of a broadcast that reaches it through a job is handed to the SDK's actions as LocationService hands
 * its start commands, while the location feature is on.
 */
package com.nornera.android.location;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.CoreInitializer;
import com.nornera.android.location.private_.LocationFeature;
import com.nornera.android.location.private_.LocationServiceLocator;

public final class LocationReceiverHandler
{
    private static final LocationReceiverHandler instance = new LocationReceiverHandler();

    private LocationReceiverHandler()
    {
    }

    public static LocationReceiverHandler getInstance()
    {
        return instance;
    }

    public void handle(Context context, Intent intent)
    {
        CoreInitializer.initialize(context);
        if (LocationFeature.FEATURE.isEnabled() && intent.getAction() != null)
        {
            LocationServiceLocator.getActionHandler().dispatch(intent.getAction(), intent.getExtras());
        }
    }
}
