/*
 * Gathers key-value signals from a list of providers and reports them, with any errors, to one
 * completion callback. collectSignals clears the shared signals and errors, makes this object each
 * provider's delegate, counts each provider as outstanding in the shared DelayedAction, arms one
 * timeout Timer on the first provider, and then asks the provider to load. Each success or failure
 * callback lowers that count under the action's lock. When the count reaches zero, the timer is
 * cancelled and the action runs with TaskState.SUCCESS. Results are held on the instance, so a new
 * call to collectSignals wipes those of the previous one.
 */
package app.rtb

import app.rtb.dsp.SignalProvider
import app.rtb.util.DelayedAction
import app.rtb.util.LogTag
import app.rtb.util.RtbLog
import app.rtb.util.SignalTimeoutTask
import com.melnoto.sdk.RTBDSPDelegate
import com.melnoto.sdk.fullscreen.TaskStateListener
import com.melnoto.sdk.state.TaskState
import java.util.Timer

/**
 * Collects signals from signal providers and delivers them
 * once every provider has answered or the timeout has passed.
 */
class RtbSignalCollector: RTBDSPDelegate {
    private val logTag = LogTag { "RTBDSPSignalCollector" }
    /**
     * Holds the outstanding-provider count and the timeout timer for the current collection; it
     * stays null until the first collectSignals call with a non-empty list.
     */
    private var collectionBatch: DelayedAction? = null
    // Timeout in seconds for the whole collection
    val timeoutSeconds = 5L
    /**
     * Reset to false at the start of each collection; in didCollectSignals it only chooses which
     * log message is written.
     */
    var timedOut = false

    // Collected signals
    val signals = HashMap<String, String>()
    // Collection errors
    val errors = ArrayList<String>()

    override fun didCollectSignals(dsp: SignalProvider, signals: Map<String, String>) {
        if (timedOut) {
            if (RtbLog.isLoggable(3)) {
                RtbLog.log(3, RtbLog.formatMessage(logTag,
                        "did collect signals from $dsp but after timeout, will be ignored"))
            }
        }
        else {
            if (RtbLog.isLoggable(3)) {
                RtbLog.log(3, RtbLog.formatMessage(logTag, "did collect signals from $dsp"))
            }
        }
        // Results are merged whatever timedOut says, and a later provider's key overwrites an
        // earlier one with the same name.
        this.signals.putAll(signals)

        collectionBatch?.let {
            // Locking on the action makes the decrement and the zero check atomic against other
            // provider callbacks and against the increments in collectSignals.
            synchronized(it) {
                it.retryCount -= 1
                if (it.retryCount <= 0) {
                    it.timer?.cancel()
                    it.timer = null
                    it.action(TaskState.SUCCESS)
                }
            }
        }
    }

    override fun didFailToCollectSignals(dsp: SignalProvider, error: String) {
        if (RtbLog.isLoggable(3)) {
            RtbLog.log(3, RtbLog.formatMessage(logTag, "did fail to collect signals from $dsp"))
        }
        errors.add(error)

        collectionBatch?.let {
            synchronized(it) {
                // A failure also counts as an answer. With two providers, one success and one
                // failure take the count from 2 to 1 to 0 and still complete with SUCCESS, with
                // the failure text kept in errors.
                it.retryCount -= 1
                if (it.retryCount <= 0) {
                    it.timer?.cancel()
                    it.timer = null
                    it.action(TaskState.SUCCESS)
                }
            }
        }
    }

    fun collectSignals(
            dsps: List<SignalProvider>?,
            completion: (signals: Map<String, String>,
                         errors: List<String>) -> Unit) {
        timedOut = false
        signals.clear()
        errors.clear()

        // Nothing to collect
        if (dsps.isNullOrEmpty()) {
            // A null or empty list completes at once with empty results and never creates a timer.
            completion(emptyMap(), emptyList())
            return
        }

        collectionBatch = DelayedAction(
                TaskStateListener(completion, this), timeoutSeconds)
        dsps.forEach { dsp ->
            // Set the delegate before requesting the signals
            dsp.setSignalsDelegate(this)
            collectionBatch?.let {
                synchronized(it) {
                    ++it.retryCount
                    // Only the first provider arms the timer; later ones only raise the count, so
                    // three providers leave retryCount at 3.
                    if (it.timer == null) {
                        it.timer = Timer().also { t ->
                            t.schedule(SignalTimeoutTask(it), it.delayMillis * 1000)
                        }
                    }
                }
            }

            // The provider is asked to load only after the count is raised, so its reply is
            // already counted when it arrives.
            dsp.loadSignals()
        }
    }
}
