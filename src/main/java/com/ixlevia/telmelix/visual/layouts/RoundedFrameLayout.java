package com.ixlevia.telmelix.visual.layouts;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.ixlevia.telmelix.R;

/** A FrameLayout whose content is clipped to a rectangle with rounded corners. */
public class RoundedFrameLayout extends FrameLayout {

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundCorners(this);
    }

    /** Clips the view to its bounds with the corner radius that the rounded layouts share. */
    static void roundCorners(View view) {
        final float radius = view.getResources().getDimension(R.dimen.rounded_layout_corner_radius);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
