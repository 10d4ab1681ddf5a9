package callbacks

import com.ixlevia.telmelix.data.ListItem

/**
 * Host of a pack list: handles a click on one of its items (a pack, the default item or the
 * generator item).
 */
interface ListItemClickListener {
    fun onPackEvent(packEvent: ListItem)
}
