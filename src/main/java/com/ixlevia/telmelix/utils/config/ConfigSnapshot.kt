package com.ixlevia.telmelix.utils.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixlevia.telmelix.data.PSPackage
import com.ixlevia.telmelix.data.PackCategory

/**
 * The packs config: the store list (the packs the store offers), the store's categories, the order in which categories and sticker
 * categories are shown, and the skus of the most popular packs.
 */
class ConfigSnapshot(gson: Gson, json: JsonObject) : RemoteConfig(gson, json) {
    fun getPacks(): List<PSPackage> =
        parseValue("packs", object : TypeToken<List<PSPackage>>() {}) ?: emptyList()

    /** Ids of the packs shown as new (the what's-new list), as setPacks keeps them; empty when none. */
    fun getNewPackIds(): List<Int> = getIntList("new_pack_ids")

    fun getCategories(): List<PackCategory> =
        parseValue("categories", object : TypeToken<List<PackCategory>>() {}) ?: emptyList()

    /** Category ids in the order the store shows them; empty when the config gives none. */
    fun getCategoryOrder(): List<Int> = getIntList("category_order")

    fun getStickerCategoriesOrder(): List<Int> = getIntList("sticker_categories_order")

    /** Skus of the most popular packs, most popular first; empty when the config gives none. */
    fun getPopularSkus(): List<String> = getStringList("popular_skus")
}
