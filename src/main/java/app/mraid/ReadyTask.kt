/*
 * A timer task that, when run, posts to the view's handler to make the close icon visible.
 */
package app.mraid

import android.view.View
import java.util.TimerTask

class ReadyTask(private val mraidView: MraidView) : TimerTask() {
    override fun run() {
        val handler = mraidView.handler
        // Posting moves the visibility change from the timer thread onto the handler's thread,
        // where views may be touched.
        handler.post { showDelayedView(mraidView) }
    }

    companion object {
        private fun showDelayedView(mraidView: MraidView) {
            if (mraidView.closeIcon != null) mraidView.closeIcon!!.visibility = View.VISIBLE
        }
    }
}
