package com.ixlevia.telmelix.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sees a touch event before the view dispatches it, and says how the dispatch goes on.
 */
public interface OnPreTouchListener {

    enum State {
        /** The view dispatches the event as usual. */
        CALL_SUPER,
        /** The listener has consumed the event. */
        HANDLED,
        /** The event is rejected. */
        SKIPPED
    }

    State onPreTouch(View view, MotionEvent event);
}
