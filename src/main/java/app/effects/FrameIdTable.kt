/*
 * Keeps a registry of Frame items keyed by integer id and answers which pack owns an id and
 * whether a frame is installed, locked, restricted or downloadable. Construction fills built-in
 * catalogs, registers the ranges for packs -10001 and 59, then loads, restores and observes packs
 * of content type 3. Each added pack goes through onPackAdded, which picks a hard-coded catalog or
 * parses store config, and then applyPackLimit. Pack ownership comes from the inherited packRanges
 * map, with fallbacks by id range in getPackIdForItem, and most other checks build on that lookup.
 */
package app.effects

import app.frames.BasicFrameCatalog
import app.frames.FrameCatalog1600
import app.frames.FrameCatalog1700
import app.frames.FrameCatalog1800
import app.frames.FrameCatalogAlt
import app.frames.FrameCatalogAlt2
import app.frames.FrameCatalogBase
import app.frames.FrameCatalogExtra
import app.frames.FrameCatalogOffsets
import app.frames.FrameCatalogSequence
import app.frames.FramePack159Catalog
import app.frames.FramePack210Catalog
import app.frames.FramePack223Catalog
import app.frames.FramePack292
import app.frames.FramePack295
import app.frames.FramePack302
import app.frames.FramePack310
import app.frames.createFrameListOne
import app.frames.createFrameListThree
import app.frames.createFrameListTwo
import app.frames.IndexedFrameCatalog
import app.frames.LargeFrameCatalog
import app.frames.PngFrameCatalog
import app.frames.RFrameSetOne
import app.frames.RFrameSetThree
import app.frames.RFrameSetTwo
import app.frames.RangedFramesSetOne
import app.frames.RangedFramesSetTwo
import app.frames.ResourceFrameSet
import app.frames.SampleFrames
import app.frames.SmallFrameCatalog
import app.frames.StandardFrames
import app.frames.BuiltInFrames
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Frame
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FramesStoreConfigParser

class FrameIdTable : PackRepository<Frame>() {
    companion object {
        /**
         * Each range is a two-element array of start then end, both inclusive, because every check
         * reads it as range[0]..range[1]; range903 covers 903 to 906.
         */
        private val range903 = intArrayOf(903, 906)

        @JvmField val range1041 = intArrayOf(1041, 1044)

        @JvmField val range1501 = intArrayOf(1501, 1523)

        @JvmField val range1241 = intArrayOf(1241, 1249)

        @JvmField val range1601 = intArrayOf(1601, 1612)

        @JvmField val range1701 = intArrayOf(1701, 1713)

        @JvmField val range1801 = intArrayOf(1801, 1817)

        @JvmField val range1901 = intArrayOf(1901, 1923)

        @JvmField val range2001 = intArrayOf(2001, 2015)

        @JvmField val range2101 = intArrayOf(2101, 2117)

        @JvmField val range2201 = intArrayOf(2201, 2211)

        @JvmField val range2301 = intArrayOf(2301, 2315)

        @JvmField val range2401 = intArrayOf(2401, 2415)

        @JvmField val range2501 = intArrayOf(2501, 2512)

        @JvmField val range2601 = intArrayOf(2601, 2618)

        @JvmField val range2701 = intArrayOf(2701, 2722)

        @JvmField val range2801 = intArrayOf(2801, 2819)

        @JvmField val range2901 = intArrayOf(2901, 2910)

        @JvmField val range1227 = intArrayOf(1227, 1249)

        @JvmField val range2911 = intArrayOf(2911, 2919)

        @JvmField val range2920 = intArrayOf(2920, 2931)

        @JvmField val range2932 = intArrayOf(2932, 2940)

        @JvmField val range2941 = intArrayOf(2941, 2949)

        @JvmField val range2950 = intArrayOf(2950, 2961)

        @JvmField val range20001 = intArrayOf(20001, 20015)

        @JvmField val range20016 = intArrayOf(20016, 20031)

        // Created after the id ranges, which the constructor reads
        private val instance: FrameIdTable = FrameIdTable()

        /**
         * Always returns the single instance built when the companion is initialised.
         */
        @JvmStatic
        fun getInstance(): FrameIdTable = instance

        /**
         * Maps 901 to -10001, the pack registered for rFrames in addRFrames, and 902 to 59, the
         * pack registered for range2601 in init; any other id gives 0.
         */
        @JvmStatic
        fun getAliasPackId(localPackId: Int): Int =
            when (localPackId) {
                901 -> -10001
                902 -> 59
                else -> 0
            }

        fun getIdRange903(): IntArray = range903

        @JvmStatic
        fun isRange1041(id: Int): Boolean =
            id in range1041[0]..range1041[1] || id == 9998 || id == 9999

        @JvmStatic
        fun isPack901Or902(id: Int): Boolean = id == 901 || id == 902

        @JvmStatic
        fun isPolFrameId(id: Int): Boolean = id in range20016[0]..range20016[1]

        @JvmStatic
        fun isRange903(id: Int): Boolean = id in range903[0]..range903[1]

        @JvmStatic
        fun isRFrameId(id: Int): Boolean = id in range20001[0]..range20001[1]

        @JvmStatic
        fun isFrame900(id: Int): Boolean = id == 900

        @JvmStatic
        fun isRange2601(id: Int): Boolean = id in range2601[0]..range2601[1]

        @JvmStatic
        fun isFrame899(id: Int): Boolean = id == 899

        /**
         * True for a stored frame whose catalog set horizontal stretch, which the builders draw
         * stretched to the right instead of in full.
         */
        @JvmStatic
        fun isStretchedFrame(frameId: Int): Boolean =
            instance.getItem(frameId)?.isHorizontalStretch ?: false

        /**
         * A stored frame drawn from one SVG source of its own (Frame.svgData) instead of the SVG
         * resources of range2601; PipFrameRenderer draws it with SvgFrameBuilderAlt.
         */
        @JvmStatic
        fun isSpecialLayout(frameId: Int): Boolean =
            instance.getItem(frameId)?.svgData != null

        /**
         * A stored frame laid out by the offsets of its picture window (Frame's offsets
         * constructor); PipFrameRenderer builds it on a transparent layer laid over the picture.
         */
        @JvmStatic
        fun needsFrameOverlay(frameId: Int): Boolean =
            instance.getItem(frameId)?.frameOffsets != null

        @JvmStatic
        fun isSpecialFrameId(frameId: Int): Boolean =
            frameId == 2702 || frameId == 2721 || frameId == 2722 ||
                frameId == 2950 || frameId == 2953 || frameId == 2959 || frameId == 2960
    }

