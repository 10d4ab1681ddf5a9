/*
 * Bundles a view with its window frame and window layout parameters as one value that is compared
 * and hashed field by field. The fields are @JvmField and also have explicit getters, and copy
 * builds a new holder around the same three references, so changes to the Rect or LayoutParams
 * show through both holders.
 */
package overlay

import android.graphics.Rect
import android.view.View
import android.view.WindowManager

class ViewRootData(
    @JvmField val hostView: View,
    @JvmField val windowFrame: Rect,
    @JvmField val layoutParams: WindowManager.LayoutParams
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewRootData) return false
        if (hostView != other.hostView) return false
        if (windowFrame != other.windowFrame) return false
        if (layoutParams != other.layoutParams) return false
        return true
    }

    /**
     * Mixes the three field hashes with multiplier 31 in the same order equals checks them, so
     * equal holders give equal hashes.
     */
    override fun hashCode(): Int {
        var result = hostView.hashCode()
        result = 31 * result + windowFrame.hashCode()
        result = 31 * result + layoutParams.hashCode()
        return result
    }

    fun copy(): ViewRootData = ViewRootData(hostView, windowFrame, layoutParams)

    fun getLayoutParams(): WindowManager.LayoutParams {
        return layoutParams
    }

    fun getHostView(): View {
        return hostView
    }

    fun getWindowFrame(): Rect {
        return windowFrame
    }

    override fun toString(): String {
        return "ViewRootData(view=$hostView, winFrame=$windowFrame, layoutParams=$layoutParams)"
    }
}
