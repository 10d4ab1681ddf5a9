/*
 * Holds a single process-wide EditableImage and loads the selected photo into it at a size that
 * fits the screen. When the session has no source, the path or URI comes from preferences. If that
 * original cannot be opened, a copy saved earlier in the session directory is used and recorded as
 * the new selection. After loading, the bitmap is scaled to fit the display and a session copy may
 * be saved. Rotation and write-access checks then run, and the operations manager is reset with
 * the new bitmap. setPhotoPaths clears recorded operations and releases the bitmap before
 * switching the source.
 */
package com.ixlevia.telmelix.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PhotoPath;

import logging.Logger2;

import java.io.File;

public final class PhotoHolderManager {

    /**
     * Created once in the constructor with an empty path and URI; later loads change its source in
     * place rather than replacing the object.
     */
    private final EditableImage session;

    public static EditableImage getSession() {
        return getInstance().session;
    }

    /**
     * Message of the last exception caught in loadPhoto; a later successful load does not clear
     * it.
     */
    private String lastError;

    private static PhotoHolderManager instance;

    private PhotoHolderManager() {
        session = EditableImage.create("", "");
    }

    /**
     * Lazily creates the singleton; the inner check inside the lock stops a second thread from
     * constructing another instance.
     */
    public static PhotoHolderManager getInstance() {
        if (instance == null) {
            synchronized (PhotoHolderManager.class) {
                if (instance == null) {
                    instance = new PhotoHolderManager();
                }
            }
        }

        return instance;
    }

    /**
     * Copies the current session photo into the session directory under its own file name and
     * records the copy's absolute path in SESSION_LOCAL_PHOTO_PATH; any failure is swallowed.
     */
    public static void copyPhotoToSession() {
        try {
            EditableImage session = PhotoHolderManager.getSession();
            String sessionPath = AppCore.getLocalizer().getSessionDir();

            File dstFile = new File(sessionPath, session.getFileName());

            // Copy photo
            FileIOTools.copy(PhotoPath.create(session.getPath(), session.getUri()), dstFile.getAbsolutePath());
            AppCore.getPreferences().putString("SESSION_LOCAL_PHOTO_PATH", dstFile.getAbsolutePath());
        } catch (Exception ignore) {
        }
    }

    /**
     * An empty path and URI make the next loadPhoto read the selection from the SELECTED_PATH and
     * SELECTED_URI preferences.
     */
    public void clear() {
        setPhotoPaths("", "");
    }

    public String getLastError() {
        return lastError;
    }

    public EditableImage getSession2() {
        return obtainSession(true);
    }

    /**
     * With refresh true, the photo is first reloaded if its bitmap has been recycled.
     */
    public EditableImage obtainSession(boolean refresh) {
        if (refresh) {
            refreshIfNeeded();
        }
        return session;
    }

    /**
     * Synchronized so that concurrent callers cannot both reload a recycled bitmap.
     */
    public synchronized void refreshIfNeeded() {
        if (!session.isRecycled()) {
            return;
        }
        // load passes resetOperations true, so a reload also reinitializes the operations manager.
        load(true);
    }

    public void load(boolean applyRotation) {
        loadPhoto(applyRotation, true);
    }

