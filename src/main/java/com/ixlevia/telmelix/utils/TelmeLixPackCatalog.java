/*
 * Keeps the app's catalog of content packs on top of BasePackManager: it registers fixed packs
 * when constructed, then merges them with the packs stored in AppCore's data source once the first
 * onPacksLoaded call runs onLoaded. Lock state comes from the four subscription packs 7777 to
 * 7780, and lock or install changes are saved through AppCore.getDataSource(). Titles, file names
 * and type lists are chosen from hard-coded id switches and id ranges: posters from 1000000, video
 * effects from 5000000, art collage categories from 10000 to 19999. categoryIdsByType holds the
 * ordered id lists that rebuildCategoryMap writes and that getDependentIds and shuffleCategoryTop
 * read, all under that map's own lock. getDependentIds supplies the promoted order that
 * filterAndSortIds and loadPacks use to rank related packs.
 */
package com.ixlevia.telmelix.utils;

import android.content.res.Resources;
import android.net.Uri;

import com.ixlevia.ai.colorize.constants.ColorizeStringConstants;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.ArtCollageCategoryPackage;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.posters.data.PostersPackage;
import com.ixlevia.videoeffects.data.VideoEffectPackage;
import com.ixlevia.videoeffects.data.VideoEffectPackageDescriptor;

import com.ixlevia.telmelix.utils.packs.BasePackManager;
import com.ixlevia.telmelix.utils.packs.CollectionType;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.utils.packs.PackageDescriptor;

import java.util.stream.Collectors;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Vector;

import timber.log.Timber;

import pack.PackTitles;
import pack.FilterPacks;

/**
 * Uses the inherited collections activeIds, packsByType, typeById, orderedIds and the ready flag
 * together with its own fields. posterIds and framePosterIds are static, so every instance sees
 * the last arrays set by the setters.
 */
public class TelmeLixPackCatalog extends BasePackManager<PackItem, PackKey> {
    /**
     * Read only by isPackHidden, which hides a pack whose id is in this array.
     */
    private static final int[] excludedIds = new int[] { 161 };
    /**
     * getPacksOfType(12) lists the packs in this order and skips ids with no registered pack.
     * getPackIds(12) returns this array itself, including those ids, so a caller that writes into
     * the result changes later results.
     */
    private static final int[] category12Ids = { 182, 63, 18, 3, 106, 109, 101, 79, 56, 100, 68,
            110, 24, 249, 277, 296, 213, 325, 343 };
    /**
     * Same use as category12Ids, for type 15 in getPacksOfType and getPackIds.
     */
    private static final int[] category15Ids = { 232, 231, 230, 156, 113, 111, 10, 104, 9, 39, 90,
            69, 55, 25, 157, 78, 154 };
    /**
     * getPackCollection(1) builds its collection from these ids.
     */
    private static final int[] featuredIds = { 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 403, 566 };
    
    /**
     * Replaced by setPosterPackIds and returned by getPackIds(18). It stays empty until the setter
     * runs, so getInitialIds then adds no poster ids.
     */
    private static int[] posterIds = new int[] {};
    /**
     * Replaced by setFramePackIds and returned by getPackIds(17). It is empty until that setter
     * runs.
     */
    private static int[] framePosterIds = new int[] {};

    /**
     * Maps a content type to its ordered pack ids. Key 14 holds every id from the last rebuild.
     * Every read and write synchronizes on this map.
     */
    private final Map<Integer, List<Integer>> categoryIdsByType = new HashMap<>();
    /**
     * Built-in packs: the constructor fills it, addFilterPacks appends to it, and onLoaded hands
     * it to addPacks. isOfferAvailable searches it, and onPacksLoaded renames its entries.
     */
    private List<PackItem> packs = new ArrayList<PackItem>();

    /**
     * Only builds the local list here; the packs reach the base catalog later, in onLoaded.
     */
    public TelmeLixPackCatalog() {
        super();
        registerBuiltinPacks();
    }

    /**
     * Adds one installed filter pack with id 1 and content type 0, then whatever FilterPacks
     * builds. All of these are registered with the rest of the list by addPacks in onLoaded.
     */
    private void addFilterPacks() {
        // The last argument of createPackWithVersion becomes the content type, so this pack gets
        // type 0, which getContentTypeTitle names as a filter.
        PackItem pack = createPackWithVersion(1, "", "filters1", 0);
        pack.setInstalled(true);
        packs.add(pack);
        packs.addAll(new FilterPacks().buildPacks());
    }

    /**
     * Runs early in onLoaded, so migrateInstalledPacks already sees any poster and frame ids
     * stored before loading.
     */
    private void addDynamicIds() {
        activeIds.addAll(getInitialIds());
    }

