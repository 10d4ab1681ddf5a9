/*
 * Builds the item list for a content-type section and loads the miniatures for a chosen pack,
 * keyed by the same content-type numbers (1, 2, 3, 5, 7, 10, 19, 22). buildItems puts the items in
 * a fixed order: type headers, up to three not-installed packs, a divider, installed packs, a
 * footer divider, then the pack preview items from addPrimaryItems. The pack ids that the headers
 * and previews carry (-100, -10001, 59, 1, 2, 1000) are the ids that loadPackItems branches on
 * when one of them is picked. For example, type 1 with addDivider, five store packs and two
 * installed ones gives a header, 3 store packs, a divider, 2 installed packs, a divider, and then
 * the -100 preview plus a divider if EffectStore has items.
 */
package com.ixlevia.telmelix.visual.components

import app.adapters.AddonAdapterItem
import app.adapters.ContentTypeItem
import app.adapters.DividerItem
import app.adapters.IconItem
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.ListUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager
import app.effects.EffectStore
import app.effects.FrameIdTable
import app.effects.PipEffectStore
import app.highlight.HighlightManager2
import app.items.PackPreviewItem
import com.mikepenz.fastadapter.IItem

fun buildItems(contentType: Int, addDivider: Boolean): List<IItem<out RecyclerView.ViewHolder>> {
    val packManager = AppCore.getPackManager()
    val allPacks = packManager.getPacksOfType(contentType)

    // parse here once for convenience
    val installedPacks = allPacks.filter { it.isInstalled }
    val inStorePacks = allPacks.filter { !it.isInstalled }

    val dependsPacks = packManager.getDependentIds(contentType)
    // Orders the not-installed packs against this type's dependent ids before the first three are
    // taken.
    val sortedInStorePacks = ListUtils.sortByIds(inStorePacks, dependsPacks, false)

    val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

    // add all first special items for the section
    addTypeHeaders(items, contentType)

    // the PIP effects list shows no packs
    val isPipEffects = (contentType == 2)

    // add up to three packs that are not installed
    if (!isPipEffects) {
        // take(3) on a shorter list takes what is there, and on an empty list adds nothing.
        items += sortedInStorePacks.take(3).map { AddonAdapterItem(it) }
    }

    // add installed packs
    if (installedPacks.isNotEmpty() && !isPipEffects) {
        if (addDivider) {
            items += DividerItem()
        }
        items += installedPacks
            .filter { it.isInstalled }
            .map { AddonAdapterItem(it) }
    }

    // add a footer divider
    if (addDivider) {
        // Added even when no pack rows were added, so the preview items are always separated from
        // the headers when dividers are on.
        items += DividerItem()
    }

    // add primary items if enabled for a section
    addPrimaryItems(items, contentType, addDivider)

    return items
}

/**
 * For types 1, 2 and 3, a positive id or -100 goes to the pack lookup, and 0 or any other negative
 * id falls back to the whole list; an unknown type gives an empty list.
 */
fun loadPackItems(contentType: Int, packId: Int): List<Miniature> {
    return when (contentType) {
        1 -> {
            val store = EffectStore.getInstance()
            if (packId > 0 || packId == -100) store.getItemsForPack(packId)
            else store.itemList
        }
        2 -> {
            val store = PipEffectStore.getSharedInstance()
            if (packId > 0 || packId == -100) store.getItemsForPack(packId)
            else store.itemList
        }
        3 -> {
            val store = FrameIdTable.getInstance()
            when {
                // The special ids 59 and -10001 are checked before the general pack test, so they
                // never reach getItemsForPack.
                packId == 59 -> store.svgFrames
                packId == -10001 -> store.frameItems
                packId > 0 || packId == -100 -> store.getItemsForPack(packId)
                else -> store.itemList
            }
        }
        19 -> {
            val store = FrameIdTable.getInstance()
            // Unlike the other types, any non-zero id other than -10001 is treated as a pack here.
            // Only 0 and -10001 return borderItems.
            if (packId != 0 && packId != -10001) store.getItemsForPack(packId)
            else store.borderItems
        }
        5 -> {
            val store = TextureRepository.getInstance()
            // Textures have no -100 case; any id of 0 or below returns the sorted list.
            if (packId > 0) store.getItemsOfPack(packId)
            else store.getSortedTextures(true, false)
        }
        7 -> {
            val store = TextureRepository.getInstance()
            val bgItems = if (packId > 0) store.getItemsOfPack(packId)
                          else store.getSortedTextures(false, true)
            // For the library view, texture 100001999 is put first when the repository has it;
            // pack views skip this.
            if (packId <= 0) {
                val t = TextureRepository.getInstance().getTexture(100001999)
                t?.let { bgItems.insertElementAt(it, 0) }
            }
            bgItems
        }
        22 -> {
            val store = GradientManager.getInstance()
            // Positive ids are passed as gradient types, which matches the preview ids 1, 2 and
            // 1000 from addTypeHeaders.
            if (packId > 0) store.getGradientsByType(packId)
            else store.libraryGradients
        }
        10 -> {
            val store = BitmapBrushManager.getInstance()
            when {
                // -100 is tested first because the positive-id branch would not catch it.
                packId == -100 -> store.favoriteBrushes
                packId > 0 -> store.getBrushesForPack(packId)
                else -> store.brushesSorted
            }
        }
        else -> emptyList()
    }
}

