/*
 * Hosts ad creative script in a WebView and talks to the page only by posting "javascript:" URLs
 * that call the page's mraid and non_mraid objects, reporting events, state, size, default
 * position and viewability. The view starts invisible and transparent, with JavaScript and
 * unprompted media playback enabled, and exposes the bridge to the page as "mraid_bridge" when one
 * is given. Each change to VISIBLE starts a new ExposureThread that gets the view and a weak
 * manager reference. Hiding asks the running thread to stop and reports the view as not viewable,
 * and detaching also interrupts it. Size changes are sent in dp, held back while an animation
 * runs, and sent once when it ends.
 */
package com.zendelia.visx.sdk.adview.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogEvent
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import exposure.ExposureObservable
import bridge.MraidBridge
import logging.VisxLogger as RemoteLogger
import java.lang.ref.WeakReference
import org.json.JSONObject
import display.DisplayUtils
import manager.VisxAdSDKManager
import tracking.ExposureThread
import formatting.NumberFormatter

@SuppressLint("ViewConstructor")
class VisxAdView(context: Context, mraidBridge: MraidBridge?, visxAdSDKManager: VisxAdSDKManager) : WebView(context) {
    val density: Float = context.resources.displayMetrics.density
    /**
     * Held weakly so this view does not keep the manager alive; the same reference is handed to
     * every ExposureThread.
     */
    private val managerRef: WeakReference<VisxAdSDKManager> = WeakReference(visxAdSDKManager)
    val exposureChangeObservable: ExposureObservable = ExposureObservable()

    /**
     * Written by the animation callbacks and read in onSizeChanged; volatile makes a write visible
     * to any thread that reads the flag.
     */
    @Volatile
    var animating: Boolean = false

    init {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false

        // Without a bridge the page has no mraid_bridge object; only a warning is logged remotely
        // and setup goes on.
        if (mraidBridge != null) {
            addJavascriptInterface(mraidBridge, "mraid_bridge")
        } else {
            RemoteLogger.log(
                LogType.REMOTE_LOGGING,
                TAG,
                VisxLogEvent.WEB_VIEW_JS_BRIDGE_NOT_FOUND.message,
                VisxLogLevel.WARNING,
                "constructor",
                visxAdSDKManager
            )
        }

        // Starting hidden means the later switch to VISIBLE goes through onVisibilityChanged,
        // which is what starts exposure tracking.
        visibility = View.INVISIBLE
        setBackgroundColor(Color.TRANSPARENT)
    }

    var exposureThread: ExposureThread? = null

    /**
     * Falls back to 0.0 when no thread is running or it has no state yet.
     */
    val exposureChange: Double
        get() = exposureThread?.exposureState?.exposureChange ?: 0.0

    private fun fireEvent(event: String, eventData: HashMap<String, String>) {
        // The map becomes a JSON object literal placed unquoted as the second argument, e.g.
        // message "m" and action "a" give mraid.fireEvent('error', {"message":"m","action":"a"})
        // in some key order; the event name sits inside single quotes.
        val json = JSONObject(eventData as Map<*, *>).toString()
        evaluateScript("mraid.fireEvent('$event', $json);")
    }

    fun setState(state: MraidProperties.State) {
        evaluateScript("mraid.setState('$state');")
    }

    fun setExposedPercentage(exposedPercentage: Double) {
        val observable = exposureChangeObservable
        // Listeners are told only when the value differs from the last stored one, so repeated
        // readings cause no calls.
        if (exposedPercentage != observable.exposedPercentage) {
            observable.exposedPercentage = exposedPercentage
            for (listener in observable.listeners) {
                listener.onExposureChange(exposedPercentage)
            }
        }
    }

    @Suppress("unused")
    fun fireWarning(message: String, action: String) {
        val eventData = HashMap<String, String>()
        eventData["message"] = message
        eventData["action"] = action
        fireEvent("warning", eventData)
    }

