/*
 * Shows an ActionSetV3 as a FastAdapter row. The view holder looks up its two image views once.
 * Each bind sets only the lastIcon bitmap, and the second view is reachable only through
 * getSecondaryIconView.
 */
package app.items

import android.view.View
import android.widget.ImageView
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.data.ActionSetV3
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class ActionSetItem(
    val actionSet: ActionSetV3
) : AbstractItem<ActionSetItem.ActionSetViewHolder>() {

    /**
     * Every instance returns the same class hash code, so all ActionSetItems share one view type.
     */
    override val type: Int
        get() = ActionSetItem::class.hashCode()

    override val layoutRes: Int get() {
        return R.layout.layout_action_set_item
    }

    override fun getViewHolder(v: View): ActionSetViewHolder {
        return ActionSetViewHolder(v)
    }

    class ActionSetViewHolder(view: View) : FastAdapter.ViewHolder<ActionSetItem>(view) {
        private val lastIconView: ImageView = view.findViewById(R.id.last_icon)
        private val secondaryIconView: ImageView = view.findViewById(R.id.icon_2)

        override fun bindView(item: ActionSetItem, payloads: List<Any>) {
            lastIconView.setImageBitmap(item.actionSet.lastIcon)
        }

        /**
         * Nothing is released here, so the bitmap stays set until the next bind replaces it.
         */
        override fun unbindView(item: ActionSetItem) {
        }

        fun getSecondaryIconView(): View = secondaryIconView
    }
}
