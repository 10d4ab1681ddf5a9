/*
 * Retrofit client of the autotune service under baseUrl/v1/, built on first use, with the same timeouts and
 * auth interceptor as the other AI service clients.
 */
package app.autotune

import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import ai.autotune.AutotuneApi

class AutotuneClient(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService,
) {
    /**
     * The default lazy is synchronized, so concurrent first calls still build the service only
     * once.
     */
    private val lazyService = lazy { createService(baseUrl, authDataManager, authService) }

    fun getService(): AutotuneApi {
        return lazyService.value
    }

    companion object {
        private fun createService(
            baseUrl: String,
            authDataManager: AuthDataManager,
            authService: AuthService,
        ): AutotuneApi {
            // baseUrl "X" becomes "X/v1/". A baseUrl that already ends in a slash would give
            // "X//v1/".
            return RetrofitFactory.create("$baseUrl/v1/") {
                configureClient(authDataManager, authService, this)
            }.create(AutotuneApi::class.java)
        }

        private fun configureClient(
            authDataManager: AuthDataManager,
            authService: AuthService,
            builder: OkHttpClient.Builder,
        ) {
            // 30 s and 60 s client timeouts, then the auth interceptor
            builder.connectTimeout(30, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }
    }
}
