/*
 * Shows a questionnaire step where the user picks one photo, with the background and title chosen
 * from the view model's recommendation. The first picked URI either opens the editor with the text
 * or crop tool, or goes through LoadPhotoTask, whose start, success and error callbacks set the
 * progress state on the shared view model. On success the session bitmap becomes the view model's
 * preview and the screen moves to recommendations. The exit button logs the step and closes the
 * whole activity.
 */
package com.ixlevia.telmelix.visual.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.databinding.FragmentQuestionnairePhotoSelectionBinding
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.LoadPhotoTask
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.setDebouncedOnClickListener
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.utils.activity_result_api.PickMediaHandler
import com.ixlevia.telmelix.utils.extensions.navigateIfAvailable
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.viewmodel.ExitStep
import com.ixlevia.telmelix.visual.viewmodel.Recommendation
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import app.handoff.BitmapHandoff
import app.model.PresetUriModel
import app.cache.EffectTracker
import by.kirich1409.viewbindingdelegate.viewBinding

class QuestionnairePhotoSelectionFragment : Fragment(R.layout.fragment_questionnaire_photo_selection) {

    /**
     * Activity-scoped, so the recommendation, progress state and preview bitmap are the same
     * instance that other fragments of this activity read and write.
     */
    private val viewModel: RecommendationsViewModel by activityViewModels()
    private val binding: FragmentQuestionnairePhotoSelectionBinding by viewBinding(FragmentQuestionnairePhotoSelectionBinding::bind)

    private fun updateBackground() {
        // Any recommendation not listed, CROP included, falls back to the transform background;
        // the title below follows the same fallback rule.
        val backgroundRes = when (viewModel.recommendation) {
            Recommendation.EXPRESS_CREATIVITY -> R.drawable.bg_questionnaire_creativity
            Recommendation.IMPROVE_PHOTO -> R.drawable.bg_questionnaire_improve
            Recommendation.AI_INSTRUMENTS -> R.drawable.bg_questionnaire_ai
            Recommendation.TEXT -> R.drawable.bg_questionnaire_text
            else -> R.drawable.bg_questionnaire_transform
        }

        binding.imageView.setImageResource(backgroundRes)
    }

    private fun updateTitle() {
        val titleRes = when (viewModel.recommendation) {
            Recommendation.EXPRESS_CREATIVITY -> R.string.photo_selection_title_express_creativity
            Recommendation.IMPROVE_PHOTO -> R.string.photo_selection_title_improve_photo
            Recommendation.AI_INSTRUMENTS -> R.string.photo_selection_title_ai_instruments
            Recommendation.TEXT -> R.string.photo_selection_title_text
            else -> R.string.photo_selection_title
        }

        binding.textView.setText(titleRes)
    }

    private fun navigateToRecommendations() {
        // Runs only from LoadPhotoTask's onSuccess, so the session bitmap read below is taken
        // after loading has finished.
        EffectTracker.obtain().clearForClass(PresetUriModel::class.java)

        BitmapHandoff.setBitmap(null)
        // The preview must be assigned before updatePreviewPath, because that call works from the
        // view model's current preview state.
        viewModel.previewBitmap = PhotoHolderManager.getInstance().obtainSession(false).bitmap
        viewModel.updatePreviewPath()

        viewModel.logFinishSurvey()

        findNavController()
            .navigateIfAvailable(QuestionnairePhotoSelectionFragmentDirections.actionToRecommendations())
    }

    private fun routeSelectedPhoto(uri: Uri) {
        when (viewModel.recommendation) {
            // TEXT and CROP skip photo loading and the recommendations screen, passing the URI
            // straight to the editor with that tool preselected; every other recommendation loads
            // the photo first.
            Recommendation.TEXT -> openInstrument(uri, InstrumentInfo.fromName("text"))
            Recommendation.CROP -> openInstrument(uri, InstrumentInfo.fromName("crop"))
            else -> loadSelectedPhoto(uri)
        }
    }

    private fun loadSelectedPhoto(uri: Uri) {
        // Called before the task starts, so the category load runs alongside photo loading rather
        // than after it.
        viewModel.loadCategory()

        LoadPhotoTask(
            this,
            "",
            uri.toString(),
            true,
            object : LoadPhotoTask.LoadPhotoTaskCallback {
                override fun onSuccess() {
                    navigateToRecommendations()
                    // Progress returns to IDLE on success and on error, so the IN_PROGRESS state
                    // set by onStart or by the picker's listener is cleared either way.
                    viewModel.updateProgressState(ProgressState.IDLE)
                }

                override fun onError() {
                    viewModel.updateProgressState(ProgressState.IDLE)

                    AppToast.show(requireActivity(), R.string.error_while_open_image)
                }

                override fun onStart() {
                    viewModel.updateProgressState(ProgressState.IN_PROGRESS)
                }
            }
        ).execute()
    }

    private fun openInstrument(uri: Uri, instrumentInfo: InstrumentInfo) {
        viewModel.logFinishSurvey()
        // This path runs no load task, so IDLE is set here to clear the IN_PROGRESS state the
        // picker's listener set.
        viewModel.updateProgressState(ProgressState.IDLE)
        // The instrument class tells the editor which tool to open first
        val bundle = Bundle(instrumentInfo.getBundle())
        bundle.putSerializable("WHATS_NEW_INSTRUMENT_CLASS", instrumentInfo.intentClass)
        AppCore.getViewDataManager().open(requireActivity(), uri, bundle)
    }

    /**
     * Picked URIs go to onPhotosPicked, and the listener switches progress to IN_PROGRESS when
     * processing of the picked media starts.
     */
    private val photoPicker = ImagePickRequest(
        fragment = this,
        identifier = 102,
        callback = ::onPhotosPicked
    ).apply {
        resultListener = object : PickMediaHandler.ProcessingListener {
            override fun onProcessingStarted() {
                viewModel.updateProgressState(ProgressState.IN_PROGRESS)
            }
        }
    }

    private fun onPhotosPicked(uris: List<Uri>) {
        // An empty list does nothing, and only the first URI is used when several arrive.
        if (uris.isNotEmpty()) {
            routeSelectedPhoto(uris.first())
        }
    }

    private fun onSelectClick(view: View) {
        photoPicker.pickMedia()
    }

    private fun onExitClick(view: View) {
        viewModel.logExitSurvey(ExitStep.CHOOSE_PHOTO)
        // Ends the activity instead of navigating back, after recording CHOOSE_PHOTO as the exit
        // step.
        requireActivity().finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Background and title are set once per view creation, so they show the recommendation as
        // it stood at that moment.
        updateBackground()
        updateTitle()

        binding.btnSelectPhoto.setDebouncedOnClickListener(onClick = this::onSelectClick)
        binding.exitBtn.setDebouncedOnClickListener(onClick = this::onExitClick)
    }
}
