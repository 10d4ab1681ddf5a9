/*
 * Attaches a bearer access token to each outgoing request, preferring a stored unexpired token,
 * then a refresh call, then a full login. Token acquisition runs while holding a lock on
 * authDataManager, so concurrent requests do not log in or refresh at the same time. The request
 * itself runs outside that lock. A 422 response, under the same lock, clears the tokens and
 * triggers a new login unless another request has already stored a new token, then retries the
 * request once. runBlocking bridges the suspend storage and service calls into the synchronous
 * intercept method.
 */
package com.ixlevia.lib.backend.api.auth

import com.auth0.android.jwt.JWT
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class BackendAuthInterceptor(
    private val authDataManager: AuthDataManager,
    private val authService: AuthService
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Multithreaded protection! Synchronized!
        val storeValidAccessToken = synchronized(authDataManager) {
            // A missing stored token leads to a login, and if that also fails the IOException
            // makes OkHttp fail the call.
            val storedTokens =
                runBlocking { getStoredTokens() ?: performLoginSequence() } ?: throw IOException("Can't acquire an Access Token nor by local store nor by Login sequence")

            // Fallback order: unexpired access token, then a refresh with the stored refresh
            // token, then a fresh login.
            runBlocking { validateToken(storedTokens.accessToken)?.let { storedTokens.accessToken }
                ?: performRefreshAccessTokenSequence(storedTokens.refreshToken) ?: performLoginSequence()?.accessToken } ?: throw IOException("Can't acquire a valid Access Token nor by Refresh sequence not by Login sequence" )
        }

        val response = chain.proceed(chain.request().addAuthorizationHeader(storeValidAccessToken))

        if (response.code == 422) {
            // Unauthorized error, try clearing tokens and login again
            response.close()
            val newAccessToken = synchronized(authDataManager) {
                runBlocking {
                    authDataManager.accessTokenFlow.first()?.takeIf { it != storeValidAccessToken }
                        ?: run {
                            authDataManager.clearTokens()
                            performLoginSequence()?.accessToken
                        }
                }
            }
            // If the new login fails, the retry goes out without an Authorization header, and its
            // response is returned whatever its code.
            val newRequest = if (newAccessToken != null) {
                chain.request().addAuthorizationHeader(newAccessToken)
            } else {
                chain.request()
            }
            return chain.proceed(newRequest)
        }

        return response
    }

    private fun Request.addAuthorizationHeader(accessToken: String)
    = this.newBuilder().header("Authorization", "Bearer $accessToken").build()

    /**
     * Returns the token itself rather than a boolean, so callers can chain it with ?.let and ?:.
     */
    private fun validateToken(token: String): String? {
        // check token expiration date with zero leeway
        return if (JWT(token).isExpired(0L)) {
            return null
        } else {
            token
        }
    }

    /**
     * Both tokens must be present, and a null from either makes the caller fall back to login.
     */
    private suspend fun getStoredTokens(): TokensData? {
        val accessToken = authDataManager.accessTokenFlow.first() ?: return null
        val refreshToken = authDataManager.refreshTokenFlow.first() ?: return null
        return TokensData(accessToken, refreshToken)
    }

    private suspend fun performLoginSequence(): TokensData? {
        // A failed Result becomes null, and both tokens are saved only after the login succeeds.
        val response = authService.login(authDataManager.loadAuthData()).getOrNull() ?: return null
        authDataManager.saveTokens(response.accessToken, response.refreshToken)
        return TokensData(response.accessToken, response.refreshToken)
    }

    private suspend fun performRefreshAccessTokenSequence(refreshToken: String): String? {
        // An expired refresh token skips the network call and leads straight to login.
        val refreshTokenValid = validateToken(refreshToken) ?: return null

        val authorizationHeader = "Bearer $refreshTokenValid"
        val response = authService.refreshToken(authorizationHeader).getOrNull() ?: return null
        // Only the access token is replaced, and the stored refresh token stays as it is.
        authDataManager.saveAccessToken(response.accessToken)
        return response.accessToken
    }

    data class TokensData(val accessToken: String, val refreshToken: String)
}
