package com.ixlevia.telmelix.data;

import android.graphics.Matrix;

/**
 * How a stored photo turns into its displayed orientation, read from its EXIF data: the rotation
 * matrix, the angle in degrees and whether it is mirrored (the mirror is left to the caller).
 */
public class ImageInfo {
    private final Matrix matrix;
    private final int angle;
    private final boolean mirror;
    private int width;
    private int height;

    public ImageInfo(Matrix matrix, int angle, boolean mirror) {
        this.matrix = matrix;
        this.angle = angle;
        this.mirror = mirror;
    }

    public int getAngle() {
        return angle;
    }

    public int getRotation() {
        return angle;
    }

    public boolean isMirror() {
        return mirror;
    }

    /**
     * True when width and height swap between the stored and the displayed photo (90 or 270
     * degrees).
     */
    public boolean isRotated() {
        return angle % 180 != 0;
    }

    public boolean isRotated90() {
        return isRotated();
    }

    public boolean isSwapSides() {
        return isRotated();
    }

    /**
     * Size of the displayed photo, so getMatrix can bring the rotated photo back to the origin.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A copy of the rotation matrix; once a size is set, followed by the shift that puts the
     * rotated photo at (0, 0).
     */
    public Matrix getMatrix() {
        Matrix result = new Matrix(matrix);
        switch (((angle % 360) + 360) % 360) {
            case 90:
                result.postTranslate(width, 0);
                break;
            case 180:
                result.postTranslate(width, height);
                break;
            case 270:
                result.postTranslate(0, height);
                break;
            default:
                break;
        }
        return result;
    }
}
