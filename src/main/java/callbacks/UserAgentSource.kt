package callbacks

import com.ixlevia.telmelix.visual.components.PackListItem

/**
 * The sticker editor as the host of its sticker set chooser: told the set the user picked, and
 * asked to save when the user is done.
 */
interface UserAgentSource {
    fun onElementSetChanged(packListItem: PackListItem)

    fun onSaveRequested()
}
