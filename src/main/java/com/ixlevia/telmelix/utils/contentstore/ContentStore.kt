/*
 * Keeps an in-memory index of content items by id, plus per-pack item id ranges and a
 * category-to-pack map, all filled from the shared package store. Subclasses implement
 * onPackageAdded, which runs for installed packs reached through addInstalledPackages,
 * addPackageById or the observer set up by observePackage. loadPackRanges and that observer fill
 * packRanges and categoryMap, which the pack and category lookups then read. Favorites are found
 * and cleared through each item's own favorite flag.
 */
package com.ixlevia.telmelix.utils.contentstore

import android.content.Context
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.ContentItem
import com.ixlevia.telmelix.data.ContentPackage
import com.ixlevia.telmelix.utils.ContentSource
import com.ixlevia.telmelix.utils.PackageObserver
import com.ixlevia.telmelix.utils.config.CategoriesConfig
import logging.Logger2 as AppLogger
import packs.PackageDescriptor
import packs.PackageStore

abstract class ContentStore<T : ContentItem> : ContentSource {
    protected val packageStore: PackageStore<ContentPackage<*>, Any> = AppCore.getPackManager<PackItem<*>, Any>()
    protected val favoriteItems = mutableSetOf<T>()
    protected val itemMap = hashMapOf<Int, T>()
    /**
     * Category id to the ids of the packs in that category, with each pack listed once.
     */
    protected val categoryMap = hashMapOf<Int, MutableList<Int>>()
    /**
     * Inclusive start..end item ids per pack id, recorded only for packs whose startId and endId
     * are both positive.
     */
    protected val packRanges = hashMapOf<Int, IdRange>()
    protected val itemComparator: Comparator<T> = Comparator { lhs, rhs -> compareItems(lhs, rhs) }
    protected val idComparator: Comparator<Int> = Comparator { lhs, rhs -> compareIds(lhs, rhs) }

    private fun compareItems(lhs: T, rhs: T): Int = lhs.id.compareTo(rhs.id)

    private fun compareIds(lhs: Int, rhs: Int): Int = lhs.compareTo(rhs)

    fun removeFavorites() {
        itemMap.filter { it.value.isFavorite }.forEach { it.value.removeFromFavorite() }
    }

    fun removeFavoritesByPackId(packId: Int) {
        val range = packRanges[packId] ?: return

        // Both range ends are included, and ids with no loaded item are skipped.
        for (id in range.start..range.end) {
            itemMap[id]?.removeFromFavorite()
        }
    }

    protected fun removeItem(itemId: Int) {
        itemMap.remove(itemId)
    }

    protected fun observePackage(packId: Int) {
        packageStore.observe(
            packId,
            object : PackageObserver<ContentPackage<*>>() {
                override fun onNext(pack: ContentPackage<*>) {
                    // True when a range was already stored, so only the first emission that
                    // records a range triggers onPackageAdded. A pack without positive start/end
                    // ids never gets a range, so every installed emission of it reaches
                    // onPackageAdded.
                    val packChanged = packRanges.containsKey(pack.id)
                    storePackRange(pack)
                    indexPackCategories(pack)
                    if (pack.isInstalled && !packChanged) {
                        onPackageAdded(pack)
                    }
                }
            },
        )
    }

    override fun getPackIdsForCategory(
        categoryId: Int,
        contentType: Int,
    ): List<Int> =
        if (categoryId == Int.MIN_VALUE) {
            packageStore.getInstalledPackages(contentType).map { it.id }
        } else {
            categoryMap[categoryId] ?: emptyList()
        }

    protected fun addInstalledPackages(contentType: Int) {
        packageStore
            .getContentTypePackages(contentType)
            .filter { it.isInstalled }
            .forEach { onPackageAdded(it) }
    }

    protected fun addItem(item: T) {
        itemMap[item.id] = item
    }

    protected fun addItems(items: Collection<T>) {
        itemMap.putAll(items.associateBy { it.id })
    }

    protected fun indexPackCategories(pack: ContentPackage<*>) {
        pack.categories.forEach {
            // getOrPut seeds a new list with this pack, so categories [4] on pack 9 gives 4 ->
            // [9]; a repeat call finds 9 already present and adds nothing.
            val packIds = categoryMap.getOrPut(it) { mutableListOf(pack.id) }
            if (!packIds.contains(pack.id)) {
                packIds.add(pack.id)
            }
        }
    }

