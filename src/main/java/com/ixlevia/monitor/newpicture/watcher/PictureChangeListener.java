package com.ixlevia.monitor.newpicture.watcher;

/**
 * Told by a {@link PictureMonitor} when pictures appear in or leave the watched folders.
 */
public interface PictureChangeListener {

    void onPicturesAdded();

    void onPicturesRemoved();
}
