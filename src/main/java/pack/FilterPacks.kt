/*
 * Creates the built-in filter packs from a fixed list of ids and names through the pack manager
 * and marks each one installed.
 */
package pack

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem

class FilterPacks {
    /**
     * Ids are ascending, and the result keeps this order. Every id here also has a title in
     * PackTitles.getPackTitle.
     */
    private val packNames: List<Pair<Int, String>> = listOf(
        314 to "filters3",
        333 to "filters_lighter",
        334 to "filters_crema",
        335 to "filters_twilight",
        336 to "filters_gray",
        337 to "filters_style",
        338 to "filters_modern",
        339 to "filters_sunny",
        340 to "filters_cinema",
        341 to "filters_ultra",
        342 to "filters_rose",
        403 to "filters_sea",
        566 to "filters_brown"
    )

    fun buildPacks(): List<PackItem<*>> {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        return packNames.map {
            // For example, 314 becomes createPackWithVersion(314, "", "filters3", 0), which is
            // then flagged installed.
            packManager.createPackWithVersion(it.first, "", it.second, 0).also { pack ->
                pack.setInstalled(true)
            }
        }
    }
}
