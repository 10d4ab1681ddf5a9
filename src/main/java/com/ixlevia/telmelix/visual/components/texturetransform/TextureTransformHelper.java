/*
 * Holds a texture bitmap with a user pan offset and pinch scale, and paints it tiled across a
 * rectangular bounds area, either on a view canvas or into an output bitmap. Each draw builds a
 * matrix from three parts: the user scale around the bitmap center, a fit scale derived from the
 * bounds and bitmap sizes, and the pan offset. That matrix becomes the local matrix of a repeating
 * shader, clipped to the bounds. Touch input changes the offset and scale, then notifies the
 * TransformListener. Offsets are kept both in pixels and as percentages of the bounds, so a pan
 * survives a change in bounds size. setBitmap must precede reset or any matrix computation,
 * because both read the bitmap size.
 */
package com.ixlevia.telmelix.visual.components.texturetransform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.ixlevia.telmelix.core.AppCore;

public class TextureTransformHelper {

    // MODE_FILL covers the bounds, MODE_FIT fits the texture inside them
    public static final int MODE_FILL = 0;
    public static final int MODE_FIT = 1;

    /**
     * Shared paint; its alpha follows the mode, and the tiling shader is attached to it on each
     * draw.
     */
    private final Paint paint;
    /**
     * Separate matrix instances keep touch mapping, the matrix returned by getViewMatrix and the
     * draw matrix from overwriting one another.
     */
    private final Matrix touchMatrix = new Matrix();
    private final Matrix viewMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();

    private Bitmap bitmap;
    private BitmapShader shader;

    // scale
    private float scale = 1.0f;
    /**
     * Starts at 3 and is replaced by 1/fitScale whenever the fit scale is computed in fit mode;
     * fill mode leaves it at its last value.
     */
    private float maxScale = 3.0f;

    /**
     * The target rectangle in canvas pixels. The texture is fitted to it, clipped to it, and
     * flipped and rotated about its center.
     */
    private final RectF bounds = new RectF();

    // offsets in percent of the bounds
    private float offsetPercentX;
    private float offsetPercentY;

    /**
     * Pan in pixels, from the bounds origin to the top-left corner of the scaled texture.
     */
    private float offsetX;
    private float offsetY;

    // touch params
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Set once a second pointer appears and cleared only on ACTION_UP, so the finger left behind
     * after a pinch does not pan the texture.
     */
    private boolean multiTouch;
    private TransformListener listener;

    private ScaleGestureDetector scaleDetector;

    // fill/fit params
    private int mode = MODE_FILL;


    public TextureTransformHelper(TransformListener listener) {
        this.listener = listener;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(200);
    }

    /**
     * Converts bitmap pixels to bounds pixels. For example, 400x200 bounds and an 800x800 bitmap
     * give scaleX 0.5 and scaleY 0.25: fill uses 0.5 to cover the bounds, fit uses 0.25 to fit
     * inside them.
     */
    private float computeFitScale() {
        float scaleX = bounds.width() / bitmap.getWidth();
        float scaleY = bounds.height() / bitmap.getHeight();

        if (mode == MODE_FILL) {
            return Math.max(scaleX, scaleY);
        }

        float fitScale = Math.min(scaleX, scaleY);
        // Capping the user scale at 1/fitScale keeps scale times fitScale at most 1, so in fit
        // mode the texture is never drawn larger than its pixel size. A fitScale of 0.25 gives
        // maxScale 4.
        maxScale = 1.0f / fitScale;

        return fitScale;
    }

    /**
     * Returns the shared viewMatrix instance, which the next call overwrites. With
     * applyBoundsOffset false, the translation is relative to the bounds origin rather than to the
     * canvas.
     */
    public Matrix getViewMatrix(boolean applyBoundsOffset) {
        computeMatrix(viewMatrix, applyBoundsOffset, 0, 0);
        return viewMatrix;
    }

