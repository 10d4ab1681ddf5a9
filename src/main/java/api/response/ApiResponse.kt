package api.response

import android.util.Log
import android.util.Size
import ads.manager.view.AdViewManager
import com.smartadserver.android.library.exception.ndv.UkmOqQmgeLlkcx
import com.zendelia.visx.sdk.adview.tracker.VisxError
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * [ApiResponse] class to build up the information object provided by ad servers
 * Information objects provide all data to create a successfully creative,
 * including adm, size, effects, currency & price
 *
 * @param manager - Main Ad Manager handling the adContainers and views
 * @param response - The server-side response holding all required information for the Ad
 */
class ApiResponse(manager: AdViewManager, val response: String) {
    /**
     * These defaults stay in place whenever ext or a key is missing: price 0.0, size 0x0 and empty
     * strings. adm and fallback stay null only when the response fails the JSON check, because
     * parseString returns "" rather than null.
     */
    var price: Double = 0.0
    var size: Size = Size(0, 0)
    var effect: String = ""
    var currency: String = ""
    var messageAbove: String = ""
    var messageBelow: String = ""
    var adm: String? = null
    var fallback: String? = null

    init {
        if (ApiResponseParser.isValidJson(response)) {
            //Parse the String value of Key: adm
            adm = ApiResponseParser.parseString(response, "adm")
            //Parse the values of the Extend JSON Object (size, effect, price, currency, messages)
            setExtras2()
            //Parse the Boolean value of Key: show_ad
            ApiResponseParser.logShowAd(response)
            //Parse the String value of Key: fallback
            fallback = ApiResponseParser.parseString(response, "fallback")
        } else {
            // Invalid JSON is reported to the tracker here, and every field keeps its default, so
            // callers see adm == null.
            manager.actionTracker.onAdLoadingFailed(
                manager,
                VisxError.INVALID_JSON.message,
                VisxError.INVALID_JSON.code,
                false
            )
            VisxLogger.log(
                LogType.CONSOLE_REMOTE_LOGGING,
                "APIResponse",
                UkmOqQmgeLlkcx.Zwwu + response,
                VisxLogLevel.NOTICE,
                "APIResponse Constructor",
                manager
            )
        }
    }


    /**
     * setExtras2:   Sets all Extend JSON Object by using the top-level key ext of the JSON String
     */
    fun setExtras2() {
        // Only getString("ext") and getJSONObject("ext") can throw here. If ext is a string rather
        // than an object, size and effect are already set, but price, currency and the messages
        // keep their defaults.
        try {
            // getString on an object value returns its JSON text, which the parser helpers parse
            // again.
            val jsonExtString = JSONObject(response).getString("ext")
            size = ApiResponseParser.parseSize(jsonExtString)
            effect = ApiResponseParser.getExtValue(jsonExtString, "effect")
            val jsonExt = JSONObject(response).getJSONObject("ext")
            price = ApiResponseParser.parsePrice(jsonExt)
            currency = ApiResponseParser.getExtValue(jsonExtString, "currency")
            messageAbove = ApiResponseParser.getExtValue(jsonExtString, "messageAbove")
            messageBelow = ApiResponseParser.getExtValue(jsonExtString, "messageBelow")
        } catch (je: JSONException) {
            //Reject the parse operation if not containing Extend JSON Object
            Log.i("VISX_SDK --->", "API Response setExtras(): No extend JSON object found")
        }
    }

}
