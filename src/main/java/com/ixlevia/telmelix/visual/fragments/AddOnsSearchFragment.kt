package com.ixlevia.telmelix.visual.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import com.ixlevia.telmelix.data.ListItem
import com.ixlevia.telmelix.visual.AddOnsSearchViewModel

/**
 * The results of the add-ons search of the host's AddOnsSearchViewModel, as pack items; a query
 * that finds nothing shows the "no results" item.
 */
class AddOnsSearchFragment : BaseAddOnsFragment() {
    private val viewModel: AddOnsSearchViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.results.observe(viewLifecycleOwner) { packs ->
            if (packs.isEmpty() && viewModel.getSearchQuery().isNotEmpty()) {
                addOnsAdapter.setItemList(listOf(ListItem.NoSearchResultsItem(-1)))
            } else {
                addOnsAdapter.setPacks(packs)
            }
        }
    }

    /**
     * Binds every result again, after a pack was installed, updated or bought.
     */
    fun refresh() {
        refreshAllPacks()
    }
}
