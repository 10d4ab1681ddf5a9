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
                more = more
            )
        }

        is ObveLioCategoryClassic -> {
            ObveLioLocalCategory.Classic(
                title = title,
                actions = algorithms ?: emptyList(),
                more = more
            )
        }

        is ObveLioCategoryColors -> {
            ObveLioLocalCategory.Colors(
                title = title,
                colors = colors ?: emptyList(),
                more = more
            )
        }

        is ObveLioCategoryFiles -> {
            // Files and Gradients carry only the title and more.
            ObveLioLocalCategory.Files(
                title = title,
                more = more
            )
        }

        is ObveLioCategoryGradients -> {
            ObveLioLocalCategory.Gradients(
                title = title,
                more = more
            )
        }

        is ObveLioRemoteCategoryPixabay -> {
            ObveLioLocalCategory.Pixabay(
                title = title,
                tags = tags?.map { it.toConfigTag() } ?: emptyList(),
                more = more
            )
        }

        is ObveLioCategoryPresets -> {
            ObveLioLocalCategory.Presets(
                title = title,
                presets = presets ?: emptyList(),
                more = more
            )
        }

        is ObveLioRemoteCategoryText2Image -> {
            ObveLioLocalCategory.Text2Image(
                title = title,
                bannerImageUrl = bannerUrl,
                more = more
            )
        }

        is ObveLioCategoryTextures -> {
            ObveLioLocalCategory.Textures(
                title = title,
                packs = packs?.map { it.packId } ?: emptyList(),
                more = more
            )
        }

        else -> {
            // Any subtype without a branch above ends here. A new ObveLioCategory subclass
            // therefore needs its own branch before it reaches this mapper.
            throw IllegalArgumentException("Unknown category type: $this")
        }
    }
}
