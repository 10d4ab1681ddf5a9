/*
 * Custom button layout that inflates two stacked text views and fills them from XML attributes or
 * from the two setters.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.IdResources;
import app.resources.LayoutRes;
import app.resources.ResStyleable;

public class TwoLinesButton extends ConstraintLayout {

    private AppCompatTextView topTextView, bottomTextView;

    public TwoLinesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public TwoLinesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with this as the root adds the layout's children directly to this
     * ConstraintLayout, which must contain both ids looked up below.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, LayoutRes.two_lines_button, this);
        topTextView = findViewById(IdResources.top_text);
        bottomTextView = findViewById(IdResources.bottom_text);

        TypedArray a = context.obtainStyledAttributes(attrs, ResStyleable.TwoLinesButton, defStyleAttr, 0);
        int topText = a.getResourceId(ResStyleable.TwoLinesButton_topText, 0);
        int bottomText = a.getResourceId(ResStyleable.TwoLinesButton_bottomText, 0);
        int minTextSize = a.getDimensionPixelSize(ResStyleable.TwoLinesButton_minTextSize, 0);
        int maxTextSize = a.getDimensionPixelSize(ResStyleable.TwoLinesButton_maxTextSize, 0);
        // Auto-sizing of the bottom line is turned on only when both bounds are set, and it steps
        // by 2 px between them.
        if (minTextSize != 0 && maxTextSize != 0) {
            bottomTextView.setAutoSizeTextTypeUniformWithConfiguration(minTextSize, maxTextSize, 2, TypedValue.COMPLEX_UNIT_PX);
        }
        // A resource id of 0 means the attribute was absent, so the text from the layout is left
        // alone.
        if (topText != 0) {
            topTextView.setText(topText);
        }
        if (bottomText != 0) {
            bottomTextView.setText(bottomText);
        }

        // Returns the TypedArray to the system after all reads; nothing may be read from it
        // afterwards.
        a.recycle();
    }

    public void setTopText(String text) {
        topTextView.setText(text);
    }

    public void setBottomText(String text) {
        bottomTextView.setText(text);
    }
}
