package com.ixlevia.telmelix.utils

/**
 * Why a remote or pack operation failed; carried by [ResultWrapper.Error].
 */
enum class ErrorReason {
    CONNECTION_ERROR,
    SERVER_ERROR,
    INTERNAL_ERROR,
    CANCELLED,
    API_OBSOLETE_AND_GONE,
    NO_CREDITS,
    EMPTY_KEY,
    DISABLED_FEATURE
}
