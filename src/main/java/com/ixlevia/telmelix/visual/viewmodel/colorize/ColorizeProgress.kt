/*
 * Two singleton states, Started and Stopped, take their inProgress flag from the open InProgress
 * and NotInProgress classes.
 */
package com.ixlevia.telmelix.visual.viewmodel.colorize

sealed class ColorizeProgress(val inProgress: Boolean) {
    object Started : InProgress()
    object Stopped : NotInProgress()

    open class NotInProgress : ColorizeProgress(inProgress = false)
    open class InProgress : ColorizeProgress(inProgress = true)
}
