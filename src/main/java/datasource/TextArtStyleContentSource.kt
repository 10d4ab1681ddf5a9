package datasource

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.config.arttext.ArtTextStylesRemoteConfigLoader
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.visual.viewmodel.ArtStylesViewModel

/**
 * The text art styles of the art style grid: the styles of the art text config, the copy held
 * and then the config server's, which its loader hands to the pack manager as content type 17
 * style packs, once the manager has loaded them.
 */
class TextArtStyleContentSource private constructor() : ArtStylesViewModel.Source {

    override suspend fun loadStyleIds(): List<Int> {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        packManager.awaitInitialization()
        val configLoader = ArtTextStylesRemoteConfigLoader.getInstance()
        configLoader.getConfig(false)
        configLoader.awaitResult()
        return packManager.getPackIds(17).toList()
    }

    companion object {
        private val instance = TextArtStyleContentSource()

        @JvmStatic
        fun getInstance(): TextArtStyleContentSource = instance
    }
}
