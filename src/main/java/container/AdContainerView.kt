package container

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import close.CloseEventRegion
import elnetro.UnderstitialHandler

/**
 * The VIS.X ad's own view: the ad web view with its close region over it. The expanded and
 * interstitial screens take it over while they are open and tell their close through the modal
 * callback.
 */
class AdContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    interface ModalViewCallback {
        fun onClosed()
    }

    private var callback: AdContainerCallback? = null
    private var modalCallback: ModalViewCallback? = null
    private var understitial: UnderstitialHandler? = null

    /** The open screen's callback, or null when no screen shows this view. */
    val modalViewCallback: ModalViewCallback?
        get() = modalCallback

    internal val understitialHandler: UnderstitialHandler?
        get() = understitial

    fun setCallback(callback: AdContainerCallback?) {
        this.callback = callback
    }

    fun setModalViewCallback(callback: ModalViewCallback?) {
        modalCallback = callback
    }

    internal fun setUnderstitialHandler(handler: UnderstitialHandler?) {
        understitial = handler
    }

    /**
     * Adds a view that has no parent yet. Content goes below the close region, so the region
     * stays on top when the web view is added again.
     */
    fun addAdView(view: View?) {
        if (view == null || view.parent != null) return
        val regionIndex = (0 until childCount).firstOrNull { getChildAt(it) is CloseEventRegion }
        if (view !is CloseEventRegion && regionIndex != null) addView(view, regionIndex) else addView(view)
    }

    /** Back from the expanded screen: the view wraps its content again in its old parent. */
    fun collapse() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** The interstitial screen closes: no later close reaches it. */
    fun closeSession() {
        modalCallback = null
    }

    /** The interstitial screen found no ad content to show. */
    fun notifyContentMissing() {
        callback?.onContentMissing()
    }
}
