/*
 * Builds one parameter map for a blend operation, covering texture, draw mode, mask and whether
 * the mask was edited.
 */
package app.operation.params

import com.ixlevia.telmelix.data.BlendAlgorithmCookie
import com.ixlevia.telmelix.data.Operation

class BlendParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookie = operation.cookie() as? BlendAlgorithmCookie ?: return emptyList()

        return listOf(mutableMapOf<String, String>().apply {
            put("texture_id", cookie.textureId.toString())
            // blend_id carries the cookie's draw mode index.
            put("blend_id", cookie.drawModeIndex.toString())
            put("mask_id", cookie.maskCookie.maskId.toString())
            // is_mask_edited is "true" only when an undo history exists and holds at least one
            // entry; a null or empty history gives "false".
            put(
                "is_mask_edited",
                (cookie.maskCookie.undoHistory != null && cookie.maskCookie.undoHistory.isNotEmpty()).toString()
            )
        })
    }
}
