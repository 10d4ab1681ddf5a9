/*
 * Runs the age step of a questionnaire. It lists four age ranges and stores the chosen one, or
 * SKIP, in the activity-scoped RecommendationsViewModel, then navigates to photo selection. The
 * exit button logs the step and finishes the whole activity instead. In landscape the options form
 * a two-column grid, otherwise a vertical list, each with a matching spacing decoration. A tapped
 * row is mapped back to its UsersAge through the item id.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pager.DebouncedClickListener
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.databinding.FragmentQuestionnaireAgeBinding
import com.ixlevia.telmelix.utils.config.recommendations.UsersAge
import com.ixlevia.telmelix.utils.extensions.navigateIfAvailable
import com.ixlevia.telmelix.utils.setDebouncedOnClickListener
import com.ixlevia.telmelix.visual.viewmodel.ExitStep
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import app.decoration.GridSpacingDecoration
import com.mikepenz.fastadapter.adapters.ItemAdapter as ItemList
import app.decor.EdgeSpacingDecoration
import app.items.TextItem
import com.mikepenz.fastadapter.FastAdapter as ItemRecyclerAdapter

class QuestionnaireAgeSelectionFragment : Fragment(R.layout.fragment_questionnaire_age) {
    /**
     * activityViewModels gives the instance shared by all fragments of the hosting activity that
     * request it, so the stored age outlives this fragment.
     */
    private val viewModel: RecommendationsViewModel by activityViewModels()
    private val binding by viewBinding(FragmentQuestionnaireAgeBinding::bind)
    
    /**
     * Created with the fragment, not the view. populateAgeOptions replaces its contents with set,
     * so a recreated view does not get duplicate rows.
     */
    private val itemAdapter = ItemList<TextItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupRecyclerView()
        populateAgeOptions()

        binding.skipBtn.setDebouncedOnClickListener { 
            onAgeSelected(UsersAge.SKIP)
        }

        binding.exitBtn.setDebouncedOnClickListener {
            // The exit is logged with the USER_AGE step before the activity closes, so no age is
            // stored.
            viewModel.logExitSurvey(ExitStep.USER_AGE)
            requireActivity().finish()
        }
    }

    private fun setupRecyclerView() {
        val context = binding.recyclerView.context
        val itemMargin = resources.getDimensionPixelSize(R.dimen.questionnaire_item_spacing)
        
        // Each layout gets its own decoration: grid spacing for two columns, or edge spacing that
        // sets only its third value to the margin.
        with(binding.recyclerView) {
            if (AppCore.isLandscape()) {
                layoutManager = GridLayoutManager(context, 2)
                addItemDecoration(GridSpacingDecoration(itemMargin))
            } else {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                addItemDecoration(EdgeSpacingDecoration(0, 0, itemMargin))
            }
        }
    }

    private fun populateAgeOptions() {
        itemAdapter.set(listOf(
            TextItem(UsersAge.MINORS, resources.getString(R.string.age_minors)), 
            TextItem(UsersAge.YOUNG_ADULTS, resources.getString(R.string.age_young_adults)), 
            TextItem(UsersAge.ADULTS, resources.getString(R.string.age_adults)), 
            TextItem(UsersAge.MATURE_ADULTS, resources.getString(R.string.age_mature_adults))
        ))

        val recyclerView = binding.recyclerView

        val fastAdapter = ItemRecyclerAdapter.with(itemAdapter)
        fastAdapter.onClickListener = (
            DebouncedClickListener<TextItem> { v, _, item, _ ->
                UsersAge.entries.firstOrNull { it == item.itemId }?.let {
                    onAgeSelected(it)
                }
                // Returning true reports the click as handled.
                true
            }
        )
        recyclerView.adapter = fastAdapter
    }

    private fun onAgeSelected(age: UsersAge) {
        // The age is stored before navigating so the next step can read it from the shared view
        // model. SKIP is stored the same way.
        viewModel.usersAge = age
        findNavController().navigateIfAvailable(QuestionnaireAgeSelectionFragmentDirections.actionToPhotoSelection())
    }
}
