/*
 * Keeps the catalog of SmartEffectMiniature items for content type 11 and works out where each
 * item's preview image lives on disk. When a pack arrives, onPackAdded pairs its item ids with the
 * pack's preview file names and prefixes each name with the pack sku. getFileName repeats the same
 * pairing to rebuild a name later. A file path is the data directory named after the pack's sku
 * plus that name, and loadMiniature decodes it with a PackKey from getKey6. A fixed set of pack
 * ids is treated as special when checking availability and choosing list colors.
 */
package app.effects

import android.content.Context
import android.graphics.Bitmap
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.SmartEffectMiniature
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.telmelix.utils.packs.PackageDescriptor
import timber.log.Timber

class SmartEffectStore : PackRepository<SmartEffectMiniature>() {
    /**
     * Holds the pack ids used by isSpecialPackAvailable and getPackColor. Insertion order is kept
     * and duplicates are ignored.
     */
    private val specialIds = LinkedHashSet<Int>()

    /**
     * specialIds is filled only after the type-11 loading calls have run.
     */
    init {
        loadContentType(11)
        restorePacksOfType(11)
        observePackUpdates(11)

        initSpecialIds()
    }

    /**
     * Returns a blank 100x100 ARGB bitmap when the item has no pack directory or file name, but
     * returns null when loading the file throws.
     */
    fun loadMiniature(context: Context, effectId: Int, maxSize: Int): Bitmap? {
        val dirName = getPackDirName(effectId)
        val fileName = getFileName(effectId)
        val packKey: PackKey? = getKey6(effectId)
        if (dirName != null && fileName != null) {
            return try {
                val dir = FileIOTools.createDirectoryForPack(FileIOTools.getDataDir(context), dirName)
                val path = dir + fileName
                val options = BitmapUtils.createFileOptions(path, maxSize, maxSize)
                EditableImage.loadBitmapWithListener(path, null, options, packKey)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
        val result = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        return result
    }

    /**
     * Maps an item to its preview name. For a free pack, the id's position in itemIds picks the
     * name; for a ranged pack, its offset from startId does. With range 200..209, id 203 gives
     * names[3]. An index past the names, or an id missing from itemIds, gives null.
     */
    private fun getFileName(id: Int): String? {
        val packId = findPackIdForItem(id)
        val desc = packStore.getPack(packId)
        var result: String? = null
        if (desc != null) {
            val names = packStore.getPackPreviewNames(desc.getPackId())
            if (desc.isFree()) {
                val d = desc.getItem() as PackageDescriptor
                val ids: IntArray? = d.itemIds
                if (ids != null) {
                    ids.forEachIndexed { index, i ->
                        if (i == id) {
                            return if (index < 0 || index >= names.size) null else names[index]
                        }
                    }
                }
            } else {
                val range = packRanges[packId] ?: return null
                val index = id - range.startId
                result = if (index < 0 || index >= names.size) null else names[index]
            }
        }
        return result
    }

    /**
     * Builds the same path as loadMiniature without decoding it; a failure while creating the
     * directory yields null.
     */
    fun getPackFilePath(context: Context, effectId: Int): String? {
        val dirName = getPackDirName(effectId)
        val fileName = getFileName(effectId)
        if (dirName == null || fileName == null) {
            return null
        }
        return try {
            val dir = FileIOTools.createDirectoryForPack(FileIOTools.getDataDir(context), dirName)
            dir + fileName
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The pack's sku serves as its directory name; the result is null when no pack is found for
     * the item.
     */
    private fun getPackDirName(id: Int): String? {
        val packId = findPackIdForItem(id)
        val desc = packStore.getPack(packId)
        return desc?.sku
    }

    private fun initSpecialIds() {
        specialIds.add(214)
        specialIds.add(212)
        specialIds.add(211)
        specialIds.add(203)
        specialIds.add(209)
        specialIds.add(195)

        specialIds.add(284)
    }

    /**
     * True when one of the special packs is installed.
     */
    fun isSpecialPackAvailable(): Boolean = specialIds.any { packStore.getPack(it)?.isInstalled == true }

    /**
     * Special packs get the special background attribute. Other packs use the second list color
     * only when the stored theme index is 2.
     */
    fun getPackColor(pack: Int): Int {
        return if (specialIds.contains(pack)) {
            ThemeUtils.getThemeColor(AppCore.getAppContext(), R.attr.smartEffectListSpecialBackgroundColor)
        } else {
            val themeIndex = AppCore.getPreferences().getInt("CURRENT_THEME_INDEX")
            if (2 == themeIndex) {
                ThemeUtils.getThemeColor(AppCore.getAppContext(), R.attr.smartEffectListBackgroundColor2)
            } else {
                ThemeUtils.getThemeColor(AppCore.getAppContext(), R.attr.smartEffectListBackgroundColor)
            }
        }
    }


    /**
     * Pack id -100 returns the favorites rather than a real pack's items.
     */
    override fun getItemsForPack(packId: Int): List<SmartEffectMiniature> {
        return if (packId == -100) {
            this.getFavoriteItems()
        } else super.getItemsForPack(packId)
    }

    override fun onPackAdded(p: PackItem<*>) {
        val packId = p.getPackId()
        // When there are no preview names, an error is logged and none of the pack's items are
        // added.
        val names = packStore.getPackPreviewNames(packId)
        if (names != null && names.size != 0) {
            val namePrefix = "/${p.sku}/"
            if (p.isFree) {
                val d = p.getItem() as PackageDescriptor
                val ids: IntArray? = d.itemIds
                if (ids != null) {
                    // The i-th id takes the i-th file name. Ids past the last file name are
                    // not added.
                    addItems(ids.take(names.size).mapIndexed { i, id -> SmartEffectMiniature(id, 0, null, namePrefix+names[i]) })
                } else {
                    packStore.resetPack(p)
                }
            } else {
                val range = packRanges.get(packId)
                if (range == null) {
                    reportInvalidPack(packId, AppCore.isDebugEnabled())
                    return
                }
                // Either every item of the range is open or only the first four
                val items = if (AppCore.shouldDrawWatermark()) range.endId - range.startId + 1 else 4
                (range.startId..range.endId).forEachIndexed {index, id -> val i = id - range.startId; if (i < names.size) addItem(SmartEffectMiniature(id, if (index < items) 0 else packId, null, namePrefix + names[i]))}
            }
        } else {
            Timber.e(IllegalStateException("bad names in smart store init"), "packId $packId")
        }
    }

    /**
     * Scans every range and keeps the last match. An item outside all ranges gives 0 if it is
     * stored, else -1.
     */
    fun findPackIdForItem(itemId: Int): Int {
        var result = 0
        packRanges.forEach { (key, value) ->
            val isItemInPack = itemId >= value.startId && itemId <= value.endId
            if (isItemInPack) {
                result = key
            }
        }
        if (result > 0) return result
        return if (getItem(itemId) == null) -1 else 0
    }

    /**
     * Removes each id of the pack's range from the store; an unknown pack is reported and nothing
     * changes.
     */
    fun loadPackEffects(packId: Int) {
        val packDescriptor = packRanges.get(packId)
        if (packDescriptor == null) {
            reportInvalidPack(packId, AppCore.isDebugEnabled())
            return
        }
        for (i in packDescriptor.startId..packDescriptor.endId) {
            removeItem(i)
        }
    }

    companion object {
        @JvmStatic
        val instance = SmartEffectStore()

        /**
         * There is no FrameIdTable fallback here: the id from findPackIdForItem, even 0 or -1,
         * goes straight to getPack. The result is null when that finds nothing or the flag is off.
         */
        @JvmStatic
        fun getKey6(effectId: Int): PackKey? {
            return if (FeatureFlags.LITE_VERSION) {
                val packId = instance.findPackIdForItem(effectId)
                val packKeys = AppCore.getPackManager<PackItem<Any>, Any>().getPack(packId)
                packKeys?.let {
                    val skey = NDKBridge().getKey(it.sku).toByteArray()
                    PackKey(skey)
                }
            } else {
                null
            }
        }
    }
}
