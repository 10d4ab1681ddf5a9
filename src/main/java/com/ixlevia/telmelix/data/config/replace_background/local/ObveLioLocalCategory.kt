/*
 * A serializable sealed hierarchy of local categories, where every kind holds a title and a
 * showMore flag. Each subclass adds its own payload: preset or algorithm names, colors, a banner
 * URL, config tags, or integer pack ids. Files and Gradients hold nothing beyond the shared two
 * values.
 */
package com.ixlevia.telmelix.data.config.replace_background.local

import java.io.Serializable

/**
 * Serializable needs every field value to be serializable as well; the title and ConfigTag types
 * both are, and each list's own implementation has to be too.
 */
sealed class ObveLioLocalCategory(
    open val title: ObveLioCategoryTitle,
    open val showMore: Boolean
) : Serializable {
    class Presets(
        title: ObveLioCategoryTitle,
        val presets: List<String>,
        showMore: Boolean
    ) : ObveLioLocalCategory(title, showMore)

    class Classic(
        title: ObveLioCategoryTitle,
        val algorithms: List<String>,
        showMore: Boolean
    ) : ObveLioLocalCategory(title, showMore)

    class Files(title: ObveLioCategoryTitle, showMore: Boolean) :
        ObveLioLocalCategory(title, showMore)

    /**
     * bannerUrl is nullable, so readers must handle a category with no banner.
     */
    class Text2Image(
        title: ObveLioCategoryTitle,
        val bannerUrl: String?,
        showMore: Boolean
    ) : ObveLioLocalCategory(title, showMore)

    class Colors(
        title: ObveLioCategoryTitle,
        val colors: List<String>,
        showMore: Boolean
    ) :
        ObveLioLocalCategory(title, showMore)

    class Gradients(title: ObveLioCategoryTitle, showMore: Boolean) :
        ObveLioLocalCategory(title, showMore)

    class Pixabay(
        title: ObveLioCategoryTitle,
        val tags: List<ObveLioLocalTag.ConfigTag>,
        showMore: Boolean
    ) : ObveLioLocalCategory(title, showMore)

    class Backgrounds(
        title: ObveLioCategoryTitle,
        val packs: List<Int>,
        showMore: Boolean
    ) : ObveLioLocalCategory(title, showMore)

    class Textures(
        title: ObveLioCategoryTitle,
        val packs: List<Int>,
        showMore: Boolean
    ) : ObveLioLocalCategory(title, showMore)
}
