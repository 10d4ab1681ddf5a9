package app.rtb

import a0.Ry.aitwnJxv
import android.content.Context
import app.rtb.init.SdkInitState
import app.rtb.loader.AdResponseCallback
import app.rtb.loader.AdResponseProcessor
import app.rtb.util.LogTag
import app.rtb.util.RtbLog
import app.rtb.util.SdkInitializer
import com.melnoto.sdk.RTBBidInfo
import com.melnoto.sdk.RTBNativeAd
import com.melnoto.sdk.RTBNativeAdLoadDelegate
import com.melnoto.sdk.request.NativeAdRequest
import com.melnoto.sdk.response.LoadFailure
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Utility class that handles loading a native ad returned by
 * the server and reports the result to a single load delegate.
 */
class NativeAdLoader(context: Context, val loadListener: RTBNativeAdLoadDelegate) {

    private val logger = LogTag { "RTBNativeAdLoader" }
    /**
     * Passed unchanged with every result sent to loadListener.
     */
    private val tag = aitwnJxv.BYo
    private val responseProcessor = AdResponseProcessor()

    init {
        // Uses the application context, so the loader keeps no reference to an activity.
        SdkInitializer.initialize(context.applicationContext)
        // Add a callback listener to the ad response processor
        // to get the load results and the parsed response
        // which contains bid and tracking info from the server.
        responseProcessor.setCallback(object: AdResponseCallback {
            override fun onResponse(response: LoadFailure) {
                // Update response parts for price and tracking urls as
                // they may have macro substitutions required
                response.markup = response.markup.replace("\${AUCTION_PRICE}",
                        response.price.toString())
                // Trackers may be null, and the safe call keeps them null. With price 1.5,
                // "p=${AUCTION_PRICE}" becomes "p=1.5".
                response.impressionTrackerUrl = response.impressionTrackerUrl?.replace("\${AUCTION_PRICE}",
                        response.price.toString())
                response.clickTrackerUrl = response.clickTrackerUrl?.replace("\${AUCTION_PRICE}",
                        response.price.toString())

                // Log the bid info
                val bidInfo = RTBBidInfo(
                        response.price,
                        response.bidder ?: "", response.creativeId, response.campaignId)
                if (RtbLog.isLoggable(3)) {
                    RtbLog.log(3, RtbLog.formatMessage(logger, "Native ad did load with bid: $bidInfo"))
                }
                // Parse the response into a native ad object for
                // the rest of the public API
                val nativeAd = parseNativeAd(
                        response.markup, response.clickTrackerUrl, response.impressionTrackerUrl)

                // A null result means the markup could not be parsed, and it is reported as a load
                // failure rather than thrown.
                if (nativeAd != null) {
                    loadListener.nativeAdDidReceiveAd(nativeAd, bidInfo, tag)
                }
                else {
                    loadListener.nativeAdDidFailToReceiveAd(
                            "Failed to parse native ad response", tag)
                }
            }

            override fun onError(errorMessage: String) {
                if (RtbLog.isLoggable(3)) {
                    RtbLog.log(3, RtbLog.formatMessage(logger, "Native ad failed to load with error: $errorMessage"))
                }
                loadListener.nativeAdDidFailToReceiveAd(errorMessage, tag)
            }
        })
    }

