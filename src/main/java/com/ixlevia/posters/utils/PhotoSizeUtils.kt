/*
 * Reads video properties such as frame rate, duration, dimensions and single frames, and detects
 * whether a uri is a video, using Android's MediaExtractor and MediaMetadataRetriever.
 * createRetriever is the shared entry point: it opens a retriever through a PhotoPathDataSource
 * when a PackKey is given, otherwise by path or uri, and returns null when opening throws. The
 * FromPath helpers and getVideoFrame create a retriever, read from it and release it, while
 * getDuration and getVideoSize work on a retriever the caller owns and releases. The path-based
 * helpers fall back to 0, an all-zero size or a null frame.
 */
package com.ixlevia.posters.utils

import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import player.PhotoPathDataSource
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.packs.PackKey
import paths.PathResolver
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

object PhotoSizeUtils {
    @Throws(IOException::class)
    fun getFrameRate(path: String): Int {
        var frameRate = 0
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            val trackCount = extractor.getTrackCount()
            for (i in 0 until trackCount) {
                val trackFormat = extractor.getTrackFormat(i)
                val mime = trackFormat.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("video/") == true) {
                    if (trackFormat.containsKey("frame-rate")) {
                        frameRate = trackFormat.getInteger("frame-rate")
                    }
                }
            }
        } finally {
            extractor.release()
        }

        return frameRate
    }

    /**
     * time is in milliseconds and is converted to the microseconds getFrameAtTime expects; the
     * frame is scaled to pw by ph with BitmapLoader.fitBitmap. Returns null when no retriever can
     * be created or extraction throws.
     */
    fun getVideoFrame(photoPath: PhotoPath, pw: Int, ph: Int, time: Long, key: PackKey?): Bitmap? {
        createRetriever(photoPath, key)?.let { retriever ->
            val frame = try {
                // On API 28 and later, time 0 reads the first frame by index instead of by
                // timestamp.
                if (time == 0L && Build.VERSION.SDK_INT >= 28) {
                    retriever.getFrameAtIndex(0)
                } else {
                    retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
                }
            } catch (ex: Exception) {
                null
            } finally {
                // The retriever is released whether or not extraction succeeded.
                retriever.release()
            }

            return frame?.let {
                 BitmapLoader.fitBitmap(frame, pw, ph, false, null, false)
            }
        }

        return null
    }

    fun getDuration(retriever: MediaMetadataRetriever): Long {
        // Duration in milliseconds, or 0 when the metadata is absent.
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
    }

    fun getDurationFromPath(photoPath: PhotoPath, key: PackKey?): Long {
        var duration = 0L

        createRetriever(photoPath, key)?.let {
            duration = getDuration(it)
            it.release()
        }

        return duration
    }

    /**
     * Returns {width, height} in display orientation, scaled so the longer side equals side when
     * side is not 0; 1920x1080 with rotation 90 becomes 1080x1920, and with side 960 dx is 2.0,
     * giving 540x960. Missing width, height or rotation metadata throws through the !! calls.
     */
    fun getVideoSize(retriever: MediaMetadataRetriever, side: Int): IntArray {
        var width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
        var height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()

        val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
        if (rotation == 90 || rotation == 270) {
            val swap = width
            width = height
            height = swap
        }
        if (side != 0) {
            val dx = max(width, height).toFloat() / side
            width = (width / dx).roundToInt()
            height = (height / dx).roundToInt()
        }
        return intArrayOf(width, height)
    }

    fun getVideoSizeFromPath(photoPath: PhotoPath, side: Int = 0, key: PackKey? = null): IntArray {
        // Stays {0, 0} when no retriever can be created or the size can't be read.
        var size = intArrayOf(0, 0)
        createRetriever(photoPath, key)?.let {
            try {
                size = getVideoSize(it, side)
            } catch (ex: Exception) {
            } finally {
                it.release()
            }
        }
        return size
    }

    /**
     * {width, height} of the picture at photoPath: of its video when it is one (by its file
     * extension), else of the image, read through packKey when given.
     */
    fun getPhotoSize(photoPath: PhotoPath, packKey: PackKey? = null): IntArray {
        val name = if (photoPath.uri.isNullOrEmpty()) photoPath.path ?: "" else photoPath.uri
        return if (MediaUriChecker.isVideo(Uri.parse(name))) {
            getVideoSizeFromPath(photoPath, 0, packKey)
        } else {
            BitmapLoader.getImageBoundsWithPack(photoPath, 0, packKey)
        }
    }

    @Throws(IOException::class)
    fun isVideoUri(uri: Uri): Boolean {
        var isVideo: Boolean
        val type = AppCore.getAppContext().contentResolver.getType(uri)
        if (type != null && type.contains("video")) {
            isVideo = true
        } else {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(AppCore.getAppContext(), uri)
                val hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)
                isVideo = hasVideo == "yes" || hasVideo == "true"
            } catch (ex: Exception) {
                isVideo = false
            } finally {
                retriever.release()
            }

        }

        return isVideo
    }

    /**
     * The caller owns the returned retriever and releases it. With a key, data is read through
     * PhotoPathDataSource; without one, a non-empty uri on photoPath is opened directly, otherwise
     * the plain path is tried and, if that throws, the path is resolved with PathResolver and
     * opened by its uri.
     */
    fun createRetriever(photoPath: PhotoPath, key: PackKey?): MediaMetadataRetriever? {
        val retriever = MediaMetadataRetriever()
        try {
            if (key != null) {
                retriever.setDataSource(PhotoPathDataSource(photoPath, key))
            } else {
                if (photoPath.uri.isNullOrEmpty()) {
                    try {
                        retriever.setDataSource(photoPath.path)
                    } catch (ex: Exception) {
                        val photoFile = PathResolver.resolve(photoPath.path)
                        photoFile?.let {
                            retriever.setDataSource(AppCore.getAppContext(), Uri.parse(it.uri.toString()))
                        } ?: throw ex
                    }
                } else {
                    retriever.setDataSource(AppCore.getAppContext(), Uri.parse(photoPath.uri))
                }
            }

            return retriever

        } catch (ex: Exception) {
            retriever.release()
            return null
        }
    }

}
