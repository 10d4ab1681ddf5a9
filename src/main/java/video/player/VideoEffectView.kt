/*
 * Plays a video effect through a pooled ExoPlayer inside a FilterPreviewView, blending it with a
 * Paint whose PorterDuff mode comes from the effect's mode string. loadSource swaps in a fresh
 * size listener, and builds a media source that decrypts when a pack key is given. It also sets
 * the blend and mask mode, and retries while no size has arrived. A default listener counts
 * automatic loops to pause after the requested number and reports play-state changes to listener.
 * The player is taken from PlayerPool when the view is built and returned on detach.
 */
package video.player

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.player.DecryptingDataSource
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.videoeffects.data.VideoEffectPackageDescriptor
import com.ixlevia.videoeffects.utils.PlayerPool
import com.ixlevia.videoeffects.visual.component.FilterPreviewView
import media.UriSource

class VideoEffectView(context: Context) : FilterPreviewView(context, false) {

    var videoSize: VideoSize? = null
        private set

    private var currentListener: Player.Listener? = null

    /**
     * With looping off, every play-state change is reported. With looping on, a change is reported
     * only after pause, play or a non-loop discontinuity set buffering. The flag is cleared after
     * each change.
     */
    private val defaultListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (player.repeatMode == Player.REPEAT_MODE_OFF || buffering) {
                listener?.invoke(isPlaying)
            }
            buffering = false
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            if (player.repeatMode == Player.REPEAT_MODE_ONE && reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                // Example with setRepeatMode(2): the first two automatic transitions raise
                // repeatCount to 1 and 2. The third pauses, and pause also resets the count.
                if (repeatCount >= repeatMode) {
                    pause()
                } else {
                    repeatCount++
                }
            } else {
                // Any other discontinuity, such as a seek, marks the next play-state change for
                // reporting.
                buffering = true
            }
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }
    }

    /**
     * init reads player, so the pooled player is obtained as soon as the view is constructed.
     */
    private val playerLazy = lazy { createPlayer() }
    private val player by playerLazy

    /**
     * Automatic loops allowed before playback pauses, set by setRepeatMode; repeatCount holds the
     * loops done so far.
     */
    private var repeatMode: Int = 0
    private var repeatCount: Int = 0

    var listener: ((playing: Boolean) -> Unit)? = null
        set(value) {
            field = value
        }

    private var buffering: Boolean = false

    var bgMode: Boolean = false
        private set

    init {
        // Plain SRC_OVER blending applies until loadSource chooses a mode. The player does not
        // start until play or a load with playWhenReady.
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        setLayerPaint(paint)
        setPlayer(player)

        player.playWhenReady = false
        player.addListener(defaultListener)
    }

    val mediaDuration
        get() = player.duration

    val isPlaying: Boolean
        get() = player.isPlaying

    fun pause() {
        // Sets buffering first so the resulting isPlaying change reaches listener. Clearing the
        // count gives a later play all its repeats.
        buffering = true
        player.pause()
        repeatCount = 0
    }

    fun play() {
        buffering = true
        // Always restarts from the default position rather than resuming.
        player.seekToDefaultPosition()
        player.play()
    }

    fun stop() {
        // Rewinds and resets the loop count without pausing the player.
        player.seekToDefaultPosition()
        repeatCount = 0
    }

    private fun createPlayer(): ExoPlayer = PlayerPool.obtainPlayer()

    private fun createDataSource(packKey: PackKey?, uri: Uri): DataSource {
        // Without a pack key, a DefaultDataSource with cross-protocol redirects allowed opens the
        // uri.
        return packKey?.let {
            DecryptingDataSource(UriSource(uri), it)
        } ?: DefaultDataSource(context, true)
    }

    /**
     * delay counts remaining attempts, not time. With the default 5, a load is retried up to four
     * more times, 400 ms apart, while videoSize stays null.
     */
    fun loadSource(uri: Uri, packKey: PackKey?, playWhenReady: Boolean, mode: String, delay: Int = 5, onVideoSizeChanged: () -> Unit) {
        // Only the latest load's listener stays attached, so the identity check in the retry can
        // tell loads apart.
        currentListener?.let { player.removeListener(it) }
        val listener1 = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // Zero sizes are ignored and leave videoSize and repeatCount untouched.
                if (videoSize.width != 0 && videoSize.height != 0) {
                    // In mask mode the frame holds the video and its mask side by side, so only half is shown
                    val newVideoSize = if (useMask) {
                        // Example: a 1920x1080 frame gives sourceRatio of about 1.78 and a shown
                        // size of 960x1080. A 1080x1920 frame becomes 1080x960.
                        sourceRatio = videoSize.width.toFloat() / videoSize.height
                        if (videoSize.width > videoSize.height) {
                            VideoSize(videoSize.width / 2, videoSize.height)
                        } else {
                            VideoSize(videoSize.width, videoSize.height / 2)
                        }
                    } else videoSize

                    this@VideoEffectView.videoSize = newVideoSize
                    // Resets the loop counter, so counting starts again from the first loop.
                    repeatCount = 0
                    onVideoSizeChanged()
                }
            }
        }
        currentListener = listener1
        player.addListener(listener1)

        val dataSourceFactory = DataSource.Factory { createDataSource(packKey, uri) }
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.Builder().setUri(uri).build())
        player.playWhenReady = playWhenReady
        player.setMediaSource(mediaSource)
        player.prepare()

        // "mask" also turns on split-frame masking, and "segment" sets bgMode.
        val zMode = VideoEffectPackageDescriptor.toPorterDuffMode(mode)
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(zMode)
        setLayerPaint(paint)
        setUseMask(mode == "mask")
        bgMode = mode == "segment"

        // Reload while no video size has been reported, up to the remaining attempts, unless a
        // later load has replaced this one
        postDelayed({
            if (videoSize == null && delay > 1 && currentListener === listener1) {
                loadSource(uri, packKey, playWhenReady, mode, delay - 1, onVideoSizeChanged)
            }
        }, 400)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Both listeners are removed before the player goes back to the pool, so its next user
        // gets no callbacks from this view.
        currentListener?.let { player.removeListener(it) }
        player.removeListener(defaultListener)
        PlayerPool.releasePlayer(player)
    }

    fun setRepeatMode(repeatCount: Int) {
        repeatMode = repeatCount
        // Any positive count loops the current item, limited through repeatMode. Zero or a
        // negative count turns looping off.
        if (repeatCount > 0) {
            player.setRepeatMode(Player.REPEAT_MODE_ONE)
        } else {
            player.setRepeatMode(Player.REPEAT_MODE_OFF)
        }
    }

    fun setVolume(volume: Float) {
        player.volume = volume
    }

}
