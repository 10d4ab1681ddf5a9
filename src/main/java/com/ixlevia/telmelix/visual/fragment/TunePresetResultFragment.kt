/*
 * Shows the image that results from applying the preset operations, and tells the parent fragment
 * manager what the user chose to do next. When the view is created, the fragment reloads the
 * operation list, sets up the bottom bar, starts watching the progress state to show or hide a
 * dialog, and registers a back handler. If any preset operations exist, it then renders the result
 * in a coroutine tied to the view lifecycle. Both back and apply publish a Bundle under TAG whose
 * ACTION_KEY value is ACTION_BACK or ACTION_FORWARD.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.databinding.FragmentTunePresetResultBinding
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.OperationsViewModel
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch

class TunePresetResultFragment : Fragment(R.layout.fragment_tune_preset_result) {
    private val recommendationsViewModel: RecommendationsViewModel by activityViewModels()
    private val presetViewModel: OperationsViewModel by activityViewModels()
    private val binding by viewBinding(FragmentTunePresetResultBinding::bind)
    /**
     * One dialog instance is created with the fragment and reused by every show and dismiss call.
     */
    private val progressDialog = ProgressDialogFragment()

    companion object {
        const val TAG = "TunePresetResultFragment"
        const val ACTION_KEY = "action"
        const val ACTION_BACK = "action_back"
        const val ACTION_FORWARD = "action_forward"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presetViewModel.reloadOperationList()
        setupBottomBar()
        observeProgressState()
        registerBackCallback()
        // With no preset operations, the coroutine is skipped and photoView is left untouched.
        if (AppCore.getOperationsManager().getPresetOperations().isNotEmpty()) {
            viewLifecycleOwner.lifecycleScope.launch {
                binding.photoView.setImageBitmap(presetViewModel.applyOperations())
            }
        }
    }

    private fun dismissProgressDialog() {
        progressDialog.dismiss()
    }

    private fun registerBackCallback() {
        // The callback is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed. While it is active, it takes the place of the default back handling, so this
        // fragment is not popped.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            Bundle().run {
                putString(ACTION_KEY, ACTION_BACK)
                parentFragmentManager.setFragmentResult(TAG, this)
            }
        }
    }

    private fun observeProgressState() {
        presetViewModel.mutableProgressStateStream.observe(viewLifecycleOwner) { state -> onProgressStateChanged(state) }
    }

    private fun onProgressStateChanged(state: ProgressState?) {
        when (state) {
            ProgressState.IN_PROGRESS -> progressDialog.show(this)
            // Other states, including null, leave the dialog as it is.
            ProgressState.IDLE -> dismissProgressDialog()
            else -> {}
        }
    }

    private fun setupBottomBar() {
        with(binding.bottomBar) {
            addEmptyLayout()
            addApplyButton {
                // The view model is notified before the forward result is sent.
                recommendationsViewModel.handleShowPresetDetails()
                Bundle().run {
                    putString(ACTION_KEY, ACTION_FORWARD)
                    parentFragmentManager.setFragmentResult(TAG, this)
                }
            }
        }
    }
}
