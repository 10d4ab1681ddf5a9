/*
 * Measures a banner pager so that height and width follow the factor 0.36203703 whenever the
 * parent leaves a dimension open, then hands both sizes to ViewPager as exact.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

public class GallaTecViewPager extends ViewPager {
    public GallaTecViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GallaTecViewPager, 0, 0);
        try {
            ta.getInt(0, 0);
        } finally {
            ta.recycle();
        }
    }

    /**
     * In portrait, an open height becomes 0.36203703 × width, rounded, and an AT_MOST limit caps
     * it; a 1000 px width gives 362. In landscape the given height is kept.
     */
    private int measureHeight(int heightMode, int heightSize, int widthSize) {
        int result = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            final int height = Math.round(PSApplication.isLandscape() ? heightSize : 0.36203703f * widthSize);
            result = heightMode == MeasureSpec.AT_MOST ? Math.min(height, heightSize) : height;
        }
        return result;
    }

    /**
     * In landscape, an open width becomes height ÷ 0.36203703, so a 362 px height gives 1000; in
     * portrait the given width is kept, and AT_MOST caps either result.
     */
    private int measureWidth(int widthMode, int widthSize, int heightSize) {
        int result = widthSize;
        if (widthMode != MeasureSpec.EXACTLY) {
            final int width = Math.round(PSApplication.isLandscape() ? heightSize / 0.36203703f : widthSize);
            result = widthMode == MeasureSpec.AT_MOST ? Math.min(width, widthSize) : width;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int width = measureWidth(widthMode, widthSize, heightSize);
        final int height = measureHeight(heightMode, heightSize, widthSize);
        // The computed sizes are passed as exact; an EXACTLY parent's size is kept by the helpers above.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
