/*
 * Describes a crop as one parameter map: the stored ratio, the template, a mode name found from
 * the zoom state's width and height parameters, and the displayed size.
 */
package app.operation.params

import com.ixlevia.telmelix.data.CropCookies
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.belnebex.utils.AspectRatio

class CropParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookie = operation.cookie() as? CropCookies ?: return emptyList()

        val ratioId: Int = AspectRatio.findRatioId(cookie.zoomState.wParam, cookie.zoomState.hParam)
        // The looked-up name is kept unless the id is -4, -3 or -2; for example, an id of -3
        // reports mode "user_size".
        var ratioName = AspectRatio.getRatioName(ratioId)
        // Negative ids mark special crop modes
        if (ratioId == -4) {
            ratioName = "free_form"
        } else if (ratioId == -3) {
            ratioName = "user_size"
        } else if (ratioId == -2) {
            ratioName = "segmentation"
        }

        // Width and height pass through toInt(), so any fraction is dropped: 1079.9 becomes
        // "1079".
        return listOf(
            mapOf(
                "ratio_v2" to cookie.ratio.toString(),
                "template" to cookie.templateId.toString(),
                "mode" to ratioName,
                "width" to cookie.displayedWidth.toInt().toString(),
                "height" to cookie.displayedHeight.toInt().toString(),
            )
        )
    }
}
