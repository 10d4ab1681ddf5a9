package com.ixlevia.telmelix.utils;

import android.view.MotionEvent;

/**
 * Two-finger rotation gesture: while two pointers are down, every move reports to the listener
 * the angle (degrees) that the line between them turned since the previous move.
 */
public class RotationDetector {
    public interface RotationListener {
        boolean onRotate(RotationDetector detector);
    }

    private static final int INVALID_POINTER_ID = -1;

    private final RotationListener listener;
    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;
    private float firstX, firstY, secondX, secondY;
    private float rotationDelta;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    /** Degrees the two-finger line turned during the last move. */
    public float getRotationDelta() {
        return rotationDelta;
    }

    public float getAngleDelta() {
        return getRotationDelta();
    }

    public float rotationDelta() {
        return getRotationDelta();
    }

    public float getAngle() {
        return getRotationDelta();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                secondPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (secondPointerId == INVALID_POINTER_ID && firstPointerId != INVALID_POINTER_ID) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    int first = event.findPointerIndex(firstPointerId);
                    int second = event.findPointerIndex(secondPointerId);
                    if (first < 0 || second < 0) break;
                    firstX = event.getX(first);
                    firstY = event.getY(first);
                    secondX = event.getX(second);
                    secondY = event.getY(second);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId != INVALID_POINTER_ID) {
                    int first = event.findPointerIndex(firstPointerId);
                    int second = event.findPointerIndex(secondPointerId);
                    if (first < 0 || second < 0) break;
                    float newFirstX = event.getX(first);
                    float newFirstY = event.getY(first);
                    float newSecondX = event.getX(second);
                    float newSecondY = event.getY(second);
                    rotationDelta = angleBetweenLines(secondX, secondY, firstX, firstY, newSecondX, newSecondY, newFirstX, newFirstY);
                    firstX = newFirstX;
                    firstY = newFirstY;
                    secondX = newSecondX;
                    secondY = newSecondY;
                    if (listener != null) {
                        listener.onRotate(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int id = event.getPointerId(event.getActionIndex());
                if (id == firstPointerId || id == secondPointerId) {
                    if (id == firstPointerId) {
                        firstPointerId = secondPointerId;
                    }
                    secondPointerId = INVALID_POINTER_ID;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = INVALID_POINTER_ID;
                secondPointerId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Angle in degrees, within [-180, 180], from the second line (sx1,sy1 to sx2,sy2) to the
     * first one (fx1,fy1 to fx2,fy2).
     */
    public float angleBetweenLines(float fx1, float fy1, float fx2, float fy2, float sx1, float sy1, float sx2, float sy2) {
        double angle1 = Math.atan2(fy1 - fy2, fx1 - fx2);
        double angle2 = Math.atan2(sy1 - sy2, sx1 - sx2);
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }

    public float getAngle(float fx1, float fy1, float fx2, float fy2, float sx1, float sy1, float sx2, float sy2) {
        return angleBetweenLines(fx1, fy1, fx2, fy2, sx1, sy1, sx2, sy2);
    }

    public float angle(float fx1, float fy1, float fx2, float fy2, float sx1, float sy1, float sx2, float sy2) {
        return angleBetweenLines(fx1, fy1, fx2, fy2, sx1, sy1, sx2, sy2);
    }

    public float computeAngle(float fx1, float fy1, float fx2, float fy2, float sx1, float sy1, float sx2, float sy2) {
        return angleBetweenLines(fx1, fy1, fx2, fy2, sx1, sy1, sx2, sy2);
    }
}
