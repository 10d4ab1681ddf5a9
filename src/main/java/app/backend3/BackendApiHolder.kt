/*
 * Lazily builds one Retrofit BackendApi client rooted at the base URL plus "/v1/", with an OkHttp
 * client that has fixed timeouts and an auth interceptor made from the given auth manager and
 * service. The client is built on the first read of api and reused after that.
 */
package app.backend3

import app.api.BackendApi
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class BackendApiHolder(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService
) {
    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first reads still create only one
     * instance.
     */
    private val apiLazy = lazy { createService(baseUrl, authDataManager, authService) }

    val api: BackendApi
        get() = apiLazy.value

    private companion object {
        // Creates the BackendApi instance using Retrofit with the given configuration.
        fun createService(
            baseUrl: String,
            authDataManager: AuthDataManager,
            authService: AuthService
        ): BackendApi {
            // The trailing slash matters because Retrofit rejects base URLs that do not end in
            // "/".
            return RetrofitFactory.create("$baseUrl/v1/") {
                // The lambda's receiver is the OkHttp builder that configureClient mutates in
                // place.
                configureClient(authDataManager, authService, this)
            }.create(BackendApi::class.java)
        }

        // Sets the client timeouts (30 s and 60 s) and adds the auth interceptor
        fun configureClient(
            authDataManager: AuthDataManager,
            authService: AuthService,
            builder: OkHttpClient.Builder
        ) {
            builder.connectTimeout(30L, TimeUnit.SECONDS)
            builder.readTimeout(60L, TimeUnit.SECONDS)
            builder.addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }
    }
}
