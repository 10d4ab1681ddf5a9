/*
 * Shows one entry of an operations list as a row with an image, a translated name and four action
 * views (down, up, delete, options). The view holder decides at bind time which move actions
 * apply: up is off for the first row, and down is off for the last row of a group. A group ends at
 * the end of the adapter or just before a VideoEffectItem or OperationItem2 row. Each action view
 * is handed to the billing helper under its own action id.
 */
package app.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.FileImageLoader
import com.ixlevia.telmelix.utils.OperationNameTranslator
import com.ixlevia.telmelix.utils.OperationsManager
import com.mikepenz.fastadapter.items.AbstractItem

class OperationItem(val operationPair: OperationsManager.Pair) : AbstractItem<OperationItem.OperationViewHolder>() {
    override val type: Int
        get() = R.id.operation_item
    override val layoutRes: Int
        get() = R.layout.list_item_history

    override fun getViewHolder(v: View): OperationViewHolder = OperationViewHolder(v)

    /**
     * Two items are equal only if the base class equality holds and they wrap equal operation
     * pairs, which keeps diffing from merging rows for different operations.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) && operationPair == (other as? OperationItem)?.operationPair
    }

    /**
     * Adds the pair's hash to the base hash so that items which are equal also share a hash code.
     */
    override fun hashCode(): Int = super.hashCode() + operationPair.hashCode()

    class OperationViewHolder(view: View) : FastAdapter.ItemViewHolder<OperationItem>(view) {
        private val imageView: ImageView = view.findViewById(R.id.operation_image)
        private val nameView: TextView = view.findViewById(com.ironsource.sdk.mediation.R.id.description)
        private val upView: View = view.findViewById(R.id.layer_up)
        private val downView: View = view.findViewById(R.id.layer_down)
        private val deleteView: View = view.findViewById(R.id.layer_delete)
        private val optionsView: View = view.findViewById(R.id.operation_options)

        // Built fresh on every read in the order down, up, delete, options; callers that index
        // into it depend on this order.
        val actionViews: List<View>
            get() = listOf(downView, upView, deleteView, optionsView)

        override fun bindView(item: OperationItem, payloads: List<Any>) {
            FileImageLoader.loadImageWithCallback(
                imageView, item.operationPair.filePath, R.drawable.ic_placeholder, false, false, false, null
            )
            // Newlines in the translated name are removed so that it fits on a single line in the
            // row.
            nameView.text = OperationNameTranslator.translatedName(
                itemView.resources, item.operationPair.operation
            ).replace("\n", "", false)

            upView.isEnabled = absoluteAdapterPosition != 0
            downView.isEnabled = !isBottomOfGroup

            AppCore.getBillingHelper().registerView(upView, R.id.operation_action_up)
            AppCore.getBillingHelper().registerView(downView, R.id.operation_action_down)
            AppCore.getBillingHelper().registerView(deleteView, R.id.operation_action_delete)
            AppCore.getBillingHelper().registerView(optionsView, R.id.operation_action_options)
        }

        override fun unbindView(item: OperationItem) {}

        // True when this row is the last one in the adapter, or when the next row's view type
        // equals the class hash of VideoEffectItem or OperationItem2. With 5 rows, row 4 is the
        // bottom. Row 2 is also the bottom if row 3 has the OperationItem2 type. With no adapter
        // the count falls back to 0, and neither test can pass.
        private val isBottomOfGroup: Boolean
            get() {
                val adapter = bindingAdapter
                // The bounds check comes first so that getItemViewType is never asked about a
                // position past the end.
                val nextIsGroupItem = adapter != null && bindingAdapterPosition + 1 <= adapter.itemCount - 1 && (
                        adapter.getItemViewType(bindingAdapterPosition + 1) == VideoEffectItem::class.hashCode()
                                || adapter.getItemViewType(bindingAdapterPosition + 1) == OperationItem2::class.hashCode()
                        )
                return absoluteAdapterPosition == (adapter?.itemCount ?: 0) - 1 || nextIsGroupItem
            }
    }
}
