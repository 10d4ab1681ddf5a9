/*
 * Binds a MainMenuAction's icon and title resource ids into an inflated IconTextItemBinding row.
 * The action itself is only stored on the item, and binding uses just the two resource ids.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.IconTextItemBinding
import com.ixlevia.telmelix.visual.viewmodel.MainMenuViewModel
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/**
 * Shows an icon and a title for a MainMenuAction.
 */
class ActionItem(
    val action: MainMenuViewModel.MainMenuAction,
    private val iconRes: Int,
    private val titleRes: Int)
    : AbstractBindingItem<IconTextItemBinding>() {

    /**
     * All ActionItems share one view type, so the adapter may recycle any of their rows for
     * another.
     */
    override val type: Int = ActionItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): IconTextItemBinding {
        return IconTextItemBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: IconTextItemBinding, payloads: List<Any>) {
        binding.labelText.setText(titleRes)
        binding.iconView.setImageResource(iconRes)
    }
}
