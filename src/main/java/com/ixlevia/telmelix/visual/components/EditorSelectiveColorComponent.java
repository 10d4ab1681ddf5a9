/*
 * Runs selective-color processing behind a maskable photo view. applyCookies stores the cookies
 * and offers their attributes to a background ProcessingThread, whose result returns through
 * onPixelsReady into the inherited filtered layer. getCookie packs the undo history, the static
 * mask's transform, its inversion and the filter alpha into a MaskAlgorithmCookie. Scale is stored
 * relative to baseScale and offsets as fractions of the mask size.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.data.SelectiveColorCookies;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import java.util.Vector;

public class EditorSelectiveColorComponent extends MainOperationsPhotoView implements PixelTaskListener {

    private ProcessingThread<int[][]> colorSplashTask;
    private SelectiveColorCookies cookies;

    public EditorSelectiveColorComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditorSelectiveColorComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onPixelsReady(int[] pixels, int width, int height) {
        // The same method is also passed to the ProcessingThread as its result callback.
        updateFilteredLayer(pixels, width, height);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    protected void drawMaskPath(ColorSplashPath colorSplashPath, Path path, Paint paint) {
        float scaleX = colorSplashPath.getStaticMaskScale();
        float transX = colorSplashPath.getStaticMaskOffsetX() * maskWidth;
        float transY = colorSplashPath.getStaticMaskOffsetY() * maskHeight;
        boolean isHorizontal = colorSplashPath.isStaticMaskFlipH();
        boolean isVertical = colorSplashPath.isStaticMaskFlipV();

        // Applies the stored transform in reverse: flip about the mask centre, then undo the
        // offset in scaled units, then divide by the scale. A path saved at scale 2 is drawn at
        // half size.
        maskCanvas.save();
        maskCanvas.scale(isHorizontal ? -1 : 1, isVertical ? -1 : 1, maskWidth >> 1, maskHeight >> 1);
        maskCanvas.translate(-transX / scaleX, -transY / scaleX);
        maskCanvas.scale(1 / scaleX, 1 / scaleX);

        // The mask bitmap is cleared first, so each call leaves only this path on it.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawPath(path, paint);
        maskCanvas.restore();
    }

    @Override
    protected void resetMode() {
        setMode(Mode.MODE_SCALE);
    }

    public Object getCookie() {
        // Copies the undo history into a new Vector for the cookie. The -25 is the same value
        // given to the ProcessingThread.
        Vector list = new Vector<>(getUndoHistory());
        MaskAlgorithmCookie maskAlgorithmCookie = new MaskAlgorithmCookie(list, -25, staticMaskId, cookies);
        maskAlgorithmCookie.setMaskScale(maskTransform.scale / baseScale);
        maskAlgorithmCookie.setOffsetX(maskTransform.offsetX / maskWidth);
        maskAlgorithmCookie.setOffsetY(maskTransform.offsetY / maskHeight);
        maskAlgorithmCookie.setFlipV(maskTransform.flipV);
        maskAlgorithmCookie.setFlipH(maskTransform.flipH);
        maskAlgorithmCookie.setMaskInverted(isStaticMaskInverted());
        maskAlgorithmCookie.setMaskOpacity(filterPaint.getAlpha());

        return maskAlgorithmCookie;
    }

    public void applyCookies(SelectiveColorCookies cookies) {
        this.cookies = cookies;

        // The thread is created on the first call and reused afterwards. Later calls only offer
        // new input.
        if (colorSplashTask == null) {
            colorSplashTask = new ProcessingThread<>(this::onPixelsReady, -25);
        }
        
        colorSplashTask.offerInput(cookies.getAttrs());
    }

    public void setCookies(SelectiveColorCookies cookies) {
        this.cookies = cookies;
    }

    @Override
    public void release() {
        // Stops the worker, if one was started, before the parent's release.
        if (colorSplashTask != null)
            colorSplashTask.stop();
        super.release();
    }
}
