/*
 * Builds a Retrofit client for the v1 endpoints under the given base URL, with a 30-second connect
 * timeout, a 60-second read timeout and a BackendAuthInterceptor on every request.
 */
package com.ixlevia.lib.backend.api.ai.norvabex

import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import realisticstockapi.NorvaBexService
import java.util.concurrent.TimeUnit

class NorvaBexAPI(baseUrl: String, authDataManager: AuthDataManager, authService: AuthService) {
    /**
     * Lazy, so the client is built once, on first access of v1.
     */
    val v1: NorvaBexService by lazy {
        RetrofitFactory.create(baseUrl = "$baseUrl/v1/") {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }.create(NorvaBexService::class.java)
    }
}
