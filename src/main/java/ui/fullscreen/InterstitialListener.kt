package ui.fullscreen

import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import mraid.MraidRenderListener

/**
 * The full-screen ad's render events: an ad that fails to render leaves the screen; the others need
 * nothing from it.
 */
class InterstitialListener(private val activity: RTBFullscreenActivity) : MraidRenderListener {
    override fun onReady() {}
    override fun onExpand() {}
    override fun onClose() {}
    override fun onResize() {}
    override fun onShowComplete() {}

    override fun onError() {
        activity.runOnUiThread { activity.dismiss() }
    }
}
