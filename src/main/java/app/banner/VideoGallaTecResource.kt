/*
 * Banner resource holding the media source built after BannerCache caches a video.
 */
package app.banner

import androidx.media3.exoplayer.source.MediaSource

data class VideoGallaTecResource(
    val mediaSource: MediaSource
) : BannerResource
