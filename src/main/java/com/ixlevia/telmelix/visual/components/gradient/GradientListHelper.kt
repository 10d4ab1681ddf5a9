package com.ixlevia.telmelix.visual.components.gradient

import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.utils.GradientManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension

/**
 * Keeps a gradient picker list in step with the results of the gradient dialogs: a new custom
 * gradient is appended and selected, an edited one is bound again, and a removed one leaves the
 * list with its neighbour selected. Items are found by their identifier, the gradient id.
 */
object GradientListHelper {

    @JvmStatic
    fun <Item : GenericItem> deselectAll(adapter: FastAdapter<Item>) {
        adapter.getSelectExtension().deselect()
    }

    /** Custom gradients are listed oldest first, so the new one goes to the end. */
    @JvmStatic
    fun <Item : GenericItem> addGradient(item: Item, items: ItemAdapter<Item>, adapter: FastAdapter<Item>, recyclerView: RecyclerView) {
        items.add(item)
        val position = adapter.getPosition(item.identifier)
        if (position != -1) {
            adapter.getSelectExtension().select(position)
            recyclerView.scrollToPosition(position)
        }
    }

    /** Binds an edited gradient's item again, so its preview shows the new colours. */
    @JvmStatic
    fun <Item : GenericItem> refreshGradient(id: Int, adapter: FastAdapter<Item>) {
        val position = adapter.getPosition(id.toLong())
        if (position != -1) {
            adapter.notifyAdapterItemChanged(position)
        }
    }

    /**
     * Removes a deleted gradient's item and selects the custom gradient that took its place, or
     * the one before it. Gives that gradient's id, or -1 when no custom gradient is left nearby.
     */
    @JvmStatic
    fun <Item : GenericItem> removeGradient(id: Int, items: ItemAdapter<Item>, adapter: FastAdapter<Item>, recyclerView: RecyclerView): Int {
        val position = adapter.getPosition(id.toLong())
        if (position == -1) {
            return -1
        }
        items.remove(position)
        for (candidate in listOf(position, position - 1)) {
            val item = if (candidate in 0 until adapter.itemCount) adapter.getItem(candidate) else null
            if (item != null && GradientManager.isCustomGradientId(item.identifier.toInt())) {
                adapter.getSelectExtension().select(candidate)
                recyclerView.scrollToPosition(candidate)
                return item.identifier.toInt()
            }
        }
        return -1
    }
}
