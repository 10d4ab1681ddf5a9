/*
 * OkHttp interceptor that retries a request when the host lookup fails. It makes up to three more
 * attempts, each after a five-second sleep on the calling thread. Other IOExceptions propagate at
 * once.
 */
package com.ixlevia.telmelix.net

import java.io.IOException
import java.net.UnknownHostException
import timber.log.Timber
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var attempts = 3
        var response: Response? = null

        try {
            response = chain.proceed(request)
        } catch (e: UnknownHostException) {
            Timber.d(e.message)
        }

        while (response == null && attempts > 0) {
            Thread.sleep(5000)
            Timber.d("Retrying request after delay: ${request.url}")
            attempts--
            try {
                response = chain.proceed(request)
            } catch (e: UnknownHostException) {
                // Earlier lookup failures are swallowed so the loop tries again. Only the third
                // retry's failure escapes.
                if (attempts == 0) {
                    throw e
                }
            }
        }

        return response!!
    }

}
