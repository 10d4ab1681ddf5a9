package ui.items

import android.content.res.Configuration
import android.view.View
import app.resources2.b_2
import rl.a_2

class OrientationItem : a_2<OrientationItem.ViewHolder>() {
    override val type = R.id.calculator_orientation_item_id

    private var selected: Boolean = false

    override fun k(): Boolean = selected

    override fun p(value: Boolean) {
        selected = value
    }

    override fun t(): Int = R.layout.filter_calculator_orientation_item

    override fun u(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : b_2.c_2<OrientationItem>(view) {
        override fun d(item: OrientationItem, payloads: List<Any>) {
            val context = itemView.context

            // Some configurations report neither landscape nor portrait, so the shape of the
            // display decides instead. Equal width and height counts as portrait.
            var orientation = context.resources.configuration.orientation
            if (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT) {
                orientation = if (context.resources.displayMetrics.widthPixels > context.resources.displayMetrics.heightPixels) {
                    Configuration.ORIENTATION_LANDSCAPE
                } else {
                    Configuration.ORIENTATION_PORTRAIT
                }
            }

            // The same dimension sets the width in landscape and the height in portrait. The other
            // side keeps whatever the inflated layout gave it.
            when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE ->  itemView.layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.filter_calculator_orientation_item_layout_width)
                Configuration.ORIENTATION_PORTRAIT -> itemView.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.filter_calculator_orientation_item_layout_width)
            }
        }

        override fun g(item: OrientationItem) {
        }
    }
}
