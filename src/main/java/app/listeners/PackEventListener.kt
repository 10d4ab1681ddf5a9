/*
 * Receives clicks on the pack, banner and add-on rows of ItemListAdapter; the screen that shows
 * the sticker packs implements it.
 */
package app.listeners

import com.ixlevia.telmelix.data.ListItem

interface PackEventListener {
    fun onListItemClick(item: ListItem)
}
