/*
 * Works out which content packs and items the operations of an edit depend on, and repairs or
 * re-imports the resources their cookies point to. Each query method runs the operations through
 * collectOperationIds, which builds a map from content kind to ids, then asks the matching store
 * or repository for each id's pack or item. replaceMissingCookieIds and checkCustomContent walk
 * the operations themselves and write new ids, paths and layers back into the cookies in place.
 * All lookups use singletons reached through AppCore and the stores, so results depend on what
 * those hold at call time. Type 39 cookies must be wrapped by wrapVideoEffectCookies before any
 * collection runs.
 */
package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.data.PackItem
import android.net.Uri

import com.ixlevia.cloningstamp.components.CloneCookie
import com.ixlevia.colorsplash.components.ColorSplashCookie
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.BigDecorCookie
import com.ixlevia.telmelix.data.BlendAlgorithmCookie
import com.ixlevia.telmelix.data.CustomFont
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Effect
import com.ixlevia.telmelix.data.Frame
import com.ixlevia.telmelix.data.FrameCookies
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.NoCropCookies
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.PaintCookies
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.PipEffect
import com.ixlevia.telmelix.data.ShapeCookie
import com.ixlevia.telmelix.data.SmartEffectCookies
import com.ixlevia.telmelix.data.SmartEffectMiniature
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.WatermarkCookies
import com.ixlevia.telmelix.data.cookie.ArtTextCookies
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.cookie.VideoEffectSegmentationCookie
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager
import com.ixlevia.videoeffects.data.cookie.VideoEffectCookie

import app.effects.EffectStore
import app.effects.FrameIdTable
import app.effects.PipEffectStore
import app.effects.SmartEffectStore

import logging.Logger2

import filters.FilterCategories

import kotlin.random.Random

import java.io.File
import java.io.IOException
import java.util.Vector

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import clipart.ClipartRepository

/**
 * Supplies the content-specific pack logic for the OperationsManager base. The operations it works
 * on either come from getOperations() or are passed in, and several methods change the cookies
 * inside them in place.
 */
class AppOperationsManager : OperationsManager() {
    /**
     * Returns null for an empty array so callers can keep their current id. Otherwise each call
     * builds a new generator seeded with the current time in milliseconds and picks one element.
     */
    private fun pickRandomId(items: IntArray): Int? {
        if (items.isEmpty()) {
            return null
        }
        val index = Random(System.currentTimeMillis()).nextInt(items.size)
        return items[index]
    }

    /**
     * List version of pickRandomId. Returning null on an empty list lets callers skip the
     * replacement through ?.let.
     */
    private fun <T> pickRandomItem(items: List<T>): T? {
        if (items.isEmpty()) {
            return null
        }
        val index = Random(System.currentTimeMillis()).nextInt(items.size)
        return items[index]
    }

    /**
     * Keeps the id unless it is a non-negative, non-custom id that no texture pack claims. For
     * example, an id of 40 whose getPackIdOf returns -1 is replaced by a random source id. The id
     * -1, custom ids, and any id met while getSourceIds is empty pass through unchanged.
     */
    private fun resolveTextureId(textureId: Int): Int {
        var resolved = textureId
        if (resolved > -1 && !TextureRepository.isCustomId(resolved) && TextureRepository.getInstance().getPackIdOf(resolved) == -1) {
            pickRandomId(TextureRepository.getSourceIds())?.let { resolved = it }
        }
        return resolved
    }

    /**
     * Repairs a text cookie in place under the same conditions collectTextCookieIds uses to
     * collect it. The border texture counts only when the border size is positive, and the
     * background texture only for the IMAGE draw type.
     */
    private fun resolveTextCookieResources(cookie: TextCookie) {
        val core = AppCore.getEditorCore()
        // A font with no known pack falls back to fontCount as its id, the same fallback
        // checkCustomContent uses for custom fonts it cannot find.
        if (core.getPackIdForFont(cookie.fontId) == -1) {
            cookie.fontId = core.fontCount
        }

        cookie.textureId = resolveTextureId(cookie.textureId)
        if (cookie.borderSize > 0f) {
            cookie.borderTextureId = resolveTextureId(cookie.borderTextureId)
        }
        if (cookie.drawType == DrawFigureBgHelper.DrawType.IMAGE) {
            cookie.backgroundTextureId = resolveTextureId(cookie.backgroundTextureId)
        }
    }

