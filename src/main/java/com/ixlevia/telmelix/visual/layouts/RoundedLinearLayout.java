package com.ixlevia.telmelix.visual.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout whose content is clipped to a rectangle with rounded corners. */
public class RoundedLinearLayout extends LinearLayout {

    public RoundedLinearLayout(Context context) {
        this(context, null);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundedFrameLayout.roundCorners(this);
    }
}
