package com.ixlevia.telmelix.net

import java.io.IOException
import okhttp3.Response

/**
 * A download that the server answered with an unsuccessful HTTP status; message() is the status
 * line's reason text.
 */
class HttpException(response: Response) : IOException("HTTP ${response.code} ${response.message}") {
    val code: Int = response.code
    private val reason: String = response.message

    fun message(): String = reason
}
