/*
 * Shows the color-change edit, starting in scale mode. Each new set of color values goes to a
 * background ProcessingThread that feeds updateFilteredLayer. getCookie packs the undo history,
 * mask placement and opacity, together with the thread's current result, into a
 * MaskAlgorithmCookie.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import java.util.Vector;

public class EditorChangeColorsComponent extends MainOperationsPhotoView {

    /**
     * Created on the first setMaskData call and stopped when the view is detached or
     * cancelPendingUpdate is called.
     */
    private ProcessingThread<float[]> pendingMaskUpdate;

    @Override
    protected void drawMaskPath(ColorSplashPath p, Path translatedPath, Paint maskPaint) {
        float maskScale = p.getStaticMaskScale();
        float tx = p.getStaticMaskOffsetX() * maskWidth;
        float ty = p.getStaticMaskOffsetY() * maskHeight;
        boolean flipH = p.isStaticMaskFlipH();
        boolean flipV = p.isStaticMaskFlipV();

        maskCanvas.save();
        maskCanvas.scale(flipH ? -1f : 1f, flipV ? -1f : 1f, maskWidth >> 1, maskHeight >> 1);
        maskCanvas.translate(-tx / maskScale, -ty / maskScale);
        maskCanvas.scale(1f / maskScale, 1f / maskScale);
        maskBitmap.eraseColor(0);
        maskCanvas.drawPath(translatedPath, maskPaint);
        maskCanvas.restore();
    }

    @Override
    protected void initialize() {
        setMode(Mode.MODE_SCALE);
    }

    public Object getCookie() {
        @SuppressWarnings("unchecked")
        Vector<ColorSplashPath> splashHistory = new Vector<>(getUndoHistory());
        // setMaskData must have been called first; otherwise pendingMaskUpdate is still null and
        // this line throws.
        MaskAlgorithmCookie maskCookie = new MaskAlgorithmCookie(splashHistory, -3, staticMaskId, pendingMaskUpdate.getResult());
        maskCookie.setMaskScale(maskTransform.scale / baseScale);
        maskCookie.setOffsetX(maskTransform.offsetX / maskWidth);
        maskCookie.setOffsetY(maskTransform.offsetY / maskHeight);
        maskCookie.setFlipV(maskTransform.flipV);
        maskCookie.setFlipH(maskTransform.flipH);
        maskCookie.setMaskInverted(isStaticMaskInverted());
        maskCookie.setMaskOpacity(filterPaint.getAlpha());

        return maskCookie;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The background thread is stopped when the view leaves the window, so it no longer feeds
        // a detached view.
        cancelPendingUpdate();
    }

    public void setMaskData(float[] rgb) {
        // The thread is built once with the same -3 id that getCookie uses; later calls only offer
        // new input to it.
        if (pendingMaskUpdate == null)
            pendingMaskUpdate = new ProcessingThread<>(this::updateFilteredLayer, -3);
        pendingMaskUpdate.offerInput(rgb);
    }

    public void cancelPendingUpdate() {
        if (pendingMaskUpdate != null)
            pendingMaskUpdate.stop();
    }

    public EditorChangeColorsComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditorChangeColorsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
