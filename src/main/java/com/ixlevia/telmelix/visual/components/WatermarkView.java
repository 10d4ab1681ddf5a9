/*
 * Draws a GuideOverlay over its area whenever the overlay is enabled, resizing it to the canvas on
 * every draw so it tracks size changes. The overlay is cleared when the view leaves the window;
 * nothing else is drawn.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class WatermarkView extends View  {
    private GuideOverlay drawer;

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawer();
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawer();
    }

    private void initDrawer() {
        drawer = new GuideOverlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        drawer.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawer.isEnabled()) {
            drawer.setSize(canvas.getWidth(), canvas.getHeight());
            drawer.draw(canvas);
        }
    }
}
