/*
 * Describes a source that exposes a count alongside a Sequence of its items.
 */
package app.sequence

interface ItemSource<T> {
    val count: Int
    fun items(): Sequence<T>
}
