package adapters

import android.content.Context
import app.pager.MainMenuAdapter
import com.ixlevia.telmelix.data.MainMenuItem
import com.ixlevia.telmelix.visual.components.MiniatureClickListener
import com.ixlevia.telmelix.visual.components.OnItemClickListener

/**
 * The menu of an options panel: the main-menu list of entries keyed by their title ids, under the
 * names the panel uses (an item click listener, removeItem, setSelected, getPositionById and
 * release).
 */
class OptionsMenuAdapter(context: Context, items: List<MainMenuItem>) : MainMenuAdapter(context, items) {

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        setSelectionListener(listener?.let { l ->
            MiniatureClickListener { adapter, view, position, id -> l.onItemClick(adapter, view, position, id) }
        })
    }

    fun removeItem(id: Int) = removeItemById(id)

    fun setSelected(id: Int) = setSelectedPosition(id)

    fun getPositionById(id: Int): Int = toAdapterPosition(id)

    fun release() = clearSelectionListener()
}
