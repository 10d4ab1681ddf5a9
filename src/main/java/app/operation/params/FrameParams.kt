/*
 * Reports the frame id, taking it from either a frame cookie or a bare Int cookie, and adds the
 * frame's pack id when the lookup finds one.
 */
package app.operation.params

import com.ixlevia.telmelix.data.FrameCookies
import com.ixlevia.telmelix.data.Operation
import app.effects.FrameIdTable

class FrameParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookie = operation.cookie()
        // Any other cookie, including null, maps to 0, which gives frame_id "0" and no pack
        // lookup, so this provider still returns one map.
        val frameId = when (cookie) {
            is FrameCookies -> cookie.id
            is Int -> cookie
            else -> 0
        }

        return listOf(mutableMapOf<String, String>().apply {
            put("frame_id", frameId.toString())
            if (frameId > 0) {
                val packId = FrameIdTable.getInstance().getPackIdForItem(frameId)
                if (packId > 0) {
                    put("frame_pack_id", packId.toString())
                }
            }
        })
    }
}
