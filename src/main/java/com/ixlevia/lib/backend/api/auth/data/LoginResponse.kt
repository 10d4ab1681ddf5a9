package com.ixlevia.lib.backend.api.auth.data

import com.squareup.moshi.Json

/** Both tokens of a successful login. */
data class LoginResponse(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String
)
