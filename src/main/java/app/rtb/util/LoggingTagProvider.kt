package app.rtb.util

/**
 * Gives the tag that [RtbLog] puts in front of a message.
 */
fun interface LoggingTagProvider {
    fun getTag(): String
}
