/*
 * Keeps the catalog of PipEffect items for content type 2, grouped by pack. Construction registers
 * the built-in range 1300..1310 under pack 62 and adds item 900, and onPackAdded adds the items of
 * each pack that arrives. Free packs list their ids in a PackageDescriptor, while other packs are
 * described by id ranges in packRanges. Lookups map an effect id back to its pack by scanning
 * those ranges, and getKey4 turns that pack's sku into a PackKey through NDKBridge when
 * FeatureFlags.LITE_VERSION is set.
 */
package app.effects

import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PipEffect
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.telmelix.utils.packs.PackageDescriptor

class PipEffectStore : PackRepository<PipEffect>() {
    private fun initEffects() {
        // Ids 1300 through 1310 inclusive, eleven effects, all added open with a second argument
        // of 0.
        val rng = ContentIdRange(1300, 1310)
        packRanges.put(62, rng)
        items.addAll((rng.startId..rng.endId).map { PipEffect(it, 0) })
        addItems(items)
        addItem(PipEffect(900, 0))
    }

    override fun onPackAdded(p: PackItem<*>) {
        val packId = p.getPackId()
        // A free pack carries its own id list and every id in it is added open; a pack with no
        // list is reset instead.
        if (p.isFree()) {
            val d = p.getItem() as PackageDescriptor
            val ids: IntArray? = d.itemIds
            if (ids != null) {
                addItems(ids.map { PipEffect(it, 0) })
            } else {
                packStore.resetPack(p)
            }
        } else {
            // A pack with no registered range is reported and skipped. When shouldDrawWatermark is
            // false, range 1300..1310 leaves 1300 to 1303 open (0) and gives 1304 to 1310 the pack
            // id; ranges of four or fewer items stay fully open.
            val range = packRanges.get(packId)
            if (range == null) {
                reportInvalidPack(packId, AppCore.isDebugEnabled())
                return
            }
            // Either every item of the range is open or only the first four
            val items = if (AppCore.shouldDrawWatermark()) range.endId - range.startId + 1 else 4
            (range.startId..range.endId).forEachIndexed { index, id -> addItem(PipEffect(id, if (index < items) 0 else packId)) }
        }
    }

    /**
     * Pack id -100 yields the favorites instead of a real pack.
     */
    override fun getItemsForPack(packId: Int): List<PipEffect> {
        return if (packId == -100) {
            this.getFavoriteItems()
        } else super.getItemsForPack(packId)
    }

    /**
     * Returns the key of a range holding the id, the last one scanned if several do. Otherwise it
     * returns 0 when the item exists outside every range, as 900 does, and -1 when the item is
     * unknown.
     */
    fun findPackIdForItem(itemId: Int): Int {
        var result = 0
        packRanges.forEach { (key, value) ->
            val isItemInPack = itemId >= value.startId && itemId <= value.endId
            if (isItemInPack) {
                result = key
            }
        }
        if (result > 0) return result
        return if (getItem(itemId) == null) -1 else 0
    }

    fun isEffectAvailable(pipId: Int): Boolean {
        var result = false
        // The built-in pack 62 is checked along with the installed ones
        val installed = AppCore.getPackManager<PackItem<Any>, Any>().getInstalledIds(2)
        // copyOf adds one zero slot at the end, which is then overwritten with 62.
        val ids = installed.toIntArray().copyOf(installed.size + 1)
        ids[ids.size - 1] = 62
        for (packId in ids) {
            if (packId == 68 || packId == 231 || packId == 473) {
                continue
            }
            val range = packRanges[packId]
            if (range != null) {
                val isItemInPack = pipId >= range.startId && pipId <= range.endId
                if (isItemInPack) {
                    result = true
                    break
                }
            }
        }
        return result
    }

    companion object {
        @JvmStatic
        val instance = PipEffectStore()

        /**
         * Falls back to FrameIdTable's pack when no range claims the id. Returns null when the
         * flag is off or getPack finds nothing.
         */
        @JvmStatic
        fun getKey4(effectId: Int): PackKey? {
            return if (FeatureFlags.LITE_VERSION) {
                var packId = instance.findPackIdForItem(effectId)
                if (packId <= 0 && FrameIdTable.getInstance().getItem(effectId) != null) {
                    packId = FrameIdTable.getInstance().getPackIdForItem(effectId)
                }
                val packKeys = AppCore.getPackManager<PackItem<Any>, Any>().getPack(packId)
                packKeys?.takeIf { it.sku != "" }
                    ?.let {
                        val skey = NDKBridge().getKey(it.sku).toByteArray()
                        PackKey(skey)
                    }
            } else {
                null
            }
        }
    }

    /**
     * The built-in range is registered before the type-2 loading calls run.
     */
    init {
        initEffects()
        loadContentType(2)
        restorePacksOfType(2)
        observePackUpdates(2)
    }

    /**
     * Unlike findPackIdForItem, only installed packs are searched and the first match is returned;
     * a miss gives 0, never -1.
     */
    fun findConfiguredPackId(id: Int): Int {
            AppCore.getPackManager<PackItem<Any>, Any>().getInstalledIds(2).forEach {
                packId ->
            val packDescriptor = packRanges[packId]
        if (packDescriptor != null) {
            val isItemInPack = id in packDescriptor.startId..packDescriptor.endId
            if (isItemInPack) {
                return packId
            }
        }
    }
        return 0
    }

    /**
     * Removes every id of the pack's range from the store; an unknown pack is reported and nothing
     * is removed.
     */
    fun loadPackEffects(packId: Int) {
        val packDescriptor = packRanges[packId]
        if (packDescriptor == null) {
            reportInvalidPack(packId, AppCore.isDebugEnabled())
            return
        }
        for (i in packDescriptor.startId..packDescriptor.endId) {
            removeItem(i)
        }
    }
}
