/*
 * A ViewPager whose paging can be switched off through swipeEnabled, and which leaves horizontal
 * drags that start over a HorizontalListView to that list instead of paging.
 */
package com.ixlevia.cliparts.utils;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.visual.components.HorizontalListView;

public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is off, touches are neither consumed nor intercepted, so they pass to child
        // views and the page does not move.
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true tells the pager that this child can scroll in that direction, so the
        // pager does not intercept the drag.
        if (v instanceof HorizontalListView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

}
