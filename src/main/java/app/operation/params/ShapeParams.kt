package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ShapeCookie
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.TextureRepository
import java.util.Locale

/**
 * Reports a shape's id, alpha and fill in one map. The fill is chosen as blur, texture or color,
 * and a texture is further classified by its id range.
 */
class ShapeParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie()
        if (cookies !is ShapeCookie) return emptyList()
        val e = LinkedHashMap<String, String>()
        e["shape_id"] = cookies.shapeId.toString()
        e["shape_alpha"] = cookies.textureAlpha.toString()

        // A blurLevel of exactly -1f means no blur, so texture or color is reported. Any other
        // value is reported as blur, even when a texture is also set.
        if (cookies.blurLevel == -1f) {
            if (cookies.textureId != -1) {
                val id = cookies.textureId
                // The checks run in order: gradient (custom or not), then custom file, then source
                // or pack-range file, then generic texture. The first match wins, so a gradient id
                // is never classed as a file.
                e["shape_fill"] = if (GradientManager.isGradientId(id)) {
                    if (GradientManager.isCustomGradientId(id)) "user gradient" else "gradient"
                } else if (TextureRepository.isCustomId(id)) {
                    "user file"
                } else if (TextureRepository.isSourceId(id) || TextureRepository.isInPackRange(id)) {
                    "file"
                } else {
                    "texture"
                }
                e["shape_texture_id"] = id.toString()
            } else {
                // A textureId of -1 means a solid color, formatted as eight uppercase hex digits.
                e["shape_fill"] = "color"
                e["shape_color"] = String.format(Locale.ENGLISH, "#%08X", cookies.color)
            }
        } else {
            e["shape_fill"] = "blur"
            e["shape_blur"] = cookies.blurLevel.toString()
        }

        return listOf(e)
    }
}
