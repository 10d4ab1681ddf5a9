/*
 * Carries a purchase's sku and its locked pack and item ids, and maps them to string event
 * parameters.
 */
package app.billing

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem

/**
 * Параметры, необходимые для обработки покупки
 */
open class PurchaseParams(
    val sku: String,
    val lockedPackId: Int,
    val lockedItemId: Int
) {

    /**
     * A nonzero lockedPackId swaps in that pack's sku.
     */
    open val eventParams: Map<String, String>
        get() = mapOf(
            "sku" to if (lockedPackId != 0)
                AppCore.getPackManager<PackItem<Any>, Any>().getPack(lockedPackId).sku
            else sku,
            "itemId" to lockedItemId.toString()
        )
}
