/*
 * Formats an Int with an explicit sign: 5 gives "+5", -3 gives "-3", and 0 gives "0".
 */
package com.ixlevia.telmelix.utils.extensions

fun Int.signedToString(): String {
    return if (this > 0)
        "+$this"
    else if (this < 0)
        this.toString()
    else
        "0"
}
