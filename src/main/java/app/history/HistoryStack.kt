/*
 * Keeps an undo/redo history of item pairs with a cursor pointing at the last applied entry, and
 * reports changes to a HistoryListener and a ButtonStateListener. Pushing drops the redo branch
 * beyond the cursor, undo steps the cursor back and redo steps it forward. Snapshots copy the
 * history and cursor under a string key so they can be restored later.
 */
package app.history

import com.ixlevia.posters.history.BaseHistoryItem
import java.util.UUID

class HistoryStack<Item: BaseHistoryItem> {
    /**
     * -1 means no entry is applied; otherwise it is an index into history.
     */
    var cursor = -1
        private set
    private var savedCursor = Int.MIN_VALUE
    private val history: MutableList<Pair<Item, Item>> = ArrayList()
    private val snapshots: MutableMap<String, Snapshot> = LinkedHashMap()
    var listener: HistoryListener<Item>? = null
    var buttonState: ButtonStateListener? = null
        set(value) {
            field = value
            updateButtons()
        }

    fun push(item: Item) {
        pushPair(item to item)
    }

    fun pushPair(pair: Pair<Item, Item>) {
        synchronized(history) {
            // Keeps entries 0..cursor and discards the rest. Example: size 5 with cursor 2 keeps
            // three entries, then the add makes size 4 with cursor 3.
            if (cursor >= -1 && cursor < history.size) {
                history.filterIndexed { index, _ -> index < cursor + 1 }
                    .also { history.clear() }
                    .also { history.addAll(it) }
            }
            history.add(pair)
            cursor++
        }
        updateButtons()
        listener?.onStateChanged()
    }

    fun reset(isUpdateButtons: Boolean) {
        cursor = -1
        savedCursor = Int.MIN_VALUE
        synchronized(history) { history.clear() }
        if (isUpdateButtons) {
            updateButtons()
        }
    }

    fun clearSnapshots() {
        snapshots.clear()
    }

    fun hasHistory(): Boolean {
        return history.isNotEmpty()
    }

    /**
     * Matches by substring of the snapshot key, unlike restoreSnapshot, which needs the exact key.
     */
    fun hasSnapshotFor(uuid: String): Boolean = snapshots
        .filter { uuid in it.key }
        .any { it.value.itemList.isNotEmpty() }

    fun canRedo(): Boolean {
        // On empty history, cursor -1 equals size - 1, so redo is reported as unavailable.
        return cursor != history.size - 1
    }

    fun canUndo(): Boolean {
        return cursor > -1
    }

    fun saveSnapshot(uuid: String): List<Pair<Item, Item>> {
        // A shallow copy: the pairs are shared, but later pushes do not alter the stored list.
        val items = mutableListOf<Pair<Item, Item>>()
        synchronized(history) {
            items.addAll(history)
            snapshots[uuid] = Snapshot(items, cursor)
        }
        return items
    }

    fun redo() {
        if (!canRedo()) return
        synchronized(history) {
            // Pre-increment, so the entry just after the old cursor is applied.
            history[++cursor]
                .also { listener?.onApply(it) }
                .also { updateButtons() }
        }
    }

    fun removeItemsOf(uuid: UUID) {
        val iterator = history.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().first.uniqueId == uuid)
                iterator.remove()
        }
        // After removal, the cursor moves to the last remaining entry, which is re-applied. With
        // nothing left, it becomes -1.
        cursor = history.size - 1
        if (history.isNotEmpty()) {
            history[cursor]
                .also { listener?.onApply(it) }
        }
        updateButtons()
    }

    fun restoreSnapshot(uuid: String) {
        // An unknown key leaves the history untouched.
        snapshots[uuid]?.let {
            synchronized(history) {
                history.clear()
                history.addAll(it.itemList)
                cursor = it.cursor
            }
            updateButtons()
        }
    }

    fun undo() {
        if (!canUndo()) return
        synchronized(history) {
            // Post-decrement: the pair at the current cursor is undone, then the cursor moves back
            // one.
            history[cursor--]
                .also { listener?.onUndo(it) }
                .also { updateButtons() }
        }
    }

    private fun updateButtons() {
        buttonState?.setRedoEnabled(canRedo())
        buttonState?.setUndoEnabled(canUndo())
    }

    inner class Snapshot(val itemList: List<Pair<Item, Item>>, val cursor: Int)

    interface HistoryListener<Item: BaseHistoryItem> {
        fun onApply(item: Pair<Item, Item>)
        fun onUndo(item: Pair<Item, Item>)
        fun onStateChanged()
    }

    interface HistoryItemListener<Item: BaseHistoryItem> {
        fun onPairAdded(pair: Pair<Item, Item>)
        fun onPairRemoved(pair: Pair<Item, Item>)
        fun onItemChanged(item: Item)
        fun onItemSelected(item: Item)
    }

    interface ButtonStateListener {
        fun setUndoEnabled(isUndoEnabled: Boolean)
        fun setRedoEnabled(isRedoEnabled: Boolean)
    }

    companion object
}
