/*
 * Stand-in for the nornera location SDK's feature switch: the
 * location feature is on once the SDK core is initialized and the app holds a location permission.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.core.CoreInitializer;

public final class LocationFeature
{
    public static final LocationFeature FEATURE = new LocationFeature();

    private LocationFeature()
    {
    }

    public boolean isEnabled()
    {
        Context context = CoreInitializer.getContext();
        return context != null
                && (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public String toString()
    {
        return "location";
    }
}
