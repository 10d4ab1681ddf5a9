/*
 * Builds the highlight markers that flag new content and features, and hands them to
 * HighlightManager2. fillHighlightMaps reads visible type-13 packs, turns their content types into
 * menu-item and single highlights, adds a fixed set of feature and format highlights, and stores
 * the lists under adapter class names. resetHighlights is the entry point: it first registers
 * empty activity lists, then publishes the freshly built maps. It then runs a one-off enable-all
 * step guarded by a preference.
 */
package app.highlight

import androidx.recyclerview.widget.RecyclerView
import app.adapter.FormatAdapter
import app.pager.MainMenuAdapter
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.activities.TextEditorActivity
import com.mikepenz.fastadapter.FastAdapter

object HighlightManager {
    /**
     * Fills both maps in place. allHighlights gathers every created highlight so that the
     * CLEAR_HIGHLIGHTS branch at the end can disable them all at once.
     */
    private fun fillHighlightMaps(packHighlights: MutableMap<String, ArrayList<Highlight>>,
                                  singleHighlights: MutableMap<String, Highlight>,
                                  reset: Boolean) {
        val allHighlights = ArrayList<Highlight>()
        // A LinkedHashSet keeps each content type once, in first-seen pack order, so two packs of
        // type 3 yield one menu highlight.
        val articleHashSet = LinkedHashSet<Int>()
        val articlePackHighlightsList = ArrayList<Highlight>()
        val packs = AppCore.getPackManager<PackItem<Any>, Any>().getPacksOfType(13)
        for (pack in packs) {
            val highlight = HighlightPackage(pack.packId)
            if (highlight.isVisible) {
                articleHashSet.add(pack.contentType)
                articlePackHighlightsList.add(highlight)
            }
        }
        // The key is the simple name "Adapter", so any lookup must use that exact string.
        packHighlights[RecyclerView.Adapter::class.java.simpleName] = articlePackHighlightsList
        allHighlights.addAll(articlePackHighlightsList)
        packHighlights[MainMenuAdapter::class.java.simpleName] =
            ArrayList<Highlight>().apply {
                // Types with no branch, such as 5 or 13, leave the lambda through return@forEach
                // and add nothing.
                articleHashSet.forEach { type ->
                    // menu item id for each content type
                    val resId = when (type) {
                        0 -> R.id.menu_text
                        1 -> R.id.effects
                        2 -> R.id.pip_effects
                        3 -> R.id.frames
                        4 -> R.id.stickers
                        21 -> R.id.video_effects
                        7 -> R.id.id_i2
                        8 -> R.id.menu_fonts
                        9 -> R.id.menu_fill
                        10 -> R.id.pencil_paint
                        11 -> R.id.smart_effects
                        else -> return@forEach
                    }
                    val highlight = Highlight(resId)
                    // Only these content-type highlights honour reset; the feature, numbered and
                    // format highlights below are created fresh without it.
                    if (reset) {
                        highlight.reset()
                    }
                    add(highlight)
                }
                val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
                if (remoteConfig.objectsFeature.isEnabled) {
                    add(Highlight(R.id.menu_objects))
                }
                if (remoteConfig.newScatterFeature.isEnabled) {
                    add(Highlight(R.id.menu_new_scatter))
                }
                if (remoteConfig.neonBrushFeature.isEnabled) {
                    add(Highlight(R.id.menu_neon_brush_effect))
                }
                if (remoteConfig.neonPipsFeature.isEnabled) {
                    add(Highlight(R.id.menu_neon_pips_effect))
                }
                add(Highlight(26))
                add(Highlight(27))

                add(Highlight(R.id.menu_text))
            }.also {
                // The same list instance is stored under both the MainMenuAdapter and the
                // FastAdapter names, so a change through one key shows through the other.
                packHighlights[FastAdapter::class.java.simpleName] = it
                allHighlights.addAll(it)
            }

        val templateFormatHighlightsList = ArrayList<Highlight>()
        templateFormatHighlightsList.add(Highlight(R.id.save_image_1x1))
        packHighlights[FormatAdapter::class.java.simpleName] = templateFormatHighlightsList
        allHighlights.addAll(templateFormatHighlightsList)

        // single highlights for the listed content types
        val filteredTypes = articleHashSet.asSequence().filter { type ->
            typeSet.any { type == it }
        }
        // The sequence is lazy and is evaluated here. Types outside typeSet (for example 0) get no
        // single highlight, and a null key from getHighlightKey is skipped. A repeated key
        // overwrites the earlier entry.
        filteredTypes.forEach {
            HighlightManager2.getHighlightKey(it)?.let { key ->
                val highlight = Highlight(
                    0,
                    key.hashCode(),
                    R.id.myDownloadsDestination
                )
                if (reset) {
                    highlight.reset()
                }
                singleHighlights[key] = highlight
            }
        }

        // add all highlights to the list
        allHighlights.addAll(singleHighlights.values)

        // The flag is read with "1" as its default. When it is set, every collected highlight is
        // disabled and both maps are emptied, so publishHighlights passes empty maps on.
        if (AppCore.getPreferences().getBooleanByDefault("CLEAR_HIGHLIGHTS", "1")) {
            HighlightManager2.setHighlightsEnabled(allHighlights, false)
            singleHighlights.clear()
            packHighlights.clear()
        }
    }

    @JvmStatic
    fun resetHighlights(reset: Boolean) {
        // Activity lists are cleared before the new pack and single highlights are published.
        clearCategories()
        publishHighlights(reset)
        // Runs once: the flag is written back as "0" before enableAllHighlights, so later calls
        // skip this step.
        if (AppCore.getPreferences().getBoolean("RESET_HIGHLIGHTS5")) {
            AppCore.getPreferences().putString("RESET_HIGHLIGHTS5", "0")
            HighlightManager2.getInstance().enableAllHighlights()
        }
    }

    private fun publishHighlights(reset: Boolean) {
        val packHighlights = HashMap<String, ArrayList<Highlight>>()
        val singleHighlights = HashMap<String, Highlight>()
        fillHighlightMaps(packHighlights, singleHighlights, reset)
        HighlightManager2.getInstance().addPackageHighlights(packHighlights)
        HighlightManager2.getInstance().addSingleHighlights(singleHighlights)
    }

    private fun clearCategories() {
        val map = HashMap<String, ArrayList<Highlight>>().apply {
            put(MainMenuActivity::class.java.simpleName, ArrayList())
            put(TextEditorActivity::class.java.simpleName, ArrayList())
        }
        HighlightManager2.getInstance().addActivityHighlights(map)
    }

    /**
     * Content types that also get a single highlight. Membership is checked with a linear any()
     * scan.
     */
    private val typeSet = listOf(3, 19, 2, 1, 10, 11, 7, 5, 8, 4)
}
