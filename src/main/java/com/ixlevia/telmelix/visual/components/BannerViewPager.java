/*
 * A ViewPager that can have swiping turned off from layout XML and that sizes itself to the banner
 * aspect ratio of 0.36203703. In portrait it derives the height from the width, in landscape the
 * width from the height, and then measures its pages at exactly that size.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

public class BannerViewPager extends ViewPager {

    /**
     * When false, both touch methods return false, so the pager ignores drags while setCurrentItem
     * keeps working.
     */
    private boolean swipeable = true;

    public BannerViewPager(final Context context) {
        super(context);
    }

    public BannerViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BannerViewPager, 0, 0);
        try {
            // The styleable's first attribute must be 0, or left out, for swiping to stay on; any
            // other value turns it off.
            swipeable = typedArray.getInt(0, 0) == 0;
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }

    /**
     * For example, in portrait with an exact width of 1000 and an unspecified height, the height
     * becomes round(362.04) = 362. In landscape with a height of 362 and a loose width, the width
     * becomes round(999.9) = 1000.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Calculate the width from the given height or take the given width
            width = Math.round(PSApplication.isLandscape() ? heightSize / 0.36203703f : widthSize);
            // Constrain to the max width
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Take the given height or calculate the height from the given width
            height = Math.round(PSApplication.isLandscape() ? heightSize : widthSize * 0.36203703f);
            // Constrain to the max height
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        // Passes the adjusted sizes as exact measurements.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
