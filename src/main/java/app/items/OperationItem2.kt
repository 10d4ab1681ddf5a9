/*
 * Renders one list row that pairs an operation with a background operation, as a FastAdapter item.
 * The item holds two OperationsManager.Pair values. Its ViewHolder looks up the row's views once.
 * On each bind it loads both pairs' images, sets the translated operation name as the description,
 * hides both cover views and hands both icon views to the billing helper.
 */
package app.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.GlideImageLoader
import com.ixlevia.telmelix.utils.OperationNameTranslator
import com.ixlevia.telmelix.utils.OperationsManager
import app.resources2.b_2
import com.mikepenz.fastadapter.items.AbstractItem

class OperationItem2(
    private val operationPair: OperationsManager.Pair,
    private val bgOperationPair: OperationsManager.Pair,
) : AbstractItem<OperationItem2.ViewHolder>() {
    /**
     * Derived from the class object, so every OperationItem2 reports the same view type.
     */
    override val type: Int
        get() = OperationItem2::class.hashCode()
    override val layoutRes: Int get() = R.layout.item_operation

    override fun getViewHolder(v: View) = ViewHolder(v)

    /**
     * Only operationPair is compared beyond the base check, so two items that differ only in
     * bgOperationPair count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) && operationPair == (other as? OperationItem2)?.operationPair
    }

    /**
     * Combines the same fields that equals uses, so equal items hash alike.
     */
    override fun hashCode(): Int {
        return super.hashCode() + operationPair.hashCode()
    }

    class ViewHolder(view: View) : b_2.c_2<OperationItem2>(view) {
        private val image = itemView.findViewById<ImageView>(R.id.image)
        private val bgImage = itemView.findViewById<ImageView>(R.id.bg_image)
        private val description = itemView.findViewById<TextView>(R.id.description)
        private val overlayFirst = itemView.findViewById<View>(R.id.cover_first)
        private val overlaySecond = itemView.findViewById<View>(R.id.cover_second)
        private val operationIcon = itemView.findViewById<View>(R.id.operation_icon)
        private val bgOperationIcon = itemView.findViewById<View>(R.id.bg_operation_icon)

        override fun bindView(item: OperationItem2, payloads: List<Any>) {
            GlideImageLoader.loadImageWithCallback(
                bgImage,
                item.bgOperationPair.filePath,
                R.drawable.ic_placeholder
            )
            GlideImageLoader.loadImageWithCallback(
                image,
                item.operationPair.filePath,
                R.drawable.ic_placeholder
            )
            // Line breaks in the translated name are removed so the description reads as one line.
            description.text = OperationNameTranslator.translatedName(itemView.resources, item.operationPair.operation).replace("\n", "")
            // Both covers are reset on every bind because a recycled holder may still show them
            // from an earlier row.
            overlayFirst.visibility = View.GONE
            overlaySecond.visibility = View.GONE
            AppCore.getBillingHelper().bindIcon(operationIcon, R.id.operation_icon_content)
            AppCore.getBillingHelper().bindIcon(bgOperationIcon, R.id.bg_operation_icon_content)
        }

        override fun unbindView(item: OperationItem2) { }

        fun getIcons(): List<View> = listOf(operationIcon, bgOperationIcon)
    }
}
