/*
 * Edits the shadow of the current text component: the radius with a slider, and the color and
 * alpha through a palette panel, a custom color editor and an eyedropper overlay. Two TextCookie
 * copies are kept. newState follows every live change sent to the component, while oldState takes
 * the values only when the apply button confirms a step, and both go into and come back from the
 * saved-instance bundle. A horizontal list picks the mode, and the bottom bar is rebuilt for each
 * mode. The apply button, the cross button and back each close the innermost open layer first: the
 * eyedropper, then custom color editing, then the color panel, then the fragment.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.visual.fragment.adjustTextOptionsFragment
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.FragmentCallbackC
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.utils.ColorUtils
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.select.getSelectExtension

/**
 * Implements the listener interfaces itself, so palette, eyedropper, custom color, slider and
 * click callbacks all come back to this one instance.
 */
class TextShadowOptionsFragment : BaseOptionsFragment2<EditorTextComponent>(),
    ColorEventListener, ColorPickerCallback, FragmentCallbackC, ColorChangeHost.ColorChangeListener,
    ColorPickerPanel.ColorPickerListener {

    /**
     * The bottom_panel view that holds the mode list; it is hidden while the color panel or
     * eyedropper is up and shown again when the panel closes.
     */
    private lateinit var recyclerViewContainer: View

    /**
     * Looked up from the activity, not from this fragment's view, in onViewCreated.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    private var guideline: Guideline? = null

    /**
     * oldState holds only confirmed values; newState is what the sliders and color callbacks write
     * to.
     */
    private val oldState = TextCookie()
    private val newState = TextCookie()

    /**
     * Lazy, so the controller is built on first use; createColorPicker casts fragment.view to
     * ViewGroup, so the view must exist by then.
     */
    private val colorPicker: ColorPickerController by lazy { createColorPicker(this) }

    /**
     * The list items live here; selection behaviour is switched on in setupRecyclerView.
     */
    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    /**
     * Handler for the cross button: it leaves an active eyedropper, and otherwise hides the
     * picker, resets the component and goes back.
     */
    private fun onApplyClick() {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.setColorPickerMode(false)
            colorPicker.restoreAfterColorPicker()
            // closePicker(false) drops the eyedropper's color. onConfirmClick closes with true to
            // keep it.
            colorPickerLayout?.closePicker(false)
            showAlphaBar()
        } else {
            colorPicker.setVisible(false)
            // Runs before the back press, so the component is already out of edit mode and reset
            // when the fragment goes away.
            hideOptions()
            requireActivity().onBackPressed()
        }
    }

    /**
     * The reset sits between beginChange and commitChange, so it is recorded as one change;
     * refresh then redraws the component.
     */
    private fun hideOptions() {
        getComponent()?.run {
            beginChange()
            setEditMode(false)
            reset()
            commitChange()
            refresh()
        }
    }

    /**
     * Puts the highlight back on the radius item, for example after the color panel closes;
     * single-select mode allows only one highlighted item.
     */
    private fun updateSelection() {
        with(fastAdapter.getSelectExtension()) {
            deselectByIdentifier(MaskViewIds.secondId.toLong())
            selectByIdentifier(MaskViewIds.firstId.toLong(), true, false)
        }
    }

    private fun setupRecyclerView() {
        itemAdapter.set(createItems())
        fastAdapter.onClickListener = { view, adapterItem, item, position ->
            onItemClicked(view, adapterItem, item, position)
        }
        with(fastAdapter.getSelectExtension()) {
            isSelectable = true
            multiSelect = false
        }
        recyclerView.adapter = fastAdapter
    }

    private fun onItemClicked(
        view: View?,
        adapterItem: IAdapter<out IItem<*>>,
        item: IItem<*>,
        position: Int
    ): Boolean {
        // The back icon goes back, the radius item opens the radius slider and the color item
        // opens the palette; any other identifier is ignored.
        when (item) {
            is TintedIconItem -> {
                requireActivity().onBackPressed()
            }
            is TextImageItem -> {
                when (item.identifier.toInt()) {
                    MaskViewIds.firstId -> {
                        showRadiusBar()
                    }
                    MaskViewIds.secondId -> {
                        onShadowColorClick()
                    }
                }
            }
        }
        // Returns false for every item.
        return false
    }

    /**
     * The list is hidden so the palette can take its place; the palette opens at the stored shadow
     * color, with the alpha slider in the bottom bar.
     */
    private fun onShadowColorClick() {
        recyclerViewContainer.isVisible = false
        startColorSelection(newState.getShadowColor())
        showAlphaBar()
    }

    private fun startColorSelection(color: Int) {
        // Opens a change that is committed later by onConfirmClick when the radius is confirmed.
        beginChange()

        waitForLayout()

        colorPicker.paletteView.run {
            addColorListener(this@TextShadowOptionsFragment)
            setSelectedColor(color)
        }
        colorPicker.setVisible(true)
        colorPicker.show()
    }

    /**
     * Switches the component from edit mode to color picker mode and sets this fragment as the
     * overlay listener, so onPickerClosed is called here. The bar then keeps only the cross and
     * apply buttons.
     */
    private fun showColorPickerLayout() {
        getComponent()?.setEditMode(false)
        recyclerViewContainer.isVisible = false
        getComponent()?.setColorPickerMode(true)
        with(colorPicker) {
            prepareForColorPicker()
        }
        colorPickerLayout?.run {
            setListener(this@TextShadowOptionsFragment)
            showIntro()
        }
        showEmptyBar()
    }

    private fun showRadiusBar() {
        showRadiusSlider()
    }

    /**
     * Item order sets the list order; the identifiers are what onItemClicked and updateSelection
     * match on.
     */
    private fun createItems(): List<IItem<out RecyclerView.ViewHolder>> = listOf(
        TintedIconItem(
            R.id.back_button,
            R.drawable.ic_back,
            customWidth = resources.getDimensionPixelSize(R.dimen.back_button_size)
        ),
        TextImageItem(MaskViewIds.firstId, R.string.radius, R.drawable.ic_radius),
        TextImageItem(MaskViewIds.secondId, R.string.color, R.drawable.ic_color)
    )

    private fun waitForLayout() {
        view?.apply {
            // update the recyclers right away or once the view has been laid out
            if (isLaidOut && !isLayoutRequested) {
                adjustTextOptionsFragment(false)
            } else {
                // A one-shot listener: it adjusts on the next layout pass only.
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // Removed first so that later layout passes do not adjust again.
                        v.removeOnLayoutChangeListener(this)
                        adjustTextOptionsFragment(false)
                    }
                })
            }
        }
    }

    private fun showRadiusSlider() {
        // rebuild the bottom bar
        bottomBar.run {
            removeAllViews()
            addCrossButton()
            // For example, a stored radius of 50 opens the slider at progress 49.
            val progress: Int = newState.getShadowRadius() - 1
            addScrollBar(50, MaskViewIds.firstId, progress)
            addApplyButton()
        }
    }

    private fun showAlphaBar() {
        // rebuild the bottom bar
        bottomBar.run {
            removeAllViews()
            addCrossButton()
            addColorButton()
            addColorPickerButton()

            val progress = ColorUtils.alphaToProgress(newState.getShadowAlpha())
            addScrollBar(50, MaskViewIds.secondId, progress)
            addApplyButton()
        }
    }

    private fun showEmptyBar() {
        // rebuild the bottom bar
        bottomBar.run {
            removeAllViews()
            addCrossButton()
            addEmptyLayout()
            addApplyButton()
        }
    }

    /**
     * Handler for the apply button, checking the same layers as onBackPressed but keeping results
     * instead of dropping them.
     */
    private fun onConfirmClick() {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.setColorPickerMode(false)
            colorPicker.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(true)
            showAlphaBar()
        } else if (colorPicker.isCustomColorEditing()) {
            colorPicker.confirmCustomColor()
            colorPicker.refresh()
            showAlphaBar()
        } else {
            getComponent()?.finishEditing()
            // With the palette open, confirming saves color and alpha into oldState and returns to
            // the list with the radius item selected; the fragment stays open.
            if (colorPicker.isVisible()) {
                oldState.setShadowColor(newState.getShadowColor())
                oldState.setShadowAlpha(newState.getShadowAlpha())
                recyclerViewContainer.isVisible = true
                colorPicker.setVisible(false)
                updateSelection()
            } else {
                oldState.setShadowRadius(newState.getShadowRadius())
                // The shadow stays enabled only for a positive radius; a confirmed radius of 0
                // turns it off.
                getComponent()?.setShadowEnabled(oldState.getShadowRadius() > 0)
                getComponent()?.setEditMode(false)
                commitChange()
                closeFragment()
            }
        }
    }

    override fun onEditColor(alpha: Int, color: Int) {
        with(colorPicker) {
            // Registered before editing so that onCustomColorDialogClosed reaches this fragment.
            setCustomColorListener(this@TextShadowOptionsFragment)
            editColor(alpha, color)
        }
    }

    /**
     * Takes the current component only if it is an EditorTextComponent; otherwise the let yields
     * null and setComponent receives null. Both states copy the component's cookie unless saved
     * state was already restored.
     */
    override fun initComponent() {
        (getComponentProvider()?.getCurrentComponent() as? EditorTextComponent)?.let {
            if (!isStateRestored()) {
                val shadowCookie = it.getCookie()
                with(oldState) {
                    copy(shadowCookie)
                }
                with(newState) {
                    copy(shadowCookie)
                }
                setStateRestored(false)
            }
            it
        }.also { setComponent(it) }
    }

    override fun onColorPicked(color: Int) {
        // The eyedropper color is stored in the controller and also applied at once to the shadow.
        colorPicker.setPickedColor(color)
        onColorChanged(color)
    }

    override fun onSelectedColorClick() {
        with(colorPicker) {
            setCustomColorListener(this@TextShadowOptionsFragment)
            showCustomColorPicker()
        }
    }

    override fun onColorSelected(color: Int) {
        onColorChanged(color)
    }

    /**
     * The listener is cleared first so the picker stops reporting. An applied color leaves the
     * shadow color unchanged; otherwise the palette's selected color is applied again.
     */
    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        colorPicker.setCustomColorListener(null)
        if (!isColorApplied) {
            val color = colorPicker.paletteView.getSelectedColor()
            onColorChanged(color)
        }
    }

    /**
     * Every color path ends here. Only newState changes; oldState takes the color when
     * onConfirmClick confirms it.
     */
    override fun onColorChanged(color: Int) {
        newState.setShadowColor(color)
        getComponent()?.applyShadow(color, true)
    }

    /**
     * Returns false after closing an inner layer, and true only after the component has left edit
     * mode.
     */
    override fun onBackPressed(): Boolean {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.setColorPickerMode(false)
            colorPicker.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(false)
            showAlphaBar()
            return false
        }

        if (colorPicker.isCustomColorEditing()) {
            colorPicker.cancelCustomColor()
            showAlphaBar()
            return false
        }

        // Runs before the panel check, so editing is finished both when the panel closes and when
        // the fragment closes.
        getComponent()?.finishEditing()

        if (colorPicker.isVisible()) {
            recyclerViewContainer.isVisible = true
            colorPicker.setVisible(false)
            updateSelection()
            return false
        }

        getComponent()?.setEditMode(false)

        return true
    }

    /**
     * With applyColor the eyedropper layout's color is taken and saved. Otherwise the palette's
     * current selection is applied again.
     */
    override fun onPickerClosed(applyColor: Boolean) {
        // After the eyedropper, the palette is shown again and the component goes back from picker
        // mode to edit mode.
        recyclerViewContainer.isVisible = false
        colorPicker.setVisible(true)
        getComponent()?.setColorPickerMode(false)
        getComponent()?.setEditMode(true)
        if (applyColor) {
            colorPicker.addCustomColor(colorPickerLayout!!.getColor())
            colorPicker.refresh()
        } else {
            onColorChanged(colorPicker.paletteView.getSelectedColor())
        }
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        val progress = scrollBar.progress
        // The bar's progress is offset by 50; the radius is one more, as showRadiusSlider opens the
        // bar at the stored radius minus one.
        val value = progress + 50
        // The bar's id, set by addScrollBar, picks whether radius or alpha changes; both go to
        // newState and at once to the component.
        when (scrollBar.id) {
            MaskViewIds.firstId -> {
                newState.setShadowRadius(value + 1)
                getComponent()?.setShadowRadius(newState.getShadowRadius())
            }
            MaskViewIds.secondId -> {
                // Progress is turned back into alpha through ColorUtils.progressToAlpha.
                newState.setShadowAlpha(ColorUtils.progressToAlpha(value))
                getComponent()?.setShadowAlpha(newState.getShadowAlpha())
            }
        }
    }

    /**
     * Routes bottom-bar clicks: the cross button goes to onApplyClick and the apply button to
     * onConfirmClick; other ids are ignored.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.bottom_bar_apply_button -> onConfirmClick()
            R.id.bottom_bar_color_picker -> showColorPickerLayout()
            R.id.bottom_bar_cross_button -> onApplyClick()
            R.id.color_button -> onSelectedColorClick()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_shadow_options, container, false)
        // Uses the height of the container's parent when it is a ViewGroup, and MATCH_PARENT
        // otherwise.
        view.layoutParams.height =
            (container?.parent as? ViewGroup)?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both states are saved, so the confirmed and the live values survive recreation.
        outState.putParcelable(OLD_STATE_KEY, oldState)
        outState.putParcelable(NEW_STATE_KEY, newState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // retrieve the saved states
        savedInstanceState?.run {
            // Marks the state as restored, so initComponent does not copy the component's cookie
            // over these values.
            setStateRestored(true)
            oldState.copy(getParcelable(OLD_STATE_KEY))
            newState.copy(getParcelable(NEW_STATE_KEY))
        }

        colorPickerLayout = requireActivity().findViewById(R.id.color_picker_layout)
        recyclerViewContainer = view.findViewById(R.id.bottom_panel)
        guideline = view.findViewById(R.id.guideline)

        // Waits for the component inside the view's lifecycle scope; the setup below runs only on
        // a fresh start, never after restoring state.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            if (savedInstanceState == null) {
                getComponent()?.run {
                    setShadowEnabled(true)
                    setEditMode(true)

                    // fall back to defaults when no shadow has been set yet
                    if (newState.getShadowRadius() == 0) {
                        // A radius of 0 or an alpha of 0 counts as unset: they become 50 and 255,
                        // in both newState and the component.
                        newState.setShadowRadius(50)
                        setShadowRadius(50)
                    }
                    if (newState.getShadowAlpha() == 0) {
                        newState.setShadowAlpha(255)
                        setShadowAlpha(255)
                    }

                    redraw()
                }
                // Commits the fresh-start setup as one change.
                commitChange()
            }
        }

        RecyclerUtils.setupHorizontal(recyclerView, resources.getDimensionPixelSize(R.dimen.list_horizontal_margin))
        setupRecyclerView()
        // The radius item starts out selected.
        updateSelection()
    }

    companion object {

        private const val OLD_STATE_KEY = "OLD_STATE_KEY"
        private const val NEW_STATE_KEY = "NEW_STATE_KEY"

        fun createInstance() = TextShadowOptionsFragment()

        /**
         * Builds the controller inside this fragment's view, with the theme's primary background
         * color; setColorListener sends palette events back to the fragment.
         */
        private fun createColorPicker(fragment: TextShadowOptionsFragment): ColorPickerController {
            return ColorPickerController(
                fragment.activity,
                fragment.colorPickerLayoutParams,
                fragment,
                fragment.view as ViewGroup,
                false
            ).apply {
                setBackgroundColor(ThemeUtils.getColor(fragment.context, R.color.primary_background))
                setColorListener(fragment)
            }
        }
    }
}
