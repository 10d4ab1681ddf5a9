/*
 * A landing page back policy for LandingPageBackBase that reports back navigation as not allowed.
 */
package modal

import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import landing.LandingPageBackBase

class LandingPageBackDisabled(private val modal: VisxLandingPageModal) : LandingPageBackBase(modal){

    override fun isBackAllowed(): Boolean {
        return false
    }

}
