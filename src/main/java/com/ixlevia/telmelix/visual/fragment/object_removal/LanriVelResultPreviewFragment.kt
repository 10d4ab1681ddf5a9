/*
 * Shows a before/after comparison of the selected preview result and offers back and apply
 * buttons. The activity-scoped view model supplies the original bitmap, the preview list and the
 * selected index. When the view is created, the original is shown as the before image and the
 * selected preview file is decoded off the main thread as the after image. The bottom bar's apply
 * button calls save on that same view model.
 */
package com.ixlevia.telmelix.visual.fragment.object_removal

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.ixlevia.telmelix.R
import app.binding.BeforeAfterBottomBinding as FragmentLanriVelResultPreviewBinding
import com.ixlevia.telmelix.visual.viewmodel.EditorLanriVelViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
import by.kirich1409.viewbindingdelegate.viewBinding

class LanriVelResultPreviewFragment: Fragment(R.layout.before_after_bottom) {

    val binding: FragmentLanriVelResultPreviewBinding by viewBinding(FragmentLanriVelResultPreviewBinding::bind)
    /**
     * activityViewModels shares one instance across the host activity's fragments, which is how
     * the photo, preview list and selected index reach this screen.
     */
    val viewModel: EditorLanriVelViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupMainImage()
        setupBottomBar()
    }

    private fun setupBottomBar(): Unit = with(binding.bottomBar) {
        addBackButton { onBackClick(it) }
        addEmptyLayout()
        addApplyButton { onConfirmClick(it) }
    }

    private fun onBackClick(view: View) {
        requireActivity().findNavController(R.id.nav_host_fragment).navigateUp()
    }

    private fun onConfirmClick(view: View) {
        viewModel.save()
    }

    private fun setupMainImage(): Unit = with(binding.beforeAfterLayout) {
        setSeparatorVisible(true)
        // Scoped to the view lifecycle, so the coroutine is cancelled with the view and
        // setAfterImage is not reached on a destroyed view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.progressState = EditorLanriVelViewModel.EditorLanriVelProgressState.InProgressNoAd
            setBeforeImage(viewModel.photoHolder.bitmap)

            // Decode the current preview result off the main thread; failures are logged and yield null
            withContext(Dispatchers.IO) {
                runCatching {
                    // An out-of-range selectedIndex throws here; runCatching logs it and no after
                    // image is set.
                    val previewResult = viewModel.previewResultList[viewModel.selectedIndex].currentPreviewResult
                    // A null path or unreadable file ends with no after image, because the let
                    // below skips a null bitmap.
                    BitmapFactory.decodeFile(previewResult?.filePath)
                }
                    .onFailure { Logger.logError(it) }
                    .getOrNull()
            }?.let {
                setAfterImage(it)
            }

            viewModel.progressState = EditorLanriVelViewModel.EditorLanriVelProgressState.Idle
        }
    }

    companion object
}
