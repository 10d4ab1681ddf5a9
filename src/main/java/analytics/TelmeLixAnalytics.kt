package analytics

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The shared instance that tells screens when the segment data behind their recommendations has
 * changed (a new recommendations config has been downloaded); listeners are called on the main
 * thread.
 */
class TelmeLixAnalytics private constructor() {
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    fun notifyChanged() {
        Handler(Looper.getMainLooper()).post { listeners.forEach { it() } }
    }

    companion object {
        private val INSTANCE = TelmeLixAnalytics()

        @JvmStatic
        fun getInstance(): TelmeLixAnalytics = INSTANCE
    }
}
