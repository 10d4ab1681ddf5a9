/*
 * Reads the category map from remote config and reshapes it: categories 3 and 4 are merged under
 * key 40, categories 6, 17 and 5 under key 41, and any category left with fewer than two entries
 * is dropped. A null map yields an empty map.
 */
package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.AppRemoteConfig

object CategoryGrouper {
    fun groupCategories(): Map<Int, List<String>> {
        val remoteConfig = AppCore.getTemplates().remoteConfig(false) as AppRemoteConfig
        val categoryMap = remoteConfig.getCategoryMap()

        if (categoryMap != null) {
            val mutableCategoryMap = categoryMap.toMutableMap()
            // Merge categories 3 and 4 into category 40
            val userAndStudioPhotos = mutableListOf<String>()
            mutableCategoryMap[3]?.let { userAndStudioPhotos.addAll(it) }
            mutableCategoryMap[4]?.let {  userAndStudioPhotos.addAll(it) }
            // Key 40 is always written, even when empty, and replaces any list already stored
            // under 40; the size filter below decides whether it survives.
            mutableCategoryMap[40] = userAndStudioPhotos
            mutableCategoryMap.remove(3)
            mutableCategoryMap.remove(4)

            // Merge categories 6, 17 and 5 into category 41
            val references = mutableListOf<String>()
            mutableCategoryMap[6]?.let { references.addAll(it) }
            mutableCategoryMap[17]?.let {  references.addAll(it) }
            mutableCategoryMap[5]?.let {  references.addAll(it) }
            mutableCategoryMap[41] = references
            mutableCategoryMap.remove(6)
            mutableCategoryMap.remove(17)
            mutableCategoryMap.remove(5)

            // Keep only categories with more than one entry
            val filteredCategoryMap = mutableMapOf<Int, List<String>>()
            mutableCategoryMap.forEach {
                // Example: 3 -> [a] and 4 -> [b] give 40 -> [a, b], which is kept, while 3 -> [a]
                // alone gives 40 -> [a], which is dropped.
                if (it.value.size > 1) {
                    filteredCategoryMap[it.key] = it.value
                }
            }

            return filteredCategoryMap

        } else {
            return emptyMap()
        }
    }
}
