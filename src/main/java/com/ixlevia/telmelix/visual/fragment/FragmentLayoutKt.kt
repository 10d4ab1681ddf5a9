package com.ixlevia.telmelix.visual.fragment

import android.graphics.Matrix
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.overlay.TouchOverlayController
import app.resources.IdResources
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.components.MultiTextEditorLayout

/**
 * Finds the rightmost edge of content areas in the layout
 *
 * @param root the root view group
 * @return the rightmost edge position, or -1 if no content found
 */
private fun findRightmostChildEdge(root: ViewGroup): Int {
    // 0 means no panel matched, and it is returned as -1.
    var maxRight = 0
    val rect = Rect()
    root.getWindowVisibleDisplayFrame(rect)
    val statusBarHeight = rect.top

    // Scans children from last to first.
    for (i in root.childCount - 1 downTo 0) {
        val child = root.getChildAt(i)

        // Skip the root content view
        if (child.id == IdResources.root_content_view) continue

        // Skip empty ViewGroups
        if (child is ViewGroup && child.childCount == 0) continue

        // Only consider visible side panels
        if (child.visibility == View.VISIBLE &&
            child.width < root.width &&
            child.height > root.height / 2) {

            // The stored edge includes the status bar height taken from the visible display frame.
            // Example: right 800 with a bar of 24 stores 824.
            child.getGlobalVisibleRect(rect)
            if (rect.right > maxRight) {
                maxRight = rect.right + statusBarHeight
            }
        }
    }
    return if (maxRight == 0) -1 else maxRight
}

/**
 * Finds the left edge of content areas in the layout
 *
 * @param root the root view group
 * @param querySidebar whether to look into child view groups
 * @return the leftmost edge position, or -1 if no content found
 */
private fun findLeftEdge(root: ViewGroup, querySidebar: Boolean): Int {
    // root.width is a sentinel for "nothing found" and is returned as -1.
    var minLeft = root.width
    val rect = Rect()
    root.getWindowVisibleDisplayFrame(rect)
    val statusBarHeight = rect.top
    val location = IntArray(2)

    for (i in root.childCount - 1 downTo 0) {
        val child = root.getChildAt(i)

        // Skip the root content view
        if (child.id == IdResources.root_content_view) continue

        // Skip empty ViewGroups
        if (child is ViewGroup && child.childCount == 0) continue

        if (child.height > root.height / 2) {
            // With querySidebar, a child group is searched one level deeper. If none of its
            // children qualify, the group's own screen x is used.
            val childLeft =
                if (child is ViewGroup && querySidebar) findLeftEdge(
                    child,
                    false
                ).takeIf { it != -1 }
                    ?: run {
                        // no matching child found, use the group's own position
                        child.getLocationOnScreen(location)
                        location[0]
                    }
                else {
                    child.getLocationOnScreen(location)
                    location[0]
                }
            // Children at left 0, and screen x values outside 1 until minLeft, are ignored.
            // Example: x 600 with a bar of 24 stores 576.
            if (child.left != 0 && childLeft in 1..<minLeft) {
                minLeft = childLeft - statusBarHeight
            }
        }
    }
    return if (minLeft == root.width) -1 else minLeft
}

private fun findVisibleLeftEdge(root: ViewGroup): Int = findLeftEdge(root, true)

/**
 * Finds the content edge based on device type
 *
 * @param root the root view group
 * @return the rightmost edge on tablets, leftmost edge on phones
 */
private fun findContentEdge(root: ViewGroup): Int = if (PSApplication.isTablet()) {
    findRightmostChildEdge(root)
} else {
    findVisibleLeftEdge(root)
}

/**
 * Finds the bottom edge of content areas in the layout
 *
 * @param root the root view group
 * @return the bottommost edge position, or -1 if no content found
 */
private fun findBottomEdge(root: ViewGroup): Int {
    // root.height is a sentinel for "nothing found".
    var bottomEdge = root.height
    val rect = Rect()
    val location = IntArray(2)
    root.getWindowVisibleDisplayFrame(rect)

    for (i in root.childCount - 1 downTo 0) {
        val child = root.getChildAt(i)
        child.getLocationInWindow(location)
        // Only full-width children whose top is below the visible frame top count, and the highest
        // one wins. The result is relative to the frame top: y 1800 with a top of 60 gives 1740.
        if (location[1] in (rect.top + 1)..<bottomEdge && child.width == root.width) {
            bottomEdge = location[1]
        }
    }
    return if (bottomEdge != root.height) bottomEdge - rect.top else -1
}

/**
 * Adjusts view position to avoid overlapping with UI boundaries
 *
 * @param component the transformable component to adjust
 */
