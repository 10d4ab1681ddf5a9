/*
 * Shows the session bitmap in a zoomable view with a grid and markers so the user can pick a crop
 * region, then stores that region as the first entry of the shared operations list. On view
 * creation a ZoomController and SelectionTouchListener are wired to the view. After a short
 * coroutine delay, an existing type-9 operation at the head of the list restores the selection and
 * builds the bottom bar. Applying stores the selection as fractions of the bitmap size and posts
 * "action_forward" under the "PresetCropFragment" result key, while back posts "action_back"
 * unless the help overlay is visible.
 */
package com.ixlevia.telmelix.visual.fragment

import com.vungle.ads.internal.task.constants.TaskStrings
import android.graphics.PointF
import android.os.Bundle
import android.view.View

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import intro.IntroListener

import co.mobiwise.materialintro.view.MaterialIntroView

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.CropCookies
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.databinding.FragmentPresetCropBinding
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.visual.components.ZoomController
import com.ixlevia.telmelix.visual.components.SelectionTouchListener

import by.kirich1409.viewbindingdelegate.viewBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PresetCropFragment : Fragment(R.layout.fragment_preset_crop) {
    private val binding by viewBinding(FragmentPresetCropBinding::bind)

    private var introView: MaterialIntroView? = null
    /**
     * True only after the help preference turned the overlay on, so dismissHelp writes the
     * preference at most once per showing.
     */
    private var helpShown = false

    /**
     * Both controllers are assigned in onViewCreated, so toggleZoom and saveCropOperation must not
     * run before it.
     */
    private lateinit var zoomControl: ZoomController
    private lateinit var zoomListener: SelectionTouchListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerBackCallback()

        val photoHolder = PhotoHolderManager.getInstance()
        val session = photoHolder.session2
        binding.photoView.apply {
            setDisplayGrid(true)
            setDrawSizeText(false)
            setDrawMarkers(true)

            zoomControl = ZoomController()
            zoomListener = SelectionTouchListener(this).apply {
                setTransformController(zoomControl)
                // Session touch values of -1 mean no stored ratio and are handled again after the
                // delay.
                setFitRatio(session.touchX, session.touchY)
            }

            setZoomState(zoomControl.zoomState)
            setOnTouchListener(zoomListener)
            setImage(session.bitmap)
            // Reads the view's aspectQuotient only after setImage has been given the bitmap.
            zoomControl.setZoomSource(aspectQuotient)
        }

        lifecycleScope.launch(Dispatchers.Main) {
            // Short delay before restoring the saved crop selection
            delay(100)

            val operation = AppCore.getOperationsManager().getOperations().firstOrNull()

            // Only the type that saveCropOperation writes is restored; with any other head
            // operation or an empty list, no bottom bar is built and only the help check runs.
            if (operation != null && operation.type() == 9) {
                val cc = operation.cookie() as CropCookies
                setupBottomBar(cc.isOptional())

                zoomListener.setSourceSize(1f, 1f)

                // A -1 on either coordinate drops the stored ratio and starts from a fresh
                // selection.
                if (session.touchX == -1f || session.touchY == -1f) {
                    zoomListener.resetSelection()
                } else {
                    zoomListener.setFitRatio(session.touchX, session.touchY)
                    zoomListener.redraw()
                }
            }

            checkHelpVisibility()
        }
    }

    private fun setupBottomBar(immutable: Boolean) {
        binding.bottomBar.apply {
            // The mirror button appears only when the cookie's isOptional() returned true; the
            // apply button is always added.
            if (immutable) {
                addMirrorButton { toggleZoom() }
            }

            addEmptyLayout()
            addApplyButton { applyCrop() }
        }
    }

    private fun registerBackCallback() {
        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // While the help overlay is showing, back only dismisses it and posts no result.
            if (introView?.visibility == View.VISIBLE) {
                introView!!.dismiss()
            } else {
                parentFragmentManager.setFragmentResult("PresetCropFragment", Bundle().apply {
                    putString("action", "action_back")
                })
            }
        }
    }

    private fun toggleZoom() {
        // A wParam of 0 triggers a view resize and a 1x1 source size; any other value resets the
        // aspect instead.
        if (zoomControl.zoomState.wParam == 0f) {
            binding.photoView.requestResize()
            zoomListener.setSourceSize(1f, 1f)
        } else {
            zoomListener.resetAspect(true)
        }
    }


    private fun saveCropOperation() {
        val selectedImage = PhotoHolderManager.getInstance().session2
        val bitmap = selectedImage.bitmap

        val selection = binding.photoView.selectionRect
        val p1 = PointF()
        val p2 = PointF()

        // Store the selection relative to the bitmap size
        p1.x = selection.left / bitmap.width
        // Each coordinate becomes a fraction of the bitmap size, e.g. a left edge of 200 on an
        // 800-pixel-wide bitmap gives 0.25.
        p1.y = selection.top / bitmap.height
        p2.x = selection.right / bitmap.width
        p2.y = selection.bottom / bitmap.height

        val zoomState = zoomControl.zoomState
        val crc = CropCookies(p1, p2, zoomState, -1)
        val operation = Operation(9, crc)

        val operations = AppCore.getOperationsManager().getOperations()
        // Index 0 is replaced rather than appended to, so the list's head always holds the latest
        // crop, the same entry onViewCreated reads back.
        if (operations.isEmpty()) {
            operations.add(operation)
        } else {
            operations[0] = operation
        }
    }

    private fun applyCrop() {
        // Saving comes first so whoever handles the forward result already sees the new operation.
        saveCropOperation()
        notifyForward()
    }

    private fun notifyForward() {
        val result = Bundle().apply {
            putString(TaskStrings.ActionKey, "action_forward")
        }
        parentFragmentManager.setFragmentResult("PresetCropFragment", result)
    }

    private fun checkHelpVisibility() {
        helpShown = AppCore.getPreferences().getBoolean("SHOW_PRESET_CROP_HELP")
        if (helpShown) showHelp()
    }

    private fun showHelp() {
        introView = MaterialIntroView.show(requireActivity(), null, R.string.preset_crop_tutorial, object : IntroListener {
            override fun onNext() = dismissHelp()
            override fun onClose() = dismissHelp()
        })
    }

    private fun dismissHelp() {
        // Both intro callbacks route here, so the guard stops a second preference write.
        if (helpShown) {
            helpShown = false
            AppCore.getPreferences().putString("SHOW_PRESET_CROP_HELP", "0")
        }
    }

    companion object
}
