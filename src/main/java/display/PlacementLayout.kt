package display

import ads.manager.view.AdViewManager
import android.view.ViewGroup
import com.ixlevia.telmelix.ads.AdLayoutHelper

/**
 * Lays the placement out at the manager's size (widthDp x heightDp): the ad web view and its
 * container get that size in pixels, or fill their parent in the directions asked.
 */
object PlacementLayout {

    fun applyLayout(manager: AdViewManager, matchParentWidth: Boolean, matchParentHeight: Boolean) {
        val width = if (matchParentWidth) ViewGroup.LayoutParams.MATCH_PARENT else DisplayUtils.dpToPx(manager.widthDp, manager.context)
        val height = if (matchParentHeight) ViewGroup.LayoutParams.MATCH_PARENT else DisplayUtils.dpToPx(manager.heightDp, manager.context)
        manager.runOnUiThread {
            AdLayoutHelper.updateLayoutParams(manager.adViewContainer, width, height)
            AdLayoutHelper.updateLayoutParams(manager.adWebView, width, height)
        }
    }
}
