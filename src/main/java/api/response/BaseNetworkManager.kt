/*
 * Turns network result messages into ad-loading outcomes on the main thread. ResponseHandler is a
 * Handler bound to the main Looper: msg.what picks the event kind, and for an HTTP result msg.data
 * carries the status code and content type while msg.obj carries the body. A successful body
 * reaches the manager's action tracker through handleAdResponse, either as raw HTML, or as an adm
 * parsed by ApiResponse after the manager's size, effect and labels are set, or as a fallback
 * flagged as mediation. Failures go through reportError, which both notifies the tracker and logs.
 */
package api.response

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import ads.manager.view.AdViewManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.JSONEnv
import qs.InterstitialAdHolder
import logging.VisxLogger

/**
 * [BaseNetworkManager] class to handle server responses
 * The server response will contain creative Information that will be used to build an Ad
 *
 * @param manager - Main Ad Manager handling the adContainers and views
 */
class BaseNetworkManager(val manager: AdViewManager) {

    /**
     * [ResponseHandler] class to handle the the [Message] type server response
     * Provides a [handleMessage] method to determine server status codes
     * and road to a successful creative
     */
    class ResponseHandler(val manager: AdViewManager) : Handler(Looper.getMainLooper()) {

        /**
         * Read once when the handler is built, so later messages use the tracker the manager held
         * at that moment.
         */
        val listener = manager.actionTrackerImpl


        /**
         * The listener is told first, then the same reason is logged under a fixed tag and method
         * name; code and isNotice are passed to onAdLoadingFailed unchanged.
         */
        fun reportError(
            logType: LogType,
            reason: String,
            code: Int,
            logLevel: VisxLogLevel,
            isNotice: Boolean
        ) {
            listener.onAdLoadingFailed(manager, reason, code, isNotice)
            VisxLogger.log(
                logType,
                "BaseNetworkManager",
                reason,
                logLevel,
                "VISXAdUnitIDResponseHandler.handleMessage()",
                manager
            )
        }

