/*
 * A fun interface, so a lambda can supply the Int on demand.
 */
package app.values

fun interface IntValueProvider {
    fun getValue(): Int
}
