/*
 * Timer task that shows the activity's close button when the ad view lacks a custom close or a
 * native close is forced.
 */
package ui.fullscreen

import android.view.View
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import java.util.TimerTask

internal class FullscreenCloseTask(@JvmField val activity: RTBFullscreenActivity) : TimerTask() {

    companion object {
        fun showCloseButton(activity: RTBFullscreenActivity) {
            val adView = activity.adView
            if ((adView != null && !adView.useCustomClose) || activity.forceNativeClose) {
                activity.closeButton?.visibility = View.VISIBLE
            }
        }
    }

    override fun run() {

        // TimerTask runs on a background thread, so the view change is posted to the UI thread.
        activity.runOnUiThread {
            showCloseButton(activity)
        }
    }
}
