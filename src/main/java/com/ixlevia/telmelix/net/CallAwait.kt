/*
 * Suspends on an OkHttp call: enqueues it and resumes with its response; cancelling the coroutine
 * cancels the call.
 */
package com.ixlevia.telmelix.net

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Throws the call's IOException when it fails.
 */
suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            continuation.resume(response) { response.close() }
        }

        override fun onFailure(call: Call, e: IOException) {
            if (!continuation.isCancelled) {
                continuation.resumeWithException(e)
            }
        }
    })
}

/**
 * Like await, with a failure of the call carried in the Result.
 */
suspend fun Call.awaitResult(): Result<Response> = try {
    Result.success(await())
} catch (e: IOException) {
    Result.failure(e)
}
