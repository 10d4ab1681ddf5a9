/*
 * Each back press on the landing page modal empties its container, when it has one, and then
 * finishes the modal.
 */
package modal

import androidx.activity.OnBackPressedCallback
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal

class LandingPageCloseHandler(private val modal: VisxLandingPageModal) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        modal.container?.removeAllViews()
        modal.finish()
    }

}
