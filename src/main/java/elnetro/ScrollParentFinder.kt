/*
 * Walks up the view tree from a view's parent and returns the nearest ancestor that is a
 * ScrollView, NestedScrollView, RecyclerView, ListView or GridView, or null if there is none.
 */
package elnetro

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

internal object ScrollParentFinder {
    fun findScrollParent(initialViewGroup: View?): ViewGroup? {
        if (initialViewGroup == null || initialViewGroup.parent == null) {
            Log.w("VISX_SDK --->", "Initial ViewGroup for auto-detect anchorView is null")
            return null
        }
        // The search starts at the parent, so the view itself never counts; a button in a
        // LinearLayout inside a NestedScrollView yields the NestedScrollView.
        var current: ViewGroup? = initialViewGroup.parent as ViewGroup
        while (current != null) {
            if (current is ScrollView || current is NestedScrollView || current is RecyclerView || current is ListView || current is GridView) {
                return current
            }
            // The walk ends when a parent is not a ViewGroup, such as the top of the hierarchy.
            current = if (current.parent is ViewGroup) current.parent as ViewGroup else null
        }
        return null
    }
}
