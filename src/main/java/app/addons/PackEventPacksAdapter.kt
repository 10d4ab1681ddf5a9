/*
 * Fills a RecyclerView with pack rows, plus ad holders for view type 2, and tracks which packs are
 * selected and which are already added. Rows report actions to an internal listener. In
 * MODE_SELECT, an action at position 1 flips the pack's entry in the selection map and redraws,
 * then every action goes on to the outside listener. The selection map is the caller's own mutable
 * map and is shared with every view holder, so holders read the latest state on each bind and the
 * caller sees toggles directly.
 */
package app.addons

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapters.BindableViewHolder
import app.highlight.HighlightManager2
import app.marketing.PackEventLogger
import app.pager.ItemListAdapter
import com.ixlevia.telmelix.data.ListItem
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.packs.marketing.visual.adapter.PackEventAddOnsListElement
import com.ixlevia.telmelix.utils.packs.marketing.visual.adapter.PackEventAddOnsOptions
import com.ixlevia.telmelix.visual.components.PackActionListener
import com.ixlevia.telmelix.visual.components.PackListItem

class PackEventPacksAdapter(
    packages: List<PackItem<*>>,
    private val selectedPacks: MutableMap<Int, Boolean>,
    private val mode: PackEventAddOnsOptions,
    private var listElementListener: AddOnsListener?,
) : ItemListAdapter(
    object : PackActionListener {
        /**
         * Row actions are routed through internalListener, not this listener, which only writes
         * log lines.
         */
        override fun onItemSelected(item: PackListItem?) {
            PackEventLogger.log("removeAction(item: IAddOnsElement?)")
        }
        override fun onItemChanged(item: PackListItem?) {
            PackEventLogger.log("downloadOrBuyAction(item: IAddOnsElement?)")
        }
    }
) {

    // The same set instance is handed to every view holder, so it is only grown and never
    // replaced.
    private val addedPacks = mutableSetOf<Int>()

    private val internalListener = object : AddOnsListener {
        override fun onPackAction(item: PackListItem, position: Int, pack: PackItem<*>) {
            // Only position 1 in select mode toggles. Other positions and modes pass straight
            // through. notifyDataSetChanged rebinds all rows because this pack's holder isn't
            // tracked.
            if (mode == PackEventAddOnsOptions.MODE_SELECT) {
                when (position) {
                    1 -> {
                        toggleSelected(pack.packId)
                        notifyDataSetChanged()
                    }
                }
            }
            // Forwarded after the toggle, so the outside listener already sees the updated
            // selection map. With a null listener, the action stops here.
            listElementListener?.onPackAction(item, position, pack)
        }
    }

    init {
        // Loads the initial list through the base adapter before any holder is created.
        setPacks(packages)
    }

    // Removes duplicate items, then duplicate ids, so two items with the same id count once.
    fun getItemIds(): Set<Int> {
        return itemList
            .toSet()
            .map { it.id }
            .toSet()
    }

    // Copies keys mapped to true into a new set, e.g. {3=true, 5=false} gives {3}. Packs toggled
    // off stay in the map as false but are left out.
    fun getSelectedIds(): Set<Int> {
        val result = mutableSetOf<Int>()
        val keys = selectedPacks.keys
        for (key in keys) {
            selectedPacks[key]?.let { isSelected ->
                if (isSelected) { result.add(key) }
            }
        }
        return result
    }

    // Merges into the added set rather than replacing it, then rebinds every row so the holders,
    // which share this set, show the new state.
    fun markAsAdded(addedPacks: Set<Int>) {
        this.addedPacks.addAll(addedPacks)
        notifyDataSetChanged()
    }

    // A missing key counts as unselected, so the first toggle stores true. Later toggles flip the
    // stored value, e.g. true becomes false.
    private fun toggleSelected(packId: Int) {
        if (selectedPacks.containsKey(packId)) {
            val isSet = selectedPacks.get(packId) as Boolean
            selectedPacks.put(packId, !isSet)
        } else {
            selectedPacks.put(packId, true)
        }
    }

    // View type 2 gets its holder from ActivityHelper.loadAdAsync. Every other type builds a
    // full-width, wrap-height pack row that is wired to internalListener and shares the selection
    // map and added set.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<Any> {
        return if (viewType == 2) {
            ActivityHelper.loadAdAsync(parent.context, 0).let {
                it!!
            }
        } else {
            PackEventAddOnsListElement(parent.context, internalListener, mode).let {
                it.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                AddOnsViewHolder(it, selectedPacks, addedPacks)
            }
        }
    }

    // Reads the shared map and set only at bind time, so changes appear after the next rebind.
    private class AddOnsViewHolder(
        view: PackEventAddOnsListElement,
        private val selectedPacks: Map<Int, Boolean>,
        private val addedPacks: Set<Int>,
    ) : BindableViewHolder<Any>(view) {
        private var itemView: PackEventAddOnsListElement = view

        init {
            itemView.setOptions(2)
        }

        override fun unbind() {
            itemView.clearIcon()
        }

        override fun bind(item: Any) {
            val pack = ItemListAdapter.getPack(item as ListItem)
            // A pack with no entry in the map is drawn as unselected.
            val isSelected = selectedPacks[pack.packId] ?: false
            itemView.bind(pack, isSelected, addedPacks.contains(pack.packId))

            // Attaches this pack's sticky highlight to the row's highlight view, keyed by pack id.
            HighlightManager2.getInstance().bindStickyHighlight(itemView.getHighLightView(), RecyclerView.Adapter::class.java.simpleName, pack.packId)
        }
    }
}
