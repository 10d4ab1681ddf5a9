/*
 * Keeps the ids of favourite video effects in an in-memory list and writes each add or remove
 * through to preferences. The list is filled once, on first use of any method, from entries whose
 * key has the FAVORITE_VIDEO_EFFECT: prefix and whose value is "1".
 */
package com.ixlevia.videoeffects.utils

import com.ixlevia.telmelix.core.AppCore

object FavoriteVideoEffects {
    private val favoriteIds: MutableList<Int> by lazy { loadFavoriteIds() }

    /**
     * A matching key whose suffix is not an integer makes toInt throw, and that happens on the
     * first call to any method.
     */
    private fun loadFavoriteIds(): MutableList<Int> =
        AppCore.getPreferences().all
            .asSequence()
            .filter { it.key.startsWith("FAVORITE_VIDEO_EFFECT:") }
            .filter { it.value == "1" }
            .map { it.key.removePrefix("FAVORITE_VIDEO_EFFECT:").toInt() }
            .toMutableList()

    private fun getCachedFavorites(): MutableList<Int> = favoriteIds

    /**
     * An id that is already present is not listed again in memory. Its preference entry is simply
     * rewritten.
     */
    fun addFavorite(id: Int) {
        if (id !in favoriteIds) favoriteIds.add(id)
        AppCore.getPreferences().putString("FAVORITE_VIDEO_EFFECT:$id", "1")
    }

    /**
     * Returns the cached list object itself, so later adds and removes show through a list
     * obtained earlier.
     */
    fun getFavorites(): List<Int> {
        return getCachedFavorites()
    }

    fun hasFavorites(): Boolean {
        return favoriteIds.isNotEmpty()
    }

    fun isFavorite(packId: Int): Boolean {
        return packId in getCachedFavorites()
    }

    fun removeFavorite(id: Int) {
        favoriteIds.remove(id)
        AppCore.getPreferences().remove("FAVORITE_VIDEO_EFFECT:$id")
    }
}
