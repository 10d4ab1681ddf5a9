package com.ixlevia.telmelix.data;

import java.io.Serializable;

/**
 * The slope (perspective) transform of op 35: the slope type, the axis it tilts along and the
 * angle, as the slope screen sets them and SlopeAlgorithm reads them.
 */
public class SlopeCookie implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int type;
    private final int axis;
    private final float angle;

    public SlopeCookie(int type, int axis, float angle) {
        this.type = type;
        this.axis = axis;
        this.angle = angle;
    }

    public int getType() {
        return type;
    }

    public int getAxis() {
        return axis;
    }

    public float getAngle() {
        return angle;
    }
}
