package com.ixlevia.telmelix.data;

import java.io.Serializable;

/**
 * One control point of a tone curve. Serializable, as CurvePoints writes its list as one
 * Serializable.
 */
public class CurvePoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public float x;
    public float y;

    public CurvePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public CurvePoint copy() {
        return new CurvePoint(x, y);
    }

    /**
     * Whether this point lies on the other one; a curve whose ends meet is closed.
     */
    public boolean intersects2D(CurvePoint other) {
        return x == other.x && y == other.y;
    }
}
