package com.ixlevia.telmelix.visual.viewmodel

/**
 * The colour range the selective colour sliders edit. The ordinal is the row of the cookie's
 * colour table (reds 0 ... blacks 8) and the channel index stored in the cookie.
 */
enum class EditorSelectiveColorChannel {
    RED, YELLOW, GREEN, CYAN, BLUE, MAGENTA, WHITE, NEUTRAL, BLACK
}
