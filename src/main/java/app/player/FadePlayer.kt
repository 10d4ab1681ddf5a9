package app.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.packs.PackKey
import java.io.File
import kotlin.math.pow
import v2.a_2

class FadePlayer(
    private val context: Context,
    private val endedListener: PlayEndedListener? = null,
    startedListener: PlayStartedListener? = null
) : Player.Listener {
    private val player = ExoPlayer.Builder(context).build()
    private val handler = Handler(Looper.getMainLooper())

    private var fadeDurationMs = 0L
    private var fadeInEnabled = false
    private var fadeOutEnabled = false
    private var repeatEnabled = true
    private var volumePercent = 0
    private var clipDurationMs = 0L
    private var maxVolume = 100

    init {
        player.c0(this)
        player.d0(a_2())
    }

    fun loadMedia(path: String, uri: Uri?, isSfp: Boolean) {
        // Reset so the next playback start takes the clip length from the newly loaded media.
        clipDurationMs = 0L

        // Create a DataSpec from either the URI or the file path
        val dataSpec = DataSpec(uri ?: Uri.parse(path))

        // Choose the appropriate DataSource: DefaultDataSource for URIs, DecryptingDataSource for file paths
        val dataSource = if (uri != null) DefaultDataSource(context, true) else {
            // Decide if decryption is needed and build the key for it
            val packKey = kotlin.io.e_2.t(File(path))
                .takeIf { isSfp && !AppCore.isDebugEnabled() }?.let {
                    // A key is built only for sfp files outside debug mode; otherwise the data
                    // source gets null.
                    NDKBridge().getKey(it, 1).toByteArray(Charsets.UTF_8).let { bytes -> PackKey(bytes) }
                }
            DecryptingDataSource(dataSpec, packKey)
        }

        // Create a DataSource.Factory
        val dataSourceFactory = DataSource.Factory { dataSource }

        // Build a MediaSource using the selected DataSource
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(
                MediaItem.fromUri(uri ?: dataSource.uri!!)
            )

        // Pausing here also drops fade steps still queued from the previous clip, so they cannot
        // change the volume or stop the new one.
        pausePlayback()
        player.i0(mediaSource)
        player.prepare()
    }

    fun prepareAndPlay(fadeDuration: Long = 0L, position: Long = 0L) {
        fadeDurationMs = fadeDuration
        player.seekTo(position)
        player.H(if (repeatEnabled) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)
        player.prepare()
        player.d()
    }

    fun pausePlayback() {
        player.pause()
        handler.removeCallbacksAndMessages(null)
    }

    fun release() {
        player.release()
        handler.removeCallbacksAndMessages(null)
    }

    override fun y(playbackState: Int) {
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
            // Handle play ending
            endedListener?.onPlaybackEnded()
        }
    }

    override fun S(isPlaying: Boolean) {
        // Handle play starting
        if (isPlaying && fadeDurationMs != 0L) {
            // Adjust clip duration if it's unset or exceeds player duration
            if (clipDurationMs == 0L || (clipDurationMs > player.duration && !repeatEnabled)) {
                clipDurationMs = player.duration
            }

            // Adjust fade duration if it's too long
            if (fadeDurationMs * 2 > clipDurationMs) {
                // Capped so fade-in and fade-out never overlap, e.g. a 6000 ms clip with a 4000 ms
                // fade gets 3000 ms.
                fadeDurationMs = clipDurationMs / 2
            }

            volumePercent = 0
            // A fade always has 100 steps, e.g. a 3000 ms fade gives 30 ms per step.
            val fadeStepDuration = fadeDurationMs / 100f  // Duration of each volume increment step during the fade

            val currentPosition = player.currentPosition  // Get current playback position

            // Fade in logic
            if (currentPosition < fadeDurationMs && fadeInEnabled) {
                // Determine the starting step based on current position
                val startingStep = (currentPosition / fadeStepDuration).toInt()

                // Schedule volume increments based on calculated starting step
                for (i in startingStep..100) {
                    val stepTime = i * fadeStepDuration
                    val delay = stepTime - currentPosition.toFloat()
                    handler.postDelayed({ applyFadeInStep(i) }, delay.toLong())
                }
            } else {
                // If fade-in is disabled or already over, set volume to max immediately
                volumePercent = 100
                applyVolume(volumePercent)
            }

            // Fade out logic
            if (fadeOutEnabled) {
                // This is the time until fade-out begins. It is negative when playback is already
                // inside the fade-out, e.g. clip 6000, fade 1000, position 5500 gives -500, so
                // with 10 ms steps it starts at step 50.
                val fadeTimeRemaining = (clipDurationMs - fadeDurationMs - currentPosition)
                val startingStep: Int = if (fadeTimeRemaining >= 0)
                    0
                else
                    ((-fadeTimeRemaining) / fadeStepDuration).toInt()

                for (i in startingStep..100) {
                    val stepTime = i * fadeStepDuration
                    val delay = fadeTimeRemaining + stepTime
                    handler.postDelayed({ applyFadeOutStep(i) }, delay.toLong())
                }
            }
        }
    }

    private fun applyFadeInStep(step: Int) {
        volumePercent = step
        applyVolume(volumePercent)
    }

    private fun applyFadeOutStep(step: Int) {
        volumePercent = 100 - step
        applyVolume(volumePercent)
        if (step == 100) {
            // stop() puts the player in STATE_IDLE, which the state callback reports as playback
            // ended.
            player.stop()
        }
    }

    private fun applyVolume(percent: Int) {
        // Calculate the target volume based on the fade percentage and maximum audio level
        var targetVolume = percent / 100f
        // A cubic curve makes the fade sound even, e.g. 50% with maxVolume 100 gives 0.125.
        targetVolume = targetVolume.toDouble().pow(3).toFloat() * maxVolume / 100f
        player.volume = targetVolume
    }

    interface PlayEndedListener {
        fun onPlaybackEnded()
    }

    interface PlayStartedListener {
    }
}
