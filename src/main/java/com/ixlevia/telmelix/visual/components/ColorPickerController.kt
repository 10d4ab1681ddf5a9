package com.ixlevia.telmelix.visual.components

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ColorUtils
import app.resources.IdResources
import app.resources.ResourceIds
import listeners.ColorEventListener
import listeners.ColorPickerCallback

/**
 * The colour panel of the option screens. It lays a ColorPaletteView into the screen's root view
 * with the given layout params and, on demand, a ColorPickerPanel over it: the custom colour
 * editor that adds a colour to the custom palette or changes one of it. While the eyedropper
 * (ColorPickerLayout) samples the image, the panel steps aside and comes back after.
 */
class ColorPickerController(
    activity: Activity?,
    layoutParams: ViewGroup.LayoutParams,
    eventListener: ColorEventListener,
    parent: ViewGroup,
    customColors: IntArray,
    isTablet: Boolean,
    hexEditor: Boolean,
    layout: Int,
    columns: Int,
    visible: Boolean
) {
    constructor(activity: Activity?, layoutParams: ViewGroup.LayoutParams, eventListener: ColorEventListener, parent: ViewGroup, visible: Boolean) :
        this(activity, layoutParams, eventListener, parent, IntArray(0), AppCore.isTabletLayout(), false, R.layout.color_palette, -1, visible)

    val paletteView = ColorPaletteView(parent.context, customColors, isTablet, layout, columns)
    private val editor = ColorPickerPanel(activity ?: parent.context as Activity, hexEditor)
    private var customColorListener: ColorPickerPanel.ColorPickerListener? = null

    /** Position of the custom colour being changed, or -1 while the editor makes a new one. */
    private var editedPosition = -1
    private var visibleBeforePicker = false
    private var visibleUnderEditor = false
    /** Set while the editor is open expanded (showFullScreen, showAt), with its apply button on a bottom bar. */
    private var expanded = false

    init {
        paletteView.setColorViewEventListener(eventListener)
        paletteView.visibility = if (visible) View.VISIBLE else View.GONE
        editor.visibility = View.GONE
        editor.setListener(object : ColorPickerPanel.ColorPickerListener {
            override fun onColorSelected(color: Int) {
                customColorListener?.onColorSelected(color)
            }

            override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
                if (visibleUnderEditor) paletteView.visibility = View.VISIBLE
                customColorListener?.onCustomColorDialogClosed(isColorApplied)
            }
        })
        parent.addView(paletteView, layoutParams)
        // The editor takes the palette's place: a copy of its layout params, rules included.
        val editorParams = when (layoutParams) {
            is RelativeLayout.LayoutParams -> RelativeLayout.LayoutParams(layoutParams)
            is ViewGroup.MarginLayoutParams -> ViewGroup.MarginLayoutParams(layoutParams)
            else -> ViewGroup.LayoutParams(layoutParams)
        }
        parent.addView(editor, editorParams)
    }

    fun setColorListener(listener: ColorPickerCallback?) {
        listener?.let { paletteView.addColorListener(it) }
    }

    fun setCustomColorListener(listener: ColorPickerPanel.ColorPickerListener?) {
        customColorListener = listener
    }

    fun setBackgroundColor(@ColorInt color: Int) {
        paletteView.setBackgroundColor(color)
        editor.setBackgroundColor(color)
    }

    fun setVisible(visible: Boolean) {
        paletteView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isVisible(): Boolean = paletteView.visibility == View.VISIBLE

    /** Shows the palette on top of the screen's views, scrolled to its selected colour. */
    fun show() {
        setVisible(true)
        paletteView.bringToFront()
        paletteView.refreshActivePalette()
    }

    fun refresh() {
        paletteView.refreshActivePalette()
    }

    /** Opens the editor on the selected colour; confirming adds the result to the custom palette. */
    fun showCustomColorPicker() {
        val color = paletteView.selectedColor
        openEditor(-1, color, ColorUtils.defaultColorFor(color))
    }

    /** Opens the editor on the focused custom colour; confirming replaces it. */
    fun editColor(@ColorInt selectedColor: Int, @ColorInt defaultColor: Int) {
        openEditor(paletteView.selectedPaletteView.focusedElement, selectedColor, defaultColor)
    }

    private fun openEditor(position: Int, color: Int, strip: Int) {
        editedPosition = position
        visibleUnderEditor = isVisible()
        paletteView.visibility = View.GONE
        editor.open(color, strip)
    }

    fun isCustomColorEditing(): Boolean = editor.visibility == View.VISIBLE

    fun confirmCustomColor() {
        val color = editor.getColor()
        if (editedPosition != -1) {
            paletteView.replaceCustomColor(color, editor.stripColor)
        } else {
            paletteView.selectColor(color, editor.stripColor, false)
        }
        editor.close(true)
    }

    fun cancelCustomColor() {
        editor.close(false)
    }

    /** The palette steps aside while the eyedropper samples the image. */
    fun prepareForColorPicker() {
        visibleBeforePicker = isVisible()
        paletteView.visibility = View.GONE
    }

    fun restoreAfterColorPicker() {
        if (visibleBeforePicker) paletteView.visibility = View.VISIBLE
    }

    /** A colour sampled by the eyedropper; an open editor takes it up. */
    fun setPickedColor(@ColorInt color: Int) {
        if (isCustomColorEditing()) editor.setColor(color)
    }

    /** Selects the colour in the palette, storing it as a custom colour when no palette holds it. */
    fun addCustomColor(@ColorInt color: Int) {
        paletteView.selectColor(color, ColorUtils.defaultColorFor(color), false)
    }

    /** A disabled palette stays shown but takes no touches. */
    fun setPaletteEnabled(enabled: Boolean) {
        paletteView.isEnabled = enabled
        for (i in 0 until paletteView.childCount) paletteView.getChildAt(i).isEnabled = enabled
    }

    fun isExpanded(): Boolean = expanded && isCustomColorEditing()

    /** Opens the editor on the selected colour in the palette's place; the bar's apply button sets the colour. */
    fun showFullScreen(bottomBar: BottomBar) {
        editor.translationX = 0f
        editor.translationY = 0f
        expand(bottomBar)
    }

    /** Opens the editor with its corner at the point, kept inside the parent. */
    fun showAt(bottomBar: BottomBar, x: Int, y: Int) {
        expand(bottomBar)
        val parent = editor.parent as View
        editor.post {
            editor.translationX = (x - editor.left).toFloat().coerceAtMost((parent.width - editor.right).toFloat()).coerceAtLeast(-editor.left.toFloat())
            editor.translationY = (y - editor.top).toFloat().coerceAtMost((parent.height - editor.bottom).toFloat()).coerceAtLeast(-editor.top.toFloat())
        }
    }

    private fun expand(bottomBar: BottomBar) {
        expanded = true
        bottomBar.removeAllViews()
        bottomBar.addApplyButton {
            val color = editor.getColor()
            confirmCustomColor()
            expanded = false
            paletteView.selectColor(color, editor.stripColor, true)
        }
        showCustomColorPicker()
    }

    /** Closes the expanded editor without taking its colour. */
    fun collapse() {
        if (isCustomColorEditing()) cancelCustomColor()
        expanded = false
    }

    /**
     * The bar under the palette: back, the eyedropper, the given colour (a tap opens the custom
     * colour editor) and next. Taps go to the bar's click listener.
     */
    fun fillBottomBar(bottomBar: BottomBar, @ColorInt color: Int) {
        bottomBar.removeAllViews()
        bottomBar.addIconButton(R.id.backBtn, ResourceIds.ic_back, IdResources.back_button)
        bottomBar.addEmptyLayout()
        bottomBar.addIconButton(R.id.btnColorPicker, ResourceIds.ic_color_picker, IdResources.color_picker_button)
        bottomBar.addIconButton(R.id.btnAccept, ResourceIds.ic_color, IdResources.color_button).setBackgroundColor(color)
        bottomBar.addEmptyLayout()
        bottomBar.addIconButton(R.id.nextBtn, ResourceIds.ic_apply, IdResources.apply_button)
    }

    /** Back to the palette alone: the editor closed and in its place, the palette shown. */
    fun reset() {
        collapse()
        editor.translationX = 0f
        editor.translationY = 0f
        show()
    }
}
