/*
 * Holds a view's tracked bounds, horizontal scale, insets, alpha, elevation, visibility and a weak
 * reference to an anchor view. Only visibility has a setter, while the other fields start at zero
 * or null and are exposed read-only.
 */
package overlay

import android.view.View
import androidx.compose.ui.layout.j_2
import java.lang.ref.WeakReference

class ViewTrackingState() {
    private var left = 0f
    private var top = 0f
    private var right = 0f
    private var bottom = 0f
    private var scaleX = 0f
    private var insets: j_2? = null
    private var alpha = 0f
    private var elevation = 0f
    private var visibility = 0
    /**
     * Held weakly so the view can still be garbage collected, which means callers must check get()
     * for null.
     */
    private var anchorView: WeakReference<View>? = null

    fun getLeft(): Float {
        return left
    }

    fun getTop(): Float {
        return top
    }

    fun getRight(): Float {
        return right
    }

    fun getBottom(): Float {
        return bottom
    }

    fun getScaleX(): Float {
        return scaleX
    }

    fun getInsets(): j_2? {
        return insets
    }

    fun getAlpha(): Float {
        return alpha
    }

    fun getElevation(): Float {
        return elevation
    }

    fun getVisibility(): Int {
        return visibility
    }

    fun getAnchorView(): WeakReference<View>? {
        return anchorView
    }

    fun setVisibility(value: Int) {
        visibility = value
    }
}