    /**
     * Stateful parser: loadPack calls loadFrames, then reads getFree, then calls reset so the
     * next pack starts empty.
     */
    private val configParser = FramesStoreConfigParser()
    /**
     * Pack id to the number of leading frames whose pack id applyPackLimit clears; a missing entry
     * or 0 leaves the pack untouched.
     */
    private val packCounts = mutableMapOf<Int, Int>()
    /**
     * Two single ids, 1005 and 1010, compared by equality in isRestrictedForOrientation, not
     * treated as a range.
     */
    private val extraIds = intArrayOf(1005, 1010)

    /**
     * Filled with the ids of the FrameCatalogBase frames in catalog order.
     */
    private val frameIds: MutableList<Int> = ArrayList()

    /**
     * packCounts and the ranges for packs -10001 and 59 are in place before the three type-3
     * loading calls at the end.
     */
    init {
        this.initPackCounts()
        this.addItems(FrameCatalogExtra.createFrames())
        val base = FrameCatalogBase.createFrames()
        this.addItems(base)
        // Copies only what itemsById holds at this point, the extra and base frames, so the
        // resource frames and rFrames added afterwards are not in items.
        super.items.addAll(super.itemsById.values)
        for (f in base) {
            this.frameIds.add(f.id)
        }
        this.addItems(ResourceFrameSet.createFrames())
        this.addRFrames()
        // Registers pack 59 as 2601 to 2618, the same range getPackIdForItem falls back to for 59.
        super.packRanges[59] = ContentIdRange(range2601[0], range2601[1])
        this.loadContentType(3)
        this.restorePacksOfType(3)
        this.observePackUpdates(3)
    }

    private fun initPackCounts() {
        // Flat list of pairs, pack id then count; for example 210, 8 sets packCounts[210] to 8 and
        // 53, 0 sets a zero limit.
        val entries = intArrayOf(
            3, 3, 6, 4, 8, 5, 9, 4, 17, 4, 32, 4, 33, 4, 34, 4,
            36, 4, 39, 5, 42, 5, 52, 4, 53, 0, 56, 4, 91, 0,
            159, 0, 210, 8, 223, 0, 273, 0, 292, 0, 295, 4,
            302, 0, 310, 0, 329, 0, 363, 0, 373, 0, 374, 4,
            412, 4, 418, 4, 424, 4,
        )
        // Steps by two so entries[i] is the key and entries[i + 1] its value, which needs an even
        // array length.
        for (i in 0 until entries.size step 2) {
            this.packCounts[entries[i]] = entries[i + 1]
        }
    }

