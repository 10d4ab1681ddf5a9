/*
 * Builds the Retrofit AuthService under baseUrl plus "/jwt/" on the first read of authService and
 * reuses it afterwards.
 */
package com.ixlevia.lib.backend.api.auth

import com.ixlevia.lib.backend.utils.RetrofitFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class AuthServiceProvider(baseUrl: String) {

    private val serviceLazy : Lazy<AuthService> = lazy { createAuthService(baseUrl) }
    val authService : AuthService get() = serviceLazy.value

    private fun createAuthService(baseUrl: String) : AuthService {
        return RetrofitFactory.build("$baseUrl/jwt/") {
            configureHttpClient(this)
        }.create(AuthService::class.java)
    }

    /**
     * Sets two ten-second timeouts on the client builder.
     */
    private fun configureHttpClient(builder: OkHttpClient.Builder) {
        builder.connectTimeout(10L, TimeUnit.SECONDS)
        builder.readTimeout(10L, TimeUnit.SECONDS)
    }
}
