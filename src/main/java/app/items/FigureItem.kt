package app.items

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Figure

class FigureItem(val figure: Figure) : rl.a_2<FigureItem.FigureHolder>() {

    override fun getType(): Int  = R.id.figure_item

    override fun t(): Int  = R.layout.item_simple

    override fun c(): Long = figure.id

    override fun m(value: Long) {
    }

    override fun u(v: View): FigureHolder = FigureHolder(v)

    class FigureHolder(view: View) : ml.b_2.c_2<FigureItem>(view) {

        private val imageView: ImageView = view.findViewById(R.id.image)
        private val selectionMark: View = view.findViewById(R.id.selection_mark)

        // Background and selection mark are reset on every call. The image reloads only when
        // payloads are empty, and a null model loads nothing.
        override fun d(item: FigureItem, payloads: List<Any>) {
            itemView.setBackgroundResource(R.drawable.menu_item_selector)
            selectionMark.isVisible = item.g()
            if (payloads.isEmpty()) {
                item.figure.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }
        }

        override fun g(item: FigureItem) {
        }
    }

}
