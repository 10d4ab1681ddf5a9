/*
 * Shows an interstitial ad full screen and ends its session when closed. The intent gives the ad
 * unit id and an optional background color. onCreate takes the container view out of
 * AdViewManager.interstitialSessions, which also removes the session from the map, and hosts it in
 * a full-screen root. A container with no content is reported as missing and closed at once.
 * closeModal, reached from the modal callback, the back handler or the failure paths, closes the
 * session, clears the root and finishes. The companion and InterruptionReporter cover an
 * interstitial that cannot be shown: they drop its session and send a final loading failure to the
 * tracker.
 */
package com.zendelia.visx.sdk.adview.modal

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import container.AdContainerView
import ads.manager.view.AdViewManager
import logging.VisxLogger
import modal.InterstitialBackHandler
import util.TV.StringConstants

class VisxInterstitialActivity : AppCompatActivity() {
    private var modalAdView: AdContainerView? = null
    private var modalCallback: AdContainerView.ModalViewCallback? = null
    private lateinit var rootView: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, InterstitialBackHandler(this))
        val adUnitId = intent.extras?.getString(AD_UNIT_ID_KEY_EXTRA)
        // getInt returns 0 for a missing key, which equals NO_COLOR, so an absent color and an
        // explicit 0 both leave the background unchanged.
        val colorId = intent.extras?.getInt(COLOR_KEY_EXTRA) ?: NO_COLOR
        adUnitId ?: run {
            Log.d("VISX_SDK --->", "VisxInterstitialActivity onCreate failed. AdUnitId is null")
            finish()
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        modalCallback = object : AdContainerView.ModalViewCallback {
            override fun onModalViewClosed() {
                closeModal()
            }
        }
        modalAdView = AdViewManager.interstitialSessions.remove(adUnitId)

        if (modalAdView != null) {
            // Content is expected as the container's first child. Without it, the session is
            // closed and the activity finished first, and only then is the missing content
            // reported.
            if (modalAdView?.getChildAt(0) != null) {
                modalAdView?.setModalViewCallback(modalCallback)
                rootView = RelativeLayout(this)
                if (modalAdView?.parent != null) {
                    (modalAdView?.parent as ViewGroup).removeView(modalAdView)
                }
                rootView.addView(modalAdView)

                rootView.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setContentView(rootView)
                applyBackgroundColor(colorId)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.insetsController?.hide(WindowInsets.Type.statusBars())
                }
            } else {
                closeModal()
                modalAdView?.notifyContentMissing()
            }
        } else {
            Log.d(
                "VISX_SDK --->",
                "Visx AdViewContainer in Interstitial is null. Closing Interstitial Modal"
            )
            closeModal()
        }
    }

    /**
     * A negative value is used directly as an ARGB color; opaque colors such as 0xFF000000 are
     * negative as Int. A positive value is treated as a color resource id and resolved.
     */
    private fun applyBackgroundColor(backgroundColor: Int) {
        if (backgroundColor != NO_COLOR) {
            if (backgroundColor < 0)
                rootView.setBackgroundColor(backgroundColor)
            else
                rootView.setBackgroundColor(ContextCompat.getColor(this, backgroundColor))
        }
    }

    fun closeModal() {
        modalAdView?.closeSession()
        // rootView is assigned only on the success path, so the check stops an uninitialized
        // lateinit access when closing from the failure paths.
        if (this::rootView.isInitialized) {
            runOnUiThread {
                clearRootView()
            }
        }

        finish()
    }

    private fun clearRootView() {
        rootView.removeAllViews()
    }

    fun getModalAdView(): AdContainerView? = modalAdView

    companion object {
        private const val AD_UNIT_ID_KEY_EXTRA = "ad_unit_id_key"
        private const val COLOR_KEY_EXTRA = "color_key"
        private const val NO_COLOR = 0

        /**
         * The interstitial cannot be shown (the activity that would start it is finishing): its
         * session is dropped and the interruption reported.
         */
        @JvmStatic
        fun closeInterstitial(adViewManager: AdViewManager) {
            // The session is removed before the failure is reported, so the tracker sees it
            // already gone.
            AdViewManager.interstitialSessions.remove(adViewManager.adUnitId)
            InterruptionReporter.reportInterrupted(adViewManager)
        }
    }

    object InterruptionReporter {
        @JvmStatic
        fun reportInterrupted(adViewManager: AdViewManager) {
            VisxLogger.log(
                LogType.CONSOLE,
                "VisxInterstitialActivity",
                "InterstitialInterrupted : VIS.X: Interstitial started to be loaded, but it was interrupted to finish properly.",
                VisxLogLevel.NOTICE,
                StringConstants.INTERRUPTED_LOG_INFO,
                adViewManager,
            )
            // notify about the error
            adViewManager.actionTracker.onAdLoadingFailed(
                adViewManager,
                "VIS.X: Interstitial started to be loaded, but was was interrupted to finish properly.",
                503,
                true
            )
        }
    }
}
