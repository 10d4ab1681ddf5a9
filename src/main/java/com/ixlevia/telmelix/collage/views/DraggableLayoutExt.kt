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
