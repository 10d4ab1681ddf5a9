/*
 * A full-screen MRAID view that shows its web view on a black background, reports an error when no
 * web view exists, and marks itself laid out once the web view is ready.
 */
package app.mraid

import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import ui.fullscreen.CloseListener
import ui.fullscreen.InterstitialListener

class InterstitialMraidView(
    context: Context,
    html: String?,
    supportedNativeFeatures: ArrayList<String>,
    interstitialListener: InterstitialListener?,
    closeListener: CloseListener?,
) : MraidView(
    context = context, html = html, isInterstitial = true,
    supportedNativeFeatures = supportedNativeFeatures,
    interstitialListener,
    closeListener,
    justShows = true
) {
    init {
        webView?.setBackgroundColor(Color.BLACK)
        // When webView is null, the listener's onError is called instead of a view being added.
        webView?.let { this.addView(it) } ?: interstitialListener?.onError()
    }

    override fun onBackPressed() {
        // Back moves the state to 4 only when the state is 1 and no expanded view is showing; the
        // base class then handles the press either way.
        if (state == 1 && expandedView == null) {
            state = 4
        }
        super.onBackPressed()
    }

    override fun onWebViewReady(webView: WebView) {
        super.onWebViewReady(webView)
        // The laid-out flag is set only after the base class has finished its readiness handling.
        setLaidOutForMraidView(true)
    }
}
