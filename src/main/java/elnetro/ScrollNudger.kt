/*
 * Schedules a one-pixel vertical scroll of a scrollable anchor 150 ms later. The Timer thread
 * posts it to the view's UI queue, and any error from scrollBy is logged.
 */
package elnetro

import ads.manager.view.AdViewManager
import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import java.util.TimerTask
import logging.VisxLogger

object ScrollNudger {

    @JvmStatic
    fun prepare(manager: AdViewManager) {

    }

    fun scheduleScrollNudge(anchor: View) {

        // A RecyclerView qualifies only when it has children, while NestedScrollView and
        // ScrollView always qualify.
        val shouldScroll: Boolean =
            if (anchor is RecyclerView && anchor.childCount > 0
                || anchor is NestedScrollView
                || anchor is ScrollView) true
            else false

        if (shouldScroll) {

            // Each call creates a new Timer for a single run.
            Timer().schedule(ScrollNudgeTask(anchor), 150)
        }
    }

    class ScrollNudgeTask(private val anchor: View) : TimerTask() {

        override fun run() {
            // scrollBy runs on the view's UI thread, not on the Timer thread.
            anchor.post {
                try {

                    anchor.scrollBy(0, 1)

                } catch (ex: Throwable) {

                    VisxLogger.debug("VJ_TEST " + ex)
                }
            }
        }
    }
}
