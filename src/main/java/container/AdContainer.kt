package container

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.webkit.WebView
import android.widget.LinearLayout

/**
 * The VIS.X placement as the app lays it out: the ad label on top (id 10001), the ad's container
 * view, and the advertiser's brand markup below it (id 10002). Label and markup are small web
 * views.
 */
class AdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** The ad label's web view, once a label was set. */
    var primaryWebView: WebView? = null
        private set

    /** The brand markup's web view, once markup was set. */
    var secondaryWebView: WebView? = null
        private set

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /** Shows the label text above the ad; an empty label removes it. */
    fun setAdLabel(label: String) {
        primaryWebView = replace(primaryWebView, LABEL_ID, label.isNotEmpty(), 0)
        primaryWebView?.loadDataWithBaseURL(null, TextUtils.htmlEncode(label), "text/html", "utf-8", null)
    }

    /** Shows the advertiser's markup below the ad; empty markup removes it. */
    fun setBrandMarkup(html: String) {
        secondaryWebView = replace(secondaryWebView, BRAND_MARKUP_ID, html.isNotEmpty(), -1)
        secondaryWebView?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    private fun replace(old: WebView?, id: Int, show: Boolean, index: Int): WebView? {
        if (old != null) {
            removeView(old)
            old.destroy()
        }
        if (!show) return null
        val webView = WebView(context)
        webView.id = id
        webView.setBackgroundColor(0)
        addView(webView, index, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        return webView
    }

    companion object {
        const val LABEL_ID = 10001
        const val BRAND_MARKUP_ID = 10002
    }
}