    /**
     * Maps every collected id to its pack id, using one store per content kind, and returns the
     * packs still to be obtained. Ids of kinds 17 and 21 are taken as pack ids themselves. The set
     * removes duplicates, so two stickers from one pack yield that pack once. The last filter
     * drops 0 and keeps a pack only when it is not purchased or ListUtils counts it special. For
     * example, packs {0, 7, 12} with only 7 purchased and not special give [12].
     */
    override fun resolveOperationIds(operations: List<Operation>): List<Int> {
        val ids = mutableSetOf<Int>()
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()

        for ((type, typeIds) in collectOperationIds(operations)) {
            when (type) {
                // For filters, a pack id the pack manager does not know becomes -1, while 0 is
                // kept without asking it.
                0 -> ids += typeIds.map {
                    FilterCategories.getInstance().findPackIdForValue(it)
                        .takeIf { packId -> packId == 0 || packManager.getPack(packId) != null }
                        ?: -1
                }
                1 -> ids += typeIds.map { EffectStore.getInstance().getPackIdForItem(it) }
                2 -> ids += typeIds.map { PipEffectStore.instance.findPackIdForItem(it) }
                3 -> ids += typeIds.map { FrameIdTable.getInstance().getPackIdForItem(it) }
                // User stickers and gradients map to pack 0, so the final filter removes them from
                // the result.
                4 -> ids += typeIds.map {
                    if (StickersStore.isUserStickerId(it)) 0 else StickersStore.getInstance().findPackIdFor(it)
                }
                5 -> ids += typeIds.map {
                    if (GradientManager.isGradientId(it)) 0 else TextureRepository.getInstance().getPackIdOf(it)
                }
                // Fonts of the system pack also map to 0. getPackIdForFont is called twice for
                // each id.
                8 -> {
                    val fontManager = AppCore.getEditorCore()
                    ids += typeIds.map { fontId ->
                        if (fontManager.getPackIdForFont(fontId) == FontManager.systemPackId) 0 else fontManager.getPackIdForFont(fontId)
                    }
                }
                9 -> ids += typeIds.map { ClipartRepository.getInstance().findPackIdFor(it) }
                // Brushes use the same rule as filters: a pack unknown to the pack manager turns
                // into -1, and 0 stays 0.
                10 -> ids += typeIds.map {
                    BitmapBrushManager.getInstance().findPackId(it)
                        .takeIf { packId -> packId == 0 || packManager.getPack(packId) != null }
                        ?: -1
                }
                11 -> ids += typeIds.map { SmartEffectStore.instance.findPackIdForItem(it) }
                // For art text packs and video effects, the collected id is already the pack id.
                17, 21 -> ids += typeIds
            }
        }

        return ids.filter { it != 0 && (!packManager.isPurchasedPack(it) || ListUtils.isSpecialPack(it)) }
    }