    /**
     * Removes every item whose id lies in the registered range of packId, e.g. pack 59 removes
     * 2601 through 2618; with no range it reports the pack with the debug flag and removes
     * nothing.
     */
    fun loadPackRange(packId: Int) {
        val range = super.packRanges[packId]

        if (range == null) {
            val isDebug = AppCore.isDebugEnabled()
            this.reportInvalidPack(packId, isDebug)
            return
        }

        val start = range.startId
        val end = range.endId

        for (id in start..end) {
            this.removeItem(id)
        }
    }

    /**
     * Creates one frame per id from 20016 to 20031, 16 in all, each named PolFrame plus its id and
     * given 199, the same pack id whose addition calls this.
     */
    private fun addPolFrames() {
        val range = range20016

        val start = range[0]
        val end = range[1]

        for (id in start..end) {
            val gridWeight = 23

            val frame = Frame(id, 199, "PolFrame$id", null, null, gridWeight)
            this.addItem(frame)
        }
    }

    /**
     * Registers pack -10001 as 20001 to 20015 first, then creates those 15 frames with 0 as the
     * second argument and a grid weight of 19.
     */
    private fun addRFrames() {
        super.packRanges[-10001] = ContentIdRange(range20001[0], range20001[1])

        val start = range20001[0]
        val end = range20001[1]

        for (id in start..end) {
            val gridWeight = 19

            val frame = Frame(id, 0, "rFrame#$id", null, null, gridWeight)
            this.addItem(frame)
        }
    }

    /**
     * Does nothing for a pack with no registered range; otherwise the parser's free count replaces
     * the pack's limit, which applyPackLimit then uses.
     */
    private fun loadPack(packId: Int) {
        super.packRanges[packId] ?: return
        val items = this.configParser.loadFrames(packId)
        this.addItems(items)
        this.packCounts[packId] = this.configParser.getFree()
        this.configParser.reset()
    }

    /**
     * Matches ids in 903 to 906, 2601 to 2618, 20016 to 20031, or exactly 900 or 899.
     */
    private fun isSpecialEntry(entry: Map.Entry<Int, Frame>): Boolean {
        val id = entry.key
        return isRange903(id) || isRange2601(id) || isPolFrameId(id) || isFrame900(id) || isFrame899(id)
    }

    /**
     * Stops at the first frame that is both in those groups and marked favourite.
     */
    fun hasFavoriteFrame(): Boolean =
        super.itemsById.entries.any { entry -> this.isSpecialEntry(entry) && entry.value.isFavorite }

    /**
     * False only when the owning pack is 159, 273 or 295; for example 1042 with no registered
     * range falls back to pack 273 and is unavailable.
     */
    fun isFrameAvailable(id: Int): Boolean {
        val packId = this.getPackIdForItem(id)
        return packId != 159 && packId != 273 && packId != 295
    }

    /**
     * Sorted by the inherited itemComparator, not by id.
     */
    fun getRange2601Frames(): List<Frame> =
        super.itemsById.values
            .filter { frame -> isRange2601(frame.id) }
            .sortedWith(itemComparator)

    fun getRFrames(): List<Frame> =
        super.itemsById.values
            .filter { frame -> isRFrameId(frame.id) }
            .sortedWith(itemComparator)

    /**
     * A different set from isSpecialEntry: it includes 902 and leaves out the 2601 range and the
     * PolFrame range.
     */
    private fun isSpecialFrame(frame: Frame): Boolean {
        val id = frame.id
        return id == 900 || id == 902 || id == 899 || isRange903(id)
    }

    /**
     * Reads items rather than itemsById, so only frames copied into items can appear; the result
     * is in ascending id order.
     */
    fun getSpecialFrames(): List<Frame> =
        super.items.filter { frame -> isSpecialFrame(frame) }.sortedWith(FrameIdComparator())

