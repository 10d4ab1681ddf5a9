/*
 * Builds a Retrofit implementation of SDXLLightningService rooted at the base URL plus "/v1/",
 * with a 30-second connect timeout, a 60-second read timeout and BackendAuthInterceptor added to
 * the client.
 */
package com.ixlevia.lib.backend.api.ai.sdxl_lightning

import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import sdxllightning.SDXLLightningService
import java.util.concurrent.TimeUnit

class SDXLLightningAPI(
    baseUrl: String, 
    authDataManager: AuthDataManager, 
    authService: AuthService
) {
    /**
     * Built on first access and reused afterwards, so constructing the class does no client setup.
     */
    val v1: SDXLLightningService by lazy {
        RetrofitFactory
            .create("$baseUrl/v1/") {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(60, TimeUnit.SECONDS)
                addInterceptor(BackendAuthInterceptor(authDataManager, authService))
            }
            .create(SDXLLightningService::class.java)
    }
}
