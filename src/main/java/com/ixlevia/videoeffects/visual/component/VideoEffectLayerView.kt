package com.ixlevia.videoeffects.visual.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

import com.ixlevia.videoeffects.data.VideoEffectPackageDescriptor
import com.ixlevia.videoeffects.utils.PlayersCache

import datasource.ProviderDataSource
import provider.DataProvider
import source.UriSource

@SuppressLint("UnsafeOptInUsageError")
class VideoEffectLayerView(context: Context) : LayerBaseView(context, false) {

    var videoSize: VideoSize? = null
        private set

    var listener: ((Boolean) -> Unit)? = null

    private val player by lazy { PlayersCache.get() }
    private val playerListener = PlayerListener()
    private var videoSizeListener: Player.Listener? = null
    private var repeatMode = 0
    private var repeatCount = 0
    private var paused = false
    var bgMode = false
        private set
    val isPlaying: Boolean
        get() = player.isPlaying

    init {
        val paint = Paint()
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_OVER))
        setLayerPaint(paint)
        setPlayer(player)
        player.n(false)
        player.b0(playerListener)
    }

    fun pausePlayback() {
        paused = true
        player.pause()
        repeatCount = 0
    }

    fun releasePlayer() {
        paused = true
        player.U()
        player.d()
    }

    /**
     * Start playback with the given data source uri.
     *
     * @param uri The uri of the data source to play.
     * @param playWhenReady If true, automatically start playback.
     * @param retries An amount of attempts to start playback if failed an initial one.
     * @param onVideoSizeChanged Invoked when a non-empty video size of the source is reported.
     */
    fun startPlayback(
        uri: Uri,
        dataSourceFactory: DataProvider?,
        playWhenReady: Boolean,
        mode: String,
        retries: Int = 5,
        onVideoSizeChanged: () -> Unit
    ) {
        // Without removing it, each retry would leave one more size callback on the shared player.
        videoSizeListener?.let {
            player.Z(it)
        }
        videoSizeListener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // A zero value is ignored, so videoSize stays null and the delayed retry still
                // runs.
                if (videoSize.a != 0 && videoSize.b != 0) {
                    this@VideoEffectLayerView.videoSize = if (useMask) {
                        // ratio of the full source frame
                        sourceRatio = videoSize.a.toFloat() / videoSize.b
                        // take one half of source for video size
                        if (videoSize.a > videoSize.b) {
                            // In mask mode the source holds two halves side by side or stacked:
                            // a=1920, b=1080 gives 960x1080 with sourceRatio 1.78.
                            VideoSize(videoSize.a / 2, videoSize.b)
                        } else {
                            VideoSize(videoSize.a, videoSize.b / 2)
                        }
                    } else {
                        videoSize
                    }
                    // Resets the loop counter, so counting starts again from the first loop.
                    repeatCount = 0
                    onVideoSizeChanged()
                }
            }
        }.also {
            player.b0(it)
        }

        // without an own data provider the uri is read through the default data source
        val mediaSource = ProgressiveMediaSource.Factory {
            if (dataSourceFactory == null) {
                DefaultDataSource(context, true)
            } else {
                ProviderDataSource(UriSource(uri), dataSourceFactory)
            }
        }.createMediaSource(MediaItem.Builder().setUri(uri).build())
        player.n(playWhenReady)
        player.e(mediaSource)
        player.prepare()
        val porterDuffMode = VideoEffectPackageDescriptor.toPorterDuffMode(mode)
        val paint = Paint()
        paint.setXfermode(PorterDuffXfermode(porterDuffMode))
        setLayerPaint(paint)
        // useMask is read when the size callback fires, which is after this assignment.
        useMask = mode == "mask"
        bgMode = mode == "segment"

        // retry while no video size has been reported yet
        postDelayed({
            // Each retry removes the previous size listener and adds a new one; with the default
            // of 5 there are at most 4 more attempts, 400 ms apart, and they stop once a size is
            // reported.
            if (videoSize == null && retries > 1) {
                startPlayback(uri, dataSourceFactory, playWhenReady, mode, retries - 1, onVideoSizeChanged)
            }
        }, 400)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        videoSizeListener?.let {
            player.Z(it)
        }
        player.Z(playerListener)
        // Listeners are removed first, so the cached player no longer calls into this detached
        // view.
        PlayersCache.release(player)
    }

    fun setRepeatMode(repeatMode: Int) {
        this.repeatMode = repeatMode
        if (repeatMode > 0) {
            player.I(Player.REPEAT_MODE_ONE)
        } else {
            player.I(Player.REPEAT_MODE_OFF)
        }
    }

    fun setVolume(volume: Float) {
        player.setVolume(volume)
    }

    val mediaDuration: Long
        get() = player.getDuration()


    private inner class PlayerListener : Player.Listener {
        override fun S(value: Boolean) {
            // While repeating, the callback is passed on only after a pause.
            if (player.K() == Player.REPEAT_MODE_OFF || paused) {
                listener?.invoke(value)
            }
            paused = false
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            // count automatic loops in repeat-one mode and pause once the limit is reached
            if (player.K() == Player.REPEAT_MODE_ONE && reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                // With repeatMode 2, two loops are counted and the third pauses; pausePlayback
                // resets repeatCount to 0.
                if (repeatCount < repeatMode) {
                    repeatCount++
                } else {
                    pausePlayback()
                }
            } else {
                // Any other discontinuity marks the state paused, so the next S callback reaches
                // listener.
                paused = true
            }
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }
    }
}
