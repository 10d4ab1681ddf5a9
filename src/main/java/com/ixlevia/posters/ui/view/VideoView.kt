/*
 * A TextureView that plays one video clip, either a style background or a style file, through an
 * ExoPlayer that draws onto this view and reports its events back to it. playBackground and
 * playStyleFile each build a PhotoPath and pass it to playClip. If the same clip is already
 * loaded, playClip does nothing; otherwise it pauses, records the clip and posts the work of
 * building and preparing a clipped progressive source. Renderer errors re-prepare the stored
 * source once per load, and the first rendered frame fires a listener that runs only once. Setting
 * videoMatrix resizes and repositions the view from dstRect, videoWidth, videoHeight and the
 * view's scale.
 */
package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.TextureView
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ClippingMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.utils.PosterPackUtils
import app.player.DecryptingDataSource
import androidx.media3.datasource.DataSpec
import java.io.File

class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), Player.Listener {

    /**
     * Read only by applyLayout, so changing it has no effect until videoMatrix is assigned again.
     */
    var dstRect = RectF()

    /**
     * Set dstRect, videoWidth and videoHeight before assigning this, because the setter lays the
     * view out at once with whatever values they hold.
     */
    var videoMatrix = Matrix()
        set(value) {
            field = value
            applyLayout()
        }

    var videoWidth = 0
    var videoHeight = 0

    /**
     * Created during construction; it is null after release until playClip builds a new one.
     */
    private var player: ExoPlayer? = createPlayer()
    private val transformMatrix = Matrix()

    /**
     * Reset to true by each new load and cleared by the first renderer-error retry, so each load
     * is retried at most once.
     */
    private var retryAllowed = true
    private var mediaSource: MediaSource? = null

    private var photoPath: PhotoPath? = null
    /**
     * Clip length in milliseconds: a clip from 2000 to 5000 gives 3000. When videoEnd is 0,
     * playClip plays the whole file without clipping.
     */
    var duration: Long = 0
        private set

    private var renderedFirstFrameListener: (() -> Unit)? = null

    /**
     * Only a playing or ended player gives a live value; when paused, buffering, idle or released
     * it returns the full clip duration whatever the position.
     */
    val remainingDuration: Long
        get() {
            val player = player
            return when {
                player?.isPlaying == true -> {
                    player.duration - player.currentPosition
                }
                player?.playbackState == Player.STATE_ENDED -> {
                    0L
                }
                else -> {
                    duration
                }
            }
        }

    fun setOnRenderedFirstFrameListener(listener: () -> Unit) {
        renderedFirstFrameListener = listener
    }

    /**
     * The key comes from the current style pack when simpleStyleId is 0, and otherwise from the
     * pack for that id.
     */
    private fun createMediaSource(photoPath: PhotoPath, simpleStyleId: Int): MediaSource {
        val uri = Uri.parse(photoPath.uri)
        // Encrypted pack videos are read through a decrypting source, everything else directly
        val dataSourceFactory = DataSource.Factory {
            if (PosterPackUtils.isMp4ImageFile(photoPath) && AppConstants.ADS_VERSION) {
                val key = if (simpleStyleId == 0) PosterPackUtils.getCurrentStylePack() else PosterPackUtils.getStylePack(simpleStyleId)
                DecryptingDataSource(DataSpec(uri), key)
            } else {
                DefaultDataSource(context, true)
            }
        }

        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
    }

    private fun createPlayer(): ExoPlayer {
        val builder = ExoPlayer.Builder(context)
        val renderersFactory = DefaultRenderersFactory(com.ixlevia.telmelix.core.AppCore.getAppContext())
        renderersFactory.forceEnableMediaCodecAsynchronousQueueing()
        // With decoder fallback on, ExoPlayer tries another decoder when the first one fails to
        // initialise.
        renderersFactory.setEnableDecoderFallback(true)
        return builder.setRenderersFactory(renderersFactory).build().also {
            // Without this, onPlayerError and onRenderedFirstFrame would never reach this view.
            it.addListener(this)
            it.setVideoTextureView(this)
        }
    }

