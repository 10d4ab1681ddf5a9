package app.pager

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem

// Passes a click on only if at least debounceTime ms have passed since the last one passed on.
class DebouncedClickListener<Item : IItem<out RecyclerView.ViewHolder>>(
    private val debounceTime: Long = 1_000L,
    private val onClick: (View?, IAdapter<Item>, Item, Int) -> Boolean
) : (View?, IAdapter<Item>, Item, Int) -> Boolean {
    /**
     * Starts at 0, so the first click always passes. A dropped click does not restart the window.
     */
    private var lastClickTime: Long = 0

    override operator fun invoke(v: View?, adapter: IAdapter<Item>, item: Item, position: Int): Boolean {
        if (System.currentTimeMillis() - lastClickTime < debounceTime) return false
        lastClickTime = System.currentTimeMillis()
        return onClick(v, adapter, item, position)
    }
}
