/*
 * Forwards the collected signals and errors to the callback when the signal tasks finish or time
 * out, and ignores every other state.
 */
package com.melnoto.sdk.fullscreen

import app.rtb.RtbSignalCollector
import com.melnoto.sdk.task.TaskState

class TaskStateListener(private val callback: (Map<String, Any>, MutableList<String>) -> Unit, private val request: RtbSignalCollector) : Function1<TaskState,  Unit?> {
    override fun invoke(state: TaskState) {
        when (state) {
            TaskState.TASK_COMPLETED -> callback(request.signals, request.errors)
            TaskState.TIMED_OUT -> {
                request.errors.add("Remaining tasks timed out.")
                callback(request.signals, request.errors)
                // Set only after the callback returns, so the callback still sees timedOut as
                // false, though the timeout message is already in errors.
                request.timedOut = true
            }
            else -> {
                // other states are ignored
            }
        }
    }
}
