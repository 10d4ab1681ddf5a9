/*
 * Contract for tracking views through weak references and pruning cleared ones.
 */
package app.view.tracking

import android.view.View
import java.lang.ref.WeakReference

interface ViewRegistry {
    fun removeStaleViews()
    fun addView(weakView: WeakReference<View>)
    fun containsView(view: View): Boolean
}
