/*
 * Stand-in for the RTB (melnoto) SDK's MRAID view core, app.mraid.MraidView:
 * only the members that the full-screen ad screen (InterstitialMraidView, RTBFullscreenActivity) calls. It
 * shows the markup it is handed in a WebView and answers the ad's close, useCustomClose and open commands;
 * it runs no MRAID script, measures nothing and fetches no ad.
 */
package app.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.mraid2.MraidCommandParser
import mraid.MraidRenderListener

@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
open class MraidView(
    context: Context,
    html: String?,
    val isInterstitial: Boolean,
    supportedNativeFeatures: ArrayList<String>,
    private val renderListener: MraidRenderListener?,
    private val listener: MraidListener?,
    justShows: Boolean
) : FrameLayout(context) {

    /** 0 loading, 1 shown; the subclasses set their own further states. */
    var state = 0
    var expandedView: View? = null
    /** Set by the ad's useCustomClose command: the ad draws its own close control. */
    var useCustomClose = false
    var laidOut = false
        private set
    private var closeButton: View? = null

    val webView: WebView? = WebView(context).apply {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) = onWebViewReady(view)

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("mraid://")) handleCommand(url)
                return true
            }
        }
        loadDataWithBaseURL(null, html ?: "", "text/html", "UTF-8", null)
    }

    open fun onWebViewReady(webView: WebView) {
        if (state == 0) state = 1
        renderListener?.onReady()
    }

    fun setLaidOutForMraidView(laidOut: Boolean) {
        this.laidOut = laidOut
    }

    /** The host's own close button, hidden while the ad uses its custom close. */
    fun attachCloseButton(button: View) {
        closeButton = button
        if (useCustomClose) button.visibility = View.GONE
    }

    fun handleCommand(url: String) {
        val command = MraidCommandParser.parseCommand(url) ?: return
        when (command["command"]) {
            "close" -> close()
            "useCustomClose" -> {
                useCustomClose = command["useCustomClose"] == "true"
                if (useCustomClose) closeButton?.visibility = View.GONE
            }
            "open" -> listener?.onError(command["url"])
        }
    }

    fun close() {
        listener?.onClose()
    }

    open fun onBackPressed() {
        close()
    }

    fun release() {
        webView?.stopLoading()
        webView?.destroy()
        removeAllViews()
        closeButton = null
    }
}