        /**
         * [handleMessage] method to consume the incoming server response message
         *
         * @param msg - The incoming server response | Obj == ApiResponse
         */
        override fun handleMessage(msg: Message) {

            super.handleMessage(msg)
            when (msg.what) {
                // Kind 0 is consumed with no action, so it does not reach the final branch that
                // reports an unhandled event.
                0 -> {}
                // Kind 1 means the request threw; msg.obj is appended as extra info and reported
                // with code 200, not as a notice.
                1 -> reportError(
                    LogType.CONSOLE_REMOTE_LOGGING,
                    "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. Additional info: " + msg.obj,
                    200,
                    VisxLogLevel.NOTICE,
                    false
                )
                2 -> {
                    val contentType: String?
                    val statusCode: Int

                    // Missing keys give a null content type and status -1; -1 falls to the final
                    // branch and is only logged.
                    if (msg.data != null) {
                        contentType = msg.data.getString("contenttype_key")
                        statusCode = msg.data.getInt("statuscode_key", -1)
                    } else {
                        contentType = ""
                        statusCode = -1
                    }

                    when (statusCode) {
                        // Content types are matched by substring, so "text/html; charset=UTF-8"
                        // still counts. HTML goes to the tracker as is, without JSON parsing; a
                        // 200 whose content type matches none of these checks does nothing.
                        200 -> if (contentType != null && contentType.contains("text/html")) {
                            listener.handleAdResponse(
                                msg.obj.toString(),
                                "text/html"
                            )
                        } else if (contentType != null && (contentType.contains("text/javascript") || contentType.contains(
                                "application/json"
                            ))
                        ) {
                            // A null body becomes "", which fails JSON validation inside
                            // ApiResponse and reports INVALID_JSON there; with no adm or fallback,
                            // the no-ad report below is then sent as well.
                            val jsonString: String = if (msg.obj != null) {
                                msg.obj.toString()
                            } else {
                                ""
                            }

                            val response = ApiResponse(manager, jsonString)
                            // Width goes to aspectRatioWidth and height to sizeFactor; a 300 by
                            // 250 ad also puts "{width: 300.0, height: 250.0}" into the creative
                            // env, while a missing size gives 0 and 0.
                            if (response.adm != null && response.adm?.isNotEmpty() == true) {
                                manager.aspectRatioWidth = response.size.width
                                manager.sizeFactor = response.size.height
                                manager.jsBridge.getMaxSize()
                                //set size and effect
                                manager.jsEnv.put(
                                    JSONEnv.Category.CREATIVE,
                                    "size",
                                    "{width: ${response.size.width.toDouble()}, height: ${response.size.height.toDouble()}}"
                                )
                                manager.jsEnv.put(
                                    JSONEnv.Category.CREATIVE,
                                    "effect",
                                    response.effect
                                )
                                // Effect is "" when the ext object lacks it or is absent.
                                manager.applyEffect(response.effect)
                                // setAdLabel and setBrandMarkup are only called for non-empty
                                // messages.
                                if (!(response.messageAbove.isEmpty()) && (response.messageAbove).isNotEmpty()) {
                                    //set brand markup top
                                    manager.setAdLabel(response.messageAbove)
                                }
                                if (!(response.messageBelow.isEmpty()) && (response.messageBelow).isNotEmpty()) {
                                    //set brand markup bottom
                                    manager.setBrandMarkup(response.messageBelow)
                                }
                                if (response.price >= 0 && ("${response.price}").isNotEmpty()) {
                                    //not yet used
                                }
                                // The full ad markup is sent to remote logging at debug level
                                // before it is handed over.
                                VisxLogger.log(
                                    LogType.REMOTE_LOGGING,
                                    "BaseNetworkManager",
                                    "API Response: ${response.adm}",
                                    VisxLogLevel.DEBUG,
                                    "VISXAdUnitIDResponseHandler.handleMessage()",
                                    manager
                                )
                                //pass adm to manager for creating creative
                                listener.handleAdResponse(
                                    response.adm!!,
                                    "text/html"
                                )

                            } else {
                                // Without adm, a non-empty fallback is tried. It is flagged as
                                // mediation and sent as application/json only when
                                // isMediationValid returns false; the return then skips the no-ad
                                // report.
                                if ((response.fallback != null) && ((response.fallback)?.isNotEmpty() == true)) {
                                    val isValid =
                                        InterstitialAdHolder.MediationValidator.isMediationValid(
                                            manager,
                                            response.fallback ?: ""
                                        )
                                    if (!isValid) {
                                        manager.jsEnv.put(JSONEnv.Category.PLACEMENT, "isMediation", true)
                                        listener.handleAdResponse(
                                            response.fallback!!,
                                            "application/json"
                                        )
                                        return
                                    }
                                }
                                // Neither adm nor a used fallback: reported as no ad with code 202
                                // and as a notice, logged to the console only.
                                reportError(
                                    LogType.CONSOLE,
                                    "VIS.X: There is no ad to show. Additional info: " + msg.obj,
                                    202,
                                    VisxLogLevel.DEBUG,
                                    true
                                )
                            }
                        }

                        // HTTP 204 is reported the same way as a 200 without an ad, with the same
                        // code 202.
                        204 -> reportError(
                            LogType.CONSOLE,
                            "VIS.X: There is no ad to show. Additional info: " + msg.obj,
                            202,
                            VisxLogLevel.DEBUG,
                            true
                        )

                        // These client errors get code 103 and are logged both to the console and
                        // remotely; other 4xx codes fall to the final branch.
                        400, 403, 404 -> reportError(
                            LogType.CONSOLE_REMOTE_LOGGING,
                            "VIS.X: Ad was requested, but server has responded with HTTP Status Code 4xx. Please ensure proper integration and try again. If this error remains, get in touch with Northwind Media to validate your integration. Additional info: " + msg.obj,
                            103,
                            VisxLogLevel.INFO,
                            true
                        )

                        // Only these four server errors get code 102; a code such as 501 falls to
                        // the final branch and is only logged.
                        500, 502, 503, 504 -> reportError(
                            LogType.CONSOLE,
                            "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later. Additional info: " + msg.obj,
                            102,
                            VisxLogLevel.INFO,
                            false
                        )

                        // Redirects are only logged: no request to the new location is made here
                        // and the tracker is not told, so this handler neither completes nor fails
                        // the load.
                        301 -> Log.v("BaseNetworkManager", "301 Moved Permanently ${msg.obj}")

                        302 -> Log.i("BaseNetworkManager", "302 Found ${msg.obj}")

                        else -> Log.v("BaseNetworkManager", "Unhandled status code: $statusCode")
                    }
                }
                // A config error is logged remotely as a warning only; the tracker is not
                // notified.
                3 -> VisxLogger.log(
                    LogType.REMOTE_LOGGING,
                    "BaseNetworkManager",
                    "Config error -> Additional info: " + msg.obj,
                    VisxLogLevel.WARNING,
                    "VISXAdUnitIDResponseHandler.handleMessage()",
                    manager
                )
                else -> reportError(
                    LogType.CONSOLE_REMOTE_LOGGING,
                    "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. Additional info:  Additional info: Unhandled HTTPConnection event",
                    200,
                    VisxLogLevel.NOTICE,
                    false
                )
            }
        }
    }
}
