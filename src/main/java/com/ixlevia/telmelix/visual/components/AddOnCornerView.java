/*
 * Draws a filled right triangle inside a cornerWidth by cornerHeight box anchored at the view's
 * top-left origin. init reads type, color and size from XML attributes (defaults: type 1, color 0,
 * size 0), builds an anti-aliased fill paint and then calls updatePath. onDraw clips the canvas to
 * that path and floods the clip with the paint. The background setters recolor the paint rather
 * than the view background, and setCornerType rebuilds the path before asking for a redraw.
 */
package com.ixlevia.telmelix.visual.components;

import android.view.View;

import app.resources.ResStyleable;

public class AddOnCornerView extends View {
    private int cornerType;
    private int cornerWidth;
    private int cornerHeight;
    private android.graphics.Paint paint;
    private android.graphics.Path path;

    public AddOnCornerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AddOnCornerView(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        cornerType = 1;
        int backgroundColor = 0;
        cornerWidth = 0;
        cornerHeight = 0;

        if (attrs != null) {
            android.content.res.TypedArray a = null;
            try {
                // The TypedArray is recycled in finally, so it is released even when reading one
                // of the attributes throws.
                a = context.obtainStyledAttributes(attrs, ResStyleable.AddOnCornerView, defStyle, 0);
                cornerType = a.getInt(ResStyleable.AddOnCornerView_cornerType, 1);
                backgroundColor = a.getColor(ResStyleable.AddOnCornerView_cornerColor, 0);
                cornerWidth = a.getDimensionPixelSize(ResStyleable.AddOnCornerView_cornerWidth, 0);
                cornerHeight = a.getDimensionPixelSize(ResStyleable.AddOnCornerView_cornerHeight, 0);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        path = new android.graphics.Path();
        paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setColor(backgroundColor);
        updatePath();
    }

    /**
     * Rebuilds the triangle from cornerType and the attribute-derived size, not from the view's
     * measured size; for example width 24 and height 16 with type 1 gives vertices (0,0), (24,0),
     * (24,16). A type outside 0 to 3 leaves the path empty after reset, so nothing is drawn.
     */
    private void updatePath() {
        path.reset();
        switch (cornerType) {
            case 0:
                // Top-left corner
                path.moveTo(0, 0);
                path.lineTo(0, cornerHeight);
                path.lineTo(cornerWidth, 0);
                path.close();
                break;
            case 1:
                // Top-right corner
                path.moveTo(0, 0);
                path.lineTo(cornerWidth, 0);
                path.lineTo(cornerWidth, cornerHeight);
                path.close();
                break;
            case 2:
                // Bottom-left corner
                path.moveTo(0, 0);
                path.lineTo(0, cornerHeight);
                path.lineTo(cornerWidth, cornerHeight);
                path.close();
                break;
            case 3:
                // Bottom-right corner
                path.moveTo(0, cornerHeight);
                path.lineTo(cornerWidth, cornerHeight);
                path.lineTo(cornerWidth, 0);
                path.close();
                break;
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        // Clipping first restricts the following full-canvas drawPaint fill to the triangle's
        // area.
        canvas.clipPath(path);
        canvas.drawPaint(paint);
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void setBackgroundResource(int resId) {
        // resId is read as a color resource; only the triangle's fill changes, not the view's own
        // background.
        paint.setColor(getResources().getColor(resId));
        invalidate();
    }

    /**
     * Sets the corner type.
     *
     * @param cornerType the corner type (0-3).
     */
    public void setCornerType(int cornerType) {
        // Out-of-range values fall back to type 1, the same default init uses when the attribute
        // is absent.
        if (cornerType >= 0 && cornerType <= 3) {
            this.cornerType = cornerType;
        } else {
            this.cornerType = 1;
        }
        updatePath();
        invalidate();
    }
}
