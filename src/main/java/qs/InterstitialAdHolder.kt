package qs

import ads.manager.view.AdViewManager
import api.response.ApiResponseParser
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import ps.ParsedAd

/**
 * The interstitial of a mediation answer (an application/json answer that offers other networks'
 * ads). Those networks are ad services that are no part of this program: none of the offered ads
 * loads, so [interstitialAd] stays empty and the internal tracker hears "no ad" (SDK code 202, a
 * notice that is not retried) once the answer has been taken in.
 */
class InterstitialAdHolder(
    val parsedAd: ParsedAd,
    val manager: AdViewManager,
    private val internalTracker: ActionTracker,
    val tracker: ActionTracker
) {
    /** A mediated network's interstitial, shown in place of the SDK's own interstitial screen. */
    interface MediatedInterstitial {
        fun show()

        fun destroy()
    }

    var interstitialAd: MediatedInterstitial? = null

    /**
     * Whether a mediation fallback is to be left alone: true for a manager that already shows a
     * mediated ad (no mediation within mediation) and for a fallback that is no JSON answer.
     */
    object MediationValidator {
        @JvmStatic
        fun isMediationValid(manager: AdViewManager, fallback: String): Boolean =
            manager.isMediationAdView || !ApiResponseParser.isValidJson(fallback)
    }

    init {
        manager.handler.post {
            internalTracker.onAdLoadingFailed(
                manager,
                "VIS.X: There is no ad to show. Additional info: no mediated network filled any of ${parsedAd.ads.size} ads",
                202,
                true
            )
        }
    }
}
