package com.ixlevia.telmelix.data;

import android.graphics.Bitmap;

import com.google.android.gms.vision.face.Face;

import java.io.Serializable;

/**
 * One red-eye box: params {left, top, right, bottom, bitmap width, bitmap height}, whether the eye
 * was detected on a face (and that face) or marked by hand, and whether it is fixed. The list
 * thumbnail and the face stay with the screen and are not serialized.
 */
public class RedEyeCookie implements Serializable {
    private static final long serialVersionUID = 1L;

    private final float[] params;
    private final boolean eyeDetected;
    private transient Face face;
    private transient Bitmap bitmap;
    private boolean fixed;

    public RedEyeCookie(float[] params, boolean eyeDetected, Face face) {
        this.params = params;
        this.eyeDetected = eyeDetected;
        this.face = face;
    }

    public float[] getParams() {
        return params;
    }

    public boolean isEyeDetected() {
        return eyeDetected;
    }

    public Face getFace() {
        return face;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
