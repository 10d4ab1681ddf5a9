/*
 * Keeps the catalogue of Effect items: built-in effects are seeded first, and more are added as
 * packs arrive. The single instance created in the companion object seeds the defaults and then
 * loads, restores and observes content of type 1 through the repository base. Pack 274 is tracked
 * through the effectIds set, while other packs map to id ranges in packRanges. getPackIdForItem
 * maps an effect id back to its pack, and getPackKey uses that result to build a key only in the
 * lite build.
 */
package app.effects

import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Effect
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.telmelix.utils.packs.PackageDescriptor

class EffectStore : PackRepository<Effect>() {
    /**
     * Ids that belong to pack 274. The set is filled from a free pack's descriptor or from the
     * fixed id list, and nothing here ever removes ids from it.
     */
    private val effectIds = mutableSetOf<Int>()

    init {
        addDefaultEffects()
        loadContentType(1)
        restorePacksOfType(1)
        observePackUpdates(1)
    }

    private fun addDefaultEffects() {
        items.add(Effect(2309, 0))
        items.add(Effect(2310, 0))
        items.add(Effect(2312, 0))
        items.add(Effect(2303, 0))
        items.add(Effect(2308, 0))
        items.add(Effect(2311, 0))
        for(i in 2301..2312) {
            items.add(Effect(i, 0))
        }
        addItems(items)
    }

    private fun addPackEffects(pack: PackItem<*>) {
        if (pack.isFree) {
            val desc = pack.item as PackageDescriptor
            // When itemIds is null the pack is reset and effectIds keeps its earlier contents,
            // which the loop below still adds again.
            desc.itemIds?.let { arr ->
                effectIds.addAll(arr.toSet())
            } ?: packStore.resetPack(pack)
        } else {
            effectIds.add(1002)
            effectIds.add(1003)
            effectIds.add(1004)
            effectIds.add(1007)
            effectIds.add(1008)
            effectIds.add(1009)
            effectIds.add(1079)
            effectIds.add(1084)
            effectIds.add(1085)
            effectIds.add(1103)
            effectIds.addAll(1181..1187)
            effectIds.addAll(1225..1233)
        }

        // Each id in the set, including ids from earlier calls, is added with pack id 274.
        for (effectId in effectIds) {
            addItem(Effect(effectId, 274))
        }
    }

    /**
     * Matches the same fixed list addPackEffects uses for a non-free pack 274. For example, 1183
     * is true through 1181..1187, and 1188 is false.
     */
    private fun isDefaultId(id: Int): Boolean {
        val ids = mutableListOf<Int>()
        ids.add(1002)
        ids.add(1003)
        ids.add(1004)
        ids.add(1007)
        ids.add(1008)
        ids.add(1009)
        ids.add(1079)
        ids.add(1084)
        ids.add(1085)
        ids.add(1103)
        ids.addAll(1181..1187)
        ids.addAll(1225..1233)
        return ids.contains(id)
    }

    override fun getItemsForPack(packId: Int): List<Effect> = when (packId) {
        -100 -> getFavoriteItems()
        // Returns only the ids in effectIds that the store currently holds, in the set's iteration
        // order.
        274 -> mutableListOf<Effect>().apply {
            for (id in effectIds) {
                getItem(id)?.let { add(it) }
            }
        }
        else -> super.getItemsForPack(packId)
    }

    fun getPackIdForItem(itemId: Int): Int {
        var packId = 0

        // The first range that contains itemId wins. The four ids skipped for pack 13 fall through
        // to the default list and resolve to 274.
        for ((key, value) in packRanges) {
            // these ids of pack 13 are also part of the default id list
            if (key == 13 && (itemId == 1084 || itemId == 1085 || itemId == 1079 || itemId == 1103)) continue

            val beginId = value.startId
            val endId = value.endId
            if ((itemId in beginId..endId)) {
                packId = key
                break
            }
        }
        if (packId == 0 && isDefaultId(itemId)) {
            packId = 274
        }
        // For example, 2305 is held by the store but lies in no range and not in the default list,
        // so it gives 0; an id the store lacks gives -1.
        return when {
            packId > 0 -> packId
            getItem(itemId) == null -> -1
            else -> 0
        }
    }

    /**
     * Removes from the store the items for a pack: the effectIds set for 274, the whole
     * startId..endId range for other packs, and unknown ids are reported instead.
     */
    fun loadPack(packId: Int) {
        if (packId == 274) {
            for (id in effectIds) {
                removeItem(id)
            }
        } else {
            val localPackId = packRanges[packId]
            if (localPackId == null) { //invalid pack id
                reportInvalidPack(packId, AppCore.isDebugEnabled())
            } else {
                for (id in localPackId.startId..localPackId.endId) {
                    removeItem(id)
                }
            }
        }
    }

    override fun onPackAdded(pack: PackItem<*>) {
        val packId = pack.getPackId()
        if (packId == 274) {
            addPackEffects(pack)
        } else if (pack.isFree) {
            val desc = pack.item as PackageDescriptor
            desc.itemIds?.let { arr ->
                addItems(arr.map { Effect(it, 0) })
            } ?: packStore.resetPack(pack)
        } else {
            val localPackId = packRanges[packId]
            if (localPackId == null) { // invalid pack id
                reportInvalidPack(packId, AppCore.isDebugEnabled())
                return
            }
            // Sets how many leading items get pack 0. With a range of 1100..1109 and no watermark,
            // four items get 0 and six get packId; the counter skips excluded ids.
            val availableItemsCount = if (AppCore.shouldDrawWatermark()) localPackId.endId - localPackId.startId + 1 else 4
            var i = 0
            for (id in localPackId.startId..localPackId.endId) {
                if(packId == 13 && (id == 1084 || id == 1085 || id == 1079 || id == 1103)) continue
                addItem(Effect(id, if (i++ < availableItemsCount) 0 else packId))
            }
        }
    }

    companion object {
        private val instance = EffectStore()

        @JvmStatic
        fun getInstance(): EffectStore = instance

        @JvmStatic
        fun getPackKey(effectId: Int): PackKey? {
            // Returns a key only in the lite build and when the pack has a non-empty sku; a -1 or
            // 0 pack id is passed straight to getPack.
            if (FeatureFlags.LITE_VERSION) {
                val effStore = getInstance()
                val packId = effStore.getPackIdForItem(effectId)
                val effectPack = AppCore.getPackManager<PackItem<Any>, Any>().getPack(packId)
                if (effectPack != null && effectPack.sku != "") {
                    val key = NDKBridge().getKey(effectPack.sku)
                    return PackKey(key.toByteArray())
                }
            }
            return null
        }

        /**
         * Inclusive range, so both 2866 and 2885 count.
         */
        @JvmStatic
        fun isExtraId(id: Int): Boolean = id in 2866..2885
    }
}