    /**
     * Uses the same per-kind pack lookup as resolveOperationIds, but keeps every item id under its
     * pack key and applies no purchase filter. Free items (key 0) and unresolved ones (key -1)
     * therefore appear as groups of their own. Kinds 17 and 21 give single-item groups keyed by
     * the id itself. Ids are held in a set per pack, so repeats across operations collapse.
     */
    override fun groupIdsByPack(operations: List<Operation>): Map<Int, Set<Int>> {
        val result = mutableMapOf<Int, MutableSet<Int>>()
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()

        for ((type, typeIds) in collectOperationIds(operations)) {
            when (type) {
                0 -> for (id in typeIds) {
                    val packId = FilterCategories.getInstance().findPackIdForValue(id)
                        .takeIf { it == 0 || packManager.getPack(it) != null }
                        ?: -1
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                1 -> for (id in typeIds) {
                    val packId = EffectStore.getInstance().getPackIdForItem(id)
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                2 -> for (id in typeIds) {
                    val packId = PipEffectStore.instance.findPackIdForItem(id)
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                3 -> for (id in typeIds) {
                    val packId = FrameIdTable.getInstance().getPackIdForItem(id)
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                4 -> for (id in typeIds) {
                    val packId = if (StickersStore.isUserStickerId(id)) 0 else StickersStore.getInstance().findPackIdFor(id)
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                5 -> for (id in typeIds) {
                    val packId = if (GradientManager.isGradientId(id)) 0 else TextureRepository.getInstance().getPackIdOf(id)
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                8 -> {
                    val fontManager = AppCore.getEditorCore()
                    for (id in typeIds) {
                        val packId = if (fontManager.getPackIdForFont(id) == FontManager.systemPackId) 0 else fontManager.getPackIdForFont(id)
                        result.getOrPut(packId) { mutableSetOf() }.add(id)
                    }
                }
                9 -> for (id in typeIds) {
                    val packId = ClipartRepository.getInstance().findPackIdFor(id)
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                10 -> for (id in typeIds) {
                    val packId = BitmapBrushManager.getInstance().findPackId(id)
                        .takeIf { it == 0 || packManager.getPack(it) != null }
                        ?: -1
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                11 -> for (id in typeIds) {
                    val packId = SmartEffectStore.instance.findPackIdForItem(id)
                    result.getOrPut(packId) { mutableSetOf() }.add(id)
                }
                17, 21 -> for (id in typeIds) {
                    result.getOrPut(id) { mutableSetOf() }.add(id)
                }
            }
        }

        return result
    }

    /**
     * Looks up the item objects for the current operations' ids. The linked set keeps first-seen
     * order and drops repeats, and kinds 17 and 21 have no item branch, so they are left out.
     * Stores return null for ids they do not know; those nulls are removed before filtering down
     * to items with a positive pack id whose pack isDefaultPack accepts.
     */
    override fun getUsedItems(): List<Miniature> {
        val items = linkedSetOf<Miniature?>()

        for ((type, typeIds) in collectOperationIds(getOperations())) {
            when (type) {
                0 -> items += typeIds.map { FilterCategories.getInstance().getFilter(it) }
                1 -> items += typeIds.map { EffectStore.getInstance().getItem(it) as Effect? }
                2 -> items += typeIds.map { PipEffectStore.instance.getItem(it) as PipEffect? }
                3 -> items += typeIds.map { FrameIdTable.getInstance().getItem(it) as Frame? }
                4 -> items += typeIds.map { StickersStore.getInstance().getClipart(it) }
                5 -> items += typeIds.map { TextureRepository.getInstance().getTexture(it) }
                8 -> items += typeIds.map { AppCore.getEditorCore().getFontById(it) }
                9 -> items += typeIds.map { ClipartRepository.getInstance().getClipart(it) }
                10 -> items += typeIds.map { BitmapBrushManager.getInstance().getBrush(it) }
                11 -> items += typeIds.map { SmartEffectStore.instance.getItem(it) as SmartEffectMiniature? }
            }
        }

        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        return items
            .asSequence()
            .filterNotNull()
            .filter { it.packId > 0 }
            .filter { packManager.isDefaultPack(it.packId) }
            .toList()
    }

    /**
     * Starts from resolveOperationIds, so only non-zero packs that are unpurchased or special are
     * considered. Of those, a pack is reported when it is not purchased or the store no longer
     * offers it. Result order follows the list from resolveOperationIds.
     */
    override fun getMissingIds(operations: List<Operation>): IntArray {
        val missingIds = Vector<Int>()
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()

        for (id in resolveOperationIds(operations)) {
            if (!packManager.isPurchasedPack(id) || !packManager.isPackAvailableInStore(id)) {
                missingIds.add(id)
            }
        }

        return missingIds.toIntArray()
    }

    /**
     * Reads pack ids from the item objects rather than from the stores' pack lookups, using 0 for
     * items that are not found. When the preference ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN is true,
     * nothing is reported. Kinds 17 and 21 add their ids directly as pack ids.
     */
    override fun getMissingPackIds(): Vector<Int> {
        if (AppCore.getPreferences().getBoolean("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN")) {
            return Vector()
        }

        val result = mutableSetOf<Int>()

        for ((type, typeIds) in collectOperationIds(getOperations())) {
            when (type) {
                0 -> result += typeIds.map { FilterCategories.getInstance().getFilter(it)?.packId ?: 0 }
                1 -> result += typeIds.map { (EffectStore.getInstance().getItem(it) as Effect?)?.packId ?: 0 }
                2 -> result += typeIds.map { (PipEffectStore.instance.getItem(it) as PipEffect?)?.packId ?: 0 }
                3 -> result += typeIds.map { (FrameIdTable.getInstance().getItem(it) as Frame?)?.packId ?: 0 }
                4 -> result += typeIds.map { StickersStore.getInstance().getClipart(it)?.packId ?: 0 }
                5 -> result += typeIds.map { TextureRepository.getInstance().getTexture(it)?.packId ?: 0 }
                17, 21 -> result += typeIds
                8 -> result += typeIds.map { AppCore.getEditorCore().getFontById(it)?.packId ?: 0 }
                9 -> result += typeIds.map { ClipartRepository.getInstance().getClipart(it)?.packId ?: 0 }
                10 -> result += typeIds.map { BitmapBrushManager.getInstance().getBrush(it)?.packId ?: 0 }
                11 -> result += typeIds.map { (SmartEffectStore.instance.getItem(it) as SmartEffectMiniature?)?.packId ?: 0 }
            }
        }

        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        // Unlike resolveOperationIds, purchase state is not checked here. A pack is reported when
        // it is positive and isDefaultPack accepts it, and the set keeps each pack once.
        return Vector(result.asSequence().filter { it > 0 && packManager.isDefaultPack(it) }.toList())
    }

    /**
     * Wraps the cookie of each type 39 operation that holds a bare VideoEffectCookie in a
     * VideoEffectSegmentationCookie, passing null as the second argument. Cookies that are already
     * wrapped are left alone. This must run before collectOperationIds, which casts every type 39
     * cookie to VideoEffectSegmentationCookie and would throw on a bare one.
     */
    fun wrapVideoEffectCookies(operationPairList: Vector<OperationsManager.Pair>) {
        val floatingCookies = operationPairList.filter { it.operation.type() == 39 }
        for (pair in floatingCookies) {
            if (pair.operation.cookie() is VideoEffectCookie) {
                val videoEffectCookieSegmentation = VideoEffectSegmentationCookie(
                    pair.getOperation().cookie() as VideoEffectCookie,
                    null
                )
                pair.operation.setCookie(videoEffectCookieSegmentation)
            }
        }
    }

    /**
     * Rewrites in place every cookie id that no longer resolves to a pack, picking a random item
     * of the same kind, and sends texture ids through resolveTextureId. The type-to-cookie mapping
     * mirrors collectOperationIds, so a new cookie kind needs a branch in both. Because of the
     * hard casts, each listed type must carry the cookie class shown, or a ClassCastException ends
     * the loop.
     */
    fun replaceMissingCookieIds(operations: List<Operation>) {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()

        for (operation in operations) {
            when (operation.type()) {
                0 -> {
                    // Type 0 operations without a MaskAlgorithmCookie are skipped, just as in
                    // collection.
                    val cookie = (operation.cookie() as? MaskAlgorithmCookie) ?: continue
                    val packId = FilterCategories.getInstance().findPackIdForValue(cookie.algorithmId)
                    // A filter counts as missing when it has no pack, or when its non-zero pack is
                    // unknown to the pack manager. Pack 0 is accepted as it is.
                    if (packId == -1 || (packId != 0 && packManager.getPack(packId) == null)) {
                        pickRandomItem(FilterCategories.getInstance().getOrderedFilters())?.let {
                            cookie.algorithmId = it.id
                        }
                    }
                }
                13, 14 -> {
                    when (val cookie = operation.cookie()) {
                        is MaskAlgorithmCookie -> {
                            if (EffectStore.getInstance().getPackIdForItem(cookie.algorithmId) == -1) {
                                pickRandomItem(EffectStore.getInstance().getItemList())?.let {
                                    cookie.algorithmId = it.id
                                }
                            }
                        }
                        is PIPEffectCookies -> {
                            // Frame mode or an hPackId of 199 means the id is a frame, matching
                            // how collectOperationIds files it under kind 3. Otherwise it is a PIP
                            // effect.
                            if (cookie.isModeFrames || cookie.hPackId == 199) {
                                if (FrameIdTable.getInstance().getPackIdForItem(cookie.id) == -1) {
                                    pickRandomItem(FrameIdTable.getInstance().getItemList())?.let {
                                        cookie.id = it.id
                                    }
                                }
                            } else if (PipEffectStore.instance.findPackIdForItem(cookie.id) == -1) {
                                pickRandomItem(PipEffectStore.instance.getItemList())?.let {
                                    cookie.id = it.id
                                    // After a new PIP effect id is picked, the layers are rebuilt
                                    // with 62 as the second argument. The frame branch does not
                                    // rebuild them.
                                    PIPEffectCookies.buildLayers(cookie, 62)
                                }
                            }
                            // The texture is resolved for both frame and PIP effect cookies,
                            // whether or not their id was replaced.
                            cookie.textureId = resolveTextureId(cookie.textureId)
                        }
                    }
                }
                38 -> {
                    // Type 38 must hold WatermarkCookies or the cast throws. A watermark font with
                    // no known pack falls back to fontCount.
                    val cookie = operation.cookie() as WatermarkCookies
                    val fontManager = AppCore.getEditorCore()
                    if (fontManager.getPackIdForFont(cookie.fontId) == -1) {
                        cookie.fontId = fontManager.fontCount
                    }
                }
                1 -> {
                    // The frame id may come from a FrameCookies id or from a bare Int cookie. Any
                    // other cookie counts as 0 and is skipped.
                    val frameId = when (val cookie = operation.cookie()) {
                        is FrameCookies -> cookie.id
                        is Int -> cookie
                        else -> 0
                    }
                    if (frameId > 0) {
                        // For frames that isFrame899 accepts, only the inner and outer textures
                        // are repaired and the frame id is kept. This branch casts the cookie to
                        // FrameCookies.
                        if (FrameIdTable.isFrame899(frameId)) {
                            val cookies = operation.cookie() as FrameCookies
                            cookies.innerTextureId = resolveTextureId(cookies.innerTextureId)
                            cookies.outerTextureId = resolveTextureId(cookies.outerTextureId)
                        } else if (operation.cookie() is FrameCookies && FrameIdTable.getInstance().getPackIdForItem((operation.cookie() as FrameCookies).id) == -1) {
                            pickRandomItem(FrameIdTable.getInstance().getItemList())?.let {
                                (operation.cookie() as FrameCookies).id = it.id
                            }
                        }
                    }
                }
                16 -> resolveTextCookieResources(operation.cookie() as TextCookie)
                // Multi-text operations repair each contained text cookie exactly as a single text
                // operation (type 16) is repaired.
                18 -> {
                    val cookies = operation.cookie() as MultiTextCookie
                    for (textCookie in cookies.textCookieList) {
                        resolveTextCookieResources(textCookie)
                    }
                }
                11 -> {
                    val cookie = operation.cookie() as ColorSplashCookie
                    val packId = FilterCategories.getInstance().findPackIdForValue(cookie.filterId)
                    if (packId == -1 || (packId != 0 && packManager.getPack(packId) == null)) {
                        pickRandomItem(FilterCategories.getInstance().getOrderedFilters())?.let {
                            cookie.filterId = it.id
                        }
                    }
                }
                // Types 29, 27, 25 and 106 only get their texture ids repaired. Sticker ids inside
                // type 25 are not replaced here.
                29 -> {
                    val cookie = operation.cookie() as BlendAlgorithmCookie
                    cookie.textureId = resolveTextureId(cookie.textureId)
                }
                27 -> {
                    val shapeCookie = operation.cookie() as ShapeCookie
                    shapeCookie.textureId = resolveTextureId(shapeCookie.textureId)
                }
                25 -> {
                    val cookies = operation.cookie() as StickerOperationCookie
                    for (svgCookie in cookies.svgCookies) {
                        svgCookie.textureId = resolveTextureId(svgCookie.textureId)
                    }
                }
                106 -> {
                    val cookies = operation.cookie() as NoCropCookies
                    cookies.bgTextureId = resolveTextureId(cookies.bgTextureId)
                }
                // Types 105, 110 and 115 are repaired only for clone and SolteRia cookies. Other
                // cookie classes pass through untouched.
                105, 110, 115 -> {
                    val currentCookie = operation.cookie()
                    if (currentCookie is CloneCookie) {
                        currentCookie.textureId = resolveTextureId(currentCookie.textureId)
                    } else if (currentCookie is SolteRiaCookies) {
                        currentCookie.textureId = resolveTextureId(currentCookie.textureId)
                    }
                }
                // Art text layers are handled by class. Layers that are neither TextCookie nor
                // SvgCookies are ignored.
                111 -> {
                    val cookies = operation.cookie() as ArtTextCookies
                    for (originalLayer in cookies.layerCookies) {
                        when (originalLayer) {
                            is TextCookie -> resolveTextCookieResources(originalLayer)
                            is SvgCookies -> originalLayer.textureId = resolveTextureId(originalLayer.textureId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups the ids used by the operations by content kind: 0 filters, 1 effects, 2 PIP effects,
     * 3 frames, 4 stickers, 5 textures, 8 fonts, 9 big decor cliparts, 10 brushes, 11 smart effects,
     * 17 art text packs, 21 video effects.
     */
    private fun collectOperationIds(operations: List<Operation>): Map<Int, MutableSet<Int>> {
        // Each kind maps to a set, so an id used by several operations appears once per kind.
        val ids = mutableMapOf<Int, MutableSet<Int>>()

        for (operation in operations) {
            // Operations whose type has no branch here contribute no ids.
            when (operation.type()) {
                0 -> {
                    val cookie = operation.cookie() as? MaskAlgorithmCookie ?: continue
                    ids.getOrPut(0) { mutableSetOf() }.add(cookie.algorithmId)
                }
                // For types 13 and 14, the cookie class decides the kind. Mask algorithm cookies
                // give effect ids, while PIP cookies give a frame or PIP id plus their texture.
                13, 14 -> {
                    when (val cookie = operation.cookie()) {
                        is MaskAlgorithmCookie -> ids.getOrPut(1) { mutableSetOf() }.add(cookie.algorithmId)
                        is PIPEffectCookies -> {
                            if (cookie.isModeFrames || cookie.hPackId == 199) {
                                ids.getOrPut(3) { mutableSetOf() }.add(cookie.id)
                            } else {
                                ids.getOrPut(2) { mutableSetOf() }.add(cookie.id)
                            }
                            // A texture counts only when it is non-negative and not custom. Custom
                            // textures are re-imported from their saved paths by
                            // checkCustomContent instead.
                            cookie.textureId.takeIf { it > -1 && !TextureRepository.isCustomId(it) }?.let {
                                ids.getOrPut(5) { mutableSetOf() }.add(it)
                            }
                        }
                    }
                }
                38 -> {
                    val cookie = operation.cookie() as WatermarkCookies
                    ids.getOrPut(8) { mutableSetOf() }.add(cookie.fontId)
                }
                1 -> {
                    val frameId = when (val cookie = operation.cookie()) {
                        is FrameCookies -> cookie.id
                        is Int -> cookie
                        else -> 0
                    }
                    // The frame id is collected even for bare Int cookies. Textures are collected
                    // only when isFrame899 holds, and that branch casts the cookie to
                    // FrameCookies.
                    if (frameId > 0) {
                        if (FrameIdTable.isFrame899(frameId)) {
                            val cookies = operation.cookie() as FrameCookies
                            cookies.innerTextureId.takeIf { it > -1 && !TextureRepository.isCustomId(it) }?.let {
                                ids.getOrPut(5) { mutableSetOf() }.add(it)
                            }
                            cookies.outerTextureId.takeIf { it > -1 && !TextureRepository.isCustomId(it) }?.let {
                                ids.getOrPut(5) { mutableSetOf() }.add(it)
                            }
                        }
                        ids.getOrPut(3) { mutableSetOf() }.add(frameId)
                    }
                }
                // Color splash stores a filter id, so it is filed under kind 0 alongside mask
                // filters.
                11 -> {
                    val cookie = operation.cookie() as ColorSplashCookie
                    ids.getOrPut(0) { mutableSetOf() }.add(cookie.filterId)
                }
                // Smart effect cookies contribute the id of each of their SVG cookies as kind 11.
                108 -> {
                    for (svgCookie in (operation.cookie() as SmartEffectCookies).svgCookies) {
                        ids.getOrPut(11) { mutableSetOf() }.add(svgCookie.id)
                    }
                }
                105, 110, 115 -> {
                    val currentCookie = operation.cookie()
                    when (currentCookie) {
                        is CloneCookie -> currentCookie.textureId.takeIf { it > -1 && !TextureRepository.isCustomId(it) }?.let {
                            ids.getOrPut(5) { mutableSetOf() }.add(it)
                        }
                        is SolteRiaCookies -> currentCookie.textureId.takeIf { it > -1 && !TextureRepository.isCustomId(it) }?.let {
                            ids.getOrPut(5) { mutableSetOf() }.add(it)
                        }
                    }
                }
                18 -> {
                    val cookies = operation.cookie() as MultiTextCookie
                    for (textCookie in cookies.textCookieList) {
                        collectTextCookieIds(textCookie, ids)
                    }
                }
                27 -> (operation.cookie() as ShapeCookie).textureId.takeIf {
                    it > -1 && !TextureRepository.isCustomId(it)
                }?.let {
                    ids.getOrPut(5) { mutableSetOf() }.add(it)
                }
                // Only paths whose brushToolType is 2 contribute a brush id.
                28 -> {
                    val cookies = operation.cookie() as PaintCookies
                    for (mPaintPath in cookies.arrayListPaintPath) {
                        if (mPaintPath.brushToolType == 2) {
                            ids.getOrPut(10) { mutableSetOf() }.add(mPaintPath.brushId)
                        }
                    }
                }
                29 -> (operation.cookie() as BlendAlgorithmCookie).textureId.takeIf {
                    it > -1 && !TextureRepository.isCustomId(it)
                }?.let {
                    ids.getOrPut(5) { mutableSetOf() }.add(it)
                }
                16 -> collectTextCookieIds(operation.cookie() as TextCookie, ids)
                // Collection also changes the cookie here. A special sticker id whose file path
                // lacks the app's package name is replaced by StickersStore.normalizeId before
                // being recorded, and the cookie keeps the normalized id.
                25 -> {
                    for (svgCookie in (operation.cookie() as StickerOperationCookie).svgCookies) {
                        val stickerId = svgCookie.id
                        if (StickersStore.isSpecialId(stickerId) && !svgCookie.filePath.contains(AppCore.getAppContext().packageName)) {
                            svgCookie.id = StickersStore.normalizeId(stickerId)
                        }
                        ids.getOrPut(4) { mutableSetOf() }.add(svgCookie.id)
                        svgCookie.textureId.takeIf { it > -1 && !TextureRepository.isCustomId(it) }?.let {
                            ids.getOrPut(5) { mutableSetOf() }.add(it)
                        }
                    }
                }
                106 -> (operation.cookie() as NoCropCookies).bgTextureId.takeIf {
                    it > -1 && !TextureRepository.isCustomId(it)
                }?.let {
                    ids.getOrPut(5) { mutableSetOf() }.add(it)
                }
                // Big decor ids are collected as kind 9, which the callers resolve through
                // ClipartRepository.
                24 -> {
                    val id = (operation.cookie() as BigDecorCookie).decorCookie.id
                    ids.getOrPut(9) { mutableSetOf() }.add(id)
                }
                111 -> collectArtTextCookieIds(operation.cookie() as ArtTextCookies, ids)
                // Relies on wrapVideoEffectCookies having run first. The video id is recorded as
                // kind 21, which callers treat as a pack id.
                39 -> {
                    val cookie = operation.cookie() as VideoEffectSegmentationCookie
                    ids.getOrPut(21) { mutableSetOf() }.add(cookie.videoEffectCookie.videoId)
                }
            }
        }

        return ids
    }

    /**
     * Adds the font every time, and adds textures under the same border-size and draw-type
     * conditions that resolveTextCookieResources and restoreTextCookieTextures check.
     */
    private fun collectTextCookieIds(cookie: TextCookie, ids: MutableMap<Int, MutableSet<Int>>) {
        ids.getOrPut(8) { mutableSetOf() }.add(cookie.fontId)
        collectTextureId(cookie.textureId, ids)
        if (cookie.borderSize > 0f) {
            collectTextureId(cookie.borderTextureId, ids)
        }
        if (cookie.drawType == DrawFigureBgHelper.DrawType.IMAGE) {
            collectTextureId(cookie.backgroundTextureId, ids)
        }
    }

    /**
     * The art text pack id is recorded as kind 17. Each text or SVG layer then adds its own font
     * and texture ids, and other layer classes add nothing.
     */
    private fun collectArtTextCookieIds(cookies: ArtTextCookies, ids: MutableMap<Int, MutableSet<Int>>) {
        ids.getOrPut(17) { mutableSetOf() }.add(cookies.packId)
        for (layer in cookies.layerCookies) {
            when (layer) {
                is TextCookie -> collectTextCookieIds(layer, ids)
                is SvgCookies -> collectTextureId(layer.textureId, ids)
            }
        }
    }

    /**
     * Shared texture filter: negative ids and custom ids are not collected.
     */
    private fun collectTextureId(textureId: Int, ids: MutableMap<Int, MutableSet<Int>>) {
        if (textureId > -1 && !TextureRepository.isCustomId(textureId)) {
            ids.getOrPut(5) { mutableSetOf() }.add(textureId)
        }
    }

    /**
     * Runs checkCustomContent on the IO dispatcher because that work may copy files, query content
     * URIs and grant URI permissions. It returns the same Boolean.
     */
    suspend fun restoreCustomContentAsync(): Boolean = withContext(Dispatchers.IO) {
        checkCustomContent()
    }

    /**
     * Brings user-supplied content used by the current operations back into the repositories and
     * writes the resulting ids into the cookies. Each texture or sticker id produced along the way
     * is recorded, and the result is true only when TextureRepository and then StickersStore
     * report all of them available. Masks are re-created without affecting the result. Type 14 has
     * its own branch, while type 13 and every other unlisted type fall to the else branch, which
     * only restores a MaskAlgorithmCookie mask.
     */
    override fun checkCustomContent(): Boolean {
        val textureIds = linkedSetOf<Int>()
        val stickerIds = linkedSetOf<Int>()

        for (operation in getOperations()) {
            when (operation.type()) {
                38 -> {
                    val cookie = operation.cookie() as WatermarkCookies
                    // Only watermarks with a font URI are touched. A font that cannot be found
                    // falls back to fontCount.
                    if (cookie.fontUri != null) {
                        val font = findCustomFont(cookie.fontUri!!)
                        cookie.fontId = font?.id ?: AppCore.getEditorCore().fontCount
                    }
                }
                1 -> {
                    val frameId = when (val cookie = operation.cookie()) {
                        is FrameCookies -> cookie.id
                        is Int -> cookie
                        else -> 0
                    }
                    // As in collection, custom textures are imported only for frames that
                    // isFrame899 accepts.
                    if (frameId > 0 && FrameIdTable.isFrame899(frameId)) {
                        val cookies = operation.cookie() as FrameCookies
                        if (cookies.outerTextureId != -1 && TextureRepository.isCustomId(cookies.outerTextureId)) {
                            val newId = importCustomTexture(cookies.outerTextureId, cookies.customOuterTexturePath)
                            cookies.outerTextureId = newId
                            textureIds.add(newId)
                        }
                        if (cookies.innerTextureId != -1 && TextureRepository.isCustomId(cookies.innerTextureId)) {
                            val newId = importCustomTexture(cookies.innerTextureId, cookies.customInnerTexturePath)
                            cookies.innerTextureId = newId
                            textureIds.add(newId)
                        }
                    }
                }
                18 -> {
                    val cookies = operation.cookie() as MultiTextCookie
                    for (i in 0 until cookies.textCookieList.size) {
                        restoreTextCookieTextures(cookies.textCookieList[i], textureIds)
                    }
                }
                // A type 14 cookie that is not a PIP cookie is treated as a mask cookie. A PIP
                // cookie gets its texture imported and its layers rebuilt with its own hPackId,
                // after the texture id may have changed.
                14 -> {
                    val cookies = operation.cookie() as? PIPEffectCookies
                    if (cookies == null) {
                        restoreCustomMask(operation.cookie() as? MaskAlgorithmCookie)
                        continue
                    }
                    if (cookies.textureId != -1 && TextureRepository.isCustomId(cookies.textureId)) {
                        val newId = importCustomTexture(cookies.textureId, cookies.customTexturePath)
                        cookies.textureId = newId
                        textureIds.add(newId)
                    }
                    PIPEffectCookies.buildLayers(cookies, cookies.hPackId)
                }
                16 -> restoreTextCookieTextures(operation.cookie() as TextCookie, textureIds)
                105, 110, 115 -> {
                    val currentCookie = operation.cookie()
                    if (currentCookie is CloneCookie) {
                        if (currentCookie.textureId != -1 && TextureRepository.isCustomId(currentCookie.textureId)) {
                            val newId = importCustomTexture(currentCookie.textureId, currentCookie.customTexturePath)
                            currentCookie.textureId = newId
                            textureIds.add(newId)
                        }
                    } else if (currentCookie is SolteRiaCookies) {
                        if (currentCookie.textureId != -1 && TextureRepository.isCustomId(currentCookie.textureId)) {
                            val newId = importCustomTexture(currentCookie.textureId, TextureRepository.getPhotoPath(currentCookie.textureId))
                            currentCookie.textureId = newId
                            textureIds.add(newId)
                        }
                    }
                }
                27 -> {
                    val shapeCookie = operation.cookie() as ShapeCookie
                    if (shapeCookie.textureId != -1 && TextureRepository.isCustomId(shapeCookie.textureId)) {
                        val newId = importCustomTexture(shapeCookie.textureId, TextureRepository.getPhotoPath(shapeCookie.textureId))
                        shapeCookie.textureId = newId
                        textureIds.add(newId)
                    }
                }
                25 -> {
                    val cookies = operation.cookie() as StickerOperationCookie
                    for (cookie in cookies.svgCookies) {
                        restoreStickerCookie(cookie, stickerIds, textureIds)
                    }
                }
                // Blend cookies hold a nested mask cookie, which is restored along with the
                // blend's own texture.
                29 -> {
                    val cookie = operation.cookie() as BlendAlgorithmCookie
                    restoreCustomMask(cookie.maskCookie)
                    if (cookie.textureId != -1 && TextureRepository.isCustomId(cookie.textureId)) {
                        val newId = importCustomTexture(cookie.textureId, cookie.customTexturePath)
                        cookie.textureId = newId
                        textureIds.add(newId)
                    }
                }
                106 -> {
                    val cookies = operation.cookie() as NoCropCookies
                    if (cookies.bgTextureId != -1 && TextureRepository.isCustomId(cookies.bgTextureId)) {
                        val newId = importCustomTexture(cookies.bgTextureId, cookies.customTexturePath)
                        cookies.bgTextureId = newId
                        textureIds.add(newId)
                    }
                }
                111 -> {
                    val cookies = operation.cookie() as ArtTextCookies
                    for (originalLayer in cookies.layerCookies) {
                        when (originalLayer) {
                            is SvgCookies -> restoreStickerCookie(originalLayer, stickerIds, textureIds)
                            is TextCookie -> restoreTextCookieTextures(originalLayer, textureIds)
                        }
                    }
                }
                else -> {
                    val cookie = operation.cookie() as? MaskAlgorithmCookie ?: continue
                    restoreCustomMask(cookie)
                }
            }
        }

        // Because of &&, the sticker check runs only when every recorded texture is reported
        // available.
        return TextureRepository.areAllAvailable(textureIds.toList())
            && StickersStore.areAllAvailable(stickerIds.toList())
    }

    /**
     * Re-imports the same three textures that collectTextCookieIds counts, using the cookie's
     * stored custom paths, and first resolves the font from its URI. Each new id is written back
     * and recorded for the availability check.
     */
    private fun restoreTextCookieTextures(cookie: TextCookie, textureIds: MutableSet<Int>) {
        if (cookie.fontUri != null) {
            val font = findCustomFont(cookie.fontUri!!)
            cookie.fontId = font?.id ?: AppCore.getEditorCore().fontCount
        }

        if (cookie.textureId != -1 && TextureRepository.isCustomId(cookie.textureId)) {
            val newId = importCustomTexture(cookie.textureId, cookie.customTexturePath)
            cookie.textureId = newId
            textureIds.add(newId)
        }
        if (cookie.borderSize > 0 && cookie.borderTextureId != -1 && TextureRepository.isCustomId(cookie.borderTextureId)) {
            val newId = importCustomTexture(cookie.borderTextureId, cookie.customBorderTexturePath)
            cookie.borderTextureId = newId
            textureIds.add(newId)
        }
        if (cookie.drawType == DrawFigureBgHelper.DrawType.IMAGE && cookie.backgroundTextureId != -1 && TextureRepository.isCustomId(cookie.backgroundTextureId)) {
            val newId = importCustomTexture(cookie.backgroundTextureId, cookie.customBGTexturePath)
            cookie.backgroundTextureId = newId
            textureIds.add(newId)
        }
    }

    /**
     * Resolves a custom texture from its saved path. When there is no usable path, the old id is
     * returned unchanged. Otherwise a texture already registered under the same file name is
     * reused. If there is none, read permission on the URI is granted first; the texture is then
     * added when EditableImage can open the source, and -1 is returned when it cannot.
     */
    private fun importCustomTexture(textureId: Int, texturePath: PhotoPath?): Int {
        if (texturePath != null && !texturePath.isEmpty()) {
            val fileName = if (!texturePath.path.isNullOrEmpty()) {
                FileIOTools.extractFileNameWithExt(texturePath.path)
            } else {
                ""
            }

            val customTexture = TextureRepository.getInstance().findByFileName(fileName)
            return if (customTexture == null) {
                // Permission is granted before canOpen so the content resolver can read the URI
                // during that check.
                if (!texturePath.uri.isNullOrEmpty()) {
                    FileIOTools.grantUriReadPermission(AppCore.getAppContext(), Uri.parse(texturePath.uri))
                }
                if (EditableImage.canOpen(texturePath, AppCore.getAppContext().contentResolver)) {
                    TextureRepository.getInstance().findOrAddTexture(texturePath.path, texturePath.uri)
                } else {
                    -1
                }
            } else {
                customTexture.id
            }
        }

        return textureId
    }

    /**
     * Restores a mask cookie's mask. Null cookies and mask ids that MaskRepository does not know
     * are left alone. A custom mask is matched by file name, or copied into the custom_text_masks
     * folder and registered, which gives the cookie a new maskId. A built-in mask gets a path
     * instead: the repository's stored text when present, otherwise a freshly rendered and saved
     * bitmap whose path is stored in both the cookie and the repository.
     */
    private fun restoreCustomMask(cookie: MaskAlgorithmCookie?) {
        if (cookie == null || !MaskRepository.isKnownMaskId(cookie.maskId)) return
        if (MaskRepository.isCustomMaskId(cookie.maskId)) {
            val pathCookie = cookie.customMaskPath ?: return
            val fileName = ResourceUtils.getFileNameWithExt(pathCookie.path)
            val customTextMask = MaskRepository.getInstance().findByFileName(fileName)
            if (customTextMask == null) {
                // mkdir runs on every call, and an existing folder is left as it is.
                val customMasksDir = File(FileIOTools.getFilesDir(AppCore.getAppContext()), "custom_text_masks").apply { mkdir() }
                val path = File(customMasksDir, fileName).absolutePath
                val file = File(path)
                // An existing file of that name is reused instead of being copied again. A failed
                // copy is logged, and the path is still registered.
                if (!file.exists()) {
                    try {
                        FileIOTools.copy(pathCookie, path)
                    } catch (e: IOException) {
                        Logger2.logException(e)
                    }
                }
                cookie.maskId = MaskRepository.getInstance().addMask(path)
            } else {
                cookie.maskId = customTextMask.id
            }
        } else {
            val mask = MaskRepository.getInstance().get(cookie.maskId)
            if (mask != null && !mask.text.isNullOrEmpty()) {
                cookie.customMaskPath = PhotoPath.create(mask.text)
            } else {
                // If rendering yields no bitmap, the cookie keeps its old path.
                val bitmap = MaskTextRenderer.renderMask(cookie.maskId) ?: return
                // The cookie's previous path, when it has one, is passed to saveCustomTextMask
                // together with the bitmap.
                val path = FileIOTools.saveCustomTextMask(bitmap, cookie.customMaskPath?.path)
                cookie.customMaskPath = PhotoPath.create(path)
                MaskRepository.getInstance().setMaskPath(cookie.maskId, path)
            }
        }
    }

    /**
     * Restores one sticker layer along with its mask and texture, adding any new sticker and
     * texture ids to the caller's sets.
     */
    private fun restoreStickerCookie(cookie: SvgCookies, stickerIds: MutableSet<Int>, textureIds: MutableSet<Int>) {
        val stickerId = cookie.id
        val clipart = StickersStore.getInstance().getClipart(stickerId)

        // For user stickers, the pack key is the resolved document URI as a string. The file name
        // comes from the URI's display name or, failing that, from filePath.
        if (StickersStore.isUserStickerId(stickerId)) {
            var packId = ""
            var fileName: String? = null
            val uri = cookie.uri
            if (uri != null) {
                val fileUri = FileUtils.resolveDocumentUri(AppCore.getAppContext(), uri)
                FileIOTools.grantUriReadPermission(AppCore.getAppContext(), fileUri)
                packId = fileUri.toString()
                fileName = MediaUriUtils.getDisplayName(fileUri)
            }
            if (fileName == null && cookie.filePath != null) {
                fileName = FileIOTools.extractFileNameWithExt(cookie.filePath)
            }

            // The sticker is added again when the store has no clipart for the id or its file name
            // differs. Remote ids go through addRemoteSticker and others through addCustomSticker,
            // and the new id replaces the old one.
            if (clipart == null || FileIOTools.extractFileNameWithExt(clipart.path) != fileName) {
                val newId = if (StickersStore.isRemoteId(stickerId)) {
                    StickersStore.getInstance().addRemoteSticker(cookie.filePath, packId).id
                } else {
                    StickersStore.getInstance().addCustomSticker(cookie.filePath, packId).id
                }
                cookie.id = newId
                stickerIds.add(newId)
            }
        } else if (!cookie.filePath.isNullOrEmpty() && clipart != null && cookie.filePath != clipart.path) {
            cookie.filePath = clipart.path
        }

        restoreCustomMask(cookie.maskAlgorithmCookie)

        val textureId = cookie.textureId
        // Custom textures on the sticker are re-imported in the same way as for the other cookies.
        if (textureId > -1 && TextureRepository.isCustomId(textureId)) {
            val newId = importCustomTexture(textureId, cookie.customTexturePath)
            cookie.textureId = newId
            textureIds.add(newId)
        }
    }

    /**
     * Finds the custom font behind a URI, or returns null when the URI cannot be reached. The
     * display name picks a font id, falling back to fontCount when there is no name. If
     * isPackInstalled accepts that id, the font is looked up by URI on Android Q and later, or by
     * file path before Q, where a missing or empty path yields null. Otherwise getFontById
     * supplies the font. Callers turn null into fontCount.
     */
    private fun findCustomFont(uri: Uri): CustomFont? {
        if (!FileIOTools.checkUriAvailable(AppCore.getAppContext(), uri)) {
            return null
        }

        val core = AppCore.getEditorCore()
        val name = MediaUriUtils.getDisplayName(uri)
        val fontId = if (name == null) {
            core.fontCount
        } else {
            core.getFontIdByName(name)
        }

        val font: CustomFont?
        if (core.isPackInstalled(fontId)) {
            font = if (ApiLevelUtils.isAndroidQOrLater()) {
                AppCore.getEditorCore().findFontByUri(uri)
            } else {
                val path = FileUtils.getPathFromUri(uri)
                if (path.isNullOrEmpty() || !File(path).exists()) {
                    null
                } else {
                    AppCore.getEditorCore().findFontByName(path)
                }
            }
        } else {
            font = AppCore.getEditorCore().getFontById(fontId)
        }

        return font
    }
}
