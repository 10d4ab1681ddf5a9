/*
 * Holds screen action items in one unsynchronized list.
 */
package app.view.tracking

import overlay.ScreenActionContent

class ScreenActionList : ScreenActionRegistry {

    private val items = ArrayList<ScreenActionContent>()

    override fun getItems(): ArrayList<ScreenActionContent> {
        // Returns the live list, not a copy, so changes by the caller change this registry.
        return items
    }

    override fun removeItems(toRemove: ArrayList<ScreenActionContent>) {
        // Removes every element equal to one in toRemove, duplicates included.
        items.removeAll(toRemove)
    }

    override fun addItem(screenActionContent: ScreenActionContent) {
        items.add(screenActionContent)
    }

}
