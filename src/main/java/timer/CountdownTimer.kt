package timer

import android.os.SystemClock

/**
 * Counts [millisInFuture] down, telling [listener] every [countDownInterval] ms and at the end;
 * TimerHandler posts the ticks on the thread that called start().
 */
class CountdownTimer(
    private val millisInFuture: Long,
    var listener: TimerCallback?,
    val countDownInterval: Long,
) {
    var stopTimeInFuture = 0L
        private set

    private val handler = TimerHandler(this)

    @Synchronized
    fun start(): CountdownTimer {
        if (millisInFuture <= 0) {
            listener?.onFinish()
            return this
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture
        handler.sendMessage(handler.obtainMessage(MSG))
        return this
    }

    @Synchronized
    fun stop() {
        handler.removeMessages(MSG)
    }

    private companion object {
        const val MSG = 1
    }
}
