/*
 * Builds a FastAdapter binding item for a main-menu entry with an icon, a label, a highlight
 * marker and a lock badge. createViewHolder sizes each new holder to the given width and height,
 * and bindView fills in the views from the resource ids.
 */
package com.ixlevia.telmelix.visual.adapter.viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.StringUtils
import com.ixlevia.telmelix.utils.highlight.HighlightManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.mikepenz.fastadapter.binding.BindingViewHolder
import databinding.CircleMainMenuItemBinding

class CircleMainMenuAdapterItem(
    private val id: Int,
    @StringRes private val textRes: Int,
    @DrawableRes private val drawableRes: Int,
    private var customWidth: Int,
    private var customHeight: Int,
    private val isLocked: Boolean
) : AbstractBindingItem<CircleMainMenuItemBinding>() {

    /**
     * Every instance reports the same type, so FastAdapter pools their holders together.
     */
    override val type: Int
        get() = R.id.circle_main_menu_adapter_item_id

    override fun bindView(binding: CircleMainMenuItemBinding, payloads: List<Any>) {
        // The same id also keys the highlight lookup on the next line.
        binding.root.id = id
        binding.imageView.setImageResource(drawableRes)
        HighlightManager.getInstance().bindHighlightView(binding.highlightView, FastAdapter::class.java.simpleName, id)
        binding.textView.text = StringUtils.getStringOrDefault(textRes) {
            StringUtils.getString(binding.textView, textRes)
        }
        // A TextView that ellipsizes with marquee scrolls only while it is selected.
        binding.textView.isSelected = true
        binding.apply {
            // The lock shows only for a locked entry in the free version, and it is checked again
            // on every bind.
            iconLock.isVisible = isLocked && AppCore.getPurchaseState().isFreeVersion()
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): CircleMainMenuItemBinding {
        return CircleMainMenuItemBinding.inflate(inflater, parent, false)
    }

    override fun createViewHolder(viewBinding: CircleMainMenuItemBinding): BindingViewHolder<CircleMainMenuItemBinding> {
        // The size is set once, when the holder is created, and not on bind, so a reused holder
        // keeps the size of the item that created it.
        val bindingViewHolder = super.createViewHolder(viewBinding)
        with(bindingViewHolder.itemView) {
            val params = layoutParams
            params.width = customWidth
            params.height = customHeight
            layoutParams = params
        }
        return bindingViewHolder
    }
}