    public void loadPhoto(boolean mayApplyRotation, boolean resetOperations) {
        boolean saveInCacheDir;
        boolean checkWriteAccess;
        // Preferences are read only when the session has no source; an already set source is
        // reloaded with both the session copy and the write check enabled.
        if (TextUtils.isEmpty(session.getPath()) && TextUtils.isEmpty(session.getUri())) {
            String path = AppCore.getPreferences().getStringWithDefault("SELECTED_PATH", "");
            String uri = AppCore.getPreferences().getStringWithDefault("SELECTED_URI", "");
            // With nothing selected, it returns before any bitmap work and leaves lastError
            // untouched.
            if (TextUtils.isEmpty(path) && TextUtils.isEmpty(uri)) {
                return;
            }

            // Check original photo for availability
            if (!EditableImage.canOpen(PhotoPath.create(path, uri), AppCore.getAppContext().getContentResolver())) {
                Logger2.log("PhotoHolder loadSmallCopyPhoto: original photo is not available");

                // Try to use photo copy from session folder
                String sessionPath = AppCore.getPreferences().getStringWithDefault("SESSION_LOCAL_PHOTO_PATH", "");
                if (!TextUtils.isEmpty(sessionPath) && EditableImage.canOpen(PhotoPath.create(sessionPath), AppCore.getAppContext().getContentResolver())) {
                    Logger2.log("PhotoHolder loadSmallCopyPhoto: photo copy from session folder will be used");
                    // A relative string without a scheme is taken as a file path and one with a
                    // scheme as a URI. The other field is blanked and both preferences are
                    // rewritten, so later loads go straight to the copy.
                    if (Uri.parse(sessionPath).isRelative()) {
                        path = sessionPath;
                        uri = "";
                        AppCore.getPreferences().putString("SELECTED_PATH", path);
                        AppCore.getPreferences().putString("SELECTED_URI", uri);
                    } else {
                        uri = sessionPath;
                        path = "";
                        AppCore.getPreferences().putString("SELECTED_PATH", path);
                        AppCore.getPreferences().putString("SELECTED_URI", uri);
                    }
                    // The source already is the session copy, so it is neither copied again nor
                    // checked for write access.
                    saveInCacheDir = false;
                    checkWriteAccess = false;
                } else {
                    Logger2.log("PhotoHolder loadSmallCopyPhoto: photo copy from session folder is not available");
                    saveInCacheDir = true;
                    checkWriteAccess = true;
                }
            } else if (!TextUtils.isEmpty(path) && path.contains(AppCore.getAppContext().getPackageName())) {
                saveInCacheDir = false;
                checkWriteAccess = true;
            } else {
                saveInCacheDir = true;
                checkWriteAccess = true;
            }

            // Releases the old bitmap and clears operations before the new source is set.
            setPhotoPaths(path, uri);
        } else {
            saveInCacheDir = true;
            checkWriteAccess = true;
        }

        try {
            final int orientation = session.detectOrientation();
            // Orientations 6 and 8 swap the original width and height when fitting to the screen.
            boolean isPortrait = orientation == 8 || orientation == 6;

            DisplayMetrics metrics = AppCore.getAppContext().getResources().getDisplayMetrics();

            // Example: a 4000x3000 photo with orientation 6 on a 1080x1920 screen gives photoW
            // 3000 and photoH 4000. The scale is min(0.36, 0.48) = 0.36, so newW =
            // round(4000*0.36) = 1440 and newH = 1080.
            float photoW = isPortrait ? session.getOriginalHeight() : session.getOriginalWidth();
            float photoH = isPortrait ? session.getOriginalWidth() : session.getOriginalHeight();

            // Origin scale
            float scale = Math.min(
                    metrics.widthPixels * 1.0f / photoW,
                    metrics.heightPixels * 1.0f / photoH
            );

            // Clearing the lowest bit rounds an odd result down by one, for example 721 becomes
            // 720.
            int newW = Math.round(session.getOriginalWidth() * scale) & (~1); //make newW & newH even
            int newH = Math.round(session.getOriginalHeight() * scale) & (~1);

            // Reload bitmap with new size
            session.reloadBitmap(newW, newH);

            // Copy photo to session folder
            if (saveInCacheDir && TextUtils.isEmpty(AppCore.getPreferences().getString("SESSION_LOCAL_PHOTO_PATH"))) {
                // Copies only when this load wants a session copy and none is recorded yet.
                copyPhotoToSession();
            }

            session.applyRotation(mayApplyRotation);

            if (checkWriteAccess) {
                session.checkWriteAccess();
            }

            if (resetOperations) {
                // Restarts the operation history from the freshly loaded bitmap.
                AppCore.getOperationsManager().init(session.getBitmap(), session.isPng());
            }

        } catch (Exception e) {
            // Errors are logged and their message kept for getLastError instead of being thrown to
            // the caller.
            Logger2.error(e, "PhotoHolder loadSmallCopyPhoto:");
            lastError = e.getMessage();
        }
    }

    /**
     * Operations are cleared and the bitmap released before the new source is set, so edits and
     * pixels of the previous photo do not carry over.
     */
    public void setPhotoPaths(String path, String uri) {
        AppCore.getOperationsManager().clear();

        session.release();
        session.setSource(path, uri);
    }
}
