/*
 * Adapts a list of StyleDimension entries for a spinner. Position 0 always shows a proportions
 * hint, and every other position shows the item's title with its width and height. Both the closed
 * spinner and its dropdown rows get the same text, built on the views that ArrayAdapter inflates.
 */
package com.ixlevia.telmelix.visual.fragment.uncrop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixlevia.telmelix.R
import app.style.StyleDimension

class RatioSpinnerAdapter(context: Context, private val items: List<StyleDimension>) :
    ArrayAdapter<StyleDimension>(context, R.layout.spinner_item, items) {

    init {
        // Dropdown rows inflate their own layout, separate from the closed-row layout passed to
        // the super constructor.
        setDropDownViewResource(R.layout.spinner_item_dropdown)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        // The !! throws if ArrayAdapter has no item at this position.
        val item = getItem(position)!!
        // The first entry acts as a placeholder, whatever item it holds. An item titled "Wide"
        // with 16 x 9 at position 1 shows "Wide (16 x 9)".
        val text = if (position == 0) {
            context.getString(R.string.uncrop_crop_proportions_hint)
        } else {
            "${context.getString(item.getTitleResId())} (${item.width} x ${item.height})"
        }
        (view as? TextView)?.text = text
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val item = getItem(position)!!
        val text = if (position == 0) {
            context.getString(R.string.uncrop_crop_proportions_hint)
        } else {
            "${context.getString(item.getTitleResId())} (${item.width} x ${item.height})"
        }
        (view as? TextView)?.text = text
        return view
    }
}
