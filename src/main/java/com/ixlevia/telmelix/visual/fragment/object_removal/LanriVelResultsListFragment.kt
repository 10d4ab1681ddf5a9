/*
 * Shows a list of object-removal preview results held in a view model shared with the activity,
 * and lets the user pick one. Observing the view model's result list rebuilds the rows, and
 * observing its selected index highlights the chosen row and shows or hides the bottom bar.
 * Tapping a row stores the row index and the tapped value in the view model, then navigates to the
 * results screen. The bottom bar pops back or calls save on the view model.
 */
package com.ixlevia.telmelix.visual.fragment.object_removal

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.databinding.FragmentLanriVelResultsListBinding
import com.ixlevia.telmelix.visual.viewmodel.EditorLanriVelViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.IItem
import app.items.LanriVelPreviewItem
import app.items.LanriVelResultItem
import com.mikepenz.fastadapter.select.getSelectExtension
import by.kirich1409.viewbindingdelegate.viewBinding

class LanriVelResultsListFragment : Fragment(R.layout.fragment_lanri_vel_results_list) {
    val binding by viewBinding(FragmentLanriVelResultsListBinding::bind)
    /**
     * Scoped to the hosting activity, so the screen reached by navigation works on the same
     * selection and results.
     */
    val viewModel by activityViewModels<EditorLanriVelViewModel>()
    /**
     * A single item adapter feeds the FastAdapter, so list positions equal adapter positions.
     */
    private val items = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val adapter = FastAdapter.with(listOf(items))

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        setupBottomBar()
        observeViewModel()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // Only one row may be selected, and long presses do not select. Selection changes are
        // applied by hand in the observers rather than by the extension.
        with(adapter.getSelectExtension()) {
            multiSelect = false
            selectWithItemUpdate = false
            selectOnLongClick = false
        }
        // The orientation comes from the view model. The list is never reversed.
        binding.recyclerView.layoutManager = LinearLayoutManager(
            requireActivity(),
            viewModel.listOrientation,
            false
        )
        binding.recyclerView.adapter = adapter
    }

    private fun setupBottomBar() {
        with(binding.bottomBar) {
            // The empty layout sits between the back and apply buttons.
            addBackButton { onBackClicked(it) }
            addEmptyLayout()
            addApplyButton { onConfirmClicked(it) }
        }
    }

    private fun onBackClicked(view: View) {
        val navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
        navController.popBackStack()
    }

    private fun onConfirmClicked(view: View) {
        viewModel.save()
    }

    private fun observeViewModel() {
        viewModel.selectedIndexStream.observe(viewLifecycleOwner, ::onCurrentIndexChanged)
        viewModel.previewResultListStream.observe(viewLifecycleOwner, ::onPreviewResultsChanged)
    }

    private fun onCurrentIndexChanged(index: Int?) {
        with(binding.bottomBar) {
            // Only the value -1 hides the bar. Any other value, including other negatives, shows
            // it.
            visibility = if (index == -1) View.GONE else View.VISIBLE
        }
        // A null index throws here. Negative indices change only the bar's visibility and never a
        // row.
        index!!.takeIf { it >= 0 }?.let {
            // List positions follow the order of the preview results
            val adjustedIndex = it
            items.adapterItems.getOrNull(adjustedIndex)?.let {
                it.isSelected = true
                // The tag carries the chosen value within that result, which is read from the view
                // model's list at the same index.
                it.tag = viewModel.previewResultList.get(index).selectedIndex
                adapter.notifyAdapterItemChanged(adjustedIndex)
            }
        }
    }

    private fun onPreviewResultsChanged(previewResults: EditorLanriVelViewModel.PreviewResults) {
        // Each result becomes one row, with its first and last preview file paths as the left and
        // right images. Both paths are null when a result has no previews.
        val newItems = previewResults.previewResults.mapIndexed { index, mappedResults ->
            val leftPreview = mappedResults.previewResults.firstOrNull()?.filePath
            val rightPreview = mappedResults.previewResults.lastOrNull()?.filePath
            val imageAreaFraction = viewModel.imageAreaFraction
            // Only the first row (index 0) is disabled. For example, with 3 results, rows 1 and 2
            // are enabled.
            val isEnabled = index != previewResults.previewResults.indices.first
            val onItemClickListener = ::onPreviewSelectionChanged
            val onAlternateChangedListener = ::onAlternateSelectionChanged
            // A fraction below 1 picks result rows wired to the alternate listener. Otherwise
            // preview rows use the item-click listener.
            if (imageAreaFraction < 1f) {
                LanriVelResultItem(
                    index,
                    leftPreview,
                    rightPreview,
                    isEnabled,
                    onLanriVelResultItemClickListener = onAlternateChangedListener,
                )
            } else {
                LanriVelPreviewItem(
                    index,
                    leftPreview,
                    rightPreview,
                    isEnabled,
                    onLanriVelResultItemClickListener = onItemClickListener,
                )
            }
        }
        // Replacing every item drops earlier selection flags, so the current selection is
        // reapplied below.
        items.set(newItems.toList())
        val index = viewModel.selectedIndex
        if (index >= 0) {
            // Worked example: with 4 results, result 1 maps to list position 1.
            // An out-of-range position is skipped by getOrNull.
            val adjustedIndex = index
            items.adapterItems.getOrNull(adjustedIndex)?.let {
                it.isSelected = true
                it.tag = viewModel.previewResultList.get(index).selectedIndex
                adapter.notifyAdapterItemChanged(adjustedIndex)
            }
        }
    }

    /**
     * Stores the row and its chosen value before navigating, so the next screen reads them from
     * the shared view model.
     */
    private fun onPreviewSelectionChanged(index: Int, value: Int) {
        viewModel.selectedIndex = index
        viewModel.previewResultList.get(index).selectedIndex = value
        navigateToNextScreen()
    }

    /**
     * Has the same effect as the preview handler and is attached to result rows instead.
     */
    private fun onAlternateSelectionChanged(index: Int, value: Int) {
        viewModel.selectedIndex = index
        viewModel.previewResultList.get(index).selectedIndex = value
        navigateToNextScreen()
    }

    private fun navigateToNextScreen() {
        // The navigation graph's generated action opens the results screen on top of this one, so
        // back returns here.
        val direction = LanriVelResultsListFragmentDirections.actionResultsListFragmentToResultsFragment()
        val navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
        navController.navigate(direction)
    }

    companion object
}
