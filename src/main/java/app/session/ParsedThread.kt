/*
 * Immutable value pairing a JSON array of threads with a top-of-stack string.
 */
package app.session

import org.json.JSONArray

internal data class ParsedThread(
    val threads: JSONArray,
    val topOfStack: String
) {
    override fun toString(): String =
        "JsonParsedThread(threads=$threads, topOfStack=$topOfStack)"
}
