/*
 * Keeps an in-memory index of content packs keyed by content type, pack id and store sku, and
 * answers lookups, filters and orderings over it. Subclasses supply storage, store state and type
 * names through the abstract hooks. addPack and addPacks fill the maps and name sets and push each
 * pack to the RxJava subject of its type, which subscribeToType creates on first use. The
 * installed ids, pending ids and usage history are separate lists, each guarded by its own
 * monitor. Listeners are one-shot: notifyListeners calls each one, then empties the set. Pack
 * folders are taken from the pack's stored description, or found by scanning the data folders and
 * then saved back through savePack.
 */
package com.ixlevia.telmelix.utils.packs;

import android.content.res.Resources;
import android.net.Uri;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackCategory;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PackNameFormatter;
import com.ixlevia.telmelix.utils.config.ConfigSnapshot;

import com.ixlevia.telmelix.R;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import timber.log.Timber;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * P is the pack item type that every map and result list holds. The base class owns the indexes
 * and the ordering logic, while storage, store availability and type naming are left to subclasses
 * through the abstract methods below.
 */
public abstract class BasePackManager<P extends PackItem, E> extends UserAgentSource {

    /**
     * Callback for a one-time change notice: once notifyListeners runs, the listener is dropped
     * and must be added again to hear of later changes.
     */
    public interface PackListener {
        void onChanged();
    }

    /**
     * While true, addListener notifies at once instead of waiting; isReady reads it.
     */
    protected final AtomicBoolean ready = new AtomicBoolean();

    /**
     * One subject per content type, created lazily by subscribeToType and read by
     * notifySubscribers; every access goes through this map's own monitor.
     */
    private final Map<Integer, Subject<P>> packSubjects = new HashMap<>();

    /**
     * Insertion-ordered, so listeners are notified in the order they were added; guarded by its
     * own monitor in addListener, removeListener and notifyListeners.
     */
    protected final Set<PackListener> listeners = new LinkedHashSet<>();

    /**
     * Plain HashSet changed by markSelected and clearSelected and read by isSelected, with no
     * locking in these methods.
     */
    protected final Set<Integer> selectedIds = new HashSet<>();

    /**
     * Sorts ids in descending order, so larger ids come first; for example [3, 10, 7] becomes [10,
     * 7, 3]. getNewIds, getPopularIds and addOrderedIds use it.
     */
    protected final Comparator<Integer> idComparator = (i1, i2) -> i2 - i1;

    /**
     * Content type to a map of pack id to pack; addPack is the only method here that adds to it,
     * and every lookup and listing walks it.
     */
    protected Map<Integer, ConcurrentHashMap<Integer, P>> packsByType = new ConcurrentHashMap<>();

    /**
     * Store sku to pack id, filled by addPack and read by getPackByName. A later pack with the
     * same sku overwrites the earlier entry.
     */
    protected Map<String, Integer> idsByName = new ConcurrentHashMap<>();

    /**
     * Cache of pack id to content type, written by addPack, findTypeById and updatePackType, and
     * used by getPack to skip the scan over every type.
     */
    protected Map<Integer, Integer> typeById = new ConcurrentHashMap<>();

    /**
     * Skus of locked packs that are not subscriptions, added by addPack outside the lite build and
     * checked by isDefaultName.
     */
    protected Set<String> defaultNames = new CopyOnWriteArraySet<>();

    /**
     * Names added only through addExtraName and checked by isExtraName.
     */
    protected Set<String> extraNames = new CopyOnWriteArraySet<>();

    /**
     * Skus that contain "sub", collected by addPack outside the lite build.
     */
    protected Set<String> subscriptionNames = new CopyOnWriteArraySet<>();

    /**
     * Read by isActive, getActivePacks and getActiveIds; nothing in this class adds to it.
     */
    protected Set<Integer> activeIds = new CopyOnWriteArraySet<>();

    /**
     * Installed pack ids, kept free of duplicates and in descending order by addOrderedIds;
     * guarded by its own monitor everywhere except getInstalledIds.
     */
    protected final List<Integer> orderedIds = new ArrayList<>();
    /**
     * Ids appended by addPendingIds without locking or duplicate checks; getPendingIdsForType
     * filters them by type.
     */
    protected final List<Integer> pendingIds = new ArrayList<>();
    /**
     * Packs whose items were used, positive ids only, without duplicates, in the order first used.
     */
    protected final List<Integer> lastTimeUsedIds = new ArrayList<>();

    /**
     * The base returns null rather than an empty collection, so callers must check for null unless
     * a subclass overrides this.
     */
    public Collection<P> getPackCollection(int type) {
        return null;
    }

    public abstract String[] getPackPreviewNames(int packId);

    public abstract Uri getPackPreviewUri(int packId);

    public abstract String getPackFileName(int packId);

    public abstract boolean isPackAvailableInStore(int id);

    public abstract boolean isPackDataLoaded();

    public abstract int[] getTypeIds();

    public abstract String[] getTypeNames(Resources res);

    public abstract String getTypeName(int type);

    public abstract void onPacksLoaded(List<P> packs);

    public abstract void onPacksRemoved(List<P> packs);

    public abstract void refresh();

    public abstract P createPack(int id, String title, String sku);
    public abstract P createPackWithVersion(int id, String title, String sku, int version);
    public abstract void savePack(P pack);

    public abstract List<P> loadPacks(int type);

    /**
     * The base reports no changes for any list.
     */
    public boolean hasChanges(List<P> packs) {
        return false;
    }

    public abstract Vector<Integer> getPackIdsWithFlag(int[] ids, boolean withFlag);

