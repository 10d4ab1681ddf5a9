/*
 * An inline MRAID view that places its web view inside itself at full size with a transparent
 * background. If no web view exists, it reports a render failure instead.
 */
package app.mraid

import ads.banner.ClickHandler
import ads.banner.RenderErrorListener
import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import android.widget.FrameLayout

class InlineMraidView(
    context: Context,
    html: String?,
    supportedNativeFeatures: ArrayList<String>,
    renderErrorListener: RenderErrorListener?,
    clickHandler: ClickHandler?
) : MraidView(
    context = context, html = html, isInterstitial = false,
    supportedNativeFeatures = supportedNativeFeatures,
    renderErrorListener,
    clickHandler,
    justShows = false
) {

    init {
        val view = this.webView
        if (view != null) {
            view.setBackgroundColor(Color.TRANSPARENT)
            // MATCH_PARENT in both directions makes the web content fill the banner's own bounds.
            this.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        } else renderErrorListener?.notifyRenderFailed()
    }

    override fun onWebViewReady(webView: WebView) {
        // State 2 is set before the base class handles readiness, so the base code sees that value
        // while it runs.
        state = 2
        super.onWebViewReady(webView)
    }
}
