/*
 * States of the WelneVel flow: idle, processing, preview, completed, reset and a chosen style,
 * plus three failure kinds. Only the exception failure carries a throwable and string extras.
 */
package com.ixlevia.telmelix.visual.viewmodel

import com.ixlevia.telmelix.utils.config.welnevel.WelneVelStyle

sealed class WelneVelState {
    object Idle : WelneVelState()
    object Processing : WelneVelState()
    object Preview : WelneVelState()
    object Completed : WelneVelState()
    object Reset : WelneVelState()

    sealed class Failure : WelneVelState() {
        class ExceptionFailure(val throwable: Throwable, val extras: Map<String, String>) : Failure()
        object TimedOut : Failure()
        object Cancelled : Failure()
    }

    class StyleSelected(val style: WelneVelStyle) : WelneVelState()
}
