package com.ixlevia.monitor.newpicture.watcher;

import android.os.FileObserver;

import com.ixlevia.monitor.newpicture.log.MonitorLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches picture folders (and their sub-folders one level down) for image files that are added
 * or removed, and lists the pictures they hold, newest first.
 */
public class PictureMonitor {
    private static final int ADDED = FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE;
    private static final int REMOVED = FileObserver.DELETE | FileObserver.MOVED_FROM;

    private final String[] folders;
    private final String[] paths;
    private final List<PictureChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final List<FileObserver> observers = new ArrayList<>();

    /**
     * @param folders the folders' names, for the log
     * @param paths   the absolute path of each folder
     */
    public PictureMonitor(String[] folders, String[] paths) {
        this.folders = folders;
        this.paths = paths;
    }

    public void addListener(PictureChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Watching stops once the last listener is gone.
     */
    public void removeListener(PictureChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stop();
        }
    }

    public synchronized void start() {
        stop();
        for (File dir : watchedDirs()) {
            FileObserver observer = new FileObserver(dir.getAbsolutePath(), ADDED | REMOVED) {
                @Override
                public void onEvent(int event, String path) {
                    if (path == null || !isPicture(path)) {
                        return;
                    }
                    if ((event & REMOVED) != 0) {
                        for (PictureChangeListener listener : listeners) {
                            listener.onPicturesRemoved();
                        }
                    } else if ((event & ADDED) != 0) {
                        for (PictureChangeListener listener : listeners) {
                            listener.onPicturesAdded();
                        }
                    }
                }
            };
            observer.startWatching();
            observers.add(observer);
        }
        MonitorLog.debug("watching " + observers.size() + " folders of " + Arrays.toString(folders));
    }

    private synchronized void stop() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    /**
     * @return the paths of the pictures in the watched folders, the most recently changed first
     */
    public String[] getPictures() {
        List<File> pictures = new ArrayList<>();
        for (File dir : watchedDirs()) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && isPicture(file.getName())) {
                    pictures.add(file);
                }
            }
        }
        pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] result = new String[pictures.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pictures.get(i).getAbsolutePath();
        }
        return result;
    }

    private List<File> watchedDirs() {
        List<File> dirs = new ArrayList<>();
        for (String path : paths) {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                continue;
            }
            dirs.add(dir);
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory() && !child.isHidden()) {
                        dirs.add(child);
                    }
                }
            }
        }
        return dirs;
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp");
    }
}