    /**
     * The dynamic packs known so far: the poster and frame-poster pack ids that setPosterPackIds
     * and setFramePackIds have stored.
     */
    private List<Integer> getInitialIds() {
        List<Integer> ids = new ArrayList<>();
        // Poster ids come first, then frame ids. With neither setter called yet, the list is
        // empty.
        for (int id : posterIds) {
            ids.add(id);
        }
        for (int id : framePosterIds) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * Inclusive range: 10000 and 19999 are collage categories, while 9999 and 20000 are not.
     */
    public static boolean isArtCollageCategory(int packId) {
        return packId >= 10000 && packId <= 19999;
    }

    /**
     * The argument is passed on as the pack id, with 1 as the type id, to the global pack
     * manager's updatePackType. The methods below follow the same pattern with type ids 0, 2, 3
     * and 5.
     */
    public static boolean isPurchasedOfTypeOne(int typeId) {
        return AppCore.getPackManager().updatePackType(typeId, 1);
    }

    public static boolean isPurchasedOfTypeZero(int typeId) {
        return AppCore.getPackManager().updatePackType(typeId, 0);
    }

    /**
     * False only for 199 and 542. getPacksOfType(19) and updatePackType with type 19 use it to
     * leave those two out of the store's frame list.
     */
    public static boolean isAllowedInStore(int packId) {
        return packId != 199 && packId != 542;
    }

    /**
     * The two local frame packs count as available without asking the manager. Any other id goes
     * through updatePackType with type 3, the frame type in getContentTypeTitle.
     */
    public static boolean isLocalOrPurchased(int typeId) {
        return typeId == 59 || typeId == -10001
                || AppCore.getPackManager().updatePackType(typeId, 3);
    }

    /**
     * These are the two local frame packs registered in registerBuiltinPacks with fixed item
     * ranges.
     */
    public static boolean isLocalPack(int packId) {
        return packId == 59 || packId == -10001;
    }

    public static boolean isPurchasedOfTypeTwo(int typeId) {
        return AppCore.getPackManager().updatePackType(typeId, 2);
    }

    public static boolean isPurchasedOfTypeFive(int typeId) {
        return AppCore.getPackManager().updatePackType(typeId, 5);
    }

    /**
     * Half-open range: 1000000 and 4999999 are posters, while 5000000 already counts as a video
     * effect. The two ranges don't overlap.
     */
    public static boolean isPosterPack(int typeId) {
        return (typeId >= 1000000) && (typeId < 5000000);
    }

    public static boolean isVideoEffectPack(int typeId) {
        // No upper bound, so every id from 5000000 up is treated as a video effect pack.
        return typeId >= 5000000;
    }

    /**
     * Changes the pack it is given and returns that same pack, so it can serve as a map step in a
     * stream.
     */
    private static PackItem clearPackFlags(
            PackItem pack) {
        pack.setInstalled(false);
        pack.setVersion(0);
        return pack;
    }

    /**
     * Takes the active packs that PackPredicate accepts, marks them not installed with version 0,
     * and saves that list in one updatePacks call. The cast turns the collected ArrayList into the
     * List that updatePacks takes.
     */
    private void reloadCategoryPacks() {
        updatePacks((List<PackItem>) getActivePacks().stream()
                .filter(new PackPredicate())
                .map(TelmeLixPackCatalog::clearPackFlags)
                .collect(Collectors.toCollection(ArrayList::new)));
    }

    /**
     * The complement of hasProductTypeOf, so setPacksEnabled puts each pack into exactly one of
     * its two lists.
     */
    private boolean lacksProductTypeOf(PackItem pack) {
        return !isSubscriptionName(pack.getSku());
    }

    private boolean hasProductTypeOf(PackItem pack) {
        return isSubscriptionName(pack.getSku());
    }

    /**
     * Null-safe: a null pack gives false rather than throwing.
     */
    static boolean isInstalledPackFlag(PackItem pack) {
        return pack != null && pack.isExternal();
    }

    /**
     * Used by migrateInstalledPacks as a stream map step. It returns the pack it changed.
     */
    private static PackItem setPackEnabled(PackItem pack) {
        pack.setDownloaded(true);
        return pack;
    }

    /**
     * Copies install, download, selection, description and lock state from each stored pack onto
     * the catalog, creating catalog entries for stored packs it doesn't know yet. It must run
     * after addPacks has registered the built-in list, because it dereferences the packs 7777 to
     * 7780 without a null check.
     */
    private void syncInstalledPacks() {
        // The data source answers whether a subscription is bought; each flag below is true while
        // that subscription is not bought, which is when its pack stays locked.
        boolean active1Month = !AppCore.getDataSource().isPurchased(7777);
        boolean active3Months = !AppCore.getDataSource().isPurchased(7778);
        boolean active12Months = !AppCore.getDataSource().isPurchased(7779);
        boolean activeWeekly = !AppCore.getDataSource().isPurchased(7780);
        // True only when all four flags are true, which means none of the four is bought. Example:
        // buying only the weekly plan makes activeWeekly false, so this is false and every pack
        // below is unlocked.
        final boolean hasSubscription = active1Month && active3Months && active12Months && activeWeekly;
        for (PackItem p : AppCore.getDataSource().getPacks()) {
            PackItem pack = getPack(p.getPackId());
            // Unknown stored ids get a subclass chosen by id range: poster, then video effect,
            // then art collage, else a plain pack of content type 14. Only the first three kinds
            // are added to activeIds here.
            if (pack == null) {
                if (isPosterPack(p.getPackId())) {
                    // Posters created here get content type 17, the type whose ids getPackIds
                    // reads from framePosterIds.
                    pack = new PostersPackage(p.getPackId());
                    pack.setContentType(17);
                    activeIds.add(pack.getPackId());
                } else if (isVideoEffectPack(p.getPackId())) {
                    pack = new VideoEffectPackage(p.getPackId());
                    activeIds.add(pack.getPackId());
                } else if (isArtCollageCategory(p.getPackId())) {
                    pack = new ArtCollageCategoryPackage(p.getPackId(), p.getSku());
                    pack.setSku(p.getSku());
                    activeIds.add(pack.getPackId());
                } else {
                    pack = createPack(p.getPackId(), p.getUrl(), p.getSku());
                }
                pack.setLocked(p.isLocked());
                addPack(pack);
            }
            // Runs for both existing and newly created packs. External maps to downloaded and free
            // maps to selected.
            pack.setInstalled(p.isInstalled());
            pack.setDownloaded(p.isExternal());
            pack.setSelected(p.isFree());
            pack.setDescription(p.getDescription());
            // This overrides the lock set at creation. A pack keeps its stored lock only while none
            // of the four subscriptions is bought; any one of them unlocks every pack.
            pack.setLocked(hasSubscription && p.isLocked());
        }
        // Ids 7777 to 7780 are the subscription packs registered in registerBuiltinPacks. Each
        // one is locked while it is not bought.
        synchronized (this) {
            getPack(7777).setLocked(active1Month);
            getPack(7778).setLocked(active3Months);
            getPack(7779).setLocked(active12Months);
            getPack(7780).setLocked(activeWeekly);
        }
    }

    /**
     * Looks ids up in the global pack manager. An unknown id adds null, which runPackDownloads
     * skips.
     */
    public static void loadPacksByIds(List<Integer> packIds) {
        List<PackItem> packs = new ArrayList<>();
        for (int id : packIds) {
            packs.add(AppCore.getPackManager().getPack(id));
        }
        runPackDownloads(packs, false);
    }

    /**
     * Only packs that are free and installed are passed on. If none qualify, no PackageRemover is
     * created. runSync chooses between calling run() directly and start4().
     */
    public static void runPackDownloads(List<PackItem> packs, boolean runSync) {
        final List<PackItem> downloadPacks = new ArrayList<PackItem>();
        for (PackItem pack: packs) {
            if (pack != null && pack.isFree() && pack.isInstalled()) {
                downloadPacks.add(pack);
            }
        }
        if (!downloadPacks.isEmpty()) {
            final PackageRemover packageRemover = new PackageRemover(downloadPacks, null);
            packageRemover.setListener(new PackRemovalHandler());
            if (runSync) {
                packageRemover.run();
            } else {
                packageRemover.start4();
            }
        }
    }

    /**
     * createPack gives each of these content type 14. The subscription packs 7777 to 7780 must
     * stay registered here, because syncInstalledPacks, isPacksFree and isPackDataLoaded all look
     * them up by id.
     */
    private void registerBuiltinPacks() {
        packs.add(createPack(2, "", "belnebex"));
        packs.add(createPack(4, "", "magictools"));
        packs.add(createPack(7777, "", "vipsubscription_month_2"));
        packs.add(createPack(7778, "", "vipsubscription_monthly_3m"));
        packs.add(createPack(7779, "", "vipsubscription_monthly_12m"));
        packs.add(createPack(7780, "", "vipsubscription_weekly"));

        // Local frame pack with item ids 20001 to 20015, 15 items if both ends count. It is always
        // unlocked.
        PackItem pack = createPack(-10001, "", "localframes1");
        pack.setStartId(20001);
        pack.setEndId(20015);
        pack.setLocked(false);
        packs.add(pack);

        // Second local frame pack, items 2601 to 2618. isLocalPack and isLocalOrPurchased also
        // match this id.
        pack = createPack(59, "", "localframes2");
        pack.setStartId(2601);
        pack.setEndId(2618);
        pack.setLocked(false);
        packs.add(pack);

        // Pack 62 has an empty sku, so getPackFileName gives "packages/.jpg" for it once it is
        // registered.
        pack = createPack(62, "", "");
        pack.setStartId(1300);
        pack.setEndId(1310);
        pack.setLocked(false);
        packs.add(pack);
    }

    /**
     * Runs only while the DB_WAS_INSTALLED3 setting is true, and clears it before doing the work.
     * A failure in the update that follows is therefore not retried on a later load.
     */
    private void migrateInstalledPacks() {
        if (PSApplication.getInstance().getSettings().getBoolean("DB_WAS_INSTALLED3")) {
            PSApplication.getInstance().getSettings().putBoolean("DB_WAS_INSTALLED3", false);
            if (AppCore.getDataSource().hasPacks()) {
                // Every active id that resolves to a pack is marked downloaded and saved in one
                // call. Ids with no pack are dropped by the nonNull filter.
                updatePacks((List<PackItem>) activeIds.stream()
                        .map(this::getPack)
                        .filter(Objects::nonNull)
                        .map(TelmeLixPackCatalog::setPackEnabled)
                        .collect(Collectors.toList()));
            }
        }
    }

    /**
     * Only packs that are locked are touched and saved: each keeps its lock when isPacksFree
     * returns true and is unlocked when it returns false. Unlocked packs are neither changed nor
     * passed to updatePacks.
     */
    @Override
    public void refresh() {
        boolean freeState = isPacksFree();
        ArrayList<PackItem> packs = new ArrayList<>();
        for (int typeId : packsByType.keySet()) {
            for (PackItem pack : packsByType.get(typeId).values()) {
                if ((pack != null) && pack.isLocked()) {
                    pack.setLocked(freeState && pack.isLocked());
                    packs.add(pack);
                }
            }
        }
        updatePacks(packs);
    }

    @Override
    public String getContentTypeTitle(Resources res, int typeId) {
        switch (typeId) {
            case 0:
                return res.getString(R.string.filter);
            case 1:
                return res.getString(R.string.effect);
            case 2:
                return res.getString(R.string.pip_effect);
            case 3:
            case 19:
                return res.getString(R.string.frame);
            case 10:
                return res.getString(R.string.brush);
            case 11:
                return res.getString(R.string.smart_effect);
            default:
                return super.getContentTypeTitle(res, typeId);
        }
    }

    @Override
    public List<PackItem> getPacksOfType(int typeId) {
        switch (typeId) {
            case 19:
                List<PackItem> packs = super.getPacksOfType(3);
                // Removes through the iterator, so the list can change while it is being walked
                // without a ConcurrentModificationException.
                Iterator<PackItem> it = packs.iterator();
                while (it.hasNext()) {
                    PackItem pack = it.next();
                    if (!isAllowedInStore(pack.getPackId())) {
                        it.remove();
                    }
                }
                return packs;
            case 12:
                packs = new ArrayList<PackItem>();
                for (int id : category12Ids) {
                    PackItem pack = getPack(id);
                    if (pack != null) {
                        packs.add(pack);
                    }
                }
                return packs;
            case 13:
                packs = new ArrayList<PackItem>();
                for (int id : getOrderedIdsArray()) {
                    PackItem pack = getPack(id);
                    if (pack != null) {
                        packs.add(pack);
                    }
                }
                return packs;
            case 15:
                packs = new ArrayList<PackItem>();
                for (int id : category15Ids) {
                    PackItem pack = getPack(id);
                    if (pack != null) {
                        packs.add(pack);
                    }
                }
                return packs;
            default:
                return super.getPacksOfType(typeId);
        }
    }

    @Override
    public int[] getPackIds(int typeId) {
        int[] ids;
        switch (typeId) {
            case 19:
                List<PackItem> packs = getPacksOfType(19);
                ids = new int[packs.size()];
                for (int i = 0; i < packs.size(); i++) {
                    ids[i] = packs.get(i).getPackId();
                }
                return ids;
            case 12:
                return category12Ids;
            case 18:
                return posterIds;
            case 15:
                return category15Ids;
            case 13:
                return getOrderedIdsArray();
            case 17:
                return framePosterIds;
            default:
                return super.getPackIds(typeId);
        }
    }

    @Override
    public void onReset() {
        addListener(() -> reloadCategoryPacks());
    }

    /**
     * Fixed ids are resolved first, then the pack.PackTitles lookup, then the video effect fallback,
     * then super. The lookup result must not be null, because isEmpty is called on it.
     */
    @Override
    public String getPackTitle(int packId) {
        Resources res = PSApplication.getInstance().getResources();
        // Some ids reuse or combine other titles: 52 is the pack_title_8 text plus " 2", 167
        // reuses 95, 213 and 275 reuse 153, 197 reuses 104, and 412 matches 277. Ids missing from
        // this switch fall through to the lookups below it.
        switch (packId) {
            case -11:
                return "PIP Camera";
            case -10:
                return "Avatars+";
            case 0:
                return "Photo Studio PRO";
            case 1:
                return res.getString(R.string.pack_title_1);
            case 2:
                return res.getString(R.string.pack_title_2);
            case 3:
                return res.getString(R.string.pack_title_3);
            case 4:
                return res.getString(R.string.pack_title_4);
            case -10001:
                return res.getString(R.string.pack_title_minus_10001);
            case 6:
                return res.getString(R.string.pack_title_6);
            case 7:
                return res.getString(R.string.pack_title_7);
            case 8:
                return res.getString(R.string.pack_title_8);
            case 9:
                return res.getString(R.string.pack_title_9);
            case 10:
                return res.getString(R.string.pack_title_10);
            case 13:
                return res.getString(R.string.pack_title_13);
            case 17:
                return res.getString(R.string.pack_title_17);
            case 18:
                return res.getString(R.string.pack_title_18);
            case 19:
                return res.getString(R.string.pack_title_19);
            case 23:
                return res.getString(R.string.pack_title_23);
            case 24:
                return res.getString(R.string.pack_title_24);
            case 32:
                return res.getString(R.string.pack_title_32);
            case 33:
                return res.getString(R.string.pack_title_33);
            case 34:
                return res.getString(R.string.pack_title_34);
            case 36:
                return res.getString(R.string.pack_title_36);
            case 38:
                return res.getString(R.string.pack_title_38);
            case 39:
                return res.getString(R.string.pack_title_39);
            case 42:
                return res.getString(R.string.pack_title_42);
            case 48:
                return res.getString(R.string.pack_title_48);
            case 52:
                // Example: if pack_title_8 resolves to "Vintage", pack 52 is titled "Vintage 2".
                return String.format("%s 2", res.getString(R.string.pack_title_8));
            case 53:
                return res.getString(R.string.pack_title_53);
            case 56:
                return res.getString(R.string.pack_title_56);
            case 59:
                return res.getString(R.string.pack_title_59);
            case 63:
                return res.getString(R.string.pack_title_63);
            case 64:
                return res.getString(R.string.pack_title_64);
            case 65:
                return res.getString(R.string.pack_title_65);
            case 67:
                return res.getString(R.string.pack_title_67);
            case 68:
                return res.getString(R.string.pack_title_68);
            case 72:
                return res.getString(R.string.pack_title_72);
            case 74:
                return res.getString(R.string.pack_title_74);
            case 75:
                return res.getString(R.string.pack_title_75);
            case 82:
                return res.getString(R.string.pack_title_82);
            case 85:
                return res.getString(R.string.pack_title_85);
            case 91:
                return res.getString(R.string.pack_title_91);
            case 95:
                return res.getString(R.string.pack_title_95);
            case 97:
                return res.getString(R.string.pack_title_97);
            case 98:
                return res.getString(R.string.pack_title_98);
            case 100:
                return res.getString(R.string.pack_title_100);
            case 103:
                return res.getString(R.string.pack_title_103);
            case 104:
                return res.getString(R.string.pack_title_104);
            case 111:
                return res.getString(R.string.pack_title_111);
            case 113:
                return PackNameFormatter.format(res.getString(R.string.pack_title_113));
            case 119:
                return res.getString(R.string.pack_title_119);
            case 124:
                return res.getString(R.string.pack_title_124);
            case 127:
                return res.getString(R.string.pack_title_127);
            case 128:
                return res.getString(R.string.pack_title_128);
            case 130:
                return res.getString(R.string.pack_title_130);
            case 134:
                return res.getString(R.string.pack_title_134);
            case 135:
                return res.getString(R.string.pack_title_135);
            case 136:
                return res.getString(R.string.pack_title_136);
            case 137:
                return res.getString(R.string.pack_title_137);
            case 138:
                return res.getString(R.string.pack_title_138);
            case 139:
                return res.getString(R.string.pack_title_139);
            case 140:
                return res.getString(R.string.pack_title_140);
            case 141:
                return res.getString(R.string.pack_title_141);
            case 142:
                return res.getString(R.string.pack_title_142);
            case 143:
                return res.getString(R.string.pack_title_143);
            case 144:
                return res.getString(R.string.pack_title_144);
            case 145:
                return res.getString(R.string.pack_title_145);
            case 146:
                return res.getString(R.string.pack_title_146);
            case 148:
                return res.getString(R.string.pack_title_148);
            case 149:
                return res.getString(R.string.pack_title_149);
            case 150:
                return res.getString(R.string.pack_title_150);
            case 151:
                return res.getString(R.string.pack_title_151);
            case 152:
                return res.getString(R.string.pack_title_152);
            case 153:
                return res.getString(R.string.pack_title_153);
            case 154:
                return res.getString(R.string.pack_title_154);
            case 156:
                return String.format("%s 2", PackNameFormatter.format(res.getString(R.string.pack_title_113)));
            case 159:
                return String.format("%s %s", res.getString(R.string.pack_title_159), res.getString(R.string.frame));
            case 165:
                return String.format("%s %s", res.getString(R.string.pack_title_165), res.getString(R.string.pack_title_165_2));
            case 167:
                return res.getString(R.string.pack_title_95);
            case 168:
                return String.format("%s 2", PackNameFormatter.format(res.getString(R.string.pack_title_168)));
            case 170:
                return PackNameFormatter.format(res.getString(R.string.pack_title_170));
            case 171:
                return res.getString(R.string.pack_title_171);
            case 172:
                return String.format("%s 2", res.getString(R.string.pack_title_171));
            case 173:
                return String.format("%s 3", res.getString(R.string.pack_title_171));
            case 174:
                return res.getString(R.string.pack_title_174);
            case 175:
                return res.getString(R.string.pack_title_175);
            case 176:
                return res.getString(R.string.pack_title_176);
            case 177:
                return res.getString(R.string.pack_title_177);
            case 178:
                return String.format("%s 2", res.getString(R.string.pack_title_174));
            case 179:
                return String.format("%s 2", res.getString(R.string.pack_title_146));
            case 180:
                return res.getString(R.string.pack_title_180);
            case 182:
                return String.format("%s 2018", res.getString(R.string.pack_title_182));
            case 185:
                return res.getString(R.string.pack_title_185);
            case 186:
                return res.getString(R.string.pack_title_186);
            case 187:
                return String.format("%s 2", res.getString(R.string.pack_title_187));
            case 188:
                return String.format("%s 3", res.getString(R.string.pack_title_187));
            case 194:
                return res.getString(R.string.pack_title_194);
            case 195:
                return res.getString(R.string.pack_title_195);
            case 196:
                return res.getString(R.string.pack_title_196);
            case 197:
                return res.getString(R.string.pack_title_104);
            case 199:
                return res.getString(R.string.pack_title_199);
            case 201:
                return res.getString(R.string.pack_title_201);
            case 202:
                return res.getString(R.string.pack_title_202);
            case 203:
                return res.getString(R.string.pack_title_203);
            case 209:
                return String.format("%s 2", res.getString(R.string.pack_title_203));
            case 210:
                return res.getString(R.string.pack_title_210);
            case 211:
                return res.getString(R.string.pack_title_211);
            case 212:
                return String.format("%s 2", res.getString(R.string.pack_title_211));
            case 213:
                return res.getString(R.string.pack_title_153);
            case 214:
                return String.format("%s 3", res.getString(R.string.pack_title_211));
            case 215:
                return String.format("%s-2", res.getString(R.string.pack_title_148));
            case 216:
                return String.format("%s-2", res.getString(R.string.pack_title_82));
            case 223:
                return res.getString(R.string.pack_title_223);
            case 224:
                return res.getString(R.string.pack_title_224);
            case 225:
                return res.getString(R.string.pack_title_225);
            case 226:
                return res.getString(R.string.pack_title_226);
            case 227:
                return res.getString(R.string.pack_title_227);
            case 228:
                return res.getString(R.string.pack_title_228);
            case 230:
                return res.getString(R.string.pack_title_230);
            case 231:
                return res.getString(R.string.pack_title_231);
            case 232:
                return res.getString(R.string.pack_title_232);
            case 233:
                return res.getString(R.string.pack_title_233);
            case 237:
                return res.getString(R.string.pack_title_237);
            case 240:
                return String.format("%s - 2", res.getString(R.string.pack_title_65));
            case 241:
                return String.format("%s - 2", res.getString(R.string.pack_title_142));
            case 242:
                return PackNameFormatter.format(res.getString(R.string.pack_title_242));
            case 243:
                return res.getString(R.string.pack_title_243);
            case 266:
                return res.getString(R.string.pack_title_266);
            case 268:
                return String.format("%s 2", res.getString(R.string.pack_title_150));
            case 269:
                return String.format("%s 3", res.getString(R.string.pack_title_146));
            case 271:
                return String.format("%s 3", res.getString(R.string.pack_title_203));
            case 272:
                return String.format("%s 4", res.getString(R.string.pack_title_203));
            case 273:
                return String.format("%s 2012 - 2018", res.getString(R.string.pack_title_17));
            case 274:
                return String.format("%s 2", res.getString(R.string.pack_title_7));
            case 275:
                return res.getString(R.string.pack_title_153);
            case 276:
                return res.getString(R.string.pack_title_276);
            case 277:
                return PackNameFormatter.format(res.getString(R.string.pack_title_277));
            case 278:
                return res.getString(R.string.pack_title_278);
            case 279:
                return res.getString(R.string.pack_title_279);
            case 280:
                return res.getString(R.string.pack_title_280);
            case 283:
                return res.getString(R.string.pack_title_283);
            case 284:
                return res.getString(R.string.pack_title_284);
            case 285:
                return res.getString(R.string.pack_title_285);
            case 286:
                return res.getString(R.string.pack_title_286);
            case 287:
                return String.format("%s - %s", res.getString(R.string.pack_title_165_2), res.getString(R.string.pack_title_287_2));
            case 288:
                return String.format("%s - %s", res.getString(R.string.effect), res.getString(R.string.pack_title_287_2));
            case 289:
                return String.format("%s - %s", res.getString(R.string.smart_effect), res.getString(R.string.pack_title_287_2));
            case 292:
                return String.format("%s - %s", res.getString(R.string.frame), res.getString(R.string.pack_title_287_2));
            case 293:
                return res.getString(R.string.pack_title_287_2);
            case 294:
                return res.getString(R.string.pack_title_199);
            case 295:
                return String.format("%s - %s", res.getString(R.string.frame), res.getString(R.string.pack_title_295_2));
            case 296:
                return String.format("%s - %s", res.getString(R.string.pack_title_165_2), res.getString(R.string.pack_title_295_2));
            case 297:
                return res.getString(R.string.pack_title_297);
            case 298:
                return res.getString(R.string.pack_title_295_2);
            case 301:
                return String.format("%s - %s", res.getString(R.string.effect), res.getString(R.string.pack_title_295_2));
            case 302:
                return String.format("%s - %s", res.getString(R.string.frame), res.getString(R.string.pack_title_128));
            case 303:
                return String.format("%s - %s", res.getString(R.string.pack_title_165_2), res.getString(R.string.pack_title_128));
            case 304:
                return String.format("%s - %s", res.getString(R.string.effect), res.getString(R.string.pack_title_128));
            case 306:
                return String.format("%s - %s", res.getString(R.string.pack_title_165_2), res.getString(R.string.pack_title_306_2));
            case 309:
                return String.format("%s - %s", res.getString(R.string.effect), res.getString(R.string.pack_title_306_2));
            case 310:
                return res.getString(R.string.pack_title_9);
            case 311:
                return String.format("%s 2020", res.getString(R.string.pack_title_10));
            case 313:
                return String.format("%s - %s", res.getString(R.string.effect), res.getString(R.string.pack_title_313_2));
            case 323:
                return res.getString(R.string.pack_title_323);
            case 325:
                return String.format("%s - %s", res.getString(R.string.pack_title_313_2), PackNameFormatter.format(res.getString(R.string.pack_title_325_2)));
            case 328:
                return res.getString(R.string.pack_title_328);
            case 329:
                return String.format("%s - %s", res.getString(R.string.frame), res.getString(R.string.pack_title_329_2));
            case 343:
                return res.getString(R.string.pack_title_343);
            case 344:
                return PackNameFormatter.format(res.getString(R.string.pack_title_344));
            case 345:
                return String.format("%s - %s", res.getString(R.string.pack_title_345), res.getString(R.string.effect));
            case 346:
                return res.getString(R.string.pack_title_346);
            case 348:
                return res.getString(R.string.pack_title_348);
            case 355:
                return res.getString(R.string.pack_title_355);
            case 357:
                return res.getString(R.string.pack_title_357);
            case 360:
                return res.getString(R.string.pack_title_360);
            case 361:
                return res.getString(R.string.pack_title_361);
            case 362:
                return String.format("%s - %s", res.getString(R.string.effect), res.getString(R.string.pack_title_297));
            case 363:
                return res.getString(R.string.pack_title_363);
            case 366:
                return String.format("%s - %s", res.getString(R.string.pack_title_328), res.getString(R.string.pack_title_287_2));
            case 372:
                return String.format("%s - %s", res.getString(R.string.pack_title_328), res.getString(R.string.pack_title_306_2));
            case 373:
                return res.getString(R.string.pack_title_373);
            case 374:
                return res.getString(R.string.pack_title_374);
            case 375:
                return res.getString(R.string.pack_title_375);
            case 376:
                return res.getString(R.string.pack_title_376);
            case 377:
                return String.format("%s - %s", res.getString(R.string.pack_title_328), res.getString(R.string.pack_title_377_2));
            case 382:
                return String.format("%s - %s", res.getString(R.string.pack_title_328), res.getString(R.string.pack_title_382_2));
            case 384:
                return res.getString(R.string.pack_title_384);
            case 385:
                return res.getString(R.string.pack_title_385);
            case 386:
                return res.getString(R.string.pack_title_386);
            case 389:
                return res.getString(R.string.pack_title_389);
            case 391:
                return res.getString(R.string.pack_title_391);
            case 393:
                return res.getString(R.string.pack_title_393);
            case 394:
                return String.format("%s - %s", res.getString(R.string.pack_title_328), res.getString(R.string.pack_title_165));
            case 412:
                return PackNameFormatter.format(res.getString(R.string.pack_title_277));
            case 899:
                return res.getString(R.string.pack_title_899);
            case 900:
                return res.getString(R.string.frame);
        }
        // Reached for every id the switch doesn't return for. A non-empty PackTitles entry wins
        // over the video effect fallback and over super.
        String packName = PackTitles.getPackTitle(packId);
        if (!packName.isEmpty()) {
            return packName;
        }
        // A video effect id gets this shared title only when PackTitles has no entry for it.
        if (isVideoEffectPack(packId)) {
            return res.getString(R.string.pack_title_900_2);
        }
        return super.getPackTitle(packId);
    }

    @Override
    public void setPacksEnabled(List<PackItem> packs, boolean enabled) {
        // An empty list returns before any preference read or save.
        if (packs.isEmpty()) {
            return;
        }
        List<PackItem> withoutProductType = (List<PackItem>) packs.stream()
                .filter(this::lacksProductTypeOf)
                .collect(Collectors.toCollection(ArrayList::new));
        List<PackItem> withProductType = (List<PackItem>) packs.stream()
                .filter(this::hasProductTypeOf)
                .collect(Collectors.toCollection(ArrayList::new));
        if (withProductType.isEmpty()) {
            enabled = !AppCore.getPreferences().getBoolean("FC_STATE") && enabled;
            for (PackItem pack : withoutProductType) {
                pack.setLocked(enabled);
            }
            updatePacks(withoutProductType);
        } else {
            for (PackItem pack : withProductType) {
                pack.setLocked(enabled);
            }
            updatePacks(withProductType);
        }
    }

    @Override
    public List<Integer> getAvailableIds() {
        List<Integer> availableTypeIds = new ArrayList<>();
        for (int typeId : CollectionType.getAllTypes()) {
            switch (typeId) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 10:
                case 11:
                    availableTypeIds.add(typeId);
            }
        }
        return availableTypeIds;
    }

