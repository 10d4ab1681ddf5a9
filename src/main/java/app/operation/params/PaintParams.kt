package app.operation.params

import com.ixlevia.telmelix.data.FigureCookies
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PaintCookies
import com.ixlevia.telmelix.data.PaintPath
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager
import app.constants.StringConstants

/**
 * Summarises a paint operation in a single map. It collects the brush ids of bitmap brush paths
 * and the packs they belong to, and lists the figure types when figures are present.
 */
class PaintParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie()
        if (cookies !is PaintCookies) return emptyList()
        val e = LinkedHashMap<String, String>()

        val brushIds = ArrayList<Int>()
        val bitmapPack = ArrayList<Int>()

        // Brush ids keep path order and duplicates, while pack ids are deduplicated. For example,
        // brushes 7, 7, 9 in packs 3, 3, 0 give "7,7,9" and "3".
        cookies.arrayListPaintPath.filter { it.isBitmapBrush() }.forEach { p ->
            val id = p.brushId
            brushIds.add(id)

            val packId = BitmapBrushManager.getInstance().findPackId(id)
            // Pack ids that are zero or negative are skipped.
            if (packId > 0 && !bitmapPack.contains(packId)) {
                bitmapPack.add(packId)
            }
        }

        // bitmap_pack_ids is left out entirely when no pack was found, while bitmap_brush_id falls
        // back to "-1".
        if (bitmapPack.size > 0) {
            e["bitmap_pack_ids"] = bitmapPack.joinToString(",")
        }

        e["bitmap_brush_id"] = if (brushIds.size == 0) "-1" else brushIds.joinToString(",")
        cookies.figures?.let { f -> e["figures"] = f.joinToString(StringConstants.FIGURES_SEPARATOR) { it.describeFigure() } }

        return listOf(e)
    }

    /**
     * Only brushToolType 2 counts as a bitmap brush.
     */
    private fun PaintPath.isBitmapBrush() = this.brushToolType == 2

    private fun FigureCookies.describeFigure() = this.type.toString()
}