    private fun isSpecialMapEntry(entry: Map.Entry<Int, Frame>): Boolean {
        val id = entry.key
        return isRange903(id) || isRange2601(id) || isPolFrameId(id) || isFrame900(id) || isFrame899(id)
    }

    private fun isFavoriteEntry(entry: Map.Entry<Int, Frame>): Boolean = entry.value.isFavorite

    private fun getEntryFrame(entry: Map.Entry<Int, Frame>): Frame = entry.value

    /**
     * Unsorted; the order follows iteration over itemsById.
     */
    fun getFavoriteFrames(): List<Frame> =
        super.itemsById.entries
            .filter { entry -> this.isSpecialMapEntry(entry) && this.isFavoriteEntry(entry) }
            .map { entry -> this.getEntryFrame(entry) }

    /**
     * Scans every registered range and keeps the last match, so with overlapping ranges the one
     * iterated last wins. With no match it falls back to 273 for 1041 to 1044, then 59 for
     * range2601, then -10001 for rFrames. It returns 0 for 899 or any stored item and -1 for an
     * unknown id.
     */
    fun getPackIdForItem(itemId: Int): Int {
        var result = 0

        for ((packId, range) in super.packRanges) {
            val start = range.startId
            if (itemId <= range.endId && start <= itemId) {
                result = packId
            }
        }

        if (result == 0) {
            val range1041 = range1041
            if (itemId in range1041[0]..range1041[1]) {
                result = 273
            } else if (isRange2601(itemId)) {
                result = 59
            } else if (isRFrameId(itemId)) {
                result = -10001
            }
        }

        if (result != 0) {
            return result
        }

        return if (isFrame899(itemId) || this.getItem(itemId) != null) 0 else -1
    }

    /**
     * An installed frame is never locked; otherwise a frame is locked unless it falls in one of
     * the exempt groups or single ids below.
     */
    fun isLockedFrame(id: Int): Boolean {
        if (this.isFrameInstalled(id)) {
            return false
        }

        // isRestrictedFrame calls getPackIdForItem, so this check scans the pack ranges again.
        return !(id in range20016[0]..range20016[1]) &&
            !isRange1041(id) &&
            !this.isRestrictedFrame(id) &&
            !isRange903(id) &&
            !isRFrameId(id) &&
            !isFrame900(id) &&
            !isRange2601(id) &&
            id != 1003 && id != 1004 && id != 1006 && id != 1007 &&
            id != 1008 && id != 1012 && id != 899
    }

    /**
     * The ranges of packs 292, 295, 302 and 329, whose ids NarrowFrameBuilder corrects one by one.
     */
    fun isNarrowFrame(id: Int): Boolean =
        id in range2911[0]..range2911[1] || id in range2920[0]..range2920[1] ||
            id in range2932[0]..range2932[1] || id in range2950[0]..range2950[1]

    /**
     * False when the id is not stored; otherwise true only when the item has children.
     */
    fun isFrameInstalled(id: Int): Boolean =
        this.getItem(id)?.hasChildren() ?: false

    /**
     * Built in: a stored frame of no registered pack range whose own pack id is 0, as the built-in
     * catalogs give it. A frame of any pack, or an unknown id, answers false, so the caller goes on
     * to the pack's purchase check.
     */
    fun isStandardFrame(id: Int): Boolean =
        this.getPackIdForItem(id) == 0 && this.getItem(id)?.packId == 0

    fun isDownloadable(id: Int): Boolean {
        if (this.isFrameInstalled(id)) {
            return false
        }

        // Only PolFrame ids 20016 to 20031 are excluded among frames that are not installed.
        return id !in range20016[0]..range20016[1]
    }

    /**
     * Uses the non-horizontal case, so 2924 never counts as restricted here.
     */
    fun isRestrictedFrame(id: Int): Boolean =
        this.isRestrictedForOrientation(id, false)