/**
 * Every type except 2 and 22 starts with a ContentTypeItem; a type not listed adds nothing.
 */
private fun addTypeHeaders(list: MutableList<IItem<out RecyclerView.ViewHolder>>, contentType: Int) {
    when (contentType) {
        1 -> {
            list += ContentTypeItem(2131361998, contentType)
        }
        2 -> {
            // The highlighted flag is read once, when the list is built, so a later change in
            // HighlightManager2 only shows after a rebuild.
            list.add(
                IconItem(
                    R.id.pip_add_pip_filter,
                    R.drawable.ic_pip_frames,
                    R.string.frames,
                    R.drawable.default_item_background,
                    HighlightManager2.isHighlightedById(R.id.pip_add_pip_filter)
                )
            )
        }
        3 -> {
            list += ContentTypeItem(2131361998, contentType)

            list.add(
                IconItem(
                    2131362543,
                    R.drawable.ic_create_frame,
                    R.string.frames_make,
                    R.drawable.default_item_background
                )
            )
        }
        19 -> {
            list += ContentTypeItem(2131361998, contentType)
        }
        5 -> {
            list += ContentTypeItem(2131361998, contentType)
        }
        7 -> {
            list += ContentTypeItem(2131361998, contentType)

            list.add(
                IconItem(
                    2131362000,
                    R.drawable.ic_browse,
                    R.string.browse,
                    R.drawable.default_item_background
                ))
        }
        22 -> {
            list.add(
                PackPreviewItem(
                    1,
                    GradientManager.getPackPreviewDrawable(1)
                )
            )

            list.add(
                PackPreviewItem(
                    2,
                    GradientManager.getPackPreviewDrawable(2)
                )
            )

            // The custom-gradient preview (id 1000) appears only when at least one custom gradient
            // exists.
            if (GradientManager.getInstance().getCustomGradientsCount() > 0) {
                list.add(
                    PackPreviewItem(
                        1000,
                        GradientManager.getPackPreviewDrawable(1000)
                    )
                )
            }
        }
        10 -> {
            list.add(
                ContentTypeItem(2131361998, contentType))
            list.add(
                IconItem(
                    2131363888,
                    R.drawable.ic_paint_simple,
                    R.string.paint_simple_drawing,
                    R.drawable.default_item_background
                )
            )
            list.add(
                IconItem(
                    2131362790,
                    R.drawable.ic_figures,
                    R.string.tools_misc_figures,
                    R.drawable.default_item_background
                )
            )
        }
    }
}

/**
 * Types 1, 2 and 10 add a preview and its divider only when favorites or items exist; types 3 and
 * 19 always add their previews and divider; types 5, 7 and 22 add nothing.
 */
private fun addPrimaryItems(list: MutableList<IItem<out RecyclerView.ViewHolder>>, contentType: Int, addDivider: Boolean) {
    when (contentType) {
        1 -> {
            if (EffectStore.getInstance().hasItems()) {
                list.add(PackPreviewItem(-100, R.drawable.gr0))
                if (addDivider) {
                    list += DividerItem()
                }
            }
        }
        2 -> {
            if (PipEffectStore.getSharedInstance().hasItems()) {
                list.add(PackPreviewItem(-100, R.drawable.gr0))
                if (addDivider) {
                    list += DividerItem()
                }
            }
        }
        3 -> {
            list.add(PackPreviewItem(-10001, R.drawable.frames_simple_2))
            list.add(PackPreviewItem(59, R.drawable.frames_svg))
            // The favorites preview is optional, but the divider below is added either way.
            if (FrameIdTable.getInstance().hasFavorites()) {
                list.add(PackPreviewItem(-100, R.drawable.gr0))
            }
            if (addDivider) {
                list += DividerItem()
            }
        }
        19 -> {
            list.add(
                PackPreviewItem(
                    -10001,
                    R.drawable.frames_simple_2
                )
            )
            if (addDivider) {
                list += DividerItem()
            }
        }
        10 -> {
            if (BitmapBrushManager.getInstance().hasFavoriteBrushes()) {
                list.add(PackPreviewItem(-100, R.drawable.gr0))
                if (addDivider) {
                    list += DividerItem()
                }
            }
        }
    }
}
