package device

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import ads.manager.view.AdViewManager
import ads.manager.view.VolumeCallback
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger
import java.util.Locale

/**
 * The media volume as the ad's script gets it (mraid.audioVolumeChange): a percentage of the
 * music stream's maximum.
 */
object MediaVolumeHelper {
    /** The main-thread handler shared by every observer; dropped when an ad unloads. */
    @JvmStatic
    var handler: Handler? = null

    @JvmStatic
    fun getVolumeInfo(context: Context, manager: AdViewManager): String {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        if (audioManager == null) {
            VisxLogger.log(
                LogType.CONSOLE_REMOTE_LOGGING, "MediaVolumeHelper", "AudioManager not available",
                VisxLogLevel.WARNING, "getVolumeInfo", manager
            )
            return "0.0"
        }
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val percent = if (max > 0) current * 100.0 / max else 0.0
        return String.format(Locale.ROOT, "%.1f", percent)
    }

    /**
     * Watches the system settings (where the stream volumes live) and hands the volume on only
     * when it differs from the last one handed on.
     */
    class VolumeObserver(handler: Handler?, private val callback: VolumeCallback) : ContentObserver(handler) {
        private var lastVolume: String? = null

        override fun onChange(selfChange: Boolean) {
            val manager = callback.manager
            val volume = getVolumeInfo(manager.context, manager)
            if (volume != lastVolume) {
                lastVolume = volume
                callback.onVolumeChanged(volume)
            }
        }
    }
}
