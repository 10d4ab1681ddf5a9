package com.ixlevia.telmelix.utils.extensions

/**
 * True when either string contains the other, ignoring case: "Photo" and "telmelix" match. A
 * null receiver is false.
 */
fun String?.equalsIgnoreCaseNullable(other: CharSequence): Boolean {
    if (this == null) return false
    // Without the length check, an empty receiver would match every other string.
    return contains(other, true) || (length > 0
            && other.contains(this, true))
}

/**
 * Replaces only the first occurrence: "a-b-c" with "-" to "+" gives "a+b-c". With no match, the
 * receiver is returned.
 */
fun String.replaceFirst(
    oldValue: String,
    newValue: String,
    ignoreCase: Boolean = false
): String {
    val index = indexOf(oldValue, ignoreCase = ignoreCase)
    return if (index >= 0) {
        replaceRange(index, index + oldValue.length, newValue).toString()
    } else {
        this
    }
}
