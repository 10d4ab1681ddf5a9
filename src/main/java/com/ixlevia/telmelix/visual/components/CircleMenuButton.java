/*
 * Compound button of an icon and a title, inflated from menu_button, that takes its label, image
 * and click handling from a CircleMenuItem. CircleBackgroundView creates one per item and sizes it
 * through setIconSize and setTitleTextSize.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;

public class CircleMenuButton extends LinearLayout {
    private TextView title;
    private ImageView icon;

    public CircleMenuButton(Context context) {
        super(context);
        initViews();
    }

    public CircleMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.menu_button, this);
        title = (TextView) findViewById(R.id.circle_button_title);
        icon = (ImageView) findViewById(R.id.circle_button_icon);
    }

    /**
     * The argument is taken as a size in pixels, so callers pass resolved dimensions such as the
     * item margin.
     */
    public final void setTitleTextSize(float margin) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, margin);
    }

    public final void setIconSize(int iconWidth) {
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        // The call does nothing when the icon has no layout params.
        if (lp != null) {
            lp.width = iconWidth;
            lp.height = iconWidth;
            requestLayout();
        }
    }

    public final void setItem(CircleMenuItem item) {
        title.setText(item.title);
        icon.setImageResource(item.iconResId);
        // The item itself is the click listener. The title and icon are read from the item once,
        // here.
        setOnClickListener(item);
    }
}
