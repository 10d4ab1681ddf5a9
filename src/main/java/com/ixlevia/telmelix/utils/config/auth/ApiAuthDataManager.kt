/*
 * Stores JWT access and refresh tokens in the auth_data Preferences DataStore for the shared
 * AuthDataManager interface. Writes run as suspending edit transactions; reads are flows mapped
 * from the store's data that emit null while a key is absent. Auth data loading is handed off to
 * MediaInfoUtils.
 */
package com.ixlevia.telmelix.utils.config.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ixlevia.lib.backend.api.auth.AuthDataManager
import com.ixlevia.lib.backend.api.auth.data.AuthData
import com.ixlevia.telmelix.utils.config.MediaInfoUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ApiAuthDataManager(
    private val context: Context,
) : AuthDataManager {
    private companion object {
        private val accessTokenKey = stringPreferencesKey("jwt_access_token")
        private val refreshTokenKey = stringPreferencesKey("jwt_refresh_token")
    }

    /**
     * Both keys change in one edit, so collectors never see only one token updated.
     */
    override suspend fun saveTokens(accessToken: String, refreshToken: String) {
        context.authDataStore.edit { preferences ->
            preferences[accessTokenKey] = accessToken
            preferences[refreshTokenKey] = refreshToken
        }
    }

    /**
     * The stored refresh token is left untouched.
     */
    override suspend fun saveAccessToken(token: String) {
        context.authDataStore.edit { preferences ->
            preferences[accessTokenKey] = token
        }
    }

    /**
     * Each read of this property builds a new flow that emits null until a token is saved, and
     * again after clearing.
     */
    override val accessTokenFlow: Flow<String?> get() {
        return context.authDataStore.data.map { preferences ->
            preferences[accessTokenKey]
        }
    }

    override val refreshTokenFlow: Flow<String?> get() {
        return context.authDataStore.data.map { preferences ->
            preferences[refreshTokenKey]
        }
    }

    /**
     * Removing both keys in one edit makes both token flows emit null together.
     */
    override suspend fun clearTokens() {
        context.authDataStore.edit { preferences ->
            preferences.remove(refreshTokenKey)
            preferences.remove(accessTokenKey)
        }
    }

    override suspend fun loadAuthData(): AuthData {
        return MediaInfoUtils.getAuthData()
    }

}
