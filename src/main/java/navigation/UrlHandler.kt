package navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import ads.manager.view.AdViewManager
import logging.VisxLogger

/**
 * Opens the ad's links outside the app and names the app for the ad request.
 */
object UrlHandler {

    /**
     * Opens [url] in another app. With [useDefault] a web link goes to the default browser;
     * otherwise any app that handles the link (a store, a dialer) may take it. Returns whether an
     * app was started.
     */
    @JvmStatic
    fun handleUrl(manager: AdViewManager, url: String, useDefault: Boolean): Boolean {
        if (url.isBlank()) return false
        val uri = Uri.parse(url.trim())
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        if (useDefault && (uri.scheme == "http" || uri.scheme == "https")) {
            intent.selector = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
        }
        val context = manager.context
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            VisxLogger.d("No app opens $url: ${e.message}")
            false
        }
    }

    /** The app's label, or null when the package manager cannot give it. */
    @JvmStatic
    fun getAppName(context: Context): String? = try {
        context.applicationInfo.loadLabel(context.packageManager).toString()
    } catch (e: RuntimeException) {
        null
    }
}
