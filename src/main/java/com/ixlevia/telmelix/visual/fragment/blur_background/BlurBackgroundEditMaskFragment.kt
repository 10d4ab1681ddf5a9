/*
 * Lets the user correct a blur-background mask by drawing on the clone component, keeping undo
 * steps in an activity-scoped view model. On first creation it seeds a temporary history from the
 * current cookies and adds the mask settings child fragment. Each time the view is created, the
 * view's undo list is rebuilt from that temporary history. Brush preset and mode come from the
 * settings view model's LiveData. When the settings fragment posts its result, the edited history
 * goes into the cookies and the screen pops. Back press only pops and leaves viewModel.cookies
 * unchanged.
 */
package com.ixlevia.telmelix.visual.fragment.blur_background

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.cookie.BlurBackgroundCookies
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import app.binding.EditorCloneBinding as FragmentSolteRiaEditMaskBinding
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.extensions.toVector
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.viewmodel.blur_background.BlurBackgroundViewModel
import com.ixlevia.telmelix.visual.viewmodel.blur_background.BlurBackgroundViewModelFactory
import listeners.MaskHistoryOwner
import by.kirich1409.viewbindingdelegate.viewBinding
import java.util.Vector

class BlurBackgroundEditMaskFragment : Fragment(R.layout.fragment_replace_background_edit_mask), MaskHistoryOwner {
    private val binding by viewBinding(FragmentSolteRiaEditMaskBinding::bind)

    /**
     * Scoped to the activity, so cookies and tmpCookiesHistory outlive this fragment's view and
     * are shared with other fragments using the same factory.
     */
    private val viewModel: BlurBackgroundViewModel by activityViewModels { createViewModelFactory() }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return BlurBackgroundViewModelFactory(requireActivity())
    }

    /**
     * Overwrites the temporary history with the view's current undo steps. This is what carries
     * edits across view recreation, since onViewCreated rebuilds undoHistory from
     * tmpCookiesHistory.
     */
    override fun saveMaskHistory() {
        viewModel.tmpCookiesHistory.apply {
            clear()
            addAll(binding.cloneComponent.undoHistory)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.mask_correction)
    }

    override fun onDestroyView() {
        binding.cloneComponent.release()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = binding

        // Only on first creation. After a configuration change, seeding again would discard saved
        // edits, and adding the settings fragment again would duplicate the one the child fragment
        // manager restores.
        if (savedInstanceState == null) {
            // Requires cookies to be set before this screen opens; the `!!` throws otherwise.
            val cookies = viewModel.cookies!!
            // A separate list, so edits never touch cookies.history until onMaskCorrectionResult
            // builds new cookies.
            viewModel.tmpCookiesHistory = ArrayList(cookies.history)
            childFragmentManager.beginTransaction().apply {
                add(R.id.settings_container, MaskCorrectionSettingsFragment.newInstance(
                    useGlobalSettings = false, addSegmentationButton = true))
            }.commit()
        }

        binding.cloneComponent.apply {
            // Vector(...) copies the saved list, so the view's undo steps reach tmpCookiesHistory
            // only through saveMaskHistory().
            undoHistory = Vector(viewModel.tmpCookiesHistory)
            mode = BaseLayersPhotoView.Mode.MODE_EDIT_MASK
            markDirty()
            addHistoryListener(this@BlurBackgroundEditMaskFragment)
        }
        // The same key is checked again in onMaskCorrectionResult; both must match what the
        // settings fragment sends.
        childFragmentManager.setFragmentResultListener(
            "MaskCorrectionSettingsFragmentResult", this) { requestKey, bundle ->
            onMaskCorrectionResult(requestKey, bundle)
        }

        // Bound to viewLifecycleOwner, so the callback is removed with the view and is not stacked
        // on recreation.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            onBackPressedCallback(this)
        }

        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.maskSettingsViewModel.brushIdLiveData.observe(viewLifecycleOwner) {
            binding.cloneComponent.run {
                val presetId = it
                val brush = MCBrushStore.getInstance().getBrushById(presetId)
                // Carries the current brush mode over to the new preset, so switching presets does
                // not reset the mode already chosen.
                if (hasBrush()) {
                    brush.mode = brushMode
                }
                setDefaultBrush(brush)
            }
        }
        viewModel.maskSettingsViewModel.brushModeLiveData.observe(viewLifecycleOwner) {
            binding.cloneComponent.brushMode = it
        }
    }

    private fun onMaskCorrectionResult(requestKey: String, bundle: Bundle) {
        if (requestKey == "MaskCorrectionSettingsFragmentResult") {
            // Assigns a new cookies object rather than editing the current one in place. This is
            // the only place the edited history is committed.
            viewModel.cookies = (viewModel.cookies!!.cloneObject() as BlurBackgroundCookies).apply {
                history = binding.cloneComponent.undoHistory.toVector()
                // Without a segmentation step in the history the cached foreground mask is stale
                if (history.none { it is SegmentationTask }) {
                    viewModel.smallForegroundMask = null
                }
            }
            findNavController().popBackStack()
        }
    }

    private fun onBackPressedCallback(callback: OnBackPressedCallback) {
        findNavController().popBackStack()
    }

}
