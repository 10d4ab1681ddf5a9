/*
 * Keeps one shared registry of photo filters and of the categories that group them, built on the
 * first call to getInstance. The constructor records the id ranges of two packs, registers every
 * built-in Filter, puts the default categories ahead of the fixed ones, and then sets each listed
 * filter's pack id so that only the first free share of each category's list stays open. Later
 * calls reshape that state: usage counts reorder the categories, favorites bring the favorite
 * category in or take it out, and a pack manager listener adds pack filters when a purchase is
 * seen. Reads and writes of category state lock the categories map; the filter map and packRanges
 * are not guarded by that lock.
 */
package filters;

import android.content.res.Resources;

import androidx.work.impl.model.RU.nCJxXLqHOAjFNn;

import com.ixlevia.lib.data.Filter;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.BasePackManager;
import com.ixlevia.telmelix.utils.packs.PackageDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

import app.entries.CategoryInfo;

import strings.names.ApplicationNames;

import ui.CategoryIds;
import ui.IconIds;
import app.resources3.StringIds;

/**
 * A singleton: the constructor is private and getInstance hands out the one instance, so all
 * callers share the same filter and category maps.
 */
public class FilterCategories {
    /**
     * Category id of the all category. getCategoryIdForFilter returns it both for filters in no
     * list and for filters listed only in DEFAULT_ITEMS, and sortCategoriesByUsage leaves such
     * filters out of the per-category totals.
     */
    private static final int FILTER_CID_ALL = 21;
    /**
     * Category id of the glitch category that createDefaultCategories builds with pack 598, so it
     * is placed among the front entries rather than in registerCategories.
     */
    private static final int FILTER_CID_GLITCH = 28;

    /**
     * One packed int per icon tint, read by index in registerCategories and
     * createDefaultCategories. Several categories share an index, for example 20 for UNIVERSAL,
     * WINTER 21 and SEA. The highest index read is 21, the last of the 22 entries, so a new
     * category needs an index in 0..21 or a longer table.
     */
    public static final int[] ICON_COLORS = new int[] {
            -1090486632,
            -1085448141,
            -1084988806,
            -1087633376,
            -1088012485,
            -1076840294,
            -1086634964,
            -1086703047,
            -1077135478,
            -1079804058,
            -1090377156,
            -1084680145,
            -1082444138,
            -1078298076,
            -1089533104,
            -1089158982,
            -1088734403,
            -1081335263,
            -1086709503,
            -1086116074,
            -1087621827,
            -1073741825
    };
    /**
     * Item list of the all category. getPopularFilterIds returns it in this order.
     * updateLockedFilters frees half of it, 10 of the 20, unless the watermark rule frees all.
     * Many of these ids also sit in later lists, and because the last listing category wins, 122
     * resolves to LIGHTER (1) rather than to the all category.
     */
    private static final int[] DEFAULT_ITEMS = new int[]{122, 114, 212, 204, 111, 71, 129, 56, 68, 70, 1, 203, 67, 46, 219, 213, 215, 281, 64, 61};
    /**
     * The twelve contiguous ids 491..502. Its first and last entries give the range of pack 155,
     * and its length must match FILTER_1930S_VALUES, which addPackFilters indexes by fid - first.
     */
    private static final int[] GROUP_155_ITEMS = new int[]{491, 492, 493, 494, 495, 496, 497, 498, 499, 500, 501, 502};
    private static final int[] BWC_ITEMS = new int[]{481, 482, 483, 484, 485, 486, 487, 488, 489, 490};
    private static final int[] STYLE_ITEMS = new int[]{473, 474, 475, 476, 477, 478, 479, 480};
    /**
     * Lists may overlap: 70 is in both DEFAULT_ITEMS and CREAM_ITEMS. Wherever a filter appears in
     * several categories, the category order decides both the category id reported for it and the
     * pack id it ends up with.
     */
    private static final int[] CREAM_ITEMS = new int[]{70, 38, 226, 231, 232, 233, 234, 235, 236, 238, 282, 283, 284, 286};
    private static final int[] LIGHTER_ITEMS = new int[]{114, 122, 111, 212, 204, 215, 115, 203, 223, 225, 281, 285};
    private static final int[] SUNNY_ITEMS = new int[]{33, 153, 117, 206, 45, 112, 75, 35, 211, 120, 20, 58, 287};
    private static final int[] TWILIGHT_ITEMS = new int[]{56, 68, 71, 103, 82, 41, 104, 60, 36, 102, 22, 18, 152, 29};
    private static final int[] MODERN_ITEMS = new int[]{201, 116, 108, 222, 227, 228, 123, 214, 224, 125, 220};
    private static final int[] COLOR_G_ITEMS = new int[]{105, 113, 86, 3, 40, 43, 128, 9, 101};
    private static final int[] ULTRA_ITEMS = new int[]{77, 121, 110, 81, 80, 109, 124, 217, 55, 146, 205, 107, 140};
    /**
     * With 27 entries the default half rule leaves 13 open, since 27 / 2 rounds down in integer
     * division.
     */
    private static final int[] GRAY_ITEMS = new int[]{129, 67, 132, 1, 288, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512, 513, 514, 515, 516, 517, 518, 519, 4, 61, 131, 130, 65};
    private static final int[] ROSE_ITEMS = new int[]{118, 202, 37, 69, 74, 25, 79, 216, 78};
    private static final int[] DEEPER_ITEMS = new int[]{213, 219, 64, 221, 73, 32, 14, 83, 39};
    private static final int[] FREAK_ITEMS = new int[]{15, 50, 28, 48, 49, 47};
    private static final int[] DUOTONE_ITEMS = new int[]{250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271, 272, 273, 274};
    /**
     * isSketchFilter scans this list, so any id added here, the negative pixelate id -20 included,
     * also counts as a simple filter.
     */
    private static final int[] SKETCH_ITEMS = new int[]{-20, 90, 46, 88, 89, 91, 1804, 52, 87, 1805, 1800, 1801, 1802, 1951, 1950, 1900, 1803};
    private static final int[] OLD_ITEMS = new int[]{6, 7, 8, 11, 12, 17, 62, 126, 155, 156};
    /**
     * isRotateSupported treats the first and last entries as an inclusive range, 301..310. The
     * list must therefore stay a sorted run with no gaps, or ids between the ends would be taken
     * as gradient ones.
     */
    private static final int[] GRADIENT_ITEMS = new int[]{301, 302, 303, 304, 305, 306, 307, 308, 309, 310};
    /**
     * Two runs, 401..411 and 451..456. isSeriesFilter and isSeriesFilterId test those same bounds
     * directly, so a change here must be mirrored there.
     */
    private static final int[] STRIPED_ITEMS = new int[]{401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 451, 452, 453, 454, 455, 456};
    private static final int[] CINEMA_ITEMS = new int[]{461, 462, 463, 464, 465, 466, 467, 468, 469, 470, 471, 472};
    private static final int[] UNIVERSAL_ITEMS = new int[]{531, 532, 533, 534, 535, 536, 537, 538, 539, 540, 541, 542, 543};
    private static final int[] WINTER_ITEMS = new int[]{556, 557, 558, 559, 560, 561, 562, 563, 564};
    private static final int[] SEA_ITEMS = new int[]{565, 566, 567, 568, 569, 570, 571, 572, 573, 574, 575, 576, 577};
    private static final int[] DUO_ITEMS = new int[]{589, 590, 591, 592, 593, 594, 595, 596, 597, 598, 599, 600, 601, 602, 603};
    private static final int[] BROWN_ITEMS = new int[]{578, 579, 580, 581, 582, 583, 584, 585, 586, 587, 588};

