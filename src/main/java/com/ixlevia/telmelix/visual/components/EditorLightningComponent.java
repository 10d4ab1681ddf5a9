/*
 * Shows the lightning edit, starting in scale mode. Each new lightning data array is kept and
 * passed to a background ProcessingThread that feeds updateFilteredLayer. getCookie packs the kept
 * data with the undo history, mask placement and opacity into a MaskAlgorithmCookie.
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

public class EditorLightningComponent extends MainOperationsPhotoView {
    private ProcessingThread<float[]> pendingUpdate;
    /**
     * The latest array given to setLightningData, stored in the cookie as is; it stays null until
     * the first call.
     */
    private float[] lightningData;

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
    
    public MaskAlgorithmCookie getCookie() {
        @SuppressWarnings("unchecked")
        Vector<ColorSplashPath> splashHistory = new Vector<>(getUndoHistory());

        // Unlike the color-change editor, this reads the kept array rather than the thread's
        // result, so it works even before any processing has run.
        MaskAlgorithmCookie c = new MaskAlgorithmCookie(splashHistory, -16, staticMaskId, lightningData);
        c.setMaskScale(maskTransform.scale / baseScale);
        c.setOffsetX(maskTransform.offsetX / maskWidth);
        c.setOffsetY(maskTransform.offsetY / maskHeight);
        c.setFlipV(maskTransform.flipV);
        c.setFlipH(maskTransform.flipH);
        c.setMaskInverted(isStaticMaskInverted());
        c.setMaskOpacity(filterPaint.getAlpha());

        return c;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the background thread when the view leaves the window.
        cancelPendingUpdate();
    }

    public void setLightningData(float[] lightningData) {
        // The array is kept by reference, so changes the caller makes to it later also change the
        // cookie's data.
        this.lightningData = lightningData;

        // The thread is built once with the same -16 id as the cookie; later calls only offer new
        // input to it.
        if (pendingUpdate == null)
            pendingUpdate = new ProcessingThread<>(this::updateFilteredLayer, -16);
        pendingUpdate.offerInput(lightningData);
    }

    public void cancelPendingUpdate() {
        if (pendingUpdate != null)
            pendingUpdate.stop();
    }

    public EditorLightningComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditorLightningComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
