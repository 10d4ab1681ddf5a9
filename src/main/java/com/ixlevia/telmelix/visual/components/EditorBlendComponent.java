/*
 * Shows a foreground layer over the photo that the user can move, scale and rotate, and packs the
 * layer and mask state into a BlendAlgorithmCookie. updateFilterMatrices maps the layer bitmap
 * through filterTransform into contentBounds, turns those bounds into a polygon rotated by the
 * layer angle, and sets four handle rectangles at its corners. onTouchEvent hit-tests those
 * rectangles on a one-finger press to start rotating or scaling. Each move then changes
 * filterTransform and rebuilds the matrices. Pixel results from a processing task are posted
 * through a Handler and passed on to updateFilteredLayer.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.data.BlendAlgorithmCookie;
import com.ixlevia.telmelix.data.PolygonShape;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.BlendPorterDuff;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;

import android.os.Handler;

import java.util.Vector;

public class EditorBlendComponent extends MainOperationsPhotoView implements PixelTaskListener {
    private OnForegroundTouchUpListener onForegroundTouchUpListener;
    /**
     * The Handler is built with the view, so posted work runs on the looper of the thread that
     * created this view.
     */
    private Handler renderQueue = new Handler();

    /**
     * A polygon that follows the layer's rotated corners; only its points are read, to place the
     * handle rectangles.
     */
    private PolygonShape handleTransform;
    private RectF scaleHandleRect1, scaleHandleRect2, rotateHandleRect1, rotateHandleRect2;
    /**
     * Layer bounds in view coordinates with scale, offset and padding applied but no rotation;
     * drawOverlay and the handle polygon add the rotation themselves.
     */
    private RectF contentBounds = new RectF();
    private float handleSize;
    private Matrix transformMatrix = new Matrix();

    private float touchStartX = 0f, touchStartY = 0f;
    /**
     * The angle and scale at the moment a handle was pressed; each move computes the new value
     * from these rather than from the previous move.
     */
    private float initialRotation = 0f, initialScale = 0f;
    private boolean rotating, scaling;
    private int textureId;

    private void renderPixels(int[] pixels, int width, int height) {
        updateFilteredLayer(pixels, width, height);
    }

    /**
     * Points 0/1 and 4/5 get the scale handles, and 2/3 and 6/7 get the rotate handles. Each
     * rectangle reaches 2*handleSize past its corner on two sides and handleSize/2 on the other
     * two. For example, with handleSize 40 and a corner at (100,100), scaleHandleRect1 becomes
     * (20,20,120,120).
     */
    private void updateHandleRects(PolygonShape handleTransform) {
        float[] modifiedPolygon = handleTransform.getPoints();
        scaleHandleRect1.set(modifiedPolygon[0] - handleSize * 2, modifiedPolygon[1] - handleSize * 2, modifiedPolygon[0] + handleSize / 2, modifiedPolygon[1] + handleSize / 2);
        rotateHandleRect1.set(modifiedPolygon[2] - handleSize / 2, modifiedPolygon[3] - handleSize * 2, modifiedPolygon[2] + handleSize * 2, modifiedPolygon[3] + handleSize / 2);
        rotateHandleRect2.set(modifiedPolygon[6] - handleSize * 2, modifiedPolygon[7] - handleSize / 2, modifiedPolygon[6] + handleSize / 2, modifiedPolygon[7] + handleSize * 2);
        scaleHandleRect2.set(modifiedPolygon[4] - handleSize / 2, modifiedPolygon[5] - handleSize / 2, modifiedPolygon[4] + handleSize * 2, modifiedPolygon[5] + handleSize * 2);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (mode == Mode.MODE_TRANSFORM_FOREGROUND) {
            canvas.save();
            // contentBounds has no rotation, so the canvas is turned about its center by the layer
            // angle, letting the border and corners line up with the rotated layer; restore keeps
            // the rotation away from later drawing.
            canvas.rotate(filterTransform.angle, contentBounds.centerX(), contentBounds.centerY());

            PictureBorderRenderer.drawBorder(canvas, contentBounds);
            PictureBorderRenderer.drawCorners(canvas, contentBounds);
            canvas.restore();
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onPixelsReady(int[] pixels, int width, int height) {
        // Pixels can arrive from another thread, so the layer update is queued on the Handler
        // instead of being run here.
        renderQueue.post(() -> renderPixels(pixels, width, height));
    }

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
        previewMode = true;

        // Handle hit areas are sized from the handle bitmap width.
        handleSize = BitmapUtils2.getHandleBitmap(getContext().getResources()).getWidth();
        // These objects must exist before updateFilterMatrices or onTouchEvent runs, because both
        // use them without null checks.
        scaleHandleRect1 = new RectF();
        rotateHandleRect1 = new RectF();
        rotateHandleRect2 = new RectF();
        scaleHandleRect2 = new RectF();
        handleTransform = new PolygonShape();
        setMode(Mode.MODE_TRANSFORM_FOREGROUND);
    }

    /**
     * Mask offsets are stored as fractions of the mask size, and scales relative to baseScale. The
     * layer offset is divided by both. For example, offsetX 300, baseScale 1.5 and maskWidth 1000
     * give 0.2. textureId, blendModeIndex and the paint alpha are passed through unchanged.
     */
    public Object getCookie() {
        @SuppressWarnings("unchecked")
        Vector<ColorSplashPath> splashHistory = new Vector<>(getUndoHistory());

        MaskAlgorithmCookie maskCookie = new MaskAlgorithmCookie(splashHistory, -1, staticMaskId, null);
        maskCookie.setMaskScale(maskTransform.scale / baseScale);
        maskCookie.setOffsetX(maskTransform.offsetX / maskWidth);
        maskCookie.setOffsetY(maskTransform.offsetY / maskHeight);
        maskCookie.setFlipV(maskTransform.flipV);
        maskCookie.setFlipH(maskTransform.flipH);
        maskCookie.setMaskInverted(isStaticMaskInverted());


        return new BlendAlgorithmCookie(
                maskCookie,
                filterTransform.scale / baseScale,
                filterTransform.offsetX / baseScale / maskWidth,
                filterTransform.offsetY / baseScale / maskHeight,
                filterTransform.angle,
                textureId,
                blendModeIndex,
                filterPaint.getAlpha(),
                filterTransform.flipH,
                filterTransform.flipV
        );
    }

    @Override
    protected boolean isMaskEditMode(Mode mode) {
        return mode == Mode.MODE_EDIT_MASK;
    }

    @Override
    protected boolean isInteractive() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger gestures in transform mode are handled here; every other event goes
        // straight to the superclass.
        if (mode == Mode.MODE_TRANSFORM_FOREGROUND && event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = event.getX();
                    lastY = event.getY();

                    // The rotate handles are tested first, so a press where both kinds of
                    // rectangle overlap starts a rotation.
                    if (rotateHandleRect1.contains(lastX, lastY) || rotateHandleRect2.contains(lastX, lastY)) {
                        rotating = true;
                        initialRotation = filterTransform.angle;
                        touchStartX = lastX;
                        touchStartY = lastY;
                        return true;
                    }
                    if (scaleHandleRect1.contains(lastX, lastY) || scaleHandleRect2.contains(lastX, lastY)) {
                        scaling = true;
                        touchStartX = lastX;
                        touchStartY = lastY;
                        initialScale = filterTransform.scale;
                        return true;
                    }

                    return super.onTouchEvent(event);
                }
                case MotionEvent.ACTION_MOVE: {
                    if (scaling) {
                        // lastX/lastY still hold the press point, because these branches return
                        // before the superclass sees the move. The ratio is therefore measured
                        // against the press distance from the center. Its square root damps the
                        // change: moving from 100px to 400px away gives a ratio of 4, which
                        // doubles initialScale.
                        float currentDist = (float) Math.sqrt(Math.pow(lastX - contentBounds.centerX(), 2) + Math.pow(lastY - contentBounds.centerY(), 2));
                        float newDist = (float) Math.sqrt(Math.pow(event.getX() - contentBounds.centerX(), 2) + Math.pow(event.getY() - contentBounds.centerY(), 2));
                        float ratio = newDist / currentDist;
                        float newScale = (float) Math.sqrt(ratio) * initialScale;
                        zoomAt(filterTransform, newScale, filterBitmap.getWidth(), filterBitmap.getHeight());
                        updateFilterMatrices();
                        invalidate();
                        return true;
                    } else if (rotating) {
                        // The angle between the center-to-press line and the center-to-finger line
                        // is subtracted from the starting angle, and listeners get the result.
                        float get2FingersRotation = rotationDetector.angleBetweenLines(contentBounds.centerX(), contentBounds.centerY(), touchStartX, touchStartY, contentBounds.centerX(), contentBounds.centerY(), event.getX(), event.getY());
                        float newAngle = initialRotation - get2FingersRotation;
                        filterTransform.angle = newAngle;
                        if (rotationListener != null) {
                            rotationListener.onRotationChanged(newAngle);
                        }
                        updateFilterMatrices();
                        invalidate();
                        return true;
                    }

                    return super.onTouchEvent(event);
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Both gesture flags are cleared on release or cancel, so the next press
                    // starts fresh. The event then still falls through to the superclass.
                    scaling = false;
                    rotating = false;
                    if (onForegroundTouchUpListener != null) {
                        onForegroundTouchUpListener.onForegroundTouchUp();
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setFilterLayerDrawMode(BlendPorterDuff.Mode drawMode) {
        // NORMAL draws without a layer, and any other blend mode switches the view to a software
        // layer. The layer type is only set when it differs from the current one.
        if (drawMode.ordinal() == BlendPorterDuff.Mode.NORMAL.ordinal()) {
            if (getLayerType() != View.LAYER_TYPE_NONE) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        } else {
            if (getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        super.setFilterLayerDrawMode(drawMode);
    }

    @Override
    public void updateFilterMatrices() {
        // Nothing is recomputed while there is no usable layer bitmap, so the handles keep their
        // last positions.
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            super.updateFilterMatrices();
            transformMatrix.reset();
            transformMatrix.postScale(filterTransform.scale, filterTransform.scale);
            transformMatrix.postTranslate(filterTransform.offsetX + paddingX, filterTransform.offsetY + paddingY);
            // Example: a 200x100 bitmap with scale 2, offset (10,20) and padding (5,5) maps to
            // bounds (15,25,415,225).
            contentBounds.set(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
            transformMatrix.mapRect(contentBounds);
            handleTransform.setFromRect(contentBounds);
            handleTransform.setPivot(contentBounds.centerX(), contentBounds.centerY());
            handleTransform.rotate(filterTransform.angle);
            updateHandleRects(handleTransform);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // The touch-up listener is dropped on reset, so the caller has to set it again afterwards.
        onForegroundTouchUpListener = null;
    }


    /** Moves the blended layer back to its default horizontal place. */
    public void alignHorizontal() {
        // Matrices are rebuilt and the view redrawn only when the sync reports a change.
        if (syncFilterOffsetX()) {
            updateFilterMatrices();
            invalidate();
        }
    }

    /** Moves the blended layer back to its default vertical place. */
    public void alignVertical() {
        if (syncFilterOffsetY()) {
            updateFilterMatrices();
            invalidate();
        }
    }

    // region Getters/setters
    public void setOnForegroundTouchUpListener(OnForegroundTouchUpListener onForegroundTouchUpListener) {
        this.onForegroundTouchUpListener = onForegroundTouchUpListener;
    }

    public void setTextureId(int textureId) {
        // Read only by getCookie, where it is stored unchanged in the blend cookie.
        this.textureId = textureId;
    }
    // endregion

    public interface OnForegroundTouchUpListener {
        void onForegroundTouchUp();
    }

    public EditorBlendComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditorBlendComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
