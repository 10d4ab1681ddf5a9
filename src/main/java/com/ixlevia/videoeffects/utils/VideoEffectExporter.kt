/*
 * Renders a still bitmap, an optional effect clip and animated overlay layers into an MP4 file on
 * a thread of its own. start() runs run(), which prepares a Looper, builds the transcoder pipeline
 * in exportVideo and then loops until a finish, error or cancel callback quits it. Overlay frames
 * come from an OverlayAnimationRenderer running on a further thread and reach the transcoder
 * through FrameBitmapSource. A renderer failure is stored in error and cancels encodeFuture. Files
 * created along the way are listed in tempFiles and removed in each terminal callback.
 */
package com.ixlevia.videoeffects.utils

import android.graphics.Bitmap
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import com.ixlevia.clipstudio.data.Interval
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.packs.PackInputStream
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.telmelix.utils.resultbuilder.OverlayPage
import com.ixlevia.posters.utils.VideoMetadata
import com.ixlevia.videoeffects.data.VideoEffectPackage
import com.ixlevia.videoeffects.data.cookie.VideoEffectCookie
import com.otaliastudios.transcoder.common.TrackType
import timeline.Cookie
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Future
import kotlin.math.ceil
import kotlin.math.min
import app.poster.render.OverlayAnimationRenderer

