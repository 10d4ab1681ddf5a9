/*
 * Hosts manual mask editing on a shared clone component, using the activity-scoped view model as
 * the store for the mask history. On first creation the history in `cookies` is copied into
 * `tmpCookiesHistory`. That list is then handed to the component as its undo history. While
 * editing, `syncHistoryToViewModel` keeps `tmpCookiesHistory` in step with the component, so a
 * recreated view restores the latest strokes. Brush id and mode come from the mask settings view
 * model and are pushed into the component. Only the settings fragment's result writes the history
 * back into `cookies` before leaving; a plain back press navigates up without touching `cookies`.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.MCBrush
import app.binding.EditorCloneBinding as FragmentSolteRiaEditMaskBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskStateComparable
import com.ixlevia.telmelix.utils.extensions.toVector
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import callbacks.MaskHistoryHost
import by.kirich1409.viewbindingdelegate.viewBinding
import java.util.Vector

class SolteRiaEditMaskFragment : Fragment(R.layout.fragment_replace_background_edit_mask), MaskHistoryHost {
    private val binding by viewBinding(FragmentSolteRiaEditMaskBinding::bind)

    /**
     * Scoped to the activity, so the same instance and its cookies are shared with the other
     * fragments of that activity; the factory is built from the activity.
     */
    private val viewModel by activityViewModels<SolteRiaViewModel> { createViewModelFactory() }
    /**
     * Null when the activity does not implement MaskStateComparable, in which case the pause and
     * resume notifications are skipped.
     */
    private val activityListener by lazyUnsynchronized { findActivityListener() }

    private fun findActivityListener(): MaskStateComparable? = requireActivity() as? MaskStateComparable

    private fun createViewModelFactory(): SolteRiaViewModelFactory {
        return SolteRiaViewModelFactory(requireActivity())
    }

    private fun handleBackPress() {
        findNavController().navigateUp()
    }

    /**
     * The argument is a brush id, not a pixel size. When the component already has a brush, its
     * current mode is copied onto the looked-up brush, so picking a new size keeps the chosen
     * mode.
     */
    private fun applyBrushSize(integer: Int) {
        val brush = MCBrushStore.getInstance().getBrushById(integer)
        if (binding.cloneComponent.hasBrush()) {
            brush.mode = binding.cloneComponent.brushMode
        }
        binding.cloneComponent.setDefaultBrush(brush)
    }

    private fun applyBrushMode(mode: MCBrush.Mode?) {
        binding.cloneComponent.brushMode = mode
    }

    /**
     * Other request keys are ignored. `cookies` must be non-null here or `!!` throws. A clone with
     * the new history is assigned, rather than changing the current object in place.
     */
    private fun onSettingsResult(requestKey: String, bundle: Bundle) {
        if ("MaskCorrectionSettingsFragmentResult" == requestKey) {
            val maskAction = viewModel.cookies!!.cloneObject()
            maskAction.history = binding.cloneComponent.undoHistory.toVector()
            // Skipped when `tmpCookies` is null; each target gets its own vector built from the
            // undo history.
            viewModel.tmpCookies?.history = binding.cloneComponent.undoHistory.toVector()
            viewModel.cookies = maskAction

            handleBackPress()
        }
    }

    private fun observeViewModel() {
        viewModel.maskSettingsViewModel.brushIdLiveData.observe(viewLifecycleOwner) {
            applyBrushSize(it)
        }

        viewModel.maskSettingsViewModel.brushModeLiveData.observe(viewLifecycleOwner) {
            applyBrushMode(it)
        }
    }

    /**
     * Clears and refills the existing list instead of replacing it, so the list object held by the
     * view model stays the same.
     */
    override fun syncHistoryToViewModel() {
        val tmpCookies = viewModel.tmpCookiesHistory
        tmpCookies.clear()
        tmpCookies.addAll(binding.cloneComponent.undoHistory)
    }

    override fun onDestroyView() {
        // Released before `super.onDestroyView()`, while the binding still refers to the view.
        binding.cloneComponent.release()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        activityListener?.onMaskPause()
    }

    override fun onResume() {
        super.onResume()

        activityListener?.onMaskResume()

        (requireActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.manual)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            // Only on a fresh start is the history reseeded from `cookies` and the settings child
            // added. After recreation the child manager restores that child, and
            // `tmpCookiesHistory` already holds the last synced history.
            if (savedInstanceState == null) {
                val maskAction = viewModel.cookies!!
                viewModel.tmpCookiesHistory = ArrayList(maskAction.history)

                val settings = MaskCorrectionSettingsFragment.newInstance(
                    useGlobalSettings = false,
                    showBrushSizeSelection = true
                )

                childFragmentManager.beginTransaction()
                    .add(R.id.settings_container, settings)
                    .commit()
            }

            // A new Vector, so the component's undo history is never the same list object as
            // `tmpCookiesHistory`.
            binding.cloneComponent.undoHistory = Vector(viewModel.tmpCookiesHistory)

            cloneComponent.mode = BaseLayersPhotoView.Mode.MODE_EDIT_MASK
            cloneComponent.markDirty()
            // Registered after the undo history is set, so later history changes are mirrored into
            // `tmpCookiesHistory` through `syncHistoryToViewModel`.
            cloneComponent.addHistoryListener(this@SolteRiaEditMaskFragment)

            val tag = "MaskCorrectionSettingsFragmentResult"
            // Bound to the fragment's lifecycle rather than the view's; the key must match the one
            // checked in `onSettingsResult`.
            childFragmentManager.setFragmentResultListener(tag, this@SolteRiaEditMaskFragment, this@SolteRiaEditMaskFragment::onSettingsResult)

            // Tied to `viewLifecycleOwner`, so the callback is removed when the view is destroyed
            // and never outlives this screen.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner
            ) { handleBackPress() }

            observeViewModel()
        }
    }

}
