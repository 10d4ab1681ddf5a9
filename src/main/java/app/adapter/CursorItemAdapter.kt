/*
 * Presents a cursor's rows as FastAdapter items, mapping each row lazily and keeping at most
 * maxCacheSize items in an LRU cache keyed by position. On a cache miss, the cursor moves to that
 * position and the row is mapped. If there is no open cursor, or the mapper returns null, the
 * fallback item is used instead. swapCursor empties the cache before replacing the cursor, so
 * items mapped from an old cursor are never served for the new one, then notifies the attached
 * adapter.
 */
package app.adapter

import android.database.Cursor
import androidx.collection.LruCache
import androidx.recyclerview.widget.RecyclerView
import app.lists.ItemList
import com.mikepenz.fastadapter.FastAdapter
import app.resources2.ListItem

class CursorItemAdapter<Item : ListItem<out RecyclerView.ViewHolder>>(
    private val maxCacheSize: Int,
    private val cursorMapper: (Cursor) -> Item?,
    private val fallback: () -> Item
) : ItemList<Item>() {
    private var cursor: Cursor? = null

    constructor(cursorMapper: (Cursor) -> Item?, fallback: () -> Item) : this(200, cursorMapper, fallback)

    /**
     * create runs only on a miss, so each position is mapped once until it is evicted or the
     * cursor is swapped.
     */
    private val cache = object : LruCache<Int, Item>(maxCacheSize) {
        override fun create(key: Int): Item = loadItem(key)
    }

    private fun loadItem(key: Int): Item {
        cursor.let { cursor ->
            if (cursor == null || cursor.isClosed) {
                return fallback()
            }
            cursor!!.moveToPosition(key)
            return cursorMapper(cursor!!)?.let {
                // Items must carry a unique identifier, and an identifier of -1 is refused with an
                // exception.
                return if (it.identifier == -1L) {
                    throw IllegalArgumentException("CursorItemAdapter mot support Ids distribution. Tou must provide unique item.identifier!")
                } else {
                    it
                }
            } ?: fallback()
        }
    }

    override fun getItemCount(): Int {
        return cursor?.let { if(it.isClosed) 0 else it.count } ?: 0
    }

    override fun getItem(position: Int): Item {
        return cache[position] ?: throw RuntimeException("CursorItemAdapter does not allow null items.")
    }

    override fun getGlobalPosition(position: Int): Int {
        // Adds the item count of adapters ordered before this one: local position 3 after 5
        // earlier items gives global position 8.
        return position + (fastAdapter?.getPreItemCountByOrder(order) ?: 0)
    }

    override fun getAdapterPosition(identifier: Long): Int {
        throw UnsupportedOperationException("getAdapterPosition unsupported by CursorItemAdapter")
    }

    override fun getAdapterItems(): MutableList<Item> {
        throw UnsupportedOperationException("adapterItems unsupported by CursorItemAdapter")
    }

    fun swapCursor(cursor: Cursor?) {
        cache.evictAll()
        this.cursor = cursor
        fastAdapter?.notifyAdapterDataSetChanged()
    }

    override fun onAttached(fastAdapter: FastAdapter<Item>) {
        super.onAttached(fastAdapter)
    }


}
