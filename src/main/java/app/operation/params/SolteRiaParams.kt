/*
 * Describes how a background was replaced, in a single map. Clone cookies are first converted into
 * SolteRiaCookies, so both kinds go through the same checks. The background source is
 * picked by a fixed priority: preset name, gradient, texture, blur, radial blur, then plain color.
 * Only the first match is reported.
 */
package app.operation.params

import com.ixlevia.cloningstamp.components.CloneCookie
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.TextureRepository

class SolteRiaParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val c = operation.cookie()
        // Any cookie that is neither type gives an empty list.
        if (c !is SolteRiaCookies && c !is CloneCookie) return emptyList()
        val cookie = if (c is CloneCookie) {
            SolteRiaCookies.fromCloneCookies(c)
        } else {
            c as SolteRiaCookies
        }

        val map = LinkedHashMap<String, String>()

        // "true" when any history entry is an enhanced segmentation task. An empty history gives
        // "false".
        map["enhanced"] = cookie.history.any { a -> a is SegmentationTask && a.isEnhanced }.toString()

        if (!cookie.presetName.isNullOrEmpty()) {
            map["type"] = "preset"
            map["name"] = cookie.presetName.toString()
        } else if (GradientManager.isGradientId(cookie.textureId)) {
            map["type"] = "gradient"
            map["id"] = cookie.textureId.toString()
        } else if (cookie.textureId > -1) {
            // Remote textures carry the search query only when one was stored, and no id.
            if (TextureRepository.isRemoteId(cookie.textureId)) {
                map["type"] = "PX file texture"
                cookie.pixabaySearchQuery?.let {
                    map["search_query"] = it
                }
            } else if (TextureRepository.isCustomId(cookie.textureId)) {
                // Custom textures report only their origin, with no id.
                map["type"] = if (cookie.textureFromText2Image) "text2image" else "users file texture"
            } else {
                if (TextureRepository.isBuiltIn(cookie.textureId)) {
                    map["type"] = "assets texture"
                    map["id"] = cookie.textureId.toString()
                } else {
                    val packId = TextureRepository.getInstance().getPackIdOf(cookie.textureId)
                    // Pack type 7 is reported as "background pack", and any other type as "texture
                    // pack".
                    map["type"] = if (AppCore.getPackManager<PackItem<*>, Any>().findTypeById(packId) == 7) {
                        "background pack"
                    } else {
                        "texture pack"
                    }
                    map["id"] = cookie.textureId.toString()
                    map["packId"] = packId.toString()
                }
            }
        } else if (cookie.blurLevel > -1) {
            map["type"] = "blur"
            map["value"] = cookie.blurLevel.toString()
        } else if (cookie.radialBlurAngle > -1) {
            map["type"] = "radial blur"
            map["value"] = cookie.radialBlurAngle.toString()
        } else {
            map["type"] = "color"
            // The final fallback when no other source is set. For example, opaque white 0xFFFFFFFF
            // gives "#FFFFFFFF".
            map["value"] = "#%08X".format(cookie.backgroundColor)
        }


        return listOf(map)
    }
}
