package com.ixlevia.telmelix.visual.fragment

import app.resources.IdResources.LINE_SPACING_BUTTON_ID

/**
 * Toggles only the line-spacing button; other adapter items stay unchanged.
 */
internal fun TextOptionsFragment.setLineSpacingMenuVisible(isVisible: Boolean) {
    with(operationsAdapter) {
        if (isVisible) showItem(LINE_SPACING_BUTTON_ID) else hideItem(LINE_SPACING_BUTTON_ID)
    }
}
