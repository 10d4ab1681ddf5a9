package handler

import android.os.Handler
import android.os.Looper

/** A main-thread handler whose pending work can be dropped at once: cancel(null) drops all of it. */
class DelayedHandler : Handler(Looper.getMainLooper()) {

    fun cancel(token: Any?) {
        removeCallbacksAndMessages(token)
    }
}
