/*
 * Produces one parameter map per sticker in the cookie, pairing each sticker id with its pack id
 * from the sticker store.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie
import com.ixlevia.telmelix.utils.StickersStore

class StickerParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie() as? StickerOperationCookie ?: return emptyList()
        // A cookie with no stickers gives an empty list, the same result as a cookie of the wrong
        // type.
        return cookies.svgCookies.map {
            mutableMapOf<String, String>().apply {
                put("sticker_id", it.id.toString())
                put("sticker_pack_id", StickersStore.getInstance().findPackIdFor(it.id).toString())
            }
        }
    }
}