    /**
     * The sixteen contiguous ids 604..619. The glitch category lists them, isGlitchFilter scans
     * them, and their ends give the range of pack 598.
     */
    public static final int[] GLITCH_ITEMS = new int[]{604, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615, 616, 617, 618, 619};

    /**
     * The inclusive pair {491, 502} stored in packRanges for pack 155. Static initializers run
     * from top to bottom, so this must stay below GROUP_155_ITEMS, which it reads.
     */
    private static final int[] GROUP_155_ENDS = new int[] {
            GROUP_155_ITEMS[0],
            GROUP_155_ITEMS[GROUP_155_ITEMS.length - 1]
    };

    /**
     * The inclusive pair {604, 619} stored in packRanges for pack 598, built from the glitch list
     * in the same way and under the same ordering rule.
     */
    private static final int[] GROUP_598_ENDS = new int[] {
            GLITCH_ITEMS[0],
            GLITCH_ITEMS[GLITCH_ITEMS.length - 1]
    };

    /**
     * True for the two striped runs only. For example, 405 and 453 pass, while 412 and 450 fail.
     */
    public static boolean isSeriesFilter(int id) {
        return (id >= 401 && id <= 411) || (id >= 451 && id <= 456);
    }

    /**
     * Per-filter values for pack 155, indexed by fid - first: 491 gets 50, 492 gets 30 and 502
     * gets 40. The array must hold one entry for every id in that pack's range.
     */
    private static final int[] FILTER_1930S_VALUES = new int[] { 50, 30, 30, 40, 30, 30, 40, 50, 30, 30, 30, 40 };

    /**
     * The same bounds test as isSeriesFilter, under a second name.
     */
    public static boolean isSeriesFilterId(int filterId) {
        return (filterId >= 401 && filterId <= 411) || (filterId >= 451 && filterId <= 456);
    }

    /**
     * Filters with one strength value and no level, opacity, contrast or brightness settings: the
     * sketch list, pixelate among them. The renderer reads that value itself, so each move of the
     * slider renders them anew, where the others are rendered once and then go through a levels
     * pass.
     */
    public static boolean isSimpleFilter(int filterId) {
        // Decided only by membership in SKETCH_ITEMS, through a linear scan of its 17 ids.
        return isSketchFilter(filterId);
    }

    /**
     * Gradient, striped and glitch filters lay a direction over the photo, so it can be mirrored.
     */
    public static boolean isFlipSupported(int filterId) {
        // The rotate set, gradient plus striped, widened by the glitch ids 604..619. So a glitch
        // filter can be flipped but not rotated.
        return isRotateSupported(filterId) || isGlitchFilter(filterId);
    }

    /**
     * Gradient and striped filters can be turned by a quarter.
     */
    public static boolean isRotateSupported(int filterId) {
        // For example, 305 passes the range test, 311 fails it and falls through to the striped
        // runs, and 402 passes there.
        return (filterId >= GRADIENT_ITEMS[0] && filterId <= GRADIENT_ITEMS[GRADIENT_ITEMS.length - 1]) || isSeriesFilter(filterId);
    }