    /**
     * Returns true whenever a new load is scheduled.
     */
    private fun playClip(photoPath: PhotoPath, simpleStyleId: Int, videoStart: Long, videoEnd: Long): Boolean {
        // Same path and clip length with a source already built and a player not stopped reloads
        // nothing; the result then only reports whether playbackState equals STATE_BUFFERING.
        if (this.photoPath == photoPath && duration == videoEnd - videoStart)  {
            val player = player
            if (player != null && mediaSource != null && player.playbackState != Player.STATE_IDLE) {
                return player.playbackState == Player.STATE_BUFFERING
            }
        }

        // restore player if it was released
        if (player == null) {
            player = createPlayer()
        }

        // Pausing keeps the old clip from playing on while the new source waits for the posted
        // block.
        player?.pause()

        // These are set before the posted block runs, but mediaSource is set inside it. A repeat
        // call made before that block runs, with no earlier source, still schedules a second load.
        duration = videoEnd - videoStart
        this.photoPath = photoPath

        post {
            val mediaSource = if (videoEnd != 0L) {
                // ClippingMediaSource takes microseconds, so a clip from 1500 to 4000 ms becomes
                // 1500000 to 4000000.
                ClippingMediaSource(createMediaSource(photoPath, simpleStyleId), videoStart * 1000, videoEnd * 1000)
            } else {
                createMediaSource(photoPath, simpleStyleId)
            }

            // If release runs before this message, player is null and nothing is prepared, but the
            // source is still stored.
            player?.let {
                retryAllowed = true

                it.setMediaSource(mediaSource)
                it.prepare()
            }

            this@VideoView.mediaSource = mediaSource
        }

        return true
    }

    override fun onPlayerError(error: PlaybackException) {
        // Only renderer-type errors are acted on; every other error is ignored here.
        if (error is ExoPlaybackException) {
            if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                AppCore.logEvent("playback renderer error")

                // retry the current source once after a renderer error
                if (retryAllowed) {
                    retryAllowed = false

                    mediaSource?.let {
                        player?.apply {
                            setMediaSource(it)
                            prepare()
                        }
                    }
                }
            }
        }
    }

    fun playBackground(styleBackground: StyleBackground, simpleStyleId: Int): Boolean {
        val uri = Uri.fromFile(File(styleBackground.path))
        // The double-bang throws if PhotoPath.create returns null.
        val photoPath = PhotoPath.create(styleBackground.path, uri.toString())!!
        return playClip(photoPath, simpleStyleId, styleBackground.videoStart, styleBackground.videoEnd)
    }

    fun playStyleFile(styleFile: StyleFile, simpleStyleId: Int): Boolean {
        var uri = if (styleFile.uri.isEmpty()) {
            // The path and name are joined with no separator added.
            Uri.fromFile(File(styleFile.path + styleFile.name)).toString()
        } else {
            styleFile.uri
        }
        val photoPath = PhotoPath.create(styleFile.path + styleFile.name, uri!!)!!
        return playClip(photoPath, simpleStyleId, styleFile.videoStart, styleFile.videoEnd)
    }

    /**
     * stop leaves the player in STATE_IDLE, so the next playClip with the same clip reloads it
     * instead of taking the early return.
     */
    fun reset() {
        renderedFirstFrameListener = null
        player?.apply {
            stop()
            pause()
        }
    }

    fun play() {
        player?.play()
    }

    fun seekToStart() {
        seekToPosition(0)
    }

    /**
     * Position is in milliseconds, relative to the start of the clip when a clipped source is
     * playing.
     */
    fun seekToPosition(position: Int) {
        player?.apply {
            play()
            seekTo(position.toLong())
        }
    }

    fun seekToEnd() {
        // Because positions are relative to the clip, seeking to duration lands at the clip's end.
        seekToPosition(duration.toInt())
    }

    override fun onRenderedFirstFrame() {
        renderedFirstFrameListener?.invoke()
        // Cleared after the call so it fires once for each registration.
        renderedFirstFrameListener = null
    }

    private fun applyLayout() {
        // With dstRect.left 100 and scaleX 1.5, the left margin is 150.
        val left = (dstRect.left * scaleX).toInt()
        val top = (dstRect.top * scaleY).toInt()
        val params = layoutParams as ViewGroup.LayoutParams

        params.width = videoWidth
        params.height = videoHeight

        (params as ViewGroup.MarginLayoutParams).setMargins(left, top, 0, 0)

        layoutParams = params
        transformMatrix.set(videoMatrix)
        setTransform(transformMatrix)
        requestLayout()
        invalidate()
    }

    fun release() {
        // Until the next playClip creates a new player, play, seek and reset do nothing.
        player?.release()
        player = null
    }
}
