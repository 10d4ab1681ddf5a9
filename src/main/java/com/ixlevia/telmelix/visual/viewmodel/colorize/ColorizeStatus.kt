/*
 * Colorize status is Loading, Completed, or an Error with a reason, optional throwable and string
 * extras.
 */
package com.ixlevia.telmelix.visual.viewmodel.colorize

import com.ixlevia.telmelix.utils.ErrorReason

sealed class ColorizeStatus {
    object Loading : ColorizeStatus()
    object Completed : ColorizeStatus()
    data class Error(
        val errorReason: ErrorReason,
        private val throwable: Throwable?,
        val extras: Map<String, String>
    ) : ColorizeStatus()
}
