package com.ixlevia.monitor.newpicture.service;

import android.os.Binder;

/**
 * Binder that hands bound clients in this process the service itself, to read its picture list.
 */
public class LocalBinder extends Binder {
    private final PictureWatchingService service;

    public LocalBinder(PictureWatchingService service) {
        this.service = service;
    }

    public PictureWatchingService getService() {
        return service;
    }
}
