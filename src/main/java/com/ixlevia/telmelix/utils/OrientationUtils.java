package com.ixlevia.telmelix.utils;

import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.data.PhotoPath;

import java.io.InputStream;

/**
 * Reads the EXIF orientation of an image from its content URI or its file path and turns it into a
 * rotation angle, a mirror flag and a Matrix.
 */
public class OrientationUtils {

    /**
     * Get picture rotation from EXIF data
     * @param path image path or URI
     * @return rotated angle (0 if no rotation needed or not an EXIF data)
     */
    public static int getRotationDegrees(PhotoPath path) {
        // Mirrored orientations use the angle of their rotated counterpart and drop the mirror.
        // FLIP_HORIZONTAL, NORMAL, unknown values and read errors all give 0.
        int angle = 0;
        if (path != null && !path.isEmpty()) {
            // Only called for a non-null, non-empty path, because getOrientation does not check
            // for null.
            switch (getOrientation(path)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = -90;
                    break;
            }
        }
        return angle;
    }

    /**
     * The MediaStore orientation (degrees clockwise) of an EXIF orientation; a mirrored one counts
     * as its rotated counterpart, and NORMAL or unknown values give 0.
     */
    public static int toMediaStoreOrientation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Get picture orientation from EXIF data by URI
     * @param uri image URI
     * @return orientation or 0 in case of an error
     */
    public static int getOrientationFromUri(Uri uri) {
        int orientation = 0;
        InputStream is = null;
        try {
            is = AppCore.getAppContext().getContentResolver().openInputStream(uri);
            // Once the stream opens, the result is at least NORMAL (1). Only an exception leaves
            // 0, and 0 is what makes getOrientation fall back to the file path.
            orientation = ExifInterface.ORIENTATION_NORMAL;
            if (is != null) {
                ExifInterface exifInterface = new ExifInterface(is);
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (Exception e) {
            orientation = 0;
        } finally {
            // Runs on both the success path and the exception path.
            FileIOTools.close(is);
        }
        return orientation;
    }

    /**
     * Get picture orientation from EXIF data by URI or path from {@link PhotoPath}
     * @param photoPath image path from {@link PhotoPath}
     * @return orientation or 0 in case of an error
     */
    public static int getOrientation(PhotoPath photoPath) {
        int orientation = 0;
        // photoPath must not be null.
        if (!photoPath.isEmpty()) {
            if (!TextUtils.isEmpty(photoPath.getUri())) {
                orientation = getOrientationFromUri(Uri.parse(photoPath.getUri()));
            }
            final String filePath = photoPath.getPath();
            // The file path is tried only when the URI is missing, failed, or reported 0.
            if (orientation == 0 && !TextUtils.isEmpty(filePath)) {
                orientation = getOrientationFromFile(filePath);
            }
        }
        return orientation;
    }

    /**
     * Get picture orientation from EXIF by file path.
     * PNG files are reported with the normal orientation.
     * @param filePath image path
     * @return orientation or 0 in case of an error
     */
    @Deprecated
    public static int getOrientationFromFile(String filePath) {
        int orientation;
        // The check is case-sensitive, so a path ending in ".PNG" still goes to ExifInterface.
        if (filePath.endsWith(".png")){
            orientation = ExifInterface.ORIENTATION_NORMAL;
        } else {
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (Exception e) {
                orientation = 0;
            }
        }
        return orientation;
    }

    /**
     * Get picture rotation parameters from EXIF data and return them in {@link ImageInfo}.
     * @param path image path or URI
     * @return {@link ImageInfo} with {@link Matrix matrix}, rotated angle in degrees and mirror flag
     */
    public static ImageInfo getRotationInfo(PhotoPath path) {
        Matrix matrix = new Matrix();
        // The Matrix only carries the rotation. The mirror is returned as a flag for the caller to
        // apply.
        int angle, orientation = getOrientation(path);
        boolean mirror = false;

        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // mirrored
                angle = 0;
                mirror = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: // rotated 180
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: // mirrored, rotated 180
                angle = 180;
                mirror = true;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE: // mirrored, rotated 90 CW
                angle = 90;
                mirror = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: // rotated 90 CW
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: // rotated 270 CW (90 CCW)
                angle = -90;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: // mirrored, rotated 90 CCW
                angle = -90;
                mirror = true;
                break;
            // Covers NORMAL, UNDEFINED and the 0 returned on errors.
            default:
                angle = 0;
        }
        // postRotate turns about (0,0), so the caller still has to translate the result into view.
        // An angle of -90 equals 270 degrees clockwise.
        if (angle != 0)
            matrix.postRotate(angle);

        return new ImageInfo(matrix, angle, mirror);
    }
}
