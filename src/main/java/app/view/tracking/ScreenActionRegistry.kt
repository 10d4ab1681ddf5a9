/*
 * Contract for a list of screen action items that can be read, added and removed.
 */
package app.view.tracking

import overlay.ScreenActionContent

interface ScreenActionRegistry {

    fun getItems(): ArrayList<ScreenActionContent>

    fun removeItems(toRemove: ArrayList<ScreenActionContent>)

    fun addItem(screenActionContent: ScreenActionContent)
}
