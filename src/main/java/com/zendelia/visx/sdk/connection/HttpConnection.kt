/*
 * Stands in for the VIS.X SDK's connection to its ad server, which is no part of this program:
 * nothing is fetched, and every request is answered as the ad server answers when it has no ad
 * for the placement (HTTP 204, no content).
 */
package com.zendelia.visx.sdk.connection

import android.os.Handler
import android.os.Looper
import request.AdRequestSender

class HttpConnection(private val listener: AdRequestSender.ResponseListener) {
    enum class HttpMethod {
        GET,
        POST
    }

    /** Whether this request repeats a failed one. */
    var isRetry = false

    /** The answer reaches the listener on the main thread, after the caller's own work. */
    fun execute(method: HttpMethod, url: String, body: String?) {
        Handler(Looper.getMainLooper()).post { listener.onResponse(204, null, null) }
    }
}
