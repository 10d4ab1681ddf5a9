package app.rtb.util

/**
 * The RTB code's other name for [LoggingTagProvider].
 */
typealias LogTag = LoggingTagProvider
