/*
 * Keeps items of one Miniature type indexed by id, along with two maps: each pack's content id
 * range, and each category's pack ids. It answers lookups by pack, by category and by favorite
 * state. Pack metadata comes from packStore, either all at once through loadContentType or as
 * updates through observePackUpdates. Both routes call registerPackRange and indexPackCategories.
 * Subclasses implement onPackAdded to put items into itemsById with addItem or addItems, and most
 * lookups here read only that map.
 */
package app.effects

import android.content.Context
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.PackBrushSource
import com.ixlevia.telmelix.utils.PackObserver
import com.ixlevia.telmelix.utils.packs.BasePackManager
import com.ixlevia.telmelix.utils.packs.PackageDescriptor
import logging.Logger2

/**
 * Subclasses must implement onPackAdded, which runs for newly observed installed packs and for
 * restorePack and restorePacksOfType.
 */
abstract class PackRepository<T : Miniature> : PackBrushSource {
    // Основная коллекция элементов
    protected val items = mutableSetOf<T>()

    // Быстрый доступ по ID
    protected val itemsById = hashMapOf<Int, T>()

    // Связь между категориями и паками
    protected val packItemIds = hashMapOf<Int, MutableList<Int>>()

    // Диапазоны ID для пака
    protected val packRanges = hashMapOf<Int, ContentIdRange>()

    /**
     * Fetched from AppCore once per repository instance and shared by every pack and category
     * lookup below.
     */
    protected val packStore: BasePackManager<PackItem<*>, *> = AppCore.getPackManager<PackItem<*>, Any>()

    /**
     * Sorts items by ascending id, so results come out in id order whatever order they were added
     * in.
     */
    protected val itemComparator = compareBy<T> { it.id }
    protected val idComparator = compareBy<Int> { it }

    fun getItem(itemId: Int): T? = itemsById[itemId]

    /**
     * Get packs items
     *
     * @param packId pack id
     * @return pack items or empty list if pack doesn't exist
     */
    open fun getItemsForPack(packId: Int): List<T> = packRanges[packId]?.let { range ->
        val pack = packStore.getPack(packId)

        // Free packs list their content ids explicitly, while other packs are resolved through
        // their registered id range.
        if (pack.isFree) {
            val free = pack.item as PackageDescriptor
            // Results keep the order of contentIds, and ids with no loaded item are dropped. A
            // null contentIds resets the pack in the store and yields an empty list.
            free.contentIds?.asList()?.mapNotNull { itemsById[it] } ?: run {
                packStore.resetPack(pack)
                emptyList()
            }
        } else {
            // The range is inclusive. For example, startId 100 and endId 103 match loaded ids 100,
            // 101, 102 and 103, returned sorted by id.
            itemsById.filterKeys { it in range.startId..range.endId }.values.toList().sortedWith(itemComparator)
        }
    } ?: emptyList()

    /**
     * Sorting the ids makes a free pack's result ascending even when its contentIds order differs.
     */
    fun getItemIdsForPack(packId: Int) = getItemsForPack(packId).map { it.id }.sortedWith(idComparator).toIntArray()

    fun containsItem(itemId: Int) = itemsById.containsKey(itemId)

    /**
     * Either throws the AssertionError or only logs it, together with the number of registered
     * ranges and the pack id.
     */
    protected fun reportInvalidPack(packId: Int, throwException: Boolean) {
        val e = AssertionError("Please add startId/endId parameters for pack")
        if (throwException) {
            throw e
        } else {
            Logger2.error(e, "map size %s, packId %s", packRanges.size, packId)
        }
    }

    fun clearFavorites() {
        itemsById.asSequence().filter { it.value.isFavorite }.forEach {
            it.value.removeFromFavorite()
        }
    }

    /**
     * Only ids inside the pack's registered range are touched. A pack without a range changes
     * nothing.
     */
    fun removeFavoritesInPack(packId: Int) {
        packRanges[packId]?.apply {
            for (id in startId..endId) {
                itemsById[id]?.removeFromFavorite()
            }
        }
    }

    /**
     * Removes item
     *
     * @param itemId item id
     */
    protected fun removeItem(itemId: Int) {
        itemsById.remove(itemId)
    }

    protected fun observePackUpdates(packId: Int) {
        packStore.subscribeToType(
            packId,
            object : PackObserver<PackItem<*>>() {
                override fun onNext(newPackage: PackItem<*>) {
                    // Checked before registerPackRange, so onPackAdded fires only for the update
                    // that first registers the range. A pack whose ids are not both positive never
                    // registers, so every installed update of it fires.
                    val containsKey = packRanges.containsKey(newPackage.packId)
                    registerPackRange(newPackage)
                    indexPackCategories(newPackage)
                    if (newPackage.isInstalled && !containsKey) {
                        onPackAdded(newPackage)
                    }
                }
            },
        )
    }

