package com.ixlevia.lib.backend.api.auth.data

import com.squareup.moshi.Json

/** The new access token of a refresh; the refresh token stays. */
data class RefreshTokenResponse(
    @Json(name = "access_token") val accessToken: String
)
