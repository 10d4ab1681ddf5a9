package com.ixlevia.monitor.newpicture.service;

import com.ixlevia.telmelix.R;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixlevia.monitor.newpicture.folders.PictureFolders;
import com.ixlevia.monitor.newpicture.log.MonitorLog;
import com.ixlevia.monitor.newpicture.watcher.PictureChangeListener;
import com.ixlevia.monitor.newpicture.watcher.PictureMonitor;
import com.ixlevia.telmelix.core.PSApplication;

/**
 * Service that monitors picture directories and broadcasts updates of the picture list
 */
public class PictureWatchingService extends Service implements PictureChangeListener {

    /** Binder returned to bound clients */
    private final IBinder binder = new LocalBinder(this);

    private String[] paths;

    PictureMonitor monitor;

    private static int itemWidth;

    public static void setItemWidth(int w) {
        // The dimension is subtracted twice from the given width. For example, w = 200 with a 10
        // px dimension gives itemWidth = 180.
        itemWidth = w - PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.picture_watching_item_margin) * 2;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MonitorLog.debug("Service onCreate()");

        try {
            String[] folders = PictureFolders.folderNames;
            String[] path = PictureFolders.getPaths(getApplicationContext());

            for (String p : path) {
                MonitorLog.debug("path to monitor is " + p);
            }

            // Start a monitor to watch for file updates
            monitor = new PictureMonitor(folders, path);
            // The listener is registered before the background thread calls start(), so changes
            // the monitor reports reach updatePictures().
            monitor.addListener(this);

            // Start checking for file changes
            new Thread(new Runnable() {
                // The first scan and the monitor start run off the main thread, so onCreate()
                // returns without waiting for the picture list.
                @Override
                public void run() {
                    // Post current pictures
                    updatePictures();
                    // Start monitor checking
                    monitor.start();
                }
            }).start();

        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MonitorLog.debug("Service onDestroy()");
        monitor.removeListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MonitorLog.info("PictureWatchingService. Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Update picture list and send a broadcast about the update
     */
    final void updatePictures() {
        try {
            // Update picture list
            paths = monitor.getPictures();
            // Send the broadcast
            Intent localIntent = new Intent();
            // The broadcast carries no extras. Receivers read the new list through getPaths().
            localIntent.setAction("com.ixlevia.monitor.newpicture.service.BROADCAST_ACTION_PICTURE_UPDATED");
            sendBroadcast(localIntent);
        } catch (Exception ex) {
        }
    }


    /**
     * @return the latest list of picture paths
     */
    public final String[] getPaths() {
        // This is null until the first updatePictures() has run on the background thread. The
        // update broadcast signals when the list has been set.
        return paths;
    }

    // PictureChangeListener interface

    @Override
    public final void onPicturesAdded() {
        updatePictures();
    }

    @Override
    public final void onPicturesRemoved() {
        updatePictures();
    }
}
