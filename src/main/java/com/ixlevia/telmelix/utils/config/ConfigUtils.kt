@file:JvmName("ConfigUtils")

package com.ixlevia.telmelix.utils.config

import com.ixlevia.telmelix.core.AppCore
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor

val configActor by lazy {
    // CONFLATED keeps only the latest pending event, so several tag events sent during one load
    // lead to a single later reload.
    GlobalScope.actor<ConfigEvent>(Dispatchers.IO, Channel.CONFLATED) {
        for (event in channel) {
            when (event) {
                is TagsConfigEvent -> {
                    val callback = AppCore.getTagsConfig()
                    // Awaiting here makes the actor finish one load before it takes the next
                    // event.
                    awaitCallback(callback)
                }
            }
        }
    }
}

// Suspends until the loader reports that it has finished.
suspend fun awaitCallback(callback: BaseConfigLoader<*>) {
    suspendCoroutine { continuation ->
        callback.request(object : ConfigCallbacks.Callback {
            override fun onComplete() {
                // A continuation can be resumed only once, so onComplete must fire exactly once
                // per load.
                continuation.resume(Unit)
            }
        })
    }
}

/** Asks [configActor] for the tags config; an event still waiting stands for this one. */
fun requestTagsConfig() {
    configActor.trySend(TagsConfigEvent)
}
