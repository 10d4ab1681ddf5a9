/*
 * Shows an expanded ad in full screen by taking its container view out of the host layout and
 * putting it back afterwards. The ad is found through the ad unit id in the launching intent and
 * removed from AdViewManager.activeAdViews, so each registration can be taken only once. onCreate
 * moves the container into a translucent full-screen root and remembers its old parent, and it
 * adds a close button to the container's top-right. The close button, the back handler and the
 * container's modal callback all lead to closeModal. closeModal collapses the container, puts it
 * back into the remembered parent and finishes.
 */
package com.zendelia.visx.sdk.adview.modal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import container.AdContainer
import container.AdContainerView
import ads.manager.view.AdViewManager
import ads.manager.view.DrawableIds
import modal.ExpandModalBackHandler

class VisxExpandAdModalActivity : AppCompatActivity() {
    private var modalAdView: AdContainerView? = null
    private var containerWrapper: AdContainer? = null
    private var parentContainer: ViewGroup? = null
    private lateinit var rootView: RelativeLayout
    private var modalCallback: AdContainerView.ModalViewCallback? = null
    private lateinit var closeButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The back handler is registered before the early return, so it is in place even when the
        // activity finishes at once.
        onBackPressedDispatcher.addCallback(this, ExpandModalBackHandler(this))
        val adUnitId = intent.extras?.getString(AD_UNIT_ID_KEY_EXTRA) ?: run {
            Log.d("VISX_SDK --->", "VisxExpandAdModalActivity onCreate failed. AdUnitId is null")
            finish()
            return
        }

        // Before API 30, the title bar and fullscreen flags are set before setContentView, because
        // window features must be requested before content is added. From API 30, the status bars
        // are hidden through the insets controller after the content is set.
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

        modalAdView = AdViewManager.activeAdViews.remove(adUnitId)

        modalAdView?.let {
            it.setModalViewCallback(modalCallback)

            rootView = RelativeLayout(this)

            // A view can have only one parent, so it is detached here. An AdContainer parent is
            // kept separately because restoreAdView uses a particular index for it; any other
            // parent is simply appended to again later.
            if (it.parent != null) {
                if (it.parent is AdContainer) containerWrapper =
                    (it.parent as AdContainer) else parentContainer =
                    (it.parent as ViewGroup)
                (it.parent as ViewGroup).removeView(it)
            }

            setContentView(rootView)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.hide(WindowInsets.Type.statusBars())
            }

            modalAdView?.let {
                rootView.addView(it)
                // A translucent black background (alpha 0x33) lets the underlying screen show
                // around the expanded ad.
                rootView.setBackgroundColor(Color.parseColor("#33000000"))
            }

            modalAdView?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

            rootView.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            observeLayout(rootView)
        }

        // This runs even when no ad view was found. In that case the button is created but never
        // added anywhere.
        setupCloseButton()
    }

    /**
     * The restore is posted to the UI thread; runOnUiThread runs it at once if the caller is
     * already on that thread. Then finish is called.
     */
    fun closeModal() {
        runOnUiThread {
            restoreAdView()
        }

        finish()
    }

    override fun onPause() {
        super.onPause()
        // Passing zero for both animations turns off the exit transition, so the ad appears to
        // collapse in place.
        overridePendingTransition(0, 0)
    }

    /**
     * Clearing the root first detaches the container, so the parent check further down finds it
     * already unparented. When the wrapper has two children, the ad goes back at index 1. When it
     * has one child, the ad goes after it if that child's id is 10001 and before it otherwise.
     * When the wrapper is empty, the ad is appended. With three or more children, nothing is
     * added.
     */
    private fun restoreAdView() {
        if (this::rootView.isInitialized) {
            rootView.removeAllViews()
        }
        modalAdView?.let {
            it.collapse()
            it.removeView(closeButton)
            if (it.parent != null) (it.parent as ViewGroup).removeView(it)
            containerWrapper?.let { containerWrapper ->
                if (containerWrapper.childCount > 0) {
                    if (containerWrapper.childCount == 2) {
                        containerWrapper.addView(it, 1)
                    } else if (containerWrapper.childCount == 1) {
                        if (containerWrapper.getChildAt(0).id == 10001) {
                            containerWrapper.addView(it)
                        } else {
                            containerWrapper.addView(it, 0)
                        }
                    }
                } else {
                    containerWrapper.addView(it)
                }
            }
            parentContainer?.addView(it)
        }
    }

    private fun observeLayout(rootView: RelativeLayout) {
        val observer = rootView.viewTreeObserver

        // The listener is never removed, so each layout pass moves the first child back to y = 0.
        observer.addOnGlobalLayoutListener {
            resetAdPosition()
        }
    }

    private fun resetAdPosition() {
        val adContainerView = modalAdView?.getChildAt(0)
        adContainerView?.y = 0f
    }

    private fun setupCloseButton() {
        closeButton = Button(this)
        closeButton.apply {
            text = ""
            background = getDrawable(DrawableIds.closeIcon)
            setOnClickListener {
                closeModal()
            }
        }

        // The button is added before the first child is read. The rules below align it with the
        // top and right edges of that child, so a density of 2.0 gives a 48 px button at the
        // content's top-right corner.
        modalAdView?.addView(closeButton)
        val size = (24 * resources.displayMetrics.density).toInt() // 24dp 転 px
        val layoutParams = RelativeLayout.LayoutParams(size, size)
        val closeButtonTarget = modalAdView?.getChildAt(0)
        closeButtonTarget?.let { target ->
            val targetId = target.id
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, targetId)
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, targetId)
            closeButton.layoutParams = layoutParams
        }
    }

    companion object {
        private const val AD_UNIT_ID_KEY_EXTRA = "ad_unit_id_key"

        /**
         * Any failure is logged and not thrown. If the context is not an Activity, the cast fails
         * after startActivity has already run, so only the transition override is skipped.
         */
        fun start(
            context: Context,
            adUnitId: String
        ) {
            val intent = createIntent(context, adUnitId)
            try {
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(0, 0)
            } catch (ex: Exception) {
                Log.d("VISX_SDK --->", "VisxExpandAdModalActivity start failed. ", ex)
            }
        }

        fun createIntent(context: Context, adUnitId: String): Intent {
            val intent = Intent(context, VisxExpandAdModalActivity::class.java)
            intent.putExtra(AD_UNIT_ID_KEY_EXTRA, adUnitId)
            // NEW_TASK is set so that start can also launch from a context that is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }
}
