/*
 * Stand-in for the nornera location SDK's intent factory: a scan's
 * result comes back to LocationService under ACTION_SCAN_RESULT, which hands it to the SDK's actions.
 */
package com.nornera.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class LocationIntents
{
    public static final String ACTION_SCAN_RESULT = "com.nornera.android.location.SCAN_RESULT";

    private LocationIntents()
    {
    }

    public static PendingIntent createScanPendingIntent(Context context)
    {
        Intent intent = new Intent(ACTION_SCAN_RESULT).setClass(context, LocationService.class);
        int mutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | mutable);
    }
}
