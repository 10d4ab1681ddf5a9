/*
 * A FastAdapter binding item that shows one main menu action as a title over an icon on a tinted
 * round background. createBinding inflates the TitledIconBinding layout, and bindView fills it
 * from the resource ids given to the constructor. action is public so code holding the item can
 * tell which action it stands for.
 */
package com.ixlevia.telmelix.visual.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.MainMenuViewModel
import app.binding.TitledIconBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

internal class InstrumentMenuItem(
    private val titleRes: Int,
    private val drawableRes: Int,
    private val backgroundColorRes: Int,
    val action: MainMenuViewModel.MainMenuAction
) : AbstractBindingItem<TitledIconBinding>() {

    /**
     * Every instance returns 0, so all of them share one view type in the adapter.
     */
    override val type: Int
        get() = 0

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): TitledIconBinding {
        return TitledIconBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: TitledIconBinding, payloads: List<Any>) {
        binding.titleView.setText(titleRes)

        binding.iconView.setImageResource(drawableRes)
        val context = binding.iconView.context
        // mutate() keeps the tint from reaching other drawables loaded from the same resource; !!
        // throws if the resource can't be loaded.
        val drawable = ContextCompat.getDrawable(context, R.drawable.instrument_icon_bg)!!.mutate()
        drawable.setTint(ContextCompat.getColor(context, backgroundColorRes))
        binding.iconView.background = drawable
    }

}
