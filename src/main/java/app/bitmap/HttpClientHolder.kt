/*
 * Holds one lazily created OkHttpClient and hands out builders derived from it, so every caller
 * starts from the same base client.
 */
package app.bitmap

import okhttp3.OkHttpClient

object HttpClientHolder {
    private val client by lazy {
        createClient()
    }

    private fun createClient() = OkHttpClient()

    @JvmName("obtainClient")
    private fun getClient(): OkHttpClient {
        return client
    }

    fun getBuilder() = getClient().newBuilder()
}
