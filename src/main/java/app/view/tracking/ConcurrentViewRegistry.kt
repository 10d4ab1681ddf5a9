/*
 * Keeps weakly held views as the keys of a map used as a set, and every method locks on the
 * instance.
 */
package app.view.tracking

import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class ConcurrentViewRegistry : ViewRegistry {

    /**
     * WeakReference keeps identity equality, so two references to one view are two entries.
     */
    private val views = ConcurrentHashMap<WeakReference<View>, Unit>()

    override fun removeStaleViews() = synchronized(this) {
        with(views.keys.iterator()) {
            while (hasNext()) {
                val weakView = next()
                if (weakView.get() == null) {
                    remove()
                }
            }
        }
    }

    override fun addView(weakView: WeakReference<View>) = synchronized(this) {
        views[weakView] = Unit
    }

    override fun containsView(view: View) = synchronized(this) {
        // Compares by identity, and cleared references never match.
        views.keys.any { it.get() === view }
    }
}
