/*
 * Edits the glow of one text component from a bottom panel: glow size, plus glow color or, when
 * the activity is in mask mode, glow alpha. Two TextCookie snapshots are seeded from the
 * component's cookie. newState follows every live edit, and oldState takes the values on apply. A
 * list click or the option chosen at start rebuilds the bottom bar with a scroll bar, the color
 * palette or the full-screen picker. Bottom-bar buttons and back presses then work outward through
 * these layers in the same order: picker first, then custom color dialog, then palette, then the
 * fragment itself. Each edit is bracketed by beginChange/commitChange, so every finished edit is
 * recorded as one change.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.visual.fragment.adjustTextOptionsFragment
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import kotlinx.coroutines.launch
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.FragmentCallbackC
import app.resources.ColorRes
import app.resources.DimenRes
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds
import app.resources.ResourceIds2

/**
 * Acts as listener for its own scroll bars, bottom-bar buttons, the palette, the custom color
 * dialog and the full-screen picker, so every callback below lands in this one object.
 */
class TextGlowOptionsFragment : BaseOptionsFragment2<EditorTextComponent>(),
    ColorEventListener, ColorPickerCallback,
    FragmentCallbackC, ColorChangeHost.ColorChangeListener, ColorPickerPanel.ColorPickerListener {

    /**
     * Holds the accepted values, which are updated only in onApplyClicked; newState holds whatever
     * is currently shown on the component.
     */
    private val oldState = TextCookie()
    private val newState = TextCookie()
    /**
     * Read from the activity intent in onViewCreated, and it must be set before createItems runs,
     * since it decides whether the list offers alpha or color.
     */
    private var isMaskMode = false

    /**
     * Found in the activity's view tree in onViewCreated rather than in this fragment's own
     * layout.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    private lateinit var recyclerViewContainer: View

    /**
     * Built lazily because its constructor takes the fragment's root view, so the first access
     * must come after onCreateView.
     */
    private val colorPickerController: ColorPickerController by lazy {
        createColorPickerController()
    }

    private val itemAdapterSource = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()

    private val adapter =
        FastAdapter.with(itemAdapterSource)

    /**
     * Fills only fields that are unset, i.e. zero or below, and pushes each default to the
     * component; e.g. a cookie with size 0 and alpha 30 gets size 50 and keeps alpha 30.
     */
    private fun applyDefaultGlow() {
        // Does nothing while there is no component.
        with(getComponent() ?: return) {
        if (newState.glowSizeProgress <= 0f) {
            newState.glowSizeProgress = DEFAULT_GLOW_SIZE
            setTextGlowSize(DEFAULT_GLOW_SIZE.toInt())
        }
        if (newState.glowAlpha <= 0) {
            newState.glowAlpha = DEFAULT_GLOW_ALPHA
            setTextGlowAlpha(DEFAULT_GLOW_ALPHA)
        }
        if (newState.glowColor == 0) {
            val newGlowColor = DEFAULT_GLOW_COLOR
            setTextGlowColor(newGlowColor)
            // Reads the color back from the component instead of storing the constant, so newState
            // matches what the component actually holds.
            newState.glowColor = getTextGlowColor()
        }
        }
    }

    /**
     * Apply works on the innermost open layer only: it closes the full-screen picker keeping its
     * color, else confirms the custom color, else leaves the palette or the fragment.
     */
    private fun onApplyClicked() {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.setColorPickerMode(false)
            colorPickerController.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(true)
            updateFullBottomBar()
        } else if (colorPickerController.isCustomColorEditing()) {
            colorPickerController.confirmCustomColor()
            colorPickerController.refresh()
            updateFullBottomBar()
        } else {
            getComponent()?.refresh()
            if (colorPickerController.isVisible()) {
                // Alpha and color are accepted here when leaving the palette, while size is
                // accepted only when the fragment itself closes.
                oldState.glowAlpha = newState.glowAlpha
                oldState.glowColor = newState.glowColor
                recyclerViewContainer.visibility = View.VISIBLE
                colorPickerController.setVisible(false)
                showOptions()
            } else {
                oldState.glowSizeProgress = newState.glowSizeProgress
                closeFragment()
            }
        }
    }

    /**
     * Cancel closes the picker discarding its color; otherwise it clears the glow entirely and
     * leaves through the activity's back handling.
     */
    private fun onCancelClicked() {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.setColorPickerMode(false)
            colorPickerController.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(false)
            updateFullBottomBar()
        } else {
            colorPickerController.setVisible(false)
            resetGlow()
            requireActivity().onBackPressed()
        }
    }

    private fun resetGlow() {
        // A change is opened only if some glow value is non-zero, so cancelling on a text without
        // glow records nothing.
        val isGlowPresent = !(newState.glowSizeProgress == 0f && newState.glowAlpha == 0 && newState.glowColor == 0)
        if (isGlowPresent) beginChange()
        getComponent()?.apply {
            setTextGlowSize(0)
            setTextGlowAlpha(0)
            setTextGlowColor(0)
        }
        if (isGlowPresent) commitChange()
    }

    private fun showOptions() {
        adapter.getSelectExtension().apply {
            // Clears whichever middle option exists in this mode and selects size, so the list
            // always returns to the size option.
            deselectByIdentifier((if (isMaskMode) GlowOptionIds.alpha() else GlowOptionIds.color()).toLong())
            selectByIdentifier(GlowOptionIds.size().toLong(), true, false)
        }
    }

    private fun setItemSpacing() {
        val itemSpacing = resources.getDimensionPixelSize(DimenRes.itemSpacing)
        RecyclerUtils.setup(recyclerView, itemSpacing)
    }

    private fun setupRecyclerView() {
        // Items must be in the adapter before it is attached and before showOptions selects by
        // identifier.
        itemAdapterSource.set(createItems())
        adapter.getSelectExtension().apply {
            isSelectable = true
            // Single selection keeps exactly one option highlighted among the three items.
            multiSelect = false
        }
        adapter.onClickListener = { v, adapterItem, item, position ->
            onItemClick(v, adapterItem, item, position)
        }
        recyclerView.adapter = adapter
    }

    /**
     * Always returns false after dispatching.
     */
    private fun onItemClick(v: View?, adapter: IAdapter<*>, item: IItem<*>, position: Int): Boolean {
        // The only TintedIconItem is the back arrow, which routes through the activity's back
        // handling.
        if (item is TintedIconItem) {
            requireActivity().onBackPressed()
        } else if (item is TextImageItem) {
            // Options are matched by identifier, not position, so their order in createItems can
            // change safely.
            when (item.identifier.toInt()) {
                GlowOptionIds.alpha() -> updateAlphaBottomBar()
                GlowOptionIds.color() -> onColorOptionSelected()
                GlowOptionIds.size() -> onSizeOptionSelected()
            }
        }
        return false
    }

    private fun onColorOptionSelected() {
        // The list is hidden while the palette is shown; apply or back restores it.
        recyclerViewContainer.visibility = View.GONE
        showColorPicker(newState.glowColor)
        updateFullBottomBar()
    }

    private fun showColorPicker(color: Int) {
        // The change opened here stays open until a palette pick, the picker result or the custom
        // dialog commits it through onColorChanged or onPickerClosed.
        waitForLayout()
        beginChange()

        val colorPickerPanel = colorPickerController.paletteView
        colorPickerPanel.addColorListener(this)
        colorPickerPanel.setSelectedColor(color)

        colorPickerController.setVisible(true)
        colorPickerController.show()
    }

    private fun showCustomColorPicker() {
        // Hides the list and switches the component into picker mode; the outcome arrives later in
        // onPickerClosed.
        recyclerViewContainer.visibility = View.GONE

        getComponent()?.setColorPickerMode(true)

        colorPickerController.prepareForColorPicker()
        colorPickerLayout?.apply {
            setListener(this@TextGlowOptionsFragment)
            showIntro()
        }
        updateColorBottomBar()
    }

    private fun onSizeOptionSelected() {
        updateSizeBottomBar()
    }

    private fun createColorPickerController(): ColorPickerController {
        // Uses colorPickerLayoutParams from the base class and the fragment's root view as parent,
        // which is why this is deferred behind the lazy delegate.
        return ColorPickerController(activity, colorPickerLayoutParams, this, view as ViewGroup, false).apply {
            setBackgroundColor(ThemeUtils.getThemeColor(this@TextGlowOptionsFragment.context, ColorRes.panelBackground))
            setColorListener(this@TextGlowOptionsFragment)
        }
    }

    /**
     * Builds three items: back arrow, then alpha in mask mode or color otherwise, then size.
     */
    private fun createItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return listOf(
            TintedIconItem(
                IdResources.backButton,
                ResourceIds.backArrow,
                customWidth = resources.getDimensionPixelSize(DimenRes.backIconSize)
            ),
            if (isMaskMode) {
                TextImageItem(
                    GlowOptionIds.alpha(),
                    com.ixlevia.telmelix.R.string.opacity,
                    ResourceIds.opacityIcon
                )
            } else {
                TextImageItem(
                    GlowOptionIds.color(),
                    com.ixlevia.telmelix.R.string.color,
                    ResourceIds.colorIcon
                )
            },
            TextImageItem(
                GlowOptionIds.size(),
                com.ixlevia.telmelix.R.string.size,
                ResourceIds.sizeIcon
            )
        )
    }

    // Adjusts the options fragment right away or once this view has been laid out
    private fun waitForLayout() {
        // Skips silently when the view has already been destroyed.
        val view = view ?: return
        if (view.isLaidOut && !view.isLayoutRequested) {
            adjustTextOptionsFragment()
        } else {
            // The listener removes itself, so the adjustment runs once on the next layout pass.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    adjustTextOptionsFragment()
                }
            })
        }
    }

    private fun updateFullBottomBar() {
        bottomBar.apply {
            removeAllViews()
            addCrossButton()
            addColorPickerButton()
            addColorButton()
            // The bar stores glow alpha minus 50; e.g. alpha 85 shows as progress 35, and
            // onProgressChanged adds the 50 back.
            val alphaProgress = newState.glowAlpha - 50
            addScrollBar(50, GlowOptionIds.alpha(), alphaProgress)
            addApplyButton()
        }
    }

    private fun updateAlphaBottomBar() {
        bottomBar.apply {
            removeAllViews()
            addCrossButton()
            val alphaProgress = newState.glowAlpha - 50
            addScrollBar(50, GlowOptionIds.alpha(), alphaProgress)
            addApplyButton()
        }
    }

    private fun updateSizeBottomBar() {
        bottomBar.apply {
            removeAllViews()
            addCrossButton()
            // Same shift as alpha: the default size 50 appears as bar progress 0.
            val sizeProgress = newState.glowSizeProgress.toInt() - 50
            addScrollBar(50, GlowOptionIds.size(), sizeProgress)
            addApplyButton()
        }
    }

    private fun updateColorBottomBar() {
        bottomBar.apply {
            removeAllViews()
            addCrossButton()
            // The color bar has an empty layout where the other bars put a scroll bar.
            addEmptyLayout()
            addApplyButton()
        }
    }

    override fun onEditColor(selectedColor: Int, defaultColor: Int) {
        // Registers this fragment so the dialog's close result reaches onCustomColorDialogClosed.
        colorPickerController.setCustomColorListener(this)
        colorPickerController.editColor(selectedColor, defaultColor)
    }

    /**
     * Seeds both snapshots from the component only on a fresh start, so values restored in
     * onViewCreated are not overwritten by the component's cookie.
     */
    override fun initComponent() {
        val textComponent = (getComponentProvider()?.getCurrentComponent() as? EditorTextComponent)?.also {
            if (!isStateRestored()) {
                val textCookie = it.getCookie()
                oldState.copy(textCookie)
                newState.copy(textCookie)
                setStateRestored(false)
            }
        }
        setComponent(textComponent)
    }

    override fun onColorPicked(color: Int) {
        // While the picker is active, onColorChanged only previews the color and leaves the change
        // open.
        colorPickerController.setPickedColor(color)
        onColorChanged(color)
    }

    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        // Opens the change before the base class handles the touch; onStopTrackingTouch commits
        // it, so one drag is one change.
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    /**
     * Returns true only when no picker, dialog or palette was open, letting the caller leave;
     * false means the press was used to close a layer.
     */
    override fun onBackPressed(): Boolean {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.setColorPickerMode(false)
            colorPickerController.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(false)
            updateFullBottomBar()
        } else if (colorPickerController.isCustomColorEditing()) {
            // Unlike apply, back discards the custom color being edited.
            colorPickerController.cancelCustomColor()
            updateFullBottomBar()
        } else {
            getComponent()?.refresh()
            if (colorPickerController.isVisible()) {
                recyclerViewContainer.visibility = View.VISIBLE
                colorPickerController.setVisible(false)
                showOptions()
            } else {
                return true
            }
        }
        return false
    }

    override fun onClick(v: View) {
        // Dispatches bottom-bar buttons; unknown ids are ignored.
        when (v.id) {
            IdResources.bottom_bar_apply_button -> onApplyClicked()
            com.ixlevia.telmelix.R.id.bottom_bar_cross_button -> onCancelClicked()
            IdResources.color_button -> onSelectedColorClick()
            com.ixlevia.telmelix.R.id.bottom_bar_color_picker -> showCustomColorPicker()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutRes.textGlowOptions, container, false)
        val layoutParams = view.layoutParams
        // Sizes the panel to the container's parent height, falling back to MATCH_PARENT when
        // there is no such parent.
        layoutParams.height = (container?.parent as? ViewGroup)?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        return view
    }

    // The stored value is the scroll bar progress shifted by 50
    override fun onProgressChanged(scrollBar: CustomScrollBar): Unit = with(scrollBar) {
        // E.g. a bar at -10 gives a stored value of 40.
        val progress = this.progress + 50
        when (this.id) {
            GlowOptionIds.size() -> {
                newState.glowSizeProgress = progress.toFloat()
                getComponent()?.setTextGlowSize(progress)
            }
            GlowOptionIds.alpha() -> {
                newState.glowAlpha = progress
                getComponent()?.setTextGlowAlpha(progress)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Both snapshots are saved so oldState survives recreation and cancel or apply still
        // compare against it.
        outState.putParcelable("OLD_STATE_KEY", oldState)
        outState.putParcelable("NEW_STATE_KEY", newState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isMaskMode = requireActivity().intent.getBooleanExtra("IS_MASK_MODE", false)

        // Marks the state as restored before initComponent can copy the component's cookie over
        // these values.
        if (savedInstanceState != null) {
            setStateRestored(true)
            oldState.copy(savedInstanceState.getParcelable<TextCookie>("OLD_STATE_KEY"))
            newState.copy(savedInstanceState.getParcelable<TextCookie>("NEW_STATE_KEY"))
        }

        colorPickerLayout = requireActivity().findViewById(IdResources.colorPickerLayout)

        recyclerViewContainer = view.findViewById(IdResources.recyclerViewContainer)

        // Defaults are applied once the base fragment has finished its setup
        viewLifecycleOwner.lifecycleScope.launch {
            // Suspends until the base class supplies a component, then applies defaults; the
            // commit happens only on a fresh start, so restored defaults are not recorded a second
            // time.
            waitForComponent()
            applyDefaultGlow()
            if (savedInstanceState == null) {
                commitChange()
            }
        }

        // Spacing and items are set up before showOptions selects the size option.
        setItemSpacing()
        setupRecyclerView()
        showOptions()
    }

    override fun onPickerClosed(applyColor: Boolean) {
        // Returns to the palette rather than the list after the full-screen picker closes.
        recyclerViewContainer.visibility = View.GONE
        colorPickerController.setVisible(true)
        getComponent()?.setColorPickerMode(false)
        if (applyColor) {
            // On apply the picked color joins the custom colors, and the change opened in
            // showColorPicker is committed.
            colorPickerController.addCustomColor(colorPickerLayout!!.getColor())
            colorPickerController.refresh()
            commitChange()
        } else {
            // Without apply, the glow reverts to the color still selected in the palette.
            onColorChanged(colorPickerController.paletteView.getSelectedColor())
        }
    }

    override fun onColorSelected(color: Int) {
        onColorChanged(color)
    }

    override fun onColorChanged(color: Int) {
        // Outside the picker and the custom dialog, the pending change is committed and a new one
        // is begun, so each palette tap becomes its own change.
        if (!colorPickerController.isCustomColorEditing() && !colorPickerLayout?.isPickerActive()!!) {
            commitChange()
            beginChange()
        }

        newState.glowColor = color
        getComponent()?.setTextGlowColor(color)

        // Inside the picker or the dialog the change stays open; closing them commits or reverts
        // it.
        if (!colorPickerController.isCustomColorEditing()) {
            if (!colorPickerLayout?.isPickerActive()!!) {
                commitChange()
            }
        }
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        // Commits after the base class finishes, closing the change begun in onStartTrackingTouch.
        commitChange()
    }

    override fun onSelectedColorClick() {
        // Opens the custom color editor; its result comes back through onCustomColorDialogClosed.
        colorPickerController.setCustomColorListener(this)
        colorPickerController.showCustomColorPicker()
    }

    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        // Unregisters before acting, so later dialogs must register again.
        colorPickerController.setCustomColorListener(null)
        if (!isColorApplied) {
            // Without apply, the color previewed in the dialog is replaced by the palette's
            // selection.
            onColorChanged(colorPickerController.paletteView.selectedColor)
        }
    }

    companion object {
        /**
         * Used only by applyDefaultGlow for unset fields; size 50 corresponds to scroll bar
         * progress 0.
         */
        private const val DEFAULT_GLOW_SIZE = 50f
        private const val DEFAULT_GLOW_ALPHA = 85
        private const val DEFAULT_GLOW_COLOR = -0x1000000

        fun newInstance() = TextGlowOptionsFragment()
    }
}
