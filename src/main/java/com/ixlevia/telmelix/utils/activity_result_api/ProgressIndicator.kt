/*
 * Listener told when a permission dialog is accepted and when the flow ends.
 */
package com.ixlevia.telmelix.utils.activity_result_api

interface ProgressIndicator {
    fun onAccepted()
    fun onFinished()
}
