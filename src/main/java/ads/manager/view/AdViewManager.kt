/*
 * Drives one ad placement from request to teardown. loadAd picks an identifier: the Google ad ID
 * when Play services are present, otherwise a stored or freshly requested first-party ID. In the
 * stored-ID case it also calls setupWebView, which builds a new bridge and web view and calls
 * scheduleRefresh to post a ServerRequestTask. sendAdRequest builds the GET request, initAdView
 * loads the filled markup and sizes the view, and getInitJS produces the MRAID start-up script.
 * applyEffect, initUnderstitial and onVisibilityChanged switch between sticky, understitial and
 * overlay behaviour, and unloadAd releases observers, timers, the measurement session and views.
 * State shared with other instances lives in the companion maps, keyed by ad unit ID, and in
 * UnderstitialHandler's static maps.
 */
package ads.manager.view

import advertising.FirstPartyIdRequester
import advertising.GoogleAdIdRequester
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.View
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import mraid.bridge.JavaScriptBridge
import controls.CloseButtonController
import close.CloseEventRegion
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.modal.VisxInterstitialActivity
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import com.zendelia.visx.sdk.connection.HttpConnection
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.util.JSONEnv
import com.zendelia.visx.sdk.util.ad.PlacementType
import com.zendelia.visx.sdk.util.ad.Platform
import container.AdContainer
import container.AdContainerCallback
import container.AdContainerView
import device.DeviceStateReceiver
import device.MediaVolumeHelper
import com.ixlevia.telmelix.ads.AdLayoutHelper
import display.DisplayUtils
import elnetro.GridScrollListener
import elnetro.ListScrollListener
import elnetro.RecyclerScrollListener
import elnetro.ScrollParentFinder
import elnetro.StickyAdHandler
import elnetro.StickyPositioner
import elnetro.UnderstitialHandler
import events.AdEventListener
import com.zendelia.visx.sdk.mraid.properties.ExpandProperties
import features.FeatureSupport
import logging.LogSession
import logging.VisxLogger
import qs.InterstitialAdHolder
import org.jacoco.core.data.Pfk.PvPlZ
import org.json.JSONException
import org.json.JSONObject
import request.AdRequestParams
import refresh.AdRefresher
import api.response.BaseNetworkManager
import api.response.ServerRequestTask
import scroll.ScrollableContainer
import template.TemplateFiller
import app.quanorel.tracker.ActionTrackerImpl
import util.NumberParser
import app.rtb.SdkConfig
import util.UuidGenerator
import validation.AuidValidator
import js.AdWebChromeClient
import js.AdWebView
import js.AdWebViewClient
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.UUID
import kotlin.math.ceil

/**
 * Manages the lifecycle and rendering of an ad view.
 */
class AdViewManager : VisxAdManager(), AdEventListener {
    /**
     * Process-wide maps shared by every instance of this class.
     */
    companion object {
        private const val TAG = "VisxAdSDKManager"

        /**
         * Filled by showInterstitial before it starts the interstitial activity. The intent
         * carries only the ad unit ID, so the container must already be stored under that key when
         * the activity looks it up.
         */
        @JvmField
        val interstitialSessions = HashMap<String, AdContainerView?>()

        @JvmField
        val activeAdViews = HashMap<String, AdContainerView?>()

        @JvmField
        val adViewRegistry = HashMap<String, Any?>()
    }

    /**
     * Created lazily by setupCloseButton, once per manager, and only while unloaded is false.
     */
    var closeEventRegion: CloseEventRegion? = null
    /**
     * Rebuilt on every getInitJS call from the current device size in dp, with the last argument
     * false.
     */
    var expandProperties: ExpandProperties? = null

    /**
     * Holds the ServerRequestTask posted by scheduleRefresh. The previous task is removed before a
     * new one is stored, so at most one task posted through this field is pending on handler.
     */
    @Volatile
    var timerTask: Runnable? = null
    /**
     * Created on the first setupWebView call and cleared of pending work on later ones. unloadAd
     * empties it and sets it to null.
     */
    var uiHandler: Handler? = null
    var refreshTimer: AdRefresher? = null
    var logSession: LogSession? = null
    var isAdLabelOverridden: Boolean = false
    var adLabelEnabled: Boolean = false
    var isMediationAdView: Boolean = false
    var activeInterstitialResponse: InterstitialAdHolder? = null
    /**
     * Volume content observer. unloadAd unregisters it from the application content resolver under
     * this object's lock and then nulls it.
     */
    var alreadyRegistered: MediaVolumeHelper.VolumeObserver? = null
    var deviceStateReceiver: DeviceStateReceiver? = null
    /**
     * Set by unloadAd. Once true, setupCloseButton no longer creates a close region.
     */
    var unloaded: Boolean = false
    var understitialEnabled: Boolean = false
    var understitialActive: Boolean = false
    var isReady: Boolean = false
    var refreshHelper: StickyPositioner? = null
    var interstitial: Boolean = false
    var overlayAllowed: Boolean = false
    var isExpanded: Boolean = false
    var limitAdTracking: Boolean = false
    /**
     * When true, loadAd only logs and returns without touching the session or identifiers.
     */
    var loadingDisabled: Boolean = false
    var inlineEnabled: Boolean = false
    /**
     * Sizes in dp. aspectRatioWidth and sizeFactor are read only by initAdView, to shrink a height
     * that exceeds the width.
     */
    var originalWidth: Int = 0
    var omidAdSession: com.iab.omid.library.yoc.adsession.AdSession? = null
    var originalHeight: Int = 0
    var widthDp: Int = 0
    var viewportWidth: Int = 0
    var heightDp: Int = 0
    var viewportHeight: Int = 0
    var aspectRatioWidth: Int = 0
    var inlineToSticky: Boolean = false
    var sizeFactor: Int = 0
    var stickyEnabled: Boolean = false
    /**
     * Must be set before nearly every method runs. Several paths cast it to Activity, so a
     * non-Activity context fails there.
     */
    lateinit var context: Context
    var stickyHandler: StickyAdHandler? = null
    var stickyPending: Boolean = false

    /**
     * Only ScrollView, RecyclerView, NestedScrollView, ListView and GridView values are stored.
     * Any other value, null included, leaves the field as it was and logs a warning.
     */
    var anchorView: View? = null
        set(value) {
            if (value !is ScrollView && value !is RecyclerView && value !is NestedScrollView && value !is ListView && value !is GridView) {
                Log.w(
                    "ACMEADS_SDK --->",
                    "AnchorView is not of type ScrollView, RecyclerView, NestedScrollView or ListView. Automatic search for anchor view activated"
                )
                ScrollParentFinder.findScrollParent(view)
            } else {
                field = value
            }
        }

