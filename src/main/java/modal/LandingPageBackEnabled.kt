/*
 * A landing page back policy for LandingPageBackBase that reports back navigation as allowed.
 */
package modal

import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import landing.LandingPageBackBase

class LandingPageBackEnabled(modal: VisxLandingPageModal) : LandingPageBackBase(modal) {

    override fun isBackAllowed(): Boolean {
        return true
    }

}
