package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.brush.ShapeDrawer;

/**
 * Draws a ShapeDrawer with a paint in the color given to setIcon(). Nothing is drawn until
 * an icon is set.
 */
public class NavigationItemDrawing extends View {
    private ShapeDrawer icon;
    private Paint paint;
    private float scaleX = 1;
    private float scaleY = 1;

    public NavigationItemDrawing(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setIcon(ShapeDrawer icon, int color) {
        this.icon = icon;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon != null) {
            icon.draw(canvas, paint, scaleX, scaleY);
        }
    }
}
