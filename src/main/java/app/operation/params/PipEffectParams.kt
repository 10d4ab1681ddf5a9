package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PIPEffectCookies
import app.effects.FrameIdTable
import app.effects.PipEffectStore
import java.util.Locale

/**
 * Reports a PIP effect's id, plus its pack id when the effect is not in frames mode. Other cookie
 * types yield an empty list.
 */
class PipEffectParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie()
        if (cookies !is PIPEffectCookies) return emptyList()
        val e = LinkedHashMap<String, String>()
        if (cookies.isModeFrames) {
            // Frames mode adds a "frame_" prefix, for example id 12 gives "frame_12", and writes
            // no pack id.
            e["effect_id"] = String.format(Locale.ENGLISH, "frame_%d", cookies.id)
        } else {
            e["effect_id"] = cookies.id.toString()
            var packId = PipEffectStore.instance.findPackIdForItem(cookies.id)
            // A negative result from PipEffectStore means it found no pack, so FrameIdTable is
            // asked instead. That value is written even if it is also negative.
            if (packId < 0) {
                packId = FrameIdTable.getInstance().getPackIdForItem(cookies.id)
            }
            e["effect_pack_id"] = packId.toString()
        }
        return listOf(e)
    }
}
