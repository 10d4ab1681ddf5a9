/*
 * Builds a Retrofit BackendApi bound to the versioned endpoint of baseUrl. Its OkHttp client adds
 * BackendAuthInterceptor, built from the given auth manager and service, to every request. The
 * client is created lazily on the first read of api and reused after that.
 */
package app.network

import api.BackendApi
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class AuthenticatedApiClient(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService
) {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads build the client only once.
     */
    private val lazyApi: Lazy<BackendApi> = lazy { createApi(baseUrl, authDataManager, authService) }

    val api: BackendApi
        get() = lazyApi.value

    private fun createApi(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService
    ): BackendApi {
        // The version path is appended directly, so a baseUrl that ends with a slash produces a
        // double slash before v1.
        val versionedBaseUrl = "$baseUrl/v1/"

        return RetrofitFactory.create(versionedBaseUrl) {
            configureHttpClient(authDataManager, authService, this)
        }.create(BackendApi::class.java)
    }

    private fun configureHttpClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        builder: OkHttpClient.Builder
    ) {
        // Allows 30 seconds to connect and 60 seconds to read, with authentication handled by the
        // interceptor.
        builder.apply {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }
    }
}
