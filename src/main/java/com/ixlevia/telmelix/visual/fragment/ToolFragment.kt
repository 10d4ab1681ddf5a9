package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.CartoonStyleItem
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.viewmodel.CartoonStyleWithMark
import com.ixlevia.telmelix.visual.viewmodel.CartoonToolActivityViewModel
import com.ixlevia.telmelix.visual.viewmodel.CartoonToolViewEvent
import com.ixlevia.telmelix.visual.viewmodel.Gender
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * The cartoon tool's start screen (CartoonToolActivity's graph): the styles, previewed for the
 * gender tab last chosen. A tap asks the activity to render the photo in that style
 * (SaveSelectedTab), which then opens the results.
 */
class ToolFragment : Fragment(R.layout.fragment_cartoon_tool) {

    private val viewModel: CartoonToolActivityViewModel by activityViewModels()
    private val itemAdapter = ItemAdapter<CartoonStyleItem>()
    private var styles: List<CartoonStyleWithMark> = emptyList()
    private var gender = Gender.WOMAN

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gender = Gender.values()[AppCore.getPreferences().getInt("LAST_SELECTED_CARTOON_TAB").coerceIn(0, 1)]
        view.findViewById<TabLayout>(R.id.gender_tabs).apply {
            addTab(newTab().setText(R.string.cartoon_tab_woman), gender == Gender.WOMAN)
            addTab(newTab().setText(R.string.cartoon_tab_man), gender == Gender.MAN)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    gender = Gender.values()[tab.position]
                    showStyles()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }

        val adapter = FastAdapter.with(itemAdapter)
        adapter.onClickListener = { _, _, item, _ ->
            viewModel.sendUiEvent(CartoonToolViewEvent.SaveSelectedTab(item.styleWithMark, gender.ordinal))
            true
        }
        view.findViewById<RecyclerView>(R.id.styles_list).apply {
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        }
        viewModel.stylesLiveData.observe(viewLifecycleOwner) {
            styles = it
            showStyles()
        }
    }

    private fun showStyles() {
        val requestManager = Glide.with(this)
        itemAdapter.set(styles.map { CartoonStyleItem(requestManager, null, it, gender) })
    }
}
