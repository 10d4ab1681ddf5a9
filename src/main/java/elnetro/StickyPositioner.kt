/*
 * Holds the last Y applied to the ad web view and writes a new Y only when it differs. Writes that
 * repeat the same value are skipped.
 */
package elnetro

import ads.manager.view.AdViewManager
import java.util.Timer

class StickyPositioner {

    var currentY = 0f
    var timer: Timer? = null

    companion object {

        @JvmStatic
        fun reset(manager: AdViewManager) {
        }
    }

    fun moveTo(yPosition: Float, manager: AdViewManager) {

        // Comparison is exact float equality.
        if(isDifferent(yPosition)) {

            currentY = yPosition
            manager.adWebView?.y = currentY
        }
    }

    fun isDifferent(yPosition: Float) =
        yPosition != currentY
}
