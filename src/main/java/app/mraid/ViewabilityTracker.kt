/*
 * Polls a view every 250 ms while it is attached, works out what percentage of its area is visible
 * on screen, and calls the callback only when that percentage changes. Attaching the view restarts
 * polling and detaching it stops polling.
 */
package app.mraid

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import com.melnoto.sdk.viewability.ViewabilityDelegate

class ViewabilityTracker(private val callback: ViewabilityDelegate, view: View) {

    /**
     * Checks run on the current thread's looper, or on the main looper when the thread has none.
     */
    private val handler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var trackedView: View? = view
    private var visiblePercent: Int = 0
    private val checkRunnable = Runnable {
        val view = trackedView
        var visiblePercent: Int = 0
        if (null != view) {
            if (view.visibility == View.VISIBLE) { // only check if it's visible
                val rect = Rect()
                if (view.getGlobalVisibleRect(rect)) {
                    // Areas are computed as Long, so large views cannot overflow Int.
                    val visibleArea = rect.height() * rect.width().toLong()
                    val totalArea = view.height * view.width.toLong()
                    if (totalArea > 0)
                        // Integer division truncates: 1080x960 visible out of 1080x1920 gives 50.
                        // A hidden, off-screen or zero-size view gives 0.
                        visiblePercent = (100 * visibleArea / totalArea).toInt()
                }
            }
        }
        // The callback fires only when the percentage changes. Checks repeat every 250 ms
        // while the view is attached to a window.
        if (this.visiblePercent != visiblePercent) {
            // The stored value starts at 0, so a view that is hidden from the start triggers no
            // callback until it shows.
            this.visiblePercent = visiblePercent
            callback.invoke(visiblePercent)
        }
        // Rescheduling only while attached ends the loop once the view leaves the window.
        if (view?.isAttachedToWindow == true) scheduleCheck()
    }

    init {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removing any queued check first keeps only one check pending after repeated
                // attaches.
                handler.removeCallbacks(checkRunnable)
                scheduleCheck()
            }

            override fun onViewDetachedFromWindow(v: View) {
                handler.removeCallbacks(checkRunnable)
            }
        })
        // The first check is posted even if the view is not attached yet; it reschedules only if
        // the view is attached by then.
        scheduleCheck()
    }

    private fun scheduleCheck() {
        handler.postDelayed(checkRunnable, 250L)
    }

}
