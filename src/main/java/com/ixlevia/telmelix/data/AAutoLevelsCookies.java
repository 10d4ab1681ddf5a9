package com.ixlevia.telmelix.data;

import android.graphics.RectF;

import com.ixlevia.telmelix.utils.SerializableRectF;

import java.io.Serializable;

/**
 * Area auto levels (op 104): the chosen area in the coordinates of the full image, the full
 * image's size that the algorithm rescales the area from, and the screen's zoom state to restore.
 */
public class AAutoLevelsCookies implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SerializableRectF rect;
    private final float width;
    private final float height;
    private final ZoomState zoomState;

    public AAutoLevelsCookies(SerializableRectF rect, float width, float height, ZoomState zoomState) {
        this.rect = rect;
        this.width = width;
        this.height = height;
        this.zoomState = zoomState;
    }

    public RectF getRectF() {
        return rect;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public ZoomState getZoomState() {
        return zoomState;
    }
}
