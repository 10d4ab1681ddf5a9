/*
 * Builds a Retrofit client for U2NetApi under the base URL's v1 path, on an OkHttp client that
 * gets two timeout settings and an auth interceptor built from the given auth data and auth
 * service. The client is created on the first read of service and reused after that.
 */
package app.service

import app.ai.u2net.U2NetApi
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class BackendServiceProvider(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService,
) {

    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first reads still build only one
     * client.
     */
    private val lazyService: Lazy<U2NetApi> = lazy {
        createService(baseUrl, authDataManager, authService)
    }

    val service: U2NetApi
        get() = lazyService.value

    private fun createService(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService,
    ): U2NetApi {
        return RetrofitFactory
            .Builder
            .create("$baseUrl/v1/") {
                configureClient(authDataManager, authService, it)
            }
            .build(U2NetApi::class.java)
    }

    private fun configureClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        builder: OkHttpClient.Builder,
    ) {
        with(builder) {
            e(30, TimeUnit.SECONDS)
            N(60, TimeUnit.SECONDS)

            a(BackendAuthInterceptor(authDataManager, authService))
        }
    }
}
