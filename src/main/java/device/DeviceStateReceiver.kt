package device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * The device state that the ad's video plays in: whether the screen is on (a screen-off broadcast
 * ends it) and whether the creative's video is muted, as the creative reports it.
 */
class DeviceStateReceiver(context: Context) : BroadcastReceiver() {
    private val appContext: Context = context.applicationContext
    private var registered = false

    var screenOn = true
        private set
    var muted = false
        private set

    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        ContextCompat.registerReceiver(appContext, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        registered = true
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> screenOn = true
            Intent.ACTION_SCREEN_OFF -> screenOn = false
        }
    }

    fun mute() {
        muted = true
    }

    fun unmute() {
        muted = false
    }

    fun unregister() {
        if (registered) {
            appContext.unregisterReceiver(this)
            registered = false
        }
    }
}
