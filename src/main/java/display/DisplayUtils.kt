package display

import ads.manager.view.AdViewManager
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.Size
import android.view.Display
import android.view.View
import android.view.WindowManager
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger
import kotlin.math.roundToInt

/**
 * Screen, view and unit measures of the VIS.X ad views. Positions and sizes handed to the ad's
 * MRAID script are in dp, the rest in pixels.
 */
object DisplayUtils {

    fun pxToDp(px: Int, context: Context): Int = (px / context.resources.displayMetrics.density).roundToInt()

    fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    fun toDip(px: Int, context: Context): Int = pxToDp(px, context)

    fun toDp(px: Int, context: Context): Int = pxToDp(px, context)

    fun toPx(dp: Int, context: Context): Int = dpToPx(dp, context)

    fun getDisplay(context: Context): Display? =
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay

    /** The whole screen's metrics, system bars included. */
    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val metrics = DisplayMetrics()
        getDisplay(activity)?.getRealMetrics(metrics) ?: metrics.setTo(activity.resources.displayMetrics)
        return metrics
    }

    /** The screen size in pixels in the current orientation. */
    fun deviceCurrentDimension(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }

    fun screenSize(manager: AdViewManager): Size = deviceCurrentDimension(manager.context)

    fun screenHeight(activity: Activity): Int = getDisplayMetrics(activity).heightPixels

    /** The part of the view that shows on screen. */
    fun getViewRect(view: View): Rect {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return rect
    }

    /** The view's bounds in window coordinates. */
    fun boundsOf(view: View): Rect {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    /** The anchor's bounds on screen; without an anchor, the screen. */
    fun getParentBounds(context: Context, anchorView: View?): Rect {
        if (anchorView == null) {
            val size = deviceCurrentDimension(context)
            return Rect(0, 0, size.width, size.height)
        }
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + anchorView.width, location[1] + anchorView.height)
    }

    /** The rect in pixels that the web view's default position is measured from: the anchor's bounds. */
    fun computePosition(context: Context, anchorView: View?): Rect = getParentBounds(context, anchorView)

    /** The placement's position in dp relative to its anchor; negative y: above the anchor's top. */
    fun calculatePlacementPosition(manager: AdViewManager): Point {
        val parentBounds = getParentBounds(manager.context, manager.anchorView)
        val location = IntArray(2)
        (manager.modalView ?: manager.adViewContainer)?.getLocationOnScreen(location)
        return Point(
            pxToDp(location[0] - parentBounds.left, manager.context),
            pxToDp(location[1] - parentBounds.top, manager.context)
        )
    }

    /** The ad container's position in dp within the activity's content. */
    fun getAdPosition(manager: AdViewManager): Point {
        val root = IntArray(2)
        getRootView(manager).getLocationOnScreen(root)
        val location = IntArray(2)
        manager.adViewContainer?.getLocationOnScreen(location)
        return Point(pxToDp(location[0] - root[0], manager.context), pxToDp(location[1] - root[1], manager.context))
    }

    /** The ad container's size in dp. */
    fun getAdSize(manager: AdViewManager): Size {
        val container = manager.adViewContainer
        return Size(pxToDp(container?.width ?: 0, manager.context), pxToDp(container?.height ?: 0, manager.context))
    }

    /** The size in pixels the ad may take: its anchor's (or, without one, the screen's). */
    fun getMaxSize(manager: AdViewManager): Size {
        val bounds = getParentBounds(manager.context, manager.anchorView)
        return Size(bounds.width(), bounds.height())
    }

    /**
     * The ad view's size in pixels: the placement's laid-out width, else the anchor's; its
     * laid-out height, else the height it was given in dp.
     */
    fun getAdViewSize(manager: AdViewManager): Size {
        val placement = manager.modalView ?: manager.adViewContainer
        val width = placement?.width?.takeIf { it > 0 } ?: getMaxSize(manager).width
        val height = placement?.height?.takeIf { it > 0 } ?: dpToPx(manager.heightDp, manager.context)
        return Size(width, height)
    }

    /** The activity's content view, or its window's root. */
    fun getRootView(manager: AdViewManager): View {
        val window = manager.activity.window
        return window.findViewById(android.R.id.content) ?: window.decorView
    }

    /** The status bar's height: the top of the window's visible frame. */
    fun getStatusBarHeight(context: Context): Int {
        if (context !is Activity) return 0
        val frame = Rect()
        context.window.decorView.getWindowVisibleDisplayFrame(frame)
        return frame.top
    }

    /** A finishing or destroyed activity gives no measures. */
    fun hasValidContext(context: Context?): Boolean =
        context != null && !(context is Activity && (context.isFinishing || context.isDestroyed))

    fun logContextError(method: String) {
        VisxLogger.logConsole("DisplayUtils.$method: the context is not valid", VisxLogLevel.WARNING)
    }
}
