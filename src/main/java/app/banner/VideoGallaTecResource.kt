/*
 * Banner resource holding the media source built after BannerCache caches a video.
 */
package app.banner

import androidx.media3.exoplayer.source.r_2

data class VideoGallaTecResource(
    val mediaSource: r_2
) : BannerResource
