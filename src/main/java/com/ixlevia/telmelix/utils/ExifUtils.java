package com.ixlevia.telmelix.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The rotation that a photo's EXIF orientation asks for, so that it is shown upright.
 */
public final class ExifUtils {
    private ExifUtils() {
    }

    /** Degrees (0, 90, 180 or 270) for a file path or a content uri string; 0 when unknown. */
    public static int getRotationDegrees(String pathOrUri) {
        if (TextUtils.isEmpty(pathOrUri)) return 0;
        if (new File(pathOrUri).exists()) {
            try {
                return toDegrees(new ExifInterface(pathOrUri));
            } catch (IOException e) {
                return 0;
            }
        }
        return getRotationDegrees(Uri.parse(pathOrUri));
    }

    /** The file when it is there, else the photo's uri. */
    public static int getRotationDegrees(PhotoPath photoPath) {
        if (photoPath == null) return 0;
        String path = photoPath.getPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return getRotationDegrees(path);
        }
        String uri = photoPath.getUri();
        return TextUtils.isEmpty(uri) ? 0 : getRotationDegrees(Uri.parse(uri));
    }

    private static int getRotationDegrees(Uri uri) {
        if (uri == null || uri.getScheme() == null) return 0;
        try (InputStream in = AppCore.getAppContext().getContentResolver().openInputStream(uri)) {
            return in == null ? 0 : toDegrees(new ExifInterface(in));
        } catch (IOException | SecurityException e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        return exif.getRotationDegrees();
    }
}
