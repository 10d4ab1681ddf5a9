/*
 * Shows a color palette panel, a color picker layout taken from the host activity and a custom
 * color editor, all driven through a lazily built ColorPickerController, with a bottom bar whose
 * buttons and optional scroll bar change by mode. onCreate loads color and progress from arguments
 * or saved state, and onViewCreated finds the views, wires the bottom bar, selects the color and
 * builds the bar. Picked colors flow into color and go out to intCallback and the helper.
 * savedColor is the point restored when the picker or editor is closed without applying. Offsets
 * taken by the panel are reported to sizeListener.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.ScrollBarContainer
import com.ixlevia.telmelix.R
import listeners.BackPressHandler
import wh.BackPressListener
import wh.CancelListener
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.CustomScrollBarListener
import listeners.FragmentCallbackC
import wh.IntCallback
import wh.PreviewController
import com.ixlevia.telmelix.visual.components.ProgressListener
import listeners.SizeListener

/**
 * A fragment with a [ColorPaletteView] panel, an optional color picker
 * and a bottom bar that can show a cross button and a scroll bar.
 */
class ColorPickerFragment : Fragment(R.layout.fragment_color_picker),
    ColorEventListener, ColorPickerCallback, FragmentCallbackC, View.OnClickListener,
    ColorChangeHost.ColorChangeListener, ColorPickerPanel.ColorPickerListener, BackPressHandler {

    /**
     * Current choice, sent to intCallback and the helper on every change, and compared with
     * ARG_COLOR when back closes the fragment.
     */
    private var color = 0
    /**
     * Restore point for the picker and the custom editor; it is taken when either opens and
     * reapplied when either is dismissed without applying.
     */
    private var savedColor = 0
    /**
     * Scroll bar position; rebuildBottomBar uses it as the bar's start value and onBackPressed
     * compares it with ARG_PROGRESS.
     */
    private var progress = 0

    /**
     * Set only by rebuildBottomBar when the scroll bar argument is true; until then
     * setProgressIndex only stores the value.
     */
    private var scrollBarContainer: ScrollBarContainer? = null
    /**
     * Looked up in the activity's hierarchy, not this fragment's view; while it is null, the
     * picker is treated as hidden.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    private var bottomBar: BottomBar? = null

    /**
     * Receives each color from onColorChanged and onColorSelected.
     */
    private var intCallback: IntCallback<Int>? = null
    private var scrollBarListener: FragmentCallbackC? = null
    /**
     * Handed to the bottom bar only in setupBottomBarListeners, so it must be set before
     * onViewCreated to take effect.
     */
    private var colorChangeCallback: CustomScrollBarListener? = null
    private var cancelListener: CancelListener? = null
    private var backPressListener: BackPressListener? = null
    private var previewController: PreviewController? = null
    private var progressListener: ProgressListener? = null
    /**
     * Gets the panel offsets from updateSizeHint, and (0, 0) when the view is destroyed.
     */
    private var sizeListener: SizeListener? = null

    /**
     * Controller of the [ColorPaletteView] panel that is added to the fragment's view.
     * */
    private val helper: ColorPickerController by lazyUnsynchronized {
        // The first access casts view to ViewGroup, so the helper must not be touched before the
        // view exists; onViewCreated reaches it first through selectColor.
        ColorPickerController(
            activity,
            createLayoutParams(),
            this,
            view as ViewGroup,
            false
        )
            .also { helper ->
                helper.setColorListener(this)
                // Seeds the palette with the color loaded in onCreate.
                helper.paletteView.setLastColor(color)
            }
    }

    /**
     * Picker-mode bar with cross, default layout and apply. enterColorPicker builds it, and
     * rebuildBottomBar replaces it with the normal bar.
     */
    private fun setupBottomBar() {
        bottomBar?.apply {
            removeAllViews()
            addCrossButton { cancel() }
            addDefaultLayout()
            addApplyButton { apply() }
        }
    }

    /**
     * The panel size is fixed on one axis and fills the other. In landscape it is size-wide, full
     * height and pinned to the parent's end. In portrait it is full width, size-tall and placed
     * below the bottom bar.
     */
    private fun createLayoutParams(): ViewGroup.LayoutParams {
        return ConstraintLayout.LayoutParams(
            if (AppCore.isLandscape()) resources.getDimensionPixelSize(R.dimen.color_palette_panel_size) else ViewGroup.LayoutParams.MATCH_PARENT,
            if (!AppCore.isLandscape()) resources.getDimensionPixelSize(R.dimen.color_palette_panel_size) else ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            if (AppCore.isLandscape()) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                topToBottom = R.id.bottom_bar
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    /**
     * Opening takes color as the restore point. Closing sends savedColor through onColorChanged,
     * which also resets both fields. The preview is hidden and the bar and offsets are rebuilt in
     * both cases.
     */
    private fun setColorPickerShown(shown: Boolean) {
        if (shown) {
            savedColor = color
        } else {
            onColorChanged(savedColor)
        }
        previewController?.onPreviewVisibilityChanged(false)
        helper.restoreAfterColorPicker()
        colorPickerLayout?.setPickerShown(shown)
        rebuildBottomBar()
        updateSizeHint()
    }

    /**
     * Falls back to false when the activity has no picker layout.
     */
    private fun isColorPickerShown(): Boolean {
        return colorPickerLayout?.isPickerShown() ?: false
    }

    /**
     * Sums the measured widths (landscape) or heights (portrait) of panel_container's visible
     * children. Before layout, it waits for the next layout pass. Example, portrait: visible
     * children 120 and 80 px with a 56 px bottom bar give setOffsets(0, 256). In landscape the
     * same children would give setOffsets(200, 0).
     */
    private fun updateSizeHint() {
        // Throws when the fragment has no view, and returns quietly when the container is absent
        // from it.
        val container = requireView().findViewById<View>(R.id.panel_container) ?: return

        // Measured sizes are only meaningful after a layout pass, so a pending or missing layout
        // defers the calculation.
        if (!container.isLaidOut || container.isLayoutRequested) {
            container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the offsets are reported for one layout only, not on every
                    // later change.
                    v.removeOnLayoutChangeListener(this)

                    val extraW = (v as ViewGroup).children
                        .filter { it.visibility == View.VISIBLE }
                        .sumOf { if (AppCore.isLandscape()) it.measuredWidth else it.measuredHeight }

                    sizeListener?.setOffsets(
                        0.takeUnless { AppCore.isLandscape() } ?: extraW,
                        0.takeIf { AppCore.isLandscape() } ?: ((bottomBar?.height ?: 0) + extraW)
                    )
                }
            })
        } else {
            val extraW = (container as ViewGroup).children
                .filter { it.visibility == View.VISIBLE }
                .sumOf { if (AppCore.isLandscape()) it.measuredWidth else it.measuredHeight }
            sizeListener?.setOffsets(
                0.takeUnless { AppCore.isLandscape() } ?: extraW,
                0.takeIf { AppCore.isLandscape() } ?: ((bottomBar?.height ?: 0) + extraW)
            )
        }
    }

    /**
     * The cases are checked in priority order. An open custom editor is confirmed and the palette
     * refreshed. Otherwise a shown picker goes through setColorPickerShown(true). Otherwise the
     * fragment publishes an empty result and closes.
     */
    private fun apply() {
        if (helper.isCustomColorEditing()) {
            helper.confirmCustomColor()
            helper.refresh()
            rebuildBottomBar()
        } else if (isColorPickerShown()) {
            setColorPickerShown(true)
        } else {
            // Listeners in the parent fragment manager must register under this exact key.
            setFragmentResult("APPLY_REQUEST_CODE", Bundle.EMPTY)
            dismissFragment()
        }
    }

    /**
     * Unlike cancel, this ignores picker state and closes straight away after notifying
     * cancelListener.
     */
    private fun closeFromCross() {
        cancelListener?.onCancel()
        dismissFragment()
    }

    /**
     * Pops the back stack only when ARG_ADD_BACK_CALLBACK is true, which both factories default
     * to. A missing argument reads as false, and then nothing is popped here.
     */
    private fun dismissFragment() {
        val shouldDismiss =
            arguments?.get(ARG_ADD_BACK_CALLBACK) as? Boolean ?: false
        if (shouldDismiss) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun registerBackCallback() {
        // Bound to this fragment's lifecycle, so the callback is active only while the fragment is
        // started. The Boolean from onBackPressed is ignored here.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            onBackPressed()
        }
    }

    /**
     * With the picker shown, this closes it and restores savedColor; otherwise it notifies
     * cancelListener and closes the fragment.
     */
    private fun cancel() {
        if (isColorPickerShown()) {
            setColorPickerShown(false)
            rebuildBottomBar()
        } else {
            cancelListener?.onCancel()
            dismissFragment()
        }
    }

    private fun setupBottomBarListeners() {
        bottomBar?.apply {
            // The fragment receives bar clicks, routed in onClick, and value changes through
            // onScrollBarChanged.
            setOnClickListener(this@ColorPickerFragment)
            setOnValueChangeListener(this@ColorPickerFragment)
            setCustomScrollBarListener(colorChangeCallback)
        }
    }

    /**
     * Registers the fragment as a palette color listener, selects the color, makes the panel
     * visible and then recomputes offsets for the shown panel.
     */
    private fun selectColor(selectedColor: Int) {
        /** Provides a [ColorPaletteView] for binding the selected color. */
        val paletteView = helper.paletteView
        paletteView.addColorListener(this)
        paletteView.setSelectedColor(selectedColor)

        helper.setVisible(true)
        helper.show()

        updateSizeHint()
    }

    /**
     * Takes the restore point before preparing the helper, so leaving the picker can bring the
     * color back.
     */
    private fun enterColorPicker() {
        savedColor = color
        previewController?.onPreviewVisibilityChanged(true)
        helper.prepareForColorPicker()

        colorPickerLayout?.setListener(this)
        colorPickerLayout?.reset()

        setupBottomBar()

        updateSizeHint()
    }

    /**
     * Moves savedColor along with color, making each such change the new restore point for later
     * cancels.
     */
    override fun onColorChanged(color: Int) {
        this.color = color
        this.savedColor = color
        intCallback?.onResult(color)
        helper.setPickedColor(color)
    }

    /**
     * Only stores the value when no scroll bar has been built yet; the next rebuildBottomBar
     * starts the bar from it.
     */
    fun setProgressIndex(progress: Int) {
        this.progress = progress
        scrollBarContainer?.setValueByIndex(progress)
    }

    override fun onEditColor(color: Int, preview: Int) {
        helper.setCustomColorListener(this)
        helper.editColor(color, preview)
    }

    fun getSizeListener() = sizeListener

    /**
     * Unlike onColorChanged, this leaves savedColor as it is, so closing the editor without
     * applying can still go back.
     */
    override fun onColorSelected(color: Int) {
        this.color = color
        intCallback?.onResult(color)
        helper.setPickedColor(color)
    }

    /**
     * progressListener stays active until onCustomColorDialogClosed turns it off.
     */
    override fun onSelectedColorClick() {
        progressListener?.setActive(true)
        savedColor = color
        helper.setCustomColorListener(this)
        helper.showCustomColorPicker()
    }

    fun setPreviewController(previewController: PreviewController?) {
        this.previewController = previewController
    }

    fun setColorChangeCallback(colorChangeCallback: CustomScrollBarListener?) {
        this.colorChangeCallback = colorChangeCallback
    }

    fun setCancelListener(cancelListener: CancelListener?) {
        this.cancelListener = cancelListener
    }

    override fun onColorPicked(progress: Int) {
        // The received value is treated as a color.
        onColorChanged(progress)
    }

    fun setBackPressListener(backPressListener: BackPressListener?) {
        this.backPressListener = backPressListener
    }

    /**
     * Applying keeps the edited color as the new restore point. Discarding reselects savedColor in
     * the palette and sends it out again.
     */
    override fun onCustomColorDialogClosed(apply: Boolean) {
        progressListener?.setActive(false)
        helper.setCustomColorListener(null)
        if (apply) {
            savedColor = color
        } else {
            helper.paletteView.setSelectedColor(savedColor)
            onColorChanged(savedColor)
        }
    }

    fun setIntCallback(intCallback: IntCallback<Int>?) {
        this.intCallback = intCallback
    }

    fun setScrollBarListener(listener: FragmentCallbackC?) {
        scrollBarListener = listener
    }

    fun setSizeListener(sizeListener: SizeListener?) {
        this.sizeListener = sizeListener
    }

    fun setProgressListener(listener: ProgressListener?) {
        progressListener = listener
    }

    /**
     * Returns false when an open editor or picker took the press, and true when the fragment
     * itself closes. Example: opened with color 5 and progress 100, then the scroll bar moved to
     * 120, so backPressListener is notified before dismissal.
     */
    override fun onBackPressed(): Boolean {
        return if (helper.isCustomColorEditing()) {
            helper.cancelCustomColor()
            rebuildBottomBar()
            false
        } else if (isColorPickerShown()) {
            setColorPickerShown(false)
            false
        } else {
            val initialColor = arguments?.get(ARG_COLOR) as? Int ?: 0
            val needDismissWithoutPreviewUpdate =
                initialColor == color && (arguments?.get(ARG_PROGRESS) as? Int ?: 0) == progress

            if (needDismissWithoutPreviewUpdate) {
                dismissFragment()
            } else {
                backPressListener?.onBackPressed()
                dismissFragment()
            }

            true
        }
    }

    /**
     * Ids not listed here are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> apply()
            R.id.bottom_bar_add_button -> onSelectedColorClick()
            R.id.bottom_bar_cross_button -> cancel()
            R.id.bottom_bar_color_picker -> enterColorPicker()
        }
    }

    /**
     * On first creation the arguments seed the state, with color 0 and progress 255 when absent;
     * on recreation the saved values win.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            color = arguments?.get(ARG_COLOR) as? Int ?: 0
            progress = arguments?.get(ARG_PROGRESS) as? Int ?: 255
        } else {
            color = savedInstanceState.getInt(ARG_COLOR)
            progress = savedInstanceState.getInt(ARG_PROGRESS)
        }
    }

    override fun onDestroyView() {
        // Resets offsets to zero so the host stops reserving room for the panel once the view is
        // gone.
        sizeListener?.setOffsets(0, 0)
        super.onDestroyView()
    }

    /**
     * Drops host listeners to avoid holding them past attachment; colorChangeCallback is not
     * cleared here.
     */
    override fun onDetach() {
        super.onDetach()
        intCallback = null
        scrollBarListener = null
        cancelListener = null
        backPressListener = null
        previewController = null
        progressListener = null
        sizeListener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the argument keys so onCreate can read them back on recreation.
        outState.putInt(ARG_COLOR, color)
        outState.putInt(ARG_PROGRESS, progress)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        colorPickerLayout = requireActivity().findViewById(R.id.color_picker_layout)
        bottomBar = view.findViewById(R.id.bottom_bar)

        // Listeners are wired before the first helper access in selectColor and before the bar is
        // built.
        setupBottomBarListeners()

        selectColor(color)
        rebuildBottomBar()

        val shouldAddBackCallback =
            arguments?.get(ARG_ADD_BACK_CALLBACK) as? Boolean ?: false

        if (shouldAddBackCallback) {
            registerBackCallback()
        }
    }

    /**
     * A confirmed pick adds the layout's current color to the palette as a custom color. A
     * dismissed one restores savedColor.
     */
    override fun onPickerClosed(selected: Boolean) {
        helper.setVisible(true)

        if (selected) {
            savedColor = color
            helper.addCustomColor(colorPickerLayout!!.getColor())
            helper.refresh()
        } else {
            helper.paletteView.setSelectedColor(savedColor)
            onColorChanged(savedColor)
        }
    }

    fun refreshColorPicker() {
        helper.paletteView.clearAllPalettes()
    }

    override fun onScrollBarChanged(scrollBar: CustomScrollBar) {
        // Recorded so later bar rebuilds start the scroll bar here and onBackPressed compares
        // against it.
        progress = scrollBar.getProgress()
        scrollBarListener?.onScrollBarChanged(scrollBar)
    }

    /**
     * Normal-mode bar, in this order: add, default, optional reset-and-close, then either a scroll
     * bar or the default layout, then apply.
     */
    private fun rebuildBottomBar() {
        bottomBar?.apply {
            removeAllViews()

            addAddButton { onSelectedColorClick() }
            addDefaultButton()

            val showCrossButton =
                arguments?.get(ARG_SHOW_CROSS_BUTTON) as? Boolean ?: false

            if (showCrossButton) {
                addResetAndCloseButton { closeFromCross() }
            }

            val showScrollBar =
                arguments?.get(ARG_SHOW_SCROLL_BAR) as? Boolean ?: false

            if (showScrollBar) {
                val operationType =
                    arguments?.get(ARG_OPERATION_TYPE) as? Int ?: 0
                // The scroll bar starts at the stored progress, and the operation type defaults to
                // 0 when absent.
                scrollBarContainer = addScrollBar(operationType, 0, progress)
            } else {
                addDefaultLayout()
            }

            addApplyButton { apply() }
        }
    }

    /**
     * ARG_COLOR and ARG_PROGRESS serve both as argument keys and as saved-state keys.
     */
    companion object {
        private const val ARG_ADD_BACK_CALLBACK = "ARG_ADD_BACK_CALLBACK"
        private const val ARG_SHOW_CROSS_BUTTON = "ARG_SHOW_CROSS_BUTTON"
        private const val ARG_SHOW_SCROLL_BAR = "ARG_SHOW_SCROLL_BAR"
        private const val ARG_COLOR = "ARG_COLOR"
        private const val ARG_PROGRESS = "ARG_PROGRESS"
        private const val ARG_OPERATION_TYPE = "ARG_OPERATION_TYPE"

        /** Just a simple function for creating color picker arguments. */
        fun createArgsBundle(
            color: Int,
            scrollBarProgress: Int,
            showCrossButton: Boolean = false,
            showScrollBar: Boolean = true,
            addBackCallback: Boolean = true
        ): Bundle {
            // ARG_OPERATION_TYPE is never written here, so a fragment built from this bundle reads
            // operation type 0.
            return Bundle().apply {
                putInt(ARG_COLOR, color)
                putInt(ARG_PROGRESS, scrollBarProgress)
                putBoolean(ARG_SHOW_CROSS_BUTTON, showCrossButton)
                putBoolean(ARG_SHOW_SCROLL_BAR, showScrollBar)
                putBoolean(ARG_ADD_BACK_CALLBACK, addBackCallback)
            }
        }

        /** Just a simple function for creating color picker instances. */
        fun newInstance(
            color: Int,
            scrollBarProgress: Int,
            showCrossButton: Boolean = false,
            showScrollBar: Boolean = true,
            addBackCallback: Boolean = true,
            operationType: Int = 0
        ): ColorPickerFragment {
            // Writes all six argument keys, unlike createArgsBundle.
            return ColorPickerFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLOR, color)
                    putInt(ARG_PROGRESS, scrollBarProgress)
                    putBoolean(ARG_SHOW_CROSS_BUTTON, showCrossButton)
                    putBoolean(ARG_SHOW_SCROLL_BAR, showScrollBar)
                    putBoolean(ARG_ADD_BACK_CALLBACK, addBackCallback)
                    putInt(ARG_OPERATION_TYPE, operationType)
                }
            }
        }

        fun newInstance(bundle: Bundle): ColorPickerFragment {
            return ColorPickerFragment().apply {
                // The bundle is used as given; each missing key falls back to the default read
                // where it is used.
                arguments = bundle
            }
        }
    }
}
