package ui.fullscreen

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import app.mraid.MraidListener
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity

/**
 * The full-screen ad's own commands: its close leaves the screen as the close button does, and a URL
 * it opens (passed to onError, as for the banner's ClickHandler) goes to the browser.
 */
class CloseListener(private val activity: RTBFullscreenActivity) : MraidListener {
    override fun onClose() {
        activity.runOnUiThread { activity.dismiss() }
    }

    override fun onError(url: String?) {
        if (url == null || !URLUtil.isValidUrl(url)) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // no app opens the URL; the ad stays
        }
    }

    override fun onReady() {}
    override fun onExpand() {}
    override fun onResize() {}
    override fun onShowComplete() {}
}
