/*
 * Compound button laid out from the image_button layout, with its icon and title configured from
 * ImageButton styleable attributes at construction. Both constructors route through
 * applyAttributes, which inflates first because it then looks up the two child views that the
 * setters later use.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.utils.ResourceUtils;

import app.resources.ColorRes;
import app.resources.IdResources;
import app.resources.LayoutRes;
import app.resources.ResStyleable;

/** View, состоящий из иконки и текста */
public class ImageButton extends ConstraintLayout {
    private ImageView iconView;
    private TextView titleView;

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        // Inflates with this view as the parent, so the icon and title become its children and
        // findViewById can reach them.
        inflate(getContext(), LayoutRes.image_button, this);

        iconView = findViewById(IdResources.icon);
        titleView = findViewById(IdResources.title);

        TypedArray a = getContext().obtainStyledAttributes(attrs, ResStyleable.ImageButton, defStyleAttr, 0);
        if (a != null) {
            int titleResId = a.getResourceId(ResStyleable.ImageButton_text, 0);

            // A missing text attribute yields 0, which leaves the layout's own text in place.
            if (titleResId > 0) {
                titleView.setText(titleResId);
            }

            // The attribute value is used as an index into the TruncateAt constants; the default
            // of -1 leaves ellipsizing as the layout sets it.
            int ellipsize = a.getInt(ResStyleable.ImageButton_ellipsize, -1);
            if (ellipsize > -1) {
                titleView.setEllipsize(TextUtils.TruncateAt.values()[ellipsize]);
            }

            // Without an explicit textColor, the color comes from the theme's text color
            // attribute.
            titleView.setTextColor(a.getColor(ResStyleable.ImageButton_textColor, ResourceUtils.resolveThemeAttr(getContext(), ColorRes.text_color)));

            // Defaults to a single line when no lines attribute is given.
            titleView.setLines(a.getInteger(ResStyleable.ImageButton_lines, 1));
            int iconResId = a.getResourceId(ResStyleable.ImageButton_image, 0);
            if (iconResId > 0) {
                iconView.setImageResource(iconResId);
            }

            ((ConstraintLayout.LayoutParams) titleView.getLayoutParams()).topMargin = a.getDimensionPixelSize(ResStyleable.ImageButton_textMarginTop, 0);
            ((ConstraintLayout.LayoutParams) titleView.getLayoutParams()).bottomMargin = a.getDimensionPixelSize(ResStyleable.ImageButton_textMarginBottom, 0);
            // The margins are written straight into the title's existing layout params; the typed
            // array must not be read after recycle.
            a.recycle();
        }
    }

    public void setImageResource(int id) {
        // Loads through ContextCompat, which resolves the drawable with this view's context.
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), id));
    }

    public void setText(int resId) {
        titleView.setText(resId);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
