/*
 * Stores tokens and credentials for the interceptor: tokens are read from flows that yield null
 * when absent and are written or cleared through suspend calls.
 */
package com.ixlevia.lib.backend.api.auth

import com.ixlevia.lib.backend.api.auth.data.AuthData
import kotlinx.coroutines.flow.Flow

interface AuthDataManager {
    val refreshTokenFlow: Flow<String?>
    val accessTokenFlow: Flow<String?>

    suspend fun loadAuthData() : AuthData
    suspend fun saveTokens(accessToken: String, refreshToken: String)
    suspend fun saveAccessToken(token: String)
    suspend fun clearTokens()
}
