/*
 * TextView that paints its own text field, not TextView's text, left-aligned at textPadding and
 * centered vertically within font_item_height. setEllipsizedText shortens a name with a trailing
 * ellipsis so that it fits the screen width. onDraw paints with the view's paint, whose color and
 * typeface the overridden setters change.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

public class FontListItemCustomView extends TextView {
    /**
     * Shown until setEllipsizedText is called.
     */
    private String text = PSApplication.getInstance().getResources().getString(R.string.font_name);
    private Rect textBounds;
    private int screenWidth;
    private int textPadding = (int) PSApplication.getInstance().getResources().getDimension(R.dimen.font_item_padding);

    /**
     * The only constructor. The context must be an Activity, because it is cast to read the screen
     * width.
     */
    public FontListItemCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        textBounds = new Rect();
        getPaint().setTextSize(PSApplication.getInstance().getResources().getDimension(R.dimen.font_item_text_size));
    }

    public final void setEllipsizedText(String value) {
        // The width allowed is the screen width minus 1.5 times the padding.
        int widthDiff = (int) (1.5 * textPadding);
        int s = screenWidth - widthDiff;
        Paint p = getPaint();
        if (p.measureText(value) > s) {
            StringBuilder sb = new StringBuilder(value);
            sb.append("...");
            // Each pass removes the last character left before the ellipsis, so "Helvetica"
            // becomes "Helvetic..." and then "Helveti...", stopping at the first that fits. If
            // even the first character plus the ellipsis is too wide, the loop ends and the whole
            // value is kept below.
            for (int i = 1; i < value.length(); i++) {
                sb.deleteCharAt(value.length() - i);
                if (p.measureText(String.valueOf(sb)) < s) {
                    text = sb.toString();
                    return;
                }
            }
        }
        // No redraw is requested here, so the caller has to trigger one.
        text = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        getPaint().getTextBounds(text, 0, text.length(), textBounds);
        // The height is set to descent minus ascent so that centering does not depend on the
        // glyphs. An item height of 48 and a text height of 20 give a top of 14, and the baseline
        // is 14 plus the font's top distance.
        textBounds.bottom = textBounds.top + (int) (getPaint().descent() - getPaint().ascent());
        int offsetDelta = (int) (PSApplication.getInstance().getResources().getDimension(R.dimen.font_item_height) - textBounds.height());
        int top = offsetDelta >> 1;
        canvas.drawText(text, textPadding, top + Math.abs(fontMetrics.top), getPaint());
    }

    @Override
    public void setTextColor(int color) {
        getPaint().setColor(color);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        getPaint().setTypeface(typeface);
    }
}
