package com.ixlevia.telmelix.utils.extensions

import com.ixlevia.telmelix.utils.packs.BasePackManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspends until the pack manager has loaded its packs; returns at once when it already has.
 */
suspend fun BasePackManager<*, *>.awaitInitialization() {
    if (isReady) return
    suspendCancellableCoroutine { continuation ->
        val listener = BasePackManager.PackListener {
            if (continuation.isActive) continuation.resume(Unit)
        }
        continuation.invokeOnCancellation { removeListener(listener) }
        addListener(listener)
    }
}
