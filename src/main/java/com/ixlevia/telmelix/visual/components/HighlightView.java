package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlevia.telmelix.R;

/**
 * Badge that marks new content (a tool, pack or font added since the user last looked). Its owner
 * shows or hides it; unless the layout gives a text, it reads "NEW" on a rounded red plate.
 */
public class HighlightView extends AppCompatTextView {

    public HighlightView(Context context) {
        this(context, null);
    }

    public HighlightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.highlight_new);
        }
        if (getBackground() == null) {
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable plate = new GradientDrawable();
            plate.setColor(Color.rgb(0xE5, 0x39, 0x35));
            plate.setCornerRadius(8 * density);
            setBackground(plate);
            int padH = (int) (4 * density);
            int padV = (int) (1 * density);
            setPadding(padH, padV, padH, padV);
            setTextColor(Color.WHITE);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        }
        setGravity(Gravity.CENTER);
    }

    /** Shows the given drawable in place of the text, as the collage image menu's items do. */
    public void setIcon(int drawableId) {
        setText(null);
        setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }
}
