/*
 * Turns a text operation's cookie into a list of string maps, one per text layer, for reporting.
 * get() writes the per-layer flags and ids itself, then calls the three put helpers in turn to add
 * fill, border and background keys to the same map. The maps are LinkedHashMaps, so keys keep
 * their insertion order. Any other cookie type yields an empty list.
 */
package app.operation.params

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import app.crypto.StringCipher
import java.util.Locale

class TextParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie()
        if (cookies !is MultiTextCookie) return emptyList()
        // Read once per call, so the "t" key is either added for every layer or left out of every
        // layer.
        val usedAuth = (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).isUseTLogging
        return cookies.textCookieList.map { t -> LinkedHashMap<String, String>().also { a ->
            a["mask_used"] = (if (cookies.maskAlgorithmCookie != null) "1" else "0")
            if (usedAuth)
                // The key passed to StringCipher.encrypt is built from the layer's font id, so
                // each layer is handled with its own key.
                a["t"] = StringCipher.encrypt(String.format(Locale.US, "0102%d1505", t.fontId), t.text)
            a["text_mask_id"] = t.maskId.toString()
            a["text_font_id"] = t.fontId.toString()
            a["text_font_pack_id"] = AppCore.getEditorCore().getPackIdForFont(t.fontId).toString()
            a["text_length"] = t.text.length.toString()
            a["text_lines_count"] = t.linesCount.toString()
            a["text_shadow_used"] = (if (t.shadowRadius > 0) "1" else "0")
            a["text_glow_used"] = (if (t.glowSizeProgress > 0) "1" else "0")
            a["text_is_vertical"] = (if (t.isVertical) "1" else "0")
            a["text_is_flip_v"] = (if (t.isFlipVertical) "1" else "0")
            a["text_is_flip_h"] = (if (t.isFlipHorizontal) "1" else "0")
            // Written as "true"/"false" rather than "1"/"0", and "true" only when charColors is
            // non-null and holds at least one entry.
            a["is_color_text_used"] = (t.charColors != null && t.charColors!!.size > 0).toString()
            a["is_line_spacing_used"] = (if (t.isLineSpacingUsed) "1" else "0")
            a["is_letter_spacing_used"] = (if (t.isLetterSpacingUsed) "1" else "0")
            a["is_mirror_used"] = (if (t.isMirrorMode) "1" else "0")
            a["animation_id"] = (if (t.hasAnimation()) t.animation?.type?.ordinal.toString() else "-1")
            // The first block's assignment returns Unit, which is non-null, so the fallback runs
            // only when textPathCookie is null.
            t.textPathCookie?.let {
                a["text_path_id"] = it.textPathId.toString()
            } ?: let {
                a["text_path_id"] = "not used"
            }
            putTextFillParams(t, a)
            putBorderParams(t, a)
            putDrawTypeParams(t, a)
        } }
    }

    /**
     * Picks one fill key by priority: texture, then gradient, then plain color. For example,
     * textureId 5 with gradientId 3 writes only text_texture "5".
     */
    private fun putTextFillParams(t: TextCookie, a: MutableMap<String, String>) {
        if (t.textureId != -1)
            a["text_texture"] = t.textureId.toString()
        else if (t.gradientId != -1)
            a["text_gradient"] = t.gradientId.toString()
        else
            a["text_color"] = String.format(Locale.ENGLISH, "#%08X", t.fontColor)
    }

    /**
     * The width is always written. The texture, gradient or color key follows only for a positive
     * width, with the same priority as the text fill.
     */
    private fun putBorderParams(t: TextCookie, a: MutableMap<String, String>) {
        a["text_border_width"] = t.borderSize.toString()
        if (t.borderSize <= 0) return
        if (t.borderTextureId != -1)
            a["text_border_texture"] = t.borderTextureId.toString()
        else if (t.borderGradientId != -1)
            a["text_border_gradient"] = t.borderGradientId.toString()
        else
            a["text_border_color"] = String.format(Locale.ENGLISH, "#%08X", t.borderColor)
    }

    private fun putDrawTypeParams(t: TextCookie, a: MutableMap<String, String>) {
        // A null draw type adds no background keys at all.
        val type = t.drawType ?: return
        when (type) {
            DrawFigureBgHelper.DrawType.COLOR -> {
                // A COLOR background with ShapeType.NONE is reported as "none", with no shape or
                // color.
                if (t.shapeType != DrawFigureBgHelper.ShapeType.NONE) {
                    a["text_shape"] = t.shapeType.toString()
                    a["text_bg_color"] = String.format(Locale.ENGLISH, "#%08X", t.backgroundColor)
                    a["text_by_type"] = "color"
                } else {
                    a["text_by_type"] = "none"
                }
            }
            DrawFigureBgHelper.DrawType.SVG -> {
                a["text_by_type"] = "svg"
                a["text_bubble"] = t.bubbleId.toString()
                a["text_bubble_color"] = String.format(Locale.ENGLISH, "#%08X", t.bubbleColor)
            }
            DrawFigureBgHelper.DrawType.IMAGE -> {
                if (t.backgroundTextureId != -1) {
                    a["text_by_type"] = "image"
                    a["text_bg_texture"] = t.backgroundTextureId.toString()
                } else {
                    a["text_by_type"] = "color"
                    a["text_bg_color"] = String.format(Locale.ENGLISH, "#%08X", t.backgroundColor)
                }
            }
            DrawFigureBgHelper.DrawType.BLUR -> {
                a["text_by_type"] = "blur"
                a["text_bg_blur_radius"] = t.backgroundBlurRadius.toString()
            }
        }
    }
}
