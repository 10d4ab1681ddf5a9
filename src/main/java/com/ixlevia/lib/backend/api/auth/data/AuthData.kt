package com.ixlevia.lib.backend.api.auth.data

import com.squareup.moshi.Json

/**
 * The credentials sent to the backend's login endpoint.
 */
data class AuthData(
    @Json(name = "username") val username: String,
    @Json(name = "password") val password: String
)
