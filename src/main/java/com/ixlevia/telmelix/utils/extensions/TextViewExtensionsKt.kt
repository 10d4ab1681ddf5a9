/*
 * Bolds the first occurrence of a substring in a TextView, matching case-insensitively by default,
 * and leaves the text untouched when the substring is absent.
 */
package com.ixlevia.telmelix.utils.extensions

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView

fun TextView.boldSubstring(part: String, ignoreCase: Boolean = true) {
    // toString drops any spans already on the text, so earlier styling is replaced.
    val currentText = text.toString()

    val boldStartIndex = currentText.indexOf(part, 0, ignoreCase)

    if (boldStartIndex == -1) return

    val spannableString = SpannableString(currentText)
    val boldEndIndex = boldStartIndex + part.length

    spannableString.setSpan(
        StyleSpan(Typeface.BOLD),
        boldStartIndex,
        boldEndIndex,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    setText(spannableString, TextView.BufferType.SPANNABLE)
}
