/*
 * Runs the picture-in-picture step of a preset. It draws the session bitmap in a poster layout,
 * loads the saved PIP operation's cookies into it and builds a bottom bar with a blur slider (for
 * PIP effects only) and an apply button. Tapping an area opens a single or multiple photo picker,
 * and the picked photos fill areas starting at the tapped one. Applying exports the layout's
 * cookies into the PIP operation and posts a forward fragment result. Photos that arrive before
 * the poster has a controller are queued and replayed once the deferred restore runs.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.core.net.toUri
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.algorithm.EffectRunner
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.MultiplePhotosContract
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.SinglePhotoContract
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.LoadingDialog
import com.ixlevia.telmelix.visual.components.PosterLayout
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import listener.LayerClickListener
import listeners.CustomScrollBarValueListener
import intro.IntroListener

/**
 * Acts as the apply button's click listener through updateBottomBar and as the poster's area click
 * listener through onViewCreated.
 */
class PresetFragmentPip : Fragment(R.layout.fragment_preset_pip), View.OnClickListener, LayerClickListener {

    companion object {
        @JvmStatic
        fun newInstance(presetName: String): PresetFragmentPip {
            val fragment = PresetFragmentPip()
            fragment.arguments = Bundle().apply { putString("ARG_PRESET_NAME", presetName) }
            return fragment
        }
    }

    private lateinit var photoView: PosterLayout
    private lateinit var bottomBar: BottomBar

    /**
     * Starts from the SHOW_DOUBLE_PIP_PRESET_HELP preference and is cleared once the intro is
     * dismissed.
     */
    private var helpVisible = false
    /**
     * Area that receives the first of the next picked photos; it is kept across recreation through
     * onSaveInstanceState.
     */
    private var replacePhotoIndex = 0
    private var presetName = ""

    /**
     * Filled only when replacePhotos runs before the poster has a controller; restoreState replays
     * it and clears it when that job completes.
     */
    private val pendingPhotos = mutableListOf<PhotoPath>()
    private val progressDialog by lazy { LoadingDialog() }
    /**
     * Coroutines run on the main thread; onDestroyView cancels only the children, so the scope
     * stays usable if the view is recreated.
     */
    private val scope = MainScope()

    /**
     * A null uri, such as from a cancelled pick, changes nothing.
     */
    private val singlePhotoLauncher = registerForActivityResult(SinglePhotoContract()) { uri ->
        uri?.let { replacePhotos(listOf(FileUtils.createPhotoPath(requireContext(), it))) }
    }