    fun addPackageById(packId: Int) {
        val pkg = packageStore.getPackage(packId)
        pkg?.let { onPackageAdded(it) }
    }

    protected abstract fun onPackageAdded(pkg: ContentPackage<*>)

    protected fun storePackRange(pack: ContentPackage<*>) {
        if (pack.startId > 0 && pack.endId > 0) {
            packRanges[pack.id] = IdRange(pack.startId, pack.endId)
        }
    }

    protected fun loadPackRanges(contentType: Int) {
        packageStore.getContentTypePackages(contentType).forEach {
            storePackRange(it)
            indexPackCategories(it)
        }
    }

    fun hasFavorites(): Boolean = itemMap.values.any { it.isFavorite }

    fun getItemIds(): IntArray = itemMap.values.map { it.id }.sortedWith(idComparator).toIntArray()

    open fun getCategoriesTitles(context: Context): Map<Int, String> {
        val categoriesOrder = (AppCore.getConfigs().get(false) as CategoriesConfig).getCategoriesOrder()
        val titles = mutableMapOf<Int, String>()
        val categoryIds =
            if (categoriesOrder.isNotEmpty()) {
                // Whichever of the two categories appears first in categoriesOrder goes first
                categoryMap.keys.sortedWith { lhs, rhs ->
                    val orderIndex = categoriesOrder.firstOrNull { it == lhs || it == rhs }
                    orderIndex?.let { if (it == lhs) -1 else 1 } ?: 0
                }
            } else {
                categoryMap.keys
            }
        // Inserted before the others so the installed entry comes first in the insertion-ordered
        // map.
        titles[Int.MIN_VALUE] = getCategoryTitle(context, Int.MIN_VALUE)
        categoryIds.forEach {
            titles[it] = getCategoryTitle(context, it)
        }
        return titles
    }

    open fun getCategoryTitle(
        context: Context,
        categoryId: Int,
    ): String {
        if (categoryId == Int.MIN_VALUE) {
            return context.resources.getString(R.string.installed)
        }
        val category = packageStore.getCategories().firstOrNull { it.id == categoryId }
        // Unknown category ids give an empty title.
        return category?.name ?: ""
    }

    fun getItems(): List<T> = itemMap.values.toList()

    fun getFavorites(): List<T> = itemMap.values.filter { it.isFavorite }.sortedWith(itemComparator)

    fun getItem(itemId: Int): T? = itemMap[itemId]

    open fun getItemsByPackId(packId: Int): List<T> {
        // A pack with no stored range yields nothing, even when it has a descriptor.
        val range = packRanges[packId] ?: return emptyList()

        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPackage(packId)!!
        if (pack.hasDescriptor()) {
            val descriptor = pack.getDescriptor() as PackageDescriptor
            // Descriptor order is kept and ids without a loaded item are dropped; when the
            // descriptor has no id list, the pack is saved back to the store and an empty list is
            // returned.
            return descriptor.itemIds?.mapNotNull { itemMap[it] } ?: emptyList<T>().also {
                AppCore.getPackManager<PackItem<*>, Any>().savePackage(pack)
            }
        }

        // Without a descriptor, every loaded item whose id falls inside the inclusive range is
        // returned, sorted by id.
        return itemMap.filterKeys { it in range.start..range.end }.values.toList().sortedWith(itemComparator)
    }

    fun getItemIdsByPackId(packId: Int): IntArray =
        getItemsByPackId(packId).map { it.id }.sortedWith(idComparator).toIntArray()

    fun containsItem(itemId: Int): Boolean = itemMap.containsKey(itemId)

    protected fun checkPackRange(
        packId: Int,
        strict: Boolean,
    ) {
        val error = AssertionError("Please add startId/endId parameters for pack")
        // Strict mode throws the error; otherwise it is only logged along with the range count and
        // pack id.
        if (strict) {
            throw error
        } else {
            AppLogger.logger.e(error, "map size %s, packId %s", packRanges.size, packId)
        }
    }
}
