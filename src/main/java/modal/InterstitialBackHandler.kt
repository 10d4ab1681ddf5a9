/*
 * Each back press in the interstitial fires the visxOnBackPressed MRAID event into the ad, when
 * the modal view's first child is an AdWebView, and then closes the modal.
 */
package modal

import androidx.activity.OnBackPressedCallback
import com.zendelia.visx.sdk.adview.modal.VisxInterstitialActivity
import js.AdWebView

class InterstitialBackHandler(private val activity: VisxInterstitialActivity) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        if (activity.getModalAdView()?.getChildAt(0) is AdWebView) {
            ((activity.getModalAdView()?.getChildAt(0)) as AdWebView)
                .evaluateJS("mraid.fireEvent('visxOnBackPressed');")
        }
        // This runs whether or not the event was fired, so back dismisses the interstitial even
        // without a web view.
        activity.closeModal()
    }

}
