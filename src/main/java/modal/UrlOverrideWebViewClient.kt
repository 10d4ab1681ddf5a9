/*
 * Keeps every link navigation inside the same web view: each URL is loaded into that view, and
 * returning true stops the default handling.
 */
package modal

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class UrlOverrideWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        view.loadUrl(request.url.toString())
        return true
    }

    /**
     * This is the older string form of the callback, which older platform versions still call, and
     * it is handled the same way.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }

}
