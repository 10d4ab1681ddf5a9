/*
 * Defines a list item for an aspect-ratio choice, shown as a width-to-height label. Negative
 * values mark special entries that get a placeholder label instead of numbers.
 */
package app.ratio

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.RatioSizeBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import java.text.DecimalFormat

class RatioSizeItem(
    val ratioWidth: Float = 1f,
    val ratioHeight: Float = 1f,
    private val size: PointF = PointF(1024f, 1024f)
): AbstractBindingItem<RatioSizeBinding>()  {

    /**
     * True when both parts are negative, which covers the -1 and -2 special pairs.
     */
    val isAutoSize: Boolean
        get() = ratioWidth < 0f && ratioHeight < 0f

    /**
     * Example: 16 and 9 give "16 : 9", and 4 and 3.33333 give "4 : 3.333". A negative pair other
     * than -1/-1 or -2/-2 falls through and is printed as numbers.
     */
    private fun formatRatio() = when {
        (ratioWidth == -1f && ratioHeight == -1f) -> "W:H"
        ratioWidth == -2f && ratioHeight == -2f -> "X:Y"
        else -> "${decimalFormat.format(ratioWidth)} : ${decimalFormat.format(ratioHeight)}"
    }

    override val type: Int
        get() = 0
    override fun bindView(binding: RatioSizeBinding, payloads: List<Any>) {
        // Set on every bind because recycled views may have been hidden.
        binding.noStyleText.visibility = View.VISIBLE
        binding.noStyleText.text = formatRatio()
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RatioSizeBinding {
        // attachToParent is false because the RecyclerView attaches the item view itself.
        return RatioSizeBinding.inflate(inflater, parent, false)
    }

    companion object {
        /**
         * Allows up to three decimals and drops trailing zeros, so 1.5f formats as "1.5".
         */
        private val decimalFormat = DecimalFormat("#.###")
    }
}
