/*
 * Callbacks that store or drop a session string, keyed by a Long id.
 */
package app.addons

interface PackEventListener {
    fun saveSession(id: Long, sessionId: String)
    fun removeSession(id: Long)
}
