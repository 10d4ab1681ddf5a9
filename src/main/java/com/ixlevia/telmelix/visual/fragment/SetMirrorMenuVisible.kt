package com.ixlevia.telmelix.visual.fragment

import app.resources.IdResources.MIRROR_BUTTON_ID

/**
 * Toggles only the mirror button; other adapter items stay unchanged.
 */
internal fun TextOptionsFragment.setMirrorMenuVisible(isVisible: Boolean) {
    with(operationsAdapter) {
        if (isVisible) showItem(MIRROR_BUTTON_ID) else hideItem(MIRROR_BUTTON_ID)
    }
}
