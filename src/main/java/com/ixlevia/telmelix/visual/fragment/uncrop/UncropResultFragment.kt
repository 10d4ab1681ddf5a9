/*
 * Shows the uncrop results from an activity-scoped view model in a list, lets the user pick one,
 * and saves it on apply. onViewCreated sets up the list, the click handler, the results observer
 * and the bottom bar. Each results update rebuilds the items, selects the first one and stores it
 * as the view model's selected result. Item clicks move the single selection and update that
 * result, and the apply button asks the view model to save.
 */
package com.ixlevia.telmelix.visual.fragment.uncrop

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.databinding.FragmentUncropResultBinding
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropResult
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import app.decoration.SpacingItemDecoration
import app.items.UncropResultItem

class UncropResultFragment : Fragment(R.layout.fragment_uncrop_result) {
    private val viewModel: UncropViewModel by activityViewModels()
    private val binding: FragmentUncropResultBinding by viewBinding(FragmentUncropResultBinding::bind)

    private val itemAdapter = ItemAdapter<UncropResultItem>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    /**
     * Kept so handleResults can enable the button only when there are results. It stays null until
     * setupBottomBar runs; while it is null, the safe call skips that step.
     */
    private var actionButton: View? = null

    private fun setupBottomBar() {
        binding.bottomBar.apply {
            addEmptyLayout()
            actionButton = addApplyButton {
                onActionClick(it)
            }
        }
    }

    private fun onActionClick(v: View) {
        viewModel.saveResult()
    }

    private fun observeResults() {
        viewModel.resultsLiveData.observe(viewLifecycleOwner) { results ->
            handleResults(results)
        }
    }

    private fun handleResults(list: ArrayList<UncropResult>) {
        actionButton?.isEnabled = list.isNotEmpty()

        // Selection is on only when results exist, and deselection is blocked so one item stays
        // chosen.
        fastAdapter.getSelectExtension().apply {
            isSelectable = list.isNotEmpty()
            allowDeselection = false
        }

        // On an empty list the previous items stay in the adapter; only the button and selection
        // are turned off.
        if (list.isEmpty()) return

        val resultList = list.toList()
        viewModel.selectedResult = resultList.first()

        // Example with root 2000px, bar 300px and padding 16px: three results give
        // 2000-300-80=1620, and one result gives 1684. In landscape the height is 0.
        val defaultPadding = resources.getDimensionPixelSize(R.dimen.container_padding)
        // In portrait the items fill the space left above the bottom bar
        val carouselHeight = if (!AppCore.isLandscape()) binding.root.height - binding.bottomBar.height - (
            if (list.size > 1) defaultPadding * 5 else defaultPadding) else 0
        val isCarouselMode = list.size > 1

        val items = resultList.map {
            UncropResultItem(it, isCarouselMode, carouselHeight)
        }

        // Keeps the visible selection matching the selectedResult set above.
        items.first().isSelected = true

        itemAdapter.set(items)
        binding.recyclerView.scrollToPosition(0)
    }

    private fun setupRecyclerView() {
        val verticalSpacing = resources.getDimensionPixelSize(R.dimen.bottom_container_padding)
        binding.recyclerView.apply {
            layoutManager = if (AppCore.isLandscape()) RecyclerUtils.createLandscapeLayoutManager(context)
            else RecyclerUtils.createPortraitLayoutManager(context)

            // The cast needs both RecyclerUtils managers to be LinearLayoutManager.
            val orientation = (layoutManager as LinearLayoutManager).orientation
            addItemDecoration(SpacingItemDecoration(verticalSpacing, orientation, true))

            adapter = fastAdapter
        }
    }

    private fun setupItemClickListener() {
        fastAdapter.onClickListener = { v, _, item, position ->
            onItemClick(v, position, item)
        }
    }

    private fun onItemClick(v: View?, position: Int, item: UncropResultItem?): Boolean {
            val selectionAdapter = fastAdapter.getSelectExtension()
            // Clears every selection, then selects the clicked position without notifying
            // listeners, so exactly one item is selected.
            selectionAdapter.deselect()
            selectionAdapter.select(position, false)
            viewModel.selectedResult = itemAdapter.getAdapterItem(position).uncropResult
            binding.recyclerView.scrollToPosition(position)
            // Returning true marks the click as handled.
            return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupItemClickListener()
        observeResults()
        setupBottomBar()
    }
}
