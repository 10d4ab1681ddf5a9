/*
 * Common contract for turning an operation's settings into reportable string maps.
 */
package app.operation.params

interface ParamsProvider {
    fun get(): List<Map<String, String>>
}
