package com.ixlevia.monitor.newpicture.folders;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The shared folders where new pictures appear: the camera's, the pictures and the downloads
 * folder of the external storage.
 */
public final class PictureFolders {

    public static final String[] folderNames = {
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_DOWNLOADS
    };

    private PictureFolders() {
    }

    /**
     * @return the absolute path of each of {@link #folderNames}, in the same order
     */
    public static String[] getPaths(Context context) {
        String[] paths = new String[folderNames.length];
        for (int i = 0; i < folderNames.length; i++) {
            File dir = Environment.getExternalStoragePublicDirectory(folderNames[i]);
            paths[i] = dir.getAbsolutePath();
        }
        return paths;
    }
}
