package com.ixlevia.telmelix.data.cookies;

import java.io.Serializable;
import java.util.Vector;

/**
 * The settings of a rotate operation (type 8): the quarter turns and flips in the order they were
 * made (the codes RotateFlipTask replays), the free angle, the flips as the screen shows them, and
 * whether the rotation was applied automatically from the photo's orientation.
 */
public class RotateCookie implements Serializable, CloneableCookie {
    private final Vector<Integer> operations;
    private final int angle;
    private final boolean verticalFlip;
    private final boolean horizontalFlip;
    private final boolean autoRotate;

    public RotateCookie(Vector<Integer> operations, int angle, boolean verticalFlip, boolean horizontalFlip, boolean autoRotate) {
        this.operations = operations;
        this.angle = angle;
        this.verticalFlip = verticalFlip;
        this.horizontalFlip = horizontalFlip;
        this.autoRotate = autoRotate;
    }

    public RotateCookie(Vector<Integer> operations, boolean autoRotate) {
        this(operations, 0, false, false, autoRotate);
    }

    public Vector<Integer> getOperations() {
        return operations;
    }

    public int getAngle() {
        return angle;
    }

    public boolean isVerticalFlip() {
        return verticalFlip;
    }

    public boolean isHorizontalFlip() {
        return horizontalFlip;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    @Override
    public RotateCookie cloneObject() {
        return new RotateCookie(new Vector<>(operations), angle, verticalFlip, horizontalFlip, autoRotate);
    }
}
