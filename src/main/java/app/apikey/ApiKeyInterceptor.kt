/*
 * OkHttp interceptor that puts the provider's current key on each outgoing request.
 */
package app.apikey

import app.keys.KeyProvider
import okhttp3.Interceptor
import okhttp3.Response

public class ApiKeyInterceptor(
    private val apiKeyProvider: KeyProvider,
    private val headerName: String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // Read on every request, so a changed key applies to the next call; when it is null, the
        // request goes on without the header.
        val key = apiKeyProvider.getKey()
        if (key != null) builder.header(headerName, key)
        return chain.proceed(builder.build())
    }
}
