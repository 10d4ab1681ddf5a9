package com.ixlevia.telmelix.visual.fragment

import app.resources.IdResources.LETTER_SPACING_BUTTON_ID

/**
 * Toggles only the letter-spacing button; other adapter items stay unchanged.
 */
internal fun TextOptionsFragment.setLetterSpacingMenuVisible(isVisible: Boolean) {
    with(operationsAdapter) {
        if (isVisible) showItem(LETTER_SPACING_BUTTON_ID) else hideItem(LETTER_SPACING_BUTTON_ID)
    }
}
