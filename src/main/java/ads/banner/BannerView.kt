/*
 * A FrameLayout that shows one banner ad: either a view supplied by a DSP adapter, or an inline
 * MRAID view built from the response markup. It owns the main-thread handler and the render-error,
 * click and lifecycle listeners that the other classes here reach back into. Their events go to
 * the delegate under one fixed network name. Content is swapped through the view's message queue,
 * and any earlier MRAID view is released first.
 */
package ads.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.model.LoadFailure
import dsp.TagItem
import app.mraid.InlineMraidView
import app.rtb.util.LogTag
import app.rtb.util.RtbLog

internal class BannerView :
    FrameLayout {

    val networkName: String = "Gravite"


    val logTag: LogTag = LogTag { getLogTag() }

    val mainHandler = Handler(Looper.getMainLooper())

    val renderErrorListener: RenderErrorListener = RenderErrorListener(this)

    val clickHandler: ClickHandler = ClickHandler(context, this)

    var adapter: InlineMraidView? = null

    val response: LoadFailure

    val delegate: AppCore


    val lifecycleListener: ActivityLifecycleListener = ActivityLifecycleListener(context, this)

    constructor(
        context: Context,
        bannerSize: RTBBannerSize,
        response: LoadFailure,
        delegate: AppCore
    ) : super(context) {
        this.response = response
        this.delegate = delegate
    }

    /**
     * A non-null adapter wins, and the markup is rendered only when it is null. If the adapter
     * yields no view, the call only logs and the current content stays.
     */
    fun presentAd(dspAdapter: TagItem?) {
        if (dspAdapter != null) {
            if (RtbLog.isLoggable(3)) {
                RtbLog.log(3, RtbLog.buildMessage(logTag, "Will present ad from " +
                        response.dspName
                ))
            }

            val view = dspAdapter.bannerView
            if (view == null) {
                if (RtbLog.isLoggable(6)) {
                    RtbLog.log(6, RtbLog.buildMessage(logTag, "Failed to get the banner ad view from the DSP adapter"))
                }
            } else {
                showBannerView(view)
            }
        } else {
            // Every literal "${AUCTION_PRICE}" in the markup becomes the price's text form, so a
            // price of 1.5 gives "1.5".
            val adMarkup = response.adMarkup.replace(
                "\${AUCTION_PRICE}",
                response.price.toString()
            )
            val adapter = InlineMraidView(
                this.context,
                adMarkup,
                ArrayList(),
                renderErrorListener,
                clickHandler
            )
            showBannerView(adapter)
            // Stored only after showBannerView, so the release inside that call frees the earlier
            // MRAID view rather than this one.
            this.adapter = adapter
        }
    }

    fun showBannerView(view: View) {
        adapter?.release()

        post { replaceContent(this, view) }

    }


    companion object {

        private fun replaceContent(bannerView: BannerView, view: View) {
            bannerView.removeAllViews()
            bannerView.addView(view)
        }

        private fun getLogTag(): String = "RTBAbstractBannerView"
    }


}
