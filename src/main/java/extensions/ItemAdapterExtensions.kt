package extensions

import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

/** Whether the adapter holds an item with this identifier (e.g. the back item of a pack list). */
fun <Item : GenericItem> ItemAdapter<Item>.containsIdentifier(identifier: Long): Boolean =
    adapterItems.any { it.identifier == identifier }

/** The position in this adapter of the first item that matches, or -1 when none does. */
fun <Item : GenericItem> ItemAdapter<Item>.findPosition(predicate: (Item) -> Boolean): Int =
    adapterItems.indexOfFirst(predicate)

/** The position in this adapter of the item with this identifier, or -1 when none has it. */
fun <Item : GenericItem> ItemAdapter<Item>.getPositionByIdentifier(identifier: Long): Int =
    adapterItems.indexOfFirst { it.identifier == identifier }

/** Replaces the adapter's items, unless the new list holds the same items in the same order. */
fun <Item : GenericItem> ItemAdapter<Item>.setItemsIfChanged(items: List<Item>) {
    if (adapterItems != items) set(items)
}
