package datasource

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.visual.viewmodel.ArtStylesViewModel

/**
 * The text art styles of the art style grid: the packs of content type 17, in the pack
 * manager's order, once the manager has loaded them.
 */
class TextArtStyleContentSource private constructor() : ArtStylesViewModel.Source {

    override suspend fun loadStyleIds(): List<Int> {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        packManager.awaitInitialization()
        return packManager.getPacksOfType(17).map { it.packId }
    }

    companion object {
        private val instance = TextArtStyleContentSource()

        @JvmStatic
        fun getInstance(): TextArtStyleContentSource = instance
    }
}
