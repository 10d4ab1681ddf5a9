/*
 * On-screen handle for a transformed object that keeps two points, the drawn position and a
 * separate handle point, each with a saved copy. init records the bounds' top-left corner, the
 * angle and both points. Each later updateRotation restarts from those saved points, shifts the
 * position by how far the corner moved, and rotates both points by the angle change around the
 * bounds' centre. Because every update starts from the saved state, init must run first and again
 * whenever a new baseline is wanted.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixlevia.telmelix.utils.BitmapUtils2;

public class TransformHandle {
    private final Bitmap handleBitmap = BitmapUtils2.createEmptyBitmap();
    /**
     * The points stay at (-1, -1) until something sets them.
     */
    private final PointF position = new PointF(-1, -1);
    private final PointF savedPosition = new PointF(-1, -1);
    private final PointF handlePosition = new PointF(-1, -1);
    private final PointF savedHandlePosition = new PointF(-1, -1);
    private final Paint paint = new Paint();
    
    private boolean touched = false;
    private boolean active = false;

    private float originX;
    private float originY;
    private float angle;

    public void checkTouch(MotionEvent event) {
        // The hit area is an open 100 by 100 square centred on position. For example, position
        // (200, 300) accepts x in (150, 250) and y in (250, 350).
        touched = (position.x-50 < event.getX() && event.getX() < position.x + 50
                && position.y-50 < event.getY() && event.getY() < position.y + 50);
    }

    public void draw(Canvas canvas) {
        // The bitmap is centred on position by subtracting half its width and height.
        canvas.drawBitmap(handleBitmap, position.x-handleBitmap.getWidth()/2.0f, position.y - handleBitmap.getHeight()/2.0f, paint);
    }
    
    public PointF getPosition() {
        // Returns the live point rather than a copy, so changing it moves the handle.
        return position;
    }
    
    public PointF getHandlePosition() {
        return handlePosition;
    }
    
    public void savePosition() {
        savedPosition.set(position.x, position.y);
    }
    
    public void saveHandlePosition() {
        savedHandlePosition.set(handlePosition.x, handlePosition.y);
    }
    
    public boolean isTouched() {
        return touched;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Offsets from the saved point, not the current one, so repeated calls don't accumulate.
     */
    public void moveToSaved(float dx, float dy) {
        position.set( savedPosition.x + dx, savedPosition.y + dy);
    }
    
    public void moveHandleToSaved(float dx, float dy) {
        handlePosition.set(savedHandlePosition.x + dx, savedHandlePosition.y + dy);
    }

    public void rotate(float angle, int matrixShiftX, int matrixShiftY, RectF bounds) {
        // This local savedPosition is a temporary result and leaves the field of the same name
        // untouched. The shift is removed inside rotatePointInverse and added back here, so the
        // rotation happens in unshifted coordinates.
        PointF savedPosition = rotatePointInverse(getPosition(), angle, matrixShiftX, matrixShiftY, bounds);
        setPosition(savedPosition.x + matrixShiftX, savedPosition.y + matrixShiftY);

        savedPosition = rotatePointInverse(getHandlePosition(), angle, matrixShiftX, matrixShiftY, bounds);
        setHandlePosition(savedPosition.x + matrixShiftX, savedPosition.y + matrixShiftY);
    }

    public void updateRotation(RectF bounds, int matrixShiftX, int matrixShiftY, float angle) {
        // shift the control by how far the bounds moved since init
        float dx = bounds.left - originX;
        float dy = bounds.top - originY;
        moveToSaved(dx, dy);
        // The handle point is reset to its saved place without the bounds shift; it only rotates.
        moveHandleToSaved(0, 0);

        // rotate the control
        if (Float.compare(this.angle, angle) != 0) {
            float deltaAngle = angle - this.angle;
            rotate(deltaAngle, matrixShiftX, matrixShiftY, bounds);
        }
    }

    public PointF rotatePointInverse(PointF pointToRotate, float angle, int matrixShiftX, int matrixShiftY, RectF bounds) {
        PointF rotated = new PointF();
        float pointToRotate2f[] = new float[2];
        pointToRotate2f[0] = pointToRotate.x - matrixShiftX;
        pointToRotate2f[1] = pointToRotate.y - matrixShiftY;

        Matrix matrix = new Matrix();
        // Matrix angles are in degrees, and preRotate on a fresh identity matrix gives a pure
        // rotation about the bounds' centre.
        matrix.preRotate(angle, bounds.centerX(), bounds.centerY());
        matrix.mapPoints(pointToRotate2f);

        rotated.x = pointToRotate2f[0];
        rotated.y = pointToRotate2f[1];

        return rotated;
    }

    /**
     * Unlike rotatePointInverse, the shift is not removed before rotating; it is only added
     * afterwards.
     */
    public PointF rotatePointForward(PointF pointToRotate, float angle, int matrixShiftX, int matrixShiftY, RectF bounds) {
        PointF rotated = new PointF();
        float pointToRotate2f[] = new float[2];
        pointToRotate2f[0] = pointToRotate.x;
        pointToRotate2f[1] = pointToRotate.y;

        Matrix matrix = new Matrix();
        matrix.preRotate(angle, bounds.centerX(), bounds.centerY());
        matrix.mapPoints(pointToRotate2f);

        rotated.x = pointToRotate2f[0] + matrixShiftX;
        rotated.y = pointToRotate2f[1] + matrixShiftY;

        return rotated;
    }

    /**
     * Captures the baseline bounds corner, angle, position and handle point. Later updateRotation
     * calls are measured against these.
     */
    public void init(RectF bounds, float angle) {
        originX = bounds.left;
        originY = bounds.top;
        this.angle = angle;
        savePosition();
        saveHandlePosition();
    }

    public void setPosition(PointF point) {
        this.position.set(point.x, point.y);
    }

    public void setPosition(float x, float y) {
        this.position.set(x, y);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setHandlePosition(float x, float y) {
        this.handlePosition.set(x, y);
    }
}
