package app.mraid

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.rtb.util.OmidHelper
import closebutton.CloseButtonStyle
import closebutton.CloseCornerButton
import closebutton.CloseIconButton
import closebutton.CloseTextButton
import com.iab.omid.library.addapptr.adsession.AdEvents
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Objects
import timer.CountdownTimer

class MraidWebViewClient(
    private val mraidView: MraidView
) : WebViewClient() {

    override fun onPageCommitVisible(view: WebView, url: String) = Unit

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        MraidView.logLevel
        val resultMsg =  String.format("onPageFinished: %s", url)

        // The lock on the view and the null check together make the ad session get created only
        // once per view, even if more pages finish later.
        synchronized(mraidView) {
            if (mraidView.adSession == null) {
                // Any failure while setting up the session is logged and swallowed, so the MRAID
                // ready steps below still run.
                try {
                    mraidView.adSession = OmidHelper.createAdSession(mraidView.private_getWebView())
                    mraidView.adSession?.registerAdView(mraidView.private_getWebView())
                    mraidView.adSession?.start()
                    mraidView.adEvents = AdEvents.createAdEvents(mraidView.adSession)
                    mraidView.adEvents?.loaded()
                    // An impression requested before the session existed is reported now; the two
                    // flags keep it from being reported twice.
                    if (!mraidView.impressionReported && mraidView.impressionPending) {
                        try {
                            mraidView.adEvents?.impressionOccurred()
                            mraidView.impressionReported = true
                            mraidView.impressionPending = false
                        } catch (e: Exception) {
                            MraidView.logLevel
                            java.lang.String.format("Failed to report impression: %s", e.toString())
                            Log.e("Acme-MRAID", "[s] ${java.lang.String.format("Failed to report impression: %s", e.toString())}")
                        }
                    }
                    val closeIcon = mraidView.closeIcon
                    // The close icon, if one is set, is attached only after the session has been
                    // started.
                    if (closeIcon != null) mraidView.attachCloseIcon(closeIcon)
                } catch (e: java.lang.Exception) {
                    MraidView.logLevel
                    java.lang.String.format("Failed to create ad session: %s", e.toString())
                    Log.e("Acme-MRAID", "[s] ${java.lang.String.format("Failed to create ad session: %s", e.toString())}")
                }
            }
        }

        // Call MRAID "ready" event
        if (mraidView.state == 0) {
            // State 0 means the ready steps have not run yet, so this block repeats on each
            // finished page while the state stays 0.
            mraidView.setLoaded(true)
            // An interstitial always reports 'interstitial'. An inline view reports 'inline' only
            // when placementExplicit is set; otherwise it reports an empty placement.
            if (mraidView.placementExplicit) {
                val placement = if (mraidView.isInterstitial) "interstitial" else "inline"
                MraidUtils.evaluateJs(mraidView.private_getWebView(), "mraid.setPlacementType('$placement');")
            } else {
                val placement = if (mraidView.isInterstitial) "interstitial" else ""
                MraidUtils.evaluateJs(mraidView.private_getWebView(), "mraid.setPlacementType('$placement');")
            }
            // Size, position and viewability are sent before any ready event, so the page already
            // has them when ready fires.
            MraidView.updateScreenSize(mraidView)
            MraidView.updateCurrentPosition(mraidView)
            MraidView.updateViewability(mraidView)

            // Only with readyPending are layout, orientation and sizes applied, the state moved to
            // 1, and the ready event fired; the state change is announced before the ready event.
            if (mraidView.readyPending) {
                mraidView.applyLayout()
                mraidView.applyOrientation()
                mraidView.applyMaxSize()
                mraidView.applyDefaultSize()
                mraidView.state = 1
                mraidView.fireStateChangeEvent()
                mraidView.runScript("mraid.fireReadyEvent();")
                if (mraidView.autoExpand) {
                    // Expansion follows the ready event, so the page has already seen ready when
                    // expand runs.
                    mraidView.expand()
                }
            }

            // Inline views add their content view once; contentAdded prevents a second add when a
            // page finishes again.
            if (!mraidView.isInterstitial && mraidView.contentView != null && !mraidView.contentAdded) {
                mraidView.addView(mraidView.contentView)
                mraidView.contentAdded = true
            }
            // A close button is built only when a listener is set, and closeButtonAdded limits it
            // to one per view.
            if (mraidView.listener != null) {
                if (!mraidView.closeButtonAdded) {
                    mraidView.closeButtonAdded = true
                    val context = mraidView.adContext
                    val parentLayout: ViewGroup = mraidView
                    // the style declared first
                    val closeButtonStyle = CloseButtonStyle.values()[0]

                    // ----------------------- Close 버튼 생성 시작 ---------------------------
                    mraidView.closeButton = when (closeButtonStyle) {
                        // ICON is a 40 dp square with 5 dp margins at the top-start corner; at a
                        // factor of 3 that is 120 px with 15 px margins.
                        CloseButtonStyle.ICON -> {
                            CloseIconButton(context).apply {
                                // The layout params must match the parent's type; the parent here
                                // is the MraidView itself, so this check picks RelativeLayout or
                                // FrameLayout params.
                                layoutParams = if (parentLayout is RelativeLayout) {
                                    RelativeLayout.LayoutParams(
                                        DensityUtils.dpToPx(40F, context).toInt(), DensityUtils.dpToPx(40F, context).toInt()
                                    ).apply {
                                        val margin = DensityUtils.dpToPx(5F, context).toInt()
                                        setMargins(margin, margin, margin, margin)
                                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                        addRule(RelativeLayout.ALIGN_PARENT_START)
                                    }
                                } else {
                                    FrameLayout.LayoutParams(
                                        DensityUtils.dpToPx(40F, context).toInt(), DensityUtils.dpToPx(40F, context).toInt()
                                    ).apply {
                                        val margin = DensityUtils.dpToPx(5F, context).toInt()
                                        setMargins(margin, margin, margin, margin)
                                        gravity = Gravity.START or Gravity.TOP
                                    }
                                }
                            }
                        }
                        // TEXT wraps its width and is 35 dp high, placed top-start with no
                        // margins.
                        CloseButtonStyle.TEXT -> {
                            CloseTextButton(context).apply {
                                layoutParams = if (parentLayout is RelativeLayout) {
                                    RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(35F, context).toInt()
                                    ).apply {
                                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                        addRule(RelativeLayout.ALIGN_PARENT_START)
                                    }
                                } else {
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(35F, context).toInt()
                                    ).apply {
                                        gravity = Gravity.START or Gravity.TOP
                                    }
                                }
                            }
                        }
                        // CORNER wraps in both directions and sits at the bottom-start corner,
                        // raised 40 dp by its bottom margin.
                        CloseButtonStyle.CORNER -> {
                            CloseCornerButton(context).apply {
                                layoutParams = if (parentLayout is RelativeLayout) {
                                    RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        setMargins(0, 0, 0, DensityUtils.dpToPx(40F, context).toInt())
                                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                        addRule(RelativeLayout.ALIGN_PARENT_START)
                                    }
                                } else {
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        gravity = Gravity.START or Gravity.BOTTOM
                                        setMargins(0, 0, 0, DensityUtils.dpToPx(40F, context).toInt())
                                    }
                                }
                            }
                        }
                        else -> CloseIconButton(context) // 기본 아이콘 반환
                    }
                    // ----------------------- Close버튼 생성 끝 ----------------------------------

                    mraidView.addView(mraidView.closeButton)
                    // The button starts hidden; scheduleTimers decides when it becomes visible.
                    mraidView.closeButton?.visibility = View.GONE
                    // The timers start 500 ms after the page finishes, through the view's message
                    // queue.
                    mraidView.postDelayed({ MraidWebViewClient.scheduleTimers(mraidView) }, 500)
                }
            }
        }

        // Call MRAID "ready" event
        if (mraidView.handlerPending) {
            // The flag is cleared first, so onPageReady is posted only once even if the page
            // finishes again.
            mraidView.handlerPending = false
            val handler = mraidView.handler
            // Posting defers the ready sequence until after this callback has returned.
            handler.post { onPageReady(mraidView) }
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) = Unit

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) = Unit

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        MraidView.logLevel
        java.lang.String.format("onReceivedError: %s", description)
        // This older error callback passes the error on to the default handling.
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        error.errorCode
        Objects.toString(error.description)
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        // Cancelling refuses HTTP authentication, so protected resources fail to load.
        handler.cancel()
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) = Unit

    override fun onReceivedLoginRequest(view: WebView, realm: String, account: String?, args: String) = Unit

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Cancelling on any SSL error stops the load instead of proceeding.
        handler.cancel()
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // When the renderer process dies, the listener is told the show is complete. Returning
        // true tells WebView the app handled it, so the app process is not killed.
        mraidView.listener?.onShowComplete()
        return true
    }

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) = Unit

    override fun onTooManyRedirects(view: WebView, cancelMsg: Message, continueMsg: Message) {
        // Sending the cancel message stops the redirect chain.
        cancelMsg.sendToTarget()
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        // Only requests whose URL contains mraid.js are answered here; returning null lets WebView
        // fetch every other resource normally.
        if (!url.contains("mraid.js")) return null

        val handler = mraidView.handler

        // Debug logging is turned on in the page later, through a post to the view's handler.
        handler.post { MraidWebViewClient.enableDebugLogging(mraidView) }

        // The script body comes from the view and is served as UTF-8 JavaScript.
        return WebResourceResponse(
            "application/javascript",
            "UTF-8",
            MraidView.buildMraidPage(mraidView)
        )
    }

    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
        // Returning false lets the web view handle every key event.
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        MraidView.logLevel
        java.lang.String.format("shouldOverrideUrlLoading: %s", url)

        if (url.startsWith("mraid://")) {
            MraidView.handleMraidUrl(mraidView, url)
        } else if (MraidView.isOpenUrl(mraidView, url)) {
            mraidView.openUrl(url, true)
        } else if (MraidView.isCloseUrl(mraidView, url)) {
            mraidView.close()
        } else {
            try {
                val command = URLEncoder.encode(url, "UTF-8")
                mraidView.dispatchCommand(command)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        // Returning true keeps the web view from navigating to any URL itself.
        return true
    }

    companion object {
        /**
         * With a ready timeout, a ready timer ticking once a second runs for readyTimeoutMillis
         * while the close button stays hidden, and that timeout also becomes the expand delay.
         * Without one, the close button shows at once and defaultTimeoutMillis is used as the
         * delay.
         */
        private fun scheduleTimers(mraidView: MraidView) {
            val callbackDelay: Long
            if (mraidView.hasReadyTimeout) {
                mraidView.readyTimer = CountdownTimer(mraidView.readyTimeoutMillis, FinishTimerListener(mraidView), 1000)
                mraidView.readyTimer?.let { synchronized(it) { it.start() } }
                callbackDelay = mraidView.readyTimeoutMillis
                mraidView.closeButton?.visibility = View.GONE
            } else {
                callbackDelay = mraidView.defaultTimeoutMillis
                mraidView.closeButton?.visibility = View.VISIBLE
            }

            // A positive delay starts a 10 ms-tick expand countdown, but only when
            // countdownEnabled is set. A delay of exactly 0 calls onExpand at once. A positive
            // delay without the countdown, or a negative delay, does neither.
            if (callbackDelay > 0 && mraidView.countdownEnabled) {
                mraidView.expandTimer = CountdownTimer(callbackDelay, CountdownTimerListener(mraidView), 10)
                mraidView.expandTimer?.start()
            } else if (callbackDelay == 0L) {
                mraidView.listener?.onExpand()
            }

            val closeDelayMillis = mraidView.closeDelayMillis
            // Only a positive closeDelayMillis starts this countdown.
            if (closeDelayMillis > 0) {
                val closeDelayTimer = CountdownTimer(closeDelayMillis, NoOpTimerListener(mraidView), 10)
                closeDelayTimer.start()
            }
        }

        /**
         * The deferred ready sequence used when handlerPending is set. It always reports 'inline'
         * for non-interstitial views, fires the state-change and ready events, may expand, and
         * reports progress 100. Unlike the block in onPageFinished, it neither changes the state
         * nor applies orientation or max size.
         */
        private fun onPageReady(mraidView: MraidView) {
            val placement = if (mraidView.isInterstitial) "interstitial" else "inline"
            MraidUtils.evaluateJs(mraidView.private_getWebView(), "mraid.setPlacementType('$placement');")
            MraidView.updateCurrentPosition(mraidView)
            MraidView.updateScreenSize(mraidView)
            MraidView.updateViewability(mraidView)
            mraidView.applyLayout()
            mraidView.applyDefaultSize()
            mraidView.fireStateChangeEvent()
            mraidView.runScript("mraid.fireReadyEvent();")
            if (mraidView.autoExpand) {
                mraidView.expand()
            }
            mraidView.reportProgress(100)
        }


        private fun enableDebugLogging(mraidView: MraidView) {

            MraidView.logLevel
            // Sets the page-side MRAID log level to DEBUG.
            MraidUtils.evaluateJs(mraidView.webView, "mraid.logLevel = mraid.LogLevelEnum.DEBUG;")
        }
    }
}
