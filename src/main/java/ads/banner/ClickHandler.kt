/*
 * Receives MRAID listener callbacks for the banner, and only onError does work: it treats its
 * argument as a URL to open in an outside activity. After a launch, it registers the banner's
 * lifecycle listener to catch the user's return. It then posts click and left-application notices
 * to the delegate on the main thread.
 */
package ads.banner

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import app.mraid.MraidListener
import app.rtb.util.RtbLog

internal class ClickHandler(
    val context: Context,
    val view: BannerView
) : MraidListener {
    override fun onReady() {}

    override fun onError(url: String) {
        try {
            if (URLUtil.isValidUrl(url)) {
                // When nothing can handle the URL, startActivity throws ActivityNotFoundException.
                // The catch below logs it and skips both registration and the notices.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                // Listen for the next resume to report the return to the app.
                val applicationContext = context.applicationContext
                if (applicationContext is Application) {
                    applicationContext.registerActivityLifecycleCallbacks(
                        view.lifecycleListener
                    )
                }

                view.mainHandler.post {
                    notifyUrlOpened(view)
                }
            } else {
                if (RtbLog.isLoggable(6)) {
                    RtbLog.log(6, RtbLog.buildMessage(view.logTag, "Failed to open url: $url"))
                }
            }

        } catch (e: ActivityNotFoundException) {
            if (RtbLog.isLoggable(6)) {
                RtbLog.log(6, RtbLog.buildMessage(view.logTag, "Failed to open url: $url"))
            }
        }
    }

    override fun onExpand() {}

    override fun onClose() {}
    override fun onResize() {}
    override fun onShowComplete() {}

    companion object {
        /**
         * Sends onAdClicked first, then onLeftApplication, each with the banner's network name.
         */
        private fun notifyUrlOpened(view: BannerView) {
            view.delegate.onAdClicked(view.networkName)
            view.delegate.onLeftApplication(view.networkName)
        }
    }
}
