/*
 * Callback a pack row fires with its list item, an action position and the pack.
 */
package app.addons

import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.visual.components.PackListItem

interface AddOnsListener {
    fun onPackAction(item: PackListItem, position: Int, pack: PackItem<*>)
}