    @Override
    public String[] getTypeNames(Resources resources) {
        List<String> names = new ArrayList<String>();
        for (int typeId : CollectionType.getAllTypes()) {
            switch (typeId) {
                case 1:
                    names.add(resources.getString(R.string.effect));
                    break;
                case 2:
                    names.add(resources.getString(R.string.pip_effect));
                    break;
                case 3:
                    names.add(resources.getString(R.string.frame));
                    break;
                case 4:
                    names.add(resources.getString(R.string.sticker));
                    break;
                case 5:
                    names.add(resources.getString(R.string.texture));
                    break;
                case 7:
                    names.add(resources.getString(R.string.background));
                    break;
                case 10:
                    names.add(resources.getString(R.string.brush_packs));
                    break;
                case 11:
                    names.add(resources.getString(R.string.smart_effect));
            }
        }
        String[] typeNames = new String[names.size()];
        names.toArray(typeNames);
        return typeNames;
    }

    @Override
    public String getTypeName(int packId) {
        switch (findTypeById(packId)) {
            case 1:
            case 2:
                return "Effects";
            case 3:
                return "Frames";
            case 5:
            case 7:
                return "Textures";
            case 4:
                return "Stickers";
            case 8:
                return "Fonts";
            default:
                return "";
        }
    }

