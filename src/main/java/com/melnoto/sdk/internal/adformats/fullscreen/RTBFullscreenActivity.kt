/*
 * Hosts a fullscreen MRAID ad. onCreate reads the markup from the static adMarkup and two intent
 * extras, puts an InterstitialMraidView into the layout's ad container, and may schedule a delayed
 * close-button task. Back press and closeAd both route to dismiss, which tears down the view,
 * clears the markup, broadcasts a finish action and ends the activity. onDestroy stops any pending
 * close timer.
 */
package com.melnoto.sdk.internal.adformats.fullscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import app.mraid.InterstitialMraidView
import app.rtb.LayoutResources
import app.rtb.ViewIds
import app.rtb.util.LogTag
import java.util.Timer
import ui.fullscreen.CloseListener
import ui.fullscreen.FullscreenCloseTask
import ui.fullscreen.InterstitialListener

class RTBFullscreenActivity : Activity() {
    private val tagProvider: LogTag = LogTag { "RTBFullscreenActivity" }
    internal var adView: InterstitialMraidView? = null
    internal var closeButton: Button? = null
    private var closeButtonDelay = 0
    private var closeTimer: Timer? = null
    internal var forceNativeClose = false
    private val eventListener = InterstitialListener(this)
    private val closeListener = CloseListener(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutResources.fullscreenLayout)
        val intent = intent
        // Delay in seconds; the default of 0 means no native close button and no timer are set up.
        closeButtonDelay = intent.getIntExtra("Close_button_delay", 0)
        forceNativeClose = intent.getBooleanExtra("Force_native_close_button", false)
        adView = InterstitialMraidView(this, adMarkup, ArrayList(), eventListener, closeListener)
        val xmlFrame = findViewById<FrameLayout>(ViewIds.adContainer)
        xmlFrame.addView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        createCloseButtonTask()
    }

    private fun createCloseButtonTask() {
        if (closeButtonDelay != 0) {
            // A native button is used only when the ad view does not draw its own close control or
            // the intent forces it; a null adView makes the first test false.
            if (adView?.useCustomClose == false || forceNativeClose) {
                closeButton = findViewById(ViewIds.closeButton);
                if (closeButton != null) {
                    closeButton?.visibility = View.GONE
                }
                closeButton?.let { adView?.attachCloseButton(it) }
                val timer = Timer()
                closeTimer = timer
                // Example: an extra of 5 schedules FullscreenCloseTask after 5 * 1000L = 5000 ms;
                // the Long literal makes the product a Long.
                timer.schedule(FullscreenCloseTask(this), closeButtonDelay * 1000L)
            }
        }
    }

    /**
     * listener for close button
     *
     * @param view close button
     */
    fun closeAd(view: View) {
        // The View parameter lets this serve as a click handler; the view itself is not read.
        dismiss()
    }

    /**
     * dismisses the ad when the back button is pressed
     */
    override fun onBackPressed() {
        dismiss()
    }

    override fun onDestroy() {
        // Stops a close task that is still pending so it does not fire after the activity is
        // destroyed.
        closeTimer?.cancel()
        closeTimer = null
        super.onDestroy()
    }

    fun dismiss() {
        closeTimer?.cancel()
        // Cleared so that a later onCreate reads empty markup unless adMarkup is set again first.
        adMarkup = ""
        if (null != adView) {
            val parent = adView?.parent as ViewGroup
            parent.removeView(adView)
            adView?.release()
        }

        adView = null
        val intent = Intent()
        intent.action = "MRAID_FULLSCREEN_ACTIVITY_FINISH"
        // Any receiver registered for this action learns that the fullscreen ad has closed.
        sendBroadcast(intent)
        finish()
    }

    companion object {
        /**
         * Static handoff of the ad markup: it must be set before the activity starts, because
         * onCreate reads it once and dismiss resets it.
         */
        var adMarkup: String? = ""
    }
}
