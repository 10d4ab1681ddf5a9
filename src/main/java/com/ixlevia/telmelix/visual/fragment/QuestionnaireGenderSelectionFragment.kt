/*
 * Shows the questionnaire step where the user picks their sex from a list of two choices or skips.
 * Choosing an item or pressing skip stores a UsersSex in the activity-scoped view model and then
 * navigates to age selection. The exit button logs an exit at the USER_SEX step and finishes the
 * host activity. The list and both buttons are wired in onViewCreated.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter as ItemList
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.databinding.FragmentQuestionnaireGenderBinding
import com.ixlevia.telmelix.utils.config.recommendations.UsersSex
import com.ixlevia.telmelix.utils.extensions.navigateIfAvailable
import com.ixlevia.telmelix.utils.setDebouncedOnClickListener
import com.ixlevia.telmelix.visual.viewmodel.ExitStep
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import app.decor.EdgeSpacingDecoration
import app.items.TextItem
import app.pager.DebouncedClickListener
import by.kirich1409.viewbindingdelegate.viewBinding

class QuestionnaireGenderSelectionFragment : Fragment(R.layout.fragment_questionnaire_gender) {

    private val viewModel: RecommendationsViewModel by activityViewModels()
    private val binding by viewBinding(FragmentQuestionnaireGenderBinding::bind)

    private val items = ItemList<TextItem>()

    /**
     * Stored in the activity-scoped view model before navigating, so the value outlives this
     * fragment.
     */
    private fun selectSex(sex: UsersSex) {
        viewModel.usersSex = sex
        val navController = findNavController()
        val action = QuestionnaireGenderSelectionFragmentDirections.actionToAgeSelection()
        navController.navigateIfAvailable(action)
    }

    private fun onSkipClick(view: View) {
        // Skipping takes the same path as a real choice, storing UsersSex.SKIP and moving on to
        // age selection.
        selectSex(UsersSex.SKIP)
    }

    private fun onExitClick(view: View) {
        viewModel.logExitSurvey(ExitStep.USER_SEX)
        requireActivity().finish()
    }

    private fun setupRecyclerDecoration() {
        val spacing = resources.getDimensionPixelSize(R.dimen.main_page_grid_spacing)
        binding.recyclerView.addItemDecoration(EdgeSpacingDecoration(0, 0, spacing))
    }

    private fun setupAdapter() {
        // Only MAN and WOMAN are listed; SKIP is reachable only through the skip button.
        val items = arrayOf(
            TextItem(UsersSex.MAN, getString(R.string.man), R.drawable.ic_male),
            TextItem(UsersSex.WOMAN, getString(R.string.woman), R.drawable.ic_female)
        )

        // set replaces the content, so the list holds two items even after the view is recreated.
        this.items.set(items.toList())

        binding.recyclerView.adapter = FastAdapter.with(this.items).apply {
            onClickListener = DebouncedClickListener { v, _, item, _ -> onItemClick(v, item) }
        }
    }

    // Always consumes the click; the item id holds the selected UsersSex
    private fun onItemClick(v: View?, item: TextItem) = true.also {
        // For example, tapping the woman item gives the itemId UsersSex.WOMAN, firstOrNull returns
        // WOMAN, and selectSex stores it and navigates. An id that matches no entry gives null,
        // and nothing happens.
        UsersSex.entries.firstOrNull { it == item.itemId }?.let { selectSex(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerDecoration()
        setupAdapter()
        binding.skipBtn.setDebouncedOnClickListener { onSkipClick(it) }
        binding.exitBtn.setDebouncedOnClickListener { onExitClick(it) }
    }
}
