package com.ixlevia.telmelix.utils;

import android.graphics.Paint;

/**
 * Widths of (multi-line) texts drawn with a paint.
 */
public final class TextMeasurer {
    private TextMeasurer() {
    }

    /** Width of the widest line; lines are separated by '\n'. */
    public static float measureMaxLineWidth(CharSequence text, Paint paint) {
        if (text == null || text.length() == 0) return 0f;
        float max = 0f;
        int start = 0;
        int length = text.length();
        for (int i = 0; i <= length; i++) {
            if (i == length || text.charAt(i) == '\n') {
                max = Math.max(max, paint.measureText(text, start, i));
                start = i + 1;
            }
        }
        return max;
    }

    /** Width of a text as one block: that of its widest line. */
    public static float measureText(CharSequence text, Paint paint) {
        return measureMaxLineWidth(text, paint);
    }
}
