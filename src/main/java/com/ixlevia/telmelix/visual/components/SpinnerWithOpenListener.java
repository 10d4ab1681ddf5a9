package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that tells its listener when its dropdown opens, so a screen can hide the keyboard
 * that would otherwise cover the list.
 */
public class SpinnerWithOpenListener extends AppCompatSpinner {

    public interface OnSpinnerOpenedListener {
        void onSpinnerOpened();
    }

    private OnSpinnerOpenedListener openedListener;

    public SpinnerWithOpenListener(Context context) {
        super(context);
    }

    public SpinnerWithOpenListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerWithOpenListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSpinnerOpenedListener(OnSpinnerOpenedListener listener) {
        openedListener = listener;
    }

    /** A tap opens the dropdown: the listener hears of it first. */
    @Override
    public boolean performClick() {
        if (openedListener != null) {
            openedListener.onSpinnerOpened();
        }
        return super.performClick();
    }
}
