package com.ixlevia.telmelix.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves one PhotoMenu item along a column: the item is laid out at left and a top that runs from
 * fromY to toY, so its click area follows what is drawn.
 */
public class MenuItemAnimation extends Animation {
    private final View menu;
    private final View item;
    private final float left;
    private final float fromY;
    private final float toY;

    public MenuItemAnimation(View menu, View item, float left, float fromY, float toY) {
        this.menu = menu;
        this.item = item;
        this.left = left;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Items added while GONE have no size yet; they are measured at their content size.
        if (item.getMeasuredWidth() == 0) {
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        int x = (int) left;
        int y = (int) (fromY + (toY - fromY) * interpolatedTime);
        item.layout(x, y, x + item.getMeasuredWidth(), y + item.getMeasuredHeight());
        menu.invalidate();
    }
}