    @Override
    public int[] getTypeIds() {
        return getDependentIds(14);
    }

    /**
     * Builds the visible id list: it drops unknown ids, packs that are both installed and
     * external, locked packs when forAdapter is true, and ids already in orderedIds. Duplicate ids
     * in the input are kept. The random generator is seeded with the current time, so the order of
     * unpromoted ids changes between calls.
     */
    public Vector<Integer> filterAndSortIds(int[] ids, boolean forAdapter, final int[] promo) {
        final Random rand = new Random(System.currentTimeMillis());
        Vector<Integer> res = new Vector<>();
        for (int packId : ids) {
            PackItem p = getPack(packId);
            // The && binds tighter than ||, so the locked test applies only when forAdapter is
            // true.
            if (p == null || (p.isInstalled() && p.isExternal()) || forAdapter && p.isLocked()) {
                continue;
            }
            if (orderedIds.indexOf(packId) == -1) {
                res.addElement(packId);
            }
        }
        // Promoted ids go to the front after the reverse below, the rest are shuffled
        Collections.shuffle(res, rand);
        // Sorts by descending promo index, with unpromoted ids given rank promo.length.
        // Collections.sort is stable, so ties keep their shuffled order. Example: promo {7, 3} and
        // shuffled [5, 3, 9, 7] give ranks 2, 1, 2, 0, sort to [5, 9, 3, 7], and reverse to [7, 3,
        // 9, 5].
        Collections.sort(res, new Comparator<Integer>() {
            @Override
            public int compare(Integer packId1, Integer packId2) {
                int rank1 = promo.length;
                int rank2 = promo.length;
                // Walks downward so the lowest index wins when an id appears twice in promo.
                for (int i = promo.length - 1; i >= 0; i--) {
                    if (packId1 == promo[i]) {
                        rank1 = i;
                    }
                    if (packId2 == promo[i]) {
                        rank2 = i;
                    }
                }
                return Integer.compare(rank2, rank1);
            }
        });
        Collections.reverse(res);
        return res;
    }

