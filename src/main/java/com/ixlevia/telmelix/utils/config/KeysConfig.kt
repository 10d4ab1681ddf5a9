package com.ixlevia.telmelix.utils.config

/**
 * A pair of the remote config's API keys ("primary_keys", "secondary_keys"): the key in its
 * encoded form, which ApiKeyDecoder turns into the key the AI services take.
 */
data class KeysConfig(
    val encodedKey: String = ""
)
