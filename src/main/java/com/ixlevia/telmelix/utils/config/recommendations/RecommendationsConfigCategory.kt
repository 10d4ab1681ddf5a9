package com.ixlevia.telmelix.utils.config.recommendations

import com.ixlevia.telmelix.utils.config.content.ConfigTabContent

/**
 * One category of the recommendations config. [type] names it ("express_creativity",
 * "improve_photo", ...): RecommendationsConfigLoader picks the subclass by it and keeps it, and
 * the order of the categories on screen is given by these names.
 */
abstract class RecommendationsConfigCategory {
    val type: String = ""
}

/** Packs, presets and tools recommended by the user's sex and age, one variant per group. */
class ExpressCreativityConfigCategory : RecommendationsConfigCategory() {
    val variants: List<ExpressCreativityConfigSubCategory> = emptyList()
}

/** The packs, presets and tools recommended to users of one sex and age group. */
class ExpressCreativityConfigSubCategory {
    val sex: UsersSex = UsersSex.NONE
    val age: UsersAge = UsersAge.NONE
    val packs: List<Int> = emptyList()
    val presets: List<String> = emptyList()
    val instruments: List<String> = emptyList()
}

/** Tools that improve a photo, as tab content (tool grids and banners). */
class ImprovePhotoConfigCategory : RecommendationsConfigCategory() {
    val content: List<ConfigTabContent> = emptyList()
}

/** The AI tools, as tab content. */
class AiInstrumentsConfigCategory : RecommendationsConfigCategory() {
    val content: List<ConfigTabContent> = emptyList()
}

/** Tools that transform a photo, as tab content. */
class TransformPhotoConfigCategory : RecommendationsConfigCategory() {
    val content: List<ConfigTabContent> = emptyList()
}

/** The collage category, named in the order only. */
class CollageConfigCategory : RecommendationsConfigCategory()

/** The text category, named in the order only. */
class TextConfigCategory : RecommendationsConfigCategory()

/** The crop category, named in the order only. */
class CropConfigCategory : RecommendationsConfigCategory()
