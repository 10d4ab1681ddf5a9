/*
 * Defers building the SdxlApi client until service is first read. The client is created against
 * the v1 path under baseUrl, and an OkHttp builder gets 30 and 60 second values plus a
 * BackendAuthInterceptor.
 */
package net.belrato

import app.elmedex.SdxlApi
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class LazyBackendService(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService
) {
    /**
     * Kotlin lazy uses synchronized mode by default, so concurrent first reads get one shared
     * instance and every later read reuses it.
     */
    private val apiService by lazy {
        createApi(baseUrl, authDataManager, authService)
    }

    val service: SdxlApi
        get() = apiService

    private fun createApi(
        baseUrl: String,
        authDataManager: AuthDataManager,
        authService: AuthService
    ): SdxlApi {
        return RetrofitFactory.create("$baseUrl/v1/") {
            configureClient(authDataManager, authService, this)
        }
            .create(SdxlApi::class.java)
    }

    private fun configureClient(
        authDataManager: AuthDataManager,
        authService: AuthService,
        builder: OkHttpClient.Builder
    ) {
        // The interceptor gets the same authDataManager and authService that were passed to the
        // constructor and is added through addInterceptor.
        builder
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(BackendAuthInterceptor(authDataManager, authService))
    }
}
