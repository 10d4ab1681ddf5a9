/*
 * A LinearLayout that inflates a tab head layout, fills its title and icon from styled XML
 * attributes, and acts as a checkable tab. A click toggles the checked state, and setChecked
 * mirrors it onto the selected state, refreshes drawables, and tells the one registered listener
 * about each real change. The initial state is applied during construction, before setListener can
 * have been called, so construction never notifies.
 */
package com.ixlevia.telmelix.visual.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.StyleableIds;

public class StartScreenTabLayout extends LinearLayout implements TabCheckable {

    private TabCheckedListener listener;
    private boolean checked;
    // Guards against re-entrant listener notification while the state is being changed
    private boolean notifying;

    public StartScreenTabLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public StartScreenTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    @TargetApi(11)
    public StartScreenTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @TargetApi(21)
    public StartScreenTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        boolean checked;
        String text = null;
        Drawable iconDrawable = null;
        TypedArray a = null;
        try {
            // Index 2 is read as the title text, 1 as the icon drawable and 0 as the checked flag,
            // which defaults to false.
            a = context.obtainStyledAttributes(attrs, StyleableIds.StartScreenTabLayout, defStyle, 0);
            text = a.getString(2);
            iconDrawable = a.getDrawable(1);
            checked = a.getBoolean(0, false);
        } finally {
            // Recycling in finally releases the TypedArray even when a read throws.
            if (a != null) {
                a.recycle();
            }
        }

        // Inflating with this as root attaches the head's children here, so findViewById below can
        // only succeed after this call.
        inflate(getContext(), R.layout.start_screen_tab_head, this);
        // A missing attribute leaves the inflated layout's own text or icon untouched.
        if (text != null) {
            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setText(text);
        }
        if (iconDrawable != null) {
            ImageView iconImageView = (ImageView) findViewById(R.id.icon);
            iconImageView.setImageDrawable(iconDrawable);
        }
        setChecked(checked);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == StartScreenTabLayout.this) {
                    toggle();
                }
            }
        });
    }

    @Override
    public final void setListener(TabCheckedListener listener) {
        this.listener = listener;
    }

    @ViewDebug.ExportedProperty
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again is a no-op, so no redundant callback fires.
        if (this.checked != checked) {
            this.checked = checked;
            // setSelected lets selected-state drawables in this view and its children follow the
            // checked state.
            setSelected(checked);
            refreshDrawableState();
            // If the listener calls setChecked again, state and selection still change but no
            // nested callback is sent.
            if (!notifying) {
                notifying = true;
                if (listener != null) {
                    listener.onCheckedChanged(this, this.checked);
                }
                notifying = false;
            }
        }
    }

    @Override
    public void toggle() {
        // Going through setChecked means a click notifies the listener the same way a direct call
        // does.
        setChecked(!checked);
    }
}
