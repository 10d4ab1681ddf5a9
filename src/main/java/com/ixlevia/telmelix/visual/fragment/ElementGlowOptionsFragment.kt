/*
 * Lets the user edit the glow color, transparency and size of the current touch overlay element,
 * pushing each change to the overlay as it happens. Two SvgCookies copies are kept:
 * originalCookies holds the values to restore when the user backs out, and glowCookies holds the
 * values being edited. A palette panel and a separate color picker layout change the color, and
 * bottom-bar scroll bars change alpha and size. Edits are wrapped in beginChange and commitChange
 * calls. The component is loaded in initComponent, while onViewCreated waits for it, fills in
 * defaults and commits once on first creation.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.visual.fragment.adjustForOptionsFragment
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.posters.utils.ColorUtils
import com.mikepenz.fastadapter.select.getSelectExtension
import kotlinx.coroutines.launch
import listeners.BottomBarCallback
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.FragmentCallbackC
import listeners.TextEditCallback
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.overlay.TouchOverlayController
import app.resources.DimenRes
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds
import app.resources.ResourceIds2

/**
 * One instance is registered as the listener for the palette, the custom color dialog, the picker
 * layout and the scroll bars, so all of their events arrive in the overrides below.
 */
class ElementGlowOptionsFragment : BaseOptionsFragment2<TouchOverlayController>(), ColorEventListener,
    ColorPickerCallback, FragmentCallbackC, ColorChangeHost.ColorChangeListener, ColorPickerPanel.ColorPickerListener {

    /**
     * Set in onAttach only when the host activity implements the interface, and cleared again in
     * onDestroyView.
     */
    private var parentCallback: TextEditCallback? = null
    private var activityCallback: BottomBarCallback? = null
    /**
     * Looked up in the activity's layout rather than in this fragment's view, so it outlives the
     * fragment view and may be null if the activity has no such view.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    private lateinit var recyclerViewContainer: View

    /**
     * Must not be read before onCreateView has returned a view, because createPanel casts view to
     * ViewGroup and would throw on null.
     */
    private val panel: ColorPickerController by lazy { createPanel(this) }

    /**
     * Snapshot of the element's glow settings when editing began, which onBackPressed reapplies on
     * a final back press.
     */
    private val originalCookies = SvgCookies(0)
    /**
     * Working values that the sliders and palette write into and that seed the bottom-bar slider
     * positions.
     */
    private val glowCookies = SvgCookies(0)
    private val itemsSubject = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(itemsSubject)

    /**
     * The color is first mirrored into the panel, then routed through onColorChanged so
     * glowCookies and the overlay also get it.
     */
    override fun onColorPicked(color: Int) {
        panel.setPickedColor(color)
        onColorChanged(color)
    }

    override fun onSelectedColorClick() {
        with(panel) {
            setCustomColorListener(this@ElementGlowOptionsFragment)
            showCustomColorPicker()
        }
    }

    /**
     * Unlike onColorChanged, this updates only the overlay and leaves glowCookies unchanged.
     */
    override fun onColorSelected(color: Int) {
        applyColor(color)
    }

    /**
     * Detaches this fragment so later custom-color events from the panel stop arriving here.
     */
    override fun onCustomColorDialogClosed(confirmed: Boolean) {
        panel.setCustomColorListener(null)
        if (!confirmed) noop()
    }

    override fun onEditColor(x: Int, y: Int) {
        panel.setCustomColorListener(this)
        panel.editColor(x, y)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TextEditCallback) parentCallback = context
        if (context is BottomBarCallback) activityCallback = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
        parentCallback = null
        activityCallback = null
    }

    /**
     * The bar ids match the list item identifiers, so the id of the dragged bar decides whether
     * alpha or size changes; any other id is ignored.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        val ctrl = getComponent() ?: return
        when (scrollBar.id) {
            FIRST_VIEW_ID -> {
                // The +50 undoes the -50 applied when showAlphaBottomBar positions this bar.
                glowCookies.glowAlpha = ColorUtils.floatProgressToAlpha(scrollBar.progressFloat + 50)
                ctrl.setGlowAlpha(glowCookies.glowAlpha)
            }

            SECOND_VIEW_ID -> {
                // Inverse of showSizeBottomBar: progress 0 gives size 0.5 and progress 50 gives
                // 1.0.
                glowCookies.glowSize = (scrollBar.progress + 50) / 100f
                ctrl.setGlowSize(glowCookies.glowSize)
            }
        }
    }

    override fun onPrepareEditor() {
        copyCookiesFromElement()
    }

    /**
     * The picker's color is read and stored as a custom palette entry only when the user applied
     * it; that path also commits the change begun in openGlowSettings.
     */
    override fun onPickerClosed(applied: Boolean) {
        panel.setVisible(true)
        // Show controls again
        getComponent()?.setHideControls(false)
        if (applied) {
            panel.addCustomColor(colorPickerLayout!!.color)
            panel.refresh()
            commitChange()
        } else {
            noop()
        }
    }

    override fun onColorChanged(color: Int) {
        glowCookies.glowColor = color
        applyColor(color)
    }

    /**
     * For the apply button, a custom color edit takes priority, then an open picker, and only then
     * is the whole glow edit confirmed.
     */
    override fun onClick(v: View) {
        when (v.id) {
            IdResources.applyButton -> {
                if (panel.isCustomColorEditing()) {
                    panel.confirmCustomColor()
                    panel.refresh()
                    showAlphaBottomBar()
                } else if (isColorPickerVisible()) {
                    closeColorPicker(true)
                } else {
                    confirmChanges()
                }
            }

            IdResources.colorPickerButton -> {
                onSelectedColorClick()
            }

            IdResources.cancelButton -> {
                handleBackAction()
            }

            IdResources.pipetteButton -> {
                openGlowSettings()
            }
        }
    }

    /**
     * Hides the item list and the overlay's own controls, switches the panel into picker mode and
     * starts a change that onPickerClosed commits if the color is applied.
     */
    private fun openGlowSettings() {
        recyclerViewContainer.visibility = View.GONE
        // Hide controls while editing
        getComponent()?.setHideControls(true)
        panel.prepareForColorPicker(); colorPickerLayout?.setListener(this); colorPickerLayout?.showIntro()
        showDefaultBottomBar()
        beginChange()
    }

    /**
     * Reverses openGlowSettings; applyColor tells the picker layout whether to keep the chosen
     * color.
     */
    private fun closeColorPicker(applyColor: Boolean) {
        recyclerViewContainer.visibility = View.VISIBLE
        panel.restoreAfterColorPicker()
        colorPickerLayout?.closePicker(applyColor)
        showAlphaBottomBar()
    }

    /**
     * The change begins before the base class handles the touch and is committed after it stops,
     * so one whole drag forms a single change.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        commitChange()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.glowOptionsLayout, container, false)
    }

    /**
     * colorPickerLayout and recyclerViewContainer are assigned before anything can open the panel,
     * and the items are loaded before the adapter is attached to the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        colorPickerLayout = requireActivity().findViewById<ColorPickerLayout>(IdResources.colorPickerLayout)
        recyclerViewContainer = view.findViewById(IdResources.recyclerViewContainer)
        setupItemClicks()
        setupRecyclerView()
        updateAdapterSelection()

        // waitForComponent suspends until the overlay is available; the baseline commit runs only
        // on first creation, not when restoring from saved state.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            applyGlowToElement()
            if (savedInstanceState == null) {
                commitChange()
            }
        }
    }

    /**
     * The panel reports color events back to this fragment and starts hidden until a color item is
     * chosen.
     */
    private fun createPanel(p: ElementGlowOptionsFragment): ColorPickerController {
        return ColorPickerController(
            p.activity,
            p.colorPickerLayoutParams,
            p,
            p.view as ViewGroup,
            false
        ).also { panel ->
            panel.setColorListener(p)
            panel.setVisible(false)
        }
    }

    private fun noop() {}

    /**
     * Each press closes only the innermost open layer and returns false; only when nothing is open
     * are the original glow values reapplied and true returned.
     */
    override fun onBackPressed(): Boolean {
        if (panel.isCustomColorEditing()) {
            panel.cancelCustomColor()
            showAlphaBottomBar()
            // Cancelling a custom color puts the overlay back to the last color held in
            // glowCookies.
            getComponent()?.let { overlay ->
                overlay.setGlowColor(glowCookies.glowColor)
            }
            return false
        }

        if (isColorPickerVisible()) {
            closeColorPicker(false)
            return false
        }

        if (panel.isVisible()) {
            getComponent()?.resetDragOffset()
            panel.setVisible(false)
            updateAdapterSelection()
            return false
        }

        // Restore original glow settings
        getComponent()?.let { overlay ->
            overlay.setGlowColor(originalCookies.glowColor)
            overlay.setGlowAlpha(originalCookies.glowAlpha)
            overlay.setGlowSize(originalCookies.glowSize)
        }
        return true
    }

    /**
     * Fills in defaults for unset values, using the first palette color for color 0, size 0.5 for
     * zero or negative sizes and alpha 127 for zero or negative alpha, and writes them back so the
     * sliders start from them.
     */
    private fun applyGlowToElement() {
        getComponent()?.let { overlay ->
            var color = glowCookies.glowColor
            if (color == 0) {
                color = ColorPaletteView.mainPaletteValues[0]
                glowCookies.glowColor = color
            }

            var size = glowCookies.glowSize
            if (size <= 0f) {
                size = 0.5f
                glowCookies.glowSize = size
            }

            var alpha = glowCookies.glowAlpha
            if (alpha <= 0) {
                alpha = 127
                glowCookies.glowAlpha = alpha
            }

            overlay.setGlowColor(color)
            overlay.setGlowAlpha(alpha)
            overlay.setGlowSize(size)
            showSizeControls()
        }
    }

    private fun isColorPickerVisible(): Boolean {
        return colorPickerLayout?.isPickerActive() ?: false
    }

    /**
     * Color and alpha are read back from the overlay into both copies; size is copied into
     * originalCookies only on the branch that commits and leaves.
     */
    private fun confirmChanges(closeFragment: Boolean = true) {
        // Save current glow values to both cookies
        getComponent()?.let { overlay ->
            glowCookies.glowColor = overlay.getGlowColor()
            glowCookies.glowAlpha = overlay.getGlowAlpha()
            originalCookies.glowColor = overlay.getGlowColor()
            originalCookies.glowAlpha = overlay.getGlowAlpha()
            overlay.resetDragOffset()
        }

        // With the palette panel open, confirming just closes it and stays in this fragment.
        if (panel.isVisible()) {
            panel.setVisible(false)
            updateAdapterSelection()
        } else {
            originalCookies.glowSize = glowCookies.glowSize
            commitChange()
            // Only close fragment if requested
            if (closeFragment) {
                requireActivity().onBackPressed()
            }
        }
    }

    /**
     * Both copies take the overlay's id and contents; setComponent is called even when no overlay
     * was found.
     */
    override fun initComponent() {
        val overlay = getComponentProvider()?.getCurrentComponent() as? TouchOverlayController
        if (overlay != null) {
            val cookies = overlay.toCookies()
            originalCookies.setId(cookies.getId())
            glowCookies.setId(cookies.getId())

            originalCookies.copy(cookies)
            glowCookies.copy(cookies)
        }
        setComponent(overlay)
    }

    /**
     * Refreshes both copies from the element's current cookies without changing their ids.
     */
    private fun copyCookiesFromElement() {
        getComponent()?.let { overlay ->
            val cookies: SvgCookies = overlay.toCookies()
            originalCookies.copy(cookies)
            glowCookies.copy(cookies)
        }
    }

    /**
     * Clears glow in both copies, using size -1 and alpha 0, which applyGlowToElement later treats
     * as unset; the overlay is updated only if size or alpha differed, so a color-only difference
     * is not applied.
     */
    private fun resetGlow() {
        val changed = glowCookies.glowSize != -1f || glowCookies.glowAlpha != 0
        glowCookies.glowSize = -1f
        glowCookies.glowAlpha = 0
        glowCookies.glowColor = 0
        originalCookies.glowSize = -1f
        originalCookies.glowAlpha = 0
        originalCookies.glowColor = 0
        if (changed) {
            beginChange()
            getComponent()?.applyCookies(glowCookies, true)
            commitChange()
        }
    }

    /**
     * Highlights the Size item and unhighlights Color, the state shown whenever the palette panel
     * closes.
     */
    private fun updateAdapterSelection() {
        val selectExtension = adapter.getSelectExtension()
        selectExtension.deselectByIdentifier(FIRST_VIEW_ID.toLong())
        selectExtension.selectByIdentifier(SECOND_VIEW_ID.toLong(), true, false)
    }

    private fun setupRecyclerView() {
        RecyclerUtils.addSpacing(recyclerView, resources.getDimensionPixelSize(DimenRes.itemSpacing))
        recyclerView.adapter = adapter
    }

    /**
     * Selection is single-choice; the click handler returns false so the adapter still applies its
     * own selection handling after the item action.
     */
    private fun setupItemClicks() {
        itemsSubject.set(createItems())
        val selectExtension = adapter.getSelectExtension()
        selectExtension.isSelectable = true
        selectExtension.multiSelect = false
        adapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is TintedIconItem -> requireActivity().onBackPressed()
                is TextImageItem -> {
                    when (item.identifier.toInt()) {
                        FIRST_VIEW_ID -> showColorPicker()
                        SECOND_VIEW_ID -> showSizeControls()
                    }
                }
            }
            false
        }
    }

    /**
     * An alpha of zero or less is raised to 127 before the alpha bar is built from it, so the bar
     * never starts at zero.
     */
    private fun showColorPicker() {
        recyclerViewContainer.visibility = View.GONE
        // Ensure alpha starts > 0 if previous state was zero
        if (glowCookies.glowAlpha <= 0) {
            glowCookies.glowAlpha = 127
        }
        openColorPicker(glowCookies.glowColor)
        showAlphaBottomBar()
        applyWhenLaidOut(view)
    }

    /**
     * Starts the change that applyColor commits once a palette color is tapped.
     */
    private fun openColorPicker(color: Int) {
        beginChange()
        val palette = panel.paletteView
        palette.addColorListener(this@ElementGlowOptionsFragment)
        palette.setSelectedColor(color)
        panel.setVisible(true)
        panel.show()
    }

    private fun showSizeControls() {
        recyclerViewContainer.visibility = View.VISIBLE
        showSizeBottomBar()
    }

    private fun handleBackAction() {
        if (isColorPickerVisible()) {
            // Show controls when returning from picker to main glow menu
            getComponent()?.setHideControls(false)
            closeColorPicker(false)
            showAlphaBottomBar()
        } else if (panel.isVisible()) {
            panel.setVisible(false)
            updateAdapterSelection()
        } else {
            resetGlow()
            requireActivity().onBackPressed()
        }
    }

    /**
     * The Color and Size items reuse FIRST_VIEW_ID and SECOND_VIEW_ID, the same ids given to the
     * alpha and size scroll bars.
     */
    private fun createItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return mutableListOf<IItem<out RecyclerView.ViewHolder>>().apply {
            add(TintedIconItem(IdResources.backButton, ResourceIds.backIcon, customWidth = resources.getDimensionPixelSize(DimenRes.itemSize)))
            add(TextImageItem(FIRST_VIEW_ID, com.ixlevia.telmelix.R.string.color, ResourceIds.colorIcon))
            add(TextImageItem(SECOND_VIEW_ID, com.ixlevia.telmelix.R.string.size, ResourceIds.sizeIcon))
        }
    }

    /**
     * Outside custom editing and the picker, any pending change is committed and a new one begun,
     * so each palette tap becomes its own committed change; inside those modes the change stays
     * open until they finish.
     */
    private fun applyColor(color: Int) {
        val shouldUpdateBottomBar = !panel.isCustomColorEditing() && !colorPickerLayout!!.isPickerActive()
        if (shouldUpdateBottomBar) {
            commitChange()
            beginChange()
        }

        getComponent()?.setGlowColor(color)

        if (!panel.isCustomColorEditing() && !colorPickerLayout!!.isPickerActive()) {
            commitChange()
        }
    }

    /**
     * If the view is not laid out yet or has a layout pending, the work is deferred to a one-shot
     * layout listener; otherwise it runs now.
     */
    private fun applyWhenLaidOut(v: View?) {
        val view = v ?: return
        if (!view.isLaidOut || view.isLayoutRequested) {
            // With the panel or custom editing showing, the layout is adjusted for the options
            // panel; otherwise the overlay's drag offset is reset on the X axis in landscape and
            // on the Y axis in portrait.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    // Removed on its first call so the adjustment runs once per request.
                    v.removeOnLayoutChangeListener(this)
                    if (panel.isVisible() || panel.isCustomColorEditing()) {
                        adjustForOptionsFragment()
                    } else {
                        if (AppCore.isLandscape()) getComponent()?.setDragOffsetX(0) else getComponent()?.setDragOffsetY(0)
                    }
                }
            })
        } else if (panel.isVisible() || panel.isCustomColorEditing()) {
            adjustForOptionsFragment()
        } else {
            if (AppCore.isLandscape()) getComponent()?.setDragOffsetX(0) else getComponent()?.setDragOffsetY(0)
        }
    }

    /**
     * Empty placeholders only, used while the color picker layout is open and no slider is needed.
     */
    private fun showDefaultBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        bottomBar.addEmptyLayout()
        bottomBar.addEmptyLayout()
    }

    private fun showAlphaBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        bottomBar.addEmptyLayout()
        bottomBar.addEmptyLayout()
        // Subtracting 50 matches the +50 that onProgressChanged adds back when reading this bar.
        val progress = ColorUtils.alphaToProgress(glowCookies.glowAlpha) - 50
        bottomBar.addScrollBar(25, FIRST_VIEW_ID, progress)
        bottomBar.addEmptyLayout()
    }

    private fun showSizeBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        // A size of 0.5 gives progress 0 and 1.0 gives 50, the inverse of the size mapping in
        // onProgressChanged.
        val progress = Math.round(glowCookies.glowSize * 100) - 50
        bottomBar.addScrollBar(25, SECOND_VIEW_ID, progress)
        bottomBar.addEmptyLayout()
    }

    companion object {
        /**
         * Takes no arguments; the element being edited is found later in initComponent.
         */
        fun newInstance(): ElementGlowOptionsFragment = ElementGlowOptionsFragment()
    }
}
