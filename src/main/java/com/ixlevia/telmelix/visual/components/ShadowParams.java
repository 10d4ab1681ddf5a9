/*
 * Mutable holder for one shadow: a fixed id, blur level, alpha and x and y offsets, plus a source
 * bitmap and a blurred bitmap that are set and cleared apart from the settings.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.data.ShadowCookie;

public class ShadowParams {
    private int id;

    /**
     * Defaults kept by the id-only constructor; the cookie constructor overwrites both blur level
     * and alpha.
     */
    private int blurLevel = 50;
    private Bitmap shadowBitmap;
    private Bitmap blurredBitmap;

    private int alpha = 125;

    private float dx;
    private float dy;

    public ShadowParams(int id) {
        this.id = id;
    }

    /**
     * Copies the cookie's id, blur, alpha and offsets but no bitmaps, so both bitmaps start null.
     */
    public ShadowParams(ShadowCookie cookie) {
        this.id = cookie.getId();
        this.blurLevel = cookie.getBlurLevel();
        this.alpha = cookie.getAlpha();
        this.dx = cookie.getDx();
        this.dy = cookie.getDy();
    }

    /**
     * Drops both bitmap references while keeping the id, blur, alpha and offsets.
     */
    public void clearBitmaps() {
        shadowBitmap = null;
        blurredBitmap = null;
    }

    public int getAlpha() {
        return alpha;
    }

    public Bitmap getShadowBitmap() {
        return shadowBitmap;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public Bitmap getBlurredBitmap() {
        return blurredBitmap;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public int getId() {
        return id;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setShadowBitmap(Bitmap shadowBitmap) {
        this.shadowBitmap = shadowBitmap;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }

    public void setBlurredBitmap(Bitmap blurredBitmap) {
        this.blurredBitmap = blurredBitmap;
    }

    public void setDx(float dx) {
        this.dx = dx;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }
}
