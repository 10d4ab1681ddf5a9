package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.visual.components.CustomScrollBar;

/**
 * Callbacks of a tool's scroll bar.
 */
public interface ScrollBarCallback {
    /**
     * Told each value the bar is set to, and each move of its thumb while it is dragged.
     */
    interface Listener {
        void onScrollBarChanged(CustomScrollBar scrollBar);

        void onScrollBarMoved(CustomScrollBar scrollBar);
    }
}
