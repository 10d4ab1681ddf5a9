/*
 * Passes a newly acquired handle to a callback. Creating a handle calls onAcquire, and release
 * calls onRelease at most once.
 */
package resource

import java.util.concurrent.atomic.AtomicBoolean

abstract class ResourceHolder {

    protected abstract fun onAcquire()
    protected abstract fun onRelease()

    fun use(resourceHandler: (ResourceHandle) -> Unit) {
        val handle = ResourceHandle()
        try {
            resourceHandler.invoke(handle)
        } catch (e: Throwable) {
            // Only the failure path releases here, then rethrows; on normal return, releasing is
            // left to the handler.
            handle.release()
            throw e
        }
    }

    inner class ResourceHandle {
        private val released = AtomicBoolean(false)

        init {
            onAcquire()
        }

        fun release() {
            // compareAndSet ensures that repeated or concurrent release calls run onRelease only
            // once.
            if (released.compareAndSet(false, true)) {
                onRelease()
            }
        }
    }
}
