/*
 * Sealed root for gallery items that can be ordered with comparison operators.
 */
package app.project

sealed class SortableItem {
    abstract operator fun compareTo(other: SortableItem): Int
}
