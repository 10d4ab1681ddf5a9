/*
 * Draws one bitmap as the single layer of a PipEffectView. When controls are on, it also draws a
 * RotateResizeFrame around the bitmap whose handles scale and rotate it. setImage must run first,
 * because it creates the frame, the draw matrix and the content rect, and lays the bitmap out
 * centered with room for the frame. On ACTION_DOWN, onTouchEvent decides which part was hit and
 * records the pivot, scale and rotation. Later moves are turned into scale and rotation relative
 * to those start values, and everything else goes to the parent. draw renders the layers, the
 * bitmap and then the frame through the shared matrix.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixlevia.telmelix.collage.views.RotateResizeFrame;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.RotationDetector;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;

import app.brush.BrushLayer;
import app.brush.MaskTransform;
import app.brush.PathShape2;

public class ImageTouchView extends PipEffectView {
    /**
     * When false, the bitmap is not drawn and the mask covers the whole laid-out image.
     */
    private boolean contentVisible = true;
    /**
     * Gates both the frame gestures in onTouchEvent and drawing the frame. setImage sets it from
     * hasControls.
     */
    private boolean rotateEnabled = true;
    /**
     * Fixed by setImage. enableControls and disableControls do nothing when it is false.
     */
    private boolean hasControls;

    /**
     * Hit flags for each gesture, set on ACTION_DOWN and cleared on UP or CANCEL.
     */
    private boolean rotateTouched;
    private boolean resizeTouched;
    private boolean handleTouched;
    private boolean secondHandleTouched;
    private boolean singlePointer;
    private boolean bodyTouched;

    /**
     * Center of the image's mapped rectangle, recomputed on every ACTION_DOWN. Both scale and
     * rotation are measured around it.
     */
    private float pivotX;
    private float pivotY;

    private float startX;
    private float startY;

    /**
     * Values at the start of a gesture. Each move computes scale and rotation from these instead
     * of adding up small steps.
     */
    protected float startScale = 1.0F;
    private float startRotation = 0F;

    private float startDistance;

    private Bitmap bitmap;
    private Paint paint;
    private RectF contentRect;

    private RotateResizeFrame drawer;
    private Matrix drawMatrix;
    /**
     * Four corners as x,y pairs, reused on every down event. They are mapped through drawMatrix to
     * find the on-screen center.
     */
    private float[] cornerPoints;
    private boolean singleHandle = false;

    public ImageTouchView() {
        cornerPoints = new float[8];
    }

    /**
     * Refreshes drawMatrix and the frame bounds before drawing, so the frame follows the current
     * pan, scale and rotation.
     */
    private void drawWithMatrix(Canvas canvas, Matrix m) {
        updateDrawMatrix(m);
        drawer.draw(canvas);
    }

    private void rotateByGesture(MotionEvent event) {
        // The angle between the pivot-to-start line and the pivot-to-finger line is subtracted
        // from the start rotation.
        final float degrees = rotateDetector.angleBetweenLines(pivotX, pivotY, startX, startY, pivotX, pivotY, event.getX(), event.getY());
        setRotation(startRotation - degrees);
    }

    private void scaleByGesture(MotionEvent event) {
        // distance from center
        final float endDistance = (float) Math.sqrt(Math.pow(event.getX() - pivotX, 2)
                + Math.pow(event.getY() - pivotY, 2));

        // Start scale times the ratio of the current distance to the start distance. Starting 100
        // px from the pivot at scale 1 and moving to 150 px gives 1.5, and results below 0.2 are
        // held at 0.2.
        float scaleFactor = endDistance / startDistance * startScale;

        if (scaleFactor < 0.2F) {
            scaleFactor = 0.2F;
        }
        setScale(scaleFactor);
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        // With rotation disabled, every touch goes straight to the parent's handling.
        if (!rotateEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            drawer.setLocked(true);

            // Corners of a rect the size of bounds at the origin: top-left, top-right,
            // bottom-right, bottom-left. drawMatrix already adds the bounds offset.
            cornerPoints[0] = cornerPoints[1] = 0;
            cornerPoints[2] = bounds.width();
            cornerPoints[3] = 0;
            cornerPoints[4] = bounds.width();
            cornerPoints[5] = bounds.height();
            cornerPoints[6] = 0;
            cornerPoints[7] = bounds.height();

            drawMatrix.mapPoints(cornerPoints);
            // Center of the mapped rectangle is the midpoint of its diagonal
            pivotX = (cornerPoints[0] + cornerPoints[4]) / 2f;
            pivotY = (cornerPoints[1] + cornerPoints[5]) / 2f;

            // A one-handle frame checks drawer.isTouched into bodyTouched. A two-handle frame
            // checks the rotate and resize handles separately.
            if (singleHandle) {
                bodyTouched = drawer.isTouched(event);
            } else {
                rotateTouched = drawer.isRotateTouched(event);
                resizeTouched = drawer.isResizeTouched(event);
            }
            // A handle hit counts only when no frame control was hit. In that case the down event
            // goes to the parent, but handleTouched stays set for later moves.
            handleTouched = !(bodyTouched || rotateTouched || resizeTouched) && drawer.isHandleTouched(event);
            if (!(bodyTouched || rotateTouched || resizeTouched)) {
                return super.onTouchEvent(event);
            }

            // Only a gesture that starts with exactly one pointer takes the single-finger scale
            // and rotate path on move.
            singlePointer = event.getPointerCount() == 1;
            startX = event.getX();
            startY = event.getY();

            startScale = getScale();
            startRotation = getRotation();

            startDistance = (float) Math.sqrt(Math.pow(startX - pivotX, 2) + Math.pow(startY - pivotY, 2));

            return true;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A second pointer counts only if the first landed on the handle and the new one hits
            // it too.
            secondHandleTouched = handleTouched && drawer.isHandleTouched(event);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 1 && singlePointer) {
                if (singleHandle) {
                    if (bodyTouched) {
                        scaleByGesture(event);
                        rotateByGesture(event);
                    }
                } else {
                    // In two-handle mode, rotateTouched leads to scaleByGesture and resizeTouched
                    // leads to rotateByGesture.
                    if (rotateTouched) {
                        scaleByGesture(event);
                    }

                    if (resizeTouched) {
                        rotateByGesture(event);
                    }
                }
                return true;
            }
            if (event.getPointerCount() == 1 && handleTouched) {
                return super.onTouchEvent(event);
            }
            // Multi-pointer events that pass this test feed both detectors. They then fall through
            // to the final return, so the parent sees them too.
            if (event.getPointerCount() > 1 && secondHandleTouched) {
                rotateDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
            } else {
                return super.onTouchEvent(event);
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            secondHandleTouched = false;
        }

        // UP or CANCEL ends the gesture: every flag resets, the frame unlocks, and the event is
        // reported as handled even if the parent declines it.
        boolean cleanTouch = event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==  MotionEvent.ACTION_CANCEL;
        if (cleanTouch) {
            handleTouched = false;
            drawer.setLocked(false);
            singlePointer = false;
            bodyTouched = false;
            rotateTouched = false;
            resizeTouched = false;
        }

        return super.onTouchEvent(event) || cleanTouch;
    }

    @Override
    public void reset() {
        // With rotation on, only the transform goes back to scale 1, rotation 0 and no pan.
        // Otherwise resetLayers runs instead.
        if (isRotateEnabled()) {
            setScale(1);
            setRotation(0);
            setPanX(0);
            setPanY(0);
        } else {
            resetLayers();
        }
    }

    @Override
    public void drawTransformed(Canvas canvas, Matrix matrix) {

        // A null matrix means identity. The copy kept in this.matrix is what the layer and bitmap
        // passes use.
        if (matrix == null) {
            this.matrix.reset();
        } else {
            this.matrix.set(matrix);
        }

        drawLayers(canvas, this.matrix);
        updateMatrix(matrix);

        // drawLayerBitmaps replaces the canvas matrix, so save and restore keep that from
        // affecting the frame drawn next.
        canvas.save();
        drawLayerBitmaps(canvas, this.matrix);
        canvas.restore();
        if (rotateEnabled) {
            // The frame is drawn last, on top, and only while rotation is enabled.
            drawWithMatrix(canvas, matrix);
        }
    }

    /**
     * Points are shifted by the bounds offset first, then mapped by this.matrix, then shifted by
     * the base and pan offset. The frame gets this matrix along with the unscaled bounds size, the
     * scale and the rotation.
     */
    public void updateDrawMatrix(Matrix matrix) {
        updateMatrix(matrix);
        drawMatrix.set(this.matrix);
        drawMatrix.preTranslate(bounds.left, bounds.top);
        drawMatrix.postTranslate(baseX + panX, baseY + panY);

        drawer.updateBounds(drawMatrix, bounds.width(), bounds.height(), getScale(), getRotation());
    }

    @Override
    protected void drawLayerBitmaps(Canvas canvas, Matrix matrix) {
        if (!contentVisible) {
            return;
        }

        final Bitmap bm = bitmap;
        if (bm != null && !bm.isRecycled()) {

            // Changes the passed matrix in place. draw passes this.matrix, so the offset is added
            // to the shared matrix after the layers were drawn.
            matrix.postTranslate(baseX + panX, baseY + panY);

            canvas.setMatrix(matrix);
            // The destination rect is the bounds grown by half a pixel on every side.
            contentRect.set(bounds.left - 0.5F, bounds.top - 0.5F, bounds.right + 0.5F, bounds.bottom + 0.5F);
            canvas.drawBitmap(bm, srcRect, contentRect, paint);
        }
    }

    /**
     * Switches to layer-moving mode: the view becomes inactive, fit-to-center is turned off and
     * frame gestures are off.
     */
    public void disableControls() {
        if (!hasControls) {
            return;
        }

        this.setActive(false);
        this.setFitToCenter(false);
        this.setMoveLayers(true);
        this.setRotateEnabled(false);
    }

    public void enableControls() {
        if (!hasControls) {
            return;
        }

        this.setActive(true);
        this.setFitToCenter(true);
        this.setMoveLayers(false);
        this.setRotateEnabled(true);
    }

    /**
     * Dropping the bitmap reference makes drawLayerBitmaps draw nothing until setImage is called
     * again.
     */
    @Override
    public void clearLayers() {
        Arrays.fill(layers, null);
        bitmap = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Must run before any draw or touch. One handle or two are chosen by singleHandle. With
     * controls, the layout is inset on every side by drawer.getHalfWidth(), and otherwise by 0.
     */
    public void setImage(Bitmap bitmap, int width, int height, int padX, int padY,
                  Rect contentBounds, boolean hasControls, boolean singleHandle) {
        this.bitmap = bitmap;
        this.singleHandle = singleHandle;
        contentRect = new RectF();
        drawer = new RotateResizeFrame(AppCore.getAppContext(), singleHandle ? 1 : 2);
        drawMatrix = new Matrix();
        configure(width, height, padX, padY, false, false);
        this.hasControls = hasControls;
        setRotateEnabled(hasControls);

        float pad = hasControls ? drawer.getHalfWidth() : 0;
        layoutImage(contentBounds, pad, pad, pad, pad);
    }

    protected void layoutImage(Rect contentBounds, float paddingLeft, float paddingTop,
                               float paddingRight, float paddingBottom) {
        if (bitmap == null) {
            return;
        }

        Matrix m = new Matrix();
        RectF src = new RectF();
        RectF dst = new RectF();

        // bounds starts as the bitmap's pixel rect and is fitted centered into the padded view. A
        // 2000x1000 bitmap in a 1000x1000 view with no padding becomes 1000x500, starting at y
        // 250.
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bounds.set(srcRect);

        // position image at the center
        m.reset();

        src.set(0F, 0F, srcRect.width(), srcRect.height());
        dst.set(paddingLeft + 0F, paddingTop + 0F, viewWidth - paddingRight, viewHeight - paddingBottom);

        m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        m.mapRect(bounds);

        initialBounds.set(bounds);

        AbstractMap<Integer, StickerView> drawingManager = new LinkedHashMap<>();
        AbstractMap<Integer, MaskTransform> maskTransformMap = new LinkedHashMap<>();

        RectF maskRect;
        // Without visible content or non-empty contentBounds, the mask is the whole image.
        // Otherwise contentBounds, in bitmap pixels, is mapped by the same fit and shifted to be
        // relative to the image's top-left corner.
        if (!contentVisible || contentBounds == null || contentBounds.isEmpty()) {
            maskRect = new RectF(0, 0, bounds.width(), bounds.height());
        } else {
            maskRect = new RectF(contentBounds);
            m.mapRect(maskRect);
            maskRect.left -= bounds.left;
            maskRect.top -= bounds.top;
            maskRect.right -= bounds.left;
            maskRect.bottom -= bounds.top;
        }

        // The single layer 0 is a rectangular path over the mask, with an identity MaskTransform,
        // attached to a sticker spanning bounds.
        Path shape = new Path();
        shape.addRect(maskRect, Path.Direction.CW);
        shape.close();
        PathShape2 pathShape = new PathShape2(shape);
        BrushLayer brushLayer = new BrushLayer(pathShape, new Paint(Paint.ANTI_ALIAS_FLAG));
        MaskTransform maskTransform = new MaskTransform(maskRect.left, maskRect.top, maskRect.right, maskRect.bottom, new Matrix());
        StickerView imageSticker = new StickerView(null, brushLayer, bounds);
        drawingManager.put(0, imageSticker);
        maskTransformMap.put(0, maskTransform);
        setLayers(drawingManager, maskTransformMap);
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public boolean isControlsVisible() {
        return hasControls;
    }

    public void setContentVisible(boolean contentVisible) {
        this.contentVisible = contentVisible;
    }

    public void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

}
