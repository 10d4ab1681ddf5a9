package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.BrushMiniatureItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import history.HistoryListener

/**
 * The panel under a mask being corrected by hand: brushes that draw or erase the mask of the
 * host's photo view (R.id.photo_view, R.id.main_layersPhotoView in the clone tool, or
 * R.id.mask_edit_view in the post-process screen), undo and redo, and apply. Apply and back report
 * "MaskCorrectionSettingsFragmentResult" with CHANGES_APPLIED to the fragment manager that holds
 * this panel; opened by navigation, the panel also goes back. Subclasses add their own buttons, brush lists and help.
 */
open class MaskCorrectionSettingsFragment : Fragment(R.layout.fragment_mask_correction_settings) {

    class Binding(root: View) {
        val bottomBar: BottomBar = root.findViewById(R.id.bottom_bar)
        val introTarget: View = root.findViewById(R.id.intro_target)
        val brushList: RecyclerView = root.findViewById(R.id.brush_list)
    }

    /** The brush the photo view paints with, and whether it draws or erases the mask. */
    inner class BrushSettings {
        fun getBrush(): MCBrush {
            val store = MCBrushStore.getInstance()
            return store.getBrushById(viewModel.brushId) ?: store.getBrushById(store.getDefaultBrushId())
        }

        fun setBrush(brush: MCBrush) {
            viewModel.setBrushId(brush.id)
            getPhotoView()?.setDefaultBrush(brush)
        }

        fun setMode(mode: MCBrush.Mode) {
            viewModel.setBrushMode(mode)
            getPhotoView()?.setBrushMode(mode)
        }
    }

    private val globalViewModel: MaskSettingsViewModel by activityViewModels()
    private val localViewModel: MaskSettingsViewModel by viewModels()
    private val viewModel: MaskSettingsViewModel
        get() = if (requireArguments().getBoolean(ARG_USE_GLOBAL_SETTINGS, true)) globalViewModel else localViewModel

    private var binding: Binding? = null
    private val brushSettings = BrushSettings()
    private val brushItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val brushAdapter = FastAdapter.with(brushItems)
    private var menuButton: View? = null
    private var undoButton: View? = null
    private var redoButton: View? = null
    private var helpView: View? = null
    private var backCallback: OnBackPressedCallback? = null
    private val historyListener = object : HistoryListener {
        override fun onHistoryUpdate() {
            updateHistoryButtons()
            updateApplyIcon()
        }
    }

    fun getBinding(): Binding = binding!!

    fun getPhotoView(): BaseLayersPhotoView? = activity?.findViewById(R.id.photo_view)
        ?: activity?.findViewById(R.id.main_layersPhotoView) ?: activity?.findViewById(R.id.mask_edit_view)

    fun getBrushSettings(): BrushSettings = brushSettings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = Binding(view)
        val args = requireArguments()
        getPhotoView()?.apply {
            setDefaultBrush(brushSettings.getBrush())
            setBrushMode(viewModel.brushMode)
            addHistoryListener(historyListener)
        }

        val brushList = getBinding().brushList
        brushList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        brushList.adapter = brushAdapter
        brushAdapter.getSelectExtension().isSelectable = true
        brushAdapter.onClickListener = { _, _, item, _ ->
            if (item is BrushMiniatureItem) brushSettings.setBrush(item.miniature)
            false
        }
        brushItems.set(createBrushItems(args.getBoolean(ARG_SHOW_SMOOTH_BRUSHES, true)))
        brushList.visibility = if (args.getBoolean(ARG_SHOW_BRUSH_SIZE_SELECTION, true)) View.VISIBLE else View.GONE
        brushAdapter.getSelectExtension().selectByIdentifier(viewModel.brushId.toLong(), false, false)

        setupBottomBar(args.getBoolean(ARG_SHOW_SMOOTH_BRUSHES, true))
        updateApplyIcon()