    private val multiplePhotosLauncher = registerForActivityResult(MultiplePhotosContract()) {
        // An empty selection is ignored, so the current photos stay in place.
        if (it.isNotEmpty()) {
            replacePhotos(it.map { uri -> FileUtils.createPhotoPath(requireContext(), uri) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-string argument falls back to an empty name.
        presetName = arguments?.get("ARG_PRESET_NAME") as? String ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val session = PhotoHolderManager.getInstance().session2

        bottomBar = view.findViewById(R.id.bottom_bar)
        photoView = view.findViewById(R.id.photo_view)
        photoView.setOnPosterAreaClickListener(this)
        bottomBar.setCustomScrollBarValueListener(object : CustomScrollBarValueListener {
            override fun onValueChanged(scrollBar: CustomScrollBar) = onBlurProgressChanged(scrollBar)
        })

        // Posting defers the restore to the view's message queue, after this method returns and
        // the view is attached.
        photoView.post { restoreState(session, savedInstanceState) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("REPLACE_PHOTO_INDEX", replacePhotoIndex)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.bottom_bar_apply_button) {
            applyPipChanges()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scope.coroutineContext.cancelChildren()
    }

    override fun onLayerClick(index: Int) {
        replacePhotoIndex = index
        // With more than one area, the multiple picker lets one pick fill several areas in turn.
        if (photoView.areasCount > 1) {
            multiplePhotosLauncher.launch(null)
        } else {
            singlePhotoLauncher.launch(null)
        }
    }

    fun onBlurProgressChanged(scrollBar: CustomScrollBar) {
        // The slider's progress value is passed straight through as the blur level.
        photoView.startBlurTask(scrollBar.progress)
    }

    private fun showHelpIfNeeded() {
        helpVisible = AppCore.getPreferences().getBoolean("SHOW_DOUBLE_PIP_PRESET_HELP")
        if (helpVisible) {
            showHelpIntro()
        }
    }

    // Operation type 14 is the PIP effect
    private fun findPipOperation(): Operation? =
        AppCore.getOperationsManager().getOperations().firstOrNull { it.type() == 14 }

    private fun applyPipChanges() {
        // The areas as they are now, with the photos picked for them.
        val cookies = photoView.exportCookies(true)

        val operation = findPipOperation()
        // With no PIP operation in the preset nothing is stored, but the step still moves on.
        operation?.cookie = cookies

        // The host (TunePresetFragment) moves on to the preset's result, which applies the steps.
        parentFragmentManager.setFragmentResult("PresetFragmentPip", Bundle().apply { putString("action", "action_forward") })
    }

    private fun disableHelp() {
        helpVisible = false
        AppCore.getPreferences().putBoolean("SHOW_DOUBLE_PIP_PRESET_HELP", false)
    }

    private fun restoreState(session: EditableImage, savedInstanceState: Bundle?) {
        // The base bitmap is set before the cookies are applied on top of it.
        photoView.setBaseBitmap(session.bitmap)
        applyOperation(findPipOperation())

        if (pendingPhotos.isNotEmpty()) {
            // The saved index is restored only here, so replayed photos go to the area that was
            // tapped before recreation.
            savedInstanceState?.let { replacePhotoIndex = it.getInt("REPLACE_PHOTO_INDEX") }
            // invokeOnCompletion clears the queue when the job ends, whether it finishes or is
            // cancelled.
            replacePhotos(pendingPhotos)?.invokeOnCompletion { pendingPhotos.clear() }
        }

        showHelpIfNeeded()
    }

    private fun applyOperation(operation: Operation?) {
        operation?.let {
            // The cast throws ClassCastException if the operation's cookie is not
            // PIPEffectCookies.
            val cookies = operation.cookie() as PIPEffectCookies
            photoView.setBlurLevel(cookies.blurLevel)
            photoView.applyCookies(cookies, null, true)
            updateBottomBar(cookies.blurLevel)
        }
    }

    private fun updateBottomBar(blurLevel: Int) {
        // The blur scroll bar shows only for PIP effects; other effects get a filler, then apply.
        if (EffectRunner.isPipEffect(photoView.effectId)) {
            bottomBar.addScrollBar(0, 0, blurLevel)
        } else {
            bottomBar.addEmptyLayout()
        }
        // Passing this routes the button's click to onClick, which checks for the apply button id.
        bottomBar.addApplyButton(this)
        bottomBar.applyLayout()
    }

    private fun replacePhotos(photos: List<PhotoPath>): Job? {
        // Without a poster controller, the photos are queued and no job is returned.
        return if (photoView.hasPosterController()) {
            progressDialog.show(requireActivity())
            scope.launch {
                var index = replacePhotoIndex
                val areasCount = photoView.areasCount

                // Photos beyond the area count are dropped. For example, with 3 areas, a start
                // index of 2 and 2 photos, areas 2 and 0 are filled. A photo that cannot be opened
                // is skipped and does not advance the index.
                photos.take(areasCount).forEach { photo ->
                    if (EditableImage.canOpen(photo, requireContext().contentResolver)) {
                        FileIOTools.grantUriReadPermission(requireContext(), photo.uri.toUri())
                        photoView.setAreaPhoto(index, photo)
                        index = (index + 1) % areasCount
                    }
                }

                // postInvalidate queues a redraw so all new photos show at once after the loop.
                photoView.postInvalidate()
                progressDialog.dismiss()
            }
        } else {
            pendingPhotos.clear()
            pendingPhotos.addAll(photos)
            null
        }
    }

    private fun showHelpIntro() {
        MaterialIntroView.show(
            requireActivity(),
            null,
            R.string.double_pip_help,
            object : IntroListener {
                // Both moving on and closing turn the help off for good through the preference.
                override fun onNext() = disableHelp()
                override fun onClose() = disableHelp()
            })
    }

}
