/*
 * Defers creating a dependency until the first get and returns that same value afterwards.
 * toString shows the name when one is given.
 */
package app.lazy

class LazyDependency<T>(
    private val name: String?,
    supplier: () -> T
) {
    private val lazy: Lazy<T> = lazy { supplier() }

    private fun resolve(): T {
        return lazy.value
    }

    fun get(): T = resolve()

    override fun toString(): String {
        val thisName = name?.let { "LazyDependency($it)" }
        return thisName ?: super.toString()
    }
}
