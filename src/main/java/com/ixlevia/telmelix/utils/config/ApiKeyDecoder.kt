package com.ixlevia.telmelix.utils.config

import com.ixlevia.telmelix.algorithm.NDKBridge

object ApiKeyDecoder {

    @JvmStatic
    fun decode(key: String?): String? {
        if (key.isNullOrEmpty()) return null

        val dotIndex = key.indexOf('.')
        if (dotIndex <= 0) return null

        // First part must be a long
        val numericPart = key.substring(0, dotIndex).toLongOrNull() ?: return null

        // Second part is the rest of the string
        val tail = key.substring(dotIndex + 1)

        val ndk = NDKBridge()
        return ndk.decodeApiKey(tail, numericPart)
    }
}
