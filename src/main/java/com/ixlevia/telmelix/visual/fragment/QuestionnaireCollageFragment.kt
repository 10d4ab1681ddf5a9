/*
 * Shows the questionnaire's last step as a list of three destinations: picture frame, collage and
 * art styles. Tapping a destination stores the matching Recommendation in the view model, logs the
 * survey as finished, starts that destination's activity and then finishes the host activity. The
 * exit button instead logs an exit at the collage step and finishes the host activity without
 * storing a recommendation. The list and the exit button are wired in onViewCreated, so they are
 * set up again each time the view is created.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter as ItemList
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.CollageActivity
import com.ixlevia.telmelix.databinding.FragmentQuestionnaireCollageBinding
import com.ixlevia.telmelix.utils.setDebouncedOnClickListener
import com.ixlevia.telmelix.visual.activities.ArtStylesSwipeyTabsActivity
import com.ixlevia.telmelix.visual.viewmodel.ExitStep
import com.ixlevia.telmelix.visual.viewmodel.Recommendation
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import com.ixlevia.belnebex.visual.BelnebexChooserActivity
import app.decor.EdgeSpacingDecoration
import app.items.TextItem
import app.pager.DebouncedClickListener
import by.kirich1409.viewbindingdelegate.viewBinding

class QuestionnaireCollageFragment : Fragment(R.layout.fragment_questionnaire_collage) {

    /**
     * Obtained with activityViewModels, so this instance belongs to the host activity and is
     * shared with any other fragment in that activity that requests the same view model.
     */
    private val viewModel: RecommendationsViewModel by activityViewModels()
    private val binding by viewBinding(FragmentQuestionnaireCollageBinding::bind)

    /**
     * Backing list for the FastAdapter; setupAdapter refills it each time the view is created.
     */
    private val items = ItemList<TextItem>()

    private fun openArtCollage() {
        // The recommendation is assigned before logFinishSurvey is called; the other two open
        // handlers keep the same order.
        viewModel.recommendation = Recommendation.ART_COLLAGE
        viewModel.logFinishSurvey()
        ArtStylesSwipeyTabsActivity.start(requireContext())
        // Finishing the host activity removes the questionnaire, so pressing back from the started
        // screen does not come back here.
        requireActivity().finish()
    }

    private fun openCollage() {
        viewModel.recommendation = Recommendation.COLLAGE
        viewModel.logFinishSurvey()
        startActivity(Intent(requireContext(), CollageActivity::class.java))
        requireActivity().finish()
    }

    private fun openBelnebex() {
        viewModel.recommendation = Recommendation.BELNEBEX
        viewModel.logFinishSurvey()
        startActivity(Intent(requireContext(), BelnebexChooserActivity::class.java))
        requireActivity().finish()
    }

    /**
     * Logs an exit rather than a finish, so the recommendation is left unset.
     */
    private fun onExitClick(view: View) {
        viewModel.logExitSurvey(ExitStep.COLLAGE)
        requireActivity().finish()
    }

    private fun setupRecyclerDecoration() {
        // Resolved in pixels for the current screen density.
        val spacing = resources.getDimensionPixelSize(R.dimen.main_page_grid_spacing)
        binding.recyclerView.addItemDecoration(EdgeSpacingDecoration(0, 0, spacing))
    }

    private fun setupAdapter() {
        val items = arrayOf(
            TextItem(R.id.menu_belnebex, getString(R.string.picture_frame), R.drawable.ic_belnebex),
            TextItem(R.id.menu_collage, getString(R.string.collage), R.drawable.ic_collage),
            TextItem(R.id.menu_art_styles_tab, getString(R.string.art_styles), R.drawable.ic_art_collage)
        )

        // set replaces the whole content, so after the view is recreated the list still holds
        // exactly three items rather than six.
        this.items.set(items.toList())

        binding.recyclerView.adapter = FastAdapter.with(this.items).apply {
            onClickListener = DebouncedClickListener { v, _, item, _ -> onItemClick(v, item) }
        }
    }

    // Always consumes the click
    private fun onItemClick(view: View?, item: TextItem) = true.also {
        // The menu id chosen in setupAdapter picks the handler; an id that matches no branch does
        // nothing, but the click is still consumed.
        when (item.itemId) {
            R.id.menu_belnebex -> openBelnebex()
            R.id.menu_collage -> openCollage()
            R.id.menu_art_styles_tab -> openArtCollage()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerDecoration()
        setupAdapter()
        binding.exitBtn.setDebouncedOnClickListener { onExitClick(it) }
    }
}
