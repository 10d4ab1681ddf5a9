package app.text

/**
 * Returns an empty string.
 */
fun String.Companion.emptyString(): String = ""
