/*
 * Builds the ObjectRemoveApi Retrofit service once, on the first request, over an OkHttp client
 * with fixed timeouts and an auth interceptor. getService always returns that same instance.
 */
package app.network2

import api.inpaint.ObjectRemoveApi
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class BackendApiProvider(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService
) {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still build only one
     * client.
     */
    private val lazyService: ObjectRemoveApi by lazy {
        createApi(baseUrl, authDataManager, authService)
    }

    private fun createApi(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService
    ): ObjectRemoveApi {
        // Appends the version path, so a base URL such as host becomes host/v1/. Retrofit requires
        // the trailing slash.
        return RetrofitFactory.build("$baseUrl/v1/") {
            configureClient(authDataManager, authService, this)
        }.create(ObjectRemoveApi::class.java)
    }

    private fun configureClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        clientBuilder: OkHttpClient.Builder
    ) {
        clientBuilder.apply {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            // Every request from this client passes through the auth interceptor.
            addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }
    }

    fun getService(): ObjectRemoveApi {
        return lazyService
    }
}
