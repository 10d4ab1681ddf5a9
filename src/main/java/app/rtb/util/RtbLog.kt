package app.rtb.util

import android.util.Log

internal object RtbLog {
    private const val TAG = "RTBSdk"
    private const val maxOutputLength = 4000
    /**
     * With the default ASSERT level, local filtering passes only ASSERT until level is lowered.
     */
    var level = Log.ASSERT

    fun LoggingTagProvider.formatMessage(message: String): String {
        return "${getTag()}: $message"
    }

    @JvmName("formatTagMessage")
    fun formatMessage(tag: LoggingTagProvider, message: String): String = tag.formatMessage(message)

    fun buildMessage(tag: LoggingTagProvider, message: String): String = tag.formatMessage(message)

    fun log(type: Int, text: String) = logChunked(type, text)

    fun logException(type: Int, text: String, e: Throwable) = logWithStack(type, text, e)

    fun logChunked(type: Int, text: String) {
        var mutatedText = text
        // Loop to log our String in chunks
        // Android Log.d can only show 4000 characters per log
        while (mutatedText.length > maxOutputLength) {
            // Breaks at the last newline at or before index 4000, so a chunk never runs past 4000
            // characters. With no such newline it cuts at exactly 4000.
            var breakIndex = mutatedText.lastIndexOf("\n", maxOutputLength)
            if (breakIndex == -1) {
                breakIndex = maxOutputLength
            }
            val logPart = mutatedText.substring(0, breakIndex)
            println(type, logPart)
            // Whitespace and control characters at both ends are dropped at each split.
            mutatedText = mutatedText.substring(breakIndex).trim { it <= ' ' }
        }

        // Log remaining part of String
        println(type, mutatedText)
    }

    fun logWithStack(type: Int, mutatedText: String, e: Throwable) {
        logChunked(
            type,
            mutatedText + """
                
                ${Log.getStackTraceString(e)}
                """.trimIndent()
        )
    }

    private fun println(type: Int, text: String) {
        Log.println(type, TAG, text)
    }

    /**
     * True when Android enables the tag at this level, or when type is at or above level. Example:
     * level WARN lets ERROR through.
     */
    fun isLoggable(type: Int): Boolean {
        // android filtering
        if (Log.isLoggable(TAG, type)) {
            return true
        }
        // local filtering
        return if (Log.isLoggable(TAG, type)) {
            true
        } else level <= type
    }
}
