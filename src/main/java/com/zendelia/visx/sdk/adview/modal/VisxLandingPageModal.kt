package com.zendelia.visx.sdk.adview.modal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import modal.LandingPageCloseHandler

/**
 * The ad's landing page inside the app (mraid.openInAppView): the page given as "url_key" in a
 * web view over the whole screen; its links stay in it, and back closes it. Without a page it
 * closes at once.
 */
class VisxLandingPageModal : ComponentActivity() {
    var container: FrameLayout? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url_key")
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        val frame = FrameLayout(this)
        frame.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container = frame
        setContentView(frame)
        onBackPressedDispatcher.addCallback(this, LandingPageCloseHandler(this))
        webView.loadUrl(url)
    }
}
