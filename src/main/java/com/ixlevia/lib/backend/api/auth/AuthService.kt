/*
 * Defines the login and refresh endpoints, relative to the jwt base path; both return Result, and
 * the interceptor turns failures into null with getOrNull.
 */
package com.ixlevia.lib.backend.api.auth

import com.ixlevia.lib.backend.api.auth.data.AuthData
import com.ixlevia.lib.backend.api.auth.data.LoginResponse
import com.ixlevia.lib.backend.api.auth.data.RefreshTokenResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthService {
    @POST("login")
    suspend fun login(@Body auth: AuthData) : Result<LoginResponse>

    /**
     * The refresh token travels as the Authorization header value, not in a body.
     */
    @POST("refresh")
    suspend fun refreshToken(@Header("Authorization") token: String) : Result<RefreshTokenResponse>
}
