/*
 * Stand-in for the nornera location SDK's components (its location collectors), which the first
 * commit lacks: starting them initializes the SDK core; the device here has no location fix, so they
 * collect nothing while they run.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.CoreInitializer;

public final class LocationComponents
{
    public static final LocationComponents instance = new LocationComponents();

    private boolean running;

    private LocationComponents()
    {
    }

    public synchronized void start(Context context)
    {
        CoreInitializer.initialize(context);
        running = true;
    }

    public synchronized void stop(Context context)
    {
        running = false;
    }
}
