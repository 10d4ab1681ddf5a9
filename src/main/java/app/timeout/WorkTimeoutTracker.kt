/*
 * Stops a work item with reason code 3 once timeoutMs passes unless cancelled; scheduleTimeout
 * stores the runnable per token under lock so cancelTimeout can remove and unschedule it.
 */
package app.timeout

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

class WorkTimeoutTracker @JvmOverloads constructor(
    private val scheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val timeoutMs: Long = TimeUnit.MINUTES.toMillis(90)
) {

    private val lock = Any()
    private val runnables = mutableMapOf<StartStopToken, Runnable>()

    fun cancelTimeout(token: StartStopToken) {
        synchronized(lock) {
            // remove returns null for an unknown or already-cancelled token, so nothing is
            // cancelled then.
            runnables.remove(token)
        }?.let {
            scheduler.cancel(it)
        }
    }

    fun scheduleTimeout(token: StartStopToken) {
        val runnable = Runnable {
            launcher.stopWorkWithReason(token, 3)
        }
        synchronized(lock) {
            runnables[token] = runnable
        }
        scheduler.scheduleWithDelay(timeoutMs, runnable)
    }
}
