package app.mraid.action

import android.app.AlertDialog
import android.content.DialogInterface
import ads.manager.view.AdViewManager
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import com.zendelia.visx.sdk.mraid.properties.ExitAlertData
import navigation.UrlHandler

/**
 * Handles showing confirmation dialogs before opening links,
 * and opening the decoded URL with the matching tracking calls.
 */
internal object ExternalLinkDialog {

    /**
     * Decodes and opens a URL through UrlHandler. When it was handled, reports that the
     * application was left and the landing page opened. Interstitial or expanded ads are
     * closed afterwards.
     */
    fun openLink(manager: AdViewManager, urlString: String, useDefault: Boolean) {
        // Interstitials report the pending close before the link is handled, because they are
        // closed below whether or not the handler opens the URL.
        if (manager.interstitial) {
            manager.actionTracker.onInterstitialWillBeClosed()
            manager.actionTrackerImpl.onInterstitialWillBeClosed()
        }
        var name: String? = urlString
        try {
            // Percent escapes and "+" are decoded, so "a%20b+c" becomes "a b c". On failure the
            // raw string is used.
            name = URLDecoder.decode(urlString, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // Ignore decoding error and attempt to open link as-is.
        } catch (e: IllegalArgumentException) {
            // Malformed escape sequence; open link as-is.
        }
        val openLandingPage = UrlHandler.handleUrl(manager, name ?: "", useDefault)
        // Left-application and landing-page events are sent only when the handler reports it
        // opened the URL. Each event goes to both trackers.
        if (openLandingPage) {
            manager.actionTracker.onAdLeftApplication()
            manager.actionTrackerImpl.onAdLeftApplication()
            manager.actionTracker.onLandingPageOpened(true)
            manager.actionTrackerImpl.onLandingPageOpened(true)
        }
        if (manager.interstitial) {
            manager.notifyAdClosed()
        } else if (manager.mraidState === MraidProperties.State.EXPANDED) {
            manager.notifyAdClosed()
        }
    }

    /**
     * Shows a confirmation dialog (title, message, positive/negative buttons)
     * and opens the link when the user confirms.
     */
    fun showConfirmDialog(
        manager: AdViewManager,
        data: ExitAlertData,
        urlToOpen: String,
        useDefaultApp: Boolean
    ) {
        val builder = AlertDialog.Builder(manager.context)
        builder.setTitle(data.title)
        builder.setMessage(data.message)
        // The link opens only from the positive button. The negative button just dismisses, so no
        // tracking or closing happens.
        builder.setPositiveButton(data.positiveText) { dialog, which ->
            openLink(manager, urlToOpen, useDefaultApp)
        }
        builder.setNegativeButton(
            data.negativeText,
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        builder.show()
    }
}
