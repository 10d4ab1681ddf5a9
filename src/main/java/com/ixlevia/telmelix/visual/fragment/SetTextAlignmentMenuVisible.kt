package com.ixlevia.telmelix.visual.fragment

import app.resources.IdResources.TEXT_ALIGNMENT_BUTTON_ID

/**
 * Toggles only the text-alignment button; other adapter items stay unchanged.
 */
internal fun TextOptionsFragment.setTextAlignmentMenuVisible(isVisible: Boolean) {
    with(operationsAdapter) {
        if (isVisible) showItem(TEXT_ALIGNMENT_BUTTON_ID) else hideItem(TEXT_ALIGNMENT_BUTTON_ID)
    }
}
