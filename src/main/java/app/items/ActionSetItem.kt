package app.items

import android.view.View
import android.widget.ImageView
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.data.ActionSetV3
import app.resources2.b_2
import rl.a_2

class ActionSetItem(
    val actionSet: ActionSetV3
) : a_2<ActionSetItem.ActionSetViewHolder>() {

    override val type: Int
        get() = ActionSetItem::class.hashCode()

    override fun t(): Int {
        return R.layout.layout_action_set_item
    }

    override fun u(v: View): ActionSetViewHolder {
        return ActionSetViewHolder(v)
    }

    class ActionSetViewHolder(view: View) : b_2.c_2<ActionSetItem>(view) {
        private val lastIconView: ImageView = view.findViewById(R.id.last_icon)
        private val secondaryIconView: ImageView = view.findViewById(R.id.icon_2)

        override fun d(item: ActionSetItem, payloads: List<Any>) {
            // Only the last icon is bound here. The secondary icon is reached through
            // getSecondaryIconView.
            lastIconView.setImageBitmap(item.actionSet.lastIcon)
        }

        /**
         * Nothing is released when the holder is unbound.
         */
        override fun g(item: ActionSetItem) {
        }

        fun getSecondaryIconView(): View = secondaryIconView
    }
}
