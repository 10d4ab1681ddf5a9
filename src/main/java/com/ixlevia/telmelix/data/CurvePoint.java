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
}
