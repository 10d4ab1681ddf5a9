/*
 * Edits the speech-bubble background of the current text component: flip flags, fill color and
 * alpha, border color and size, and glow color, alpha and size. Two cookies keep the edit
 * reversible: every live change goes both to newCookie and to the component, apply copies the
 * edited fields into oldCookie, and back copies oldCookie into newCookie and the component.
 * currentMode picks the section that the bottom bar, the color callbacks, apply and back act on.
 * Color input from the palette, the custom color dialog and the on-screen picker all lands in
 * onColorChanged.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.visual.fragment.adjustTextOptionsFragment
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.utils.toAlpha
import com.ixlevia.posters.utils.toProgress
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import kotlinx.coroutines.launch
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.FragmentCallbackC
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem

class TextBackgroundBubbleOptionsFragment :
    BaseOptionsFragment2<EditorTextComponent>(),
    ColorEventListener,
    ColorPickerCallback, FragmentCallbackC, ColorChangeHost.ColorChangeListener, ColorPickerPanel.ColorPickerListener {

    /**
     * Last committed values; back and cancel restore the component from these fields.
     */
    private val oldCookie = TextCookie()
    /**
     * Working copy that receives each live edit. Both cookies are written in onSaveInstanceState
     * and read back in onViewCreated under the same keys.
     */
    private val newCookie = TextCookie()

    // 6: main bar, 7: bubble color, 8: border, 9: glow
    private var currentMode = 6
    private lateinit var recyclerViewContainer: View
    /**
     * Holds bubbleItems or glowItems; set() swaps the whole list when entering or leaving the glow
     * section.
     */
    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    private var colorPickerLayout: ColorPickerLayout? = null
    /**
     * Lazy, so it is built on first use; it casts view to ViewGroup, so it must not be touched
     * before onCreateView has returned a view. The fragment registers itself as color listener,
     * which routes palette changes into onColorChanged.
     */
    private val colorController: ColorPickerController by lazy {
        val activity = activity
        val containerLayoutParams = colorPickerLayoutParams
        val rootView = view as ViewGroup
        ColorPickerController(activity, containerLayoutParams, this, rootView, false).apply {
            setBackgroundColor(ThemeUtils.getAttributeColor(this@TextBackgroundBubbleOptionsFragment.context, R.attr.colorPickerBackground))
            setColorListener(this@TextBackgroundBubbleOptionsFragment)
        }
    }


    companion object {
        fun create() = TextBackgroundBubbleOptionsFragment()
    }

    /**
     * A getter, so each access builds fresh items: back, glow color and glow none.
     */
    private val glowItems: List<IItem<out RecyclerView.ViewHolder>> get() = listOf(
        TintedIconItem(R.id.back_button, R.drawable.ic_back),
        TextImageItem(TextOptionItemIds.textPenColorItemId(), R.string.color, R.drawable.ic_pen_color),
        TextImageItem(TextOptionItemIds.textPenNoneItemId(), R.string.none, R.drawable.ic_text_style_none)
    )

    /**
     * Top-level list; the back item gets a fixed width taken from a dimension resource.
     */
    private val bubbleItems: List<IItem<out RecyclerView.ViewHolder>> get() = listOf(
        TintedIconItem(R.id.back_button, R.drawable.ic_back, customWidth = resources.getDimensionPixelSize(
            R.dimen.text_style_selection_size)),
        TextImageItem(TextOptionItemIds.textBubbleColorItemId(), R.string.color, R.drawable.ic_pen_color),
        TextImageItem(TextOptionItemIds.textBubbleBorderItemId(), R.string.border, R.drawable.ic_tab_item_border),
        TextImageItem(TextOptionItemIds.textBubbleGlowItemId(), R.string.glow, R.drawable.ic_bubble_glow)
    )

    /**
     * Height comes from the container's parent when there is one; if that parent is not yet laid
     * out its height is 0. Without a parent the root stretches with MATCH_PARENT.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.text_style_options_fragment, container, false)
        val layoutParams = view.layoutParams
        val parent = container?.parent as? ViewGroup
        layoutParams.height = parent?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the saved cookies win, and the restored flag stops initComponent from
        // overwriting them with the component's current cookie.
        savedInstanceState?.let {
            setStateRestored(true)
            oldCookie.copy(it.getParcelable("OLD_STATE_KEY"))
            newCookie.copy(it.getParcelable("NEW_STATE_KEY"))
        }

        recyclerViewContainer = view.findViewById(R.id.secondary_bar)
        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)

        setupAdapter()
        setupRecycler()

        showMainBar()

        // Runs in the view lifecycle scope, so the wait is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldCookie)
        outState.putParcelable("NEW_STATE_KEY", newCookie)
    }

    /**
     * On a fresh start both cookies begin as copies of the component's cookie, so old and new
     * match until the first edit. setComponent is called even when the lookup yields null.
     */
    override fun initComponent() {
        val editorComponent = getComponentProvider()?.getCurrentComponent() as? EditorTextComponent
        if (editorComponent != null && !isStateRestored()) {
            val cookie = editorComponent.cookie
            oldCookie.copy(cookie)
            newCookie.copy(cookie)
            setStateRestored(false)
        }
        setComponent(editorComponent)
    }

    /**
     * Main bar: cross, flip buttons, spacer and apply.
     */
    private fun showMainBar() {
        bottomBar.apply {
            removeAllViews()
            addCrossButton()
            addFlipButtons()
            addEmptyLayout()
            addApplyButton()
        }
    }

    /**
     * Used while the picker is active: only cross, spacer and apply.
     */
    private fun showBarWithoutTools() {
        bottomBar.apply {
            removeAllViews()
            addCrossButton()
            addEmptyLayout()
            addApplyButton()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_color_picker -> enableColorPicker()
            R.id.bottom_bar_apply_button -> onApplyClick()
            R.id.bottom_bar_cross_button -> handleBack()
            R.id.menu_flip_horizontal -> toggleFlipHorizontal()
            R.id.menu_flip_vertical -> toggleFlipVertical()
            R.id.bottom_bar_add_button -> onSelectedColorClick()
        }
    }

    /**
     * Checks run in order: an active picker is closed with confirmation first, then a pending
     * custom color is confirmed, and only then the current section is committed. Mode 6 commits
     * the flip flags and leaves; 7 and 8 commit their color fields and return to the main bar; 9
     * commits either color and alpha or size, depending on which glow item is selected.
     */
    private fun onApplyClick() {
        when {
            colorPickerLayout?.isPickerActive()!! -> {
                getComponent()?.isColorPickerMode = false
                colorController.restoreAfterColorPicker()
                colorPickerLayout?.closePicker(true)
                refreshBottomBar()
            }
            colorController.isCustomColorEditing() -> {
                colorController.confirmCustomColor()
                colorController.refresh()
                refreshBottomBar()
            }
            else -> {
                when (currentMode) {
                    6 -> {
                        oldCookie.bubbleFlipHorizontal = newCookie.bubbleFlipHorizontal
                        oldCookie.bubbleFlipVertical = newCookie.bubbleFlipVertical
                        activity?.onBackPressed()
                    }
                    7 -> {
                        getComponent()?.refreshComponent()
                        oldCookie.bubbleColor = newCookie.bubbleColor
                        oldCookie.bubbleColorAlpha = newCookie.bubbleColorAlpha
                        returnToMain()
                    }
                    8 -> {
                        getComponent()?.refreshComponent()
                        oldCookie.bubbleBorderColor = newCookie.bubbleBorderColor
                        oldCookie.bubbleBorderSize = newCookie.bubbleBorderSize
                        returnToBorderMain()
                    }
                    9 -> {
                        // The glow color item's selection tells whether the glow color panel or
                        // the glow size bar is on screen.
                        val isGlowColorSelected = fastAdapter.getSelectExtension().selectedItems
                            .firstOrNull { it.identifier == TextOptionItemIds.textPenColorItemId().toLong() } != null
                        if (isGlowColorSelected) {
                            getComponent()?.refreshComponent()
                            oldCookie.bubbleGlowColor = newCookie.bubbleGlowColor
                            oldCookie.bubbleGlowAlpha = newCookie.bubbleGlowAlpha
                            restoreGlowColor()
                        } else {
                            oldCookie.bubbleGlowSize = newCookie.bubbleGlowSize
                            restoreGlowSize()
                        }
                    }
                    else -> activity?.onBackPressed()
                }
            }
        }
    }


    /**
     * Every bar adds 50 to its progress before mapping, and each result goes to the component and
     * to newCookie at once. Nothing happens when no component is set.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        val progress = scrollBar.progress
        val optionsView = getComponent() ?: return
        when (scrollBar.id) {
            R.id.pen_alpha_scroll_bar -> {
                optionsView.bubbleGlowAlpha = (progress + 50).toAlpha()
                newCookie.bubbleGlowAlpha = optionsView.bubbleGlowAlpha
            }

            R.id.pen_size_scroll_bar -> {
                // Progress 0 gives size 0.5; progress 50 gives 1.0.
                optionsView.bubbleGlowSize = (progress + 50) / 100f
                newCookie.bubbleGlowSize = optionsView.bubbleGlowSize
            }

            R.id.color_bubble_alpha_scroll_bar -> {
                optionsView.bubbleColorAlpha = (progress + 50).toAlpha()
                newCookie.bubbleColorAlpha = optionsView.bubbleColorAlpha
                // Only this branch calls refresh() on the component after the change.
                optionsView.refresh()
            }

            R.id.border_size_scroll_bar -> {
                // Progress 0 gives border 10; progress 50 gives 20.
                optionsView.bubbleBorderSize = (progress + 50) / 5f
                newCookie.bubbleBorderSize = optionsView.bubbleBorderSize
            }
        }
    }

    /**
     * The back item triggers the activity's back handling; text items open their section by
     * identifier. Returns false, so the click is not consumed.
     */
    private fun onItemClick(item: IItem<*>): Boolean {
        when (item) {
            is TintedIconItem -> requireActivity().onBackPressed()
            is TextImageItem -> {
                when (item.identifier.toInt()) {
                    TextOptionItemIds.textPenColorItemId() -> showGlowColorOptions()
                    TextOptionItemIds.textPenNoneItemId() -> hideGlowOptions()
                    TextOptionItemIds.textBubbleColorItemId() -> showColorOptions()
                    TextOptionItemIds.textBubbleBorderItemId() -> showBorderOptions()
                    TextOptionItemIds.textBubbleGlowItemId() -> showGlowOptions()
                }
            }
        }

        return false
    }

    /**
     * Rebuilds the bar for the open section; in mode 6 it does nothing and leaves the current bar
     * in place.
     */
    private fun refreshBottomBar() {
        when (currentMode) {
            7 -> showBubbleColorBar()
            8 -> showBorderSizeBar()
            9 -> showGlowColorBar()
        }
    }

    /**
     * Seeds the bar with size times 5: a border of 10 gives 50.
     */
    private fun showBorderSizeBar() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addAddButton()
        bottomBar.addColorPickerButtonWithDefaultListener()
        val borderValue = (newCookie.bubbleBorderSize * 5f).toInt()
        bottomBar.addScrollBar(50, R.id.border_size_scroll_bar, borderValue)
        bottomBar.addApplyButton()
    }

    /**
     * Same layout as the border bar, but the slider edits the fill alpha.
     */
    private fun showBubbleColorBar() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addAddButton()
        bottomBar.addColorPickerButtonWithDefaultListener()
        val bubbleColorBubbleAlpha = newCookie.bubbleColorAlpha.toProgress()
        bottomBar.addScrollBar(50, R.id.color_bubble_alpha_scroll_bar, bubbleColorBubbleAlpha)
        bottomBar.addApplyButton()
    }

    private fun showGlowColorBar() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addAddButton()
        bottomBar.addColorPickerButtonWithDefaultListener()
        val glowAlpha = newCookie.bubbleGlowAlpha.toProgress()
        bottomBar.addScrollBar(50, R.id.pen_alpha_scroll_bar, glowAlpha)
        bottomBar.addApplyButton()
    }

    /**
     * Glow size has no color buttons; a size of 0.5 seeds the bar at 50.
     */
    private fun showGlowSizeBar() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        val glowSize = (newCookie.bubbleGlowSize * 100).toInt()
        bottomBar.addScrollBar(50, R.id.pen_size_scroll_bar, glowSize)
        bottomBar.addApplyButton()
    }

    /**
     * Reads the palette's selected color and writes it back, then refreshes the controller and
     * pushes that color to the active section. This runs when the custom dialog or the picker
     * closes unconfirmed, so the preview returns to the palette selection. Mode 6 does nothing.
     */
    private fun applySelectedColor() {
        val color = colorController.paletteView.selectedColor
        colorController.paletteView.selectedColor = color
        colorController.refresh()

        getComponent()?.let { opts ->
            when (currentMode) {
                7 -> {
                    newCookie.bubbleColor = color
                    opts.bubbleColor = color
                }
                8 -> {
                    newCookie.bubbleBorderColor = color
                    opts.bubbleBorderColor = color
                }
                9 -> {
                    newCookie.bubbleGlowColor = color
                    opts.bubbleGlowColor = color
                }
                else -> {}
            }
        }
    }

    /**
     * Switches the component into color picker mode and shows the picker intro. The fragment
     * becomes the layout's listener, so onPickerClosed runs when the picker closes.
     */
    private fun enableColorPicker() {
        getComponent()?.isColorPickerMode = true
        colorController.prepareForColorPicker()
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showIntro()
        showBarWithoutTools()
    }


    /**
     * The component toggles its own flag, and newCookie copies the result; oldCookie keeps the
     * value until apply.
     */
    private fun toggleFlipHorizontal() {
        getComponent()?.apply {
            toggleFlipHorizontal()
            newCookie.bubbleFlipHorizontal = bubbleFlipHorizontal
        }
    }

    private fun toggleFlipVertical() {
        getComponent()?.apply {
            toggleFlipVertical()
            newCookie.bubbleFlipVertical = bubbleFlipVertical
        }
    }

    /**
     * Clears both cookies as well as the component, so cancelling in border mode removes the
     * border, and a later back has nothing to restore.
     */
    private fun resetBorder() {
        newCookie.bubbleBorderColor = 0
        newCookie.bubbleBorderSize = 0f
        oldCookie.bubbleBorderColor = 0
        oldCookie.bubbleBorderSize = 0f
        getComponent()?.bubbleBorderSize = 0f
        getComponent()?.bubbleBorderColor = 0
        returnToBorderMain()
    }

    /**
     * Glow size -1 and alpha 0 go into both cookies and the component. showGlowOptions treats any
     * size or alpha at or below 0 as unset and seeds defaults.
     */
    private fun resetGlow() {
        newCookie.bubbleGlowSize = -1f
        newCookie.bubbleGlowAlpha = 0
        oldCookie.bubbleGlowSize = -1f
        oldCookie.bubbleGlowAlpha = 0
        getComponent()?.bubbleGlowSize = -1f
        getComponent()?.bubbleGlowAlpha = 0
        restoreGlowSize()
    }

    /**
     * Spacing comes from a dimension. Item animations are switched off, so swapping lists in
     * itemAdapter does not animate.
     */
    private fun setupRecycler() {
        val paddingSize = resources.getDimensionPixelSize(R.dimen.options_selection_size)
        RecyclerUtils.setSpacing(recyclerView, paddingSize)
        recyclerView.itemAnimator = null
        recyclerView.adapter = fastAdapter
    }

    /**
     * Single selection, so selecting one item clears the others; clicks go to onItemClick.
     */
    private fun setupAdapter() {
        itemAdapter.set(bubbleItems)

        fastAdapter.getSelectExtension().apply {
            isSelectable = true
            multiSelect = false
        }

        fastAdapter.onClickListener = { _, _, item, _ ->
            onItemClick(item)
        }

        recyclerView.adapter = fastAdapter
    }


    /**
     * Hides the item row and enters mode 8. A border color of 0 is replaced by the first main
     * palette color, and a size under 0.1 is raised to 10. Both go to the component, so the border
     * shows at once before any slider moves.
     */
    private fun showBorderOptions() {
        recyclerViewContainer.visibility = View.GONE
        currentMode = 8

        var borderColor = newCookie.bubbleBorderColor
        if (borderColor == 0) {
            borderColor = ColorPaletteView.mainPaletteValues[0]
            newCookie.bubbleBorderColor = borderColor
            getComponent()?.bubbleBorderColor = borderColor
        }
        openColorPicker(borderColor)

        var borderSize = newCookie.bubbleBorderSize
        if (borderSize < 0.1f) {
            newCookie.bubbleBorderSize = 10f
            borderSize = 10f
        }
        getComponent()?.bubbleBorderSize = borderSize

        refreshBottomBar()
    }

    /**
     * Enters mode 7 with the palette preset to the current fill color.
     */
    private fun showColorOptions() {
        recyclerViewContainer.visibility = View.GONE
        currentMode = 7

        openColorPicker(newCookie.bubbleColor)
        refreshBottomBar()
    }

    /**
     * Layout adjustment is deferred to the next layout pass; the palette then gets this fragment
     * as a listener and the given color as its selection before the controller is shown.
     */
    private fun openColorPicker(color: Int) {
        waitForLayout()
        colorController.apply {
            with(paletteView) {
                addColorListener(this@TextBackgroundBubbleOptionsFragment)
                selectedColor = color
            }
            setVisible(true)
            show()
        }
    }

    /**
     * doOnLayout runs at once if the view is already laid out and clean, and otherwise after the
     * next layout; with no view, nothing runs.
     */
    private fun waitForLayout() {
        view?.doOnLayout {
            adjustTextOptionsFragment()
        }
    }

    /**
     * Does not change currentMode; it is reached from the glow list, where showGlowOptions has
     * already set mode 9.
     */
    private fun showGlowColorOptions() {
        recyclerViewContainer.visibility = View.GONE
        openColorPicker(newCookie.bubbleGlowColor)
        refreshBottomBar()
    }

    /**
     * Enters mode 9 and seeds missing values: size 0.5, alpha 127 and the first main palette
     * color. This happens only when a component exists, because the seeding sits inside its apply
     * block. The item list then switches to glow items with the none item selected.
     */
    private fun showGlowOptions() {
        currentMode = 9

        getComponent()?.apply {
            var glowSize = newCookie.bubbleGlowSize
            if (glowSize <= 0) {
                newCookie.bubbleGlowSize = 0.5f
                glowSize = 0.5f
            }

            var glowAlpha = newCookie.bubbleGlowAlpha
            if (glowAlpha <= 0) {
                newCookie.bubbleGlowAlpha = 127
                glowAlpha = 127
            }

            var color = newCookie.bubbleGlowColor
            if (color == 0) {
                color = ColorPaletteView.mainPaletteValues[0]
                newCookie.bubbleGlowColor = color
            }

            bubbleGlowAlpha = glowAlpha
            bubbleGlowSize = glowSize
            bubbleGlowColor = color
        }

        itemAdapter.set(glowItems)

        fastAdapter.getSelectExtension().apply {
            deselect()
            selectByIdentifier(TextOptionItemIds.textPenNoneItemId().toLong(), true, false)
        }
    }

    /**
     * Selects the none item and shows the glow size slider in place of the color tools.
     */
    private fun hideGlowOptions() {
        fastAdapter.getSelectExtension().apply {
            deselect()
            selectByIdentifier(TextOptionItemIds.textPenNoneItemId().toLong(), false, false)
        }

        showGlowSizeBar()
    }

    /**
     * Cross button. An active picker is closed without confirmation. Otherwise mode 7 reverts
     * through onBackPressed, modes 8 and 9 reset border or glow to none, and other modes use the
     * activity's back handling.
     */
    private fun handleBack() {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.isColorPickerMode = false
            colorController.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(false)
            refreshBottomBar()
        } else {
            when (currentMode) {
                7 -> onBackPressed()
                8 -> resetBorder()
                9 -> resetGlow()
                else -> activity?.onBackPressed()
            }
        }
    }

    private fun returnToBorderMain() {
        returnToMain()
    }

    /**
     * Back to mode 6: clears the selection, shows the item row, hides the palette and rebuilds the
     * main bar. The item list itself is not replaced here.
     */
    private fun returnToMain() {
        fastAdapter.getSelectExtension().deselect()

        currentMode = 6
        recyclerViewContainer.visibility = View.VISIBLE
        colorController.setVisible(false)

        showMainBar()
    }

    /**
     * Stays in mode 9 after a glow color commit or revert. It hides the palette, shows the item
     * row again and switches the bar to the glow size slider.
     */
    private fun restoreGlowColor() {
        fastAdapter.getSelectExtension().apply {
            deselect()
            selectByIdentifier(TextOptionItemIds.textPenNoneItemId().toLong(), false, false)
        }

        recyclerViewContainer.visibility = View.VISIBLE
        colorController.setVisible(false)

        showGlowSizeBar()
    }

    /**
     * Leaves the glow section entirely: bubble items return, and the mode goes back to 6.
     */
    private fun restoreGlowSize() {
        itemAdapter.set(bubbleItems)
        recyclerViewContainer.visibility = View.VISIBLE
        currentMode = 6

        colorController.setVisible(false)
        showMainBar()
    }

    /**
     * Writes the color to newCookie and the component for the open section. In mode 6 the color is
     * dropped.
     */
    override fun onColorChanged(color: Int) {
        getComponent()?.let { opts ->
            when (currentMode) {
                7 -> {
                    newCookie.bubbleColor = color
                    opts.bubbleColor = color
                }

                8 -> {
                    newCookie.bubbleBorderColor = color
                    opts.bubbleBorderColor = color
                }

                9 -> {
                    newCookie.bubbleGlowColor = color
                    opts.bubbleGlowColor = color
                }
            }
        }
    }

    /**
     * The fragment is set as custom color listener before editing starts;
     * onCustomColorDialogClosed clears it again.
     */
    override fun onEditColor(x: Int, y: Int) {
        with (colorController) {
            setCustomColorListener(this@TextBackgroundBubbleOptionsFragment)
            editColor(x, y)
        }
    }

    override fun onColorSelected(color: Int) {
        onColorChanged(color)
    }

    override fun onSelectedColorClick() {
        with (colorController) {
            setCustomColorListener(this@TextBackgroundBubbleOptionsFragment)
            showCustomColorPicker()
        }
    }

    /**
     * The value is stored in the controller first, then applied to the open section like any
     * palette color.
     */
    override fun onColorPicked(newAlpha: Int) {
        colorController.setPickedColor(newAlpha)
        onColorChanged(newAlpha)
    }

    /**
     * When the dialog closes without applying, the preview goes back to the palette's selected
     * color.
     */
    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        colorController.setCustomColorListener(null)
        if (!isColorApplied) {
            applySelectedColor()
        }
    }

    /**
     * The palette is shown again and picker mode is turned off. On confirm, the layout's color is
     * added as a custom color; otherwise the palette selection is reapplied. Either way the
     * section's bar is rebuilt.
     */
    override fun onPickerClosed(confirmed: Boolean) {
        colorController.setVisible(true)
        getComponent()?.isColorPickerMode = false

        if (confirmed) {
            colorController.addCustomColor(colorPickerLayout!!.color)
            colorController.refresh()
        } else {
            applySelectedColor()
        }
        refreshBottomBar()
    }

    /**
     * Returns true only in mode 6, after the component's flip flags are reset from oldCookie.
     * Every other path handles the step inside this fragment and returns false. Modes 7, 8 and 9
     * copy oldCookie into both newCookie and the component before leaving the section.
     */
    override fun onBackPressed(): Boolean {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.isColorPickerMode = false
            colorPickerLayout?.closePicker(false)
            colorController.restoreAfterColorPicker()
            refreshBottomBar()
            return false
        } else if (colorController.isCustomColorEditing()) {
            colorController.cancelCustomColor()
            refreshBottomBar()
            return false
        } else {
            when (currentMode) {
                6 -> {
                    getComponent()?.apply {
                        bubbleFlipHorizontal = oldCookie.bubbleFlipHorizontal
                        bubbleFlipVertical = oldCookie.bubbleFlipVertical
                        refresh()
                    }
                    return true
                }
                7 -> {
                    getComponent()?.refreshComponent()
                    newCookie.bubbleColor = oldCookie.bubbleColor
                    newCookie.bubbleColorAlpha = oldCookie.bubbleColorAlpha
                    getComponent()?.bubbleColor = oldCookie.bubbleColor
                    getComponent()?.bubbleColorAlpha = oldCookie.bubbleColorAlpha
                    returnToMain()
                }
                8 -> {
                    getComponent()?.refreshComponent()
                    newCookie.bubbleBorderColor = oldCookie.bubbleBorderColor
                    newCookie.bubbleBorderSize = oldCookie.bubbleBorderSize
                    getComponent()?.bubbleBorderColor = oldCookie.bubbleBorderColor
                    getComponent()?.bubbleBorderSize = oldCookie.bubbleBorderSize
                    returnToBorderMain()
                }
                9 -> {
                    // Same selection test as in apply: a selected glow color item means the color
                    // panel is open.
                    val isGlowColorSelected = fastAdapter.getSelectExtension().selectedItems
                        .any { it.identifier == TextOptionItemIds.textPenColorItemId().toLong() }
                    if (isGlowColorSelected) {
                        getComponent()?.refreshComponent()
                        newCookie.bubbleGlowColor = oldCookie.bubbleGlowColor
                        newCookie.bubbleGlowAlpha = oldCookie.bubbleGlowAlpha
                        getComponent()?.bubbleGlowColor = oldCookie.bubbleGlowColor
                        getComponent()?.bubbleGlowAlpha = oldCookie.bubbleGlowAlpha
                        restoreGlowColor()
                    } else {
                        // Glow size alone is reverted; glow color and alpha keep their values.
                        newCookie.bubbleGlowSize = oldCookie.bubbleGlowSize
                        getComponent()?.bubbleGlowSize = oldCookie.bubbleGlowSize
                        restoreGlowSize()
                    }
                }
            }
        }
        return false
    }
}
