/*
 * Builds the item lists for background and preset pickers. Each item pairs one source entry, such
 * as a preset, texture, gradient, algorithm name or color string, with its own copy of the current
 * SolteRiaCookies. Texture, gradient and pack builders pass their sources through
 * buildTextureCookies, the classic builder uses buildAlgorithmCookies and the color builder uses
 * buildColorCookies. Each helper clones the base cookies per entry and overwrites the background
 * fields. Item builders then match the cookie list back to the source list by index, which relies
 * on both lists having the same length and order. For builders that take maxCount, a value of zero
 * or less removes the cap.
 */
package app.solteria

import android.graphics.Bitmap
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import app.adapters.IconItem
import app.items.PresetThumbnailItem
import com.mikepenz.fastadapter.IItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TextureRepository
import ui.presets.ViewVisibilityTracker

object ObveLioItemFactory {

    fun ObveLioLocalCategory.Presets.buildPresetItems(
        viewsGroupAnimator: ViewVisibilityTracker?,
        maxCount: Int = 10
    ): List<IItem<out RecyclerView.ViewHolder>> {
        // The default cap is 10. A maxCount of 0 or less shows every preset.
        val itemPresets = if (maxCount <= 0) presets else presets.take(maxCount)
        return itemPresets.map { preset ->
            PresetThumbnailItem(preset, viewsGroupAnimator)
        }
    }

    fun buildBackgroundItems(
        original: Bitmap,
        foregroundMask: Bitmap?,
        cookies: SolteRiaCookies,
        maxCount: Int = 10,
        viewHeight: Int,
        addBrowseItem: Boolean = true,
        fillWidth: Boolean = false
    ): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        // When requested, the browse entry always comes first and sits outside the maxCount cap,
        // so the defaults give up to 11 items.
        if (addBrowseItem) {
            items += IconItem(
                id = R.id.custom_background_preset,
                imageResId = R.drawable.ic_browse,
                textResId = R.string.custom_background,
                backgroundResId = R.drawable.default_item_background,
                itemHeight = viewHeight,
            )
        }

        // Textures keep the repository's order, and each resulting item is built with packId 0.
        val texturemetadata = TextureRepository.getInstance().getSortedTextures(false, true)
        val visibleTextures = if (maxCount <= 0) texturemetadata else texturemetadata.take(maxCount)

        val cookiesList = buildTextureCookies(visibleTextures, cookies)

        // visibleTextures[index] lines up with each cookie because buildTextureCookies maps
        // visibleTextures one to one, in order.
        val textureItems = cookiesList.mapIndexed { index, metadata ->
            TextureItem(
                textureId = visibleTextures[index].id,
                packId = 0,
                original = original,
                foregroundMask = foregroundMask,
                cookies = metadata,
                viewHeight = viewHeight,
                fillWidth = fillWidth
            )
        }

        items.addAll(textureItems)