    var adLoaded: Boolean = false
    /**
     * Replaced by setupWebView, created by initAdView if missing, and destroyed and nulled by
     * clearViews.
     */
    var adWebView: AdWebView? = null
    var adViewContainer: AdContainerView? = null
    var modalView: AdContainer? = null
    lateinit var actionTracker: ActionTracker
    /**
     * Serves as the interstitialSessions key, the interstitial intent extra and the auid request
     * parameter.
     */
    var adUnitId: String = ""
    val jsEnv = JSONEnv()
    /**
     * Pixel size, set in initAdView from widthDp and heightDp.
     */
    var adSize = Size(0, 0)
    /**
     * Entries with a null or empty key or value are dropped by sendAdRequest.
     */
    var targetingParams = HashMap<String?, String?>()
    /**
     * Switched to INTERSTITIAL by showInterstitial when it launches its own activity.
     */
    var placementType: PlacementType = PlacementType.INLINE
    /**
     * Passed by reference to each UnderstitialHandler built in initUnderstitial.
     */
    val offsets = IntArray(2)
    var platform: Platform = Platform.ANDROID_VIEW

    /**
     * Reset to 1 every time scheduleRefresh posts a new request task.
     */
    @Volatile
    var state: Int = 1
    var adMarkup: String = ""
    var advertiserId: String = ""
    var adId: String = ""
    var firstPartyId: String = ""
    var advertisingLabel: String = ""
    /**
     * Replaced in setupWebView only after the old bridge has been disabled.
     */
    var jsBridge = JavaScriptBridge(this)
    var mraidState: MraidProperties.State = MraidProperties.State.LOADING
    /**
     * Main-looper handler that runs timerTask. unloadAd removes everything posted through it.
     */
    val handler = Handler(Looper.getMainLooper())
    val actionTrackerImpl = ActionTrackerImpl(this)
    var effect: String = ""
    var lastKnownPosition: Int = -1
    /**
     * Together with interstitial this decides isUniversalAd, label and brand markup handling, and
     * the width reset in scheduleRefresh.
     */
    var universal: Boolean = true
    /**
     * True until the first ready scheduleRefresh call, which only clears it and skips the effect
     * and width reset.
     */
    var isInitialRender: Boolean = true
    /**
     * Passed to the interstitial activity as the color_key extra.
     */
    var backgroundColor: Int = -1
    var MAX_NUM_OF_REQUESTS_TRIES: Int = 3
    var headerBiddingEnabled: Boolean = false
    var interstitialShown: Boolean = false
    /**
     * Emptied by unloadAd.
     */
    val pendingMessages = HashMap<String, Any?>()

    /** Views over the ad that Open Measurement is told of, by name: the view and the reason. */
    val friendlyObstructionViews = HashMap<String, Pair<View?, String>>()

    /**
     * Reads the current display density on every call. It throws if context has not been set yet.
     */
    val density: Float
        get() = context.resources.displayMetrics.density

    /**
     * True only for an inline placement with universal set. For example, universal = true with
     * interstitial = true gives false.
     */
    val isUniversalAd: Boolean
        get() = !interstitial && universal

    /**
     * Throws ClassCastException when context is not an Activity.
     */
    val activity: Activity
        get() = context as Activity

    /**
     * When there is no modal view, a new empty View is returned on each access.
     */
    override val view: View
        get() = modalView ?: View(context)

    /**
     * Precedence is advertiserId, then firstPartyId, then adId. For example, with advertiserId ""
     * and firstPartyId "f1" the result is "f1", and if all three are empty the result is adId's
     * empty string.
     */
    fun resolveAdvertiserId(): String {
        return if (advertiserId.isNotEmpty()) advertiserId else if (firstPartyId.isNotEmpty()) firstPartyId else adId
    }

    /**
     * Acts only on the first video element in the page. A paused video is played first, so the
     * pause call always runs last.
     */
    override fun pauseVideos() {
        adWebView?.evaluateJS("var vid = document.querySelector('video');if(vid) {if(vid.paused) {vid.play();} vid.pause();}")
    }

    override fun onDetached() {}

