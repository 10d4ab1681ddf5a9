/*
 * Stands in for the VIS.X SDK's connection to its ad server, which is no part of this program:
 * nothing is fetched, and every request is answered as the ad server answers when it has no ad
 * for the placement (HTTP 204, no content).
 */
package com.zendelia.visx.sdk.connection

import android.os.Bundle
import api.response.BaseNetworkManager

class HttpConnection(private val handler: BaseNetworkManager.ResponseHandler) {
    enum class HttpMethod {
        GET,
        POST
    }

    /** Whether this request repeats a failed one. */
    var isRetry = false

    /**
     * The answer reaches the handler as an HTTP result message (what 2: the status and media type
     * in its data, the body as its object), on the main thread after the caller's own work.
     */
    fun execute(method: HttpMethod, url: String, body: String?) {
        val message = handler.obtainMessage(2, "")
        message.data = Bundle().apply {
            putInt("statuscode_key", 204)
            putString("contenttype_key", "")
        }
        handler.sendMessage(message)
    }
}
