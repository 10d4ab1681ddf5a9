/*
 * A fun interface, so a lambda can supply the String on demand.
 */
package app.values

fun interface StringValueProvider {
    fun getValue(): String
}
