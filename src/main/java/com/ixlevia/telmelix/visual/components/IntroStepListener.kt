/*
 * Callbacks an intro sequence uses to report that it was closed or that the user went on.
 */
package com.ixlevia.telmelix.visual.components

interface IntroStepListener {
    fun onFinished()
    fun onProceed()
}
