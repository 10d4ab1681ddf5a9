package com.ixlevia.telmelix.data;

import android.graphics.PointF;

/**
 * A 2D vector with the in-place operations the frame and gesture code chains: each of them
 * changes this vector and returns it.
 */
public class PointVector {
    public float x;
    public float y;

    public PointVector(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointVector(PointVector other) {
        this(other.x, other.y);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * A zero vector stays zero.
     */
    public PointVector normalize() {
        float length = length();
        if (length != 0) {
            x /= length;
            y /= length;
        }
        return this;
    }

    public PointVector multiply(float factor) {
        x *= factor;
        y *= factor;
        return this;
    }

    public PointVector negate() {
        x = -x;
        y = -y;
        return this;
    }

    public PointVector add(PointF point) {
        x += point.x;
        y += point.y;
        return this;
    }
}
