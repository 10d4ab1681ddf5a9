package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import java.util.Vector;

/**
 * HSL editor view: each set of 21 HSL values is run on the session photo by a ProcessingThread
 * (algorithm -600), and the result is shown as the filter layer through the mask. The values last
 * applied go into the cookie.
 */
public class EditorHSLComponent extends MainOperationsPhotoView {

    /**
     * Null until the first applyHslValues call.
     */
    private ProcessingThread<int[]> hslTask;
    private int[] hslValues = new int[21];

    public EditorHSLComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorHSLComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The thread is created once; each call offers a copy of the values, so later changes to the
     * caller's array don't reach a pending run.
     */
    public void applyHslValues(int[] values) {
        hslValues = values.clone();
        if (hslTask == null)
            hslTask = new ProcessingThread<>(this::updateFilteredLayer, -600);
        hslTask.offerInput(hslValues);
    }

    /**
     * Shows the photo as it was: the filter layer is cleared, so only the source shows.
     */
    public void restoreOriginal() {
        hslValues = new int[21];
        eraseFilterLayer();
    }

    public boolean isModified() {
        return modified;
    }

    public int getMaskAlpha() {
        return filterPaint.getAlpha();
    }

    public boolean isMaskInverted() {
        return isStaticMaskInverted();
    }

    public void setMaskInverted(boolean inverted) {
        invertStaticMask(inverted);
    }

    /** Loads and renders the imported mask. */
    public void setMask(int maskId, boolean fitToScreen, boolean inverted) {
        updateStaticMaskId(maskId, fitToScreen, inverted);
    }

    /** Sets the mask that is rendered once the photo has loaded. */
    public void initMask(int maskId, boolean fitToScreen, boolean inverted) {
        setStaticMaskParams(maskId, fitToScreen, inverted);
    }

    public void applyUndoHistory() {
        applyHistory();
    }

    public void setTransform(float offsetX, float offsetY, float scale, boolean flipH, boolean flipV) {
        setMaskTransform(offsetX, offsetY, scale, flipH, flipV);
        invalidate();
    }

    /**
     * Opacity is the paint alpha, 0 to 255; offsets are fractions of the mask size.
     */
    public MaskAlgorithmCookie getCookie() {
        Vector<ColorSplashPath> history = new Vector<>(getUndoHistory());
        MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(history, -600, staticMaskId, hslValues);
        cookie.setMaskScale(maskTransform.scale / baseScale);
        cookie.setOffsetX(maskTransform.offsetX / maskWidth);
        cookie.setOffsetY(maskTransform.offsetY / maskHeight);
        cookie.setFlipV(maskTransform.flipV);
        cookie.setFlipH(maskTransform.flipH);
        cookie.setMaskInverted(isStaticMaskInverted());
        cookie.setMaskOpacity(filterPaint.getAlpha());
        return cookie;
    }

    @Override
    public void release() {
        if (hslTask != null)
            hslTask.stop();
        super.release();
    }
}
