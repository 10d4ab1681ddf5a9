package com.ixlevia.telmelix.data;

import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;

/**
 * A brush that DrawView and PaintRenderAlgorithm draw a stroke with: PlainBrush draws a line,
 * ScatterBrush scatters items along the pointer. A stroke is startPath, then addPoint for each
 * move, then finishPath onto the target canvas; draw shows the stroke so far.
 */
public interface BaseBrush {
    /**
     * Starts a stroke at x, y; returns the point to record with the path, or null when the brush
     * records none.
     */
    PaintPath.PathPoint startPath(float x, float y);

    /**
     * Continues the stroke from prevX, prevY to x, y; index is the brush's place in a multicolour
     * set. Returns the point to record, or null.
     */
    PaintPath.PathPoint addPoint(float x, float y, float prevX, float prevY, int index);

    void draw(Canvas canvas);

    void finishPath(Canvas canvas);

    void reset();

    void setBrushSize(float size);

    float getBrushSize();

    int getBrushId();

    /**
     * 0 for a plain line, 2 for a scatter brush.
     */
    int getBrushToolType();

    void setColor(int color);

    int getColor();

    void setAlpha(int alpha);

    int getAlpha();

    Paint getPaint();

    void setMaskFilter(MaskFilter maskFilter);

    void setAntiAlias(boolean antiAlias);

    void setQuantity(float quantity);

    void setRange(float range);

    boolean allowsOverlap();

    void setSprayEnabled(boolean sprayEnabled);

    boolean isSprayEffectOn();
}
