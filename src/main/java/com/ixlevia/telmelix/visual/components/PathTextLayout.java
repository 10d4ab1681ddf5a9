/*
 * Text layout that, when its TextPathDetails holds a path, lays the text along that path instead
 * of in lines. hasPath is checked on each call. In path mode, drawing and height come from
 * pathDetails while line width and spacing report 0. Without a path, every method falls back to
 * TextLayoutBase.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.TextPaint;

import androidx.annotation.NonNull;

public class PathTextLayout extends TextLayoutBase {

    private final TextPathDetails pathDetails;

    private final boolean reversed;

    /**
     * Passed to pathDetails.drawText as the width limit; stays 0 until setMaxWidth is called.
     */
    private int maxWidth;

    /**
     * Passed through to drawText as its autoFit argument.
     */
    public boolean autoFit = true;

    public PathTextLayout(
            @NonNull CharSequence base,
            @NonNull TextPaint paint,
            int width,
            @NonNull Layout.Alignment align,
            float spacingMult,
            float spacingAdd,
            boolean includePad,
            @NonNull TextPathDetails pathDetails,
            boolean reversed) {
        super(base, paint, width, align, spacingMult, spacingAdd, includePad);

        this.pathDetails = pathDetails;
        this.reversed = reversed;
    }

    @Override
    public float getMaxLineWidth() {
        return hasPath() ? 0 : super.getMaxLineWidth();
    }

    @Override
    public float getLineSpacing() {
        return hasPath() ? 0 : super.getLineSpacing();
    }

    public TextPathDetails getPathDetails() {
        return pathDetails;
    }

    @Override
    public void draw(Canvas c, Path highlight, Paint lp, int cursorOffsetVertical) {
        if (hasPath()) {
            // Text, size, paint, direction, width limit and autoFit all go to pathDetails, so the
            // highlight, lp and cursor offset arguments are unused in path mode.
            pathDetails.drawText(c, getText().toString(), getWidth(), getHeight(), getPaint(), reversed, maxWidth, autoFit );
        }
        else {
            super.draw(c, highlight, lp, cursorOffsetVertical);
        }
    }

    public boolean hasPath() {
        return pathDetails.getTextPath() != null;
    }
    public void setMaxWidth(float maxWidth){
        // Rounds up so the limit is never below the given width; for example, 120.2 becomes 121.
        this.maxWidth = (int)Math.ceil(maxWidth);
    }

    @Override
    public int getHeight() {
        // In path mode the height is whatever pathDetails reports for the current width.
        return hasPath() ? pathDetails.getHeightForWidth(getWidth()) : super.getHeight();
    }
}