    /**
     * An unknown id gets pack -1, which is below 363, so it falls through to the id checks.
     */
    fun isRestrictedForOrientation(id: Int, isHorizontal: Boolean): Boolean {
        val packId = this.getPackIdForItem(id)

        // Frames of packs from 363 on are always restricted
        if (packId >= 363 && packId != -10001) {
            return true
        }

        // For example, 2924 is restricted only when isHorizontal is true, while 2925 always is.
        return id in range1241[0]..range1241[1] ||
            id in range1501[0]..range1501[1] ||
            id in range1601[0]..range1601[1] ||
            id in range1701[0]..range1701[1] ||
            id in range1801[0]..range1801[1] ||
            id in range1901[0]..range1901[1] ||
            id in range2701[0]..range2701[1] ||
            id in range2801[0]..range2801[1] ||
            id in range2901[0]..range2901[1] ||
            id in range2911[0]..range2911[1] ||
            id == 2922 ||
            (id == 2924 && isHorizontal) ||
            id == 2925 || id == 2927 || id == 2928 ||
            id == 2931 || id == 2208 || id == 2210 ||
            id in range2932[0]..range2932[1] ||
            id in range2941[0]..range2941[1] ||
            id in range2950[0]..range2950[1] ||
            id == extraIds[0] || id == extraIds[1] ||
            id == 1009 || id == 1011
    }

    /**
     * Pack id -100 returns the inherited favourite list instead of a pack's frames.
     */
    override fun getItemsForPack(packId: Int): List<Frame> =
        if (packId == -100) this.getFavoriteItems() else super.getItemsForPack(packId)

    /**
     * Packs above 424 come from store config. Packs up to 424 use a hard-coded catalog, and
     * unknown ones among them are reported. applyPackLimit runs afterwards in every case.
     */
    override fun onPackAdded(pack: PackItem<*>) {
        val packId = pack.packId

        if (packId > 424) {
            this.loadPack(packId)
        } else {
            when (packId) {
                3 -> this.addItems(BasicFrameCatalog.buildFrames())
                6 -> this.addItems(SampleFrames.buildFrames())
                8 -> this.addItems(FrameCatalogAlt2.createFrames())
                9 -> this.addItems(LargeFrameCatalog.getFrames())
                17 -> this.addItems(SmallFrameCatalog.getFrames())
                32 -> this.addItems(FrameCatalog1600.createFrames())
                33 -> this.addItems(FrameCatalog1700.createFrames())
                34 -> this.addItems(FrameCatalog1800.createFrames())
                36 -> this.addItems(PngFrameCatalog.getFrames())
                39 -> this.addItems(IndexedFrameCatalog.getFrames())
                42 -> this.addItems(FrameCatalogSequence.createFrames())
                52 -> this.addItems(FrameCatalogOffsets.createFrames())
                53 -> this.addItems(RFrameSetOne.createFrames())
                56 -> this.addItems(RFrameSetTwo.createFrames())
                91 -> this.addItems(RFrameSetThree.createFrames())
                159 -> this.addItems(FramePack159Catalog.buildFrames())
                199 -> this.addPolFrames()
                210 -> this.addItems(FramePack210Catalog.buildFrames())
                223 -> this.addItems(FramePack223Catalog.buildFrames())
                273 -> this.addItems(StandardFrames.buildFrames())
                292 -> this.addItems(FramePack292.buildFrames())
                295 -> this.addItems(FramePack295.buildFrames())
                302 -> this.addItems(FramePack302.buildFrames())
                310 -> this.addItems(FramePack310.buildFrames())
                329 -> this.addItems(BuiltInFrames.buildFrames())
                // These catalogs receive the range registered for their pack, which is null when
                // none is registered.
                363 -> this.addItems(RangedFramesSetOne.buildFrames(super.packRanges[363]))
                373 -> this.addItems(RangedFramesSetTwo.buildFrames(super.packRanges[373]))
                374 -> this.addItems(createFrameListOne(super.packRanges[374]))
                412 -> this.addItems(createFrameListTwo(super.packRanges[412]))
                418 -> this.addItems(createFrameListThree(super.packRanges[418]))
                424 -> this.addItems(FrameCatalogAlt.createFrames(super.packRanges[424]))
                else -> {
                    // Nothing is added for an unknown pack, yet applyPackLimit still runs below.
                    val isDebug = AppCore.isDebugEnabled()
                    this.reportInvalidPack(packId, isDebug)
                }
            }
        }

        this.applyPackLimit(packId)
    }

    // Resets the pack id of the first [limit] frames of the pack
    private fun applyPackLimit(packId: Int) {
        // For example, pack 210 has limit 8, so the first eight frames in the order
        // getItemsForPack returns get pack id 0; for packs above 424 the limit is the free count
        // that loadPack just stored.
        val limit = this.packCounts[packId] ?: return
        if (limit == 0) {
            return
        }

        val items = this.getItemsForPack(packId)
        for (frame in items.take(limit)) {
            frame.packId = 0
        }
    }
}
