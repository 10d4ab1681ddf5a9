package callbacks

import com.ixlevia.telmelix.visual.components.PackListItem

/**
 * The sticker editor as the host of its sticker set chooser: told the set the user picked.
 */
interface UserAgentSource {
    fun onElementSetChanged(packListItem: PackListItem)
}
