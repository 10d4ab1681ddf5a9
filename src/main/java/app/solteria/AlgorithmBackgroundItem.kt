/*
 * Provides a background card tied to an algorithm key that adds a localized title on top of the
 * shared background card and keys its identity to the algorithm string.
 */
package app.solteria

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.RoundedCardItemBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies

class AlgorithmBackgroundItem(
    val algorithm: String,
    original: Bitmap,
    foregroundMask: Bitmap?,
    cookies: SolteRiaCookies,
    viewHeight: Int,
    fillWidth: Boolean
) : BackgroundImageItem(original, foregroundMask, cookies, viewHeight, fillWidth) {

    // The id is derived from the algorithm, so assigned values are ignored
    override var identifier: Long
        get() = (AlgorithmBackgroundItem::class.java.simpleName + algorithm).hashCode().toLong()
        set(value) {}

    /**
     * The base class binds first. The title is then shown for a known algorithm key and hidden
     * with GONE otherwise, so unknown keys leave no empty gap.
     */
    override fun bindView(binding: RoundedCardItemBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        val title = getTitle(binding.root.context, algorithm)
        if (title.isEmpty()) {
            binding.titleView.visibility = View.GONE
        } else {
            binding.titleView.text = title
            binding.titleView.visibility = View.VISIBLE
        }
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedCardItemBinding {
        val binding = super.createBinding(inflater, parent)
        // When aspectRatio is below 0.5, for example 0.4, the title is centred; at 0.5 or above
        // the layout's own gravity stays.
        if (aspectRatio < .5f) {
            binding.titleView.gravity = Gravity.CENTER
        }
        return binding
    }

    companion object {
        /**
         * Maps the five known keys to string resources. Any other key gives an empty string, which
         * bindView treats as no title.
         */
        private fun getTitle(context: Context, source: String) = when(source) {
            "fill_white" -> context.getString(R.string.solteria_fill_white)
            "fill_black" -> context.getString(R.string.solteria_fill_black)
            "fill_transparent" -> context.getString(R.string.solteria_fill_transparent)
            "fast_blur" -> context.getString(R.string.solteria_fast_blur)
            "radial_motion_blur" -> context.getString(R.string.solteria_radial_motion_blur)
            else -> ""
        }
    }
}