class VideoEffectExporter(
    private val bitmap: Bitmap,
    private val cookie: VideoEffectCookie?,
    private var layerCookiesWithMask: Map<Cookie, Bitmap?>,
    private val duration: Long,
    private val listener: ExportListener
) : Runnable {
    private val outputDir = FileIOTools.getDataDirWithFreeSpaceCheck(AppCore.getAppContext())
    private val tempFiles = ArrayList<File>()
    /**
     * Sum of every layer's animation duration in ms, with 0 for a layer without animation; it
     * lengthens the overlay interval and the padding tracks.
     */
    private val totalAnimationDuration = layerCookiesWithMask.keys.sumOf { it.animation?.duration ?: 0 }
    private val layers = layerCookiesWithMask.keys.toList()
    /**
     * Written on the export thread, but read by cancel() on the caller's thread and by the
     * renderer thread, hence volatile.
     */
    @Volatile
    private var encodeFuture: Future<Void>? = null
    @Volatile
    private var cancelled = false
    /**
     * Set at the start of run(); exportVideo needs it non-null for Handler(looper!!).
     */
    private var looper: Looper? = null
    /**
     * Set by the renderer thread and read by the cancel callback, which then reports it through
     * onError instead of onCanceled.
     */
    @Volatile
    private var error: Throwable? = null

    interface ExportListener {
        fun onProgress(progress: Int)
        fun onFinished(path: String, timeMs: Long)
        fun onError(error: Throwable)
        fun onCanceled()
    }

    /**
     * Times are in ms and are multiplied by 1000 when passed to the builder. Example with
     * showBeforeAnimation, duration 5000 and 1200 ms of animation: startTime 2000 and
     * videoStartTime 5000. Each layer then spans from its own start plus 5000 up to 8200. The
     * renderer covers 0..8200, frames are placed from 5000000, and the padding tracks last
     * 3200000.
     */
    private fun addOverlayTracks(
        width: Int,
        height: Int,
        audio: Boolean,
        frameRate: Int,
        isSegment: Boolean,
        transcoder: cm.c_2.a_2
    ) {
        if (layers.isNotEmpty()) {
            // 3000 ms with no effect cookie, 500 when overlays follow the clip start, 2000 when
            // the clip plays before them.
            val startTime = if (cookie == null)
                3000L
            else if (!cookie.showBeforeAnimation) 500L else 2000L
            val videoStartTime =
                if (cookie != null && cookie.showBeforeAnimation && !isSegment) duration else 0L

            // Here cookie is each layer, shadowing the field. The intervals are changed in place,
            // so each export must call this method only once.
            layers.forEach { cookie ->
                cookie.interval?.apply {
                    timeStart += videoStartTime
                    timeEnd = this@VideoEffectExporter.duration + totalAnimationDuration + (startTime)
                }
            }

            val frameBuilder = OverlayAnimationRenderer(
                OverlayPage(width, height, layers),
                layerCookiesWithMask,
                "uuid",
                Interval(0L, startTime + duration + totalAnimationDuration),
                frameRate
            )
            // The renderer produces frames on its own thread; runFrameBuilder turns a thrown
            // Exception into a stored error and a cancelled encode.
            Thread { runFrameBuilder(frameBuilder, this) }.start()
            val frameSource = FrameBitmapSource(frameBuilder)

            transcoder.b(
                qm.b_2(
                    frameSource,
                    3,
                    videoStartTime * 1000L,
                    -1L
                )
            )

            // A segment effect gets no blank video padding for the animation time.
            if (!isSegment)
                transcoder.a(
                    TrackType.VIDEO,
                    pm.c_2(
                        (totalAnimationDuration + startTime) * 1000L,
                        width,
                        height,
                        25
                    )
                )

            if (audio)
                transcoder.a(
                    TrackType.AUDIO,
                    pm.b_2((totalAnimationDuration + startTime) * 1000L)
                )
        }
    }

    // Hands out the renderer's frames, waiting until the next one is ready
    private class FrameBitmapSource(private val renderer: OverlayAnimationRenderer) : pm.a_2 {

        override fun a(): Bitmap? {
            if (!renderer.waiting) {
                renderer.frameReleased = true
            }
            while (!renderer.waiting) {
                Thread.sleep(5)
            }
            return renderer.getFrameBitmap(false)
        }
    }

    private fun deleteTempFiles() {
        tempFiles.forEach {
            FileIOTools.removeFile(AppCore.getAppContext(), it.path)
        }
    }

    private fun exportVideo() {
        val startTime = System.currentTimeMillis()
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height

        var bitmapToProcess = bitmap
        var width = originalWidth
        var height = originalHeight

        val maxLongSide = 1920
        val maxShortSide = 1080

        // Downscales so that the long side fits 1920 and the short side fits 1080, using the
        // stricter ratio. Example: 2160x3840 gives ratios 2 and 2, so the output is 1080x1920.
        if (maxOf(width, height) > maxLongSide || minOf(width, height) > maxShortSide) {
            val longSideScale = maxOf(width, height).toFloat() / maxLongSide
            val shortSideScale = minOf(width, height).toFloat() / maxShortSide
            val scale = maxOf(longSideScale, shortSideScale)

            width = (width / scale).toInt() * 2 / 2
            height = (height / scale).toInt() * 2 / 2
        }

        if (width != originalWidth || height != originalHeight) {
            bitmapToProcess = Bitmap.createScaledBitmap(bitmap, width, height, true)

            val scaledMask = HashMap<Cookie, Bitmap?>(layerCookiesWithMask.size)
            // A mask is kept when it is null or when either of its sides already equals the new
            // size. Otherwise it is scaled to exactly width x height.
            layerCookiesWithMask.forEach { (cookie, bitmap) ->
                if (bitmap == null ||
                    (bitmap.width == width || bitmap.height == height)
                ) {
                    scaledMask[cookie] = bitmap
                } else {
                    val newWidth = width
                    val newHeight = height
                    scaledMask[cookie] = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
                }
            }
            layerCookiesWithMask = scaledMask
        }

        val outputPath = File(outputDir, FileIOTools.getNewFileName() + ".mp4").also { file ->
            tempFiles.add(file)
        }.absolutePath

        // Rounds down to even dimensions for the encoder, so 1081 becomes 1080.
        val outputWidth = bitmapToProcess.width / 2 * 2
        val outputHeight = bitmapToProcess.height / 2 * 2

        val builder = cm.a_2
            .b(outputPath)
        val frameRate: Int
        if (cookie != null) {
            // The effect clip is copied out of its pack through PackInputStream into a temporary
            // file, with a key only when FULL_VERSION is off. Progress 1 is reported once the copy
            // is done.
            val videoEffectPackage = AppCore.getPackManager<PackItem<*>, Any>().getPackage(cookie.videoId) as VideoEffectPackage

            val path: PhotoPath = PhotoPath.create(videoEffectPackage.sourcePath)
            val key: PackKey? = if (!FeatureFlags.FULL_VERSION) {
                PackKey(NDKBridge().getKey(cookie.videoId).toByteArray())
            } else {
                null
            }

            val videoFile = File(outputDir, FileIOTools.getNewFileName())
            videoFile.createNewFile()

            val inputStream = FileIOTools.openStream(AppCore.getAppContext(), path)
            FileIOTools.copy(
                PackInputStream(inputStream, key),
                FileOutputStream(videoFile)
            )

            tempFiles.add(videoFile)
            listener.onProgress(1)

            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(videoFile.path)
            // This local is the clip's own length and shadows the field; this.duration remains the
            // requested export length.
            val duration = VideoMetadata.getDuration(mmr)
            val url = videoFile.path
            frameRate= VideoMetadata.getFrameRate(url)
            mmr.release()

            // The number of clip repeats needed to cover the export. For example, an export of
            // 7000 with a clip of 3000 gives 3.
            val loops = ceil(this.duration.toFloat() / duration).toInt()
            val effectType = videoEffectPackage.descriptor!!.type
            val isAudio = videoEffectPackage.descriptor!!.hasAudio() && cookie.audioEnabled
            // Passed unchanged to every clip segment below; only the "multiply" type gets 35000.
            val blankDuration = if (effectType == "multiply") 35000L else 0L

            val isSegment = videoEffectPackage.descriptor?.type == "segment"

            // Overlays come before the clip tracks unless the clip is meant to play before them.
            // The check at the later call is the exact complement, so overlays are added once.
            if (!cookie.showBeforeAnimation || isSegment)
                addOverlayTracks(outputWidth, outputHeight, isAudio, frameRate, isSegment, builder)

            // Split-track clips play once, trimmed to the export length plus 50 ms. Any remainder
            // over 100 ms is filled with blank video; for example, a 4000 clip in a 6000 export
            // leaves 2000 of blank.
            if (videoEffectPackage.descriptor?.isSplitTrack == true) {
                    val clipSource = pm.k_2(
                        pm.i_2(videoFile.path), pm.e_2.b_2(cookie.scale, cookie.offsetX, cookie.offsetY),
                        effectType
                    )

                    val loopDuration = min(duration, this@VideoEffectExporter.duration + 50)
                    builder.a(TrackType.VIDEO, pm.d_2(clipSource, blankDuration, loopDuration * 1000L))

                    if (isAudio)
                        builder.a(TrackType.AUDIO, pm.d_2(clipSource, blankDuration, loopDuration * 1000L))

                    if (this@VideoEffectExporter.duration - loopDuration > 100)
                        builder.a(TrackType.VIDEO, pm.c_2((this@VideoEffectExporter.duration - loopDuration) * 1000L, outputWidth, outputHeight, 25))
            }
            else if (loops > 1) {
                // Each full repeat gets a fresh clip source of the clip's whole length, with audio
                // added alongside when it is enabled.
                for (i in 1 until loops) {
                    val clipSource = pm.k_2(
                        pm.i_2(videoFile.path), pm.e_2.b_2(cookie.scale, cookie.offsetX, cookie.offsetY),
                        effectType
                    )

                    builder.a(TrackType.VIDEO, pm.d_2(clipSource, blankDuration, duration * 1000L))
                    if (isAudio)
                        builder.a(TrackType.AUDIO, pm.d_2(clipSource, blankDuration, duration * 1000L))
                }
                val clipSource = pm.k_2(
                    pm.i_2(videoFile.path), pm.e_2.b_2(cookie.scale, cookie.offsetX, cookie.offsetY),
                    effectType
                )
                // The last repeat covers only what is left. In the 7000 and 3000 example that is
                // min(3000, 7000 - 6000) = 1000; a remainder of 100 ms or less is dropped.
                val lastDuration = min(duration, this@VideoEffectExporter.duration - (loops - 1) * duration)
                if (lastDuration > 100) {
                    builder.a(TrackType.VIDEO, pm.d_2(clipSource, blankDuration, lastDuration * 1000L))
                    if (isAudio)
                        builder.a(TrackType.AUDIO, pm.d_2(clipSource, blankDuration, lastDuration * 1000L))
                }
            } else {
                val clipSource = pm.k_2(
                    pm.i_2(videoFile.path), pm.e_2.b_2(cookie.scale, cookie.offsetX, cookie.offsetY),
                    effectType
                )
                // Here the clip is at least as long as the export, so it is trimmed to the export
                // length plus 50 ms.
                val loopDuration = min(duration, this@VideoEffectExporter.duration + 50)
                builder.a(TrackType.VIDEO, pm.d_2(clipSource, blankDuration, loopDuration * 1000L))
                if (isAudio)
                    builder.a(TrackType.AUDIO, pm.d_2(clipSource, blankDuration, loopDuration * 1000L))
            }

            if (cookie.showBeforeAnimation && !isSegment) {
                addOverlayTracks(outputWidth, outputHeight, isAudio, frameRate, false, builder)
            }

            if (isSegment) {
                builder.b(qm.a_2(bitmapToProcess, 2))
            } else {
                builder.d(bitmapToProcess)
            }
        } else {
            // With no effect cookie, only overlays and the bitmap are encoded, without audio and
            // at 25 fps.
            addOverlayTracks(outputWidth, outputHeight, false, 25, false, builder)
            builder.d(bitmapToProcess)
            frameRate = 25
        }

        val videoFormat = om.a_2(outputWidth, outputHeight, MediaFormat.MIMETYPE_VIDEO_AVC)
        val encoderConfigBuilder = rm.d_2.a_2(videoFormat)

        // A frame rate of 0 from the clip metadata falls back to 25.
        builder.g(encoderConfigBuilder.c(if(frameRate==0)25 else frameRate).b())
            .e(object : cm.b_2 {
                override fun c(progress: Double) {
                    // Maps encoder progress 0..1 onto 1..99, leaving 1 for the finished copy step.
                    if (!cancelled) listener.onProgress(1 + (progress * 98).toInt())
                }

                // Each terminal callback removes the temp files and quits the looper, which lets
                // run() return.
                override fun a(i: Int) {
                    if (!cancelled) listener.onFinished(outputPath, System.currentTimeMillis() - startTime)
                    deleteTempFiles()
                    quitLooper()
                }

                override fun d(exception: Throwable) {
                    if (!cancelled) listener.onError(exception)
                    deleteTempFiles()
                    quitLooper()
                }

                // The cancel callback is also reached after a renderer failure, and then reports
                // that error instead of a cancel.
                override fun b() {
                    val renderError = error
                    if (renderError != null) listener.onError(renderError) else listener.onCanceled()
                    deleteTempFiles()
                    quitLooper()
                }
            })
            .f(Handler(looper!!)).h().also {
                encodeFuture = it
                if (cancelled || error != null) it.cancel(true)
            }
    }

    private fun quitLooper() {
        looper?.quit()
    }

    /**
     * The cancel callback quits the looper, which lets Looper.loop() in run() return and ends the
     * export thread.
     */
    fun cancel() {
        // The flag is set first, so progress, finish and error reports stop even if the encode has
        // not started yet.
        cancelled = true
        encodeFuture?.cancel(true)
    }

    fun start() {
        Thread(this).start()
    }

    /**
     * Looper.loop() blocks until a finish, error or cancel callback quits the looper. Exceptions
     * thrown during setup are reported through onError after the temp files are
     * removed.
     */
    override fun run() {
        Looper.prepare()
        looper = Looper.myLooper()
        try {
            exportVideo()
            Looper.loop()
        } catch (e: Throwable) {
            dx.a_2.a.d("::::Error: %s",e.toString())
            deleteTempFiles()
            listener.onError(e)
            error = null
            quitLooper()
        }
    }

    companion object {
        /**
         * Only Exception is caught. If the future does not exist yet, exportVideo sees error and
         * cancels the encode once the future is created.
         */
        private fun runFrameBuilder(frameBuilder: OverlayAnimationRenderer, exporter: VideoEffectExporter) {
            try {
                frameBuilder.run()
            }catch (e: Exception){
                exporter.error = e
                exporter.encodeFuture?.cancel(true)
            }
        }
    }
}
