/*
 * Closes the soft keyboard and suspends until it is gone, then restores viewport scaling and layer
 * leading before applying the text component.
 */
package com.ixlevia.telmelix.visual.fragment

import android.view.View
import com.ixlevia.telmelix.awaitKeyboardHide
import com.ixlevia.telmelix.visual.components.TextComponent

internal suspend fun TextOptionsFragment.hideKeyboardAndApply(
    view: View,
    component: TextComponent?,
    showOperationsMenu: Boolean,
    onKeyboardClosed: () -> Unit,
    shouldCenterTextOnNextKeyboardClose: Boolean
) {
    view.clearFocus()
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    // Suspends until the soft keyboard has actually been hidden
    awaitKeyboardHide(requireActivity())
    onKeyboardHidden()
    if (!disableNotSelectedLayersTouches) {
        viewportListener?.setScalable(true)
    }
    layerHost?.setLeading(true)
    // A null component skips applying and centering, but the keyboard is still hidden and the
    // viewport state restored.
    component?.let {
        applyTextComponent(component, showOperationsMenu, onKeyboardClosed)
        // Centering is set only after applyTextComponent has run on this component.
        if (shouldCenterTextOnNextKeyboardClose) {
            component.isCentered = true
        }
    }
}
