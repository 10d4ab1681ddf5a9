package com.ixlevia.telmelix.data;

import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The line brush (tool type 0): a smoothed path stroked with round ends. In erase mode it clears
 * what it passes over, and the photo is put back under the painted layer afterwards. In a
 * multicolour set each brush draws its stroke shifted by its index times its size.
 */
public class PlainBrush implements BaseBrush {
    private final int brushId;
    private final Paint paint;
    private final Path path = new Path();
    private boolean eraseMode;
    private boolean sprayEnabled;
    private float quantity = 1f;
    private float range = 1f;

    public PlainBrush(int brushId, float size, boolean eraseMode) {
        this.brushId = brushId;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(size);
        setEraseMode(eraseMode);
    }

    public PlainBrush(int brushId, float size, int color, int alpha, boolean sprayEnabled, boolean eraseMode) {
        this(brushId, size, eraseMode);
        paint.setColor(color);
        paint.setAlpha(alpha);
        this.sprayEnabled = sprayEnabled;
    }

    @Override
    public PaintPath.PathPoint startPath(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        return null;
    }

    @Override
    public PaintPath.PathPoint addPoint(float x, float y, float prevX, float prevY, int index) {
        float shift = index * getBrushSize();
        if (path.isEmpty()) {
            path.moveTo(prevX, prevY + shift);
        }
        // The curve runs through the previous point to the middle of the segment, which smooths
        // the corners between moves.
        path.quadTo(prevX, prevY + shift, (x + prevX) / 2f, (y + prevY) / 2f + shift);
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void finishPath(Canvas canvas) {
        canvas.drawPath(path, paint);
        path.reset();
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void setBrushSize(float size) {
        paint.setStrokeWidth(size);
    }

    @Override
    public float getBrushSize() {
        return paint.getStrokeWidth();
    }

    @Override
    public int getBrushId() {
        return brushId;
    }

    @Override
    public int getBrushToolType() {
        return 0;
    }

    @Override
    public void setColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    @Override
    public int getColor() {
        return paint.getColor();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setMaskFilter(MaskFilter maskFilter) {
        paint.setMaskFilter(maskFilter);
    }

    @Override
    public void setAntiAlias(boolean antiAlias) {
        paint.setAntiAlias(antiAlias);
    }

    /**
     * A line has no items to scatter: the value is kept for a brush set that mixes kinds.
     */
    @Override
    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    @Override
    public void setRange(float range) {
        this.range = range;
    }

    @Override
    public boolean allowsOverlap() {
        return true;
    }

    @Override
    public void setSprayEnabled(boolean sprayEnabled) {
        this.sprayEnabled = sprayEnabled;
    }

    @Override
    public boolean isSprayEffectOn() {
        return sprayEnabled;
    }

    public boolean isEraseMode() {
        return eraseMode;
    }

    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
        paint.setXfermode(eraseMode ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }
}
