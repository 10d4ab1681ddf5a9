/*
 * Contract for starting session recording and toggling its short-break permission.
 */
package com.ixlevia.telmelix.utils.uxcam

interface UXCamProvider {
    fun start()
    fun allowShortBreak(allow: Boolean)
}
