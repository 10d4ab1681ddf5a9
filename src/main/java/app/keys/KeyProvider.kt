/*
 * Supplies the current key for a remote service; the AI clients and the API-key interceptor read
 * it on each request, so a changed key applies to the next call.
 */
package app.keys

interface KeyProvider {
    /**
     * Null when no key is available; callers then send the request without one.
     */
    fun getKey(): String?
}