    fun fireError(message: String, action: String) {
        val eventData: HashMap<String, String> = HashMap()
        eventData["message"] = message
        eventData["action"] = action
        fireEvent("error", eventData)
    }

    fun evaluateScript(jsCode: String) {
        // Posting defers loadUrl to the UI thread in post order, so callers such as the exposure
        // thread can use it; nothing is returned from the script.
        this@VisxAdView.post { loadUrl("javascript:$jsCode") }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    @SuppressLint("NewApi")
    public override fun onAnimationStart() {
        super.onAnimationStart()
        animating = true
    }

    @SuppressLint("NewApi")
    public override fun onAnimationEnd() {
        super.onAnimationEnd()
        animating = false
        // onSizeChanged skips reporting while animating, so the final size is sent here; e.g.
        // width 640 px at density 2.0 is sent as 320.
        evaluateScript("mraid.fireEvent('sizeChange', {'width':${NumberFormatter.format(width / density)}, 'height':${NumberFormatter.format(height / density)}});")
    }

    public override fun onDetachedFromWindow() {
        // The stop flag plus interrupt ends a thread that may be sleeping; clearing the field lets
        // the next VISIBLE create a fresh thread.
        if (exposureThread?.isAlive == true) {
            exposureThread?.stopRequested = true
            exposureThread?.interrupt()
            exposureThread = null
        }
        super.onDetachedFromWindow()
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Skips the first layout (old size 0) and sizes during animation; e.g. w 900 at density
        // 3.0 is sent as 300.
        if (oldw != 0 && oldh != 0 && !animating) {
            evaluateScript("mraid.fireEvent('sizeChange', {'width':${NumberFormatter.format(w / density)}, 'height':${NumberFormatter.format(h / density)}});")
        }
    }

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // A running thread is only flagged to stop here, then replaced, so the field never holds
        // more than one thread.
        if (exposureThread?.isAlive == true) {
            exposureThread?.stopRequested = true
            exposureThread = null
        }

        if (visibility == View.VISIBLE) {
            exposureThread = ExposureThread(this, managerRef)
            exposureThread?.start()
        } else {
            setViewable(false)
        }
    }

    /**
     * Each read posts the script call and yields Unit.
     */
    val absoluteScreenSize: Unit
        get() = evaluateScript("mraid.getAbsoluteScreenSize()")

    fun setDefaultPosition(rootViewRect: Rect) {
        // One-shot listener that removes itself after the first layout with a nonzero size.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val coordinates = IntArray(2)
                getLocationOnScreen(coordinates)
                // Returning before removal keeps the listener for the next layout pass.
                if (width == 0 || height == 0) return

                // The offset from the root rect's top-left corner, in pixels, is converted to dp.
                val x = DisplayUtils.pxToDp(coordinates[0] - rootViewRect.left, context)
                val y = DisplayUtils.pxToDp(coordinates[1] - rootViewRect.top, context)
                val widthDp = DisplayUtils.pxToDp(width, context)
                val heightDp = DisplayUtils.pxToDp(height, context)

                // Passed to the page as a single-quoted string, not an object.
                val json = "{ \"x\" : $x , \"y\" : $y , \"width\" : $widthDp , \"height\" : $heightDp }";
                evaluateScript("non_mraid.setDefaultPosition('${json}');")
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun setViewable(viewable: Boolean) {
        // The typeof guard keeps pages without non_mraid from throwing a script error.
        evaluateScript("if(typeof non_mraid !== 'undefined') \tnon_mraid.setViewable(" + viewable + ");")
    }

    fun setFocusedElementType(focus: String) {
        // The resolved focus type is not used further.
        when {
            // "input" is tested first, so a string with both words maps to INPUT.
            focus.contains("input") -> Focus.INPUT
            focus.contains("select") -> Focus.SELECT
            else -> null
        }
    }

    enum class Focus {
        INPUT,
        SELECT
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
    }

    companion object {
        const val TAG = "VisxAdView"
    }
}
