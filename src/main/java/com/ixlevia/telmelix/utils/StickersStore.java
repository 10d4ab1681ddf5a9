/*
 * Keeps an in-memory registry of sticker cliparts keyed by integer id. It is filled from a
 * configured StickersConfig source, from installed packs whose id ranges come from the pack
 * manager, and from user-added stickers saved in the "CUSTOM_DECOR_PATH" shared preferences.
 * loadStickers is the entry point: it fills cliparts and packRanges, subscribes to later pack
 * updates, restores custom stickers, and then marks the first stickers of locked packs as free
 * through assignPackIds. Pack ranges are inclusive start..end id spans, and per-pack lists,
 * removal and pack-id lookup all walk those spans in cliparts. User stickers use two negative
 * ranges, -10099..-10000 for custom and -20099..-20000 for remote; each is held in both
 * customCliparts and cliparts, and every add or delete also writes the preferences.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.MultiClipart;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.PackCategory;
import com.ixlevia.telmelix.utils.config.BaseConfigLoader;
import com.ixlevia.telmelix.utils.config.ConfigSnapshot;
import com.ixlevia.telmelix.utils.packs.PackContent2;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.posters.utils.AnimationJsonHelper;

import logging.Logger2;

import com.google.gson.annotations.SerializedName;

import com.ixlevia.telmelix.R;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class StickersStore implements PackBrushSource {
    private static final StickersStore instance = new StickersStore();

    /**
     * Newest first: right is compared with left, so larger creation times sort earlier.
     */
    private static final Comparator<Clipart> creationTimeComparator =
            (left, right) -> Long.compare(right.getCreationTime(), left.getCreationTime());

    /**
     * Fallback ids for custom and remote stickers, used when the free-slot scan finds nothing;
     * both start at the bottom of their range, and addCustomSticker and addRemoteSticker also
     * overwrite them.
     */
    private int nextCustomId                                        = -10099;
    private int nextRemoteId                                        = -20099;
    /**
     * Optional ordering, applied only by getSortedInRange; null keeps id order.
     */
    private Comparator<Clipart> comparator                          = null;
    /**
     * Every known clipart by id: source stickers, pack stickers and user stickers together; get
     * returns null for an absent id.
     */
    private final Map<Integer, Clipart> cliparts                    = new ConcurrentHashMap<>();
    /**
     * Inclusive id range per pack id, filled eagerly by loadStickers and the pack subscription,
     * and lazily by getPackRange.
     */
    private final Map<Integer, PackRange> packRanges                = new ConcurrentHashMap<>();
    private StickersConfig source = new EmptyStickerSource();
    /**
     * User stickers only, in insertion order; findExisting scans them, and allocateCustomId and
     * allocateRemoteId probe them for free ids.
     */
    private final Map<Integer, Clipart> customCliparts              = new LinkedHashMap<>();
    /**
     * Maps each id from a pack's category id list to the distinct pack ids that list it, built by
     * indexPackIds; its keys are the categories that getPackNames returns.
     */
    private final Map<Integer, List<Integer>> packIdsByStickerId    = new HashMap<>();

    private StickersStore() {
    }

    /**
     * Only in the lite build: finds the sticker's pack through findPackIdFor and builds a PackKey
     * from the native key for that pack's SKU. Any other build, or a pack the manager doesn't
     * know, yields null.
     */
    public static PackKey getKeyForStickerId(int stickerId) {
        if (AppConstants.LITE_VERSION) {
            int packId = getInstance().findPackIdFor(stickerId);
            PackItem pack = AppCore.getPackManager().getPack(packId);
            if (pack != null) {
                return new PackKey(new NDKBridge().getKey(pack.getSku()).getBytes());
            }
        }

        return null;
    }

    public static PackKey getKeyForCookies(SvgCookies cookies) {
        return getKeyForStickerId(cookies.getId());
    }

    /**
     * Ascending by id, used by getAllSortedById.
     */
    private static int compareById(Clipart lhs, Clipart rhs) {
        return lhs.getId() - rhs.getId();
    }

    /**
     * The first priority in the list that equals either argument decides: a match on lhs sorts lhs
     * first, otherwise a match on rhs sorts rhs first. With priorities [7, 3], comparing 3 with 7
     * returns 1, because 7 is reached first and matches rhs. Ids absent from the list compare
     * equal and keep their relative order under the stable object sort.
     */
    private static int compareByPriority(List<Integer> priorities, Integer lhs, Integer rhs) {
        for (int priority : priorities) {
            if (lhs.intValue() == priority) {
                return -1;
            }
            if (rhs.intValue() == priority) {
                return 1;
            }
        }
        return 0;
    }

    public static StickersStore getInstance() {
        return instance;
    }

    // returns the first free id of the custom range, otherwise the next counter value
    private int allocateCustomId() {
        // The loop checks only the 99 slots -10099..-10001. When all are taken, the counter is
        // used and advanced; once the counter is -10000, the method returns -10099 again.
        int id = -10099;
        for (int i = -10099; i < -10000; i++) {
            if (!customCliparts.containsKey(i)) {
                return i;
            }
        }

        if (nextCustomId != -10000) {
            id = nextCustomId++;
        }

        return id;
    }

    // returns the first free id of the remote range, otherwise the next counter value
    private int allocateRemoteId() {
        // Same scheme for the remote range: the 99 slots -20099..-20001 are checked first, then
        // the counter is used until it is -20000, after which -20099 is returned.
        int id = -20099;
        for (int i = -20099; i < -20000; i++) {
            if (!customCliparts.containsKey(i)) {
                return i;
            }
        }

        if (nextRemoteId != -20000) {
            id = nextRemoteId++;
        }

        return id;
    }

    /**
     * Loads a range on first use: a pack not yet seen is fetched from the pack manager, its range
     * is stored and its category ids are indexed. Returns null only when the pack manager doesn't
     * know the id either.
     */
    private PackRange getPackRange(int packId) {
        PackRange packRange = packRanges.get(packId);

        if (packRange == null) {
            PackItem item = AppCore.getPackManager().getPack(packId);
            if (item != null) {
                putPackRange(item);
                indexPackIds(item);
                packRange = packRanges.get(packId);
            }
        }

        return packRange;
    }

    /**
     * In debug mode the missing range is thrown as an AssertionError; otherwise it is only logged
     * with the current number of known ranges.
     */
    private void reportMissingParams(int packId, boolean debug) {
        AssertionError assertionError = new AssertionError("Please add sticker parameters for pack: " + packId);

        if (debug) {
            throw assertionError;
        }

        Logger2.error(assertionError, "map size %s", packRanges.size());
    }

    public boolean hasCustomStickers() {
        return !customCliparts.isEmpty();
    }

    /**
     * Returns a new Vector, newest first, so callers can reorder it without touching the store.
     */
    public Vector<Clipart> getCustomCliparts() {
        Vector<Clipart> result = new Vector<>(customCliparts.values());
        Collections.sort(result, creationTimeComparator);
        return result;
    }

    public Clipart getClipart(int id) {
        return cliparts.get(id);
    }

    /**
     * Returns an existing user sticker that matches by display name, path or uri; otherwise
     * allocates a custom-range id, saves the sticker and registers it. The counter is set to the
     * allocated id and advanced after creation, so the next fallback allocation continues after
     * it.
     */
    public Clipart addCustomSticker(String path, String uri) {
        String displayName = resolveDisplayName(path, uri);
        Clipart existing = findExisting(path, uri, displayName);
        if (existing != null) {
            return existing;
        }

        int id = allocateCustomId();
        nextCustomId = id;
        Clipart newSticker = createCustomSticker(path, uri, displayName, id);
        nextCustomId++;
        return newSticker;
    }

    /**
     * Same flow as addCustomSticker, but ids come from the remote range -20099..-20000.
     */
    public Clipart addRemoteSticker(String path, String uri) {
        String displayName = resolveDisplayName(path, uri);
        Clipart existing = findExisting(path, uri, displayName);
        if (existing != null) {
            return existing;
        }

        int id = allocateRemoteId();
        nextRemoteId = id;
        Clipart newSticker = createCustomSticker(path, uri, displayName, id);
        nextRemoteId++;
        return newSticker;
    }

    /**
     * A non-empty uri wins and supplies the display name from the content uri; otherwise the name
     * is taken from the file path.
     */
    private String resolveDisplayName(String path, String uri) {
        return !TextUtils.isEmpty(uri) ? FileUtils.getDisplayName(Uri.parse(uri)) : FileIOTools.extractFileName(path);
    }


    /**
     * Walks every id in the inclusive range [range[0], range[1]] and skips ids without a clipart,
     * so the result follows id order.
     */
    private Vector<Clipart> getInRange(int[] range) {
        Vector<Clipart> result = new Vector<>();
        for (int i = range[0]; i <= range[1]; i++) {
            if (cliparts.containsKey(i)) {
                result.add(cliparts.get(i));
            }
        }
        return result;
    }

    // find cliparts in range by file name
    private Vector<Clipart> findByFileName(int[] range, String fileName) {
        String svgFileName = fileName + ".svg";
        String pngFileName = fileName + ".png";

        Vector<Clipart> result = new Vector<>();
        for (int i = range[0]; i <= range[1]; i++) {
            Clipart clipart = cliparts.get(i);
            if (clipart != null) {
                String path = clipart.getPath();
                if (path != null && (path.endsWith(svgFileName) || path.endsWith(pngFileName))) {
                    result.add(clipart);
                }
            }
        }

        return result;
    }

    private Vector<Clipart> getSortedInRange(int[] range) {
        Vector<Clipart> result = getInRange(range);
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    /**
     * Covers ids 0 through source.getCount() inclusive, so stickers with ids outside that span,
     * such as the negative user ids, are not returned.
     */
    public Vector<Clipart> getAllStickers() {
        ensureSource();
        return getSortedInRange(new int[] { 0, source.getCount() });
    }

    /**
     * An unknown pack gives an empty Vector, not null.
     */
    public Vector<Clipart> getClipartsForPack(int packId) {
        PackRange range = getPackRange(packId);
        if (range == null) {
            return new Vector<>();
        }

        return getInRange(new int[] { getStart(range), getEnd(range) });
    }

    // get cliparts by file name for specified packId
    public Vector<Clipart> getClipartsForPackByPath(int packId, String path) {
        PackRange range = getPackRange(packId);
        if (range == null) {
            return new Vector<>();
        }

        return findByFileName(new int[] { getStart(range), getEnd(range) }, path);
    }

    /**
     * Copies all cliparts, pack and user alike, and sorts them by ascending id, so the negative
     * user ids come first.
     */
    public Vector<Clipart> getAllSortedById() {
        Comparator<Clipart> comp = (lhs, rhs) -> compareById(lhs, rhs);
        Vector<Clipart> result = new Vector<>(cliparts.values());
        Collections.sort(result, comp);
        return result;
    }

    public int getCount() {
        return source.getCount();
    }

    /**
     * Returns the first pack, in the map's iteration order, whose inclusive range holds the id. If
     * there is no match or the matching pack id is not positive, the result is -1 when the id has
     * no clipart and 0 when it has one; for example, a user sticker at -10099 outside every range
     * yields 0.
     */
    public int findPackIdFor(int stickerId) {
        int result = 0;
        int categoryId;
        PackRange categoryRange;
        Iterator<Integer> iterator = packRanges.keySet().iterator();
        while (iterator.hasNext()) {
            categoryId = iterator.next();
            categoryRange = getPackRange(categoryId);

            if (categoryRange != null && (stickerId >= getStart(categoryRange) && stickerId <= getEnd(categoryRange))) {
                result = categoryId;
                break;
            }
        }

        return result > 0 ? result : getClipart(stickerId) == null ? -1 : 0;
    }

    /**
     * Builds an ordered id-to-title map in which Integer.MIN_VALUE (the user's own items) always
     * comes first, followed by every category that indexPackIds recorded. The categories follow
     * the configured sticker category order when that list is non-empty, and the HashMap key order
     * otherwise.
     */
    public Map<Integer, String> getPackNames(Context context) {
        BaseConfigLoader packsConfig = AppCore.getPacksConfig();
        List<Integer> packPriorities = ((ConfigSnapshot) packsConfig.getConfig(false)).getStickerCategoriesOrder();
        Map<Integer, String> packs = new LinkedHashMap<>();
        Integer[] categories = new Integer[packIdsByStickerId.size()];
        packIdsByStickerId.keySet().toArray(categories);
        if (!packPriorities.isEmpty()) {
            Arrays.sort(categories, (lhs, rhs) -> compareByPriority(packPriorities, lhs, rhs));
        }
        packs.put(Integer.MIN_VALUE, getPackName(context, Integer.MIN_VALUE));

        for (int category : categories) {
            packs.put(category, getPackName(context, category));
        }

        return packs;
    }

    /**
     * Integer.MIN_VALUE maps to the user collages string resource; any other id is matched against
     * the store categories' ids, and an unmatched id gives an empty string.
     */
    public String getPackName(Context context, int id) {
        if (id == Integer.MIN_VALUE) {
            return context.getResources().getString(R.string.user_collages);
        } else {
            for (PackCategory category : AppCore.getPackManager().getStoreItems()) {
                if (category.getId() == id) {
                    return category.getTitle();
                }
            }

            return "";
        }
    }

    /**
     * The sticker's pack is resolved first, so the source receives a pack id, or the -1 or 0 that
     * findPackIdFor returns.
     */
    public int getStickerPosition(int stickerId) {
        ensureSource();
        int packId = findPackIdFor(stickerId);
        return source.getPosition(packId);
    }

    public void setStickersConfig(StickersConfig source) {
        this.source = source;
    }

    void setComparator(Comparator<Clipart> comparator) {
        this.comparator = comparator;
    }

    /**
     * The order of steps matters: ranges must exist before loadPackCliparts can resolve them,
     * custom stickers are restored after the packs, and assignPackIds runs last so it sees every
     * loaded pack clipart. Only packs of type 4 are handled here and in the subscription.
     */
    public void loadStickers() {
        ensureSource();
        for (Clipart sticker : source.getStickers()) {
            putClipart(sticker);
        }

        for (PackItem pack : AppCore.getPackManager().getPacksOfType(4)) {
            putPackRange(pack);
            if (pack.isInstalled()) {
                loadPackCliparts(pack.getPackId());
            }
            indexPackIds(pack);
        }
        // On each pack update the range is refreshed and the categories indexed, but cliparts are
        // loaded only for a pack that had no range before and is installed; a pack already known
        // keeps its existing cliparts.
        AppCore.getPackManager().subscribeToType(4, new PackObserver<PackItem>() {
            @Override
            public void onNext(PackItem item) {
                boolean hadPreviousRange = packRanges.containsKey(item.getPackId());
                putPackRange(item);
                if (!hadPreviousRange && item.isInstalled()) {
                    loadPackCliparts(item.getPackId());
                }
                indexPackIds(item);

            }
        });

        // Debug-only count that adds end minus start for each range; for example, a 100..199 pack
        // adds 99.
        if (!AppCore.getAppConfig().releaseBuild) {
            long totalStickers = 0;
            for (int id : packRanges.keySet()) {
                PackRange packRange = packRanges.get(id);

                if (packRange != null) {
                    totalStickers += getEnd(packRange) - getStart(packRange);
                }
            }
            Logger2.debug("::::STICKERS: %s", totalStickers);
        }

        loadCustomStickers();
        assignPackIds();
    }

    /**
     * Replaces a null source, which setStickersConfig accepts, with an empty one before the source
     * is read.
     */
    private void ensureSource() {
        if (source == null) {
            source = new EmptyStickerSource();
        }
    }

    /**
     * Adds the pack id under each of its category ids and skips duplicates, so repeated updates of
     * the same pack don't grow the lists.
     */
    private void indexPackIds(PackItem<?> pack) {
        List<Integer> stickersIds = pack.getCategoryIdList();
        if (!stickersIds.isEmpty()) {
            for (int stickersId: stickersIds) {
                List<Integer> packIds = packIdsByStickerId.get(stickersId);
                if (packIds == null) {
                    packIds = new ArrayList<>();
                    packIds.add(pack.getPackId());
                    packIdsByStickerId.put(stickersId, packIds);
                } else {
                    if (!packIds.contains(pack.getPackId())) {
                        packIds.add(pack.getPackId());
                    }
                }
            }
        }
    }

    @Override
    public List<Integer> getPackIdsForCategory(int stickersId, int packId) {
        // Integer.MIN_VALUE asks for the pack manager's list for packId. A category id that was
        // never indexed (the browser's Custom tab) has no packs, as in the other pack sources.
        if (stickersId == Integer.MIN_VALUE) {
            List<PackItem> packs = AppCore.getPackManager().getPacksOfType(packId);
            List<Integer> packIds = new ArrayList<>();
            for (int i = 0; i < packs.size(); i++) {
                packIds.add(packs.get(i).getPackId());
            }
            return packIds;
        }

        return packIdsByStickerId.getOrDefault(stickersId, new ArrayList<>());
    }

    /**
     * Distinct pack ids of the source's sticker ids, in first-seen order; ids without a registered
     * clipart are skipped.
     */
    public List<Integer> getPackIds() {
        ensureSource();
        List<Integer> ids = new ArrayList<>();
        for (int id : source.getStickerIds()) {
            Clipart clipart = getClipart(id);
            if (clipart == null) {
                continue;
            }
            int packId = clipart.getPackId();
            if (!ids.contains(packId)) {
                ids.add(packId);
            }
        }
        return ids;
    }

    // Makes the first stickers of each installed locked pack free (pack id 0)
    public void assignPackIds() {
        synchronized (this) {
            boolean enabledFree = AppCore.shouldDrawWatermark();
            for (int packId : packRanges.keySet()) {
                PackItem pack = AppCore.getPackManager().getPack(packId);
                if (pack != null && pack.isInstalled() && pack.isLocked()) {
                    PackRange packRange = packRanges.get(packId);
                    if (packRange == null) {
                        continue;
                    }

                    // Ids below the threshold get pack id 0 and the rest keep the pack id. With
                    // the watermark flag off, the free part is 10% of the count with a minimum of
                    // 5: a range 1000..1100 has count 100, top 10 and threshold 1010, so ids
                    // 1000..1009 are free. With the flag on, the threshold equals the range end.
                    int count = getEnd(packRange) - getStart(packRange);
                    int top = Math.round(count * 0.1f);
                    int threshold = getStart(packRange) + (enabledFree ? count : top < 5 ? 5 : top);

                    for (int i = getStart(packRange); i <= getEnd(packRange); i++) {
                        Clipart clipart = cliparts.get(i);
                        if (clipart != null) {
                            clipart.setPackId(i < threshold ? 0 : packId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops at the first invalid id. Because isStickerValid deletes user stickers whose file and
     * uri are both gone, a check can remove stickers from the store. An empty list yields true.
     */
    public static boolean areAllAvailable(List<Integer> ids) {
        for (int id: ids) {
            if (!isStickerValid(id)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Removes every id in the pack's inclusive range and drops each removed clipart from
     * favourites; the stored range itself stays.
     */
    public void removePack(int packId) {
        PackRange range = getPackRange(packId);
        if (range != null) {
            for (int i = getStart(range); i <= getEnd(range); i++) {
                removeClipart(i);
            }
        } else {
            reportMissingParams(packId, AppCore.isDebugEnabled());
        }
    }

    private void removeClipart(int id) {
        Clipart clipart = cliparts.remove(id);
        if (clipart != null) {
            clipart.removeFromFavorite();
        }
    }

    /**
     * Overwrites any previous range for the pack, so new start and end ids take effect on the next
     * lookup.
     */
    private void putPackRange(PackItem pack) {
        packRanges.put(pack.getPackId(), new PackRange(pack.getStartId(), pack.getEndId()));
    }

    /**
     * Runs only while no user sticker is registered. All edits made during restoring (uri
     * rewrites, id migrations, removal of missing stickers) go into one editor and are applied
     * together at the end.
     */
    private void loadCustomStickers() {
        if (!customCliparts.isEmpty()) {
            return;
        }

        try {
            SharedPreferences prefs = AppCore.getAppContext().getSharedPreferences("CUSTOM_DECOR_PATH", Context.MODE_PRIVATE);
            Map<String, ?> stickers = prefs.getAll();
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> entry : stickers.entrySet()) {
                // Keys are decimal sticker ids. An unparsable key or a bad value skips only that
                // entry.
                try {
                    int id = Integer.parseInt(entry.getKey());
                    // The value is read again under the parsed id's decimal form.
                    Object value = stickers.get(String.valueOf(id));
                    restoreCustomSticker(editor, id, value);
                } catch (Exception ignored) {
                }
            }

            editor.apply();
        } catch (Exception ignored) {
        }

    }

    /**
     * Free packs pair the n-th id in the content's stickerIds with the n-th entry and give each
     * clipart pack id 0; if stickerIds is null, the pack is refreshed and nothing is registered.
     * Other packs fill their whole id range. Requires a pack that the pack manager knows and whose
     * item is a PackContent2.
     */
    public void loadPackCliparts(int packId) {
        PackRange range = getPackRange(packId);
        if (range != null) {
            PackItem pack = AppCore.getPackManager().getPack(packId);
            String packPath = AppCore.getPackManager().resolvePackPath(pack);

            PackContent2 content = (PackContent2) pack.getItem();
            List<PackContent2.ContentEntry> packStickers = content.getEntries();

            if (pack.isFree()) {
                if (content.stickerIds == null) {
                    pack.refresh();
                } else {
                    int mainId = 0;
                    for (int stickerId : content.stickerIds) {
                        PackContent2.ContentEntry packSticker = packStickers.get(mainId++);

                        // An entry with several files becomes a MultiClipart rooted at the pack
                        // path; a single file name is appended to the pack path to form the
                        // clipart path.
                        if (packSticker.getFiles().length > 1) {
                            putClipart(new MultiClipart(stickerId, 0, packPath, packSticker.getFiles()));
                        } else {
                            putClipart(new Clipart(stickerId, packPath + packSticker.getFiles()[0], 0));
                        }
                    }
                }
                return;
            }

            // Same free threshold as assignPackIds: with count 100 and no watermark, 10 ids from
            // the start are free, and for a count below 45 the rounded tenth is under 5, so the
            // minimum of 5 applies.
            int top, count = getEnd(range) - getStart(range);
            top = Math.round(count * 0.1f);

            int threshold = getStart(range) + (AppCore.shouldDrawWatermark() ? count : top < 5 ? 5 : top);
            // With names present, each id in the range takes the next content entry in order. If
            // the entries run out before the range end, an error is logged and loading stops,
            // leaving the ids already registered in place. Without names, every id gets a clipart
            // with a null path.
            if (content.names != null) {
                int mainId = getStart(range), titleId = 0;
                while (mainId <= getEnd(range)) {
                    if (titleId >= packStickers.size()) {
                        Logger2.error(new Exception("Bad stickers store init"), "packId %s", packId);
                        return;
                    }
                    PackContent2.ContentEntry packSticker = packStickers.get(titleId++);
                    if (packSticker.getFiles().length > 1) {
                        putClipart(new MultiClipart(mainId, mainId < threshold ? 0 : packId, packPath, packSticker.getFiles()));
                    } else {
                        putClipart(new Clipart(mainId, packPath + packSticker.getFiles()[0], mainId < threshold ? 0 : packId));
                    }
                    mainId++;
                }
            } else {
                for (int i = getStart(range); i <= getEnd(range); i++) {
                    putClipart(new Clipart(i, null, i < threshold ? 0 : packId));
                }
            }
        } else {
            reportMissingParams(packId, AppCore.isDebugEnabled());
        }
    }

    private void putClipart(Clipart clipart) {
        cliparts.put(clipart.getId(), clipart);
    }

    private static int getStart(PackRange packRange) { return packRange.start; }

    private static int getEnd(PackRange packRange) { return packRange.end; }

    /**
     * Ids from -10099 to -10001 get type -111; every other id, including -10000 and the remote
     * range, gets -112.
     */
    private int resolveStickerType(int id) {
        return id >= -10099 && id < -10000
                ? -111 : -112;
    }

    /**
     * Restores one stored sticker after moving ids from the 110000 and 120000 ranges into the user
     * ranges with normalizeId. The sticker is kept only if its path names an existing file or its
     * uri exists; otherwise its key is removed.
     */
    private void restoreCustomSticker(SharedPreferences.Editor editor, int id, Object value) {
        StickerPrefsData data = parsePrefsData(value);
        int normalizedId = normalizeId(id);
        boolean needMigration = normalizedId != id;
        int resolvedId = needMigration ? normalizedId : id;
        int type = resolveStickerType(resolvedId);

        Clipart sticker = new Clipart(resolvedId, type, data.getPath(),
                data.getUri(), data.getDisplayName(), data.getCreationTime());

        String path = sticker.getPath();
        String uri = sticker.getUri();
        Uri contentUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);

        Context context = AppCore.getAppContext();
        // && binds tighter than ||, so this reads as (a non-empty path naming an existing file) or
        // (a content uri that exists).
        if (!TextUtils.isEmpty(path) && new File(path).exists() || contentUri != null && FileUtils.uriExists(context, contentUri)) {
            if (contentUri != null && DocumentsContract.isDocumentUri(context, contentUri)) {
                Uri realUri = FileUtils.resolveDocumentUri(context, contentUri);
                // A document uri is replaced by the uri FileUtils resolves, and the data is saved
                // under the resolved id; the reference comparison treats any different returned
                // object as a change.
                if (realUri != contentUri) {
                    uri = realUri.toString();
                    sticker.setUri(uri);
                    data.setUri(uri);
                    editor.putString(String.valueOf(resolvedId), data.toJson());
                }
            }

            // A sticker saved without a display name gets one from its uri or path and is saved
            // again.
            if (TextUtils.isEmpty(sticker.getDisplayName())) {
                String displayName = resolveDisplayName(path, uri);
                if (displayName != null) {
                    data.setDisplayName(displayName);
                    sticker.setDisplayName(displayName);
                    editor.putString(String.valueOf(resolvedId), data.toJson());
                }
            }

            // The old key is dropped and the data is stored under the normalized id; for example,
            // key "110005" becomes "-10094".
            if (needMigration) {
                editor.remove(String.valueOf(id));
                editor.putString(String.valueOf(resolvedId), data.toJson());
            }

            customCliparts.put(sticker.getId(), sticker);
            putClipart(sticker);
        } else {
            // Removes the key as it was read, not the normalized one.
            editor.remove(String.valueOf(id));
        }
    }

    /**
     * Saves first, then registers. The creation time is the current wall-clock time and sets the
     * newest-first order of getCustomCliparts.
     */
    private Clipart createCustomSticker(String path, String uri, String displayName, int id) {
        long timeStamp = System.currentTimeMillis();
        StickerPrefsData data = new StickerPrefsData(path, uri, displayName, timeStamp);
        SharedPreferences.Editor editor = AppCore.getAppContext().getSharedPreferences("CUSTOM_DECOR_PATH", Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(id), data.toJson());
        editor.apply();

        int type = resolveStickerType(id);
        Clipart sticker = new Clipart(id, type, path, uri, displayName, timeStamp);
        customCliparts.put(sticker.getId(), sticker);
        putClipart(sticker);
        return sticker;
    }

    /**
     * Removes the sticker from both maps and from the preferences. The file itself is deleted only
     * when its path contains "users_remote_stickers", the folder resolvePhotoPath copies content
     * uris into.
     */
    public void deleteCustomSticker(int id) {
        cliparts.remove(id);
        Clipart clipart = customCliparts.remove(id);
        if (clipart != null && clipart.getPath() != null && clipart.getPath().contains("users_remote_stickers")) {
            FileIOTools.removeFile(AppCore.getAppContext(), clipart.getPath());
        }
        SharedPreferences.Editor editor = AppCore.getAppContext().getSharedPreferences("CUSTOM_DECOR_PATH", Context.MODE_PRIVATE).edit();
        editor.remove(String.valueOf(id));
        editor.apply();
    }

    /**
     * Inclusive start and end ids of one pack, taken from its PackItem.
     */
    private static class PackRange {
        private final int start;
        private final int end;

        PackRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Static shortcut to the shared instance's source; isStickerHidden and isStickerInstalled
     * first replace a null source.
     */
    public static boolean isStickerEnabled(int stickerId) {
        return getInstance().source.isEnabled(stickerId);
    }

    public static boolean isStickerHidden(int stickerId) {
        getInstance().ensureSource();
        return getInstance().source.isHidden(stickerId);
    }

    public static boolean isStickerInstalled(int stickerId) {
        getInstance().ensureSource();
        return getInstance().source.isInstalled(stickerId);
    }

    /**
     * JSON form of a user sticker, stored under its decimal id key; the SerializedName values fix
     * the field names that parsePrefsData reads back.
     */
    private static class StickerPrefsData implements Serializable {
        @SerializedName("path")
        private final String path;

        @SerializedName("uri")
        private String uri;

        @SerializedName("displayName")
        private String displayName;

        @SerializedName("creationTime")
        private final long creationTime;

        public StickerPrefsData(String path, String uri, String displayName, long creationTime) {
            this.path = path;
            this.uri = uri;
            this.displayName = displayName;
            this.creationTime = creationTime;
        }

        public String getPath() {
            return path;
        }

        public String getUri() {
            return uri;
        }

        public String getDisplayName() {
            return displayName;
        }

        public long getCreationTime() {
            return creationTime;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String toJson() {
            return AnimationJsonHelper.getGson().toJson(this);
        }

        private static final long serialVersionUID = -3398646846468898459L;
    }

    // supports both the legacy string-set format and the json format
    private StickerPrefsData parsePrefsData(Object value) {
        StickerPrefsData parsedData;
        // A string set must hold at least two entries, since two are read with next(). The entry
        // that parses as an absolute uri becomes the uri and the other the path, so both positions
        // are checked; if neither is absolute, the first non-empty value is the path. Set-format
        // data gets an empty display name and creation time 0.
        if (value instanceof Set) {
            Iterator<String> it = ((Set<String>) value).iterator();
            String val1 = it.next();
            String val2 = it.next();
            String uri;
            String path;
            if (val1 != null && Uri.parse(val1).isAbsolute()) {
                uri = val1;
                path = val2;
            } else if (val2 != null && Uri.parse(val2).isAbsolute()) {
                uri = val2;
                path = val1;
            } else {
                path = !TextUtils.isEmpty(val1) ? val1 : val2;
                uri = "";
            }
            parsedData = new StickerPrefsData(path, uri, "", 0);
        } else {
            // Any other value type fails this cast, and loadCustomStickers catches the exception
            // for that entry. A string that Gson can't parse is taken as a bare file path, with a
            // display name derived from it.
            String json = (String) value;
            try {
                parsedData = AnimationJsonHelper.getGson().fromJson(json, StickerPrefsData.class);
            } catch (Exception e) {
                String path = json;
                String uri = "";
                String displayName = resolveDisplayName(path, uri);
                parsedData = new StickerPrefsData(path, uri, displayName, 0);
            }
        }
        return parsedData;
    }

    /**
     * Returns the first user sticker, in insertion order, that matches by display name, path or
     * uri; empty or null arguments never match, which lets resolvePhotoPath search by uri alone.
     */
    private Clipart findExisting(String path, String uri, String displayName) {
        for (Clipart clipart : customCliparts.values()) {
            if (!TextUtils.isEmpty(displayName) && TextUtils.equals(displayName, clipart.getDisplayName())
                    || !TextUtils.isEmpty(path) && TextUtils.equals(path, clipart.getPath())
                    || !TextUtils.isEmpty(uri) && TextUtils.equals(uri, clipart.getUri())) {
                return clipart;
            }
        }

        return null;
    }

    /**
     * Both ends are inclusive, so -10000 and -20000 also count as user ids.
     */
    public static boolean isUserStickerId(int id) {
        return (id >= -10099 && id <= -10000)
                || (id >= -20099 && id <= -20000);
    }

    public static boolean isRemoteId(int id) {
        return id >= -20099 && id <= -20000;
    }

    /**
     * The two ranges that normalizeId maps into the user ranges.
     */
    public static boolean isSpecialId(int id) {
        return (id >= 110000 && id <= 110099 ||
                id >= 120000 && id <= 120099);
    }

    /**
     * A user sticker is valid while its file or content uri exists; once both are gone, it is
     * deleted from the store and the preferences. A pack sticker is valid when the store reports
     * its current pack id as available, so stickers set to pack id 0 by assignPackIds are checked
     * against pack 0. Unknown ids are invalid.
     */
    public static boolean isStickerValid(int stickerId) {
        StickersStore store = getInstance();
        Clipart clipart = store.getClipart(stickerId);
        if (clipart != null) {
            if (isUserStickerId(stickerId)) {
                String path = clipart.getPath();
                String uri = clipart.getUri();
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    if (TextUtils.isEmpty(uri) || !FileUtils.uriExists(AppCore.getAppContext(), Uri.parse(uri))) {
                        store.deleteCustomSticker(stickerId);
                        return false;
                    }
                }
                return true;
            } else {
                return AppCore.getPackManager().isPackAvailableInStore(clipart.getPackId());
            }
        }

        return false;
    }

    // maps ids of the special ranges into the user sticker ranges
    public static int normalizeId(int id) {
        // 110000..110099 shifts to -10099..-10000; for example, 110050 becomes -10049.
        if (id >= 110000 && id <= 110099) {
            return id - 120099;
        }

        // 120000..120099 shifts to -20099..-20000; for example, 120000 becomes -20099.
        if (id >= 120000 && id <= 120099) {
            return id - 140099;
        }

        return id;
    }

    /**
     * Takes a persistable read grant where possible and only logs a failure. When the uri yields
     * no file path, an existing user sticker with the same uri is reused; otherwise the content is
     * copied into "users_remote_stickers" and the copy is paired with the original uri.
     */
    public static PhotoPath resolvePhotoPath(Context context, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            Logger2.warning(e);
        }
        PhotoPath photoPath = FileUtils.createPhotoPath(context, uri);
        if (photoPath.getPath() == null || photoPath.getPath().isEmpty()) {
            Clipart clipart = getInstance().findExisting(null, uri.toString(), null);
            if (clipart == null) {
                String dir = FileUtils.copyUriToDir(context, uri, "users_remote_stickers");
                photoPath = PhotoPath.create(dir, uri.toString());
            } else {
                photoPath = PhotoPath.create(clipart.getPath(), clipart.getUri());
            }
        }
        return photoPath;
    }
}