fun Fragment.adjustForFragment(component: TouchOverlayController?) {
    // Does nothing without a ViewGroup root or a component.
    val root = view as? ViewGroup ?: return
    if (component == null) return

    if (AppCore.isLandscape()) {
        val uiEdge = findContentEdge(root)
        if (uiEdge < 0) return

        var limit: Int

        val template = activity?.findViewById<View?>(IdResources.templateView)
        val viewScale = template?.scaleX ?: 1f
        // Phones add the root content width to the component edge. Tablets subtract the template
        // parent's left from the limit.
        val screenMargin = if (!PSApplication.isTablet()) {
            (activity?.findViewById<View?>(IdResources.root_content_view)?.width ?: 0)
        } else {
            0
        }

        val visibleMargin = if (PSApplication.isTablet() && template != null) {
            (template.parent as? ViewGroup)?.left ?: 0
        } else {
            0
        }

        limit = uiEdge - visibleMargin

        // A clipX of 0 falls back to originX. The same rule applies to clipY below.
        val viewLeft = if (component.clipX == 0) component.originX else component.clipX
        val height = component.transformHeight
        val viewRightEdge = viewLeft + (height * viewScale).toInt() + screenMargin

        // Tablets adjust when the edge lies left of the limit, phones when it lies right of it.
        val exceeds = if (PSApplication.isTablet()) {
            viewRightEdge < limit
        } else {
            viewRightEdge > limit
        }
        if (exceeds) {
            // Example: limit 900, scale 1.5, viewLeft 400 and margin 0 give an offset of 200, so
            // dragOffsetX becomes height minus 200.
            val offset = (limit / viewScale) - viewLeft - screenMargin

            component.setDragOffsetX((height - offset).toInt())
        }
    } else {
        val bottomEdge = findBottomEdge(root)
        if (bottomEdge < 0) return

        val template = activity?.findViewById<View?>(IdResources.templateView)
        val viewScale = template?.scaleX ?: 1f
        val viewTop = if (component.clipY == 0) component.originY else component.clipY
        val viewBottom = ((component.transformWidth + viewTop) * viewScale).toInt()
        if (viewBottom > bottomEdge) {
            // Example: bottomEdge 1200, viewTop 300 and scale 1.5 give 600, so dragOffsetY becomes
            // transformWidth minus 600.
            val offset = (bottomEdge - viewTop) / viewScale

            component.setDragOffsetY((component.transformWidth - offset).toInt())
        }
    }

}

fun BaseOptionsFragment2<TouchOverlayController>.adjustForOptionsFragment() {
    val component = getComponent() ?: return
    adjustForFragment(component)
}

/**
 * Adjusts text component to avoid overlapping with UI boundaries
 *
 * @param component the text component to adjust
 * @param onLandscape whether the landscape adjustment may be applied
 */
fun Fragment.adjustTextOptions(component: EditorTextComponent?, onLandscape: Boolean) {
    val root = view as? ViewGroup ?: return
    if (component == null) return

    if (AppCore.isLandscape() && onLandscape) {
        val uiEdge = findContentEdge(root)
        if (uiEdge < 0) return

        var limit: Int

        val template = activity?.findViewById<View?>(IdResources.templateView)
        // MultiTextEditorLayout takes its horizontal scale from its transform matrix. Other views
        // use scaleX, and a missing template uses 1.
        val viewScale = when (template) {
            is MultiTextEditorLayout -> run {
                val m = FloatArray(9).also { template.transformMatrix.getValues(it) }
                m[Matrix.MSCALE_X]
            }

            else -> template?.scaleX ?: 1f
        }

        val screenMargin = if (!PSApplication.isTablet()) {
            (activity?.findViewById<View?>(IdResources.root_content_view)?.width ?: 0)
        } else {
            0
        }

        val visibleMargin = if (PSApplication.isTablet() && template != null) {
            (template.parent as? ViewGroup)?.left ?: 0
        } else {
            0
        }

        limit = uiEdge - visibleMargin

        val width = if (PSApplication.isTablet()) component.textLeft() else component.textRight()
        val viewRightEdge = (width * viewScale).toInt() + component.offsetX + screenMargin

        val exceeds = if (PSApplication.isTablet()) {
            viewRightEdge < limit
        } else {
            viewRightEdge > limit
        }
        if (exceeds) {
            // prepareMove is always called before a move.
            component.prepareMove()
            if (PSApplication.isTablet()) {
                // Tablets move the text's left edge to the limit and phones its right edge, both
                // in unscaled units.
                val offset = (limit / viewScale) - component.offsetX

                component.moveLeftTo(offset)
            } else {
                val offset = (limit / viewScale) - component.offsetX - screenMargin

                component.moveRightTo(offset)
            }
        }
    } else {
        val bottomEdge = findBottomEdge(root)
        if (bottomEdge < 0) return

        val template = activity?.findViewById<View?>(IdResources.templateView)
        val viewScale = when (template) {
            is MultiTextEditorLayout -> run {
                val m = FloatArray(9).also { template.transformMatrix.getValues(it) }
                m[Matrix.MSCALE_X]
            }

            else -> template?.scaleX ?: 1f
        }

        val viewTop = component.offsetY
        val viewBottom = ((component.textBottom() + viewTop) * viewScale).toInt()
        if (viewBottom > bottomEdge) {
            val offset = (bottomEdge - viewTop) / viewScale

            component.prepareMove()
            component.moveBottomTo(offset)
        }
    }

}

/**
 * When onLandscape is false, only the bottom-edge adjustment runs, even in landscape.
 */
fun BaseOptionsFragment2<EditorTextComponent>.adjustTextOptionsFragment(onLandscape: Boolean = true) {
    val component = getComponent() ?: return
    adjustTextOptions(component, onLandscape)
}
