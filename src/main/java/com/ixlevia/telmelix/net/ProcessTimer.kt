/*
 * Measures wall-clock durations of named processes. startProcess records a start time, and
 * endProcess turns it into a stored duration and drops the start. getDuration reads the duration
 * back. Concurrent maps let different threads start and end ids.
 */
package com.ixlevia.telmelix.net

import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

class ProcessTimer {

    private val startTimes = ConcurrentHashMap<String, Long>()
    private val durations = ConcurrentHashMap<String, Long>()

    fun startProcess(processId: String) {
        // Starting an id again overwrites its earlier start time.
        startTimes[processId] = System.currentTimeMillis()
        log("Process [$processId] started.")
    }

    fun endProcess(processId: String) {
        val startTime = startTimes[processId]
        if (startTime != null) {
            val duration = System.currentTimeMillis() - startTime
            durations[processId] = duration
            startTimes.remove(processId)
            log("Process [$processId] ended. Duration: $duration ms")
        } else {
            log("Process [$processId] was not started or already ended.")
        }
    }

    /**
     * Null until the id has ended once. The last duration stays after a restart.
     */
    fun getDuration(processId: String): Long? {
        return durations[processId]
    }

    private fun log(message: String) {
        Timber.tag("DownloadTimeMeasurer").d(message)
    }

    private companion object
}
