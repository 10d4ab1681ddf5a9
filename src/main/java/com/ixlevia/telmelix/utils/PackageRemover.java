/*
 * Removes one or more packs, either on a new thread through start4 or on the caller's thread
 * through run. For each pack, it routes MusicPackage instances to ContentManager and all others to
 * the pack manager. It then calls the removal listener's record, data and notify hooks, and
 * deletes the pack's directory tree. Optional progress callbacks mark the start and the end of the
 * whole batch.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MusicPackage;
import com.ixlevia.telmelix.data.PackItem;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listeners.DownloadProgressListener;

public class PackageRemover implements Runnable {
    private PackRemovalListener listener;
    private List<PackItem> packages;
    private DownloadProgressListener progressListener;

    public PackageRemover(PackItem pack) {
        this(pack, null);
    }

    public PackageRemover(PackItem pack, DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        packages = new ArrayList<>();
        this.packages.add(pack);
    }

    public PackageRemover(List<PackItem> packages, DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        // The caller's list is stored by reference, not copied, so changes made to it before run
        // executes change which packs are removed.
        this.packages = packages;
    }

    public void setListener(PackRemovalListener listener) {
        this.listener = listener;
    }

    public void start4() {
        final Thread thread = new Thread(this);

        thread.start();
    }

    public void run() {
        if (progressListener != null) {
            progressListener.onDownloadStart();
        }
        if (listener == null) {
            // A default listener is created when none was set, so setListener is optional and must
            // be called before run starts to take effect.
            listener = new PackRemovalListener();
        }
        boolean success = true;
        for (PackItem pack : packages) {
            try {
                if (pack instanceof MusicPackage) {
                    ContentManager.INSTANCE.removePack((MusicPackage) pack);
                } else {
                    AppCore.getPackManager().removePack(pack);
                }
                listener.removeRecords(pack.getPackId());
                listener.clearPackData(pack);
                listener.notifyRemoved(pack);
                String path = AppCore.getPackManager().resolvePackPath(pack);
                FileIOTools.deleteRecursive(new File(path));
            } catch (Exception e) {
                // A failure ends work on that pack only; the loop goes on to the next pack, and
                // the batch is reported as failed at the end.
                Logger2.logError(e,"::::Error:");
                success = false;
            }
        }
        // Progress always ends at 100; success is false if any pack threw. The listener is
        // then dropped so it is not called again.
        if (progressListener != null) {
            progressListener.onDownloadProgress(100);
            progressListener.onDownloadFinished(success);
            progressListener = null;
        }
    }
}
