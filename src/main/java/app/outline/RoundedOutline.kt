package app.outline

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

/**
 * [ViewOutlineProvider] that applies a rounded-rect outline to any View, with an optional "squircle" bias and padding-aware bounds so the outline hugs the visible content, not the View's full frame.
 *
 * @param radius The outline's corner radius — the value applied to the rounded rect.
 * @param isSquare When true the outline uses a [SQUIRCLE_RADIUS_BIAS]-multiplied radius for a slightly more squarish (squircle-like) look.
 * @param withPadding When true (the default) the rounded rect is inset by the View's padding; when false it spans the View's full bounds.
 */
class RoundedOutline(
    private val radius: Float, private val isSquare: Boolean, private val withPadding: Boolean = true
) : ViewOutlineProvider() {

    /**
     * Builds the outline: a rounded rect from the View's padding-inset (or full) bounds, with the corner radius multiplied by [SQUIRCLE_RADIUS_BIAS] when square.
     *
     * @param view The View the outline wraps.
     * @param outline The Outline to populate via setRoundRect.
     */
    override fun getOutline(view: View, outline: Outline) {
        // Example: radius 10 gives a corner radius of 13 when isSquare, and 10 otherwise.
        val finalRadius = if (isSquare) radius * SQUIRCLE_RADIUS_BIAS else radius
        // Bounds are in the View's own coordinates. Example: width 100 with paddingLeft 8 and
        // paddingRight 8 gives left 8 and right 92. Without padding, left 0 and right 100.
        outline.setRoundRect(
            if (withPadding) Rect(
                /* left = */ view.paddingLeft,
                /* top = */ view.paddingTop,
                /* right = */ view.width - view.paddingRight,
                /* bottom = */ view.height - view.paddingBottom,
            ) else Rect(
                /* left = */ 0,
                /* top = */ 0,
                /* right = */ view.width,
                /* bottom = */ view.height,
            ), /* radius = */ finalRadius
        )
    }

    companion object {
        const val SQUIRCLE_RADIUS_BIAS = 1.3F //value to make it look more like a square(non-circular)
    }
}
