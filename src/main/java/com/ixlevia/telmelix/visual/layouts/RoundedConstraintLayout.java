package com.ixlevia.telmelix.visual.layouts;

import android.content.Context;
import android.util.AttributeSet;
import androidx.constraintlayout.widget.ConstraintLayout;

/** A ConstraintLayout whose content is clipped to a rectangle with rounded corners. */
public class RoundedConstraintLayout extends ConstraintLayout {

    public RoundedConstraintLayout(Context context) {
        this(context, null);
    }

    public RoundedConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundedFrameLayout.roundCorners(this);
    }
}
