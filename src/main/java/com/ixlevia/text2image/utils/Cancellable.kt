/*
 * Contract for work that can be asked to stop and asked whether it was stopped.
 */
package com.ixlevia.text2image.utils

interface Cancellable {
    fun cancel()
    fun isCancelled(): Boolean
}