    /**
     * Empty hook that subclasses may override.
     */
    protected void onLoaded() {

    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onReset() {

    }

    public void removeListener(PackListener listener) {
        // Takes the same lock as addListener and notifyListeners, so a removal never overlaps a
        // notification pass on another thread.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public int findTypeById(int id) {
        // Fast path: typeById answers when addPack or an earlier lookup has already recorded the
        // id.
        Integer type = typeById.get(id);
        if (type != null) {
            return type;
        }

        // Otherwise the first type map that holds the id wins, and that answer is cached in
        // typeById so the next call takes the fast path.
        for (Integer key : packsByType.keySet()) {
            // check if pack exists in current section
            Map<Integer, P> set = packsByType.get(key);
            if (set != null && set.containsKey(id) && set.containsKey(id)) {
                typeById.put(id, key);
                return key;
            }
        }
        // An unknown id falls back to 14, the same value that getNewIds treats as every category.
        return 14;
    }

    public String getContentTypeTitle(Resources res, int type) {
        // Only types 4, 5, 7 and 8 have a title; every other type gives an empty string, not null.
        switch (type) {
            case 4:
                return res.getString(R.string.selfie);
            case 5:
                return res.getString(R.string.type_title_5);
            case 7:
                return res.getString(R.string.memes);
            case 8:
                return res.getString(R.string.type_title_8);
            default:
                return "";
        }
    }

    /**
     * Synchronized on this manager, like getPack and getAllPacks; the result is a fresh list, so
     * callers may change it. An unknown type gives an empty list.
     */
    public synchronized List<P> getPacksOfType(int type) {
        List<P> list = new ArrayList<>();
        Map<Integer, P> set = packsByType.get(type);
        if (set != null) {
            list.addAll(set.values());
        }
        return list;
    }

    public void resetPack(P pack) {
        // A null pack is ignored. Otherwise the pack is marked not installed, its version is reset
        // to 0 and it is saved through the subclass's savePack.
        if (pack != null) {
            pack.setInstalled(false);
            pack.setLocked(pack.isLocked());
            pack.setVersion(0);
            savePack(pack);
        }
    }

    public int[] getPackIds(int type) {
        // Ids come out in the map's iteration order, not sorted; an unknown type yields an empty
        // array.
        Map<Integer, P> set = packsByType.get(type);
        if (set != null) {
            int[] result = new int[set.size()];
            int index = 0;
            for (Integer id : set.keySet())
                result[index++] = id;

            return result;
        }
        return new int[0];
    }

    public String getPackTitle(int packId) {
        // Titles come from the application's resources through AppCore, not from the pack, so this
        // works even for ids that have not been added.
        Resources res = AppCore.getAppContext().getResources();
        // Some ids share one title (44 and 238, 51 and 84, 73 and 102, 86 and 129, 101 and 106).
        // Others build a title with String.format, which uses the default locale; for example, 76
        // gives the light_leaks string followed by " 2016".
        switch (packId) {
            case -101:
                return res.getString(R.string.pack_title_m101);
            case -100:
                return res.getString(R.string.pack_title_m100);
            case -99:
                return res.getString(R.string.pack_title_m99);
            case 12:
                return res.getString(R.string.split_tone_texture);
            case 14:
                return res.getString(R.string.fx_effects);
            case 15:
                return res.getString(R.string.bokeh_png);
            case 16:
                return res.getString(R.string.light_leaks);
            case 20:
                return res.getString(R.string.pack_title_20);
            case 21:
                return res.getString(R.string.miscellaneous);
            case 22:
                return res.getString(R.string.menu_caption_frame);
            case 25:
                return res.getString(R.string.booth);
            case 26:
                return res.getString(R.string.funny_stickers);
            case 27:
                return res.getString(R.string.fashion);
            case 28:
                return res.getString(R.string.exposition);
            case 29:
                return res.getString(R.string.beautiful_photos);
            case 30:
                return res.getString(R.string.luminous_frames);
            case 31:
                return res.getString(R.string.contrast_frames);
            case 35:
                return res.getString(R.string.photo_frames);
            case 37:
                return res.getString(R.string.memes);
            case 40:
                return res.getString(R.string.booth2);
            case 41:
                return res.getString(R.string.pack_title_41);
            case 43:
                return res.getString(R.string.pack_title_43);
            case 44:
            case 238:
                return res.getString(R.string.old_frames2);
            case 45:
                return res.getString(R.string.paper_collages);
            case 46:
                return res.getString(R.string.new_year_frames_pack2);
            case 47:
                return res.getString(R.string.new_year_frames_pack);
            case 49:
                return res.getString(R.string.christmas);
            case 50:
                return res.getString(R.string.light_leaks_pack1);
            case 51:
            case 84:
                return res.getString(R.string.retro_frames);
            case 55:
                return res.getString(R.string.good_morning_frames);
            case 57:
                return res.getString(R.string.frames_halloween);
            case 58:
                return res.getString(R.string.modern_borders);
            case 60:
                return res.getString(R.string.multi_colour);
            case 61:
                return res.getString(R.string.bright_colors_frames);
            case 69:
                return res.getString(R.string.filters_halloween);
            case 70:
                return res.getString(R.string.sepia_frames);
            case 71:
                return res.getString(R.string.color_splash);
            case 73:
            case 102:
                return res.getString(R.string.frames_pack);
            case 76:
                return String.format("%s 2016", res.getString(R.string.light_leaks));
            case 78:
                return res.getString(R.string.backgrounds);
            case 79:
                return res.getString(R.string.pack_title_79);
            case 80:
                return res.getString(R.string.frameset);
            case 81:
                return res.getString(R.string.borders_2018);
            case 83:
                return res.getString(R.string.oldschool2019);
            case 86:
            case 129:
                return res.getString(R.string.borders);
            case 87:
                return res.getString(R.string.pack_title_87);
            case 88:
                return res.getString(R.string.patterns);
            case 89:
                return res.getString(R.string.miscellaneous_id89);
            case 90:
                return res.getString(R.string.patterns2);
            case 92:
                return res.getString(R.string.coloring_book);
            case 93:
                return res.getString(R.string.pack_title_93);
            case 94:
                return res.getString(R.string.pack_title_94);
            case 96:
                return res.getString(R.string.pack_title_96);
            case 99:
                return res.getString(R.string.pack_title_99);
            case 101:
            case 106:
                return res.getString(R.string.self_portrait);
            case 105:
                return PackNameFormatter.format(res.getString(R.string.exotic_frames_pack_2018));
            case 107:
                return res.getString(R.string.memes_2018);
            case 108:
                return res.getString(R.string.artists_about_life);
            case 109:
                return res.getString(R.string.halftones);
            case 110:
                return res.getString(R.string.color_splash2019);
            case 112:
                return res.getString(R.string.fx_effects);
            case 114:
                return res.getString(R.string.crate);
            case 115:
                return String.format("%s 2", res.getString(R.string.borders_2018));
            case 122:
                return res.getString(R.string.hi_tech_art);
            case 123:
                return String.format("%s - 2", res.getString(R.string.christmas));
            case 125:
                return String.format("%s - 2017", PackNameFormatter.format(res.getString(R.string.oldschool2019)));
            case 126:
                return res.getString(R.string.textures2019);
            case 131:
                return String.format("2018 %s", res.getString(R.string.selfie));
            case 132:
                return String.format("%s %s", res.getString(R.string.old), res.getString(R.string.photos));
            case 133:
                return res.getString(R.string.memes2019);
            case 157:
                return String.format("%s 2", res.getString(R.string.backgrounds));
            case 158:
                return String.format("%s 2018-1", res.getString(R.string.light_leaks));
            case 160:
                return String.format("%s %s", res.getString(R.string.patterns), res.getString(R.string.selfie));
            case 161:
                return res.getString(R.string.pack_title_161);
            case 162:
                return String.format("%s %s", PackNameFormatter.format(res.getString(R.string.wisdom)), res.getString(R.string.photos));
            case 166:
                return res.getString(R.string.artists_about_life_2018);
            case 181:
                return res.getString(R.string.christmas2018);
            case 183:
                return res.getString(R.string.memphis);
            case 184:
                return res.getString(R.string.geometry);
            case 189:
                return res.getString(R.string.room_decor);
            case 190:
                return res.getString(R.string.graphic2019);
            case 191:
                return res.getString(R.string.funny_frames);
            case 192:
                return res.getString(R.string.abstraction);
            case 193:
                return res.getString(R.string.frames_2019);
            case 198:
                return String.format("%s 3", res.getString(R.string.blend_modes));
            case 200:
                return String.format("%s 11", res.getString(R.string.light_leaks));
            case 204:
                return res.getString(R.string.inspiration_2019);
            case 205:
                return res.getString(R.string.soft_backgrounds_2019);
            case 206:
                return res.getString(R.string.new_year_frames_pack2);
            case 207:
                return res.getString(R.string.surrealism);
            case 208:
                return res.getString(R.string.futurism);
            case 217:
                return String.format("%s %s - 2", res.getString(R.string.old), res.getString(R.string.photos));
            case 218:
                return res.getString(R.string.childhood_2019);
            case 219:
                return res.getString(R.string.postcards_2019);
            case 220:
                return res.getString(R.string.sketch_2019);
            case 221:
                return res.getString(R.string.story_photos);
            case 222:
                return String.format("%s 2019", res.getString(R.string.borders));
            case 229:
                return res.getString(R.string.pack_title_229);
            case 234:
                return res.getString(R.string.comics);
            case 235:
                return res.getString(R.string.dreams);
            case 236:
                return res.getString(R.string.beautiful_space);
            case 239:
                return res.getString(R.string.enhanced_full_hd_frame_text);
            case 244:
                return res.getString(R.string.brush_picture);
            case 245:
                return res.getString(R.string.blend_modes);
            case 246:
                return res.getString(R.string.pack_title_246);
            case 247:
                return String.format("%s - 2", res.getString(R.string.blend_modes));
            case 248:
                return res.getString(R.string.inkscapes);
            case 249:
                return res.getString(R.string.animation);
            case 250:
                return res.getString(R.string.booth);
            case 251:
                return String.format("%s - 1", res.getString(R.string.borders_2018));
            case 252:
                return String.format("%s - 2", res.getString(R.string.borders_2018));
            case 253:
                return String.format("%s - 3", res.getString(R.string.borders_2018));
            case 254:
                return res.getString(R.string.postcards_2019);
            case 255:
                return res.getString(R.string.purity);
            case 256:
                return res.getString(R.string.artists_about_life_2018);
            case 257:
                return String.format("%s 2", res.getString(R.string.glamour));
            case 258:
                return String.format("%s 1", res.getString(R.string.glamour));
            case 259:
                return res.getString(R.string.watercolor);
            case 260:
                return String.format("%s - 2", res.getString(R.string.pack_title_246));
            case 261:
                return res.getString(R.string.borders);
            case 262:
                return res.getString(R.string.easter);
            case 263:
                return res.getString(R.string.crime);
            case 264:
                return res.getString(R.string.painting3);
            case 265:
                return res.getString(R.string.grunge);
            case 267:
                return String.format("%s - 2", res.getString(R.string.halftones));
            case 270:
                return String.format("%s - 14", res.getString(R.string.light_leaks));
            case 281:
                return String.format("%s - 15", res.getString(R.string.light_leaks));
            case 282:
                return res.getString(R.string.pack_title_282);
            case 290:
                return res.getString(R.string.silk_paint_2020);
            case 291:
                return String.format("%s - %s", res.getString(R.string.selfie), res.getString(R.string.pack_title_291));
            case 299:
                return String.format("%s 2020 - 1", res.getString(R.string.selfie));
            case 300:
                return String.format("%s 2020 - 2", res.getString(R.string.selfie));
            case 305:
                return String.format("%s - %s", res.getString(R.string.memes), res.getString(R.string.old));
            case 307:
                return String.format("%s - 2020", res.getString(R.string.interior));
            case 308:
                return String.format("%s - %s", res.getString(R.string.memes), res.getString(R.string.well_being));
            case 312:
                return String.format("%s - 2020", res.getString(R.string.patterns2));
            case 315:
                return String.format("%s - %s", res.getString(R.string.selfie), res.getString(R.string.painting3));
            case 316:
                return String.format("%s - %s", res.getString(R.string.selfie), res.getString(R.string.composition));
            case 317:
                return String.format("%s - 2", res.getString(R.string.crime));
            case 318:
                return String.format("%s - %s", res.getString(R.string.selfie), res.getString(R.string.art));
            case 319:
                return String.format("%s - %s", res.getString(R.string.music), res.getString(R.string.selfie));
            case 320:
                return String.format("%s - 1", res.getString(R.string.animals));
            case 321:
                return String.format("%s - 2", res.getString(R.string.animals));
            case 322:
                return String.format("%s - 3", res.getString(R.string.animals));
            case 324:
                return res.getString(R.string.fashion2020);
            case 326:
                return String.format("%s - %s", res.getString(R.string.selfie), res.getString(R.string.masks));
            case 327:
                return String.format("%s - %s", res.getString(R.string.memes), res.getString(R.string.wisdom));
            case 330:
                return String.format("%s - 16", res.getString(R.string.light_leaks));
            case 331:
                return String.format("%s - %s", res.getString(R.string.memes), res.getString(R.string.coronavirus));
            case 332:
                return String.format("%s - %s", res.getString(R.string.memes), res.getString(R.string.sport));
            case 347:
                return res.getString(R.string.abstract2020);
            case 349:
                return res.getString(R.string.beauty2020);
            case 350:
                return res.getString(R.string.borders2020);
            case 351:
                return res.getString(R.string.bright_colors_frames2);
            case 352:
                return res.getString(R.string.carnival2020);
            case 353:
                return String.format("%s 3", res.getString(R.string.backgrounds));
            case 354:
                return res.getString(R.string.crayon);
            case 356:
                return res.getString(R.string.full_hd_for_frames);
            case 358:
                return String.format("%s - 2", res.getString(R.string.pack_title_43));
            case 359:
                return res.getString(R.string.photos);
            case 364:
                return res.getString(R.string.street2020);
            case 365:
                return String.format("%s 2020", res.getString(R.string.borders_2018));
            case 367:
                return res.getString(R.string.vintage_frames2);
            case 368:
                return String.format("One-Line %s", res.getString(R.string.pack_title_368));
            case 369:
                return String.format("One-Line %s", res.getString(R.string.backgrounds));
            case 370:
                return String.format("One-Line %s", res.getString(R.string.stickers));
            case 371:
                return String.format("One-Line %s", res.getString(R.string.sport));
            case 378:
                return String.format("%s - 2021 - 1", PackNameFormatter.format(res.getString(R.string.selfie)));
            case 379:
                return String.format("%s - 2021 - 2", PackNameFormatter.format(res.getString(R.string.selfie)));
            case 380:
                return String.format("%s 2020", res.getString(R.string.borders));
            case 381:
                return String.format("%s 2021", res.getString(R.string.booth));
            case 383:
                return String.format("%s - %s", res.getString(R.string.logos), res.getString(R.string.selfie));
            case 387:
                return res.getString(R.string.doodles2021);
            case 388:
                return res.getString(R.string.fauna2021);
            case 390:
                return String.format("%s - %s", res.getString(R.string.selfie), res.getString(R.string.photoshoot2021));
            case 392:
                return res.getString(R.string.ramadan2021);
            default:
                // An id with no case falls back to its decimal text, so 999 yields "999".
                return String.valueOf(packId);
        }
    }

    /**
     * The enabled flag is written into each pack's locked flag, and then every pack is saved one
     * by one through updatePacks.
     */
    public void setPacksEnabled(List<P> packs, boolean enabled) {
        for (P p : packs) {
            p.setLocked(enabled);
        }
        updatePacks(packs);
    }

    public List<Integer> getAvailableIds() {
        List<Integer> ids = new ArrayList<>();
        // Every type from CollectionType is kept except 14, 0 and 8, in the order getAllTypes
        // returns them.
        for (int type : CollectionType.getAllTypes())
            if (type != 14 && type != 0 && type != 8)
                ids.add(type);
        return ids;
    }

    public void subscribeToType(int type, Consumer<P> subscriber) {
        Subject<P> subject;
        // Creating the subject under the lock makes sure two callers for a new type share one
        // subject.
        synchronized (packSubjects) {
            subject = packSubjects.get(type);
            if (subject == null) {
                subject = PublishSubject.create();
                packSubjects.put(type, subject);
            }
        }
        // Subscribing happens outside the lock. A PublishSubject only delivers packs emitted after
        // this call, so packs added earlier are not replayed.
        subject.subscribe(subscriber);
    }

    public List<P> getPurchasedPacks(int type) {
        // Keeps installed packs in getPacksOfType's order; null entries are skipped.
        List<P> purchasedPacks = new ArrayList<>();
        for (P pack : getPacksOfType(type)) {
            if (pack != null && pack.isInstalled()) {
                purchasedPacks.add(pack);
            }
        }
        return purchasedPacks;
    }

    public List<P> getNotPurchasedPacks(int type, Comparator<P> comparator) {
        // Keeps packs that are not installed; with a null comparator they stay in map iteration
        // order.
        List<P> notPurchasedPacks = new ArrayList<>();
        for (P pack : getPacksOfType(type)) {
            if (pack != null && !pack.isInstalled()) {
                notPurchasedPacks.add(pack);
            }
        }
        if (comparator != null) {
            Collections.sort(notPurchasedPacks, comparator);
        }
        return notPurchasedPacks;
    }


    public synchronized P getPack(int id) {
        // With a cached type, only that type's map is searched; if the pack is not there, the
        // result is null without scanning the others.
        Integer type = typeById.get(id);
        if (type == null) {
            // Without a cached type, every type map is scanned and the first match is returned.
            // Unlike findTypeById, this path does not record the type.
            for (Integer key : packsByType.keySet()) {
                Map<Integer, P> set = packsByType.get(key);
                if (set != null && set.containsKey(id)) {
                    return set.get(id);
                }
            }
        }
        else {
            Map<Integer, P> set = packsByType.get(type);
            if (set != null) {
                return set.get(id);
            }
        }
        return null;
    }

    public Vector<P> getPacksFromIds(List<Integer> ids) {
        return getSortedPacksFromIds(ids, null);
    }

    public Vector<P> getSortedPacksFromIds(List<Integer> ids, Comparator<P> comparator) {
        Vector<P> result = new Vector<>();
        // A null id list gives an empty result instead of an error.
        if (ids == null) {
            return result;
        }
        // Ids that match no known pack are silently dropped, so the result can be shorter than the
        // input.
        for (int id : ids) {
            P p = getPack(id);
            if (p != null) {
                result.addElement(p);
            }
        }
        // Collections.sort is stable, so packs the comparator considers equal keep the order of
        // the ids.
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }


    public Vector<P> getPacksFromArray(int[] ids) {
        return getSortedPacksFromArray(ids, null);
    }

    public Vector<P> getSortedPacksFromArray(int[] ids, Comparator<P> comparator) {
        Vector<P> result = new Vector<>();
        // Same lookup and drop rules as getSortedPacksFromIds, but the array must not be null.
        for (int id : ids) {
            P p = getPack(id);
            if (p != null) {
                result.addElement(p);
            }
        }
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    public P getPackByName(String name) {
        // The name is a store sku mapped by addPack; an unknown sku gives null.
        Integer id = idsByName.get(name);
        if (id != null) {
            return getPack(id);
        }
        return null;
    }

    public String getTitle(Resources res, int type) {
        int id = getTitleResId(type);
        // Resolves the resource id from getTitleResId through the given Resources.
        return res.getString(id);
    }
    public int getTitleResId(int type) {
        // The argument is looked up as a key of typeById, and the value found selects the title.
        // No entry, or a value other than 4, 5, 7 or 8, gives unknown_pack.
        Integer id = typeById.get(type);
        if (id != null) {
            switch (id) {
                case 4:
                    return R.string.holidays;
                case 5:
                    return R.string.emoji;
                case 7:
                    return R.string.sticker;
                case 8:
                    return R.string.effects;
                default:
                    return R.string.unknown_pack;
            }
        }
        return R.string.unknown_pack;
    }


    public boolean isOfferAvailable(int id) {
        // The base never reports an offer.
        return false;
    }

    public String getPackDescription(int id) {
        P pack = getPack(id);
        if (pack != null) {
            // An empty or missing name is filled from getPackTitle on the pack object, so later
            // calls return it directly; an unknown id just gets the title.
            if (pack.getName() == null || pack.getName().isEmpty()) {
                pack.setName(getPackTitle(id));
            }
            return pack.getName();
        }
        return getPackTitle(id);
    }

    /**
     * The video that shows the pack, or null when the pack is unknown.
     */
    public String getPackVideoId(int packId) {
        P pack = getPack(packId);
        return pack != null ? pack.getVideoId() : null;
    }

    public String getPackPath(int id) {
        // getPack's result goes straight to resolvePackPath, which reads the pack's description
        // first.
        P p = getPack(id);
        return resolvePackPath(p);
    }

    public String resolvePackPath(P p) {
        // A stored folder, set by findPackDirectory or cleared by onStorageChanged, is used as is
        // without checking that it still exists.
        String result = p.getDescription();
        if (result == null || result.isEmpty()) {
            // The internal data folder is tried first; an exception there is logged so the
            // external folder can still be tried.
            try {
                result = findPackDirectory(FileIOTools.getInternalDataDir(AppCore.getAppContext()), p);
            } catch (Exception e) {
                Timber.e(e);
            }
            if (result == null || result.isEmpty()){
                // The external files folder is tried next, and its lookup catches its own errors.
                result = findPackDirectory(FileIOTools.getExternalFilesDir(AppCore.getAppContext()), p);
            }
            if (result == null || result.isEmpty()){
                // When neither folder has the pack, the general data folder is returned so the
                // caller still gets a usable path.
                result = FileIOTools.getDataDirSafe(AppCore.getAppContext());
            }
        }
        // Every non-null result ends with a separator, so callers can append file names directly.
        if (result != null && !result.endsWith(File.separator)) {
            result += File.separator;
        }
        return result;
    }

    private String findPackDirectory(String suffix, P p) {
        try {
            // The pack's folder is its sku under the given root; for example, a root "/data" and
            // sku "abc" give "/data/abc/".
            String temp = suffix + File.separator + p.getSku() + File.separator;
            File tempDir = new File(temp);
            if (tempDir.exists() && tempDir.canRead()) {
                File[] subFiles = tempDir.listFiles();
                // The folder only counts if it lists at least one entry and the first entry is
                // readable, so an empty folder left behind is skipped.
                if (subFiles != null && subFiles.length > 0 && subFiles[0].exists() && subFiles[0].canRead()) {
                    // The found path is stored as the pack's description and saved only when it
                    // changed, which avoids a save on every lookup.
                    if (!temp.equals(p.getDescription())) {
                        p.setDescription(temp);
                        savePack(p);
                    }
                    return temp;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    public Vector<String> getDefaultNames() {
        // Returns a copy, so callers can change it freely.
        return new Vector<>(defaultNames);
    }


    @SuppressWarnings("WeakerAccess")
    public synchronized void addPack(P pack) {
        // In the lite build every added pack is unlocked before indexing, and the name sets below
        // are not filled.
        if (AppCore.isLiteBuild()) {
            pack.setLocked(false);
        }

        // The per-type map is created on first use; the whole method is synchronized, so two packs
        // of a new type cannot create competing maps.
        ConcurrentHashMap<Integer, P> set = packsByType.get(pack.getContentType());
        if (set == null) {
            set = new ConcurrentHashMap<>();
            packsByType.put(pack.getContentType(), set);
        }
        set.put(pack.getPackId(), pack);
        // All three indexes are overwritten for a pack whose id or sku is already known, so the
        // last pack added wins.
        idsByName.put(pack.getSku(), pack.getPackId());
        typeById.put(pack.getPackId(), pack.getContentType());
        if (!AppCore.isLiteBuild()) {
            // A sku containing "sub" goes to the subscription names even when the pack is locked;
            // only other locked packs become default names.
            if (pack.getSku().contains("sub")) {
                subscriptionNames.add(pack.getSku());
            } else if (pack.isLocked()) {
                defaultNames.add(pack.getSku());
            }
        }
        // Subscribers of the pack's type get the pack only after it is fully indexed, so getPack
        // works from inside their callback.
        notifySubscribers(pack);
    }

    private void notifySubscribers(P p) {
        Subject<P> subject;
        // The lock covers only the lookup; onNext runs outside it, so a subscriber may call
        // subscribeToType without blocking on this monitor.
        synchronized (packSubjects) {
            subject = packSubjects.get(p.getContentType());
        }
        if (subject != null) {
            subject.onNext(p);
        }
    }

    public Vector<String> getSubscriptionNames() {
        // Returns a copy of the subscription skus.
        return new Vector<>(subscriptionNames);
    }

    @SuppressWarnings("WeakerAccess")
    public <C extends P> void addPacks(List<C> packs) {
        // Each addPack takes the manager's lock separately, so another thread can see part of a
        // batch.
        for (P pack : packs) {
            addPack(pack);
        }
    }

    /**
     * @return null if pack doesn't exists
     */
    public String getPackKey(int id) {
        P pack = getPack(id);
        if (pack == null) {
            // An unknown id is logged with a NullPointerException as its cause, but nothing is
            // thrown.
            Timber.e(new NullPointerException("Pack doesn't exists"), "packId %s", id);
        }
        return pack != null ? pack.getVideoId() : null;
    }

    public void addPendingIds(List<Integer> ids) {
        // No lock or duplicate check: adding the same id twice keeps both copies.
        pendingIds.addAll(ids);
    }

    @SuppressWarnings("WeakerAccess")
    public int[] getOrderedIdsArray() {
        // The copy is taken under the list's lock, so it holds a consistent snapshot in descending
        // id order.
        synchronized (orderedIds) {
            int l = orderedIds.size();
            int[] result = new int[l];
            for (int i = 0; i < l; i++) {
                result[i] = orderedIds.get(i);
            }
            return result;
        }
    }

    public void addListener(PackListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            // If the manager is already ready, the new listener and any others still waiting are
            // called at once and then removed.
            if (ready.get()) {
                notifyListeners();
            }
        }
    }


    public List<Integer> getInstalledIds(int type) {
        // Type 13 returns the shared orderedIds list itself, not a copy, so the caller sees later
        // changes and must not modify it.
        if (type == 13) {
            return orderedIds;
        }
        else {
            // For other types, the ids of that type's packs that are in orderedIds are kept, in
            // getPacksOfType's order rather than the descending order of orderedIds.
            List<Integer> result = new ArrayList<>();
            List<P> packs = getPacksOfType(type);
            for (P p : packs) {
                if (orderedIds.contains(p.getPackId())) {
                    result.add(p.getPackId());
                }
            }
            return result;
        }
    }

    public void addExtraName(String name) {
        // Backed by a copy-on-write set, so duplicates are ignored and reads need no lock.
        extraNames.add(name);
    }

    public void markSelected(int id) {
        // Duplicates are ignored because the set already holds the id.
        selectedIds.add(id);
    }

    public boolean isSelected(int id) {
        return selectedIds.contains(id);
    }

    /**
     * Records packs whose items were just used. Only positive ids not already present are
     * appended, in order. A null element throws NullPointerException when it is unboxed for the
     * comparison.
     */
    @SuppressWarnings("WeakerAccess")
    public void notifyIdsUpdated(Integer... ids) {
        Timber.d("addToLastTimeUsedList: %s", Arrays.toString(ids));
        // The lock makes the check and the append one step, so two threads cannot add the same id
        // twice.
        synchronized (lastTimeUsedIds) {
            for (Integer id : ids) {
                if (id > 0 && !lastTimeUsedIds.contains(id)) {
                    lastTimeUsedIds.add(id);
                }
            }
        }
    }

    /**
     * The packs of a type (-1: of every type) whose items the user has used, in the order first
     * used.
     */
    public List<Integer> getFavoriteIds(int type) {
        List<Integer> result = new ArrayList<>();
        // The copy is made under the same lock that notifyIdsUpdated and removePack use, so the
        // result is a consistent snapshot.
        synchronized (lastTimeUsedIds) {
            for (int id : lastTimeUsedIds) {
                if (type == -1 || isOfType(id, type)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /**
     * The packs of a type (14: of every category) that are not installed yet, newest first: pack
     * ids grow as packs are published.
     */
    public int[] getNewIds(int type) {
        List<Integer> ids = new ArrayList<>();
        // Type 14 walks every pack through getAllPacks; any other type walks only that type's map.
        for (P pack : type == 14 ? getAllPacks() : getPacksOfType(type)) {
            if (!pack.isInstalled()) {
                ids.add(pack.getPackId());
            }
        }
        // Sorting with idComparator puts the largest id first; for example, packs 4, 12 and 7 not
        // installed give [12, 7, 4].
        Collections.sort(ids, idComparator);
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * The packs of a type that the user has installed, most used first, then the others by id.
     */
    public List<Integer> getPopularIds(int type) {
        List<Integer> result = new ArrayList<>();
        // For type 13 this is the shared orderedIds list, so it is only read here and then copied.
        List<Integer> installed = getInstalledIds(type);
        // First come the used packs that are still installed, in the order they were first used.
        for (int id : getFavoriteIds(type)) {
            if (installed.contains(id)) {
                result.add(id);
            }
        }
        // Then come the other installed ids, largest first. Example: installed [9, 5, 3] and used
        // [3, 7] give [3, 9, 5], because 7 is not installed.
        List<Integer> others = new ArrayList<>(installed);
        others.removeAll(result);
        Collections.sort(others, idComparator);
        result.addAll(others);
        return result;
    }

    private boolean isOfType(int id, int type) {
        // Checks only the given type's map and ignores the typeById cache.
        Map<Integer, P> packs = packsByType.get(type);
        return packs != null && packs.containsKey(id);
    }

    public boolean isReady() {
        return ready.get();
    }

    public void addOrderedIds(List<Integer> ids) {
        // The lock makes the duplicate check, the appends and the sort one step for other users of
        // orderedIds.
        synchronized (orderedIds) {
            for (int id : ids) {
                if (!orderedIds.contains(id)) {
                    orderedIds.add(id);
                }
            }
            // The list is sorted again after each batch, so it stays largest first; for example,
            // [10, 3] plus [5, 10] becomes [10, 5, 3].
            Collections.sort(orderedIds, idComparator);
        }
    }

    public boolean isActive(int id) {
        return activeIds.contains(id);
    }

    public int[] getDependentIds(int packId) {
        // The base has no dependents for any pack.
        return new int[0];
    }

    public boolean isPurchasedPack(int id) {
        // An unknown id counts as not purchased.
        P pack = getPack(id);
        return pack != null && pack.isInstalled();
    }

    /**
     * True when the pack's content is installed and was extracted whole.
     */
    public boolean isComplete(int id) {
        P pack = getPack(id);
        return pack != null && pack.isInstalled() && !pack.isInstalledExtractionFailed();
    }

    public boolean isDefaultPack(int id) {
        // A pack is default when its locked flag is set; an unknown id is not.
        P pack = getPack(id);
        return pack != null && pack.isLocked();
    }

    /**
     * True when the pack lists the device language among its locales, so its banner lies in that
     * language's folder.
     */
    public boolean hasLocalizedPreview(int packId) {
        P pack = getPack(packId);
        List<String> locales = pack != null ? pack.getStickerLocales() : null;
        return locales != null && locales.contains(Locale.getDefault().getLanguage());
    }


    public void clearSelected() {
        // Empties the selection kept by markSelected.
        selectedIds.clear();
    }

    public boolean updatePackType(int id, int type) {
        // A cached type is never changed here; the result only tells whether it matches the
        // requested one.
        Integer currentType = typeById.get(id);
        if (currentType != null) {
            return currentType == type;
        }
        else {
            // Without a cached type, the type is recorded only when that type's map really holds
            // the id.
            Map<Integer, P> set = packsByType.get(type);
            if (set != null && set.containsKey(id)) {
                typeById.put(id, type);
                return true;
            }
        }
        return false;
    }

    public boolean isPackHidden(int packId) {
        // The base hides no pack, so isPackOpenable only needs the pack to be known.
        return false;
    }

    /**
     * A known pack that is not hidden can have its content shown.
     */
    public boolean isPackOpenable(int packId) {
        return getPack(packId) != null && !isPackHidden(packId);
    }

    /**
     * The first pack of the type that is not installed yet and that the store offers, for the
     * advice alerts; -1 when there is none.
     */
    public int getPackToSuggest(int type) {
        // Candidates come in map iteration order, so the first match is not tied to id or age.
        for (P pack : getNotPurchasedPacks(type, null)) {
            if (isPackAvailableInStore(pack.getPackId()) && !isPackHidden(pack.getPackId())) {
                return pack.getPackId();
            }
        }
        return -1;
    }

    public boolean hasNoPurchasedPacks(int type) {
        // An unknown type, or a type with no packs, also gives true.
        for (P p : getPacksOfType(type)) {
            if (p != null && p.isInstalled()) {
                return false;
            }
        }
        return true;
    }

    public boolean isDefaultName(String name) {
        return defaultNames.contains(name);
    }

    public void updatePacks(List<P> packs) {
        // Each pack is saved separately through the subclass's savePack.
        for (P p : packs) {
            savePack(p);
        }
    }

    /**
     * The pack is no longer installed: its state is reset and saved, it leaves the installed and
     * the used ids, and the subscribers of its type hear of it. It stays known, so it can still be
     * looked up while its data is cleared.
     */
    public void removePack(P pack) {
        resetPack(pack);
        synchronized (orderedIds) {
            // Integer.valueOf makes these calls remove by value; an int argument would pick the
            // overload that removes by index.
            orderedIds.remove(Integer.valueOf(pack.getPackId()));
        }
        synchronized (lastTimeUsedIds) {
            lastTimeUsedIds.remove(Integer.valueOf(pack.getPackId()));
        }
        // Subscribers get the same pack object, now marked not installed, so they can drop it from
        // their views.
        notifySubscribers(pack);
    }

    /**
     * The data folder has moved: every pack's stored folder is forgotten and saved, so the next
     * path lookup finds the pack in the current folder.
     */
    public void onStorageChanged() {
        // getAllPacks returns a snapshot, so the loop and the save do not hold the manager's lock.
        List<P> packs = getAllPacks();
        for (P p : packs) {
            p.setDescription("");
        }
        updatePacks(packs);
    }

    public boolean isExtraName(String name) {
        // Matches names added through addExtraName.
        return extraNames.contains(name);
    }

    public List<Integer> getPendingIdsForType(int type) {
        // Type -1 returns the shared pendingIds list itself, not a copy.
        if (type == -1) {
            return pendingIds;
        }
        List<Integer> result = new ArrayList<>();
        List<P> currentState = getPacksOfType(type);
        // For other types, pendingIds order is kept and duplicates stay, as each pending id is
        // matched against the packs of the type.
        for (Integer id : pendingIds) {
            for (P p : currentState) {
                if (id == p.getPackId()) {
                    result.add(id);
                    break;
                }
            }
        }
        return result;
    }

    public boolean isSubscriptionName(String name) {
        return subscriptionNames.contains(name);
    }

    public boolean isPacksFree() {
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    public Vector<P> getActivePacks() {
        Vector<P> result = new Vector<>();
        // Active ids that match no known pack are skipped, so the result can be shorter than
        // activeIds.
        for (int id : activeIds) {
            P p = getPack(id);
            if (p == null) {
                continue;
            }
            result.addElement(p);
        }
        return result;
    }

    public synchronized List<P> getAllPacks() {
        // Synchronized like addPack, so a pack is never half added while the snapshot is built;
        // the order follows the maps.
        Vector<P> result = new Vector<>();
        for (Integer key : packsByType.keySet()) {
            Map<Integer, P> set = packsByType.get(key);
            if (set != null) {
                result.addAll(set.values());
            }
        }
        return result;
    }

    public synchronized List<Integer> getAllIds() {
        // Same snapshot rule as getAllPacks, but it collects ids.
        Vector<Integer> result = new Vector<>();
        for (Integer key : packsByType.keySet()) {
            Map<Integer, P> set = packsByType.get(key);
            if (set != null) {
                result.addAll(set.keySet());
            }
        }
        return result;
    }

    @SuppressWarnings("WeakerAccess")
    protected void notifyListeners() {
        // Each listener hears one change and is then removed. onChanged runs under this lock, so
        // it must not add or remove listeners: that would change the set while it is being walked.
        synchronized (listeners) {
            // Notify listeners
            for (PackListener listener : listeners) {
                listener.onChanged();
            }
            // Clear list
            listeners.clear();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public synchronized Vector<Integer> getActiveIds() {
        Vector<Integer> result = new Vector<>();
        for (Integer key : packsByType.keySet()) {
            Map<Integer, P> set = packsByType.get(key);
            if (set != null) {
                for (P p : set.values()) {
                    // Only external or installed packs are considered; of those, only ids in
                    // activeIds are returned.
                    if (!p.isExternal() && !p.isInstalled()) {
                        continue;
                    }
                    if (activeIds.contains(p.getPackId())) {
                        result.add(p.getPackId());
                    }
                }
            }
        }
        return result;
    }

    public int countPurchased() {
        int result = 0;
        // Counts installed packs among the active packs, so installed packs outside activeIds are
        // not counted.
        Vector<P> activePacks = getActivePacks();
        for (int i = 0; i < activePacks.size(); i++) {
            P p = activePacks.elementAt(i);
            if (p.isInstalled()){
                result++;
            }
        }
        return result;
    }

    public List<PackCategory> getStoreItems() {
        // The store categories come from AppCore's pack configuration, not from the packs indexed
        // here.
        ConfigSnapshot snapshot = AppCore.getPacksConfig().getConfig(false);
        return snapshot.getCategories();
    }
}
