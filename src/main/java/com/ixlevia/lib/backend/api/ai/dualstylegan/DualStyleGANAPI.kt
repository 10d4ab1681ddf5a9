/*
 * Exposes a lazily built Retrofit client for the DualStyleGAN v1 endpoints, with fixed timeouts
 * and BackendAuthInterceptor on every request.
 */
package com.ixlevia.lib.backend.api.ai.dualstylegan

import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import dualstylegan.DualStyleGANService
import java.util.concurrent.TimeUnit

class DualStyleGANAPI(baseUrl: String, authDataManager: AuthDataManager, authService: AuthService) {

    val v1: DualStyleGANService by lazy {
        // "/v1/" is appended to baseUrl, so a base of "x" yields "x/v1/"; a trailing slash on
        // baseUrl would double the slash.
        RetrofitFactory.create("$baseUrl/v1/") {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            addInterceptor(BackendAuthInterceptor(authDataManager, authService))
        }.create(DualStyleGANService::class.java)
    }
}
