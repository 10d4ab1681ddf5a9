package com.ixlevia.telmelix.collage.views

import android.view.View
import androidx.core.view.children

/** The topmost child of the given class, or null when the layout holds none. */
fun DraggableLayout.findViewByClass(viewClass: Class<out View>): View? =
    children.toList().asReversed().firstOrNull { viewClass.isInstance(it) }

/** Redraws every child, as after their textures or photos changed in another screen. */
fun DraggableLayout.refreshChildren() {
    children.forEach { it.invalidate() }
}

/** True when the selected view is no longer one of the layout's children. */
fun DraggableLayout.wasSelectionReset(): Boolean = selectedView?.let { it.parent !== this } ?: false

/** True when a font pack was installed since the flags were last cleared. */
fun DraggableLayout.wasTextChanged(): Boolean = isFontPacksChanged()

/** True when a sticker or decor pack was installed since the flags were last cleared. */
fun DraggableLayout.wasElementChanged(): Boolean = isElementPacksChanged()

fun DraggableLayout.clearChangeFlags() {
    clearPackChanges()
}
