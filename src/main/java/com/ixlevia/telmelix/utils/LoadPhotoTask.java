package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;

/**
 * Makes the picked photo the editing session's photo: records it as the selection, loads it
 * into {@link PhotoHolderManager} off the main thread and reports back on the main thread,
 * unless the screen that started it is gone by then.
 */
public class LoadPhotoTask {

    public interface LoadPhotoTaskCallback {
        void onStart();

        void onSuccess();

        void onError();
    }

    private final Activity activity;
    private final Fragment fragment;
    private final String path;
    private final String uri;
    private final boolean applyRotation;
    private final LoadPhotoTaskCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadPhotoTask(Activity activity, String path, String uri, boolean applyRotation, LoadPhotoTaskCallback callback) {
        this(activity, null, path, uri, applyRotation, callback);
    }

    public LoadPhotoTask(Fragment fragment, String path, String uri, boolean applyRotation, LoadPhotoTaskCallback callback) {
        this(null, fragment, path, uri, applyRotation, callback);
    }

    private LoadPhotoTask(Activity activity, Fragment fragment, String path, String uri, boolean applyRotation, LoadPhotoTaskCallback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.path = path == null ? "" : path;
        this.uri = uri == null ? "" : uri;
        this.applyRotation = applyRotation;
        this.callback = callback;
    }

    public void execute() {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = load();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHostAlive()) {
                            return;
                        }
                        if (loaded) {
                            callback.onSuccess();
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "LoadPhotoTask").start();
    }

    private boolean load() {
        AppCore.getPreferences().putString("SELECTED_PATH", path);
        AppCore.getPreferences().putString("SELECTED_URI", uri);
        // The session copy belongs to the previous photo.
        AppCore.getPreferences().putString("SESSION_LOCAL_PHOTO_PATH", "");
        PhotoHolderManager holder = PhotoHolderManager.getInstance();
        holder.setPhotoPaths(path, uri);
        holder.loadPhoto(applyRotation, true);
        EditableImage session = holder.obtainSession(false);
        return session.getBitmap() != null && !session.isRecycled();
    }

    private boolean isHostAlive() {
        if (fragment != null) {
            return fragment.isAdded();
        }
        return activity != null && !activity.isFinishing();
    }
}
