/*
 * Wires click, long-click and touch hooks onto the item views of a recycler list, and adds lookup
 * helpers on nl.a_2. adapter() builds an ml.b_2 subclass that tags each new item view with the
 * adapter itself in onCreateViewHolder. When Q() is true, it then attaches the l0, m0 and n0 hooks
 * through attachToView. When an event fires, the handlers read that tag back, get a position from
 * U and an item from the holder, and only then call the hook. The same adapter attaches and
 * detaches its StickyHeaderDecoration along with the RecyclerView.
 */
package app.pager

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.decoration.StickyHeaderDecoration
import com.mikepenz.fastadapter.FastAdapter

/**
 * The hook's type picks one listener, tested in this order, so a hook matching several types gets
 * only the first. The last branch calls c right away, while the holder is being created, rather
 * than waiting for an event. A hook matching no type leaves the view untouched.
 */
private fun <Item: ml.k_2<out RecyclerView.ViewHolder>> attachListener(
    hook: sl.c_2<Item>,
    viewHolder: RecyclerView.ViewHolder,
    view: View
) {
    if (hook is sl.a_2<*>) {
        view.setOnClickListener { onViewClick(viewHolder, hook, view) }
    } else if (hook is sl.e_2<*>) {
        view.setOnLongClickListener { onViewLongClick(viewHolder, hook, view) }
    } else if (hook is sl.j_2<*>) {
        view.setOnTouchListener { v, event -> onViewTouch(viewHolder, hook, v, event) }
    } else if (hook is sl.b_2<*>) {
        (hook as sl.b_2<Item>).c(view, viewHolder)
    }
}

private fun <Item: ml.k_2<out RecyclerView.ViewHolder>> onViewClick(
    viewHolder: RecyclerView.ViewHolder,
    hook: sl.c_2<Item>,
    view: View
) {
    // The adapter stores itself in the item view's tag when the holder is created.
    val fastAdapter = viewHolder.itemView.getTag(app.resources.R.id.item_adapter_tag) as? ml.b_2<Item> ?: return
    // When the adapter gives NO_POSITION, the click is dropped. Long-click and touch drop the
    // event too.
    val pos = fastAdapter.U(viewHolder).takeIf { it != RecyclerView.NO_POSITION } ?: return
    // When no item comes back for the holder, the hook is not called.
    val item = ml.b_2.B.e<Item>(viewHolder)
    if (item != null) {
        (hook as sl.a_2<Item>).c(view, pos, fastAdapter, item)
    }
}

private fun <Item: ml.k_2<out RecyclerView.ViewHolder>> onViewLongClick(
    viewHolder: RecyclerView.ViewHolder,
    hook: sl.c_2<Item>,
    view: View
): Boolean {
    // Returning false reports the long click as not consumed, whether the tag is missing, the
    // position is NO_POSITION or the item is null.
    val fastAdapter = viewHolder.itemView.getTag(app.resources.R.id.item_adapter_tag) as? ml.b_2<Item> ?: return false
    val pos = fastAdapter.U(viewHolder)
    if (pos != RecyclerView.NO_POSITION) {
        val item = ml.b_2.B.e<Item>(viewHolder)
        if (item != null) {
            return (hook as sl.e_2<Item>).c(view, pos, fastAdapter, item)
        }
    }
    return false
}

private fun <Item: ml.k_2<out RecyclerView.ViewHolder>> onViewTouch(
    viewHolder: RecyclerView.ViewHolder,
    hook: sl.c_2<Item>,
    view: View,
    motionEvent: MotionEvent
): Boolean {
    // A false result tells Android the touch was not consumed, so the view's own touch handling
    // still runs.
    val fastAdapter = viewHolder.itemView.getTag(app.resources.R.id.item_adapter_tag) as? ml.b_2<Item> ?: return false
    val pos = fastAdapter.U(viewHolder)
    if (pos != RecyclerView.NO_POSITION) {
        val item = ml.b_2.B.e<Item>(viewHolder)
        if (item != null) {
            return (hook as sl.j_2<Item>).c(view, motionEvent, pos, fastAdapter, item)
        }
    }
    return false
}

fun <Item: ml.k_2<out RecyclerView.ViewHolder>> attachToView(
    hook: sl.c_2<Item>,
    viewHolder: RecyclerView.ViewHolder,
    view: View,
) {
    attachListener(hook, viewHolder, view)
}

fun <Item: ml.k_2<out RecyclerView.ViewHolder>> adapter(
    adapters: List<ml.c_2<Item>>,
    headerItemDecoration: StickyHeaderDecoration
): ml.b_2<Item> = object : ml.b_2<Item>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val wrappedAdapter = j0(viewType)
        // The tag must be set before hooks run, or every handler's cast fails and all events are
        // silently ignored.
        val viewHolder = this.Y().a(this, parent, viewType, wrappedAdapter)
            .also { it.itemView.setTag(app.resources.R.id.item_adapter_tag, this) }

        // With Q() false, no hook listeners are attached to any created holder.
        if (Q()) {
            attachToView(l0(), viewHolder, viewHolder.itemView)
            attachToView(m0(), viewHolder, viewHolder.itemView)
            attachToView(n0(), viewHolder, viewHolder.itemView)
        }

        return this.Y().b(this, viewHolder, wrappedAdapter)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The decoration is bound to whichever RecyclerView this adapter is attached to, and
        // unbound on detach.
        headerItemDecoration.attachToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        headerItemDecoration.detachFromRecyclerView(recyclerView)
    }
}.apply { K(adapters) }

/**
 * List equality compares element by element, so passing a list with equal items in the same order
 * skips B.
 */
fun <T: ml.k_2<out RecyclerView.ViewHolder>> nl.a_2<T>.setItemsIfChanged(list: List<T>) {
    if (u().h() != list) {
        B(list)
    }
}

fun <T: ml.k_2<out RecyclerView.ViewHolder>> nl.a_2<T>.getPositionByIdentifier(identifier: Long): Int {
    // The list index is mapped through r. For example, a match at index 2 passes 2 to r. No match
    // returns -1.
    val itemPosition = u().h().indexOfFirst { it.c() == identifier }.takeIf { it != -1 } ?: return -1
    return r(itemPosition)
}

internal inline fun <T: ml.k_2<out RecyclerView.ViewHolder>> nl.a_2<T>.findPosition(predicate: (T) -> Boolean): Int {
    // Same search as getPositionByIdentifier, but driven by a predicate, with NO_POSITION for no
    // match.
    val positionInList = u().h().indexOfFirst(predicate).takeIf { it != -1 } ?: return RecyclerView.NO_POSITION
    return r(positionInList)
}

fun <T: ml.k_2<out RecyclerView.ViewHolder>> nl.a_2<T>.containsIdentifier(identifier: Long): Boolean {
    // This checks only the list from u().h(), with no mapping through r.
    return u().h().indexOfFirst { it.c() == identifier } != -1
}
