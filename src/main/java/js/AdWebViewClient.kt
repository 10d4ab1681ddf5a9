/*
 * Acts as the web view client for one ad and keeps almost all of its state on the AdViewManager it
 * is given. Navigation from either shouldOverrideUrlLoading overload goes through
 * processUrlLoading, which passes the URL to UrlHandler and reports click, leave-app and
 * landing-page events to both action trackers. onLoadResource does similar click handling for
 * resources that match the bridge's landing URLs. onPageFinished runs its setup once per client:
 * it injects the MRAID init script, marks the ad ready, lays out the placement, registers a volume
 * observer, finds an anchor view and starts an Open Measurement session with friendly
 * obstructions. shouldInterceptRequest serves mraid.js from app assets, and the error and
 * render-process callbacks report failures through logError and VisxLogger.
 */
package js

import android.annotation.SuppressLint
import android.app.Activity
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import display.DisplayUtils
import display.PlacementLayout

import com.iab.omid.library.yoc.Omid
import com.iab.omid.library.yoc.adsession.AdSession
import com.iab.omid.library.yoc.adsession.AdSessionConfiguration
import com.iab.omid.library.yoc.adsession.AdSessionContext
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.yoc.adsession.Owner
import com.iab.omid.library.yoc.adsession.Partner
import com.iab.omid.library.yoc.internal.ScreenState
import com.quanorel.sdk.HdmiAudioPlugReceiver
import com.quanorel.sdk.ScreenStateReceiver
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties

import ads.manager.view.AdViewManager
import ads.manager.view.VolumeCallback

import elnetro.ScrollParentFinder

import app.mraid.action.ExternalLinkDialog

import device.MediaVolumeHelper

import omid.FriendlyObstructionListener

import logging.VisxLogger

import yr.LogMessageBuilder

import navigation.UrlHandler

import java.lang.ref.WeakReference

/**
 * The manager supplies the web view, trackers, context and per-ad flags; the only state the client
 * keeps itself is pageFinished.
 */
class AdWebViewClient(val manager:AdViewManager):WebViewClient() {

   /**
    * Read once when the client is constructed, so a web view assigned to the manager later is not
    * seen here; onPageFinished and onRenderProcessGone both use this captured value.
    */
   val webView:AdWebView? = manager.adWebView
    /**
     * Sends a remote warning made of the WEB_VIEW_HAS_FAILED prefix followed by errorMessage;
     * methodName is passed through so each caller names itself in the report.
     */
    fun logError(errorMessage: String?, methodName: String?) {
        VisxLogger.log(
            LogType.REMOTE_LOGGING, TAG,
            LogMessageBuilder.build(
                TAG, "TAG", AdWebViewClient.WEB_VIEW_HAS_FAILED
            )
                .append(errorMessage)
                .toString(),
            VisxLogLevel.WARNING,
            methodName, manager
        )
    }


    /**
     * Runs for every resource the page loads. A URL found in the bridge's landing URLs stops the
     * load and counts as a click before the link opens through ExternalLinkDialog; with no bridge
     * or no list, the method only logs.
     */
    override fun onLoadResource(view: WebView, url: String) {
        VisxLogger.d("CustomWebViewClient onLoadResource: $url")
        super.onLoadResource(view, url)
        if (manager.jsBridge?.landingUrls == null) {
            return
        }
        if(manager.jsBridge!!.landingUrls != null) {
            val contains = manager.jsBridge!!.landingUrls!!.contains(url)
            if(contains) {
                var landingPageUrl = url
                if (!landingPageUrl.startsWith("http://") && !landingPageUrl.startsWith("https://"))
                    landingPageUrl = "http://$landingPageUrl"
                webView?.stopLoading()
                // Both trackers receive the click, but only actionTrackerImpl is also told the ad
                // closed.
                manager.actionTracker.onAdClicked()
                manager.actionTrackerImpl.onAdClicked()
                manager.actionTrackerImpl.onAdClosed()
                ExternalLinkDialog.openLink(manager, landingPageUrl, false)
            }
        }
    }

    /**
     * Forwards the request URL as a string, so both overloads share one decision path.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return processUrlLoading(request.url.toString())
    }

    /**
     * Guards onPageFinished so its setup runs once even if the callback fires again for a later
     * navigation in the same web view; the shown code never resets it.
     */
    var pageFinished = false

