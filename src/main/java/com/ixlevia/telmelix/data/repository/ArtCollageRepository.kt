/*
 * Wraps the art collage packs config in cold flows. Every collection of either flow calls the
 * loader again, and the lookup by category id reuses the config flow and keeps its failure.
 */
package com.ixlevia.telmelix.data.repository

import com.ixlevia.telmelix.utils.config.ArtCollageCategory
import com.ixlevia.telmelix.utils.config.ArtCollagePacksConfig
import com.ixlevia.telmelix.utils.config.ArtCollagePacksConfigLoader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

object ArtCollageRepository {

    val artCollageCategories: Flow<Result<ArtCollagePacksConfig>> = flow {
        val value = ArtCollagePacksConfigLoader.getInstance().loadConfig()
        emit(value)
    }

    fun findArtCollagePackage(categoryId: Int): Flow<Result<ArtCollageCategory>> {
        return artCollageCategories.map { result ->
            if (result.isSuccess) {
                // If no category matches the id, first throws NoSuchElementException, and
                // runCatching turns that into a failure result instead of an exception in the
                // collector.
                runCatching {
                    result.getOrThrow().categories.first { it.id == categoryId }
                }
            } else {
                // A failed Result always has a cause, so the same exception is rewrapped as a
                // failure of the new result type.
                val cause = result.exceptionOrNull()!!
                Result.failure(cause)
            }
        }
    }
}
