/*
 * Shows an extra HTML ad as a sticky overlay on the activity's window and slides it in or out. The
 * width and height strings are parsed once at construction and multiplied by manager.density to
 * get pixel sizes. buildLayout adds a container at the anchor's window Y to the decor view and
 * puts a sized sticky layout inside it, holding the WebView and a close button. It then waits for
 * the first global layout pass: that pass sets measuredHeight and slideOffset, slides the sticky
 * in (or out when the MRAID state is resized or expanded), and sets layoutReady. After that,
 * showBrandedTakeover animates in directly, and the close button slides the sticky out and fires
 * an MRAID event.
 */
package elnetro

import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import ads.manager.view.AdViewManager
import app.math.roundFloatToInt
import display.DisplayUtils
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import omid.FriendlyObstructionListener
import logging.VisxLogger
import ui.ButtonFactory
import util.NumberParser

/**
 * Manages the display and lifecycle of the companion "sticky" ad.
 *
 * A companion sticky ad is an additional HTML ad.
 * It can slide into view from different directions (bottom-to-top, left-to-right,
 * right-to-left) and can slide back out when dismissed.
 *
 */
class CompanionHandler(
    private val manager: AdViewManager,
    private val html: String,
    width: String,
    height: String,
) {

    /**
     * Created on the first buildLayout and reused on later builds.
     */
    var webView: WebView? = null
    var stickyLayout: RelativeLayout? = null
    var containerLayout: RelativeLayout? = null
    /**
     * Target translationY for sliding in, set on each global layout pass; sliding out adds the
     * sticky's own height to it.
     */
    var slideOffset = 0f
    /**
     * The container's measured height, taken on the layout pass; animateIn places the sticky's Y
     * at this value minus scaledHeight.
     */
    var measuredHeight = 0
    /**
     * Becomes true after the first layout callback, and from then on showBrandedTakeover animates
     * instead of building.
     */
    var layoutReady = false
    /**
     * Kept with layoutObserver so animateIn can unregister the listener once the slide starts.
     */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var layoutObserver: ViewTreeObserver? = null

    /**
     * Pixel size from parseSize times density, for example "50" at density 3.0 gives 150f;
     * non-numeric or non-positive input gives 0f.
     */
    private val scaledHeight: Float
    private val scaledWidth: Float

    /**
     * Assigned only inside buildLayout, so hideSticky checks isInitialized before touching it.
     */
    lateinit var closeButton: Button
    /**
     * Cleared after the first layout callback, so a later layout pass that still reaches the
     * listener does not slide in again.
     */
    var pendingSlide = true
    /**
     * Set to false when the close button is tapped and adWebView exists.
     */
    var closable = true

    init {
        scaledHeight = parseSize(height) * manager.density
        scaledWidth = parseSize(width) * manager.density
        setUp()
    }

    /**
     * Posts to the UI thread and sets the sticky, web view, close button and container to GONE;
     * does nothing if manager.activity is null.
     */
    fun hideSticky() {
        manager.activity?.runOnUiThread {
            stickyLayout?.visibility = View.GONE
            webView?.visibility = View.GONE
            if (::closeButton.isInitialized) closeButton.visibility = View.GONE
            containerLayout?.visibility = View.GONE
        }
    }

    /**
     * Builds while the first layout pass has not yet run, otherwise animates the existing sticky;
     * the anchor value is passed on as the slide direction.
     */
    fun showBrandedTakeover(stickyAnimation: String, anchor: String) {
        if (!layoutReady) {
            manager.activity?.runOnUiThread { buildLayout(anchor) }
        } else if (stickyLayout != null) {
            manager.activity?.runOnUiThread { animateIn(anchor) }
        } else {
            // Reached only when layout is ready but no sticky layout exists; logs a remote notice
            // and shows nothing.
            VisxLogger.log(
                LogType.REMOTE_LOGGING, TAG,
                "BrandedTakeoverFailed : Branded takeover not initialized",
                VisxLogLevel.NOTICE, "showBrandedTakeoverSticky", manager
            )
        }
    }

    /**
     * Must run on the UI thread, as both callers post it there; slide is kept for the layout
     * listener, which hands it to animateIn.
     */
    fun buildLayout(slide: String) {
        // Create the web view for html companion ad
        if (webView == null) {
            webView = WebView(manager.context)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; web_params below replaces
            // them.
            webView!!.layoutParams = LinearLayout.LayoutParams(-1, -2)
        }

        webView!!.id = 51
        webView!!.setBackgroundColor(0)
        webView!!.settings.javaScriptEnabled = true

        if (stickyLayout == null) {
            stickyLayout = RelativeLayout(manager.context)
        }

        // Both start invisible, and this method never makes them visible again.
        webView!!.visibility = View.INVISIBLE
        stickyLayout!!.visibility = View.INVISIBLE

        // Set the dimensions of the sticky layout and the web view
        val sticky_params = LinearLayout.LayoutParams(
            roundFloatToInt(scaledWidth),
            roundFloatToInt(scaledHeight)
        )
        // The web view fills the sticky layout, which carries the pixel width and height.
        val web_params = LinearLayout.LayoutParams(-1, -1)
        stickyLayout!!.layoutParams = sticky_params
        webView!!.layoutParams = web_params

        // Create the layout to properly place the companion ad on screen
        val window = manager.activity?.window
        val decorView: View? = window?.decorView
        // The cast has no null check, so this method requires an activity with a window.
        val contentView = decorView as ViewGroup

        // Get anchor view height; fall back to full screen height (minus status bar) if not found
        containerLayout = RelativeLayout(manager.context)
        // Receives window coordinates; only the Y value is used, to place the container.
        val xy = IntArray(2)
        val customViewHeight: Int
        if (manager.anchorView != null) {
            customViewHeight = manager.anchorView!!.height
            manager.anchorView?.getLocationInWindow(xy)
        } else {
            // Without an anchor, the decor view's height minus the status bar is used, for example
            // 2000 - 60 = 1940.
            customViewHeight = contentView.height - DisplayUtils.getStatusBarHeight(manager.context)
            contentView.getLocationInWindow(xy)
        }

        // Despite the name, this is the container height. A RecyclerView anchor keeps its full
        // height, while other anchors lose the status bar. For example, 1000 - 60 + viewportHeight 0
        // gives 940.
        val statusBarHeight =
            if (manager.anchorView is androidx.recyclerview.widget.RecyclerView) {
                customViewHeight + manager.viewportHeight
            } else {
                customViewHeight - DisplayUtils.getStatusBarHeight(manager.context) + manager.viewportHeight
            }

        // Full width; the height is the value derived above.
        val constraintParams = RelativeLayout.LayoutParams(-1, statusBarHeight)
        containerLayout!!.layoutParams = constraintParams
        // Added to the decor view, so the container overlays the whole window instead of living in
        // the app's layout.
        contentView.addView(containerLayout)
        // Moves the container so its top lines up with the anchor (or content view) top in window
        // coordinates.
        containerLayout!!.y = xy[1].toFloat()

        // Create OMID friendly obstruction for the container layout
        createContainerOmidObstruction()

        layoutObserver = containerLayout!!.viewTreeObserver
        val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {

            // Falls back to 0 if the container is gone.
            measuredHeight = containerLayout?.measuredHeight ?: 0

            if (manager.anchorView !is RecyclerView) {

                // Resting Y for the slide. For example, root height 1920 - scaledHeight 300 -
                // viewportHeight 0 gives 1620.
                slideOffset = (DisplayUtils.getRootView(
                    manager
                ).height.toFloat() - scaledHeight) - manager.viewportHeight

            } else {

                // A RecyclerView anchor uses the container height instead, for example 940 - 300 -
                // 0 = 640.
                slideOffset = ((containerLayout?.measuredHeight ?: 0) - scaledHeight) - manager.viewportHeight
            }

            // While the main ad is resized or expanded, the companion slides out instead of in.
            if ((manager.mraidState == MraidProperties.State.RESIZED
                || manager.mraidState == MraidProperties.State.EXPANDED)
            ) {

                Log.i("VISX_SDK --->", "CompanionHandler dismissed, state resize or expand")
                animateSlide("rising-up")

            } else if(pendingSlide) {

                animateIn(slide)
            }

            // Set after either branch, so a resized or expanded state also counts as ready.
            layoutReady = true
            pendingSlide = false
        }

        layoutListener = onGlobalLayoutListener
        layoutObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)

        // The load is posted to the web view's queue, so it runs after the view is attached below.
        loadHtml()

        // Add the web view to the parent layout
        stickyLayout!!.addView(webView)
        containerLayout!!.addView(stickyLayout)

        // Adds a close button
        createCloseButton()
        // Added after the web view, so the RelativeLayout draws it above the ad content.
        stickyLayout!!.addView(closeButton)
    }

    fun setUp() {
    }

    /**
     * Registers the container as a friendly OMID obstruction with purpose OTHER on its layout
     * passes; does nothing when there is no container.
     */
    private fun createContainerOmidObstruction() {

        val anchorMirror = containerLayout
        val omidAdSession = manager.omidAdSession
        val friendlyObstruction = FriendlyObstructionPurpose.OTHER

        anchorMirror?.also {

            anchorMirror.viewTreeObserver?.apply {

                addOnGlobalLayoutListener(
                    FriendlyObstructionListener(
                        anchorMirror,
                        omidAdSession,
                        friendlyObstruction,
                        "Transparent Anchor View Mirror for CompanionAd"
                    )
                )
            }
        }
    }

    fun loadHtml() {

        val data = html.toByteArray(Charsets.UTF_8)
        // The HTML is UTF-8 encoded and then base64 encoded without padding, matching the "base64"
        // encoding given to loadData.
        val base64Html = Base64.encodeToString(data, Base64.NO_PADDING)

        webView?.post {
            webView?.loadData(base64Html, "text/html; charset=utf-8", "base64")
        }
    }

    fun createCloseButton() {
        // The factory receives the web view along with the manager.
        closeButton = ButtonFactory.createButton(manager, webView)
        closeButton.setOnClickListener(View.OnClickListener { v: View? ->
            animateSlide("rising-up")
            manager.adWebView?.run {
                evaluateJS("mraid.fireEvent('visxStickyIsClosed');")
                closable = false
            }
        })
    }

    /**
     * Accepts "rising-up", "left-to-right" and "right-to-left"; any other value, or a missing
     * sticky layout, does nothing.
     */
    fun animateSlide(direction: String) {
        val sticky = stickyLayout ?: return
        when (direction) {

            "rising-up" -> {

                // Animates translationY to slideOffset plus the sticky's height over 500 ms, for
                // example 1620 + 300 = 1920; HideViewsOnEndListener is attached to this slide.
                sticky.animate()
                    .setListener(HideViewsOnEndListener(this))
                    .translationY(
                        slideOffset
                                + sticky.height
                    )
                    .duration = 500
            }

            "left-to-right", "right-to-left" -> {

                // Moves one width right or left over 500 ms, with no listener attached.
                sticky.animate().translationX(
                    if (direction == "left-to-right") sticky.width.toFloat() else -sticky.width.toFloat()
                ).duration = 500
            }

            else -> {

            }
        }
    }

    /**
     * Removes the layout listener, places the sticky, starts the slide, then logs and fires the
     * displayed event.
     */
    fun animateIn(slide: String) {

        layoutObserver?.run {
            layoutListener?.run {

                // A ViewTreeObserver that is no longer alive throws when used, so removal happens
                // only while it is alive.
                if (layoutObserver!!.isAlive) {
                    layoutObserver!!.removeOnGlobalLayoutListener(layoutListener)
                    layoutListener = null
                    layoutObserver = null
                }

            }
        }

        stickyLayout?.run {

            // Bottom-aligns the sticky in the container, for example 940 - 300 = 640.
            setY(measuredHeight - scaledHeight)
            // Used for left and right slide-ins
            setX(0f)

            when (slide) {

                "left-to-right" -> {

                    // Starts one width off to the left; animating translationX to 0 brings it back
                    // to its layout position.
                    setX(-this.width.toFloat())

                    animate().setListener(ViewShowListener(this@CompanionHandler))
                        .translationX(0f)
                        .duration = 500
                }

                "right-to-left" -> {

                    // Starts one width off to the right.
                    setX(this.width.toFloat())

                    animate().setListener(ViewShowListener(this@CompanionHandler))
                        .translationX(0f)
                        .duration = 500
                }

                else -> {

                    // Any other direction starts one own-height below the bottom-aligned spot and
                    // rises to slideOffset; this branch uses ViewShowStartListener.
                    setY(measuredHeight - scaledHeight + height)

                    animate().setListener(ViewShowStartListener(this@CompanionHandler))
                        .translationY(slideOffset)
                        .duration = 500
                }
            }
        }

        // Report the successful display
        VisxLogger.log(
            LogType.REMOTE_LOGGING,
            TAG,
            "BrandedTakeoverSuccess",
            VisxLogLevel.DEBUG,
            "showBrandedTakeoverSticky",
            manager
        )

        // The displayed event reaches the ad's script only if adWebView exists.
        manager.adWebView?.run {

            evaluateJS("mraid.fireEvent('visxStickyIsDisplayed');")
        }
    }

    companion object {

        private const val TAG = "CompanionHandler"

        @JvmStatic
        fun parseSize(value: String): Int {

            return try {

                // Returns 0 for non-positive values, otherwise the parsed number truncated by
                // toInt, for example "-5" gives 0.
                if(NumberParser.parse(value) <= 0) 0 else NumberParser.parse(value).toInt()

            } catch (ex: NumberFormatException) {

                // A NumberFormatException from parsing gives 0 after this warning.
                Log.w("VISX_SDK --->", "Value for CompanionHandler size is not number")
                0
            }
        }
    }
}