    override fun onPageFinished(view: WebView, url: String) {
        // With a null webView nothing runs and the flag stays false, so a later call can still do
        // the setup.
        if(!pageFinished && webView != null) {
            pageFinished = true
            super.onPageFinished(view, url)
            webView.evaluateJS(manager.getInitJS())
            webView.setState(MraidProperties.State.DEFAULT)
            webView.evaluateJS("mraid.fireEvent('ready');")
            webView.absoluteScreenSize
            // The manager keeps its own copy of the MRAID state, set to match what was just pushed
            // to the web view.
            manager.mraidState = MraidProperties.State.DEFAULT
            manager.actionTrackerImpl.onAdLoadingFinished(manager, "HTML Ad loaded in the VisxAdViewContainer.")
            // Layout is applied before the web view becomes visible, so the ad first appears at
            // its placed size.
            PlacementLayout.applyLayout(manager, false, false)
            webView.visibility = View.VISIBLE
            // Start observing system volume changes once per manager
            synchronized(manager) {
                // Locking on the manager makes the unloaded check and the alreadyRegistered
                // check-then-set one step, so two threads cannot both register an observer.
                if (!manager.unloaded) {
                    if (manager.alreadyRegistered == null) {
                        val context = manager.context
                        val callback = VolumeCallback(manager)
                        // The shared handler is created lazily on the main looper and then reused
                        // for every later observer.
                        if (MediaVolumeHelper.handler == null) {
                            MediaVolumeHelper.handler = Handler(Looper.getMainLooper())
                        }
                        (context as Activity).volumeControlStream = 3
                        val observer = MediaVolumeHelper.VolumeObserver(MediaVolumeHelper.handler, callback)
                        // Registered for Settings.System.CONTENT_URI with descendants included, so
                        // a change under that URI reaches the observer.
                        context.applicationContext.contentResolver
                            .registerContentObserver(Settings.System.CONTENT_URI, true, observer)
                        // Storing the observer makes the null check above skip registration on any
                        // later pass.
                        manager.alreadyRegistered = observer
                        // Calling onChange directly delivers the current volume once right away
                        // instead of waiting for the first settings change.
                        observer.onChange(true)
                    }
                }
            }
            // Only non-interstitial ads that have no anchor yet search for one.
            if (manager.anchorView == null && !manager.interstitial) {
                // This first search, from manager.view, only tests that a scroll parent exists;
                // the stored anchor comes from a second search that starts at the view's parent.
                val scrollParent = ScrollParentFinder.findScrollParent(manager.view)
                if (scrollParent != null) {
                    val parent = manager.view.parent
                    manager.anchorView = ScrollParentFinder.findScrollParent(parent as ViewGroup)
                } else {
                    VisxLogger.log(
                        LogType.REMOTE_LOGGING, "VisxAdSDKManager",
                        "AnchorViewNotFound : Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view",
                        VisxLogLevel.WARNING, "autoDetectAnchorView", manager
                    )
                }
            }
            // Runs after the anchor lookup because computePosition receives manager.anchorView,
            // which can still be null here.
            webView.setDefaultPosition(DisplayUtils.computePosition(manager.context, manager.anchorView))

            // Activate the Open Measurement SDK and start the HTML ad session
            val applicationContext = manager.context.applicationContext
            val omidContext = applicationContext.applicationContext
            // The activation block runs at most once, while the OM SDK is not active. It is
            // activated first, so the receivers below are registered only once, on the application
            // context.
            if (!Omid.isActive()) {
                Omid.activate(omidContext)
                val hdmiFilter = IntentFilter("android.media.action.HDMI_AUDIO_PLUG")
                omidContext.registerReceiver(HdmiAudioPlugReceiver(), hdmiFilter)
                // ScreenState holds the context only through a WeakReference, so this reference
                // alone does not keep it alive.
                ScreenState.INSTANCE.context = WeakReference(omidContext)
                val screenFilter = IntentFilter("android.intent.action.SCREEN_OFF")
                screenFilter.addAction("android.intent.action.SCREEN_ON")
                omidContext.registerReceiver(ScreenStateReceiver(), screenFilter)
            }
            // The state is read again after the block, so the failure log appears only if the SDK is
            // still not active.
            if (!Omid.isActive()) {
                VisxLogger.log(
                    LogType.REMOTE_LOGGING, "OMSDKUtil",
                    "OMContextFailed : Open Measurement SDK failed to activate",
                    VisxLogLevel.INFO, "ensureOmidActivated", manager
                )
            } else {
                VisxLogger.log(
                    LogType.CONSOLE_REMOTE_LOGGING, "OMSDKUtil",
                    "OMInitialized",
                    VisxLogLevel.DEBUG, "ensureOmidActivated", manager
                )
            }
            // Native impression owner, no media-events owner, and false for the third argument. A
            // rejected configuration is logged and rethrown with its cause, which ends
            // onPageFinished with an exception before any session exists.
            val configuration: AdSessionConfiguration = try {
                AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NONE, false)
            } catch (e: IllegalArgumentException) {
                VisxLogger.log(
                    LogType.REMOTE_LOGGING, "OMSDKUtil",
                    LogMessageBuilder.build(
                        "OMSDKUtil", "TAG",
                        "OMConfigurationFailed: OMSDK Error: Supplied impression owner is null: "
                    )
                        .append(Log.getStackTraceString(e))
                        .toString(),
                    VisxLogLevel.NOTICE, "getHtmlAdSession", manager
                )
                throw IllegalArgumentException("OMSDK Error: Supplied impression owner is null", e)
            }
            // A partner failure is handled the same way, logged at INFO and then rethrown.
            val partner: Partner = try {
                Partner.createPartner("ExamplePartner", "null")
            } catch (e: IllegalArgumentException) {
                VisxLogger.log(
                    LogType.REMOTE_LOGGING, "OMSDKUtil",
                    LogMessageBuilder.build(
                        "OMSDKUtil", "TAG",
                        "OMPartnerUnknown: OMSDK Error: Partner name and/or version name not found: "
                    )
                        .append(Log.getStackTraceString(e))
                        .toString(),
                    VisxLogLevel.INFO, "getHtmlAdSession", manager
                )
                throw IllegalArgumentException("OMSDK Error: Partner name and/or version name not found", e)
            }
            val sessionWebView = manager.adWebView
            val sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, sessionWebView, null)
            // The ad session is created only after activation; otherwise the remaining OM setup
            // is skipped.
            if (!Omid.isActive()) {
                return
            }
            // The session is registered on the ad web view and stored on the manager, so the
            // obstruction code below can read it back from manager.omidAdSession.
            val adSession = AdSession.createAdSession(configuration, sessionContext)
            adSession.registerAdView(manager.adWebView)
            manager.omidAdSession = adSession
            val closeButton = manager.closeEventRegion
            val closePurpose = FriendlyObstructionPurpose.CLOSE_AD
            // The close region is declared with the CLOSE_AD purpose through a global-layout
            // listener, so FriendlyObstructionListener works on layout passes rather than on the
            // view's current state.
            if (closeButton != null) {
                val viewTreeObserver = closeButton.viewTreeObserver
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(
                        FriendlyObstructionListener(closeButton, adSession, closePurpose, "Close button")
                    )
                }
            }
            // Started before the remaining obstructions are attached; their listeners receive the
            // session read back from the manager.
            manager.omidAdSession?.start()
            val obstructionSession = manager.omidAdSession
            // Each entry holds a view and reason pair; entries with a null view are skipped, and
            // each other view is registered with purpose OTHER and its own reason text.
            for (entry in manager.friendlyObstructionViews.entries) {
                val obstructionView = entry.value.first as View?
                val reason = entry.value.second as String
                val otherPurpose = FriendlyObstructionPurpose.OTHER
                if (obstructionView != null) {
                    val viewTreeObserver = obstructionView.viewTreeObserver
                    if (viewTreeObserver != null) {
                        viewTreeObserver.addOnGlobalLayoutListener(
                            FriendlyObstructionListener(obstructionView, obstructionSession, otherPurpose, reason)
                        )
                    }
                }
            }
            // Both logs run only after the whole sequence succeeded, since an early return or a
            // rethrown exception skips them.
            VisxLogger.log(
                LogType.CONSOLE_REMOTE_LOGGING,
                "VisxAdSDKManager",
                "OMSessionStarted",
                VisxLogLevel.DEBUG,
                "startOMSDKSession",
                manager
            )
            VisxLogger.log(
                LogType.CONSOLE_REMOTE_LOGGING,
                AdWebViewClient.TAG,
                AdWebViewClient.WEB_VIEW_DID_FINISH_LOADING,
                VisxLogLevel.DEBUG,
                "onPageFinished",
                manager
            )
        }
    }

    /**
     * Returns false only for a null or empty URL, leaving that load to the web view. Every other
     * URL returns true, so the web view never loads it itself, whether or not UrlHandler handled
     * it.
     */
    fun processUrlLoading(url: String?): Boolean {
        if (url == null || url.isEmpty()) {

            VisxLogger.log(
                LogType.CONSOLE_REMOTE_LOGGING,
                TAG,
                "URL null or empty",
                VisxLogLevel.DEBUG,
                LOG_METHOD_PROCESS_URL_LOADING,
                manager
            )

            return false
        }
        // When UrlHandler reports the URL handled, interstitials are first reported closed; then
        // both trackers get the click, leave-application and landing-page events, in that order.
        if (UrlHandler.handleUrl(manager, url, false)) {

            if(manager.interstitial){
                manager.actionTracker.onAdClosed()
                manager.actionTrackerImpl.onAdClosed()
            }
            manager.actionTracker.onAdClicked()
            manager.actionTrackerImpl.onAdClicked()
            manager.actionTracker.onAdLeftApplication()
            manager.actionTrackerImpl.onAdLeftApplication()
            manager.actionTracker.onLandingPageOpened(true)
            manager.actionTrackerImpl.onLandingPageOpened(true)
        }
        return true
    }

    /**
     * This overload takes a raw code and description; both error callbacks only log, and the
     * "Error M:" prefix marks the WebResourceError variant.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        val errorText = "Error: $description error code: $errorCode"
        logError(errorText, "onReceivedError")
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        val errorText = "Error M: " + error.description + " error code: " + error.errorCode
        logError(errorText, "onReceivedError")
    }

    /**
     * Returning true tells the framework the app dealt with the lost renderer, so the process is
     * not killed; that happens only for this client's own web view. For any other web view it logs
     * an error with the ad unit and advertiser ids and returns false, which lets the system end
     * the app.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail):Boolean {
        if (this.webView == view) {
            if (manager.modalView!= null) {
                // Empties the modal container; with no modal view nothing is removed, but the loss
                // is still logged and reported as handled.
                manager.modalView!!.removeAllViews()
            }
            val errorText = ("Web content rendering process killed: WebView removed from view hierarchy: " + view.hashCode()
                    + " detail: " + detail)
            logError(errorText, "onRenderProcessGone")

            VisxLogger.log(
                LogType.CONSOLE_REMOTE_LOGGING, TAG,
                LogMessageBuilder.build(
                    TAG,
                    "TAG",
                    AD_RENDERING_FAILED_EXCEPTION
                )
                    .append(errorText)
                    .toString(),
                VisxLogLevel.WARNING,
                "onRenderProcessGone",
                manager
            )
            return true
        } else {

            val errorText = ("Web content rendering process killed: WebView caused app crash" + view.hashCode()
                    + " detail: " + detail)

            VisxLogger.log(
                LogType.REMOTE_ERROR,
                TAG,
                LogMessageBuilder.build(
                    TAG,
                    "TAG",
                    AD_VIEW_CRASHED
                )
                    .append(errorText)
                    .append(" AdUnitID: ")
                    .append(manager.adUnitId)
                    .append(" AdvertiserID: ")
                    .append(manager.advertiserId)
                    .toString(),
                VisxLogLevel.ERROR,
                "onRenderProcessGone",
                manager
            )

            VisxLogger.log(
                LogType.CONSOLE_REMOTE_ERROR,
                TAG,
                WEB_VIEW_HAS_FAILED + errorText,
                VisxLogLevel.WARNING,
                "onRenderProcessGone",
                manager
            )
            return false
        }
    }

    @SuppressLint("NewApi")
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (request.url != null) {
            val url = request.url.toString()
            if (url.startsWith("https://mobile-sdk-android.sdk.example") && url.contains("mraid.js")) {
                try {
                    val assets = manager.context.resources?.assets
                    return WebResourceResponse("application/javascript", "utf-8", assets?.open("visx/mraid.js"))
                } catch (e: Exception) {
                    val errorMessage = ("Resource loading for request: " + request.url
                            + " failed with message: " + Log.getStackTraceString(e))
                    logError(errorMessage, "shouldInterceptRequest")
                }
            } else if (url == "https://mobile-sdk-android.sdk.example/favicon.ico") {
                // This constructor, taking a status code, needs API 21, which the NewApi
                // suppression above silences.
                return WebResourceResponse(null, null, 204, "No Content", null, null)
            }
        }

        return super.shouldInterceptRequest(view, request)
    }

    /**
     * The string overload, routed to the same processUrlLoading as the request overload.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return processUrlLoading(url)
    }

   /**
    * Log tag and message prefixes; several prefixes end with " : " so the detail appended after
    * them reads as a continuation.
    */
   companion object{
        private val TAG: String = "CustomWebViewClient"
        private val LOG_METHOD_PROCESS_URL_LOADING = "processUrlLoading()"
        private val WEB_VIEW_DID_FINISH_LOADING = "WebViewDidFinishLoading"
        private val WEB_VIEW_HAS_FAILED = "WebViewHasFailed : "
        private val AD_RENDERING_FAILED_EXCEPTION = "AdRenderingFailedWithException : "
        private val AD_VIEW_CRASHED = "AdViewCrashed : "
    }
}
