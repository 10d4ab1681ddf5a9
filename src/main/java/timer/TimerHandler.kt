package timer

import android.os.Handler
import android.os.Message
import android.os.SystemClock

/**
 * 继承于Handler，通过handler发送消息来触发onTick()的回调。
 */
internal class TimerHandler(val timer: CountdownTimer) : Handler() {
    override fun handleMessage(msg: Message) {
        // Holds the timer's monitor while its fields are read and the listener is called.
        synchronized(timer) {

            val millisLeft = timer.stopTimeInFuture - SystemClock.elapsedRealtime()

            if (millisLeft <= 0) { //如果时间到了, 那么直接触发该回调，不需要向自己发消息了。
                // With no listener, finishing is silent and no further message is posted.
                val listener = timer.listener ?: return
                listener.onFinish()
            } else if (millisLeft < timer.countDownInterval) { //当剩余时间还大于0，但是小于间隔时间时候，沉睡剩余的时间直接先触发handler，并接着发消息。
                sendMessageDelayed(obtainMessage(1), millisLeft)
            } else {
                val lastTickStart = SystemClock.elapsedRealtime()
                // As in the finish branch, a missing listener is skipped; the next message is still posted.
                val listener = timer.listener
                listener?.onTick(millisLeft)

                // take into account user's onTick taking time to execute
                var delay = lastTickStart + timer.countDownInterval - SystemClock.elapsedRealtime()

                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0) delay += timer.countDownInterval

                // With an interval of 1000 and an onTick taking 2500 ms, delay goes from -1500 to
                // 500, so ticks stay on the interval grid.
                sendMessageDelayed(obtainMessage(1), delay)
            }
        }
    }

}
