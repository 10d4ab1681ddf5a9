/*
 * Moves an ad container out of its modal parent into a full-screen RelativeLayout on the
 * activity's decor view, sizes and places it from ResizeProperties, and later puts it back.
 * calculateResize converts dp to pixels and captures the container's screen location on the first
 * resize. It then clamps the position to the screen and below the status bar, and rejects sizes
 * that do not fit. The layout work runs on the UI thread in applyResizedLayout, where the resized
 * flag separates the first resize, which builds the layout and close button, from later ones that
 * only move and size the container. close, called from the close button or from ExpandHandler,
 * posts restoreOriginal, which reinserts the container and returns the state to DEFAULT.
 */
package app.mraid.action

import android.graphics.Rect
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.ixlevia.telmelix.ads.AdLayoutHelper
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import ads.manager.view.AdViewManager
import container.AdContainer
import container.AdContainerView
import js.AdWebView
import logging.VisxLogger
import ui.ButtonFactory
import controls.CloseButtonController
import com.zendelia.visx.sdk.mraid.properties.ResizeProperties

/**
 * Manages MRAID resize functionality.
 * Handles resizing an ad to custom dimensions/position and restoring it to its original state.
 */
class ResizeHandler(
    private val manager: AdViewManager,
    var resizeProperties: ResizeProperties
) {

    /**
     * The WebView, container and modal parent are read from the manager once in init, so views
     * replaced on the manager later are not seen here.
     */
    private val adView: AdWebView?
    private val adContainer: AdContainerView?
    private val parentContainer: AdContainer?

    private var resizeLayout: RelativeLayout? = null
    /**
     * decorView and resizeLayout stay null until the first applyResizedLayout; restoreOriginal
     * detaches the layout but keeps both references.
     */
    private var decorView: ViewGroup? = null

    /**
     * Becomes true at the end of applyResizedLayout and false in restoreOriginal; calculateResize
     * never sets it, so it stays false while the UI task is still queued.
     */
    private var resized: Boolean = false
    private var targetWidth: Int = 0
    private var targetHeight: Int = 0
    private var offsetX: Int = 0
    private var offsetY: Int = 0
    private var positionX: Int = 0
    private var positionY: Int = 0
    /**
     * statusBarHeight changes only when the visible frame's top is nonzero; otherwise the previous
     * value, initially 0, is kept.
     */
    private var statusBarHeight: Int = 0
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * Filled with the container's screen x and y on the first resize and reused unchanged while
     * resized is true.
     */
    private val adContainerLocation: IntArray

    init {
        this.adView = manager.adWebView
        this.adContainer = manager.adViewContainer
        this.parentContainer = manager.modalView
        this.adContainerLocation = intArrayOf(0, 0)
    }

    val isResized: Boolean
        get() = resized

    /**
     * Restore is scheduled only when all of these exist. Otherwise
     * nothing happens and isResized stays true.
     */
    fun close() {
        if (adContainer != null
            && resizeLayout != null && adView != null && parentContainer != null
        ) {
            val activity = manager.activity
            activity?.runOnUiThread(Runnable { this.restoreOriginal() })
        }
    }

    /**
     * Runs on the UI thread and undoes applyResizedLayout in this order: timer, close button, view
     * tree, position, then MRAID state.
     */
    private fun restoreOriginal() {
        if (manager.refreshTimer != null) {
            manager.refreshTimer!!.isSuspended = false
            // The orientation is restored only when originalOrientation holds something other than
            // -999.
            if (manager.refreshTimer!!.originalOrientation != -999) {
                val activity = manager.refreshTimer!!.manager.activity
                activity?.setRequestedOrientation(manager.refreshTimer!!.originalOrientation)
            }
        }
        CloseButtonController.setVisible(manager, false)
        if (resizeLayout != null) {
            // The container leaves the resize layout before the layout leaves the decor view, so
            // the container has no parent when it is added back below.
            resizeLayout!!.removeView(adContainer)
        }
        if (decorView != null) {
            decorView!!.removeView(resizeLayout)
        }
        AdLayoutHelper.updateLayoutParams(adContainer, 0, 0)
        // removeAllViews also drops the close button added at resize time, so only the WebView is
        // put back before the position is reset to 0,0.
        adContainer?.removeAllViews()
        adContainer?.setY(0f)
        adContainer?.setX(0f)
        adContainer?.addView(adView)
        if (parentContainer != null) {
            // The slot depends on what the parent holds: with two children the container goes to
            // index 1; with one child it goes after a child whose id is 10001 and before any other
            // child; an empty parent simply receives it. With any other count the container is not
            // added.
            if (parentContainer.getChildCount() > 0) {
                if (parentContainer.getChildCount() == 2) {
                    parentContainer.addView(adContainer, 1)
                } else if (parentContainer.getChildCount() == 1) {
                    if (parentContainer.getChildAt(0).getId() == 10001) {
                        parentContainer.addView(adContainer)
                    } else {
                        parentContainer.addView(adContainer, 0)
                    }
                }
            } else {
                parentContainer.addView(adContainer)
            }
        }
        adView?.setState(MraidProperties.State.DEFAULT)
        manager.mraidState = MraidProperties.State.DEFAULT
        // Clearing resized lets the next resize build a fresh layout and capture the container
        // location again.
        resized = false
    }

    fun calculateResize() {
        // Density is kept fractional, so 2.75 with a 320 dp width gives 880 px.
        val density = manager.density
        targetWidth = (resizeProperties.width * density).toInt()
        targetHeight = (resizeProperties.height * density).toInt()
        offsetX = (resizeProperties.offsetX * density).toInt()
        offsetY = (resizeProperties.offsetY * density).toInt()

        // The location is captured only while not resized, so a second resize keeps offsets
        // relative to the original spot rather than the moved one.
        if (adContainer != null && !resized) {
            adContainer.getLocationOnScreen(adContainerLocation)
        }
        // Offsets are relative to the container's screen spot before the first resize. With an offset of 10 dp,
        // density 2 and the container at x=100, the result is 120.
        positionX = offsetX + adContainerLocation[0]
        positionY = offsetY + adContainerLocation[1]

        val visibleArea = Rect()
        var activityWindow = if (manager.activity != null)
            manager.activity!!.getWindow()
        else
            null
        if (activityWindow != null) {
            val decorView = activityWindow.getDecorView()
            decorView?.getWindowVisibleDisplayFrame(visibleArea)
        }
        // A nonzero top of the visible frame is taken as a status bar, and that top becomes
        // statusBarHeight.
        if (visibleArea.top != 0) {
            val statusBarArea = Rect()
            activityWindow = if (manager.activity != null)
                manager.activity!!.getWindow()
            else
                null
            if (activityWindow != null) {
                val decorView = activityWindow.getDecorView()
                decorView?.getWindowVisibleDisplayFrame(statusBarArea)
            }
            statusBarHeight = statusBarArea.top
        }

        // Without display metrics both screen sizes are 0, so any positive target size fails the
        // checks that follow.
        val displayMetrics = manager.context.getResources()?.getDisplayMetrics()
        screenWidth = displayMetrics?.widthPixels ?: 0
        screenHeight = displayMetrics?.heightPixels ?: 0

        // Both limits are checked before any clamping; for example, 400 dp at density 3 is 1200
        // px, which is too wide for a 1080 px screen.
        if (targetWidth > screenWidth) {
            logResizeError("The given resize dimensions are larger than the screen.")
            return
        }
        if (targetHeight > screenHeight) {
            logResizeError("The given resize dimensions are larger than the screen.")
            return
        }
        if (positionX < 0) {
            positionX = 0
        } else if (positionX + targetWidth > screenWidth) {
            // Overflow moves the position back by the excess: x 900 with width 300 on a 1080 px
            // screen moves to 780.
            positionX -= positionX + targetWidth - screenWidth
        }
        // The top is kept below the status bar, which can push the bottom out: a 60 px bar, height
        // 1900 and a 1920 px screen give 60 + 1900 = 1960, which triggers the Y error below.
        if (positionY < statusBarHeight) {
            positionY = statusBarHeight
        } else if (positionY + targetHeight > screenHeight) {
            positionY -= positionY + targetHeight - screenHeight
        }
        // These checks use the requested targetWidth and targetHeight.
        if (positionX + targetWidth > screenWidth) {
            logResizeError("The given resize dimensions put the view partially off-screen on X axis.")
            return
        }
        if (positionY + targetHeight > screenHeight) {
            logResizeError("The given resize dimensions put the view partially off-screen on Y axis.")
            return
        }

        // On success the timer task is cancelled and the layout is posted. runOnUiThread runs at
        // once on the UI thread and queues otherwise, so RESIZED may be set before the view moves.
        manager.cancelTimerTask()
        applyResizeOnUiThread()
        if (adView != null) {
            adView.setState(MraidProperties.State.RESIZED)
            manager.mraidState = MraidProperties.State.RESIZED
        }
        VisxLogger.log(
            LogType.REMOTE_LOGGING,
            "ResizeHandler",
            "MraidResizeSuccess",
            VisxLogLevel.DEBUG,
            "initResize",
            manager
        )
    }

    private fun applyResizeOnUiThread() {
        // With no parent or container nothing is posted, yet calculateResize still sets RESIZED
        // and logs success.
        if (parentContainer != null && adContainer != null) {
            val activity = manager.activity
            activity?.runOnUiThread(Runnable { this.applyResizedLayout() })
        }
    }

    private fun applyResizedLayout() {
        if (!resized) {
            val window = if (manager.activity != null)
                manager.activity!!.getWindow()
            else
                null
            // This requires an activity window; the non-null cast throws for a null decor view.
            decorView = window?.getDecorView() as ViewGroup
            resizeLayout = RelativeLayout(manager.context)
            val layoutParams =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            val visibleArea = Rect()
            val resizeWindow = if (manager.activity != null)
                manager.activity!!.getWindow()
            else
                null
            if (resizeWindow != null) {
                val decor = resizeWindow.getDecorView()
                decor?.getWindowVisibleDisplayFrame(visibleArea)
            }
            // The layout's top margin equals statusBarHeight, which is why Y below subtracts it:
            // positionY 300 with a 60 px bar gives y 240 inside a layout that starts at 60.
            if (visibleArea.top != 0) {
                layoutParams.setMargins(0, statusBarHeight, 0, 0)
            }
            if (resizeLayout != null) {
                resizeLayout!!.setLayoutParams(layoutParams)
            }
            decorView?.addView(resizeLayout)
            // The container leaves the modal parent only on the first resize; restoreOriginal puts
            // it back.
            parentContainer?.removeView(adContainer)
        }

        adContainer?.setX(positionX.toFloat())
        adContainer?.setY((positionY - statusBarHeight).toFloat())
        AdLayoutHelper.updateLayoutParams(adContainer, targetWidth, targetHeight)

        if (!resized) {
            if (resizeLayout != null) {
                resizeLayout!!.addView(adContainer)
            }
            // The close button is added once, and later resizes keep the same button.
            adContainer?.addView(createCloseButton())
        }
        resized = true
    }

    private fun createCloseButton(): Button {
        // Clicks run close, which posts the restore of the original layout.
        val button = ButtonFactory.create(manager, adView)
        button.setOnClickListener { this.onCloseClicked() }
        return button
    }

    private fun onCloseClicked() {
        close()
    }

    /**
     * Errors go both to the WebView's own error reporting and to remote logging, and they stop
     * calculateResize before any view or state changes.
     */
    private fun logResizeError(message: String) {
        if (adView != null) {
            adView.logError(message, "initResize")
        }
        VisxLogger.log(
            LogType.REMOTE_LOGGING,
            "ResizeHandler",
            "MraidExpandFailed Error: $message",
            VisxLogLevel.NOTICE,
            "initResize",
            manager
        )
    }
}
