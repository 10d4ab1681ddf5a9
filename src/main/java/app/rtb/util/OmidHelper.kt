package app.rtb.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView

import app.rtb.SdkConfig
import app.rtb.util.RtbLog.formatMessage
import app.rtb.util.RtbLog.isLoggable
import app.rtb.util.RtbLog.logChunked
import app.rtb.util.RtbLog.logWithStack

import com.iab.omid.library.addapptr.Omid
import com.iab.omid.library.addapptr.ScriptInjector
import com.iab.omid.library.addapptr.adsession.AdSession
import com.iab.omid.library.addapptr.adsession.AdSessionConfiguration
import com.iab.omid.library.addapptr.adsession.AdSessionContext
import com.iab.omid.library.addapptr.adsession.CreativeType
import com.iab.omid.library.addapptr.adsession.ImpressionType
import com.iab.omid.library.addapptr.adsession.Owner
import com.iab.omid.library.addapptr.adsession.Partner

import java.io.IOException

/**
 * Singleton helper that creates Open Measurement (OMID) ad sessions and injects the OMSDK JS into ad HTML.
 */
object OmidHelper {
    private val loggingTagProvider = LoggingTagProvider { "OmidHelper" }
    /**
     * Built once, when the object is first used. If createPartner throws IllegalArgumentException,
     * partner stays null for the whole process.
     */
    private val partner = try {
        Partner.createPartner("addapptr", SdkConfig.version)
    } catch (e: IllegalArgumentException) {
        if (isLoggable(Log.ERROR)) {
            logWithStack(Log.ERROR, loggingTagProvider.formatMessage("Error creating partner for OMSDK"), e)
        }
        null
    }
    private var omidScript: String? = null

    /**
     * Creates a new OMID HTML display ad session bound to [webView], or null if creating it fails.
     *
     * @param webView The WebView hosting the ad creative.
     * @return A new AdSession, or null on error.
     */
    fun createAdSession(webView: WebView): AdSession? {
        try {
            // partner may be null here. Anything thrown while building the context or session is
            // caught below and turns into a null result.
            val adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, webView, null, null)
            // Impressions count from the beginning of render, the impression owner is native, and
            // no video event owner is set.
            val config = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.HTML_DISPLAY,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NONE,
                false
            )
            return AdSession.createAdSession(config, adSessionContext)
        } catch (e: Exception) {
            if (isLoggable(Log.ERROR)) {
                logWithStack(Log.ERROR, loggingTagProvider.formatMessage("Error creating AdSession"), e)
            }
        }
        // Reached only when an exception was caught above.
        return null
    }

    /**
     * Injects the loaded OMSDK JS into [html] using OMID's ScriptInjector, and logs an error if OMSDK is not loaded.
     *
     * @param html The ad HTML content into which the SDK script will be injected.
     * @return The HTML with the OMSDK script injected, or the original HTML if injection failed or the SDK is missing.
     */
    fun injectScript(html: String): String {
        var result = html
        // Copies the field once so the check and the injection use the same value.
        val omidScript = omidScript
        // A null or empty script leaves html unchanged, and the original is returned.
        if (omidScript.isNullOrEmpty()) {
            if (isLoggable(Log.ERROR)) {
                logChunked(Log.ERROR, loggingTagProvider.formatMessage("Omid JS not loaded"))
            }
        } else {
            try {
                // add script to html
                result = ScriptInjector.injectScriptContentIntoHtml(omidScript, html)
            } catch (e: Exception) {
                if (isLoggable(Log.ERROR)) {
                    logWithStack(Log.ERROR, loggingTagProvider.formatMessage("Error injecting Omid JS into HTML"), e)
                }
            }
        }
        return result
    }

    /**
     * Activates OMID on the main thread and reads the bundled OMSDK JS from assets, caching it for later script injection.
     *
     * @param context The Android context used to access assets and the OMID activation.
     * @throws IOException If the OMSDK script asset cannot be read.
     */
    @Throws(IOException::class)
    fun loadScript(context: Context) {
        // create new OMID handler and activate it
        val handler = Handler(Looper.getMainLooper())
        // Activation is posted to the main looper, so it runs later and may run after the script
        // below is cached.
        handler.post { activateOmid(context) }

        // read OMID script from file
        val inputStream = context.assets.open("omsdk-v1.js")
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        // The decoded text is cached for every later injectScript call; calling loadScript again
        // replaces it.
        omidScript = String(buffer, charset("UTF-8"))
    }

    private fun activateOmid(context: Context) {
        // Uses the application context rather than the one passed in.
        Omid.activate(context.applicationContext)
        Omid.updateLastActivity()
    }
}
