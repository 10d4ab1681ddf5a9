package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the preview circle that MCBrushDialog draws into its screen-sized bitmap, scaled down to
 * fit the dialog.
 */
public class BrushPreviewComponent extends AppCompatImageView {

    public BrushPreviewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