        return items
    }

    fun ObveLioLocalCategory.Backgrounds.buildBackgroundPackItems(
    ): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        // Always the first 10 packs; this builder takes no maxCount.
        items += packs.take(10).map { packId ->
            PackItem(packId)
        }

        return items
    }

    fun buildDefaultItems(
        original: Bitmap,
        foregroundMask: Bitmap?,
        cookies: SolteRiaCookies,
        maxCount: Int = 10,
        viewHeight: Int,
        fillWidth: Boolean = false
    ): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        // The two branches return different sets. With no cap, library gradients are followed by
        // those for types 1 and 2. With a cap, only the first maxCount library gradients are used.
        // Example: maxCount 3 gives three library gradients and none of the typed ones.
        val visibleTextures = if (maxCount <= 0) {
            val gradientManager = GradientManager.getInstance()

            gradientManager.libraryGradients + gradientManager.getGradientsByType(1) + gradientManager.getGradientsByType(2)
        } else {
            val gradientManager = GradientManager.getInstance()
            gradientManager.libraryGradients.take(maxCount)
        }

        val cookiesList = buildTextureCookies(visibleTextures, cookies)
        val textureItems = cookiesList.mapIndexed { index, metadata ->
            TextureItem(
                textureId = visibleTextures[index].id,
                packId = 0,
                original = original,
                foregroundMask = foregroundMask,
                cookies = metadata,
                viewHeight = viewHeight,
                fillWidth = fillWidth,
            )
        }

        items.addAll(textureItems)
        return items
    }

    fun buildPackItems(
        packId: Int,
        original: Bitmap,
        foregroundMask: Bitmap?,
        cookies: SolteRiaCookies,
        viewHeight: Int,
        fillWidth: Boolean
    ): List<IItem<out RecyclerView.ViewHolder>> {
        // Every texture in the pack is shown with no cap, and each item keeps the given packId
        // rather than 0.
        val textures = TextureRepository.getInstance().getItemsOfPack(packId)
        val cookiesList = buildTextureCookies(textures, cookies)

        return cookiesList.mapIndexed { index, metaData ->
            TextureItem(
                textureId = textures[index].id,
                packId = packId,
                original = original,
                foregroundMask = foregroundMask,
                cookies = metaData,
                viewHeight = viewHeight,
                fillWidth = fillWidth
            )
        }
    }

    fun ObveLioLocalCategory.Textures.buildTexturePackItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        items += packs.take(10).map { packId ->
            PackItem(packId)
        }

        return items
    }

    fun ObveLioLocalCategory.Classic.buildClassicItems(
        original: Bitmap,
        foregroundMask: Bitmap?,
        cookies: SolteRiaCookies,
        maxCount: Int = 10,
        viewHeight: Int,
        fillWidth: Boolean = false,
    )  : List<IItem<out RecyclerView.ViewHolder>> {
        // Cookies are built from the first maxCount algorithms in order, so algorithms[index]
        // picks the name each cookie was made for.
        val cookiesList = buildAlgorithmCookies(algorithms, cookies, maxCount)

        return cookiesList.mapIndexed { index, metaData ->
            AlgorithmBackgroundItem(
                algorithm = algorithms[index],
                original = original,
                foregroundMask =  foregroundMask,
                cookies = metaData,
                viewHeight = viewHeight,
                fillWidth = fillWidth,
            )
        }
    }

    fun ObveLioLocalCategory.Colors.buildColorItems(
        original: Bitmap,
        foregroundMask: Bitmap?,
        cookies: SolteRiaCookies,
        maxCount: Int = 10,
        viewHeight: Int,
        fillWidth: Boolean = false
    )  : List<IItem<out RecyclerView.ViewHolder>> {
        // colors[index] matches each cookie because buildColorCookies keeps the order of the first
        // maxCount color strings.
        val cookiesList = buildColorCookies(colors, cookies, maxCount)

        return cookiesList.mapIndexed { index, metaData ->
            ColorBackgroundItem(
                color = colors[index],
                original = original,
                foregroundMask = foregroundMask,
                cookies = metaData,
                viewHeight = viewHeight,
                fillWidth = fillWidth
            )
        }
    }

    private fun buildAlgorithmCookies(
        algorithms: List<String>?,
        baseCookies: SolteRiaCookies,
        maxCount: Int
    ): List<SolteRiaCookies> {
        // Takes the capped prefix when maxCount is positive and the whole list otherwise. A null
        // list returns an empty result before any cloning.
        val visibleAlgorithms = (if (maxCount > 0) algorithms?.take(maxCount) else algorithms) ?: return emptyList()

        return visibleAlgorithms.map { algorithm ->
            val backgroundSettings = baseCookies.cloneObject()
            backgroundSettings.textureId = -1
            backgroundSettings.backgroundColor = 0
            backgroundSettings.isTransparentBackground = false
            backgroundSettings.blurLevel = -1f
            backgroundSettings.radialBlurAngle = -1f
            backgroundSettings.radialBlurCenterX = -1f
            backgroundSettings.radialBlurCenterY = -1f

            // Only the named algorithms change the baseline; any other name keeps every reset
            // value. Example: "fast_blur" gives blurLevel 0.3 with color 0 and no radial blur,
            // while "radial_motion_blur" gives angle 0.3 centered at 0.5, 0.5 with blurLevel -1.
            backgroundSettings.apply {
                isTransparentBackground = algorithm == "fill_transparent"
                if (isTransparentBackground) backgroundColor = Color.TRANSPARENT
                blurLevel = if (algorithm == "fast_blur") 0.3f else blurLevel
                // This runs after the transparent step, so for fill_white and fill_black this
                // assignment wins. Other names keep the current color.
                backgroundColor = when (algorithm) {
                    "fill_white" -> Color.WHITE
                    "fill_black" -> Color.BLACK
                    else -> backgroundColor
                }
                if (algorithm == "radial_motion_blur") {
                    radialBlurAngle = 0.3f
                    radialBlurCenterX = 0.5f
                    radialBlurCenterY = 0.5f
                }
            }
        }
    }


    private fun buildColorCookies(
        colors: List<String>?,
        baseCookies: SolteRiaCookies,
        maxCount: Int
    ): List<SolteRiaCookies> {
        // A positive maxCount keeps the first maxCount strings; otherwise all are used. A null
        // list gives an empty result.
        val visibleColors: List<String>? = if (maxCount > 0) colors?.take(maxCount) else colors

        return visibleColors?.map { colorHex ->
            val backgroundSettings = baseCookies.cloneObject()
            backgroundSettings.apply {
                textureId = -1
                // Color.parseColor throws IllegalArgumentException on an unparseable string, which
                // aborts the whole list. isTransparentBackground is true only for a parsed value of
                // exactly 0, such as "#00000000". "#00FFFFFF" also has zero alpha but stays false.
                backgroundColor = Color.parseColor(colorHex)
                isTransparentBackground = backgroundColor == Color.TRANSPARENT
                blurLevel = -1f
                radialBlurAngle = -1f
                radialBlurCenterX = -1f
                radialBlurCenterY = -1f
            }
        } ?: emptyList()
    }

    private fun buildTextureCookies(
        textures: List<Miniature>,
        baseCookies: SolteRiaCookies
    ): List<SolteRiaCookies> {
        // Read once per call and shared by every texture in the list.
        val point = ResourceUtils.getRealDisplaySize(AppCore.getAppContext())

        return textures.map { texture ->
            val backgroundSettings = baseCookies.cloneObject()
            backgroundSettings.apply {
                // Each clone points at one texture and clears color, transparency and every blur
                // field, so only the texture and its shader scale describe the background.
                textureId = texture.id
                backgroundColor = Color.TRANSPARENT
                isTransparentBackground = false
                blurLevel = -1f
                radialBlurAngle = -1f
                radialBlurCenterX = -1f
                radialBlurCenterY = -1f
                // The source rect is cleared so none is inherited from the base. Next, a base
                // scale of exactly 1 on a display 1080 pixels wide becomes 1/1080, about 0.00093.
                // Any other base scale is kept as cloned.
                backgroundSrcRect.setEmpty()
                // A unit scale is replaced by one relative to the display width
                if (baseCookies.textureShaderScale == 1f) textureShaderScale = 1f / point.x
            }
        }
    }

}
