/*
 * A photo-editor view that lays a movable, resizable selection over the shown image and reports
 * its center and radius. The selection is held in view pixels in centerX2, centerY2, radius and
 * outerRadius. The getCoef methods and getCenterPoint turn these into fractions of imageBounds,
 * and setCenter and setCoefRadius turn fractions back into pixels. onTouchEvent changes the same
 * fields: it moves the center by the handle or, when enabled, by dragging inside the circle; it
 * resizes both radii with a two-finger pinch; and for type 1 it rotates the lines with one finger.
 * onDraw reads those fields to paint circles or rotated lines and the handle, clipped to
 * imageBounds. Until setSelectionType sets a type other than -1, nothing is drawn and touches go
 * to the base class.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.BitmapUtils2;

public class SelectionView extends EditorBasePhotoView {

    /**
     * The resource lookup runs once, when the class is initialized, through AppCore's application
     * context.
     */
    private static final int selectionColor = AppCore.getAppContext().getResources().getColor(R.color.selection_view_selection_color);

    /**
     * Most code keeps outerRadius at three times radius. initRadius, clampRadius and setCoefRadius
     * set it that way, and a pinch adds three times the change. setRadius changes only this inner
     * value.
     */
    private float radius;
    private float outerRadius;
    /**
     * The selection center, in view pixels, in the same space as imageBounds.
     */
    private float centerX2, centerY2;
    private float lastTouchX, lastTouchY;
    private Paint bitmapPaint2;
    /**
     * This is half the handle bitmap's height. It sets the handle's hit box, and half of it is the
     * margin that keeps the center inside the image.
     */
    private int handleHalfSize;
    private boolean dragHandle = false;
    /**
     * This is the finger distance at the last pinch step. Zero means no pinch is in progress, and
     * single-finger rotation also checks for zero.
     */
    private float pinchStartDistance;
    private double rotationRad;
    // 0 - inner and outer circles, 2 - circle with white outline, otherwise (1) - rotated parallel lines
    private int selectionType=-1;
    /**
     * Drags, pinches and rotation clear this, so that resetToLastTouch does not then jump the
     * center to the touch point.
     */
    private boolean useLastTouchPosition = true;
    private boolean outsideTouch = false;
    /**
     * Set from containsPoint on press. It is cleared when the handle is clamped at an edge or when
     * the finger leaves the area during a move.
     */
    private boolean insideAreaTouch = false;
    /**
     * The first pointer's position from the latest press or move, truncated to int.
     */
    private int lastEventX;
    private int lastEventY;
    private Paint whiteStrokePaint;
    private Paint strokePaint;
    /**
     * startAngle is the finger's angle at the start of the gesture. lastAngle is the rotation
     * committed when the previous gesture ended.
     */
    private double startAngle;
    private double lastAngle;
    private BoundsSetListener boundsListener;
    private SelectionChangesListener selectionListener;
    private boolean selectionChangesEnabled;
    private boolean moveCenterByCircle;
    /**
     * This is computed on the first clampRadius call and then kept, so later changes to
     * imageBounds or radiusMultiplier do not alter it.
     */
    private float maxRadius;
    private float radiusMultiplier = 1;

    public boolean isInsideAreaTouch() {
        return insideAreaTouch;
    }

    public boolean isOutsideTouch() {
        return outsideTouch;
    }

    private final boolean initialized;
    private boolean dragCenter = false;

    /**
     * Moves the center to the last touch point, as a tap would, unless a drag, pinch or rotation
     * has happened since. Then it re-arms the flag and notifies the listener in both cases.
     */
    public void resetToLastTouch() {
        if(useLastTouchPosition) {
            centerX2 = lastEventX;
            centerY2 = lastEventY;
            invalidate();
        }
        useLastTouchPosition = true;
        notifyCenterChanged();
    }

    /**
     * Reports radius in pixels and the center as fractions of the image, and only when a listener
     * is set and enabled.
     */
    public void notifyCenterChanged() {
        if (selectionListener != null && selectionChangesEnabled) {
            PointF centerPoint = getCenterPoint();
            selectionListener.onSelectionChanged(radius, centerPoint.x, centerPoint.y);
            invalidate();
        }
    }

    /**
     * centerImage runs first so that imageBounds is current before initRadius reads it.
     */
    public void resetLayout() {
        centerImage();
        initRadius();
        resetAngle();

    }

    /**
     * Keeps the center at least handleHalfSize/2 inside the image. For example, with
     * handleHalfSize 20 and a left edge at 0, centerX2 cannot go below 10.
     */
    private void clampCenterToBounds() {
        if (centerX2 - handleHalfSize / 2f < imageBounds.left) {
            centerX2 = imageBounds.left + handleHalfSize / 2f;
        }
        if (centerX2 + handleHalfSize / 2f > imageBounds.right) {
            centerX2 = imageBounds.right - handleHalfSize / 2f;
        }
        if (centerY2 - handleHalfSize / 2f < imageBounds.top) {
            centerY2 = imageBounds.top + handleHalfSize / 2f;
        }
        if (centerY2 + handleHalfSize / 2f > imageBounds.bottom) {
            centerY2 = imageBounds.bottom - handleHalfSize / 2f;
        }
    }

    /**
     * The upper limit is half the smaller image side times radiusMultiplier; for an 800×600 image
     * that is 300. The lower check runs second, so a minimum of 2·handleHalfSize wins if it is
     * larger than maxRadius. When either limit applies, outerRadius is reset to three times
     * radius.
     */
    private void clampRadius() {

        if (maxRadius == 0) {
            maxRadius = Math.min(imageBounds.height(), imageBounds.width()) / 2f * radiusMultiplier;
        }
        if (radius > maxRadius) {
            radius = maxRadius;
            outerRadius = radius * 3;
        }
        if (radius < handleHalfSize * 2) {
            radius = handleHalfSize * 2;
            outerRadius = radius * 3;
        }

    }

    /**
     * The outer circle gets half the smaller image side and the inner circle a third of that. For
     * example, 900×600 gives outer 300 and inner 100. Without bounds, sizes come from the handle
     * instead.
     */
    public void initRadius() {
        if (imageBounds != null) {
            outerRadius = Math.min(imageBounds.width(), imageBounds.height()) * 0.5f;
            radius = outerRadius / 3f;
        } else {
            radius = handleHalfSize * 4;
            outerRadius = radius * 3;
        }
    }

    public void  resetAngle() {
        rotationRad=0;
        startAngle=0;
        lastAngle=0;
    }

    /**
     * Removes whole multiples of π and writes the result back into rotationRad, which leaves it in
     * (-π, π). For example, 4 rad becomes about 0.858 rad, and the method returns 49. onDraw calls
     * this, so each draw also normalizes the stored angle.
     */
    public int getAngle() {
        if (Math.abs(rotationRad) / Math.PI >= 1) {
            if (rotationRad > 0) {
                rotationRad -= ((int) (Math.abs(rotationRad) / Math.PI)) * Math.PI;
            } else if (rotationRad<0) {
                rotationRad += ((int) (Math.abs(rotationRad) / Math.PI)) * Math.PI;
            }
        }
        return (int) Math.toDegrees(rotationRad);
    }

    public void setBoundsSetListener(BoundsSetListener listener) {
        boundsListener = listener;
    }

    public interface BoundsSetListener {
        void onBoundsSet();
    }

    public void setInsideAreaTouch(boolean insideAreaTouch) {
        this.insideAreaTouch = insideAreaTouch;
    }

    /**
     * Plain Euclidean distance between two points.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        return (float)Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initialized = true;
        initPaints();
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialized = true;
        initPaints();
    }

    /**
     * Both stroke paints are 2 px wide. handleHalfSize comes from the handle bitmap here, so
     * clamping and hit-testing depend on this running in every constructor.
     */
    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(selectionColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth((float) (2));
        strokePaint.setAntiAlias(true);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setColor(0xFFFFFFFF);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth((float) (2));
        whiteStrokePaint.setAntiAlias(true);


        bitmapPaint2 = new Paint();
        handleHalfSize = BitmapUtils2.getHandleBitmap(getResources()).getHeight() / 2;
    }

    /**
     * atan2(dx, cy - y) measures clockwise from straight up, because screen y grows downward; this
     * matches Canvas.rotate. The result is lastAngle plus the change since the press. For example,
     * lastAngle 0.5, a press at 0.2 and a move to 0.7 give 1.0.
     */
    private void updateRotation(float x, float y, boolean isPre) {
        double angle = Math.atan2(x - centerX2, centerY2 - y);
        rotationRad = angle;
        if (isPre) {
            startAngle = angle;
        }
        rotationRad = lastAngle + (rotationRad - startAngle);
    }

    /**
     * Converts a fractional center to pixels, truncating the offset to int. A null center is
     * ignored. imageBounds must be set, and no redraw is requested.
     */
    public void setCenter(PointF center) {
        if (center != null) {
            centerX2 = (int) (center.x * imageBounds.width()) + imageBounds.left;
            centerY2 = (int) (center.y * imageBounds.height()) + imageBounds.top;
        }
    }

    public void setRadius(int r) {
        radius = r;
        invalidate();
    }

    /**
     * Unlike setTransparentMode, this also changes the white outline paint.
     */
    public void setSelectionTransparency(int alpha) {
        strokePaint.setAlpha(alpha);
        whiteStrokePaint.setAlpha(alpha);
        bitmapPaint2.setAlpha(alpha);
    }

    /**
     * Setting all three means the next drag continues from this angle instead of snapping back.
     */
    public void setAngle(double angle) {
        lastAngle = angle;
        startAngle = angle;
        rotationRad = angle;
        invalidate();
    }

    /**
     * 125 is roughly half of the full alpha of 255. The white outline paint is left as it is.
     */
    public void setTransparentMode(boolean isTransparent) {
        if (isTransparent) {
            strokePaint.setAlpha(125);
            bitmapPaint2.setAlpha(125);
        } else {
            strokePaint.setAlpha(255);
            bitmapPaint2.setAlpha(255);
        }
    }

    /**
     * After the base class recenters the image, the selection is moved to the image center.
     */
    @Override
    public void centerImage() {
        super.centerImage();
        if (imageBounds == null) {
            return;
        }
        centerX2 = imageBounds.centerX();
        centerY2 = imageBounds.centerY();
    }

    public PointF getCenterPoint() {
        // If bounds are missing, updateImageRect computes them, and that also recenters the
        // selection and resets the radius. For example, with left 100, width 400 and centerX2 300,
        // x is 0.5.
        if (imageBounds == null) {
            updateImageRect();
        }
        return new PointF((centerX2 - imageBounds.left) / imageBounds.width(),
                (centerY2 - imageBounds.top) / imageBounds.height());
    }

    /**
     * value is the outer radius as a fraction of image width, and the inner radius becomes a third
     * of it. With width 600 and value 0.5, outer is 300 and inner 100; getCoefRadius2 then returns
     * 100/600·3 = 0.5 again.
     */
    public void setCoefRadius(float value) {
        if (imageBounds != null) {
            outerRadius = value * imageBounds.width();
            radius = outerRadius / 3;
            invalidate();
        }
    }

    /**
     * These coefficient getters require imageBounds to be set.
     */
    public float getCoefCenterX() {
        return (centerX2 - imageBounds.left) / imageBounds.width();
    }

    public float getCoefCenterY() {
        return (centerY2 - imageBounds.top) / imageBounds.height();
    }

    public float getCoefRadius() {
        return radius / imageBounds.width();
    }

    public float getCoefRadius2() {
        return getCoefRadius() * 3;
    }

    public float getRadius() {
        return radius;
    }

    public float getRadius2() {
        return outerRadius;
    }

    @Override
    public void updateImageRect() {
        // Each time the bounds are recomputed, the selection is recentered and resized. The
        // listener fires only for non-empty bounds.
        super.updateImageRect();
        centerX2 = imageBounds.centerX();
        centerY2 = imageBounds.centerY();
        initRadius();
        if(!imageBounds.isEmpty() && boundsListener != null){
            boundsListener.onBoundsSet();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBounds == null || imageBounds.isEmpty()) return;

        if (selectionType==-1 || imageBounds.isEmpty()) return;
        // Clipping keeps the lines and circles from drawing outside the image.
        canvas.clipRect(imageBounds);
        if (selectionType==0) {
            canvas.drawCircle(centerX2, centerY2, radius, strokePaint);
            canvas.drawCircle(centerX2, centerY2, outerRadius, strokePaint);
        } else if (selectionType==2) {
            canvas.drawCircle(centerX2, centerY2, radius, strokePaint);
            canvas.drawCircle(centerX2, centerY2, radius + 2, whiteStrokePaint);
        } else {
            // The lines span from -2·width to 2·width, so they cross the whole view at any
            // rotation. The pairs sit radius and outerRadius above and below the center, and
            // rotate around it.
            canvas.save();
            canvas.rotate(getAngle(), centerX2, centerY2);
            canvas.drawLine(-2 * getWidth(), centerY2 + radius, 2 * getWidth(), centerY2 + radius, strokePaint);
            canvas.drawLine(-2 * getWidth(), centerY2 - radius, 2 * getWidth(), centerY2 - radius, strokePaint);

            canvas.drawLine(-2 * getWidth(), centerY2 + outerRadius, 2 * getWidth(), centerY2 + outerRadius, strokePaint);
            canvas.drawLine(-2 * getWidth(), centerY2 - outerRadius, 2 * getWidth(), centerY2 - outerRadius, strokePaint);
            canvas.restore();
        }
        // The handle is drawn after restore, so it is never rotated.
        Bitmap handleBitmap = BitmapUtils2.getHandleBitmap(getResources());
        canvas.drawBitmap(handleBitmap, centerX2 - handleHalfSize, centerY2 - handleHalfSize,  bitmapPaint2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When no selection type is set, the event goes to the base view but is still consumed.
        if(selectionType==-1) {
            super.onTouchEvent(event);
            return true;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            // This records the baseline when a second finger lands.
            if (event.getPointerCount() == 2) {
                pinchStartDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) (event.getY(1)));
            }
            break;
            case MotionEvent.ACTION_DOWN:
            {
                outsideTouch = false;
                insideAreaTouch = containsPoint((int) event.getX(), (int) event.getY());
                // The square hit box is 2·handleHalfSize wide around the center. dragHandle stays
                // set until UP or CANCEL.
                if (event.getX() < (centerX2 + handleHalfSize) && event.getX() > (centerX2 - handleHalfSize) &&
                        event.getY() < (centerY2 + handleHalfSize) && event.getY() > (centerY2 - handleHalfSize)) {
                    dragHandle = true;
                }
                // Only circle types with moveCenterByCircle can drag by touching inside the inner
                // radius. The distance is truncated to int before the comparison.
                if (moveCenterByCircle && (selectionType == 0 || selectionType == 2)) {
                    if ((int) (Math.sqrt(Math.pow(event.getX() - centerX2, 2) + Math.pow(event.getY() - centerY2, 2))) <= radius) {
                        dragCenter = true;
                    } else {
                        dragCenter = false;
                    }
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                } else {
                    dragCenter = false;
                }
                if (event.getPointerCount() == 2) {
                    pinchStartDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) (event.getY(1)));
                }
                // The press angle becomes startAngle, so rotation is measured from here.
                if (selectionType == 1) {
                    updateRotation(event.getX(0), event.getY(0), true);
                    invalidate();
                }
                lastEventX = (int) event.getX(0);
                lastEventY = (int) event.getY(0);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Priority order: two fingers pinch, then handle drag, then circle drag, then
                // single-finger rotation.
                if (event.getPointerCount() == 2) {
                    dragCenter = false;
                    useLastTouchPosition = false;
                    if (pinchStartDistance == 0) {
                        pinchStartDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) (event.getY(1)));
                    } else {
                        float dist = distance(event.getX(0), event.getY(0), event.getX(1), (int) (event.getY(1)));
                        // The radius changes by the absolute change in finger distance. Fingers
                        // moving from 200 to 230 px apart add 30 to the inner radius and 90 to the
                        // outer. The baseline is measured again at each step, so the changes add
                        // up incrementally.
                        float scale = dist - pinchStartDistance;
                        radius += scale;
                        outerRadius += scale * 3;
                        pinchStartDistance = distance(event.getX(0), event.getY(0), event.getX(1), (int) (event.getY(1)));
                        clampRadius();
                        clampCenterToBounds();
                        notifyCenterChanged();
                        invalidate();
                    }
                } else if (dragHandle) {
                    insideAreaTouch = true;
                    // The handle follows the finger but stops handleHalfSize/2 inside each edge.
                    // Hitting an edge marks the touch as outside the area.
                    if (event.getX() + handleHalfSize / 2f > imageBounds.right) {
                        centerX2 = imageBounds.right - handleHalfSize / 2f;
                        insideAreaTouch = false;
                    } else if (event.getX() - handleHalfSize / 2f < imageBounds.left) {
                        centerX2 = imageBounds.left + handleHalfSize / 2f;
                        insideAreaTouch = false;
                    } else {
                        centerX2 = (int) event.getX();
                    }

                    if (event.getY() + handleHalfSize / 2f > imageBounds.bottom) {
                        centerY2 = imageBounds.bottom - handleHalfSize / 2f;
                        insideAreaTouch = false;
                    } else if (event.getY() - handleHalfSize / 2f < imageBounds.top) {
                        centerY2 = imageBounds.top + handleHalfSize / 2f;
                        insideAreaTouch = false;
                    } else {
                        centerY2 = (int) event.getY();
                    }
                    notifyCenterChanged();
                    invalidate();
                } else {
                    if (dragCenter) {
                        useLastTouchPosition = false;
                        // The center moves by the finger's movement since the previous event.
                        float dX = event.getX() - lastTouchX;
                        float dY = event.getY() - lastTouchY;
                        centerX2 += dX;
                        centerY2 += dY;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        notifyCenterChanged();
                        invalidate();
                    } else if (event.getPointerCount() == 1) {
                        // Only one finger on the screen
                        if (pinchStartDistance == 0) {
                            if (selectionType == 1) {
                                updateRotation(event.getX(0), event.getY(0), false);
                                useLastTouchPosition = false;
                            }
                            clampRadius();
                            clampCenterToBounds();
                            invalidate();
                        }

                        // Once the finger leaves the area, the flag stays false for the rest of
                        // the gesture.
                        if (insideAreaTouch && !containsPoint((int) event.getX(0), (int) event.getY(0))) {
                            insideAreaTouch = false;
                        }


                    }
                }
                lastEventX = (int) event.getX(0);
                lastEventY = (int) event.getY(0);

            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting makes the next two-finger move measure again instead of jumping by the
                // gap.
                pinchStartDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragHandle = false;
                pinchStartDistance = 0;
                // Commits the rotation so the next gesture continues from it.
                lastAngle = rotationRad;
                break;
        }
        return true;
    }

    public void setSelectionChangesListener(SelectionChangesListener l) {
        selectionListener = l;
        // Setting a listener also turns notifications on.
        selectionChangesEnabled = true;
    }

    public void setSelectionChangesListenerEnabled(boolean enabled) {
        selectionChangesEnabled = enabled;
    }

    public interface SelectionChangesListener {
        void onSelectionChanged(float radius, float centerX, float centerY);
    }

    /**
     * Only types 0 and 2 recolor the stroke; type 1 keeps whichever color was set last.
     */
    public void setSelectionType(int selectionType) {
        if (this.selectionType != selectionType) {
            this.selectionType = selectionType;
            if (selectionType==0) {
                strokePaint.setColor(selectionColor);
            }
            if (this.selectionType==2) {
                strokePaint.setColor(0xFF000000);
            }
            invalidate();
        }
    }

    public int getSelectionType() {
        return selectionType;
    }

    /**
     * The stored angle; it is normalized only after getAngle has run.
     */
    public float getRotationRad() {
        return (float) rotationRad;
    }

    public double getLastAngle() {
        return lastAngle;
    }

    public void setMoveCenterByCircle(boolean moveCenterByCircle) {
        this.moveCenterByCircle = moveCenterByCircle;
    }

    /**
     * This affects the clamp only if it is set before maxRadius is first computed.
     */
    public void setRadiusMultiplier(int i) {
        this.radiusMultiplier = i;
    }
}
