/*
 * Converts a replace-background category from its config form into the local category model. Each
 * subtype maps to the matching local variant and carries over the shared title and more fields.
 * Nullable config lists become empty lists, so the lists passed on are never null. Unlisted
 * subtypes throw.
 */
package obvelio

import app.obvelio.config.ObveLioCategory
import app.obvelio.config.ObveLioCategoryClassic
import app.obvelio.config.ObveLioCategoryColors
import app.obvelio.config.ObveLioCategoryFiles
import app.obvelio.config.ObveLioCategoryGradients
import app.obvelio.config.ObveLioCategoryPacks
import app.obvelio.config.ObveLioCategoryPresets
import app.obvelio.config.ObveLioCategoryTextures
import app.obvelio.config.ObveLioRemoteCategoryPixabay
import app.obvelio.config.ObveLioRemoteCategoryText2Image
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioCategoryTitle
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.data.config.replace_background.local.toConfigTag

fun ObveLioCategory.toLocalCategory(): ObveLioLocalCategory {
    // The title text and its resource id name are bundled once and shared by every branch.
    val title = ObveLioCategoryTitle(title, titleIdName)
    return when (this) {
        is ObveLioCategoryPacks -> {
            ObveLioLocalCategory.Backgrounds(
                title = title,
                packs = packs?.map { it.packId } ?: emptyList(),
                showMore = more
            )
        }

        is ObveLioCategoryClassic -> {
            ObveLioLocalCategory.Classic(
                title = title,
                algorithms = algorithms ?: emptyList(),
                showMore = more
            )
        }

        is ObveLioCategoryColors -> {
            ObveLioLocalCategory.Colors(
                title = title,
                colors = colors ?: emptyList(),
                showMore = more
            )
        }

        is ObveLioCategoryFiles -> {
            // Files and Gradients carry only the title and showMore.
            ObveLioLocalCategory.Files(
                title = title,
                showMore = more
            )
        }

        is ObveLioCategoryGradients -> {
            ObveLioLocalCategory.Gradients(
                title = title,
                showMore = more
            )
        }

        is ObveLioRemoteCategoryPixabay -> {
            ObveLioLocalCategory.Pixabay(
                title = title,
                tags = tags?.map { it.toConfigTag() } ?: emptyList(),
                showMore = more
            )
        }

        is ObveLioCategoryPresets -> {
            ObveLioLocalCategory.Presets(
                title = title,
                presets = presets ?: emptyList(),
                showMore = more
            )
        }

        is ObveLioRemoteCategoryText2Image -> {
            ObveLioLocalCategory.Text2Image(
                title = title,
                bannerUrl = bannerUrl,
                showMore = more
            )
        }

        is ObveLioCategoryTextures -> {
            ObveLioLocalCategory.Textures(
                title = title,
                packs = packs?.map { it.packId } ?: emptyList(),
                showMore = more
            )
        }

        else -> {
            // Any subtype without a branch above ends here. A new ObveLioCategory subclass
            // therefore needs its own branch before it reaches this mapper.
            throw IllegalArgumentException("Unknown category type: $this")
        }
    }
}