    /**
     * A linear scan of the 16 glitch ids. Any id equal to one of them returns true, and everything
     * else returns false.
     */
    public static boolean isGlitchFilter(int id) {
        for (int i : GLITCH_ITEMS) {
            if (id == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * getFreeItemsCount passes a category id here, not a filter id. For the nine ids listed, among
     * them 2 (STRIPED), 4 (SKETCH) and 8 (GRADIENT), every item of that category is left free.
     */
    private boolean isFullyFree(int filterId) {
        return filterId == 16 || filterId == 18 || filterId == 2 || filterId == 4 || filterId == 8 || filterId == 9
                || filterId == 13 || filterId == 14 || filterId == 15;
    }

    /**
     * Set on the first getInstance call and never cleared afterwards.
     */
    private static FilterCategories instance;

    /**
     * Filter id to Filter. addFilter keeps the first object registered for an id, so a later
     * registration never replaces one.
     */
    private final Map<Integer, Filter> filters = new HashMap<>();
    /**
     * Category id to category. Insertion order is the display order that getCategories returns.
     * The map is final and doubles as the lock for all category state, so it is always refilled in
     * place and never replaced.
     */
    private final Map<Integer, CategoryInfo> categories = new LinkedHashMap<>();
    /**
     * Caller-given filter order that getOrderedFilterIds puts first. It may hold ids with no
     * registered filter, which are dropped when read.
     */
    private final List<Integer> favoriteIds = new ArrayList<>();

    /**
     * Pack id to an inclusive {first, last} range of filter ids. It holds only 155 and 598, set in
     * the constructor before anything reads it.
     */
    private final Map<Integer, int[]> packRanges = new HashMap<>();

    /**
     * True only for the 17 ids in SKETCH_ITEMS, checked one by one.
     */
    public static boolean isSketchFilter(int filterId) {
        for (int id : SKETCH_ITEMS) {
            if (filterId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the given list into the held one under its own lock, so later changes to the caller's
     * list do not show here.
     */
    public void setFavoriteIds(List<Integer> favoriteIds) {
        synchronized (this.favoriteIds) {
            this.favoriteIds.clear();
            this.favoriteIds.addAll(favoriteIds);
        }
    }

    /**
     * Takes filter id to usage count and reorders categories by the summed count of their filters,
     * highest first. Filters that resolve to the all category add to the total only. The favorite,
     * all and glitch entries always stay at the front. Any other category with no counted filter
     * follows at the end in its previous order.
     */
    public void sortCategoriesByUsage(Map<Integer, Integer> unsortedCountryMap) {
        // LinkedHashMap keeps the order in which each category was first counted. The sort below
        // is stable, so categories with equal totals keep that order.
        Map<Integer, Integer> countIds = new LinkedHashMap<>();
        // A long, so large counts cannot overflow. It includes filters that resolve to the all
        // category and is used only for the logged percentages.
        long totalCount = 0;

        for (Map.Entry<Integer, Integer> e : unsortedCountryMap.entrySet()) {
            int filterId = e.getKey();
            int count = e.getValue();
            totalCount += count;

            // This takes the categories lock for each entry. For example, 122 resolves to category
            // 1 and adds there, while a filter listed nowhere, or only in DEFAULT_ITEMS, resolves
            // to 21 and is skipped.
            int categoryId = getCategoryIdForFilter(filterId);
            if (categoryId != FILTER_CID_ALL) {
                Integer val = countIds.get(categoryId);
                if (val == null) {
                    countIds.put(categoryId, count);
                } else {
                    countIds.put(categoryId, val + count);
                }
            }
        }

        List<Map.Entry<Integer, Integer>> list = new ArrayList<>(countIds.entrySet());
        // Highest total first. For example, totals {3: 5, 1: 12, 6: 5} sort to 1, 3, 6, with 3
        // ahead of 6 because it was counted first.
        Collections.sort(list, (o1, o2) -> compareByValueDesc(o1, o2));

        Map<Integer, CategoryInfo> newCategories = new LinkedHashMap<>();
        // Fresh default entries go in first, so favorite appears only if hasFavorite is true right
        // now. A later put of the same key, for a counted glitch category, swaps the value but
        // keeps the front position, which is how these stay in front.
        addPacks(newCategories, createDefaultCategories());
        synchronized (categories) {
            for (Map.Entry<Integer, Integer> e: list) {
                int categoryId = e.getKey();
                // A counted id can fail to appear here only if the map changed after the lookup
                // that produced it. Such an id is logged and skipped.
                CategoryInfo category = categories.get(categoryId);
                if (category == null) {
                    Logger2.warn("::::null category for filter id = %s", categoryId);
                    continue;
                }
                Logger2.d("::::category id: %s", categoryId);
                Logger2.d("::::name: %s", category.getName());
                Logger2.d("::::count: %s", e.getValue());
                // This is double division. A count of 30 out of 200 logs 15.5, and a zero total
                // logs NaN or Infinity instead of throwing.
                Logger2.d("::::percent: %s", e.getValue() * 100.0 / totalCount + 0.5);
                Logger2.d(":::: --");

                newCategories.put(categoryId, category);
            }

            // Categories no filter counted toward are appended in their previous relative order.
            // Keys already placed, such as the defaults, are not moved.
            for (Map.Entry<Integer, CategoryInfo> e : categories.entrySet()) {
                if (!newCategories.containsKey(e.getKey())) {
                    newCategories.put(e.getKey(), e.getValue());
                }
            }

            // Refilled in place so the same map object stays the lock that other methods
            // synchronize on.
            categories.clear();
            categories.putAll(newCategories);
            // The order matters for locking: a filter listed in several categories takes its pack
            // id from the last one processed, so a new order can change which filters are locked.
            updateLockedFilters();
        }
    }

    /**
     * Compares o2 against o1, so larger counts sort first. Integer.compareTo avoids the overflow
     * that subtracting the two counts could cause.
     */
    private static int compareByValueDesc(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
        return o2.getValue().compareTo(o1.getValue());
    }

    /**
     * Returns whether any filter is a favorite. It makes sure the favorite category is present
     * when one is and absent when none is, changing the map under the categories lock.
     */
    public boolean ensureFavoriteCategory() {
        synchronized (categories) {
            if (hasFavorite()) {
                if (!categories.containsKey(CategoryIds.FILTER_CID_FAVORITE)) {
                    // Rebuilds with the defaults in front. putAll then writes the existing entries
                    // over them: shared keys such as all and glitch keep their front positions but
                    // take back their old objects, and the new favorite entry ends up first.
                    Map<Integer, CategoryInfo> newCategories = new LinkedHashMap<>();
                    addPacks(newCategories, createDefaultCategories());
                    newCategories.putAll(categories);

                    categories.clear();
                    categories.putAll(newCategories);
                }

                return true;
            }

            // This does nothing if the category is already absent. Lock state needs no update,
            // because the favorite category is built with no item list.
            categories.remove(CategoryIds.FILTER_CID_FAVORITE);
            return false;
        }
    }

    /**
     * Called by the listener set in registerDefaultFilters. For each purchased pack that has a
     * range, here only 155 or 598, it adds that pack's filters. The constructor adds none of these
     * ranges itself, so they enter the filter map only through refreshPack.
     */
    private void refreshPacks(BasePackManager packManager) {
        for (int id : packRanges.keySet()) {
            if (packManager.isPurchasedPack(id)) {
                refreshPack(id);
            }
        }
    }

    /**
     * An id with no stored range returns at once. Because addFilter never replaces an entry,
     * repeat calls add only ids that are not yet registered and leave existing Filter objects
     * untouched.
     */
    public void refreshPack(int id) {
        int[] range = packRanges.get(id);
        if(range == null) {
            return;
        }
        addPackFilters(id, range[0], range[1]);
    }

    /**
     * Within each category with an item list, the first freeCount items get pack 0 and the rest
     * get the category's pack id. For example, CREAM has 14 items and frees 7, so 70 through 234
     * open and 235 through 286 get 334. A filter in several categories keeps the value from the
     * last one.
     */
    private void updateLockedFilters() {
        int count = 0;
        synchronized (categories) {
            for (CategoryInfo category : categories.values()) {
                int[] filters = category.getItemIds();
                if (filters == null) {
                    continue;
                }

                // Categories whose pack id is 0, such as BWC, still count their tail in the logged
                // total, even though those filters also receive 0.
                int freeCount = getFreeItemsCount(category);

                for (int i = 0; i < filters.length; i++) {
                    // Ids with no registered filter, such as glitch ids before their pack is
                    // added, are skipped and not counted.
                    Filter filter = getFilter(filters[i]);
                    if (filter == null) {
                        continue;
                    }

                    if (i < freeCount) {
                        filter.setPackId(0);
                    } else {
                        filter.setPackId(category.getPackId());
                        count++;
                    }
                }
            }
        }
        Logger2.d("::::Locked filters: %s", count);
    }

    /**
     * The order matters. Ranges come first because registerDefaultFilters installs a listener that
     * reads them. Filters come next, then the defaults in front of the fixed categories. Pack ids
     * are set last, once every category exists.
     */
    private FilterCategories() {
        packRanges.put(155, GROUP_155_ENDS);
        packRanges.put(598, GROUP_598_ENDS);
        registerDefaultFilters();

        synchronized (categories) {
            addPacks(categories, createDefaultCategories());
            registerCategories();
            updateLockedFilters();
        }
    }

    /**
     * The first registration for an id wins, and duplicates are ignored without notice.
     */
    private void addFilter(Filter filter) {
        if (!filters.containsKey(filter.getId())) {
            filters.put(filter.getId(), filter);
        }
    }

    /**
     * The parameter hides the field, so this fills whichever map is passed in. In a LinkedHashMap,
     * a key already present keeps its place and only takes the new value.
     */
    private void addPacks(Map<Integer, CategoryInfo>  categories, List<CategoryInfo> packs) {
        for (CategoryInfo pack : packs) {
            categories.put(pack.getId(), pack);
        }
    }

    /**
     * Looks up the free count through the category whose pack id is this id. For pack 155 that is
     * category 19: 12 items, freed by half to 6, unless the watermark rule applies. Names come
     * from the offset, so 491 gets "01" and 500 gets "010".
     */
    private void addPackFilters(int id, int first, int last) {
        int[] ids = packRanges.get(id);
        if (ids == null) {
            return;
        }

        int freeCount = getFreeCountForCategory(id);
        PackItem pack = AppCore.getPackManager().getPack(id);
        if (pack != null && pack.isFree()) {
            // A free pack supplies its own filter list. The result of getItem must be a
            // PackageDescriptor, or this cast throws.
            PackageDescriptor packageDescriptor = (PackageDescriptor) pack.getItem();
            int[] filterIds = packageDescriptor.filterIds;
            if (filterIds == null) {
                // With no filter list, the pack is reset and nothing is added.
                AppCore.getPackManager().resetPack(pack);
                return;
            }
            for (int fid : filterIds) {
                // Here the free share is judged by id rather than by position. With first 491 and
                // freeCount 6, ids below 497 get 0 and the rest get the pack id.
                int pack0 = (fid < first + freeCount) ? 0 : id;
                if (id == 155) {
                    // For pack 155, every listed id must lie in 491..502, since fid - first
                    // indexes the 12 values. An id outside that range would throw
                    // ArrayIndexOutOfBoundsException.
                    addFilter(new Filter(fid, "0" + (fid - first + 1), pack0, FILTER_1930S_VALUES[fid - first]));
                } else {
                    addFilter(new Filter(fid, "0" + (fid - first + 1), pack0));
                }
            }
        } else {
            // i counts positions alongside fid, so the first freeCount ids of the range get pack 0
            // and the rest get this pack id.
            int i = 0;
            for (int fid = first; fid <= last; i++, fid++) {
                if (id == 155) {
                    addFilter(new Filter(fid, "0" + (fid - first + 1), (i < freeCount) ? 0 : id, FILTER_1930S_VALUES[fid - first]));
                } else {
                    addFilter(new Filter(fid, "0" + (fid - first + 1), (i < freeCount) ? 0 : id));
                }
            }
        }
    }

    /**
     * The third constructor argument takes the same kind of value that addPackFilters passes, 0 or
     * a pack id. updateLockedFilters later overrides it for every filter listed in a category, so
     * it stays in effect only for unlisted ids such as 2, 5 and 19. The fourth argument is an int
     * or a float depending on the overload used.
     */
    private void registerDefaultFilters() {
        addFilter(new Filter(1, "Grayscale", 0));
        addFilter(new Filter(2, "Ocean", 0));
        addFilter(new Filter(3, "Sepia", 0));
        addFilter(new Filter(4, "Mystique", 0));
        addFilter(new Filter(5, "Pink", 0));
        addFilter(new Filter(6, ApplicationNames.FILTER_6_NAME, 0, 40));
        addFilter(new Filter(7, "Old style", 0, 40));
        addFilter(new Filter(8, "Old newspaper", 0));
        addFilter(new Filter(9, "Rainbow", 0, 0));
        addFilter(new Filter(11, "Behind the glass", 0));
        addFilter(new Filter(12, "An old photo", 0));
        addFilter(new Filter(13, "Blue Gray", 0));
        addFilter(new Filter(14, "Gold powder", 0, 10));
        addFilter(new Filter(15, "Invert", 0));
        addFilter(new Filter(50, "Negative", 0));

        addFilter(new Filter(16, "Magic summer", 0));
        addFilter(new Filter(17, "Stucco", 0));
        addFilter(new Filter(18, "Violet", 0, 40));
        addFilter(new Filter(19, "Rainbow on glass", 0));
        addFilter(new Filter(20, "Summer Air", 0, 40));

        addFilter(new Filter(21, "Mint", 0));
        addFilter(new Filter(22, "Good morning", 0, 10));
        addFilter(new Filter(23, "Lovely summer", 0));
        addFilter(new Filter(24, "Chinese painting", 0));
        addFilter(new Filter(25, "Pink Light", 0, 20));
        addFilter(new Filter(28, "Swap channels", 0, 10));
        addFilter(new Filter(47, "Swap channels 2", 0, 10));
        addFilter(new Filter(48, "Swap channels 3", 0, 10));
        addFilter(new Filter(49, "Swap channels 4", 0, 10));

        addFilter(new Filter(29, "Twilight", 1, 30));
        addFilter(new Filter(30, "Dawn", 1));
        addFilter(new Filter(31, "Autumn", 1));
        addFilter(new Filter(32, "Old-Style", 1));
        addFilter(new Filter(33, "In Love", 1, 0));

        addFilter(new Filter(34, "Fresh", 1));
        addFilter(new Filter(35, "Warm", 0, 30));
        addFilter(new Filter(36, "Old Book", 1, 30));
        addFilter(new Filter(37, "Old Film", 1, 0));
        addFilter(new Filter(38, "Evening", 0, 20));

        addFilter(new Filter(39, "Hot", 1, 10));
        addFilter(new Filter(40, "Family Film", 1, 20));
        addFilter(new Filter(41, "Inspiration", 1, 35));
        addFilter(new Filter(42, "Rain", 1));
        addFilter(new Filter(43, "Gray Mood", 1, 40));

        addFilter(new Filter(44, "Sarcasm", 1));
        addFilter(new Filter(45, "Romance", 1, 40));
        addFilter(new Filter(55, "Cross-processing", 0, 0));
        addFilter(new Filter(56, "Contrast", 1));
        addFilter(new Filter(58, "Green", 0, 30));

        addFilter(new Filter(59, "Pink", 1));
        addFilter(new Filter(60, "Lomo", 1, 35));
        addFilter(new Filter(61, "Black & White", 1));
        addFilter(new Filter(62, "An Old Book", 1));
        addFilter(new Filter(46, "Pencil picture", 1, 0));

        addFilter(new Filter(88, "Color sketch", 1, 0));
        addFilter(new Filter(89, "Color sketch 2", 1, 0));
        addFilter(new Filter(52, "Old Portrait", 1, 0));
        addFilter(new Filter(87, "Blue lines", 1, 0));
        addFilter(new Filter(64, "Lomo Lens R", 1, 0));

        addFilter(new Filter(65, "Lens B&W", 1));
        addFilter(new Filter(67, "Foggy", 1));
        addFilter(new Filter(68, "Memories", 1, 0));
        addFilter(new Filter(69, "Pink dream", 1, 30));
        addFilter(new Filter(70, "Romance", 0, 0));

        addFilter(new Filter(71, "Twilight", 1, 35));
        addFilter(new Filter(72, "Flash", 1));
        addFilter(new Filter(73, "In Love", 1, 10));
        addFilter(new Filter(74, "Delicacy", 1, 10));
        addFilter(new Filter(75, "Active day", 1, 30));

        addFilter(new Filter(76, "Bright-Green", 1));
        addFilter(new Filter(77, "Cold tones", 0, 0));
        addFilter(new Filter(78, "Cruise", 1, 40));
        addFilter(new Filter(79, "Evening light", 1, 30));
        addFilter(new Filter(80, "Contrast", 1, 10));

        addFilter(new Filter(81, "Aqua", 1, 20));
        addFilter(new Filter(82, "Ice", 1));
        addFilter(new Filter(83, "Blue", 1, 10));
        addFilter(new Filter(84, "Green Ice", 1));
        addFilter(new Filter(85, "R-Pink", 1));

        addFilter(new Filter(86, "Chocolate", 1, 20));
        addFilter(new Filter(106, "Cinema", 1));
        addFilter(new Filter(107, "Presentation", 1, 40));
        addFilter(new Filter(108, "Flirt", 1, 10));
        addFilter(new Filter(109, "Apple", 1, 15));

        addFilter(new Filter(110, "Soft", 0, 27));
        addFilter(new Filter(111, "Contrasty", 1, 10));
        addFilter(new Filter(112, "D-Red", 0));
        addFilter(new Filter(113, "Object", 1, 40));
        addFilter(new Filter(114, "Lightness", 0));

        addFilter(new Filter(115, "G-Correction", 1, 30));
        addFilter(new Filter(116, "Bold", 1, 10));
        addFilter(new Filter(117, "Gold", 1));
        addFilter(new Filter(118, "Romance", 1, 40));
        addFilter(new Filter(119, "Hot", 1));

        addFilter(new Filter(120, "Accents", 1, 20));
        addFilter(new Filter(121, "Extra", 1, 30));
        addFilter(new Filter(122, "Style", 1, 0));
        addFilter(new Filter(123, "Blame", 1, 10));
        addFilter(new Filter(124, "Extra-Bright", 1, 30));

        addFilter(new Filter(125, "Loneliness", 1, 20));
        addFilter(new Filter(126, "Cherry Mood", 1, 0));
        addFilter(new Filter(127, "Low-key", 1));
        addFilter(new Filter(128, "Slumber", 0, 20));
        addFilter(new Filter(129, "Simple gray", 1));

        addFilter(new Filter(130, "1890-1", 1));
        addFilter(new Filter(131, "1890-2", 1));
        addFilter(new Filter(132, "Plume of smoke", 1));
        addFilter(new Filter(101, "Old portrait", 1, 30));
        addFilter(new Filter(102, "Blue lagoon", 1, 35));

        addFilter(new Filter(103, "Forward", 1, 35));
        addFilter(new Filter(104, "Rainy", 0));
        addFilter(new Filter(105, "1976", 1));

        addFilter(new Filter(1800, "Pencil", 1, 0));
        addFilter(new Filter(1801, "Plumbago", 1, 0));
        addFilter(new Filter(1802, "Color Draft", 1, 0));
        addFilter(new Filter(1803, "Old-Style", 1, 20));
        addFilter(new Filter(1804, "Old brush", 1, 0));
        addFilter(new Filter(1805, "Graphite", 1, 0));

        addFilter(new Filter(140, "Holidays", 1, 10));
        addFilter(new Filter(141, "Lili", 1));
        addFilter(new Filter(142, "Frosty", 1));
        addFilter(new Filter(143, "Alarm", 1));
        addFilter(new Filter(144, "Jungle", 1));

        addFilter(new Filter(145, "Simple green", 1));
        addFilter(new Filter(146, "Emo", 0, 20));
        addFilter(new Filter(147, "Secret", 1));
        addFilter(new Filter(148, "Rapture", 1));
        addFilter(new Filter(149, "Virus", 1));

        addFilter(new Filter(150, "Autumn", 1));
        addFilter(new Filter(151, "Cordial", 1));
        addFilter(new Filter(152, "Sunset", 1, 40));
        addFilter(new Filter(153, "Treason", 1, 35));
        addFilter(new Filter(154, "Dusk", 1));
        addFilter(new Filter(155, "1930s", 0));
        addFilter(new Filter(156, "1940s", 1));

        addFilter(new Filter(201, "Ternura", 0, 20));
        addFilter(new Filter(202, "Clair", 0));
        addFilter(new Filter(203, "Bold", 0, 11));
        addFilter(new Filter(204, "Glamouroso", 0, 25));
        addFilter(new Filter(205, "Saeve", 0, 10));

        addFilter(new Filter(206, "Caranada", 0, 40));
        addFilter(new Filter(1900, "Cartoon", 1, 0));

        addFilter(new Filter(211, "Sereniteit", 0, 10));
        addFilter(new Filter(212, "Audacieux", 0, 20));
        addFilter(new Filter(213, "Chaud", 0, 10));
        addFilter(new Filter(214, "Naturel", 1, 30));

        addFilter(new Filter(215, "Souvenir", 0));
        addFilter(new Filter(216, "Arigato", 1, 0));
        addFilter(new Filter(217, "Aimer", 0, 30));
        addFilter(new Filter(218, "Simon", 1));

        addFilter(new Filter(219, "Rose", 0, 0));
        addFilter(new Filter(220, "Habanerra", 1, 30));
        addFilter(new Filter(1950, "Oil painting", 1, 0));
        addFilter(new Filter(1951, "Gouache", 1, 0));

        addFilter(new Filter(221, "Inevitabilidad", 1, 40));
        addFilter(new Filter(222, "Curata", 0, 40));
        addFilter(new Filter(223, "Frescura", 1, 20));
        addFilter(new Filter(224, "Momento", 0, 20));
        addFilter(new Filter(225, "Moderno", 0));

        addFilter(new Filter(226, "Emlin", 1, 25));
        addFilter(new Filter(227, "Mojado", 0, 25));
        addFilter(new Filter(228, "Amanecer", 1, 10));
        addFilter(new Filter(250, "Aurora", 0));
        addFilter(new Filter(251, "Hot", 0));

        addFilter(new Filter(252, "Ice", 0, 30));
        addFilter(new Filter(253, "Gold", 0, 20));
        addFilter(new Filter(254, "Greengo", 0));
        addFilter(new Filter(255, "Desire", 0));
        addFilter(new Filter(256, "Desert", 0));

        addFilter(new Filter(257, "Aqua", 0));
        addFilter(new Filter(258, "Film", 0));
        addFilter(new Filter(259, "Mars", 0));
        addFilter(new Filter(260, "Shark", 0));

        addFilter(new Filter(261, "Romance", 0));
        addFilter(new Filter(262, "Retro", 0));
        addFilter(new Filter(263, "1900th", 0));
        addFilter(new Filter(264, "Deep", 0));

        addFilter(new Filter(265, "Cold", 0));
        addFilter(new Filter(266, "Spark", 0));
        addFilter(new Filter(267, "Flacco", 0));
        addFilter(new Filter(268, "Burst", 0));

        addFilter(new Filter(269, "Blue", 0));
        addFilter(new Filter(270, "Caramel", 0));
        addFilter(new Filter(271, "Serenity", 0));

        addFilter(new Filter(272, "Capitan", 0));
        addFilter(new Filter(273, "Avatar", 0));
        addFilter(new Filter(274, "Flame", 0));

        addFilter(new Filter(231, "Nashville", 0));
        addFilter(new Filter(232, "Reyes", 0));
        addFilter(new Filter(233, "Crema", 0));
        addFilter(new Filter(234, "Sierra", 0, 40));

        addFilter(new Filter(235, "Amaro", 0, 30));
        addFilter(new Filter(236, "Toreador", 1));
        addFilter(new Filter(238, "Tonique", 1));
        addFilter(new Filter(281, "Rainbow", 1, 10));

        addFilter(new Filter(282, "Glom", 1, 30));
        addFilter(new Filter(283, "Amazing", 1, 30));
        addFilter(new Filter(284, "Hot", 1, 40));
        addFilter(new Filter(285, "Sunny", 1));

        addFilter(new Filter(286, "Dark", 1, 40));
        addFilter(new Filter(287, "Shine", 1, 30));
        addFilter(new Filter(288, "Desaturate", 0));
        addFilter(new Filter(301, "Lilac", 0));

        addFilter(new Filter(302, "Amaryllis ", 1));
        addFilter(new Filter(303, "Jade ", 0));
        addFilter(new Filter(304, "Merlot", 1));
        addFilter(new Filter(305, "Ranunculus", 0));
        addFilter(new Filter(306, "Liatris", 1));

        addFilter(new Filter(307, "Heliconia", 0));
        addFilter(new Filter(308, "Fuchsia", 1));
        addFilter(new Filter(309, "Citrine", 0));
        addFilter(new Filter(310, "Heliotrope", 1));
        addFilter(new Filter(401, "S1", 0, 0));

        addFilter(new Filter(402, "S2", 1, 0));
        addFilter(new Filter(403, "S3", 0, 0));
        addFilter(new Filter(404, "S4", 1, 0));
        addFilter(new Filter(405, "S5", 0, 0));
        addFilter(new Filter(406, "S6", 1, 0));

        addFilter(new Filter(407, "S7", 0, 0));
        addFilter(new Filter(408, "S8", 1, 0));
        addFilter(new Filter(409, "S9", 0, 0));
        addFilter(new Filter(410, "S10", 1, 0));
        addFilter(new Filter(411, "S11", 0, 0));

        addFilter(new Filter(451, "S21", 0, 0));
        addFilter(new Filter(452, "S22", 1, 0));
        addFilter(new Filter(453, "S23", 0, 0));
        addFilter(new Filter(454, "S24", 1, 0));
        addFilter(new Filter(455, "S25", 0, 0));
        addFilter(new Filter(456, "S26", 1, 0));

        addFilter(new Filter(461, "Cinema 1", 0));
        addFilter(new Filter(462, "Cinema 2", 0, 40));
        addFilter(new Filter(463, "Cinema 3", 0));
        addFilter(new Filter(464, "Cinema 4", 0));
        addFilter(new Filter(465, "Cinema 5", 0, 35));

        addFilter(new Filter(466, "Cinema 6", 0));
        addFilter(new Filter(467, "Cinema 7", 0, 15));
        addFilter(new Filter(468, "Can", 1));
        addFilter(new Filter(469, "Free", 1));
        addFilter(new Filter(470, "Movie", 1));

        addFilter(new Filter(471, "Mystery", 1));
        addFilter(new Filter(472, "Bright", 1, 40));
        addFilter(new Filter(90, "THR", 0, 0));

        addFilter(new Filter(473, "DK1", 0, 30));
        addFilter(new Filter(474, "DK2", 1, 40));
        addFilter(new Filter(475, "DK3", 0, 30));
        addFilter(new Filter(476, "DK4", 1, 30));
        addFilter(new Filter(477, "DK5", 0, 30));

        addFilter(new Filter(478, "DK6", 1));
        addFilter(new Filter(479, "DK7", 0, 30));
        addFilter(new Filter(480, "DK8", 1, 40));
        addFilter(new Filter(91, "Colored Crayons", 0, 0));

        addFilter(new Filter(481, "BWC1", 0));
        addFilter(new Filter(482, "BWC2", 0));
        addFilter(new Filter(483, "BWC3", 0));
        addFilter(new Filter(484, "BWC4", 0));
        addFilter(new Filter(485, "BWC5", 0));
        addFilter(new Filter(486, "BWC6", 0));

        addFilter(new Filter(487, "BWC7", 0));
        addFilter(new Filter(488, "BWC8", 0));
        addFilter(new Filter(489, "BWC9", 0));
        addFilter(new Filter(490, "BWC10", 0));
        addFilter(new Filter(-20, "Pixelate", 0, 0));
        addFilter(new Filter(503, "BW 2.1", 0));
        addFilter(new Filter(504, "BW 2.2", 0));
        addFilter(new Filter(505, "BW 2.3", 0, 40));
        addFilter(new Filter(506, "BW 2.4", 0));
        addFilter(new Filter(507, "BW 2.5", 0));
        addFilter(new Filter(508, "BW 2.6", 0, 40));
        addFilter(new Filter(509, "BW 2.7", 0, 40));
        addFilter(new Filter(510, "BW 2.8", 0));
        addFilter(new Filter(511, "BW 2.9", 0));
        addFilter(new Filter(512, "BW 2.10", 0));
        addFilter(new Filter(513, "BW 2.11", 0, 40));
        addFilter(new Filter(514, "BW 2.12", 0));
        addFilter(new Filter(515, "BW 2.13", 0));
        addFilter(new Filter(516, "BW 2.14", 0, 30));
        addFilter(new Filter(517, "BW 2.15", 0));
        addFilter(new Filter(518, "BW 2.16", 0, 40));
        addFilter(new Filter(519, "BW 2.17", 0, 40));

        addFilter(new Filter(531, "OC19.1", 0));
        addFilter(new Filter(532, "OC19.2", 0));
        addFilter(new Filter(533, "OC19.3", 0));
        addFilter(new Filter(534, "OC19.4", 0));
        addFilter(new Filter(535, "OC19.5", 0));
        addFilter(new Filter(536, "OC19.6", 0, 20));
        addFilter(new Filter(537, "OC19.7", 0));
        addFilter(new Filter(538, "OC19.8", 0));
        addFilter(new Filter(539, "OC19.9", 0));
        addFilter(new Filter(540, "OC19.10", 0));
        addFilter(new Filter(541, "OC19.11", 0));
        addFilter(new Filter(542, "OC19.12", 0));
        addFilter(new Filter(543, "OC19.13", 0));

        addFilter(new Filter(556, "W21.01", 0));
        addFilter(new Filter(557, "W21.02", 0));
        addFilter(new Filter(558, "W21.03", 0));
        addFilter(new Filter(559, "W21.04", 0));
        addFilter(new Filter(560, "W21.05", 0));
        addFilter(new Filter(561, "W21.06", 0));
        addFilter(new Filter(562, "W21.07", 0));
        addFilter(new Filter(563, "W21.08", 0));
        addFilter(new Filter(564, "W21.09", 0));

        addFilter(new Filter(565, "A21_01", 0, 0.8F));
        addFilter(new Filter(566, "A21_02", 0, 0.6F));
        addFilter(new Filter(567, "A21_03", 0, 0.8F));
        addFilter(new Filter(568, "A21_04", 0, 0.9F));
        addFilter(new Filter(569, "A21_05", 0, 0.8F));
        addFilter(new Filter(570, "A21_06", 0, 0.78F));
        addFilter(new Filter(571, "A21_07", 0, 0.5F));
        addFilter(new Filter(572, "A21_08", 0, 0.8F));
        addFilter(new Filter(573, "A21_09", 0, 0.57F));
        addFilter(new Filter(574, "A21_10", 0));
        addFilter(new Filter(575, "A21_11", 0));
        addFilter(new Filter(576, "A21_12", 0));
        addFilter(new Filter(577, "A21_13", 0, 0.5F));

        // i and k advance together, so 589 is named "D23_1" and 603 is named "D23_15", matching
        // DUO_ITEMS.
        for (int i = 589, k = 1; i <= 603; i++, k++) {
            addFilter(new Filter(i, "D23_" + k, 0));
        }
        // The same pattern for BROWN_ITEMS: 578 through 588 become "BR23_1" through "BR23_11".
        for (int i = 578, k = 1; i <= 588; i++, k++) {
            addFilter(new Filter(i, "BR23_" + k, 0));
        }

        // The lambda captures this instance, so the pack manager keeps it reachable. packRanges is
        // already filled by this point, so the first callback finds both ranges.
        final BasePackManager packManager = AppCore.getPackManager();
        packManager.addListener(() -> refreshPacks(packManager));
    }

    /**
     * Keeps the order of the input ids and leaves out ids with no registered filter, so the result
     * may be shorter than ids.length.
     */
    private List<Filter> getFiltersByIds(int[] ids) {
        List<Filter> categoryFilters = new ArrayList<>(ids.length);
        for (int id : ids) {
            Filter filter = filters.get(id);
            if (filter != null) {
                categoryFilters.add(filter);
            }
        }
        return categoryFilters;
    }

    /**
     * Item ids must be non-null; updateLockedFilters checks that before calling. The tests run in
     * order: the watermark rule frees everything first, then the fully free ids, then category 22
     * gets exactly 4 of its 13 items open.
     */
    private int getFreeItemsCount(CategoryInfo category) {
        int[] itemIds = category.getItemIds();
        // free half of all available filters in category
        int freeCount = itemIds.length / 2;
        if (AppCore.shouldDrawWatermark()) {
            freeCount = itemIds.length;
        } else if (isFullyFree(category.getId())) {
            freeCount = itemIds.length;
        } else if (category.getId() == 22) {
            freeCount = 4;
        }
        Logger2.d("getFreeItemsCount %s %s", category.getPackId(), freeCount);
        return freeCount;
    }

    /**
     * Built on the first call after a plain null check. Construction needs AppCore's pack manager
     * and app resources to be ready.
     */
    public static FilterCategories getInstance() {
        if (instance == null) {
            instance = new FilterCategories();
        }
        return instance;
    }

    /**
     * The argument is matched against each category's pack id, not its category id: 155 finds
     * category 19 and 598 finds the glitch category. The first match in the current order is used,
     * and 4 is returned when no category carries that pack id.
     */
    private int getFreeCountForCategory(int categoryId) {
        synchronized (categories) {
            for (CategoryInfo category : categories.values()) {
                if (category.getPackId() == categoryId) {
                    return getFreeItemsCount(category);
                }
            }
        }
        return 4;
    }

    /**
     * Builds new objects on every call. The favorite entry has no item list and is added only
     * while some filter is a favorite, the all entry lists DEFAULT_ITEMS, and the glitch entry
     * carries pack 598. This reads strings from the app resources.
     */
    private List<CategoryInfo> createDefaultCategories() {
        List<CategoryInfo> categories = new ArrayList<>();
        Resources resources = AppCore.getAppContext().getResources();
        if (hasFavorite()) {
            categories.add(new CategoryInfo(CategoryIds.FILTER_CID_FAVORITE, IconIds.FAVORITE, 0, resources.getString(StringIds.FAVORITE), null));
        }
        categories.add(new CategoryInfo(FILTER_CID_ALL, 0, ICON_COLORS[7], resources.getString(StringIds.ALL), DEFAULT_ITEMS));
        categories.add(new CategoryInfo(FILTER_CID_GLITCH, IconIds.GLITCH, ICON_COLORS[2], "GLITCH 23", GLITCH_ITEMS, 598));
        return categories;
    }

    /**
     * The insertion order here, not the numeric ids, sets the initial display order after the
     * defaults. The last argument is the category's pack id, which updateLockedFilters gives to
     * locked items and which getFreeCountForCategory and getCategoryFilters match against.
     */
    private void registerCategories() {
        categories.put(18, new CategoryInfo(18, IconIds.BWC, ICON_COLORS[18], "BWC", BWC_ITEMS, 0));
        categories.put(17, new CategoryInfo(17, IconIds.STYLE, ICON_COLORS[17], "STYLE", STYLE_ITEMS, 337));
        categories.put(0, new CategoryInfo(0, IconIds.CREAM, ICON_COLORS[0], "CREAM", CREAM_ITEMS, 334));
        categories.put(1, new CategoryInfo(1, IconIds.LIGHTER, ICON_COLORS[1], "LIGHTER", LIGHTER_ITEMS, 333));
        categories.put(19, new CategoryInfo(19, IconIds.GROUP_155, ICON_COLORS[18], nCJxXLqHOAjFNn.XHeWkKgxYEd, GROUP_155_ITEMS, 155));
        categories.put(2, new CategoryInfo(2, IconIds.STRIPED, ICON_COLORS[14], "STRIPED", STRIPED_ITEMS, 0));
        categories.put(3, new CategoryInfo(3, IconIds.SUNNY, ICON_COLORS[2], "SUNNY", SUNNY_ITEMS, 339));
        categories.put(4, new CategoryInfo(4, IconIds.SKETCH, ICON_COLORS[11], "SKETCH", SKETCH_ITEMS, 0));
        categories.put(5, new CategoryInfo(5, IconIds.CINEMA, ICON_COLORS[16], "CINEMA", CINEMA_ITEMS, 340));
        categories.put(6, new CategoryInfo(6, IconIds.TWILIGHT, ICON_COLORS[3], "TWILIGHT", TWILIGHT_ITEMS, 335));
        categories.put(7, new CategoryInfo(7, IconIds.MODERN, ICON_COLORS[4], "MODERN", MODERN_ITEMS, 338));
        categories.put(8, new CategoryInfo(8, IconIds.GRADIENT, ICON_COLORS[15], "GRADIENT", GRADIENT_ITEMS, 0));
        categories.put(9, new CategoryInfo(9, IconIds.COLOR_G, ICON_COLORS[5], "COLOR G", COLOR_G_ITEMS, 0));
        categories.put(10, new CategoryInfo(10, IconIds.ULTRA, ICON_COLORS[6], "ULTRA", ULTRA_ITEMS, 341));
        categories.put(11, new CategoryInfo(11, IconIds.GRAY, ICON_COLORS[7], "GRAY", GRAY_ITEMS, 336));
        categories.put(12, new CategoryInfo(12, IconIds.ROSE, ICON_COLORS[8], "ROSE", ROSE_ITEMS, 342));
        categories.put(13, new CategoryInfo(13, IconIds.DEEPER, ICON_COLORS[9], "DEEPER", DEEPER_ITEMS, 0));
        categories.put(14, new CategoryInfo(14, IconIds.OLD, ICON_COLORS[13], "OLD", OLD_ITEMS, 0));
        categories.put(15, new CategoryInfo(15, IconIds.DUOTONE, ICON_COLORS[12], "DUOTONE", DUOTONE_ITEMS, 0));
        categories.put(16, new CategoryInfo(16, IconIds.FREAK, ICON_COLORS[10], "FREAK", FREAK_ITEMS, 0));
        categories.put(22, new CategoryInfo(22, IconIds.UNIVERSAL, ICON_COLORS[20], "UNIVERSAL", UNIVERSAL_ITEMS, 314));
        categories.put(24, new CategoryInfo(24, IconIds.WINTER, ICON_COLORS[20], "WINTER 21", WINTER_ITEMS, 0));
        categories.put(25, new CategoryInfo(25, IconIds.SEA, ICON_COLORS[20], "SEA", SEA_ITEMS, 403));
        categories.put(26, new CategoryInfo(26, IconIds.DUO, ICON_COLORS[21], "DUO 23", DUO_ITEMS, 0));
        categories.put(27, new CategoryInfo(27, IconIds.BROWN, ICON_COLORS[1], "BROWN 23", BROWN_ITEMS, 566));
    }

    /**
     * Scans every registered filter and stops at the first one that is a favorite.
     */
    public boolean hasFavorite() {
        for (Filter filter : filters.values()) {
            if (filter.isFavorite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Favorite ids come first, in their given order and without unregistered ones: [999, 7, 1]
     * gives 7, 1 when 999 has no filter. Every other filter follows in HashMap order, with
     * contains scanning the list to skip ids already placed.
     */
    public List<Integer> getOrderedFilterIds() {
        List<Integer> orderedIds = new ArrayList<>(favoriteIds);
        Iterator<Integer> iterator = orderedIds.iterator();
        while (iterator.hasNext()) {
            if (!filters.containsKey(iterator.next())) {
                iterator.remove();
            }
        }
        for (Filter filter : filters.values()) {
            if (filter != null && !orderedIds.contains(filter.getId())) {
                orderedIds.add(filter.getId());
            }
        }
        return orderedIds;
    }

    /**
     * Each id comes from getOrderedFilterIds and is registered, so the list holds no null entries.
     */
    public List<Filter> getOrderedFilters() {
        List<Filter> orderedFilters = new ArrayList<>();
        List<Integer> orderedIds = getOrderedFilterIds();
        for (int id : orderedIds) {
            orderedFilters.add(filters.get(id));
        }
        return orderedFilters;
    }

    /**
     * Returns a copy taken under the lock, so a later reorder does not change it. The CategoryInfo
     * objects themselves are shared.
     */
    public List<CategoryInfo> getCategories() {
        synchronized (categories) {
            return new ArrayList<>(categories.values());
        }
    }

    /**
     * Returns null for an unknown category id.
     */
    public CategoryInfo getCategory(int categoryId) {
        synchronized (categories) {
            return categories.get(categoryId);
        }
    }

    /**
     * The break leaves only the inner loop, so the scan goes on through later categories. When
     * nothing matches, the initial FILTER_CID_ALL stays.
     */
    public int getCategoryIdForFilter(int filterId) {
        int categoryId;
        synchronized (categories) {
            categoryId = FILTER_CID_ALL;
            // the last category containing the filter wins
            for (CategoryInfo categoryInfo : categories.values()) {
                if (categoryInfo.getItemIds() == null) {
                    continue;
                }
                for (int id : categoryInfo.getItemIds()) {
                    if (id == filterId) {
                        categoryId = categoryInfo.getId();
                        break;
                    }
                }
            }
        }
        return categoryId;
    }

    /**
     * The result follows HashMap order, not the order in favoriteIds.
     */
    public List<Filter> getFavoriteFilters() {
        List<Filter> favoriteFilters = new ArrayList<>();
        for (Filter filter : filters.values()) {
            if (filter.isFavorite()) {
                favoriteFilters.add(filter);
            }
        }
        return favoriteFilters;
    }

    /**
     * Returns null for an id with no registered filter.
     */
    public Filter getFilter(int id) {
        return filters.get(id);
    }

    public boolean hasFilter(int id) {
        return filters.containsKey(id);
    }

    /**
     * Marks a registered filter as favorite under the key that Filter reads, and brings the
     * favorite category in.
     */
    public void addFavorite(int id) {
        // An id with no registered filter is ignored.
        if (hasFilter(id)) {
            AppCore.getPreferences().putString("FAVORITE:" + id, "1");
            // This must come after the write: ensureFavoriteCategory adds the category only if
            // hasFavorite now sees a favorite.
            ensureFavoriteCategory();
        }
    }

    /**
     * Unmarks every favorite filter; the favorite category goes with them.
     */
    public void removeAllFavorites() {
        // Iterates over a fresh list, so unmarking filters does not disturb the loop.
        for (Filter filter : getFavoriteFilters()) {
            filter.removeFromFavorite();
        }
        // Once no favorite is left, this removes the favorite category from the map.
        ensureFavoriteCategory();
    }

    /**
     * The most popular filters: the all category's own list, in its order, less ids with no
     * registered filter.
     */
    public List<Integer> getPopularFilterIds() {
        List<Integer> popularIds = new ArrayList<>();
        // Keeps the order of DEFAULT_ITEMS, so the result matches that list minus ids with no
        // filter.
        for (int id : DEFAULT_ITEMS) {
            if (filters.containsKey(id)) {
                popularIds.add(id);
            }
        }
        return popularIds;
    }

    /**
     * Returns the first category in the current order whose pack id matches. Several categories
     * carry pack 0, so asking for 0 returns whichever of them currently comes first. An empty list
     * is returned when none match.
     */
    public List<Filter> getCategoryFilters(int packId) {
        synchronized (categories) {
            for (CategoryInfo category : categories.values()) {
                if (category.getPackId() != packId) {
                    continue;
                }
                return getFiltersByIds(category.getItemIds());
            }
        }
        return new ArrayList<>();
    }

    /**
     * type is a category id, and an unknown one gives an empty list. The favorite category returns
     * the favorite filters. The all category returns every registered filter in
     * getOrderedFilterIds order, not its own DEFAULT_ITEMS, which serve only locking and
     * popularity.
     */
    public List<Filter> getFilters(int type) {
        synchronized (categories) {
            CategoryInfo category = categories.get(type);
            if (category == null) {
                return new ArrayList<>();
            }

            if (type == CategoryIds.FILTER_CID_FAVORITE) {
                return getFavoriteFilters();
            }

            if (type == FILTER_CID_ALL) {
                return getOrderedFilters();
            }

            return getFiltersByIds(category.getItemIds());
        }
    }

    /**
     * value is a filter id. For example, 610 falls in 604..619 and returns 598, 491 returns 155,
     * 122 returns 0 when registered, and an unregistered id outside the ranges returns -1. Ids
     * inside a range return its pack even when not yet registered. The two ranges do not overlap,
     * so HashMap order does not affect the result.
     */
    public int findPackIdForValue(int value) {
        for (int id : packRanges.keySet()) {
            int[] ids = packRanges.get(id);
            if (ids == null) {
                continue;
            }

            if (value >= ids[0] && value <= ids[1]) {
                return id > 0 ? id : (getFilter(value) == null ? -1 : 0);
            }
        }
        return getFilter(value) == null ? -1 : 0;
    }
}