    protected fun indexPackCategories(pack: PackItem<*>) {
        // getOrPut seeds a new list with this pack, so the contains check only blocks duplicates
        // in lists that already exist. Pack ids stay in first-seen order.
        pack.categoryIdList.forEach { packItemIds.getOrPut(it) { mutableListOf(pack.packId) }.run {
            if (!contains(pack.packId)) this.add(pack.packId)
        }
        }
    }

    protected abstract fun onPackAdded(pack: PackItem<*>)

    protected fun registerPackRange(pack: PackItem<*>) {
        // Both bounds must be positive. Otherwise no range is stored and getItemsForPack returns
        // an empty list for this pack.
        if (pack.startId > 0 && pack.endId > 0) {
            packRanges[pack.packId] = ContentIdRange(pack.startId, pack.endId)
        }
    }

    protected fun loadContentType(contentType: Int) {
        packStore.getPacksOfType(contentType).forEach {
            registerPackRange(it)
            indexPackCategories(it)
        }
    }

    /**
     * Checks if there are favorite items
     *
     * @return `true` if favorite exist, `false` otherwise
     */
    fun hasFavorites(): Boolean = itemsById.values.any { it.isFavorite }

    /**
     * Get item ids.
     *
     * @return item ids
     */
    fun getItemIds(): IntArray = itemsById.values.map { it.id }.sortedWith(idComparator).toIntArray()

    open fun getCategoryNames(context: Context): Map<Int, String> {
        val sorted = AppCore.getPacksConfig().getConfig(false).getCategoryOrder()
        val categoryNames = mutableMapOf<Int, String>()
        // Reorders categories by the configured order when one exists. For an order of [5, 2],
        // category 2 sorts before 7, and 5 sorts before 2.
        val categoryIds = packItemIds.keys.let { if (sorted.isNotEmpty()) it.sortedWith { left, right -> sorted.compareByOrder(left, right) } else it }

        // Int.MIN_VALUE is the "all" entry. It is inserted first, and mutableMapOf preserves
        // insertion order.
        categoryNames.put(Int.MIN_VALUE, getCategoryName(context, Int.MIN_VALUE))

        categoryIds.toList().forEach {
            categoryNames.put(it, getCategoryName(context, it))
        }

        return categoryNames
    }

    /**
     * Returns -1 if a appears in the list before b, and 1 if b appears first. Returns 0 when
     * neither is listed.
     */
    private fun List<Int>.compareByOrder(a: Int, b: Int): Int {
        for (i in this) {
            if (a == i) {
                return -1
            }
            if (b == i) {
                return 1
            }
        }
        return 0
    }

    open fun getCategoryName(context: Context, categoryId: Int): String {
        if (categoryId == Int.MIN_VALUE) {
            return context.resources.getString(R.string.all)
        }

        // Linear scan of the store's items. An unknown id yields an empty string.
        for (category in packStore.storeItems) {
            if (category.id == categoryId) {
                return category.title
            }
        }

        return ""
    }

    fun getItemList(): List<T> = items.toList()

    override fun getPackIdsForCategory(categoryId: Int, contentType: Int): List<Int> {
        // The "all" category maps to every purchased pack of the given content type, not to
        // packItemIds.
        return if (categoryId == Int.MIN_VALUE) {
            packStore.getPurchasedPacks(contentType).map { it.packId }
        } else {
            packItemIds[categoryId] ?: emptyList()
        }
    }

    /**
     * Get the list of all items added to the favorites.
     *
     * @return favorites
     */
    fun getFavoriteItems() = itemsById.values.filter { it.isFavorite }.sortedWith(itemComparator)

    /**
     * Calls [onPackAdded] for the pack if the package store knows it
     *
     * @param packId the id of the pack
     */
    fun restorePack(packId: Int) {
        packStore.getPack(packId)?.let { pack -> onPackAdded(pack) }
    }

    protected fun restorePacksOfType(contentType: Int) {
        // The double negation keeps only installed packs.
        packStore.getPacksOfType(contentType).filterNot { !isPackAvailable(it) }.forEach { pack -> onPackAdded(pack) }
    }

    private fun isPackAvailable(pack: PackItem<*>): Boolean = pack.isInstalled

    protected fun addItem(item: T) {
        itemsById[item.id] = item
    }

    protected fun addItems(items: Collection<T>) {
        // When ids repeat, the later item replaces the earlier one.
        itemsById.putAll(items.associateBy { it.id })
    }
}
