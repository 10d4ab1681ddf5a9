/*
 * A FastAdapter card item that shows an aspect ratio as text, such as 16:9. The size property is
 * stored but not read here.
 */
package app.text2image.items

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.layout.binding.CardItemBinding
import java.text.DecimalFormat

class RatioItem(
    private val ratioW: Float = 1f,
    private val ratioH: Float = 1f,
    val size: PointF = PointF(1024f, 1024f)
) : AbstractBindingItem<CardItemBinding>() {

    companion object {
        /**
         * The pattern #.### prints up to three fraction digits and drops trailing zeros, so 1.5f
         * shows as 1.5 and 16f as 16. Separators follow the default locale.
         */
        private val formatter = DecimalFormat("#.###")
    }

    override val type: Int
        get() = 0

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        CardItemBinding.inflate(inflater, parent, false)

    override fun bindView(binding: CardItemBinding, payloads: List<Any>) {
        binding.noStyleText.isVisible = true
        binding.noStyleText.text = "${formatter.format(ratioW)}:${formatter.format(ratioH)}"
    }
}
