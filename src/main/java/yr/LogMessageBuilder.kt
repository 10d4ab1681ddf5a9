package yr

/**
 * Starts a log line with [message], after checking that the value named [name] is there, as the
 * SDK's log calls do for their tag.
 */
object LogMessageBuilder {
    @JvmStatic
    fun build(value: Any?, name: String, message: String): StringBuilder {
        requireNotNull(value) { "$name must not be null" }
        return StringBuilder(message)
    }
}
