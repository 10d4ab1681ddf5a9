/*
 * Shows a grid of color swatches as a single-select RecyclerView and tracks which swatch is
 * selected. setColorList fills two things in parallel: the raw colors list, which is used for
 * lookups, and the adapter items. setSelectedColor then finds a color's index in colors and
 * highlights that index through the FastAdapter select extension. getSelectedColor reads the color
 * back by that index. Clicks do not change selection here; they pass only the adapter position to
 * paletteListener. setColorList should run before setSelectedColor, or the lookup finds nothing.
 */
package com.ixlevia.telmelix.visual.components

import app.adapters.CheckerboardBitmapItem
import app.adapters.DrawableItem
import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.decoration.GridSpacingDecoration
import app.resources.DimenRes
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension

class ColorPaletteView2(
    context: Context,
    columnCount: Int,
    private val isEditableColor: Boolean
) : RecyclerView(context) {

    /**
     * Matches the adapter items index for index, so a position from a click or from the select
     * extension indexes straight into it.
     */
    private val colors: MutableList<Int> = ArrayList()
    private val itemList = ItemAdapter<IItem<out ViewHolder>>()
    private val adapter = FastAdapter.with(itemList)

    var paletteListener: PaletteListener? = null
    var lastColor = 0
    var lastSelectedElement = -1
    var selectedElement = -1
    var lastFocusedElement = -1
    var focusedElement = -1
    private var selectionEnabled = true

    init {
        layoutManager = GridLayoutManager(context, columnCount)
        addItemDecoration(GridSpacingDecoration(resources.getDimensionPixelSize(DimenRes.palette_item_spacing)))
        adapter.getSelectExtension().apply {
            isSelectable = true
            multiSelect = false
        }
        // Returning false leaves the click unconsumed; the listener gets only the position and
        // must call setSelectedColor itself to move the highlight.
        adapter.onClickListener = { _, _, _, position ->
            paletteListener?.onElementClick(position)
            false
        }

        adapter.stateRestorationPolicy = Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        itemAnimator = null
        setHasFixedSize(true)
        setAdapter(adapter)
    }

    /**
     * -1 means no element, so nothing is selected for it.
     */
    private fun highlightPosition(position: Int) {
        if (position != -1) {
            adapter.getSelectExtension().select(position, false, false)
        }
    }

    private fun unhighlightPosition(position: Int) {
        if (position != -1) {
            adapter.getSelectExtension().deselect(position)
        }
    }

    fun clearLastFocused() {
        unhighlightPosition(lastFocusedElement)

        lastFocusedElement = -1
    }

    /**
     * focusedElement is already -1 when highlightPosition runs, so the call does nothing and the
     * palette ends with no highlight.
     */
    fun resetSelection() {
        unhighlightPosition(focusedElement)

        focusedElement = -1
        selectedElement = -1
        lastSelectedElement = -1
        lastFocusedElement = -1
        highlightPosition(focusedElement)
    }

    fun scrollToFocused() {
        scrollToPosition(focusedElement)
    }

    fun getSelectedColor(): Int {
        // Falls back to lastColor when nothing is focused or the focused index is outside colors.
        return if (focusedElement in colors.indices) colors[focusedElement] else lastColor
    }

    /**
     * The listener is dropped on detach, so a view that is attached again needs its listener set
     * again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        paletteListener = null
    }

    fun setColorList(list: List<Int>) {
        val newList = ArrayList<IItem<out ViewHolder>>()
        colors.apply {
            clear()
            addAll(list)
        }
        list.forEach {
            val item = when {
                // A value of 0 gets a checkerboard item; every other value gets the same
                // DrawableItem, whichever way isEditableColor is set.
                it == 0 -> CheckerboardBitmapItem()
                isEditableColor -> DrawableItem(ColorDrawable(it))
                else -> DrawableItem(ColorDrawable(it))
            }
            newList.add(item)
        }

        itemList.set(newList)
    }

    /**
     * Color 0 maps straight to index 0 without a lookup and leaves lastColor unchanged.
     */
    fun setSelectedColor(color: Int) {
        if (!selectionEnabled) return

        unhighlightPosition(focusedElement)

        if (color == 0) {
            selectedElement = 0
            focusedElement = 0

            lastSelectedElement = 0
            lastFocusedElement = 0
        } else {
            // Forces full alpha for lastColor only, while the lookup below uses the raw value; for
            // example, 0x123456 is looked up as 0x123456, and if found, lastColor becomes
            // 0xFF123456.
            val newColor = 0xff000000.toInt() or color
            val position: Int = colors.indexOf(color)
            if (position > -1) {
                lastColor = newColor
                selectedElement = position
                focusedElement = position
            } else {
                // When the color is not in the palette, nothing is highlighted and lastColor keeps
                // its previous value, which getSelectedColor then returns.
                focusedElement = -1
                selectedElement = -1
            }

            lastFocusedElement = selectedElement
            lastSelectedElement = selectedElement
        }

        highlightPosition(focusedElement)
    }
}
