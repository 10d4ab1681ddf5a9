/*
 * Contract for a cache that maps a model to a value, returning null on a miss.
 */
package app.cache

interface ModelCache<M : Any, V : Any> {
    fun get(model: M): V?
    fun put(model: M, value: V)
}
