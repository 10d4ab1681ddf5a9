/*
 * Inflates a RecyclerView-based floating menu inside a FrameLayout and shows CollageMenuItem
 * entries through a FloatingMenuAdapter. Item clicks are passed on to the hosting context.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import collage.CollageMenuItem
import floatingmenu.FloatingMenuAdapter
import floatingmenu.FloatingMenuItem

class CollageFloatingMenu @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val items = FloatingMenuAdapter<FloatingMenuItem>()
    /**
     * This is null when the context does not implement View.OnClickListener, and then item clicks
     * are dropped.
     */
    private val clickListener = context as? OnClickListener

    init {
        View.inflate(context, R.layout.collage_floating_menu_layout, this)

        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            // Turning off the item animator means updates from setItems appear without change
            // animations.
            itemAnimator = null
            adapter = items
        }

        items.setOnItemClickListener { _, view ->
            clickListener?.onClick(view)
        }
    }

    fun setItems(list: List<CollageMenuItem>) {
        items.setItems(list, false)
    }
}
