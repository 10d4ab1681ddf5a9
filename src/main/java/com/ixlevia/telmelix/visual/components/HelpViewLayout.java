/*
 * Relative layout that, while unlocked, moves its first child up by however much its own measured
 * height shrank since the last pass, so the child keeps its distance from the bottom; lockHeight
 * turns this off.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class HelpViewLayout extends RelativeLayout {

    private boolean locked;
    private int previousHeight;

    public HelpViewLayout(Context context) {
        super(context);
    }

    public HelpViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void lockHeight() {
        locked = true;
        previousHeight = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (locked) {
            return;
        }

        if (getMeasuredHeight() > 0 && previousHeight > getMeasuredHeight()) {

            if (getChildCount() > 0) {
                View helpView = getChildAt(0);
                // With heights 1000 then 700 and a child top of 800, Y becomes 500.
                helpView.setY(helpView.getTop() - previousHeight + getMeasuredHeight());
            }
        }

        previousHeight = getMeasuredHeight();
    }
}
