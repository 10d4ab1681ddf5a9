/*
 * Reports a video effect's id, zoom scale and duration in one parameter map, all read from the
 * effect cookie nested inside a segmentation cookie.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.VideoEffectSegmentationCookie

class VideoEffectParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val videoEffectCookies = operation.cookie() as? VideoEffectSegmentationCookie ?: return emptyList()

        return listOf(mutableMapOf<String, String>().apply {
            put("video_effect_id", videoEffectCookies.videoEffectCookie.videoId.toString())
            // zoom_level carries the nested cookie's scale value.
            put("zoom_level", videoEffectCookies.videoEffectCookie.scale.toString())
            put("duration", videoEffectCookies.videoEffectCookie.duration.toString())
        })
    }
}
