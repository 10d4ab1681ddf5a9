/*
 * Purchase parameters that also carry an instrument and a dialog type for event reporting.
 */
package app.billing

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem

/**
 * Параметры, необходимые для обработки показа диалога покупки и самой покупки
 */
class PurchaseParamsWithDialog(
    sku: String,
    lockedPackId: Int,
    lockedItemId: Int,
    private val instrument: String?,
    private val dialogType: String
) : PurchaseParams(
    sku,
    lockedPackId,
    lockedItemId
) {

    /**
     * The sku entry takes instrument if it is non-empty, else the locked pack's sku when
     * lockedPackId is nonzero, else sku; for example, instrument null and lockedPackId 5 yield
     * pack 5's sku.
     */
    override val eventParams: Map<String, String>
        get() = mapOf(
            "sku" to when {
                !instrument.isNullOrEmpty() -> instrument
                lockedPackId != 0 -> AppCore.getPackManager<PackItem<*>, Any>().getPack(lockedPackId)
                    .sku

                else -> sku
            },
            "itemId" to lockedItemId.toString(),
            "dialogType_v2" to dialogType
        )
}
