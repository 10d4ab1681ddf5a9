/*
 * Models recommendation categories as a closed set of serializable variants, so a when over them
 * can be exhaustive. Three variants wrap ConfigTabContent lists. ExpressCreativity carries user
 * sex and age, plus main and full lists of pack ids, presets and instruments. Empty carries no
 * data.
 */
package com.ixlevia.telmelix.data.recommendations

import com.ixlevia.telmelix.utils.config.content.ConfigTabContent
import com.ixlevia.telmelix.utils.config.recommendations.UsersAge
import com.ixlevia.telmelix.utils.config.recommendations.UsersSex
import java.io.Serializable

sealed class RecommendationCategory : Serializable {

    data class AiTools(val content: List<ConfigTabContent>) : RecommendationCategory()

    data class ImprovePhoto(val content: List<ConfigTabContent>) : RecommendationCategory()

    data class Transform(val content: List<ConfigTabContent>) : RecommendationCategory()

    data class ExpressCreativity(
        val sex: UsersSex,
        val age: UsersAge,
        val mainPacks: List<Int>,
        val allPacks: List<Int>,
        val mainPresets: List<String>,
        val allPresets: List<String>,
        val instruments: List<String>
    ) : RecommendationCategory()

    data object Empty : RecommendationCategory()
}
