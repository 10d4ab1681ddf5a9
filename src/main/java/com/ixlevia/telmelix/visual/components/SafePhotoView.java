package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

import logging.Logger2;

/**
 * A PhotoView whose zoom gestures can't take the screen down: a touch the gesture detectors reject
 * (a pointer index out of range while fingers come and go) is logged and dropped.
 */
public class SafePhotoView extends PhotoView {

    public SafePhotoView(Context context) {
        super(context);
    }

    public SafePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Logger2.logException(e, "::::photo view touch: ");
            return false;
        }
    }
}
