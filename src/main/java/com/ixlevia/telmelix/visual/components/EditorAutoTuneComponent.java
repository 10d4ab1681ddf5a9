/*
 * Applies auto-tune settings to the photo on a background worker. setCookies stores the latest
 * AutoTuneCookies and offers them to a ProcessingThread that is created on first use, and that
 * thread's results go to updateFilteredLayer. getCookie packs the undo history, static mask id,
 * mask transform, inversion and opacity together with the stored settings into a
 * MaskAlgorithmCookie. Detaching from the window stops the worker through cancelPending.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.data.cookie.AutoTuneCookies;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import java.util.Vector;

public class EditorAutoTuneComponent extends MainOperationsPhotoView {
    private ProcessingThread<AutoTuneCookies> autoTuneTask;

    private AutoTuneCookies cookies;

    /**
     * Clears the mask bitmap and redraws the path under the stored static-mask transform: a flip
     * about the mask centre, a translate by -offset/scale, then a scale by 1/scale. For example,
     * with scale 2 and offset X 0.1 on a 1000-wide mask, dx is 100 and the translate is -50.
     * save/restore keeps this transform off later draws.
     */
    @Override
    protected void drawMaskPath(ColorSplashPath colorSplashPath, Path maskCanvasPath, Paint paint) {
        float scale = colorSplashPath.getStaticMaskScale();
        float dx = colorSplashPath.getStaticMaskOffsetX() * maskWidth;
        float dy = colorSplashPath.getStaticMaskOffsetY() * maskHeight;
        boolean isFlippedH = colorSplashPath.isStaticMaskFlipH();
        boolean isFlippedV = colorSplashPath.isStaticMaskFlipV();
        maskCanvas.save();
        maskCanvas.scale(isFlippedH ? -1f : 1f, isFlippedV ? -1f : 1f, maskWidth >> 1, maskHeight >> 1);
        maskCanvas.translate(-dx / scale, -dy / scale);
        maskCanvas.scale(1 / scale, 1 / scale);
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawPath(maskCanvasPath, paint);
        maskCanvas.restore();
    }

    public EditorAutoTuneComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorAutoTuneComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaskAlgorithmCookie getCookie() {
        Vector<ColorSplashPath> paths = new Vector<>(getUndoHistory());
        // -40 is the same algorithm id given to the worker in setCookies; cookies stays null until
        // setCookies has been called.
        MaskAlgorithmCookie algorithmCookie = new MaskAlgorithmCookie(paths, -40, staticMaskId, cookies);
        algorithmCookie.setMaskScale(maskTransform.scale / baseScale);
        // Offsets are stored as fractions of the mask size, which is how drawMaskPath multiplies
        // them back by maskWidth and maskHeight.
        algorithmCookie.setOffsetX(maskTransform.offsetX / maskWidth);
        algorithmCookie.setOffsetY(maskTransform.offsetY / maskHeight);
        algorithmCookie.setFlipV(maskTransform.flipV);
        algorithmCookie.setFlipH(maskTransform.flipH);
        algorithmCookie.setMaskInverted(isStaticMaskInverted());
        algorithmCookie.setMaskOpacity(filterPaint.getAlpha());

        return algorithmCookie;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPending();
    }

    public void setCookies(AutoTuneCookies cookies) {
        this.cookies = cookies;

        // The worker is built once, with id -40; later calls only offer new input to it.
        if (autoTuneTask == null) {
            autoTuneTask = new ProcessingThread<>(this::updateFilteredLayer, -40);
        }
        autoTuneTask.offerInput(cookies);
    }

    /**
     * Does nothing until setCookies has created the worker.
     */
    public void cancelPending() {
        if (autoTuneTask != null) {
            autoTuneTask.stop();
        }
    }
}
