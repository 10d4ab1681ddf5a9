package js

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import ads.manager.view.AdViewManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import display.DisplayUtils
import events.AdEventListener
import logging.VisxLogger
import mraid.bridge.MraidBridge
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The ad's web view: it runs the ad's markup with the MRAID bridge, hands the ad's script its
 * events, and measures how much of it is on screen while it is shown.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled", "JavascriptInterface")
class AdWebView(context: Context, bridge: MraidBridge?, manager: AdViewManager) : WebView(context) {
    val listenerRef: WeakReference<AdViewManager> = WeakReference(manager)
    val listenerRegistry = ListenerRegistry()

    /** The visible share of the view in percent, as last measured. */
    @Volatile
    var exposureChange: Double = 0.0
        private set

    var loaderThread: LoaderThread? = null

    init {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        if (bridge != null) {
            addJavascriptInterface(bridge, "mraid_bridge")
        } else {
            VisxLogger.log(
                LogType.REMOTE_LOGGING, TAG, "WebViewJSBridgeNotFound", VisxLogLevel.WARNING, "constructor", manager
            )
        }
        visibility = View.INVISIBLE
        setBackgroundColor(Color.TRANSPARENT)
    }

    /** Runs [js] in the page, in the order asked, from any thread. */
    fun evaluateJS(js: String) {
        post { loadUrl("javascript:$js") }
    }

    fun fireEvent(event: String, params: HashMap<String, String>) {
        evaluateJS("mraid.fireEvent('$event', ${JSONObject(params as Map<*, *>)});")
    }

    fun reportError(message: String, action: String) {
        fireEvent("error", hashMapOf("message" to message, "action" to action))
    }

    fun reportWarning(message: String, action: String) {
        fireEvent("warning", hashMapOf("message" to message, "action" to action))
    }

    /** Logs a failure of [method] and reports it to the ad as an error. */
    fun logError(message: String, method: String) {
        VisxLogger.log(LogType.REMOTE_LOGGING, TAG, message, VisxLogLevel.NOTICE, method, listenerRef.get())
        reportError(message, method)
    }

    fun setState(state: MraidProperties.State) {
        evaluateJS("mraid.setState('$state');")
    }

    val absoluteScreenSize: Unit
        get() = evaluateJS("mraid.getAbsoluteScreenSize()")

    /**
     * Sends the ad's position relative to [rootViewRect], in dp, once the view is first laid out.
     */
    fun setDefaultPosition(rootViewRect: Rect) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (width == 0 || height == 0) return
                val coordinates = IntArray(2)
                getLocationOnScreen(coordinates)
                val x = DisplayUtils.pxToDp(coordinates[0] - rootViewRect.left, context)
                val y = DisplayUtils.pxToDp(coordinates[1] - rootViewRect.top, context)
                val w = DisplayUtils.pxToDp(width, context)
                val h = DisplayUtils.pxToDp(height, context)
                evaluateJS("non_mraid.setDefaultPosition('{ \"x\" : $x , \"y\" : $y , \"width\" : $w , \"height\" : $h }');")
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun setViewable(viewable: Boolean) {
        evaluateJS("if(typeof non_mraid !== 'undefined') non_mraid.setViewable($viewable);")
    }

    /** The kind of page element that has the focus; nothing acts on it. */
    fun setFocusedElementType(focus: String) {
        when {
            focus.contains("input") -> Focus.INPUT
            focus.contains("select") -> Focus.SELECT
            else -> null
        }
    }

    enum class Focus { INPUT, SELECT }

    /** Each visibility change replaces the measuring thread; one runs only while the view is shown. */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        stopMeasuring()
        if (visibility == View.VISIBLE && isShown) {
            loaderThread = LoaderThread(this).also { it.start() }
        } else if (changedView == this) {
            setViewable(false)
        }
    }

    override fun onDetachedFromWindow() {
        stopMeasuring()
        for (listener in listenerRegistry.listeners.toList()) listener.onDetached()
        super.onDetachedFromWindow()
    }

    private fun stopMeasuring() {
        loaderThread?.let {
            it.isCancelled = true
            it.interrupt()
        }
        loaderThread = null
    }

    /** Measures the visible share on the main thread and tells the listeners when it changes. */
    internal fun measureExposure() {
        val visible = Rect()
        val area = width.toDouble() * height
        val percent = if (isShown && area > 0 && getGlobalVisibleRect(visible)) {
            visible.width().toDouble() * visible.height() * 100.0 / area
        } else 0.0
        if (percent != exposureChange) {
            exposureChange = percent
            setViewable(percent > 0.0)
            for (listener in listenerRegistry.listeners.toList()) listener.onVisibilityChanged(percent)
        }
    }

    class ListenerRegistry {
        val listeners: MutableList<AdEventListener> = mutableListOf()
    }

    /** Measures the ad's exposure five times a second until it is cancelled. */
    class LoaderThread(private val view: AdWebView) : Thread("AdWebViewExposure") {
        @Volatile
        var isCancelled = false

        init {
            isDaemon = true
        }

        override fun run() {
            try {
                while (!isCancelled) {
                    view.post { if (!isCancelled) view.measureExposure() }
                    sleep(200)
                }
            } catch (e: InterruptedException) {
                isCancelled = true
            }
        }
    }

    companion object {
        const val TAG = "AdWebView"
    }
}
