package controls

import ads.manager.view.AdViewManager
import ads.manager.view.DrawableIds
import android.graphics.Color
import android.view.View

/**
 * Shows and hides the ad's close event region (AdViewManager.closeEventRegion) and draws the
 * close icon on it unless the ad draws its own.
 */
object CloseButtonController {

    /** The icon is drawn for an SDK close button, left off for an ad with a custom close. */
    fun applyCloseButton(manager: AdViewManager, drawIcon: Boolean) {
        manager.runOnUiThread {
            val region = manager.closeEventRegion ?: return@runOnUiThread
            if (drawIcon) region.setBackgroundResource(DrawableIds.closeIcon) else region.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun setCloseButtonVisible(manager: AdViewManager, visible: Boolean) = applyCloseButton(manager, visible)

    /** A shown region is brought over the ad, so its taps reach it. */
    fun setVisible(manager: AdViewManager, visible: Boolean) {
        manager.runOnUiThread {
            val region = manager.closeEventRegion ?: return@runOnUiThread
            region.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) region.bringToFront()
        }
    }

    fun showCloseButton(manager: AdViewManager, show: Boolean) = setVisible(manager, show)

    fun hideCloseButton(manager: AdViewManager) = setVisible(manager, false)
}
