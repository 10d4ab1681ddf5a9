/*
 * Timer task that moves the ad web view vertically to follow the visible part of its container. A
 * missing or zero exposureChange skips the run. Full exposure pins it at 0. Otherwise the
 * container's visible rectangle and window position decide the offset sent to StickyPositioner.
 */
package elnetro

import ads.manager.view.AdViewManager
import android.graphics.Rect
import util.DisplayUtils
import java.util.TimerTask

class ExposureTask(private val positioner: StickyPositioner, private val manager: AdViewManager) : TimerTask() {

    override fun run() {

        // A null exposure counts as 0, so nothing moves.
        if((manager.adWebView?.exposureChange ?: 0.0) <= 0.0) return

        if(manager.adWebView?.exposureChange == 100.0) {

            positioner.moveTo(0f, manager)
        } else {

            val visibleRect = Rect()
            val container = manager.adViewContainer
            container?.getLocalVisibleRect(visibleRect)

            val top: Float = visibleRect.top.toFloat()
            val bottom: Float = visibleRect.bottom.toFloat()
            val xy = IntArray(2)

            manager.adViewContainer?.getLocationInWindow(xy)
            val anchorTop = xy[1]

            // A positive top means the container's upper part is clipped, so the web view moves
            // down by that amount, for example top 120 gives y 120.
            if (top > 0) {

                positioner.moveTo(top, manager)

            } else if (anchorTop <= DisplayUtils.getVisibleRect(manager.adViewContainer).bottom) {

                // Moves up by the hidden height, for example web view height 250 with visible
                // bottom 180 gives -70.
                positioner.moveTo(-((manager.adWebView?.height ?: 0) - bottom), manager)
            }
        }
    }
}