    @Suppress("SpellCheckingInspection")
    private fun parseNativeAd(payload: String, clickTrackerUrl: String?,
                                impTrackerUrl: String?): RTBNativeAd? {
        // Any JSON error makes the whole ad null, for example a missing link, url, clicktrackers,
        // imptrackers, assets or asset id.
        return try {
            val clickTrackerUrls = ArrayList<String>()
            val impTrackerUrls = ArrayList<String>()
            // If there are callback urls in play then we will add it
            // in  our list of trackers to report to.
            if (clickTrackerUrl != null) {
                // The tracker from the response goes first, ahead of those listed in the link
                // object.
                clickTrackerUrls.add(clickTrackerUrl)
            }
            if (impTrackerUrl != null) {
                impTrackerUrls.add(impTrackerUrl)
            }

            // We will read in the following props from whatever
            // ad we are supposed to have.
            var nativeAdData = JSONObject(JSONTokener(payload))
            val linkUrl: String

            // Parse the landing section first as it sets the final
            // click tracking values for the card
            val linkObject = nativeAdData.getJSONObject("link")
            // The link url is required; without it the ad fails to parse.
            linkUrl = linkObject.getString("url")
            val curClickTrackerList = linkObject.getJSONArray("clicktrackers")

            val cTrackerCount = curClickTrackerList.length()
            var iTrackerIndex = 0
            while (iTrackerIndex < cTrackerCount) {
                val cTracker = curClickTrackerList.getString(iTrackerIndex)
                clickTrackerUrls.add(cTracker)
                iTrackerIndex++
            }

            // Impression trackers
            var curImpressionTrackerList = nativeAdData.getJSONArray("imptrackers")
            val iTrackerCount = curImpressionTrackerList.length()
            iTrackerIndex = 0
            while (iTrackerIndex < iTrackerCount) {
                val iTracker = curImpressionTrackerList.getString(iTrackerIndex)
                impTrackerUrls.add(iTracker)
                iTrackerIndex++
            }

            // Asset ids:
            // 1 = title, 2 = icon, 3 = image, 4 = description,
            // 5 = rating, 7 = contact, 8 = call to action
            val nativeAssets = nativeAdData.getJSONArray("assets")
            val aCount = nativeAssets.length()
            var title: String? = null
            var contact: String? = null
            var description: String? = null
            var icon: String? = null
            var image: String? = null
            var rating: Int? = null
            var cta: String? = null

            var aIndex = 0
            while (aIndex < aCount) {
                val ad = nativeAssets.getJSONObject(aIndex)
                // Unlisted ids such as 6 are skipped. A repeated id overwrites the earlier value.
                when (ad.getInt("id")) {
                    1 -> {
                        // A missing sub-object leaves the field null, but a missing inner key
                        // throws and fails the whole ad.
                        title = ad.optJSONObject("title")?.getString("text")
                    }
                    7 -> {
                        contact = ad.optJSONObject("data")?.getString("value")
                    }
                    4 -> {
                        description = ad.optJSONObject("data")?.getString("value")
                    }
                    2 -> {
                        icon = ad.optJSONObject("img")?.getString("url")
                    }
                    3 -> {
                        image = ad.optJSONObject("img")?.getString("url")
                    }
                    5 -> {
                        // A non-integer value such as "4.5" gives a null rating instead of failing
                        // the parse.
                        rating = ad.optJSONObject("data")?.getString("value")?.toIntOrNull()
                    }
                    8 -> {
                        cta = ad.optJSONObject("data")?.getString("value")
                    }
                }
                aIndex++
            }

            return RTBNativeAd(
                    title, contact, description, icon,
                    image, rating, cta, linkUrl,
                    clickTrackerUrls, impTrackerUrls)
        }
        catch (ex: Exception) {
            if (RtbLog.isLoggable(3)) {
                RtbLog.logException(3, RtbLog.formatMessage(logger, "Native ad failed to parse assets"), ex)
            }
            null
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Public API
    ////////////////////////////////////////////////////////////////////////

    fun initialize(configuration: RewardedPlacement) {
        // The request is built now but may run later from the pending list.
        val loaderRequest = NativeAdRequest(configuration, responseProcessor)

        // Run now or once the SDK has been initialized
        synchronized(SdkInitState) {
            // The check and the add are both done under the SdkInitState lock, so the state cannot
            // change between them.
            if (SdkInitState.isInitialized) {
                loaderRequest()
            }
            else {
                SdkInitState.pendingCallbacks.add(loaderRequest)
            }
        }
    }
}