        backCallback = requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { sendResult(false) }

        if (savedInstanceState == null && args.getBoolean(ARG_SHOW_HELP_ON_START) && shouldShowHelp()) {
            view.post { if (isAdded) showHelp() }
        }
    }

    /** A hidden panel (the clone tool hides it under its clone view) leaves back to the screen. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        backCallback?.isEnabled = !hidden
    }

    override fun onDestroyView() {
        notifyListenerDetached()
        helpView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        helpView = null
        binding = null
        super.onDestroyView()
    }

    /** The brushes offered in the list: the stored ones, or only the hard-edged ones without smooth brushes. */
    open fun createBrushItems(showBrushWithOpacity: Boolean): List<IItem<out RecyclerView.ViewHolder>> {
        return MCBrushStore.getInstance().getBrushes()
            .filter { showBrushWithOpacity || it.blurLevel == 0 }
            .map { BrushMiniatureItem(it) }
    }

    open fun setupBottomBar(showBrushWithOpacity: Boolean) {
        val args = requireArguments()
        val bottomBar = getBinding().bottomBar
        bottomBar.removeAllViews()
        if (args.getBoolean(ARG_SHOW_MODE_BUTTONS, true)) {
            bottomBar.addBrushButton { brushSettings.setMode(MCBrush.Mode.DRAW) }
            bottomBar.addEraserButton { brushSettings.setMode(MCBrush.Mode.ERASE) }
        }
        setUndoButton(bottomBar.addUndoButton { undo() })
        setRedoButton(bottomBar.addRedoButton { redo() })
        if (args.getBoolean(ARG_SHOW_CLEAR_BUTTON, true)) {
            bottomBar.addClearButton {
                getPhotoView()?.clearAllPaths()
                updateHistoryButtons()
                updateApplyIcon()
            }
        }
        if (args.getBoolean(ARG_SHOW_INVERT_BUTTON, true)) {
            bottomBar.addOptionButton {
                getPhotoView()?.let { photo -> photo.invertStaticMask(!photo.isStaticMaskInverted) }
            }
        }
        if (args.getBoolean(ARG_ADD_SEGMENTATION_BUTTON)) setupSegmentationButton(bottomBar)
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton { onApplyPressed() }.id = R.id.apply
        updateHistoryButtons()
    }

    /** The segmentation button shows the computed mask as black and white cells, or hides them. */
    open fun setupSegmentationButton(bottomBar: BottomBar) {
        bottomBar.addSegmentationButton {
            val photo = getPhotoView() ?: return@addSegmentationButton
            photo.setBlackWhiteCellsGridVisible(!photo.isBlackWhiteGridVisible())
            if (!photo.isBlackWhiteGridVisible()) onBlackWhiteGridHidden()
        }
    }

    open fun onBlackWhiteGridHidden() {
        getPhotoView()?.invalidate()
        updateApplyIcon()
    }

    open fun onApplyPressed() {
        sendResult(true)
    }

    private fun sendResult(applied: Boolean) {
        setFragmentResult(RESULT_KEY, bundleOf("CHANGES_APPLIED" to applied))
        if (parentFragment is NavHostFragment) findNavController().popBackStack()
    }

    /** Apply shows as selected once the mask holds strokes. */
    open fun updateApplyIcon() {
        binding?.bottomBar?.findViewById<View?>(R.id.apply)?.isSelected = getPhotoView()?.hasPaths() == true
    }

    fun updateHistoryButtons() {
        val photo = getPhotoView()
        undoButton?.isEnabled = photo?.undoHistory?.isNotEmpty() == true
        redoButton?.isEnabled = photo?.hasRedoHistory() == true
    }

    fun undo() {
        getPhotoView()?.undo()
        updateHistoryButtons()
        updateApplyIcon()
    }

    fun redo() {
        getPhotoView()?.redo()
        updateHistoryButtons()
        updateApplyIcon()
    }

    /** Opens the brush list on the given brush. */
    fun showBrushMenu(brush: MCBrush) {
        getBinding().brushList.visibility = View.VISIBLE
        brushAdapter.getSelectExtension().selectByIdentifier(brush.id.toLong(), false, false)
        menuButton?.isSelected = true
    }

    /** Whether the brush list (the brush settings) is open. */
    fun isSettingsVisible(): Boolean = binding?.brushList?.visibility == View.VISIBLE

    /** Closes the brush list that [showBrushMenu] opened. */
    fun hideSettings() {
        getBinding().brushList.visibility = View.GONE
        menuButton?.isSelected = false
    }

    fun setMenuButton(view: View) {
        menuButton = view
    }

    fun setUndoButton(view: View) {
        undoButton = view
    }

    fun setRedoButton(view: View) {
        redoButton = view
    }

    /** The help overlay being shown; it is taken down with the view. */
    fun setHelpView(view: View?) {
        helpView = view
    }

    open fun notifyListenerDetached() {
        getPhotoView()?.removeHistoryListener(historyListener)
    }

    open fun shouldShowHelp(): Boolean = AppCore.getPreferences().getBooleanWithDefault(HELP_KEY, true)

    open fun markHelpShown() {
        AppCore.getPreferences().putBoolean(HELP_KEY, false)
    }

    open fun showHelp() {
        Toast.makeText(requireContext(), R.string.mask_correction_help, Toast.LENGTH_LONG).show()
        markHelpShown()
    }

    /** After a help tour the brush draws again. */
    open fun resetToolSelection() {
        brushSettings.setMode(MCBrush.Mode.DRAW)
    }

    companion object {
        const val RESULT_KEY = "MaskCorrectionSettingsFragmentResult"
        private const val HELP_KEY = "SHOW_MASK_CORRECTION_HELP"
        private const val ARG_USE_GLOBAL_SETTINGS = "ARG_USE_GLOBAL_SETTINGS"
        private const val ARG_SHOW_CLEAR_BUTTON = "ARG_SHOW_CLEAR_BUTTON"
        private const val ARG_SHOW_INVERT_BUTTON = "ARG_SHOW_INVERT_BUTTON"
        private const val ARG_SHOW_MODE_BUTTONS = "ARG_SHOW_MODE_BUTTONS"
        private const val ARG_ADD_SEGMENTATION_BUTTON = "ARG_ADD_SEGMENTATION_BUTTON"
        private const val ARG_SHOW_BRUSH_SIZE_SELECTION = "ARG_SHOW_BRUSH_SIZE_SELECTION"
        private const val ARG_SHOW_SMOOTH_BRUSHES = "ARG_SHOW_SMOOTH_BRUSHES"
        private const val ARG_SHOW_HELP_ON_START = "ARG_SHOW_HELP_ON_START"

        /**
         * With useGlobalSettings the brush and its mode are kept in the activity's
         * MaskSettingsViewModel, shared with the mask settings panel; otherwise in this panel's own.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            useGlobalSettings: Boolean = true,
            showClearButton: Boolean = true,
            showInvertButton: Boolean = true,
            showModeButtons: Boolean = true,
            addSegmentationButton: Boolean = false,
            showBrushSizeSelection: Boolean = true
        ) = MaskCorrectionSettingsFragment().apply {
            arguments = bundleOf(
                ARG_USE_GLOBAL_SETTINGS to useGlobalSettings,
                ARG_SHOW_CLEAR_BUTTON to showClearButton,
                ARG_SHOW_INVERT_BUTTON to showInvertButton,
                ARG_SHOW_MODE_BUTTONS to showModeButtons,
                ARG_ADD_SEGMENTATION_BUTTON to addSegmentationButton,
                ARG_SHOW_BRUSH_SIZE_SELECTION to showBrushSizeSelection,
                ARG_SHOW_SMOOTH_BRUSHES to true
            )
        }
    }
}
