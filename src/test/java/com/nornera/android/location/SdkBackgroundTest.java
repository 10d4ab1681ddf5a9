package com.nornera.android.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.iab.omid.library.yoc.internal.ScreenState;
import com.quanorel.sdk.ScreenStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J-sdk-background: the screen-state receiver and the location service as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class SdkBackgroundTest
{
    @Test
    public void screenOffAndOnReachTheMeasurementState()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Registered as the VIS.X ad's web view client registers it when it activates measurement.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        ScreenStateReceiver receiver = new ScreenStateReceiver();
        app.registerReceiver(receiver, filter);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenState.INSTANCE.screenOff);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScreenState.INSTANCE.screenOff);
        app.unregisterReceiver(receiver);
    }

    @Test
    public void locationServiceRunsOnlyWithALocationPermission()
    {
        Intent command = new Intent(LocationIntents.ACTION_SCAN_RESULT);
        LocationService denied = Robolectric.buildService(LocationService.class, command).create().startCommand(0, 1).get();
        assertTrue(shadowOf(denied).isStoppedBySelf());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationService granted = Robolectric.buildService(LocationService.class, command).create().startCommand(0, 1).get();
        assertFalse(shadowOf(granted).isStoppedBySelf());
    }
}
