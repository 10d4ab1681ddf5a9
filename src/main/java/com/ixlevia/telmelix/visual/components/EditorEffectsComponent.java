/*
 * Shows the effects edit, starting in scale mode, and packs the undo history, mask placement,
 * inversion and opacity into a MaskAlgorithmCookie for an effect id chosen by the caller.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import java.util.Vector;

public class EditorEffectsComponent extends MainOperationsPhotoView {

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

    /**
     * effectId and eraseMode are stored as given. Offsets are turned into fractions of the mask
     * size and the scale is taken relative to baseScale, so the cookie does not depend on the
     * view's size. Opacity comes from the filter paint alpha.
     */
    public MaskAlgorithmCookie createCookie(int effectId, float[] eraseMode) {
        @SuppressWarnings("unchecked")
        Vector<ColorSplashPath> splashHistory = new Vector<>(getUndoHistory());

        MaskAlgorithmCookie c = new MaskAlgorithmCookie(splashHistory, effectId, staticMaskId, eraseMode);
        c.setMaskScale(maskTransform.scale / baseScale);
        c.setOffsetX(maskTransform.offsetX / maskWidth);
        c.setOffsetY(maskTransform.offsetY / maskHeight);
        c.setFlipV(maskTransform.flipV);
        c.setFlipH(maskTransform.flipH);
        c.setMaskInverted(isStaticMaskInverted());
        c.setMaskOpacity(filterPaint.getAlpha());

        return c;
    }

    public EditorEffectsComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditorEffectsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
