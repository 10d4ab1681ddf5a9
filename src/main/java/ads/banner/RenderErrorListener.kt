/*
 * Turns an MRAID render error into an onAdFailed call on the banner's delegate, posted to the main
 * thread. Every other render callback is ignored.
 */
package ads.banner

import mraid.MraidRenderListener

internal class RenderErrorListener(
    val banner: BannerView
) : MraidRenderListener {
    override fun onReady() {}
    override fun onExpand() {}
    override fun onClose() {}
    override fun onResize() {}
    override fun onShowComplete() {}

    override fun onError() {
        banner.mainHandler.post {
            notifyRenderFailed(banner)
        }
    }

    companion object {
        private fun notifyRenderFailed(view: BannerView) {
            view.delegate?.onAdFailed("Failed to render the ad", view.networkName)
        }
    }

}