    /**
     * Acts only when sticky or inline-to-sticky is on and the sticky handler's position and mode
     * are both "auto". Reaching 99% visibility arms the handler. A later drop to the threshold or
     * below, while armed and not yet shown, triggers the sticky once. For example, with threshold
     * 50, a reading of 100 arms it, 40 shows it, and further calls do nothing because
     * isStickyShown stays true.
     */
    override fun onVisibilityChanged(percentVisible: Double) {
        if (stickyEnabled || inlineToSticky) {
            val sticky = stickyHandler
            if (sticky != null && sticky.properties.position == "auto" && sticky.properties.stickyMode == "auto") {
                if (percentVisible >= 99.0) {
                    sticky.isStickyActive = true
                }
                if (sticky.isStickyActive && percentVisible <= sticky.properties.threshold && !sticky.isStickyShown) {
                    sticky.isStickyShown = true
                    val manager = sticky.manager
                    // Defaults to bottom. It becomes top only when the ad's vertical offset from
                    // the anchor's parent bounds is negative, meaning the ad has scrolled above
                    // it.
                    var position = "bottom"
                    if (manager.understitialActive) {
                        // with an understitial the position is taken from the modal view on screen
                        val point = Point(0, 0)
                        val parentBounds = DisplayUtils.getParentBounds(manager.context, manager.anchorView)
                        val coordinates = IntArray(2)
                        manager.modalView?.getLocationOnScreen(coordinates)
                        // Screen coordinates are made relative to the parent bounds' top-left and
                        // converted to dp. Only the sign of y is used.
                        point.x = DisplayUtils.pxToDp(coordinates[0] - parentBounds.left, manager.context)
                        point.y = DisplayUtils.pxToDp(coordinates[1] - parentBounds.top, manager.context)
                        if (point.y < 0) {
                            position = "top"
                        }
                    } else if (DisplayUtils.calculatePlacementPosition(manager).y < 0) {
                        position = "top"
                    }
                    sticky.position = position
                    val stickyManager = sticky.manager
                    // For interstitials the sticky is still marked shown, but nothing is displayed
                    // or tracked.
                    if (!stickyManager.interstitial) {
                        stickyManager.actionTracker.stickyAdOpened(sticky.manager)
                        // The bridge's running effect task is stopped before the sticky effect
                        // takes over.
                        sticky.manager.cancelTimerTask()
                        if (sticky.webView != null && sticky.adView != null && sticky.containerWrapper != null) {
                            // Both calls take effect only for universal inline ads. The empty
                            // string clears brand markup and label while the sticky is displayed.
                            sticky.manager.setBrandMarkup("")
                            sticky.manager.setAdLabel("")
                            sticky.showStickyEffect()
                        } else {
                            sticky.logFailure(
                                "Some or all parameters for initializing Inline to Sticky are null",
                                "initInlineToSticky"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * With inlineEnabled the interstitial is refused and reported as a loading failure with code
     * 202. Otherwise an existing holder's ad is shown. Failing that, this manager's container is
     * shown in its own activity.
     */
    override fun showInterstitial() {
        if (!inlineEnabled) {
            interstitialShown = true
            val interstitialHolder = activeInterstitialResponse
            if (interstitialHolder != null) {
                interstitialHolder.interstitialAd?.show()
            } else {
                interstitialSessions[adUnitId] = adViewContainer
                interstitial = true
                placementType = PlacementType.INTERSTITIAL
                // The close button is set up and forced visible before the activity starts,
                // because the activity reuses this container.
                setupCloseButton()
                CloseButtonController.showCloseButton(this, true)
                val activityContext = context
                val intent = Intent(activityContext, VisxInterstitialActivity::class.java)
                intent.putExtra("ad_unit_id_key", adUnitId)
                intent.putExtra("color_key", backgroundColor)
                // NEW_TASK allows starting from the stored context, and NO_ANIMATION suppresses
                // the transition.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val startIntent = intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                try {
                    // A finishing activity closes the interstitial instead of starting one. If
                    // context is not an Activity, the cast throws and the catch below logs it
                    // remotely.
                    if ((activityContext as Activity).isFinishing) {
                        VisxInterstitialActivity.closeInterstitial(this)
                    } else {
                        activityContext.startActivity(startIntent)
                    }
                } catch (e: Exception) {
                    val stackTraceString = Log.getStackTraceString(e)
                    VisxLogger.log(
                        LogType.REMOTE_ERROR,
                        "VisxInterstitialActivity",
                        "InterstitialFailed : $stackTraceString",
                        VisxLogLevel.ERROR,
                        "start",
                        this
                    )
                }
            }
        } else {
            val errorMsg = "Interstitial with $adUnitId failed to load, modal view will not be displayed"
            VisxLogger.logError(errorMsg)
            actionTracker.onAdLoadingFailed(this, errorMsg, 202, true)
        }
    }

    /**
     * Tears everything down in order. The global ad index is reset and unloaded is set first, so a
     * close button cannot be recreated while views are being released.
     */
    override fun unloadAd() {
        SdkConfig.adIndex = -1
        unloaded = true

        // The lock on this object serialises the observer removal. MediaVolumeHelper.handler is
        // static, so its pending work is cleared for the whole process, not only for this ad.
        synchronized(this) {
            val currentContext = context
            if (alreadyRegistered != null) {
                val observer = alreadyRegistered
                if (observer != null) {
                    try {
                        currentContext.applicationContext.contentResolver.unregisterContentObserver(observer)
                    } catch (e: Exception) {
                        Log.v("MediaVolumeHelper", e.message.toString())
                    }
                }
                val volumeHandler = MediaVolumeHelper.handler
                if (volumeHandler != null) {
                    volumeHandler.removeCallbacksAndMessages(null)
                    MediaVolumeHelper.handler = null
                }
                alreadyRegistered = null
            }
        }

        // removeCallbacksAndMessages(null) drops every callback and message posted through
        // handler, not only timerTask.
        if (timerTask != null) {
            handler.removeCallbacks(timerTask!!)
            handler.removeMessages(0)
            handler.removeCallbacksAndMessages(null)
            timerTask = null
        }

        uiHandler?.let {
            it.removeCallbacksAndMessages(null)
            uiHandler = null
        }

        // Friendly obstructions are removed before the session is finished, and the field is then
        // cleared so a later load starts a new session.
        omidAdSession?.let {
            it.removeAllFriendlyObstructions()
            omidAdSession?.finish()
            omidAdSession = null
            VisxLogger.log(
                LogType.CONSOLE_REMOTE_LOGGING,
                TAG,
                "OMSessionStopped",
                VisxLogLevel.DEBUG,
                "stopOMSDKSession",
                this
            )
        }

        deviceStateReceiver?.let {
            it.unregister()
            deviceStateReceiver = null
        }

        // The held interstitial ad is destroyed and both references are dropped.
        activeInterstitialResponse?.let { holder ->
            holder.interstitialAd?.let { ad ->
                ad.destroy()
                holder.interstitialAd = null
            }
            activeInterstitialResponse = null
        }

        // Runs clearViews at once when already on the UI thread, otherwise queues it on the
        // activity's UI thread.
        destroyOnUi()
        pendingMessages.clear()

        VisxLogger.log(
            LogType.CONSOLE_REMOTE_LOGGING,
            TAG,
            "WebViewDidDeinit",
            VisxLogLevel.DEBUG,
            "logDeinit",
            this
        )
        VisxLogger.log(
            LogType.CONSOLE_REMOTE_LOGGING,
            TAG,
            PvPlZ.adViewDeinitMessage + adUnitId + " AdvertiserID: " + advertiserId,
            VisxLogLevel.DEBUG,
            "logDeinit",
            this
        )

        // The bridge's reported position goes to -1,-1 and its state to "none".
        jsBridge.stateBridge.apply {
            x = -1
            y = -1
            state = "none"
        }

        refreshHelper?.let {
            it.timer?.cancel()
            refreshHelper = null
        }
        // These maps are static, so clearing them removes the understitial views and scroll
        // listeners of every manager, not just this one.
        UnderstitialHandler.understitialViews.clear()
        UnderstitialHandler.recyclerScrollListeners.clear()
        UnderstitialHandler.listScrollListeners.clear()
        UnderstitialHandler.gridScrollListeners.clear()
        UnderstitialHandler.removeEffect(this)

        anchorView?.let {
            if (it is RecyclerView) {
                it.clearOnScrollListeners()
            }
            anchorView = null
        }

        stickyHandler?.removeScrollListener()
    }

    /**
     * Does nothing when loading is disabled. Any previous measurement session is ended first, and
     * then an identifier is resolved before the ad request path continues.
     */
    fun loadAd() {
        if (loadingDisabled) {
            VisxLogger.logConsole("VisxAd unloaded, will not init new Ad call", VisxLogLevel.INFO)
            return
        }

        omidAdSession?.let {
            it.removeAllFriendlyObstructions()
            omidAdSession?.finish()
            omidAdSession = null
            VisxLogger.log(
                LogType.CONSOLE_REMOTE_LOGGING,
                TAG,
                "OMSessionStopped",
                VisxLogLevel.DEBUG,
                "stopOMSDKSession",
                this
            )
        }

        // jsEnv is refreshed from this manager's current state before any ID is written into it.
        jsEnv.refresh(this)

        // A result of 0 is ConnectionResult.SUCCESS, meaning Play services can be used to fetch
        // the advertising ID.
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            try {
                GoogleAdIdRequester.request(this)
            } catch (ex: RuntimeException) {
                val message = "AcmeAds AdRequest runtime exception: ${ex.message}"
                actionTracker.onAdLoadingFailed(
                    this,
                    "AcmeAds: Ad request has failed due to an exception. See stack trace for additional information.",
                    100,
                    true
                )
                VisxLogger.log(
                    LogType.CONSOLE,
                    "VisxAdSDKManager",
                    message,
                    VisxLogLevel.WARNING,
                    "VisxAdSDKManager.adRequestFailed()",
                    this
                )
            } catch (ex: Exception) {
                val message = "AcmeAds AdRequest exception: ${ex.message}"
                actionTracker.onAdLoadingFailed(
                    this,
                    "AcmeAds: Ad request has failed due to an exception. See stack trace for additional information.",
                    100,
                    true
                )
                VisxLogger.log(
                    LogType.CONSOLE,
                    "VisxAdSDKManager",
                    message,
                    VisxLogLevel.WARNING,
                    "VisxAdSDKManager.adRequestFailed()",
                    this
                )
            } catch (ex: Throwable) {
                val message = "AcmeAds AdRequest error: ${ex.message}"
                actionTracker.onAdLoadingFailed(
                    this,
                    "AcmeAds: Ad request has failed due to an exception. See stack trace for additional information.",
                    100,
                    true
                )
                VisxLogger.log(
                    LogType.CONSOLE,
                    "VisxAdSDKManager",
                    message,
                    VisxLogLevel.WARNING,
                    "VisxAdSDKManager.adRequestFailed()",
                    this
                )
            }
        } else {
            VisxLogger.logConsole("GooglePlayServices not available on the device.", VisxLogLevel.INFO)

            // The shared user ID and namespace are read from the app's default shared preferences.
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val sharedUserId = preferences.getString("visxSharedUserId", "")

            // Without a stored user ID, a first-party ID is requested instead. setupWebView is not
            // called on this path.
            if ((sharedUserId ?: "").isEmpty()) {
                FirstPartyIdRequester.request(this)
            } else {
                val namespace = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("visxSharedNamespace", "") ?: ""
                // a stored, valid namespace is used, otherwise the default one
                val uuid: UUID = if (namespace.isNotEmpty()) {
                    // Only a stored namespace that matches the UUID pattern and is not the
                    // all-zero value is used. Anything else falls back to
                    // UuidGenerator.DEFAULT_NAMESPACE.
                    if (namespace != "00000000-0000-0000-0000-000000000000" && UuidGenerator.UUID_PATTERN.matcher(namespace).matches()) {
                        UUID.fromString(namespace)
                    } else {
                        UuidGenerator.DEFAULT_NAMESPACE
                    }
                } else {
                    UuidGenerator.DEFAULT_NAMESPACE
                }
                val userId = PreferenceManager.getDefaultSharedPreferences(context).getString("visxSharedUserId", "")
                // The UUID derived from the namespace and the stored user ID becomes both
                // firstPartyId and the user id in jsEnv.
                val generatedId = UuidGenerator.nameUuidFromNamespace(uuid, userId ?: "").toString()
                firstPartyId = generatedId
                jsEnv.put(JSONEnv.Category.USER, "id", generatedId)
                if (generatedId.isEmpty()) {
                    VisxLogger.log(
                        LogType.CONSOLE_REMOTE_LOGGING,
                        "FirstPartyID",
                        "First Party ID acquisition procedure fails - not using firstPartyID.",
                        VisxLogLevel.WARNING,
                        "setFirstPartyID",
                        this
                    )
                }
                // Only the stored-user-ID path goes straight on to building the web view.
                setupWebView()
            }
        }
    }

    /**
     * Rebuilds the web view for a new ad. The old bridge is disabled and its effect task stopped
     * before the new bridge and web view are created, so the previous page cannot keep calling
     * into this manager.
     */
    fun setupWebView() {
        AuidValidator.validate(adUnitId)
        // Sticky mode is reset here. applyEffect("sticky") can turn it on again later.
        stickyEnabled = false
        val currentHandler = uiHandler
        if (currentHandler == null) {
            uiHandler = Handler(Looper.getMainLooper())
        } else {
            currentHandler.removeCallbacksAndMessages(null)
        }
        jsBridge.disable()
        cancelTimerTask()
        jsBridge = JavaScriptBridge(this)
        adWebView = AdWebView(context, jsBridge, this)

        // drop label and markup views left over from a previous ad
        modalView?.let { container ->
            if (container.getChildAt(0) != null && container.getChildAt(0).id == 10001) {
                container.removeViewAt(0)
            }
            if (container.getChildAt(1) != null && container.getChildAt(1).id == 10002) {
                container.removeViewAt(1)
            }
            if (container.getChildAt(container.childCount) != null && container.getChildAt(container.childCount).id == 10002) {
                container.removeViewAt(container.childCount)
            }
        }

        // Remote debugging of web contents follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        adWebView?.setWebViewClient(AdWebViewClient(this))
        adWebView?.setWebChromeClient(AdWebChromeClient(this))
        // Media in the creative can start without a user tap.
        adWebView?.settings?.mediaPlaybackRequiresUserGesture = false
        adViewContainer?.setCallback(AdContainerCallback(this))

        // An interstitial that is not universal keeps its existing widthDp and heightDp. All other
        // placements take their size from DisplayUtils.getAdViewSize, converted to dp.
        if (universal || !interstitial) {
            val size = DisplayUtils.getAdViewSize(this)
            widthDp = DisplayUtils.pxToDp(size.width, context)
            heightDp = DisplayUtils.pxToDp(size.height, context)
        }

        // Layout parameters are applied in pixels on the UI thread. For example, 320 dp at density
        // 2.0 becomes 640 px.
        runOnUiThread {
            AdLayoutHelper.updateLayoutParams(
                adWebView,
                DisplayUtils.dpToPx(widthDp, context),
                DisplayUtils.dpToPx(heightDp, context)
            )
        }
        adViewContainer?.addContentView(adWebView)

        VisxLogger.log(
            LogType.CONSOLE_REMOTE_LOGGING,
            TAG,
            "AdViewAdded AdUnitID: $adUnitId AdvertiserID: $advertiserId",
            VisxLogLevel.DEBUG,
            "init",
            this
        )
        // scheduleRefresh runs before the new AdRefresher is assigned. Its refreshTimer?.start()
        // therefore reaches the previous refresher, or nothing on the first setup.
        scheduleRefresh()
        refreshTimer = AdRefresher(this)
        deviceStateReceiver = DeviceStateReceiver(context)
    }

    /**
     * Loads the current adMarkup into the web view and finishes its layout. JSONException can come
     * from building calculatedSize.
     */
    @Throws(JSONException::class)
    fun initAdView() {
        if (interstitial) {
            refreshTimer?.interstitialMode = true
        }
        actionTrackerImpl.manager.actionTracker.onAdLoadingStarted(this)

        // The web view is taken out of the container before being added again below, so it never
        // has two parents.
        adWebView?.let { adViewContainer?.removeView(it) }
        if (adWebView != null) {
            adWebView?.reload()
        } else {
            adWebView = AdWebView(context, jsBridge, this)
        }

        // The close region reads this id in setupCloseButton, so it must be assigned before that
        // call.
        adWebView?.id = 50
        // One-shot listener. The first touch removes it and stops the page's duration timer.
        // Returning false lets the touch still reach the web view.
        adWebView?.setOnTouchListener { _, _ ->
            adWebView?.setOnTouchListener(null)
            adWebView?.evaluateJS("if (non_mraid.stopDurationTimer) { non_mraid.stopDurationTimer(); }")
            false
        }

        adViewContainer?.addContentView(adWebView)
        jsBridge.prepare()
        adWebView?.isClickable = true

        // The filled result is stored back into adMarkup, so a second call fills markup that has
        // already been filled.
        adMarkup = TemplateFiller.fill(this, adMarkup)
        val html = "" + adMarkup
        // A separate WebView is created only to read the default user agent for the log line.
        val userAgent = WebView(context).settings.userAgentString
        // The base URL gives the inline HTML an https origin. The history URL is null.
        adWebView?.loadDataWithBaseURL(
            "https://mobile-sdk-android.sdk.example", html, "text/html", "utf-8", null
        )

        VisxLogger.log(
            LogType.CONSOLE_REMOTE_LOGGING,
            TAG,
            "WebViewDidInit URL: https://mobile-sdk-android.sdk.example UserAgent: $userAgent",
            VisxLogLevel.DEBUG,
            "setupAdView",
            this
        )
        // The clients are set again after loading, replacing those set in setupWebView with new
        // instances.
        adWebView?.setWebViewClient(AdWebViewClient(this))
        adWebView?.setWebChromeClient(AdWebChromeClient(this))

        setupCloseButton()

        // keep the aspect ratio when the ad is higher than wide
        if (heightDp > widthDp) {
            // Applies only when the ad is taller than wide. For example, widthDp 300,
            // aspectRatioWidth 16 and sizeFactor 9 give ceil(300 / 16 * 9) = ceil(168.75) = 169.
            heightDp = ceil(widthDp.toDouble() / aspectRatioWidth * sizeFactor).toInt()
        }

        adSize = Size(
            DisplayUtils.dpToPx(widthDp, context),
            DisplayUtils.dpToPx(heightDp, context)
        )

        // The creative receives the final size in pixels, as doubles.
        val calculatedSize = JSONObject()
        calculatedSize.put("width", DisplayUtils.dpToPx(widthDp, context).toDouble())
        calculatedSize.put("height", DisplayUtils.dpToPx(heightDp, context).toDouble())
        jsEnv.put(JSONEnv.Category.CREATIVE, "calculatedSize", calculatedSize)

        adViewContainer?.visibility = View.VISIBLE
        adWebView?.visibility = View.VISIBLE
        modalView?.visibility = View.VISIBLE

        // -2 is WRAP_CONTENT for both width and height.
        AdLayoutHelper.updateLayoutParams(modalView, -2, -2)

        // The external label is shown only when labels are enabled, setAdLabel has not overridden
        // it, and the text is non-empty.
        if (adLabelEnabled) {
            if (!isAdLabelOverridden) {
                modalView?.let {
                    if (advertisingLabel.isNotEmpty()) {
                        it.setAdLabel(advertisingLabel)
                    } else {
                        Log.w("ACMEADS_SDK --->", "External Advertising Label is empty, will be ignored")
                    }
                }
            } else {
                Log.w("ACMEADS_SDK --->", "API or Creative is overriding Ad Label display")
            }
        }

        if (inlineToSticky) {
            val webView = adWebView
            // The listener held by the web view's listener reference is added to its registry.
            // clearViews removes it again.
            if (webView != null && webView.listenerRef.get() != null) {
                webView.listenerRegistry.listeners.add(webView.listenerRef.get() as AdEventListener)
            }
            stickyHandler = StickyAdHandler(this)
        }

        VisxLogger.log(
            LogType.CONSOLE_REMOTE_LOGGING,
            TAG,
            "AdViewInit AdUnitID: $adUnitId AdvertiserID: $advertiserId",
            VisxLogLevel.DEBUG,
            "setupAdView",
            this
        )
    }

    /**
     * Registers all the available views to attach the understitial effect.
     */
    fun initUnderstitial() {
        // Runs only for the "understitial-mini" effect, the name applyEffect maps several
        // understitial and zoom names to. Any other effect removes the understitial.
        if (effect == "understitial-mini") {
            runOnUiThread {
                adViewContainer?.let {
                    // -1 is MATCH_PARENT. The container takes the full width at the ad's pixel
                    // height.
                    AdLayoutHelper.updateLayoutParams(it, -1, DisplayUtils.dpToPx(heightDp, context))
                }
            }
            val previousAnchor = anchorView
            // Scroll listeners left on a previous RecyclerView anchor are removed before new ones
            // are attached.
            if (previousAnchor is RecyclerView) {
                previousAnchor.clearOnScrollListeners()
            }

            val container = adViewContainer
            val viewElement = anchorView
            if (container != null && viewElement != null) {
                val understitialManager = UnderstitialHandler(container, viewElement, understitialEnabled, offsets)
                adViewContainer?.setUnderstitialHandler(understitialManager)

                when (val scrollElement = anchorView) {
                    is RecyclerView -> {
                        val layoutManager: RecyclerView.LayoutManager? = scrollElement.layoutManager
                        // Only linear, grid and staggered-grid layout managers are handled. Any
                        // other only logs a failure.
                        if (layoutManager !is LinearLayoutManager && layoutManager !is GridLayoutManager && layoutManager !is StaggeredGridLayoutManager) {
                            VisxLogger.log(
                                LogType.REMOTE_LOGGING,
                                "UnderstitialHandler",
                                "UnderstitialEffectFailed : Unhandled LayoutManager. Layout manager need to be of type LinearLayoutManager",
                                VisxLogLevel.NOTICE,
                                "layoutManagerError",
                                this
                            )
                        } else {
                            VisxLogger.log(
                                LogType.REMOTE_LOGGING,
                                "UnderstitialHandler",
                                "UnderstitialEffectSuccess",
                                VisxLogLevel.DEBUG,
                                "initRecyclerHandler",
                                this
                            )
                            understitialManager.recyclerScrollListener = RecyclerScrollListener(understitialManager)
                            // The listener is stored under the container's hash code. Every stored
                            // listener, including those of other containers, is then added to this
                            // RecyclerView.
                            UnderstitialHandler.recyclerScrollListeners[container.hashCode()] =
                                understitialManager.recyclerScrollListener!!
                            for (scrollListener in UnderstitialHandler.recyclerScrollListeners.entries) {
                                scrollElement.addOnScrollListener(scrollListener.value as RecyclerView.OnScrollListener)
                            }
                        }
                    }

                    is ListView -> {
                        VisxLogger.log(
                            LogType.REMOTE_LOGGING,
                            "UnderstitialHandler",
                            "UnderstitialEffectSuccess",
                            VisxLogLevel.DEBUG,
                            "initListHandler",
                            this
                        )
                        understitialManager.listScrollListener = ListScrollListener(understitialManager)
                        UnderstitialHandler.listScrollListeners[container.hashCode()] =
                            understitialManager.listScrollListener!!
                        // ListView keeps a single scroll listener, so each setOnScrollListener
                        // replaces the previous one and only the last entry iterated stays
                        // attached.
                        for (scrollListener in UnderstitialHandler.listScrollListeners.entries) {
                            scrollElement.setOnScrollListener(scrollListener.value as AbsListView.OnScrollListener)
                        }
                    }

                    is GridView -> {
                        VisxLogger.log(
                            LogType.REMOTE_LOGGING,
                            "UnderstitialHandler",
                            "UnderstitialEffectSuccess",
                            VisxLogLevel.DEBUG,
                            "initGridHandler",
                            this
                        )
                        understitialManager.gridScrollListener = GridScrollListener(understitialManager)
                        UnderstitialHandler.gridScrollListeners[container.hashCode()] =
                            understitialManager.gridScrollListener!!
                        // The same single-listener rule applies to GridView.
                        for (scrollListener in UnderstitialHandler.gridScrollListeners.entries) {
                            scrollElement.setOnScrollListener(scrollListener.value as AbsListView.OnScrollListener)
                        }
                    }

                    is ScrollView -> {
                        // ScrollView and NestedScrollView both go through the handler's own setup
                        // method.
                        understitialManager.initScrollViewHandler(this, scrollElement)
                    }

                    is NestedScrollView -> {
                        understitialManager.initScrollViewHandler(this, scrollElement)
                    }

                    else -> {
                        VisxLogger.log(
                            LogType.REMOTE_LOGGING,
                            "UnderstitialHandler",
                            "UnderstitialEffectFailed : Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these",
                            VisxLogLevel.NOTICE,
                            "viewTypeError",
                            this
                        )
                    }
                }
            } else {
                VisxLogger.log(
                    LogType.REMOTE_LOGGING,
                    "UnderstitialHandler",
                    "UnderstitialEffectFailed : Some required properties (context, visxAdViewContainer, viewElement or adCellLayout) have null value",
                    VisxLogLevel.NOTICE,
                    "parameterError",
                    this
                )
            }
        } else {
            UnderstitialHandler.removeEffect(this)
        }
    }

    /**
     * The region is created once. A click clears the focused element type, closes through the
     * bridge and reports the close. It is added to the container only when it has no parent, and
     * its position is then tied to the web view's id and the current density.
     */
    fun setupCloseButton() {
        if (closeEventRegion == null && !unloaded) {
            val region = CloseEventRegion(context)
            closeEventRegion = region
            region.setOnClickListener {
                adWebView?.setFocusedElementType("")
                jsBridge.close()
                notifyAdClosed()
            }
        }
        if (closeEventRegion?.parent == null) {
            adViewContainer?.addContentView(closeEventRegion)
        }
        CloseButtonController.applyCloseButton(this, interstitial)

        val region = closeEventRegion
        val webView = adWebView
        if (region != null && webView != null) {
            region.webViewId = webView.id
            region.density = density
            region.updatePosition()
        } else {
            VisxLogger.log(
                LogType.REMOTE_ERROR,
                "CloseHandler",
                "CloseButtonFailed : CloseEventRegion and/or VisxAdView is null. Close button position not set",
                VisxLogLevel.ERROR,
                "setCloseButtonPosition",
                this
            )
        }
        // Interstitials always get a visible close button.
        if (interstitial) {
            CloseButtonController.showCloseButton(this, true)
        }
    }

    /**
     * Synchronized so concurrent calls do not interleave the shared AdRequestParams state. Keys
     * are URL-encoded here, while values are encoded later when the URL is built.
     */
    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class)
    fun sendAdRequest() {
        val customParams = HashMap<String, String>()
        for ((key, value) in targetingParams) {
            if (key != null && key.isNotEmpty() && value != null && value.isNotEmpty()) {
                val encodedKey = try {
                    URLEncoder.encode(key, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    key
                }
                customParams[encodedKey] = value
            }
        }

        val params = HashMap<String, String?>()
        // The shared parameter collector is created on first use, and its last query is cleared
        // before collecting.
        if (AdRequestParams.instance == null) {
            AdRequestParams.instance = AdRequestParams()
        }
        AdRequestParams.lastQuery = ""
        val requestParams = AdRequestParams.instance?.collectParams(this)
        params.putAll(requestParams!!)
        // Later puts win. auid replaces any collected value, and a custom key, including "auid",
        // replaces both.
        params["auid"] = adUnitId
        params.putAll(customParams)

        VisxLogger.log(
            LogType.REMOTE_LOGGING,
            TAG,
            "Ad Request Ready with paramMap: $params",
            VisxLogLevel.DEBUG,
            "sendAsync()",
            this
        )

        val requestSender = BaseNetworkManager(this)
        val tracker = actionTrackerImpl
        // Responses go to BaseNetworkManager's ResponseHandler for this manager.
        val connection = HttpConnection(BaseNetworkManager.ResponseHandler(requestSender.manager))

        val builder = StringBuilder("https://t.acmeads.example/adj")
        // Pairs follow HashMap order, which is not fixed. For example, targeting {"a b": "x&y"}
        // can yield ...adj?auid=123&a+b=x%26y. A null value leaves just "key=".
        if (params.isNotEmpty()) {
            builder.append("?")
            var index = 0
            for (key in params.keys) {
                var value = params[key]
                builder.append(key)
                builder.append("=")
                if (value != null) {
                    value = try {
                        URLEncoder.encode(value, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        value
                    }
                    builder.append(value)
                }
                // The separator goes between pairs only, never after the last one.
                if (index != params.size - 1) {
                    builder.append("&")
                }
                index++
            }
        }
        val url = builder.toString()
        // Marked as a first attempt before sending.
        connection.isRetry = false
        connection.execute(HttpConnection.HttpMethod.GET, url, null)
        // The tracker is told the request started only after the request has been dispatched.
        tracker.onAdRequestStarted(requestSender.manager)
    }

    /**
     * Builds the start-up script of MRAID and internal calls that run in the page. Each call is
     * added only when a web view exists. Sizes are in dp, except the absolute size, which is in
     * raw pixels, and expandProperties is refreshed on the way.
     */
    fun getInitJS(): String {
        val absoluteSize = DisplayUtils.deviceCurrentDimension(context)
        val maxWidth = DisplayUtils.pxToDp(absoluteSize.width, context)
        val maxHeight = DisplayUtils.pxToDp(absoluteSize.height, context)
        expandProperties = ExpandProperties(maxWidth, maxHeight, false)

        val webView = adWebView
        val builder = StringBuilder()

        builder.append(
            if (webView != null) "window.MRAID_ENV = {version: '3.0', sdk: 'AcmeAds SDK', sdkVersion: 'null', appId: 'com.acmeads.sdk', ifa: '${resolveAdvertiserId()}', limitAdTracking: $limitAdTracking};"
            else null
        )
        builder.append(
            if (webView != null) "mraid.setState('" + MraidProperties.State.LOADING + "');"
            else null
        )
        builder.append(
            if (webView != null) "non_mraid.setAbsSize('" + absoluteSize.width + "','" + absoluteSize.height + "');"
            else null
        )
        builder.append(
            if (webView != null) {
                val densityContext = context
                // The density falls back to 1.0 when DisplayUtils rejects the context.
                val screenDensity = if (DisplayUtils.hasValidContext(densityContext)) {
                    densityContext.resources.displayMetrics.density
                } else {
                    DisplayUtils.logContextError("getDensity")
                    1.0f
                }
                "mraid.setDensity('$screenDensity');"
            } else null
        )
        builder.append(
            if (webView != null) {
                // Sticky defaults come from the handler of the web view's listener. Any missing
                // value becomes the text null in the script.
                val threshold = webView.listenerRef.get()?.stickyHandler?.properties?.threshold
                val width = webView.listenerRef.get()?.stickyHandler?.properties?.width
                val height = webView.listenerRef.get()?.stickyHandler?.properties?.height
                val position = webView.listenerRef.get()?.stickyHandler?.properties?.position
                val mode = webView.listenerRef.get()?.stickyHandler?.properties?.stickyMode
                "mraid.setDefaultStickyProperties('" + threshold + "','" + width + "','" + height + "','" + position + "','" + mode + "');"
            } else null
        )
        builder.append(
            if (webView != null) {
                val webViewWidth = widthDp.toString()
                val webViewHeight = heightDp.toString()
                val containerWidth = adViewContainer?.width.toString()
                val containerHeight = adViewContainer?.height.toString()
                // When both dp sizes exceed 1, they are sent as both the placement size and the
                // max size. Otherwise the container's pixel width and height fill the second pair.
                // For example, widthDp 0 with a 1080-pixel container gives (0, h, 1080, ch).
                if (NumberParser.parseInt(webViewHeight) > 1 && NumberParser.parseInt(webViewWidth) > 1) {
                    "mraid.initPlacementDimensions($webViewWidth, $webViewHeight, $webViewWidth, $webViewHeight);"
                } else {
                    "mraid.initPlacementDimensions($webViewWidth, $webViewHeight, $containerWidth, $containerHeight);"
                }
            } else null
        )
        builder.append(
            if (webView != null) "mraid.initPlacementEffect('" + effect.ifEmpty { "none" } + "');"
            else null
        )
        builder.append(
            if (webView != null) "internal.setPlacementType('" + (if (interstitial) "interstitial" else "inline") + "');"
            else null
        )
        builder.append(
            if (webView != null) "internal.setExpandProperties($maxWidth,$maxHeight, false);"
            else null
        )
        builder.append(
            if (webView != null) "internal.setFeatureSupport(${JSONObject(FeatureSupport.getFeatures(context))});"
            else null
        )
        builder.append(
            if (webView != null) "mraid.setIsMediationAdView($isMediationAdView);"
            else null
        )
        builder.append(
            if (webView != null) "mraid.setIsUniversalAd($isUniversalAd);"
            else null
        )
        builder.append(
            if (webView != null) {
                val orientation = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
                // "0" when auto rotation is on, "1" when the orientation is locked
                val isLock = if (Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) "0" else "1"
                "mraid.setCurrentAppOrientation('$orientation', '$isLock');"
            } else null
        )
        builder.append(
            if (webView != null) {
                // ListView and GridView anchors do not enable scroll events in the page.
                val anchor = anchorView
                "mraid.setCanUseOnScrollEvent(${anchor is ScrollView || anchor is NestedScrollView || anchor is RecyclerView || anchor is ScrollableContainer});"
            } else null
        )
        return builder.toString()
    }

    /**
     * Activity.runOnUiThread runs the block at once on the UI thread, otherwise it posts it. A
     * null runnable is only logged.
     */
    fun runOnUiThread(runnable: Runnable?) {
        val currentContext = context
        if (runnable != null) {
            (currentContext as Activity).runOnUiThread(runnable)
        } else {
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                TAG,
                "UIThreadNullException : Context and/or Runnable null",
                VisxLogLevel.WARNING,
                "runOnUiThread",
                this
            )
        }
    }

    /**
     * Does nothing until isReady. For universal ads after the first render, it resets the effect,
     * recomputes the width from the anchor's parent bounds, removes the understitial, cancels the
     * sticky timer and moves the web view back to y = 0. It then replaces any pending request task
     * with a new one and starts the refresher.
     */
    fun scheduleRefresh() {
        if (!isReady) {
            return
        }

        if (universal && !isInitialRender) {
            applyEffect("none")
            val viewSize = DisplayUtils.getParentBounds(context, anchorView)
            widthDp = DisplayUtils.pxToDp(viewSize.width(), context)
            UnderstitialHandler.removeEffect(this)
            refreshHelper?.timer?.cancel()
            adWebView?.y = 0f
        } else {
            isInitialRender = false
        }

        // Message code 0 and the old task are both removed, so the previous request task cannot
        // run alongside the new one.
        handler.removeMessages(0)
        if (timerTask != null) {
            handler.removeCallbacks(timerTask!!)
        }

        timerTask = ServerRequestTask(this)
        handler.post(timerTask!!)
        state = 1
        refreshTimer?.start()
    }

    /**
     * Reports the close only when a modal callback is set. Interstitial closes go to both trackers
     * before the general close event.
     */
    fun notifyAdClosed() {
        if (adViewContainer?.modalViewCallback != null) {
            if (interstitial) {
                actionTracker.onInterstitialClosed()
                actionTrackerImpl.onInterstitialClosed()
            }
            actionTracker.onAdClosed()
            adViewContainer?.modalViewCallback?.onModalViewClosed()
        }
    }

    /**
     * Stops and drops the bridge's effectTask. timerTask is not touched here.
     */
    fun cancelTimerTask() {
        val effectTask = jsBridge.effectTask
        if (effectTask != null) {
            effectTask.stop()
            jsBridge.effectTask = null
        }
    }

    /**
     * Applies the given effect to the ad web view.
     *
     * @param effect The name of the effect to apply.
     */
    fun applyEffect(effect: String) {
        // Maps requested names to the effect actually used. For example, "zoom" gives
        // "understitial-mini", and "fullscreenOverlay" gives "fullscreen-overlay" only when
        // overlays are allowed or the ad is an interstitial, otherwise "none". Flags such as
        // inlineToSticky are only ever set here, never cleared.
        val actualEffect: String = when (effect) {
            "inlineToSticky" -> {
                inlineToSticky = true
                "none"
            }

            "sticky" -> {
                stickyEnabled = true
                "sticky"
            }

            "zoomToSticky", "understitialMiniToSticky" -> {
                inlineToSticky = true
                understitialActive = true
                "understitial-mini"
            }

            "understitial-mini", "zoom", "understitial", "understitialMini" -> {
                understitialActive = true
                "understitial-mini"
            }

            "fullscreen-overlay", "fullscreenOverlay" -> {
                if (overlayAllowed || interstitial) "fullscreen-overlay" else "none"
            }

            else -> "none"
        }
        // The chosen effect is stored, written to jsEnv, reported to the tracker, and pushed to
        // the page when both container and web view exist.
        this.effect = actualEffect
        jsEnv.put(JSONEnv.Category.PLACEMENT, "actualEffect", actualEffect)
        actionTrackerImpl.onEffectChange(this.effect)
        if (adViewContainer != null) {
            adWebView?.let { webView ->
                val effectState = this.effect.ifEmpty { "none" }
                webView.evaluateJS("mraid.initPlacementEffect('$effectState');")
            }
        }
    }

    /**
     * Teardown of the views runs on the UI thread.
     */
    fun destroyOnUi() {
        runOnUiThread { clearViews() }
    }

    /**
     * Removes and destroys the ad container, the ad web view and the modal view.
     */
    private fun clearViews() {
        // The bridge is disabled first, so the page cannot call back while its views are being
        // removed.
        jsBridge.disable()
        adViewContainer?.let {
            it.removeAllViews()
            adViewContainer?.visibility = View.GONE
        }

        adWebView?.let {
            if (it.listenerRef.get() != null) {
                it.listenerRegistry.listeners.remove(it.listenerRef.get() as AdEventListener)
            }
            adWebView?.visibility = View.GONE
            // The page is replaced with a blank one before the web view is destroyed.
            adWebView?.loadUrl("about:blank")
            adWebView?.destroy()
            adWebView = null
        }

        modalView?.let {
            // Both web views held by the modal view are destroyed before it is emptied and
            // dropped.
            it.primaryWebView?.destroy()
            it.secondaryWebView?.destroy()
            modalView?.removeAllViews()
            modalView?.visibility = View.GONE
            modalView = null
        }
    }

    /**
     * Applies only to universal inline ads and ignores null. Setting the override flag stops
     * initAdView from showing the external label afterwards.
     */
    fun setAdLabel(label: String?) {
        if (universal && !interstitial && label != null) {
            isAdLabelOverridden = true
            runOnUiThread {
                modalView?.setAdLabel(label)
            }
        }
    }

    /**
     * Same placement rule as setAdLabel, but without an override flag. An empty string clears the
     * markup.
     */
    fun setBrandMarkup(brandMarkupHTML: String) {
        if (universal && !interstitial) {
            runOnUiThread {
                modalView?.setBrandMarkup(brandMarkupHTML)
            }
        }
    }

    /**
     * Null becomes an empty string. A non-empty value takes precedence in resolveAdvertiserId.
     */
    fun setUserId(id: String?) {
        val userId = id ?: ""
        advertiserId = userId
        jsEnv.put(JSONEnv.Category.USER, "id", userId)
    }
}
