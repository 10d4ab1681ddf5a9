package com.ixlevia.telmelix.visual.components

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorInt

/**
 * The custom colour editor of the colour panel: a PaletteView (shades of the strip colour) and,
 * when asked for, a ColorPickerView under it to type the colour as hex or red, green and blue.
 * Each colour chosen in either is handed to the listener; close() hides the editor and tells the
 * listener whether the colour was applied.
 */
class ColorPickerPanel(activity: Activity, hexEditor: Boolean) : LinearLayout(activity), PaletteView.PaletteListener,
    ColorPickerView.OnColorChangedListener {

    /** Told of each colour that the editor sets, and of its closing. */
    interface ColorPickerListener {
        fun onColorSelected(color: Int)

        fun onCustomColorDialogClosed(isColorApplied: Boolean)
    }

    private val paletteView = PaletteView(activity)
    private val hexView: ColorPickerView? = if (hexEditor) ColorPickerView(activity, this, true) else null
    private var listener: ColorPickerListener? = null

    /** The strip colour that the edited colour was made from; it is stored with a custom colour. */
    var stripColor = 0
        private set

    /**
     * Set from open until the palette has taken the colour: at its first layout it reports its own
     * default, the centre, and no listener takes that.
     */
    private var opening = false

    init {
        orientation = VERTICAL
        isClickable = true
        paletteView.setPaletteViewListener(this)
        addView(paletteView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        hexView?.let { addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
    }

    fun setListener(listener: ColorPickerListener?) {
        this.listener = listener
    }

    fun getColor(): Int = paletteView.selectedColor

    /** Shows the editor on the colour, made from the given strip colour; the palette is built at its first layout. */
    fun open(@ColorInt color: Int, @ColorInt strip: Int) {
        stripColor = strip
        visibility = VISIBLE
        bringToFront()
        paletteView.visibility = VISIBLE
        opening = true
        paletteView.setColorAsync(color, strip, false)
        paletteView.post { opening = false }
        hexView?.setColor(color)
    }

    /** Sets the edited colour from outside (the eyedropper), keeping the strip. */
    fun setColor(@ColorInt color: Int) {
        paletteView.setColor(color, stripColor, false)
        hexView?.setColor(color)
    }

    fun close(isColorApplied: Boolean) {
        hexView?.hideKeyboard(isColorApplied)
        visibility = GONE
        paletteView.hideAndApply(isColorApplied)
    }

    override fun onColorChanged(color: Int) {
        if (opening) return
        // A colour typed in the hex fields moves the palette's marker; one touched on the palette
        // rewrites the fields.
        if (color != paletteView.selectedColor) paletteView.setColor(color, stripColor, false) else hexView?.setColor(color)
        listener?.onColorSelected(color)
    }

    override fun onColorApplied(isColorApplied: Boolean) {
        listener?.onCustomColorDialogClosed(isColorApplied)
    }
}
