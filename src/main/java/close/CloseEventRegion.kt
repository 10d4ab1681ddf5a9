package close

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

/**
 * The MRAID close event region: a 50 x 50 dp tap area on the top-right corner of the ad web view.
 * It shows the close icon where the SDK draws its own close button. Hidden until an interstitial
 * or an expanded ad shows it.
 */
class CloseEventRegion(context: Context) : View(context) {

    init {
        visibility = GONE
    }

    /** Id of the web view whose corner the region covers. */
    var webViewId: Int = View.NO_ID
    var density: Float = 1f

    fun updatePosition() {
        val size = (REGION_SIZE_DP * density).toInt()
        val params = RelativeLayout.LayoutParams(size, size)
        if (webViewId != View.NO_ID) {
            params.addRule(RelativeLayout.ALIGN_TOP, webViewId)
            params.addRule(RelativeLayout.ALIGN_RIGHT, webViewId)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        layoutParams = params
    }

    companion object {
        const val REGION_SIZE_DP = 50
    }
}
