/*
 * A FrameLayout compound button made of an icon, a separate background view and a label, all
 * inflated from one layout. XML attributes are read once in init, and the public setters then
 * change the child views directly.
 */
package com.ixlevia.telmelix.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.telmelix.R;

public class StartScreenColoredButton extends FrameLayout {
    private AppCompatImageView iconView;
    private View backgroundView;
    private TextView textView;

    public StartScreenColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StartScreenColoredButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attributeSet, int defStyleAttr) {
        inflate(context, R.layout.view_colored_action_button, this);
        iconView = findViewById(R.id.icon);
        backgroundView = findViewById(R.id.background_view);
        textView = findViewById(R.id.text_view);

        // The default value 0 for a missing attribute is what the later "> 0" checks rely on, so
        // absent attributes leave the child views untouched.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.StartScreenColoredButton, defStyleAttr, 0);
        // index 0 is the icon attribute, index 1 the text attribute
        int iconId = a.getResourceId(0, 0);
        int textId = a.getResourceId(1, 0);

        // The ids are already copied into ints, so recycling before applying them is fine.
        a.recycle();

        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }
        if (textId > 0) {
            textView.setText(textId);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        backgroundView.setBackgroundResource(resId);

    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }


}
