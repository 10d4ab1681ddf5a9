package app.adapters

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.ixlevia.telmelix.utils.TextWrapCache
import com.ixlevia.telmelix.visual.components.ImageTextView

class ImageTextItem(
    private val id: Int,
    @param:StringRes private val textRes: Int,
    @param:DrawableRes private val drawableRes: Int
) : rl.a_2<ImageTextItem.ImageTextHolder>() {
    override fun t(): Int = 2131558822

    override val type: Int
        get() = 2131363023

    /**
     * This comes from the constructor id, and m ignores any value passed in.
     */
    override fun c(): Long = id.toLong()

    override fun m(value: Long) {}

    class ImageTextHolder(view: View) : ml.b_2.c_2<ImageTextItem>(view) {
        /**
         * If the layout lacks this id, findViewById yields null, and the error shows up at the
         * first bind rather than here.
         */
        private val imageTextView = view.findViewById<ImageTextView>(2131362986)
        private val selectionView = view.findViewById<View>(2131363850)

        override fun d(item: ImageTextItem, payloads: List<Any>) {
            imageTextView.setImageResource(item.drawableRes)

            // The view is visible exactly when g() is true.
            selectionView.isVisible = if (item.g()) true else false

            val textView = imageTextView.textView
            // Only textRes is passed to the cache lookup. The lambda measures against this
            // holder's textView.
            textView.text = TextWrapCache.getCachedString(item.textRes) {
                TextWrapCache.wrapTextToWidth(textView, item.textRes)
            }
        }

        override fun g(item: ImageTextItem) { }
    }

    override fun u(view: View) = ImageTextHolder(view)
}
