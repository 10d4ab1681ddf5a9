package com.ixlevia.posters.utils

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever

/**
 * Reads the duration and frame rate of a video file.
 */
object VideoMetadata {
    private const val DEFAULT_FRAME_RATE = 30

    /**
     * The duration in milliseconds, or 0 when the retriever doesn't know it.
     */
    @JvmStatic
    fun getDuration(retriever: MediaMetadataRetriever): Long =
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L

    /**
     * The frame rate of the file's first video track; 30 when the track doesn't give one.
     */
    @JvmStatic
    fun getFrameRate(path: String): Int {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getInteger(MediaFormat.KEY_FRAME_RATE)
                }
            }
        } finally {
            extractor.release()
        }
        return DEFAULT_FRAME_RATE
    }
}
