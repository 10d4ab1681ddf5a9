package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import app.decor.EdgeSpacingDecoration
import app.items.TextItem
import app.pager.DebouncedClickListener
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.databinding.FragmentQuestionnaireCollageBinding
import com.ixlevia.telmelix.utils.extensions.navigateIfAvailable
import com.ixlevia.telmelix.utils.setDebouncedOnClickListener
import com.ixlevia.telmelix.visual.viewmodel.Recommendation
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter as ItemList

/**
 * The survey's first page (start of xml/questionnaire_graph): what the user wants to do, one card
 * a recommendation category in the config's order (RecommendationsViewModel.categoryTypeOrderStream).
 * Express creativity asks sex and age first, collage goes to the collage page, every other choice
 * to the photo page.
 */
class QuestionnaireStartFragment : Fragment(R.layout.fragment_questionnaire_collage) {

    private val viewModel: RecommendationsViewModel by activityViewModels()
    private val binding by viewBinding(FragmentQuestionnaireCollageBinding::bind)

    private val items = ItemList<TextItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val spacing = resources.getDimensionPixelSize(R.dimen.main_page_grid_spacing)
        binding.recyclerView.addItemDecoration(EdgeSpacingDecoration(0, 0, spacing))
        binding.recyclerView.adapter = FastAdapter.with(items).apply {
            onClickListener = DebouncedClickListener { _, _, item, _ -> true.also { select(item.itemId as Recommendation) } }
        }
        viewModel.categoryTypeOrderStream.observe(viewLifecycleOwner) { types ->
            items.set(types.mapNotNull { type -> Recommendation.entries.firstOrNull { it.value == type } }
                .map { TextItem(it, getString(titleOf(it))) })
        }
        binding.exitBtn.setDebouncedOnClickListener { requireActivity().finish() }
    }

    private fun select(recommendation: Recommendation) {
        viewModel.recommendation = recommendation
        val action = when (recommendation) {
            Recommendation.EXPRESS_CREATIVITY -> R.id.action_to_gender_selection
            Recommendation.COLLAGE -> R.id.action_to_collage
            else -> R.id.action_to_photo_selection
        }
        findNavController().navigateIfAvailable(ActionOnlyNavDirections(action))
    }

    private fun titleOf(recommendation: Recommendation): Int = when (recommendation) {
        Recommendation.EXPRESS_CREATIVITY -> R.string.photo_selection_title_express_creativity
        Recommendation.IMPROVE_PHOTO -> R.string.photo_selection_title_improve_photo
        Recommendation.AI_INSTRUMENTS -> R.string.photo_selection_title_ai_instruments
        Recommendation.TEXT -> R.string.photo_selection_title_text
        Recommendation.CROP -> R.string.crop
        Recommendation.COLLAGE -> R.string.collages
        else -> R.string.transform
    }
}
