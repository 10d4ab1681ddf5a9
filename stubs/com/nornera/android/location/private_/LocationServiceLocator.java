/*
 * Stand-in for the nornera location SDK's service locator, with the
 * services it hands out. The device here has no location fix: an action finds no location to work on,
 * a Wi-Fi scan finds no networks, and a GPS request stays waiting for a fix that does not come.
 */
package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.os.Bundle;
import android.util.Log;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.EventStream;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LocationServiceLocator
{
    private static final String TAG = LogUtils.getTag(LocationServiceLocator.class);

    private static final EventStream eventStream = new EventStream();
    private static final ErrorNotifier errorNotifier = new ErrorNotifier();
    private static final ActionHandler actionHandler = new ActionHandler();
    private static final WifiScanner wifiScanner = new WifiScanner();
    private static final GpsScanner gpsScanner = new GpsScanner();

    private LocationServiceLocator()
    {
    }

    public static EventStream getEventStream()
    {
        return eventStream;
    }

    public static ErrorNotifier getErrorNotifier()
    {
        return errorNotifier;
    }

    public static ActionHandler getActionHandler()
    {
        return actionHandler;
    }

    public static WifiScanner getWifiScanner()
    {
        return wifiScanner;
    }

    public static GpsScanner getGpsScanner()
    {
        return gpsScanner;
    }

    public static final class ActionHandler
    {
        public void dispatch(String action, Bundle extras)
        {
            Log.d(TAG, action + ": no location fix, nothing to handle");
        }
    }

    public static final class WifiScanner
    {
        private long lastScanMillis;

        public synchronized void startScan()
        {
            lastScanMillis = System.currentTimeMillis();
            Log.d(TAG, "Wi-Fi scan: no networks");
        }
    }

    public static final class GpsScanner
    {
        private final Map<String, PendingIntent> waiting = new LinkedHashMap<>();

        public synchronized void startScan(String requestId, PendingIntent resultIntent)
        {
            waiting.put(requestId, resultIntent);
        }
    }
}
