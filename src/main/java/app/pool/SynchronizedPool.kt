/*
 * Runs release and acquire under one private lock, so the duplicate check and the push or pop
 * happen together atomically.
 */
package app.pool

open class SynchronizedPool<T : Any> (maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {

    private val lock: Any = Any()

    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}
