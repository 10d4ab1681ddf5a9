/*
 * Shows an adjustable selection overlay on the photo and sends mask parameters to a background
 * worker. In radial mode the overlay is two concentric circles; in linear mode it is two pairs of
 * parallel lines that rotate about a centre handle. One-finger touches drag the handle or rotate
 * the lines, and a two-finger pinch resizes radius and outerRadius, keeping the outer one at three
 * times the inner. Getters report the centre and radius as fractions of the padded bounds, and
 * getCookie packs the undo history, operation mode, last parameters and mask transform. Worker
 * pixels go to updateFilteredLayer, while onPixelsReady also forwards them to a listener taken
 * from the context.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.ResourceUtils;

import java.util.Vector;

public class EditorBaseOperationsComponent extends MainOperationsPhotoView implements PixelTaskListener {
    private static final int SELECTION_RADIAL = 0;
    private static final int SELECTION_LINEAR = 1;

    private ProcessingThread<float[]> maskTask;
    private PixelTaskListener listener;

    private Paint bitmapPaint;

    private Paint strokePaint;
    private Rect bounds;

    // -1: no selection, 0: radial area (circles), 1: linear area (rotatable lines)
    private int selectionType = -1;

    /**
     * Radii are in view pixels; clampRadius and setCoefRadius keep outerRadius at three times
     * radius.
     */
    private int radius;
    private int outerRadius;
    private int centerX;
    private int centerY;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Distance between two pointers at the last update; 0 means no pinch baseline, and it is reset
     * on ACTION_UP.
     */
    private int pinchDistance;

    private boolean rotationAllowed = true;
    private int handleSize;

    /**
     * Radians: startAngle is the finger angle at touch down, lastAngle the rotation committed at
     * the last ACTION_UP, and currentAngle the live rotation.
     */
    private double startAngle;
    private double currentAngle;
    private double lastAngle;

    private boolean insideAreaTouch;
    private boolean centerTouched;

    /**
     * Last parameters passed to startMaskTask, copied into the cookie.
     */
    private float[] maskParams;

    private int cookieMode;

    private int algX;
    private int algY;

    public EditorBaseOperationsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorBaseOperationsComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * atan2(dx, cy - y) measures the finger angle clockwise from straight up, because screen y
     * grows downward. The live angle is the committed angle plus the change since touch down. For
     * example, a finger moving from up (0) to right (π/2) with lastAngle π/4 gives 3π/4.
     */
    private void updateAngle(float x, float y, boolean updateStartAngle) {
        currentAngle = Math.atan2(x - centerX, centerY - y);
        if (updateStartAngle) {
            startAngle = currentAngle;
        }
        currentAngle = lastAngle + (currentAngle - startAngle);
    }

    /**
     * Bounds are rebuilt when absent, empty, or when the padding has changed; only left and top
     * are compared.
     */
    private boolean isRectOutdated() {
        return bounds == null || bounds.isEmpty() || bounds.left != paddingX || bounds.top != paddingY;
    }

    /**
     * Moves the centre so that half the handle size stays inside bounds on every side; bounds must
     * already exist.
     */
    private void clampCenter() {
        if (centerX - handleSize / 2 < bounds.left) {
            centerX = bounds.left + handleSize / 2;
        }
        if (centerX + handleSize / 2 > bounds.right) {
            centerX = bounds.right - handleSize / 2;
        }
        if (centerY - handleSize / 2 < bounds.top) {
            centerY = bounds.top + handleSize / 2;
        }
        if (centerY + handleSize / 2 > bounds.bottom) {
            centerY = bounds.bottom - handleSize / 2;
        }
    }

    /**
     * Caps radius at half the shorter side and floors it at twice handleSize, resetting
     * outerRadius to three times radius when either limit applies. For 800x600 bounds, the cap is
     * 300 and outer becomes 900. The floor is checked last, so it wins when the bounds are tiny.
     */
    private void clampRadius() {
        if (radius > Math.min(bounds.height(), bounds.width()) / 2) {
            radius = Math.min(bounds.height(), bounds.width()) / 2;
            outerRadius = (int) (radius * 3f);
        }
        if (radius < handleSize * 2) {
            radius = handleSize * 2;
            outerRadius = (int) (radius * 3f);
        }
    }

    // Maps an operation id to the algorithm id stored in the cookie
    private int toCookieMode(int operation) {
        // Operations 3 and 4 depend on the selection: radial and linear both give -101/-102, and
        // no selection gives -1/-2.
        if (operation == 3 || operation == 4) {
            if (selectionType == SELECTION_RADIAL) {
                if (operation == 3) {
                    return -101;
                }
                return -102;
            } else if (selectionType == SELECTION_LINEAR) {
                return operation == 3 ? -101 : -102;
            } else {
                if (operation == 3) {
                    return -1;
                }
                return -2;
            }
        }
        // Any other operation maps to a fixed id, and unknown operations give 0.
        return operation == 5 ? -4
                : operation == 6 ? -5
                : operation == 17 ? -14
                : operation == 103 ? 27
                : operation == 101 ? -13
                : operation == 40 ? -30
                : operation == 41 ? -31
                : operation == 133 ? -600 : 0;
    }

    /**
     * Euclidean distance truncated to int; for example, (0,0) to (3,4) gives 5.
     */
    public static int distance(float x1, float y1, float x2, float y2) {
        return (int) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Rebuilding the bounds also puts the centre back in the middle, which discards any dragged
     * position.
     */
    private void updateBounds() {
        bounds = new Rect();
        bounds.set(paddingX, paddingY, getWidth() - paddingX, getHeight() - paddingY);
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    private boolean isInsideBounds(int x, int y) {
        return bounds.contains(x, y);
    }

    private void postResult(int[] buffer, int width, int height) {
        updateFilteredLayer(buffer, width, height);
    }

    @Override
    public void onError(Throwable throwable) {
        if (listener != null) {
            listener.onError(throwable);
        }
    }

    /**
     * The listener is called on the caller's thread, while the layer update is posted to run on
     * the view's UI thread.
     */
    @Override
    public void onPixelsReady(int[] buffer, int width, int height) {
        if (listener != null) {
            listener.onPixelsReady(buffer, width, height);
        }
        post(() -> postResult(buffer, width, height));
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Same static-mask transform as the auto-tune view: flip about the centre, translate by
     * -offset/scale, scale by 1/scale, on a cleared mask bitmap.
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

    @Override
    protected void initialize() {
        // The listener is only set when the hosting context implements PixelTaskListener;
        // otherwise errors and pixels are not forwarded.
        if (getContext() instanceof PixelTaskListener) {
            listener = (PixelTaskListener) getContext();
        }
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(ResourceUtils.resolveThemeAttr(getContext(), R.attr.colorControlActivated));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_3));
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // handleSize is half the handle bitmap's height, so drawing the bitmap at centre minus
        // handleSize centres it on the handle point.
        handleSize = BitmapUtils2.getHandleBitmap(getResources()).getHeight() / 2;
        setMode(Mode.MODE_SCALE);
    }

    /**
     * Strips whole multiples of π from currentAngle in place, keeping it inside (-π, π), then
     * returns whole degrees truncated. For example, 4 rad becomes about 0.858 rad, which is 49°. A
     * half turn leaves the drawn parallel lines unchanged.
     */
    public int getAngle() {
        if (Math.abs(currentAngle) / Math.PI >= 1) {
            if (currentAngle > 0) {
                currentAngle -= (int) (Math.abs(currentAngle) / Math.PI) * Math.PI;
            } else if (currentAngle < 0) {
                currentAngle += (int) (Math.abs(currentAngle) / Math.PI) * Math.PI;
            }
        }
        return (int) Math.toDegrees(currentAngle);
    }

    /**
     * For example, a centre 200 px right of bounds.left in 800-wide bounds gives x = 0.25.
     */
    public PointF getCenterPoint() {
        if (isRectOutdated()) {
            updateBounds();
        }
        return new PointF((float) (centerX - bounds.left) / bounds.width(), (float) (centerY - bounds.top) / bounds.height());
    }

    /**
     * Unlike getCenterPoint, this does not refresh the bounds, so bounds must already be set.
     */
    public float getCoefCenterX() {
        return (float) (centerX - bounds.left) / bounds.width();
    }

    public float getCoefCenterY() {
        return (float) (centerY - bounds.top) / bounds.height();
    }

    /**
     * Radius as a fraction of the bounds width.
     */
    public float getCoefRadius() {
        return ((float) radius) / bounds.width();
    }

    public float getCoefRadius2() {
        return getCoefRadius() * 3;
    }

    /**
     * cookieMode and maskParams come from the last startMaskTask call; before any call they are 0
     * and null.
     */
    public Object getCookie() {
        Vector<ColorSplashPath> paths = new Vector<>(getUndoHistory());
        MaskAlgorithmCookie algorithmCookie = new MaskAlgorithmCookie(paths, cookieMode, staticMaskId, maskParams);
        algorithmCookie.setMaskScale(maskTransform.scale / baseScale);
        algorithmCookie.setOffsetX(maskTransform.offsetX / maskWidth);
        algorithmCookie.setOffsetY(maskTransform.offsetY / maskHeight);
        algorithmCookie.setFlipV(maskTransform.flipV);
        algorithmCookie.setFlipH(maskTransform.flipH);
        algorithmCookie.setMaskInverted(isStaticMaskInverted());
        algorithmCookie.setMaskOpacity(filterPaint.getAlpha());
        return algorithmCookie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectionType == -1 || mode == Mode.MODE_SCALE_MASK || mode == Mode.MODE_EDIT_MASK) {
            return;
        }

        // Clipping to the padded bounds keeps the overlay and the long lines off the padding for
        // the rest of this draw.
        canvas.clipRect(bounds);
        if (selectionType == SELECTION_RADIAL) {
            canvas.drawCircle(centerX, centerY, radius, strokePaint);
            canvas.drawCircle(centerX, centerY, outerRadius, strokePaint);
        } else {
            canvas.save();
            // Lines span from -2 to 2 view widths, so after rotating about the centre they still
            // cross the whole visible area; the four lines sit at ±radius and ±outerRadius from
            // the centre.
            canvas.rotate(getAngle(), centerX, centerY);

            canvas.drawLine(-getWidth() * 2, centerY + radius, getWidth() * 2, centerY + radius, strokePaint);
            canvas.drawLine(-getWidth() * 2, centerY - radius, getWidth() * 2, centerY - radius, strokePaint);
            canvas.drawLine(-getWidth() * 2, centerY + outerRadius, getWidth() * 2, centerY + outerRadius, strokePaint);
            canvas.drawLine(-getWidth() * 2, centerY - outerRadius, getWidth() * 2, centerY - outerRadius, strokePaint);
            canvas.restore();
        }

        Bitmap bitmap = BitmapUtils2.getHandleBitmap(getResources());
        canvas.drawBitmap(bitmap, centerX - handleSize, centerY - handleSize, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no selection, or while the mask is being scaled or edited, the parent handles the
        // gesture and the overlay ignores it.
        if (selectionType == -1 || mode == Mode.MODE_SCALE_MASK || mode == Mode.MODE_EDIT_MASK) {
            super.onTouchEvent(event);
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                insideAreaTouch = isInsideBounds((int) event.getX(), (int) event.getY());

                // The handle hit box is a square of ±handleSize around the centre.
                centerTouched = event.getX() < centerX + handleSize  &&
                                event.getX() > centerX - handleSize &&
                                event.getY() < centerY + handleSize  &&
                                event.getY() > centerY - handleSize;

                if (event.getPointerCount() == 2) {
                    pinchDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) event.getY(1));
                }

                // Recording startAngle at touch down makes the rotation relative to where the
                // finger landed, not absolute.
                if (selectionType == SELECTION_LINEAR) {
                    updateAngle(event.getX(0), event.getY(0), true);
                    invalidate();
                }
                lastTouchX = (int) event.getX(0);
                lastTouchY = (int) event.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinchDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A pinch adds the change in finger spread to radius and three times that change
                // to outerRadius, then refreshes the baseline so the changes do not pile up. For
                // example, a spread going from 200 to 220 adds 20 to radius and 60 to outerRadius.
                if (event.getPointerCount() == 2) {
                    rotationAllowed = false;
                    if (pinchDistance == 0) {
                        pinchDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) event.getY(1));
                    } else {
                        int scrollDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) event.getY(1));
                        int delta = scrollDistance - pinchDistance;
                        radius += delta;
                        outerRadius += (delta * 3f);
                        pinchDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) event.getY(1));
                        clampRadius();
                        clampCenter();
                        invalidate();
                    }
                } else if (centerTouched) {
                    insideAreaTouch = true;
                    if (event.getX() + handleSize / 2f > bounds.right) {
                        centerX = bounds.right - handleSize / 2;
                        insideAreaTouch = false;
                    } else if (event.getX() - handleSize / 2f < bounds.left) {
                        centerX = bounds.left + handleSize / 2;
                        insideAreaTouch = false;
                    } else {
                        centerX = (int) event.getX();
                    }

                    if (event.getY() + handleSize / 2f > bounds.bottom) {
                        centerY = bounds.bottom - handleSize / 2;
                        insideAreaTouch = false;
                    } else if (event.getY() - handleSize / 2f < bounds.top) {
                        centerY = bounds.top + handleSize / 2;
                        insideAreaTouch = false;
                    } else {
                        centerY = (int) event.getY();
                    }
                    invalidate();
                } else if (event.getPointerCount() == 1) {
                    // Rotation runs only with no pinch baseline; after a pinch the baseline stays
                    // set until ACTION_UP, so a remaining finger does not rotate.
                    if (pinchDistance == 0) {
                        if (selectionType == SELECTION_LINEAR) {
                            updateAngle(event.getX(0), event.getY(0), false);
                            rotationAllowed = false;
                        }
                        clampRadius();
                        clampCenter();
                        invalidate();
                    }

                    if (insideAreaTouch && !isInsideBounds((int) event.getX(0), (int) event.getY(0))) {
                        insideAreaTouch = false;
                    }
                }
                lastTouchX = (int) event.getX(0);
                lastTouchY = (int) event.getY(0);
                break;
            case MotionEvent.ACTION_UP:
                centerTouched = false;
                pinchDistance = 0;
                // Commits the live rotation so the next gesture continues from it.
                lastAngle = currentAngle;
                break;
        }

        return true;
    }

    /**
     * The worker is created once, with the first cookieMode; later calls update cookieMode for
     * getCookie but keep the same thread.
     */
    public void startMaskTask(int operation, float[] params) {
        cookieMode = toCookieMode(operation);
        if (maskTask == null) {
            maskTask = new ProcessingThread<>(this::updateFilteredLayer, cookieMode);
        }
        maskParams = params;
        maskTask.offerInput(params);
    }

    /**
     * Turns fractions back into pixels, the inverse of getCenterPoint; a null centre leaves the
     * current position as it is.
     */
    public void setCenter(PointF center) {
        if (isRectOutdated()) {
            updateBounds();
        }
        if (center != null && bounds != null) {
            centerX = bounds.left + (int) (center.x * bounds.width());
            centerY = bounds.top + (int) (center.y * bounds.height());
        }
    }

    /**
     * The coefficient sizes outerRadius against the shorter side, and radius is a third of that;
     * for example, 600 px × 0.3 gives outer 180 and radius 60. No clamping is applied here.
     */
    public void setCoefRadius(float coefRadius) {
        if (bounds != null) {
            outerRadius = (int) (Math.min(bounds.width(), bounds.height()) * coefRadius);
            radius = (int) (outerRadius / 3f);
            invalidate();
        }
    }

    public void setSelectionType(int type) {
        if (selectionType != type) {
            selectionType = type;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    public int getAlgX() {
        return algX;
    }

    public int getAlgY() {
        return algY;
    }

    public double getLastAngle() {
        return lastAngle;
    }

    public float getRotationRad() {
        return (float) currentAngle;
    }

    public int getSelectionType() {
        return selectionType;
    }

    /**
     * Setting all three angles makes the next drag rotate from this value.
     */
    public void setAngle(double angle) {
        lastAngle = angle;
        startAngle = angle;
        currentAngle = angle;
    }

    public void setInsideAreaTouch(boolean insideAreaTouch) {
        this.insideAreaTouch = insideAreaTouch;
    }
}