    private void computeMatrix(Matrix matrix, boolean applyBoundsOffset, int totalDx, int totalDy) {
        // Fires before every matrix computation, even when nothing has changed.
        listener.onTransformBegin();

        // totalDx and totalDy are added to the stored bounds; draw takes them off again once it
        // has finished, so the shift applies to that call only.
        bounds.set(bounds.left + totalDx, bounds.top + totalDy, bounds.right + totalDx, bounds.bottom + totalDy);

        matrix.reset();

        float scaleFit = computeFitScale();
        // Order matters: user scale in bitmap space about its center, then fit scale, then pan.
        // For example, with an 800x800 bitmap, scale 2, fitScale 0.25 and offset (100, 0), the
        // bitmap center (400, 400) lands at (200, 100).
        matrix.preScale(scale, scale, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        matrix.postScale(scaleFit, scaleFit);
        matrix.postTranslate(offsetX + (applyBoundsOffset ? bounds.left : 0), offsetY + (applyBoundsOffset ? bounds.top : 0));
    }

    public void drawToBitmap(Bitmap bitmap) {
        // Takes over the helper's bounds for the whole target bitmap. The pixel offsets are then
        // rebuilt from the percentages so the pan scales with the output size: 10% on a width of
        // 2000 becomes 200 px.
        Canvas canvas = new Canvas(bitmap);
        setBoundsValues(0, 0, bitmap.getWidth(), bitmap.getHeight());
        updateOffsetsFromPercent();
        draw(canvas, 0, 0, false, false, 0.0f);
    }

    public void draw(Canvas canvas, int totalDx, int totalDy, boolean flippedX, boolean flippedY, float rotationAngle) {
        // Drawing is skipped until a bitmap is set, because the matrix and the shader both depend
        // on it.
        if (bitmap == null) {
            return;
        }

        computeMatrix(drawMatrix, true, totalDx, totalDy);

        canvas.save();
        // Flips are applied about the bounds center. When exactly one axis is flipped, the angle's
        // sign is inverted, because mirroring reverses the rotation direction.
        canvas.scale(flippedX ? -1 : 1, flippedY ? -1 : 1, bounds.centerX(), bounds.centerY());
        canvas.rotate(rotationAngle * (flippedX ? -1 : 1) * (flippedY ? -1 : 1), bounds.centerX(), bounds.centerY());

        if (mode == MODE_FILL) {
            canvas.drawBitmap(bitmap, drawMatrix, paint);
        }

        // A REPEAT shader with drawMatrix as its local matrix tiles the transformed texture in
        // every direction. drawPaint under the clip then fills exactly the bounds, wherever the
        // texture itself ends.
        shader.setLocalMatrix(drawMatrix);
        paint.setShader(shader);
        canvas.save();
        canvas.clipRect(bounds);
        canvas.drawPaint(paint);
        // The inner restore removes the clip and the outer one removes the flip and rotation,
        // leaving the caller's canvas as it was.
        canvas.restore();
        canvas.restore();
        bounds.offset(-totalDx, -totalDy);
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetPercentX() {
        return offsetPercentX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetPercentY() {
        return offsetPercentY;
    }

    public boolean onTouchEvent(MotionEvent event, boolean flippedX, boolean flippedY, float rotationAngle) {
        if (scaleDetector == null) {
            // Created lazily on the first touch, using the application context.
            scaleDetector = new ScaleGestureDetector(AppCore.getAppContext(), new PinchScaleListener());
        }
        scaleDetector.onTouchEvent(event);

        // While two or more pointers are down, only the scale detector changes the transform.
        // Panning is skipped, and only a redraw is requested.
        if (event.getPointerCount() > 1) {
            multiTouch = true;
            listener.onTransformUpdated();
            return true;
        }

        float[] pointCoordinates = new float[]{event.getX(), event.getY()};

        // map the touch point back into the unrotated, unflipped space
        touchMatrix.reset();
        // Rotating by the negative angle and then flipping is the exact inverse of draw's
        // flip-then-signed-rotation. Drag deltas therefore follow the texture's own axes even on a
        // rotated or mirrored canvas.
        touchMatrix.postRotate(-rotationAngle, bounds.centerX(), bounds.centerY());
        touchMatrix.postScale(flippedX ? -1 : 1, flippedY ? -1 : 1, bounds.centerX(), bounds.centerY());
        touchMatrix.mapPoints(pointCoordinates);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the drag starts, so the first move adds only the distance
                // travelled from here.
                lastTouchX = pointCoordinates[0];
                lastTouchY = pointCoordinates[1];
                break;

            case MotionEvent.ACTION_MOVE:
                if (!multiTouch) {
                    applyTouchDelta(pointCoordinates);
                    listener.onTransformUpdated();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!multiTouch) {
                    // The up event adds its final delta and ends any pinch state, so the next
                    // gesture starts with panning enabled.
                    applyTouchDelta(pointCoordinates);
                }

                multiTouch = false;
                listener.onTransformUpdated();
                break;
        }

        // Always consumes the event, so the rest of the gesture keeps coming to this helper.
        return true;
    }

    private void applyTouchDelta(float[] pointCoordinates) {
        // Adds the mapped movement since the last point. Moving from (50, 50) to (70, 45) adds 20
        // to offsetX and -5 to offsetY.
        offsetX += pointCoordinates[0] - lastTouchX;
        offsetY += pointCoordinates[1] - lastTouchY;

        lastTouchX = pointCoordinates[0];
        lastTouchY = pointCoordinates[1];

        // Keeping the percentages in step means a later bounds change, such as drawToBitmap,
        // scales the pan proportionally.
        updatePercentFromOffsets();
    }

    public void setMode(int mode) {
        // Alpha changes only when the mode actually changes: 200 in fill mode, 255 in fit mode.
        if (this.mode != mode) {
            if (mode == MODE_FILL) {
                paint.setAlpha(200);
            } else {
                paint.setAlpha(255);
            }
        }

        this.mode = mode;
    }

    public void setBoundsValues(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }

    public void setBounds(RectF bounds) {
        // The rectangle is copied into the helper's own bounds, so later changes to the caller's
        // RectF have no effect here.
        this.bounds.set(bounds);
    }

    public void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;

        // A null bitmap keeps the previous shader; draw still returns early, because it checks the
        // bitmap.
        if (newBitmap != null) {
            shader = new BitmapShader(newBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public void reset() {
        // Centers the texture at user scale 1. For example, 400x200 bounds, an 800x800 bitmap and
        // fit scale 0.25 draw it at 200x200, giving offset (100, 0).
        scale = 1;
        listener.onTransformBegin();
        float fitScale = computeFitScale();
        offsetX = (bounds.width() - (fitScale * bitmap.getWidth())) / 2;
        offsetY = (bounds.height() - (fitScale * bitmap.getHeight())) / 2;
        updatePercentFromOffsets();
    }

    public void restoreState(float scale, float percentX, float percentY) {
        // Pixel offsets are rebuilt from the percentages against the current bounds, so the bounds
        // need to be set before this call.
        this.scale = scale;
        offsetPercentX = percentX;
        offsetPercentY = percentY;
        updateOffsetsFromPercent();
    }

    public void updateOffsetsFromPercent() {
        // Percentages are of the bounds size: 25% of a 400 px width gives offsetX 100.
        offsetX = (offsetPercentX / 100) * bounds.width();
        offsetY = (offsetPercentY / 100) * bounds.height();
    }

    public void updatePercentFromOffsets() {
        // With zero-width or zero-height bounds, float division yields Infinity or NaN here rather
        // than throwing.
        offsetPercentX = offsetX / bounds.width() * 100;
        offsetPercentY = offsetY / bounds.height() * 100;
    }

    private class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The pinch factor multiplies into the running scale, which is then clamped to the
            // range 0.4 to maxScale. Starting from 1 with a factor of 1.5 gives 1.5, or 1.2 if
            // maxScale is 1.2.
            scale *= detector.getScaleFactor();
            if (scale < 0.4f) {
                scale = 0.4f;
            } else if (scale > maxScale) {
                scale = maxScale;
            }

            return true;
        }
    }

    /**
     * onTransformBegin fires before every matrix computation and on reset; onTransformUpdated
     * fires after touch changes, for redrawing.
     */
    public interface TransformListener {
        void onTransformBegin();
        void onTransformUpdated();
    }
}
