/*
 * Builds a Retrofit implementation of SegmentService rooted at the base URL plus "/v1/", with a
 * 30-second connect timeout, a 60-second read timeout and BackendAuthInterceptor added to the
 * client.
 */
package com.ixlevia.lib.backend.api.ai.segment

import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.AuthService
import com.ixlevia.lib.backend.api.auth.BackendAuthInterceptor
import com.ixlevia.lib.backend.utils.RetrofitFactory
import segment.SegmentService
import java.util.concurrent.TimeUnit

class SegmentAPI(
    baseUrl: String,
    authDataManager: AuthDataManager,
    authService: AuthService,
) {
    /**
     * Created lazily on first read and then cached, so the client is built once per SegmentAPI.
     */
    val v1: SegmentService by lazy {
        RetrofitFactory
            .create("$baseUrl/v1/") {
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(60, TimeUnit.SECONDS)
                addInterceptor(BackendAuthInterceptor(authDataManager, authService))
            }
            .create(SegmentService::class.java)
    }
}
