/*
 * Shows the full list of creative presets under a toolbar with a back arrow, and opens the tune
 * screen for a chosen preset. The list lives in a child PresetsCategoryFragment filled from the
 * activity-scoped recommendations view model, while preset names arriving as events on the shared
 * preset-name view model trigger navigation. Toolbar, menu handling and event observation are tied
 * to the view lifecycle, so they are set up again each time the view is created.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.recommendations.RecommendationCategory
import com.ixlevia.telmelix.databinding.FragmentMorePresetsBinding
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.viewmodel.PresetNameViewModel
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import by.kirich1409.viewbindingdelegate.viewBinding

class MorePresetsFragment : Fragment(R.layout.fragment_more_presets) {

    /**
     * Both view models are activity-scoped, so they are shared with other fragments of the same
     * activity.
     */
    private val recommendationsViewModel: RecommendationsViewModel by activityViewModels()

    private val presetsViewModel: PresetNameViewModel by activityViewModels()

    private val binding by viewBinding(FragmentMorePresetsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupMenuProvider()

        observePresets()

        // The child is added only on a fresh start with none present, since after recreation the
        // fragment manager restores it and a second add would stack a duplicate.
        if (savedInstanceState == null && childFragmentManager.findFragmentById(R.id.presetsCategoryFragment) == null) {
             // A category other than ExpressCreativity, or none, yields an empty preset list.
             val category = recommendationsViewModel.category as? RecommendationCategory.ExpressCreativity
             val args = PresetsCategoryFragment.createArgs(category?.allPresets ?: emptyList(), true)
             childFragmentManager.beginTransaction()
                 .add(R.id.presetsCategoryFragment, PresetsCategoryFragment.newInstance(args))
                 .commit()
        }
    }

    private fun setupMenuProvider() {
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            }
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Only the toolbar's home arrow is handled; other items return false so other
                // providers can take them.
                if (menuItem.itemId == android.R.id.home) {
                    findNavController().navigateUp()
                    return true
                }
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * The filter already calls getContentIfNotHandled, so the observer reads the name with
     * peekContent.
     */
    private fun observePresets() {
        // Only events that have not been consumed yet open the preset screen
        FilteredLiveData(presetsViewModel.getPresetNameLiveData()) { event -> event.getContentIfNotHandled() != null }
            .observe(viewLifecycleOwner) { event -> openTunePreset(event.peekContent()) }
    }

    private fun setupToolbar() {
        val toolbar = binding.toolbar
        toolbar.setTitle(R.string.category_presets)
        toolbar.setNavigationIcon(R.drawable.ic_back_button)

        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
    }

    private fun openTunePreset(presetName: String) {
        recommendationsViewModel.logScreenEvent("preset", presetName)
        findNavController().navigate(
            MorePresetsFragmentDirections.actionToTunePreset(presetName)
        )
    }
}