    /**
     * Null or empty input keeps the old map. The new map is built outside the lock and swapped in
     * under it, so readers never see a half-filled map. Example: ids [5, 6, 7] of content types 3,
     * 3 and 1 give {14: [5, 6, 7], 3: [5, 6], 1: [7]}. Ids with no registered pack are left out.
     */
    public void rebuildCategoryMap(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) return;
        List<PackItem> items = new ArrayList<>();
        for (Integer id : ids) {
            PackItem item = getPack(id);
            if (item != null) {
                items.add(item);
            }
        }
        List<Integer> idsByType = new ArrayList<>();
        Map<Integer, List<Integer>> idsByTypeMap = new HashMap<>();
        idsByTypeMap.put(14, idsByType);
        for (PackItem item : items) {
            int type = item.getContentType();
            List<Integer> value = idsByTypeMap.get(type);
            if (value == null) {
                value = new ArrayList<>();
                idsByTypeMap.put(type, value);
            }
            value.add(item.getPackId());
            idsByType.add(item.getPackId());
        }
        synchronized (categoryIdsByType) {
            categoryIdsByType.clear();
            categoryIdsByType.putAll(idsByTypeMap);
        }
    }

    @Override
    public int getTitleResId(int packId) {
        switch (packId) {
            case 0:
                return R.string.pack_heading_0;
            case 1:
                return R.string.pack_heading_1;
            case 2:
                return R.string.pack_heading_2;
            case 4:
                return R.string.pack_heading_4;
            case 103:
                return R.string.pack_heading_103;
        }

        Integer typeId = typeById.get(packId);
        if (typeId != null) {
            switch (typeId) {
                case 0:
                    return PackTitles.getPackTitleResId(packId);
                case 1:
                    return R.string.effects;
                case 2:
                    return R.string.pip_effects;
                case 3:
                    return R.string.frames;
                case 10:
                    return R.string.brushes;
                case 11:
                    return R.string.smart_effects;
                case 21:
                    return R.string.video_effects;
            }
        }
        return super.getTitleResId(packId);
    }

    @Override
    public String getPackFileName(int packId) {
        if (packId == 4 || packId == 2) {
            return "packages/ps_pro.jpg";
        }
        PackItem pack = getPack(packId);
        if (pack != null) {
            return "packages/" + pack.getSku() + ".jpg";
        } else if (packId == -10) {
            return "packages/avatars.jpg";
        } else if (packId == -11) {
            return "packages/pipcamera.jpg";
        } else {
            return "packages/ps_pro.jpg";
        }
    }

    @Override
    public Uri getPackPreviewUri(int packId) {
        PackItem pack = getPack(packId);
        return Uri.parse(pack != null ? AppCore.getApiClient().resolvePackUrl(pack) : "");
    }

    @Override
    public String getPackDescription(int packId) {
        if (updatePackType(packId, 17)) {
            return AppCore.getAppContext().getString(R.string.art_text);
        } else if (updatePackType(packId, 21)) {
            return AppCore.getAppContext().getString(R.string.video_effect);
        }
        return super.getPackDescription(packId);
    }

    /**
     * The pack item must be a PackageDescriptor, or the cast throws ClassCastException. A
     * missing pack gives an empty array.
     */
    @Override
    public String[] getPackPreviewNames(int packId) {
        PackItem item = getPack(packId);
        if (item == null) {
            return new String[0];
        }
        return ((PackageDescriptor) item.getItem()).fileNames;
    }

    @Override
    public Vector<Integer> getPackIdsWithFlag(int[] items, boolean forAdapter) {
        int typeId = 14;
        if (items.length > 0) {
            int minLength = Math.min(5, items.length);
            typeId = findTypeById(items[0]);
            for (int i = 1; i < minLength; i++) {
                if (typeId != findTypeById(items[i])) {
                    typeId = 14;
                    break;
                }
            }
        }
        return filterAndSortIds(items, forAdapter, getDependentIds(typeId));
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        addDynamicIds();
        migrateInstalledPacks();
        addFilterPacks();
        addPacks(packs);
        syncInstalledPacks();
    }

    @Override
    public boolean isPackAvailableInStore(int packId) {
        Timber.d("::::isPackAvailableToUse...");
        PackItem pack = getPack(packId);
        String dir = null;
        if (pack == null) {
            Timber.e(new NullPointerException(ColorizeStringConstants.packNotExistsError), "::::Pack doesn't exists: packId %s", packId);
            return false;
        }
        try {
            dir = resolvePackPath(pack);
            File packDir = new File(dir);
            if (!packDir.exists()) {
                throw new Exception("Pack dir doesn't exists");
            } else if (!packDir.canRead()) {
                throw new Exception("Can't read from pack directory");
            }
            String filename = null;

            PackageDescriptor descriptor = (PackageDescriptor) pack.getItem();
            // Poster packs are checked only through their descriptor's isValid. An invalid
            // descriptor also clears that package's cache before failing.
            if (isPosterPack(packId)) {
                if (!descriptor.isValid()) {
                    ((PostersPackage) pack).resetCache();
                    throw new Exception("Style doesn't exits");
                }
            } else {
                if (descriptor instanceof VideoEffectPackageDescriptor) {
                    filename = ((VideoEffectPackageDescriptor) descriptor).getFile();
                } else {
                    // Only the first preview name is checked. An empty array throws
                    // ArrayIndexOutOfBoundsException, which the catch below turns into false.
                    String[] packNames = getPackPreviewNames(packId);
                    filename = packNames[0];
                }

                File packFile = new File(dir, filename);
                if (!packFile.exists()) {
                    throw new Exception("Pack file doesn't exits");
                } else if (!packFile.canRead()) {
                    throw new Exception("Can't read pack file");
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "::::Error:  data_dir %s, save_on_sdcard %s, " +
                    "packId %s, installed %s", FileIOTools.getDataDirSafe(AppCore.getAppContext()), AppCore.getPreferences().getInt("SAVE_ON_SDCARD2"), packId, pack.isInstalled());
            pack.setInstalled(false);
            return false;
        }
        Timber.d("::::YES");
        return true;
    }

    public void setPosterPackIds(final int[] ids) {
        // A null array is ignored. The update runs when nothing is stored yet or when the contents
        // differ, so setting {1000001} twice does nothing the second time. The caller's array is
        // stored as it is, without a copy.
        if (ids != null && (posterIds.length == 0 || !Arrays.equals(posterIds, ids))) {
            posterIds = ids;
            List<Integer> idsList = new ArrayList<>();
            PackItem item;
            for (int id : ids) {
                item = getPack(id);
                // Only unknown ids get a new unlocked PostersPackage of content type 18. Packs
                // already registered keep their state. Every id, new or not, is appended to
                // activeIds.
                if (item == null) {
                    item = new PostersPackage(id);
                    item.setLocked(false);
                    item.setContentType(18);
                    addPack(item);
                }
                idsList.add(id);
            }
            activeIds.addAll(idsList);
        }
    }

    @Override
    public boolean updatePackType(int packId, int typeId) {
        if (typeId == 19) {
            return super.updatePackType(packId, 3) && isAllowedInStore(packId);
        }
        return super.updatePackType(packId, typeId);
    }

    public void setFramePackIds(final int[] ids) {
        // Works like setPosterPackIds, but new packs get content type 17 and, when the data source
        // is open, copy their installed flag and description from the stored pack with the same
        // id.
        if (ids != null && (framePosterIds.length == 0 || !Arrays.equals(framePosterIds, ids))) {
            List<Integer> idsList = new ArrayList<>();
            framePosterIds = ids;
            PackItem item;
            for (int id : ids) {
                item = getPack(id);
                if (item == null) {
                    item = new PostersPackage(id);
                    item.setLocked(false);
                    item.setContentType(17);
                    if (AppCore.getDataSource().isOpen()) {
                        PackItem localItem = (PackItem) AppCore.getDataSource().getPack(id);
                        if (localItem != null) {
                            item.setInstalled(localItem.isInstalled());
                            item.setDescription(localItem.getDescription());
                        }
                    }
                    addPack(item);
                }
                idsList.add(id);
            }
            activeIds.addAll(idsList);
        }
    }

    @Override
    public PackItem createPack(int packId, String url, String sku) {
        return createPackWithVersion(packId, url, sku, 14);
    }

    @Override
    public boolean isPackHidden(int packId) {
        for (int id : excludedIds) {
            if (id == packId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PackItem createPackWithVersion(int packId, String url, String name, int version) {
        PackItem pack = new PSPackage(packId, url, name, 0);
        pack.setContentType(version);
        return pack;
    }

    /**
     * Shuffles at most the first five ids in place through a subList view, so the new order stays
     * in the map and reaches getDependentIds. Example: a list of 3 ids shuffles all 3. Returns
     * false when the category is absent or empty.
     */
    public boolean shuffleCategoryTop(int category) {
        synchronized (categoryIdsByType) {
            List<Integer> ids = categoryIdsByType.get(category);
            if (ids == null || ids.isEmpty()) {
                return false;
            }
            Collections.shuffle(ids.subList(0, Math.min(5, ids.size())));
            return true;
        }
    }

    @Override
    public void savePack(PackItem pack) {
        AppCore.getDataSource().savePack(pack);
    }

    @Override
    public void updatePacks(List<PackItem> pack) {
        AppCore.getDataSource().updatePacks(pack);
    }

    @Override
    public boolean isOfferAvailable(int packId) {
        boolean result = false;
        for (PackItem p : packs) {
            if (p.getPackId() == packId) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public int[] getDependentIds(int typeId) {
        int[] result = null;
        synchronized (categoryIdsByType) {
            if (categoryIdsByType.isEmpty() || !categoryIdsByType.containsKey(typeId)) {
                return new int[0];
            }

            List<Integer> list = new ArrayList<>();
            if (typeId == 14) {
                list.addAll(categoryIdsByType.get(typeId));
            } else {
                List<PackItem> packs = getPacksOfType(typeId);
                Iterator<PackItem> iterator = packs.iterator();
                List<Integer> ids = categoryIdsByType.get(typeId);
                for (int id : ids) {
                    while (iterator.hasNext()) {
                        if (id == iterator.next().getPackId()) {
                            list.add(id);
                            // Removing the match keeps the tail loop from adding the same pack
                            // again. The iterator is then rebuilt so the next mapped id scans from
                            // the start of the list.
                            iterator.remove();
                            break;
                        }
                    }
                    iterator = packs.iterator();
                }
                for (PackItem pack : packs) {
                    list.add(pack.getPackId());
                }
            }
            result = new int[list.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = list.get(i);
            }
        }
        return result;
    }

    @Override
    public List<PackItem> loadPacks(int packId) {
        int type = findTypeById(packId);
        int ids[] = getPackIds(type);
        List<PackItem> packs = new ArrayList<PackItem>();
        if (ids != null) {
            Vector<Integer> flaggedIds = getPackIdsWithFlag(ids, false);

            if (!flaggedIds.isEmpty()) {
                while (packs.size() < 4 && !flaggedIds.isEmpty()) {
                    int tempId = flaggedIds.remove(0);
                    if (tempId == packId) {
                        continue;
                    }
                    packs.add(getPack(tempId));
                }
            }
        }
        return packs;
    }

    @Override
    public boolean isPacksFree() {
        return  isDefaultPack(7777) &&
                isDefaultPack(7778) &&
                isDefaultPack(7779) &&
                isDefaultPack(7780);
    }

    @Override
    public boolean isPackDataLoaded() {
        return  getPack(7777) != null ||
                getPack(7778) != null ||
                getPack(7779) != null ||
                getPack(7780) != null;
    }

    @Override
    public void onPacksLoaded(List<PackItem> packs) {
        addPacks(packs);
        synchronized (this) {
            if (!ready.get()) {
                onLoaded();
                ready.set(true);
                notifyListeners();
            }
        }
        // Only an empty list triggers renaming. A built-in pack takes its resolved title unless
        // that title is empty or made only of digits. Example: "2018" reduces to "" after removing
        // digits and is skipped.
        if (packs.isEmpty()) {
            for (PackItem packItem : this.packs) {
                String renamedTitle = getPackTitle(packItem.getPackId());
                if (!renamedTitle.equals(packItem.getName()) &&
                        !renamedTitle.replaceAll("[0-9]", "").isEmpty()) {
                    packItem.setName(renamedTitle);
                }
            }
        }
    }

    @Override
    public Collection<PackItem> getPackCollection(int typeId) {
        if (typeId == 1) {
            return getPacksFromArray(featuredIds);
        }
        if (isArtCollageCategory(typeId)) {
            return getPacksFromIds(((ArtCollageCategoryPackage) getPack(typeId)).getCategoryPackIds());
        }
        return super.getPackCollection(typeId);
    }

    @Override
    public void onPacksRemoved(List<PackItem> packs) {
        addPacks(packs);
        boolean freeState = isPacksFree();
        for (PackItem pack : packs) {
            pack.setLocked(freeState && pack.isLocked());
        }
    }
}
