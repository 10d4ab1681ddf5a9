/*
 * Keeps the in-memory catalog of content packs, keyed by integer id, and answers questions about
 * them: which category an id belongs to, its display name, description, image path, install and
 * lock state, and the order in which store listings show packs. A single lazily created instance
 * builds the catalog in initPacks from hard-coded entries. It then copies installed, was-installed
 * and locked state from PackManager rows, and finally sets every pack's lock from the freeSkus
 * list. The ids walked by getAllPacks come separately, from numeric asset descriptor names.
 * Changes go back to the database through persistPack, which also takes an unlocked pack's SKU off
 * freeSkus.
 */
package com.ixlevia.telmelix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.db.PackManager;
import com.ixlevia.telmelix.utils.config.ConfigSnapshot;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class PackagesStore {
    /**
     * The comparator in getSortedPackIdsWith puts these ids at the head of store listings. The ids
     * come from several categories (PIP effects 111, 113 and 124, stickers 112 and 123, decor 114,
     * 115 and 125, effect 119, background 122), so being listed here says nothing about an id's
     * category.
     */
    public final static int[] PRIORITY_PACKS = {111, 112, 113, 114, 115, 122, 119, 123, 124, 125};
    public final static int[] PROMO_PACKS = {20, 8, 32, 113, 19, 85, 83, 125};
    /**
     * isFramePack also accepts LOCAL_PACKS. getPackIdsForType, getFirstAvailablePackId and
     * getRelatedPackIds use only this table, so ids -10001 and 59 count as frames but never appear
     * in frame listings.
     */
    public final static int[] FRAME_PACKS = {3, 6, 8, 9, 17, 32, 33, 34, 36, 39, 42, 52, 53, 56, 91};
    // local packs
    private final static int[] LOCAL_PACKS = {-10001, 59};
    /**
     * Holds exactly the ids of FREE_TEXTURE_PACKS plus those of BACKGROUND_PACKS. isTexturePack
     * and getContentType therefore class every background id as a texture, and the three tables
     * must be edited together to stay that way.
     */
    public final static int[] TEXTURE_PACKS = {15, 20, 26, 27, 29, 22, 37, 41, 44, 46, 47, 51, 54, 60, 61, 70, 73, 83, 94, 99, 102, 109, 122};
    public final static int[] FREE_TEXTURE_PACKS = {15, 20, 26, 27, 29, 60, 61};
    /**
     * Shares no id with PIP_EFFECT_PACKS, FRAME_PACKS or any other category table tested by
     * getContentType. Each listed id therefore maps to exactly one ContentType, whatever order
     * that method tests the tables in.
     */
    public final static int[] EFFECT_PACKS = {7, 10, 13, 18, 19, 23, 24, 38, 48, 64, 72, 95, 97, 100, 104, 119};
    public final static int[] PIP_EFFECT_PACKS = {63, 65, 67, 68, 74, 75, 82, 85, 98, 111, 113, 124};
    /**
     * Holds exactly the ids of EFFECT_PACKS and PIP_EFFECT_PACKS together, in ascending order.
     * Nothing in this class keeps the three tables in step, so they are only equal as long as they
     * are edited by hand together.
     */
    final static int[] ALL_EFFECT_PACKS = {7, 10, 13, 18, 19, 23, 24, 38, 48, 63, 64, 65, 67, 68, 72, 74, 75, 82, 85, 95, 97, 98, 100, 104, 111, 113, 119, 124};
    public final static int[] STICKER_PACKS = {12, 14, 21, 25, 40, 49, 50, 55, 57, 58, 66, 69, 71, 77, 86, 87, 90, 93, 101, 105, 108, 112, 123};
    /**
     * FONTS is left out of getDisplayContentTypes and getContentTypeNames, so these ids appear in
     * listings only through getPackIdsForType(FONTS) or getRelatedPackIds.
     */
    public final static int[] FONT_PACKS = {16, 28, 30, 31, 35, 45, 76, 43, 89};
    public final static int[] BACKGROUND_PACKS = {22, 37, 41, 44, 46, 47, 51, 54, 70, 73, 83, 94, 99, 102, 109, 122};
    public final static int[] DECOR_PACKS = {81, 80, 79, 78, 84, 88, 92, 96, 106, 107, 110, 114, 115, 125};
    /**
     * Only getContentType and isBigDecorPack read this table. getPackIdsForType returns an empty
     * array for BIG_DECOR, getPackKind returns an empty string for 103, and getRelatedPackIds
     * finds no group for it.
     */
    private final static int[] BIG_DECOR_PACKS = {103};

    /**
     * Each of these five initializers calls isLargeMemoryDevice while the class is being loaded.
     * PSApplication must therefore already have an instance when PackagesStore is first touched,
     * and the larger figure applies on devices with a large memory class of at least 256 MB.
     * initPacks reads these sizes for packs 38, 63, 74, 75 and 82, whose package names get the
     * matching "hr" or "lr" suffix.
     */
    private final static int EFFECT8_SIZE = isLargeMemoryDevice() ? 5589578 : 1318866;
    private final static int EFFECT11_SIZE = isLargeMemoryDevice() ? 13105195 : 2130155;
    private final static int EFFECT17_SIZE = isLargeMemoryDevice() ? 14665952 : 3971927;
    private final static int EFFECT18_SIZE = isLargeMemoryDevice() ? 12206025 : 3431533;
    private final static int EFFECT19_SIZE = isLargeMemoryDevice() ? 12696649 : 4079548;

    /**
     * Filled by loadPackIds from asset file names, in the order the asset listing returns them.
     * getAllPacks walks this list rather than packsById, so an asset id with no catalog entry
     * yields a null element there.
     */
    private Vector<Integer> packIds;
    /**
     * Filled once by initPacks and never cleared. Every category helper that calls getPack on a
     * table id depends on that id having an entry here.
     */
    private Hashtable<Integer, PackInfo> packsById;

    /**
     * Live list read by isFreeSku. At the end of initPacks a catalog pack is locked exactly when
     * its SKU is still in this list. SKUs are taken out when the database shows the pack unlocked,
     * when the subscription is active, or when persistPack sees the pack unlocked.
     */
    private Vector<String> freeSkus;
    private Vector<String> subscriptionSkus;
    /**
     * Copy of freeSkus taken before initPacks removes anything, so it keeps the full starting list
     * while freeSkus shrinks.
     */
    private Vector<String> defaultFreeSkus;

    /**
     * Set only by getInstance, after the constructor returns.
     */
    private static PackagesStore instance;

    private static boolean initialized = true;

    /**
     * The null check is true for every new object, because the fields start out null. The order
     * matters: addDefaultFreeSkus fills freeSkus, the snapshot is copied, and only then does
     * initPacks trim freeSkus. loadPackIds must run before migrateInstalledFlags, because
     * migrateInstalledFlags goes through getAllPacks, which walks packIds.
     */
    PackagesStore() {
        if (packsById == null) {
            packsById = new Hashtable<>();
            freeSkus = new Vector<>();
            subscriptionSkus = new Vector<>();
            addDefaultFreeSkus();
            // Copied at this point so that getFreeSkus reports the starting list, not the one
            // initPacks is about to trim.
            defaultFreeSkus = new Vector<>(freeSkus);
            initPacks();
        }

        loadPackIds();
        migrateInstalledFlags();
    }

    /**
     * The first call runs the constructor, which reads the pack database, the settings and the
     * asset listing. Later calls return the same object.
     */
    public static PackagesStore getInstance() {
        if (instance == null) {
            instance = new PackagesStore();
        }
        return instance;
    }

    /**
     * Every character that is not a digit is stripped from each descriptor file name, and whatever
     * digits remain are joined into an id. For example, "pack_12.json" gives 12, while "pack2_v3"
     * gives 23. A name with no digits leaves an empty string, and parseInt rejects it. If the
     * asset listing throws IOException, packIds stays the empty vector assigned just before the
     * try.
     */
    private void loadPackIds() {
        packIds = new Vector<>();
        try {
            String[] list = PSApplication.getInstance().getAssets().list("pack_descriptors");
            for (String fileName : list) {
                try {
                    int id = Integer.parseInt(fileName.replaceAll("[^0-9]", ""));
                    packIds.add(id);
                } catch (NumberFormatException e) {
                    // descriptor name without a numeric id is skipped
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Clears the installed flag and the progress of every installed pack, writing each one through
     * persistPack. The was-installed flag and the lock state are left as they are. The loop calls
     * isInstalled on each element, so it relies on getAllPacks returning no null entry.
     */
    void resetInstalledPacks() {
        Vector<PackInfo> packs = getAllPacks();
        for (int i = 0; i < packs.size(); i++) {
            PackInfo pack = packs.elementAt(i);
            if (pack.isInstalled()) {
                pack.setInstalled(false);
                pack.setProgress(0);
                persistPack(pack);
            }
        }
    }

    /**
     * getLargeMemoryClass reports the large-heap memory class in megabytes, so the test is true on
     * devices that give a large-heap app 256 MB or more. A new ActivityManager lookup is made on
     * every call, including the five static size initializers and the five calls in initPacks.
     */
    static boolean isLargeMemoryDevice() {
        ActivityManager am = (ActivityManager) PSApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getLargeMemoryClass() >= 256;
    }

    /**
     * These four ids are the PIP effect packs whose package names get the "lr" or "hr" suffix in
     * initPacks.
     */
    static boolean isSpecialPipPack(int packId) {
        switch (packId) {
            case 82:
            case 75:
            case 74:
            case 63:
                return true;

            default:
                return false;
        }
    }

    /**
     * Hands the pack to PackManager's addPack as it is. Unlike persistPack, it does not touch
     * freeSkus or the advertising setting.
     */
    static void savePack(PackInfo pack) {
        PackManager.getInstance().addPack(pack);
    }

    /**
     * When the pack is unlocked, its SKU is first removed from the live freeSkus list. From then
     * on isFreeSku is false for it, and a rebuilt catalog would treat it as unlocked. The locked
     * value written depends on the SHOW_ADMOB_BANNER setting. When the setting is true, the pack's
     * default lock is stored; otherwise its current lock is stored. This goes through getInstance,
     * so the first call creates the store.
     */
    public static void persistPack(PackInfo pack) {
        if (!pack.isLocked()) {
            if (getInstance().isFreeSku(pack.getSku())) {
                getInstance().removeFreeSku(pack.getSku());
            }
        }

        boolean isShowAdsBanner = PSApplication.getInstance().getSettings().getBoolean("SHOW_ADMOB_BANNER");

        PackManager.getInstance().updatePack(pack.getId(),
                pack.getUrl(),
                pack.getSku(),
                pack.getSize(),
                pack.isInstalled(),
                isShowAdsBanner ? pack.isDefaultLocked() : pack.isLocked(),
                pack.getProgress());
    }

    /**
     * Returns null for any id that initPacks did not add.
     */
    public PackInfo getPack(int id) {
        return packsById.get(id);
    }

    /**
     * An unknown id counts as unlocked here, because the null check short-circuits to false.
     */
    public boolean isPackLocked(int id) {
        PackInfo pack = getPack(id);
        return pack != null && pack.isLocked();
    }

    public boolean isInstalled(int id) {
        final PackInfo pack = getPack(id);
        return pack != null && pack.isInstalled();
    }

    /**
     * Matches on SKU, not on package name. For pack 38 the SKU is "seffects8", while the package
     * name is "seffects8hr" or "seffects8lr", and only the SKU matches. Hashtable enumeration
     * order is not defined, so if two entries shared a SKU, either one could come back. With no
     * match the result is null.
     */
    public PackInfo getPackBySku(String sku) {
        for (Enumeration<PackInfo> e = packsById.elements(); e.hasMoreElements();) {
            PackInfo pack = e.nextElement();
            if (pack.getSku().equals(sku)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * Linear scan of the table, so a call costs at most the length of the group, for example 23
     * comparisons for STICKER_PACKS.
     */
    public static boolean containsPack(int[] groupIds, int packId) {
        for (int id : groupIds) {
            if (id == packId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStickerPack(int packId) {
        return containsPack(STICKER_PACKS, packId);
    }

    public static boolean isDecorPack(int packId) {
        return containsPack(DECOR_PACKS, packId);
    }

    private static boolean isBigDecorPack(int packId) {
        return containsPack(BIG_DECOR_PACKS, packId);
    }

    /**
     * The only category test that checks two tables, adding the local frame ids -10001 and 59.
     */
    public static boolean isFramePack(int packId) {
        return containsPack(FRAME_PACKS, packId) || containsPack(LOCAL_PACKS, packId);
    }

    public static boolean isEffectPack(int packId) {
        return containsPack(EFFECT_PACKS, packId);
    }

    public static boolean isPipEffectPack(int packId) {
        return containsPack(PIP_EFFECT_PACKS, packId);
    }

    public static boolean isFontPack(int packId) {
        return containsPack(FONT_PACKS, packId);
    }

    public static boolean isTexturePack(int packId) {
        return containsPack(TEXTURE_PACKS, packId);
    }

    public static boolean isBackgroundPack(int packId) {
        return containsPack(BACKGROUND_PACKS, packId);
    }

    public static boolean isFreeTexturePack(int packId) {
        return containsPack(FREE_TEXTURE_PACKS, packId);
    }

    /**
     * The tables tested here do not overlap, so the order of the tests only decides the fallback.
     * For example, 122 is a texture and a background and yields TEXTURES. 103 yields BIG_DECOR.
     * Ids 1, 2 and 7777 are in no table and yield UNKNOWN. No id ever yields FILTERS.
     */
    public static ContentType getContentType(int packId) {
        return isEffectPack(packId) ? ContentType.EFFECTS :
                isFramePack(packId) ? ContentType.FRAMES :
                        isPipEffectPack(packId) ? ContentType.PIP_EFFECTS :
                                isTexturePack(packId) ? ContentType.TEXTURES :
                                        isFontPack(packId) ? ContentType.FONTS :
                                                isStickerPack(packId) ? ContentType.STICKERS :
                                                        isDecorPack(packId) ? ContentType.DECOR :
                                                                isBigDecorPack(packId) ? ContentType.BIG_DECOR : ContentType.UNKNOWN ;
    }


    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * the table for the whole class. TEXTURES includes every background id. BIG_DECOR, FILTERS and
     * UNKNOWN get a new empty array.
     */
    public static int[] getPackIdsForType(ContentType contentType) {
        switch (contentType) {
            case PIP_EFFECTS:
                return PIP_EFFECT_PACKS;

            case EFFECTS:
                return EFFECT_PACKS;

            case FRAMES:
                return FRAME_PACKS;

            case STICKERS:
                return STICKER_PACKS;

            case TEXTURES:
                return TEXTURE_PACKS;

            case FONTS:
                return FONT_PACKS;

            case DECOR:
                return DECOR_PACKS;

            default:
                return new int[0];
        }
    }

    /**
     * The list follows enum declaration order: EFFECTS, PIP_EFFECTS, FRAMES, STICKERS, TEXTURES,
     * DECOR, BIG_DECOR.
     */
    public static List<ContentType> getDisplayContentTypes() {
        List<ContentType> list = new ArrayList<>();
        for (ContentType contentType : ContentType.values()) {
            if (contentType != ContentType.UNKNOWN && contentType != ContentType.FILTERS && contentType != ContentType.FONTS) {
                list.add(contentType);
            }
        }
        return list;
    }

    /**
     * Also follows enum declaration order and yields six names: effects, PIP effects, frames,
     * stickers, texture and decor. FILTERS, FONTS, BIG_DECOR and UNKNOWN add no entry, so the
     * names line up by index with getDisplayContentTypes only for its first six types.
     */
    public static String[] getContentTypeNames(Resources res) {
        List<String> list = new ArrayList<>();
        for (ContentType contentType : ContentType.values()) {
            switch (contentType) {
                case EFFECTS:
                    list.add(res.getString(R.string.effects));
                    break;

                case PIP_EFFECTS:
                    list.add(res.getString(R.string.effects_pip));
                    break;

                case FRAMES:
                    list.add(res.getString(R.string.frames));
                    break;

                case STICKERS:
                    list.add(res.getString(R.string.stickers));
                    break;

                case TEXTURES:
                    list.add(res.getString(R.string.texture));
                    break;

                case DECOR:
                    list.add(res.getString(R.string.decor));
                    break;
            }
        }
        String[] names = new String[list.size()];
        list.toArray(names);
        return names;
    }

    public static void onPackChanged(PackInfo pack) { }

    /**
     * A new vector each call, in asset listing order. An element is null for any asset id that has
     * no catalog entry, and callers that dereference elements depend on there being none.
     */
    public Vector<PackInfo> getAllPacks() {
        Vector<PackInfo> packs = new Vector<>();
        for (int id : packIds) {
            packs.addElement(getPack(id));
        }
        return packs;
    }

    /**
     * Stops at the first installed pack. It dereferences every element, so it relies on
     * getAllPacks having no null entry.
     */
    boolean hasInstalledPack() {
        Vector<PackInfo> packs = getAllPacks();
        for (int i = 0; i < packs.size(); i++) {
            PackInfo pack = packs.elementAt(i);
            if (pack.isInstalled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts over the asset-listed ids only, so catalog entries without a descriptor file, such as
     * the local frames or 7777, are not counted unless an asset name also carries their id.
     */
    int countInstalledPacks() {
        int i = 0;
        Vector<PackInfo> packs = getAllPacks();
        for (int j = 0; j < packs.size(); j++) {
            if (packs.elementAt(j).isInstalled()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Returns true at the first id whose pack is not installed, and false for an empty array.
     * Every id passed in must have a catalog entry, because getPack's result is dereferenced
     * directly.
     */
    public boolean hasUninstalledPack(int[] categoryPackIds) {
        for (int packId : categoryPackIds) {
            if (!getPack(packId).isInstalled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an Android asset URI on the path from getPackImagePath.
     */
    public static Uri getPackUri(int packId) {
        return Uri.parse("file:///android_asset/" + getPackImagePath(packId));
    }

    /**
     * Ids 4 and 2 always get the fallback image, even though both have catalog entries. Any other
     * id with an entry gets its SKU as the file name, for example 12 gives
     * "packages/stickers1_1.jpg". An unknown id also gets the fallback.
     */
    public static String getPackImagePath(int packId) {
        if (packId == 4 || packId == 2) {
            return "packages/ps_pro.jpg";
        }
        else {
            PackInfo pack = getInstance().getPack(packId);
            if (pack != null) {
                return "packages/" + pack.getSku() + ".jpg";
            }
            else {
                return "packages/ps_pro.jpg";
            }
        }
    }

    /**
     * On any failure the pack is only marked uninstalled in memory; nothing is persisted. A
     * missing pack dir, an unreadable dir, a missing first pack file, an unreadable first pack
     * file, or any exception from the pack manager's file names all count as failure. An unknown id is logged and
     * returns false without touching any state. For pack 12 the checked dir is the data dir plus
     * "/stickers1_1".
     */
    public static boolean verifyPackInstalled(int packId) {
        PackInfo pack = getInstance().getPack(packId);
        if (pack == null) {
            // The id is attached to the crash report before the exception is logged, so the report
            // carries it.
            Crashlytics.setInt("packId", packId);
            Crashlytics.logException(new NullPointerException("Pack doesn't exists"));
            return false;
        }
        else {
            try {
                String dataDirPath = FileIOTools.getDataDir(PSApplication.getInstance().getApplicationContext());
                // The directory is named by the SKU, not the package name. For pack 38,
                // "seffects8" is checked, whatever "hr" or "lr" suffix its package name carries.
                String packDirPath = dataDirPath + "/" + pack.getSku();

                File packDir = new File(packDirPath);
                if (!packDir.exists()) {
                    Crashlytics.setString("pack_dir", packDirPath);
                    throw new Exception("Pack dir doesn't exists");
                }

                if (!packDir.canRead()) {
                    throw new Exception("Can't read from pack directory");
                }

                // Only the first preview name is checked. An empty array makes packFiles[0] throw,
                // and the catch below handles that like any other failure.
                String[] packFiles = AppCore.getPackManager().getPackPreviewNames(packId);
                File packFile = new File(packDirPath, packFiles[0]);

                if (!packFile.exists()) {
                    throw new Exception("Pack file doesn't exits");
                }
                else if (!packFile.canRead()){
                    throw new Exception("Can't read pack file");
                }
            } catch (Exception e) {
                // The report gets the data directory from the Safe variant, the sdcard setting,
                // and the installed flag as it was before the next lines clear it. Moving
                // setInstalled(false) above these calls would always log false.
                Crashlytics.setString("data_dir", FileIOTools.getDataDirSafe(PSApplication.getInstance().getApplicationContext()));
                Crashlytics.setInt("save_on_sdcard", PSApplication.getInstance().getSettings().getInt("SAVE_ON_SDCARD"));
                Crashlytics.setInt("packId", packId);
                Crashlytics.setBool("installed", pack.isInstalled());
                Crashlytics.logException(e);
                pack.setInstalled(false);
                return false;
            }
            return true;
        }
    }

    /**
     * The four excluded ids are catalog entries that initPacks adds already installed. The local
     * frames -10001 and 59 and the subscription entry 7777 are added installed as well, but still
     * count as non-system here.
     */
    public static boolean isNonSystemPack(int packId) {
        return packId != 1 && packId != 2 && packId != 4 && packId != 62;
    }

    /**
     * Resolves the string from the caller's Context, unlike getPackName, which uses the
     * application's resources. Many ids share one resource, for example 55 and 69 reuse the string
     * for 25, and 32 and 52 reuse the string for 8. Changing a resource therefore changes every
     * pack mapped to it. Ids with no case, such as 7777, 59 or -10001, get an empty string.
     */
    public static String getPackDescription(int packId, Context context) {
        Resources r = context.getResources();
        String description;
        switch(packId) {
            case 1:
                description = r.getString(R.string.filters_pack_1_description);
                break;

            case 2:
                description = r.getString(R.string.belnebex_description);
                break;

            case 4:
                description = r.getString(R.string.magic_tools_description);
                break;

            case 3:
                description = r.getString(R.string.summer_frames_description);
                break;

            case 6:
                description = r.getString(R.string.holidays_pack_description);
                break;

            case 7:
                description = r.getString(R.string.effects_pack_description);
                break;

            case 8:
                description = r.getString(R.string.christmas_pack_description);
                break;

            case 9:
                description = r.getString(R.string.valentine_frames_pack_description);
                break;

            case 10:
                description = r.getString(R.string.spec_effects_2_pack_description);
                break;

            case 17:
                description = r.getString(R.string.narrow_frames_description);
                break;

            case 13:
                description = r.getString(R.string.spec_effects_3_pack_description);
                break;

            case 18:
                description = r.getString(R.string.spec_effects_pack_4_description);
                break;

            case 19:
                description = r.getString(R.string.spec_effects_pack_5_description);
                break;

            case 12:
                description = r.getString(R.string.stickers_pack_description);
                break;

            case 15:
                description = r.getString(R.string.textures_pack_3_description);
                break;

            case 14:
                description = r.getString(R.string.stickers_pack_2_description);
                break;

            case 16:
            case 76:
            case 89:
                description = r.getString(R.string.fonts_pack_description);
                break;

            case 20:
                description = r.getString(R.string.textures_pack_4_description);
                break;

            case 21:
                description = r.getString(R.string.stickers_3_pack_description);
                break;

            case 23:
                description = r.getString(R.string.effects_pack_6_description);
                break;

            case 24:
                description = r.getString(R.string.effects_pack_7_description);
                break;

            case 22:
                description = r.getString(R.string.big_textures_pack_description);
                break;

            case 25:
                description = r.getString(R.string.stickers_pack_4_description);
                break;

            case 26:
                description = r.getString(R.string.textures_pack_5_description);
                break;

            case 55:
            case 69:
                description = r.getString(R.string.stickers_pack_4_description);
                break;

            case 27:
                description = r.getString(R.string.textures_pack_6_description);
                break;

            case 28:
                description = r.getString(R.string.fonts_pack_2_description);
                break;

            case 30:
                description = r.getString(R.string.fonts_pack_3_description);
                break;

            case 29:
                description = r.getString(R.string.textures_pack_7_description);
                break;

            case 31:
                description = r.getString(R.string.fonts_pack_4_description);
                break;

            case 32:
                description = r.getString(R.string.christmas_pack_description);
                break;

            case 52:
                description = r.getString(R.string.christmas_pack_description);
                break;

            case 33:
                description = r.getString(R.string.holidays_pack_description);
                break;

            case 34:
                description = r.getString(R.string.art_romantic_frames_description);
                break;

            case 35:
                description = r.getString(R.string.cyrillic_fonts_pack_description);
                break;

            case 36:
                description = r.getString(R.string.art_frames_pack_5_description);
                break;

            case 37:
                description = r.getString(R.string.backgrounds_1_descrption);
                break;

            case 38:
                // Packs 38 and 72 share one format resource, filled with the integer 15 here and
                // 20 for 72.
                description = String.format(r.getString(R.string.general_effects_descrption), 15);
                break;

            case 39:
                description = r.getString(R.string.art_romantic_frames_description);
                break;

            case 40:
                description = r.getString(R.string.summer_stickers_description);
                break;

            case 41:
                description = r.getString(R.string.backgrounds_2_pack_description);
                break;

            case 42:
                description = r.getString(R.string.travel_frames_pack_description);
                break;

            case 43:
                description = r.getString(R.string.arabic_fonts_pack_description);
                break;

            case 44:
            case 54:
                description = r.getString(R.string.flags_backgrounds_pack_description);
                break;

            case 45:
                description = r.getString(R.string.fonts_pack_7_description);
                break;

            case 46:
                description = r.getString(R.string.backgrounds_pack_4_description);
                break;

            case 47:
                description = r.getString(R.string.backgrounds_pack_5_description);
                break;

            case 48:
                description = r.getString(R.string.spec_effects_pack_9_description);
                break;

            case 66:
            case 77:
            case 86:
            case 90:
            case 101:
            case 108:
            case 123:
                description = r.getString(R.string.amazing_smiles_description);
                break;

            case 49:
                description = r.getString(R.string.stickers_pack_6_description);
                break;

            case 50:
                description = r.getString(R.string.stickers_pack_7_description);
                break;

            case 51:
                description = r.getString(R.string.backgrounds_pack_6_description);
                break;

            case 53:
                description = r.getString(R.string.frames_pack_13_description);
                break;

            case 56:
                description = r.getString(R.string.frames_pack_14_description);
                break;

            case 57:
                description = r.getString(R.string.stickers_pack_9_description);
                break;

            case 58:
                description = r.getString(R.string.stickers_pack_10_description);
                break;

            case 60:
            case 61:
                description = r.getString(R.string.textures_pack_2_description);
                break;

            case 63:
            case 65:
            case 67:
            case 68:
            case 98:
            case 111:
            case 124:
            case 82:
            case 75:
            case 74:
            case 85:
            case 113:
                description = r.getString(R.string.pip_effects_2_description);
                break;

            case 64:
                description = r.getString(R.string.sport_effects_description);
                break;

            case 71:
            case 105:
            case 112:
                description = r.getString(R.string.stickers_13_description);
                break;

            case 70:
            case 73:
            case 83:
            case 94:
            case 99:
            case 102:
            case 109:
            case 122:
                description = r.getString(R.string.backgrounds_pack_8_description);
                break;

            case 72:
                description = String.format(r.getString(R.string.general_effects_descrption), 20);
                break;

            case 78:
            case 79:
            case 80:
            case 81:
            case 84:
            case 88:
            case 92:
            case 96:
            case 106:
            case 107:
            case 110:
            case 114:
            case 115:
            case 125:
                description = r.getString(R.string.decor_pack_description);
                break;

            case 87:
                description = r.getString(R.string.pointers_pack_description);
                break;

            case 91:
                description = r.getString(R.string.handmade_frames_pack_description);
                break;

            case 93:
                description = r.getString(R.string.stickers_18_pack_description);
                break;

            case 0:
                description = r.getString(R.string.pro_version_description);
                break;

            case 95:
            case 97:
            case 100:
            case 104:
            case 119:
                description = r.getString(R.string.spec_effects_pack_description);
                break;

            case 103:
                description = r.getString(R.string.big_objects_pack_description);
                break;

            default:
                description = "";
                break;
        }

        return description;
    }

    /**
     * Always reads from the application's resources, so the result follows the application's
     * locale and configuration, not any activity's. A few names are built with String.format
     * around a resource string, or are capitalized with TextTransform. An id with no case, such as
     * 7777 or 59, gets an empty string.
     */
    public static String getPackName(int packId) {
        Resources r = PSApplication.getInstance().getResources();
        String name;

        switch(packId) {
            case 0:
                name = "Photo Studio PRO";
                break;

            case 1:
                name = r.getString(R.string.filters_pack);
                break;

            case 2:
                name = r.getString(R.string.belnebex_pack);
                break;

            case 3:
                name = r.getString(R.string.frames_summer_pack);
                break;

            case 4:
                name = r.getString(R.string.magic_tools_pack);
                break;

            case 6:
                name = r.getString(R.string.frames_holidays_pack);
                break;

            case 7:
                name = r.getString(R.string.effects_special_pack);
                break;

            case 8:
                name = r.getString(R.string.frames_christmas_pack);
                break;

            case 9:
                name = r.getString(R.string.frames_valentines_day_pack);
                break;

            case 10:
                name = r.getString(R.string.effecsts_special_2_pack);
                break;

            case 12:
                name = r.getString(R.string.stickers_pack);
                break;

            case 13:
                name = r.getString(R.string.effecsts_special_3_pack);
                break;

            case 14:
                name = r.getString(R.string.stickers_2_pack);
                break;

            case 15:
                name = r.getString(R.string.textures_holidays_pack);
                break;

            case 16:
                name = r.getString(R.string.fonts_pack);
                break;

            case 17:
                name = r.getString(R.string.frames_art_pack);
                break;

            case 18:
                name = r.getString(R.string.effects_special_4_pack);
                break;

            case 19:
                name = r.getString(R.string.effecsts_christmas_pack);
                break;

            case 20:
                name = r.getString(R.string.textures_christmas_pack);
                break;

            case 21:
                name = r.getString(R.string.stickers_christmas_pack);
                break;

            case 22:
                name = r.getString(R.string.backgrounds_collage_pack);
                break;

            case 23:
                name = r.getString(R.string.effects_film_pack);
                break;

            case 24:
                name = r.getString(R.string.effects_flowers_pack);
                break;

            case 25:
                name = r.getString(R.string.stickers_romantic_pack);
                break;

            case 26:
                name = r.getString(R.string.textures_romantic_pack);
                break;

            case 27:
                name = r.getString(R.string.textures_flowers_pack);
                break;

            case 28:
                name = r.getString(R.string.fonts_2_pack);
                break;

            case 29:
                name = r.getString(R.string.textures_art_flowers_pack);
                break;

            case 30:
                name = r.getString(R.string.fonts_3_pack);
                break;

            case 31:
                name = r.getString(R.string.fonts_4_pack);
                break;

            case 32:
                name = r.getString(R.string.frames_art_christmas_pack);
                break;

            case 33:
                name = r.getString(R.string.frames_art_hollidays_pack);
                break;

            case 34:
                name = r.getString(R.string.frames_art_romantic_pack);
                break;

            case 35:
                name = r.getString(R.string.fonts_cyrillic_pack);
                break;

            case 36:
                name = r.getString(R.string.frames_wood_glass_steel_pack);
                break;

            case 37:
                name = r.getString(R.string.backgrounds_pack);
                break;

            case 38:
                name = r.getString(R.string.effects_impressions_pack);
                break;

            case 39:
                name = r.getString(R.string.frames_romantic_pack);
                break;

            case 40:
                name = r.getString(R.string.stickers_summer_love_pack);
                break;

            case 41:
                name = r.getString(R.string.backgrounds_streets_pack);
                break;

            case 42:
                name = r.getString(R.string.frames_travelling_pack);
                break;

            case 43:
                name = r.getString(R.string.fonts_arabic_pack);
                break;

            case 44:
            case 54:
                name = r.getString(R.string.backgrounds_flags_pack);
                break;

            case 45:
                name = r.getString(R.string.fonts_holidays_pack);
                break;

            case 46:
                name = r.getString(R.string.backgrounds_pack_4_name);
                break;

            case 47:
                name = r.getString(R.string.backgrounds_pack_5_name);
                break;

            case 48:
                name = r.getString(R.string.special_effects_pack_9_name);
                break;

            case 49:
                name = r.getString(R.string.stickers_pack_6_name);
                break;

            case 50:
                name = r.getString(R.string.stickers_pack_7_name);
                break;

            case 51:
            case 84:
                name = r.getString(R.string.backgrounds_pack_6_name);
                break;

            case 52:
            case 85:
            case 86:
                name = r.getString(R.string.frames_pack_12_name);
                break;

            case 53:
                name = r.getString(R.string.frames_pack_13_name);
                break;

            case 55:
                name = r.getString(R.string.stickers_8_pack_name);
                break;

            case 56:
                name = r.getString(R.string.frames_pack_14_name);
                break;

            case 57:
                name = r.getString(R.string.stickers_pack_9_name);
                break;

            case 58:
                name = r.getString(R.string.stickers_pack_10_name);
                break;

            case 60:
                name = r.getString(R.string.textures_pack_8_name);
                break;

            case 61:
                name = r.getString(R.string.textures_pack_9_name);
                break;

            case 63:
                name = r.getString(R.string.pip_effects_2_name);
                break;

            case 64:
                name = r.getString(R.string.sport_effects_name);
                break;

            case 65:
                name = r.getString(R.string.pip_effects_3_name);
                break;

            case 66:
                name = r.getString(R.string.amazing_smiles_name);
                break;

            case 67:
                name = r.getString(R.string.pip_effects_4_name);
                break;

            case 68:
                name = r.getString(R.string.pip_effects_summer_fun_name);
                break;

            case 69:
                name = r.getString(R.string.stickers_pack_12_name);
                break;

            case 70:
                name = r.getString(R.string.backgrounds_pack_8_name);
                break;

            case 71:
                name = r.getString(R.string.stickers_13_name);
                break;

            case 72:
                name = r.getString(R.string.effects_16_name);
                break;

            case 73:
            case 102:
                name = r.getString(R.string.backgrounds_9_name);
                break;

            case 74:
                name = r.getString(R.string.pip_effects_5_name);
                break;

            case 75:
                name = r.getString(R.string.pip_effects_name);
                break;

            case 76:
                // The year is appended as fixed text to the shared fonts resource, so the same
                // resource gives both the id 16 name and this one.
                name = String.format("%s 2016", r.getString(R.string.fonts_pack));
                break;

            case 77:
                name = String.format("%s - 2 ", r.getString(R.string.amazing_smiles_name));
                break;

            case 78:
                name = r.getString(R.string.romantic);
                break;

            case 79:
                name = r.getString(R.string.travel);
                break;

            case 80:
                name = r.getString(R.string.animals);
                break;

            case 81:
                name = r.getString(R.string.halloween);
                break;

            case 82:
                name = r.getString(R.string.pip_effects_fantasy);
                break;

            case 83:
                name = r.getString(R.string.winter);
                break;

            case 87:
                name = r.getString(R.string.pointers_pack_name);
                break;

            case 88:
                name = r.getString(R.string.cdecor_6_pack_name);
                break;

            case 89:
                name = r.getString(R.string.fonts_9_pack_name);
                break;

            case 90:
                name = r.getString(R.string.romantic_smiles);
                break;

            case 91:
                name = r.getString(R.string.handmade_frames);
                break;

            case 92:
                name = r.getString(R.string.cdecor_pack_7_name);
                break;

            case 93:
                name = r.getString(R.string.stickers_18_pack);
                break;

            case 94:
                name = r.getString(R.string.backgrounds_basketball);
                break;

            case 95:
                name = r.getString(R.string.spring_style);
                break;

            case 96:
                name = r.getString(R.string.easter);
                break;

            case 97:
                name = r.getString(R.string.light_effects);
                break;

            case 98:
                name = r.getString(R.string.crystals_pack_name);
                break;

            case 99:
                name = r.getString(R.string.baseball);
                break;

            case 100:
                name = r.getString(R.string.sun_and_rain_pack);
                break;

            case 101:
            case 106:
                name = r.getString(R.string.summer);
                break;

            case 103:
                name = r.getString(R.string.big_objects_name);
                break;

            case 104:
                name = r.getString(R.string.effects_bokeh);
                break;

            case 105:
                name = TextTransform.capitalize(r.getString(R.string.party));
                break;

            case 107:
                name = r.getString(R.string.fruits);
                break;

            case 108:
                name = r.getString(R.string.autumn_stickers);
                break;

            case 109:
                name = r.getString(R.string.summer_backgrounds);
                break;

            case 110:
                name = r.getString(R.string.plants);
                break;

            case 111:
                name = r.getString(R.string.happy_moments);
                break;

            case 112:
                name = r.getString(R.string.stickers_2_pack);
                break;

            case 113:
                name = TextTransform.capitalize(r.getString(R.string.heart));
                break;

            case 114:
                name = r.getString(R.string.gestures_stickers);
                break;

            case 115:
                name = String.format("%s 2", r.getString(R.string.halloween));
                break;

            case 119:
                name = r.getString(R.string.wedding_effects);
                break;

            case 122:
                name = r.getString(R.string.sky_backgrounds);
                break;

            case 123:
                name = String.format("%s - 2", r.getString(R.string.stickers_pack_6_name));
                break;

            case 124:
                name = r.getString(R.string.thanksgiving_day);
                break;

            case 125:
                name = String.format("%s - 2017", TextTransform.capitalize(r.getString(R.string.winter)));
                break;

            default:
                name = "";
                break;
        }

        return name;
    }

    /**
     * Coarser than getContentType. PIP effects fold into EFFECTS, and decor folds into STICKERS.
     * Backgrounds come back as TEXTURES, because they are in TEXTURE_PACKS. Frames are tested
     * first, so the local ids -10001 and 59 yield FRAMES. Ids 103, 1, 2 and 7777 fall through to
     * an empty string.
     */
    static String getPackKind(int packId) {
        if (isFramePack(packId)) {
            return PackTypeKeys.FRAMES;
        }
        else if (isEffectPack(packId) || isPipEffectPack(packId)) {
            return PackTypeKeys.EFFECTS;
        }
        else if (isStickerPack(packId) || isDecorPack(packId)) {
            return PackTypeKeys.STICKERS;
        }
        else if (isFontPack(packId)) {
            return PackTypeKeys.FONTS;
        }
        else if (isTexturePack(packId)) {
            return PackTypeKeys.TEXTURES;
        }
        else {
            return "";
        }
    }

    /**
     * The package name doubles as the SKU, and the pack starts not installed.
     */
    private void addPack(int id, String packName, int size, boolean isLocked) {
        addPackInternal(id, packName, packName, size, isLocked, false);
    }

    /**
     * The first add for an id wins, and later calls with the same id are ignored. The lock is only
     * ever cleared here. When isLocked is true, whatever lock state the PackInfo constructor sets
     * is kept. The installed flag is only ever set here.
     */
    private void addPackInternal(int id, String pkgName, String sku, int size, boolean isLocked, boolean isInstalled) {
        if (!packsById.containsKey(id)) {
            PackInfo pack = new PackInfo(id, pkgName, sku, size);
            if (!isLocked) {
                pack.setLocked(false);
            }
            if (isInstalled) {
                pack.setInstalled(true);
            }
            packsById.put(id, pack);
        }
    }

    private void initPacks() {
        // The two local frame packs and the subscription entry 7777 are added as installed with
        // size 0. The lock for 7777 is overwritten at the end of this method.
        addPackInternal(-10001, "localframes1", "localframes1", 0, false, true);
        addPackInternal(59, "localframes2", "localframes2", 0, false, true);
        addPackInternal(7777, "vipsubscription_monthly", "vipsubscription_monthly", 0, true, true);

        addPack(103, "bigdecor1", 7360923, false);

        addPack(56, "frames14", 10925034, true);
        addPack(91, "frames15", 9333356, false);

        addPack(54, "backgrounds7_2", 6305263, false);

        addPack(78, "cdecor1", 4045801, false);
        addPack(79, "cdecor2", 5170852, false);
        addPack(80, "cdecor3", 4767759, false);
        addPack(81, "cdecor4", 5659613, false);
        addPack(84, "cdecor5", 6795217, false);
        addPack(88, "cdecor6", 7240782, false);
        addPack(92, "cdecor7", 3658591, false);
        addPack(96, "cdecor8", 2589498, false);
        addPack(106, "cdecor9", 4828184, false);
        addPack(107, "cdecor10", 7339130, false);
        addPack(110, "cdecor11", 6273884, false);
        addPack(114, "cdecor12", 1659097, false);
        addPack(115, "cdecor13", 4130262, false);
        addPack(125, "cdecor14", 6233024, false);

        addPack(44, "backgrounds3", 16484786, false);
        addPack(42, "aframes11_2", 15468441, false);
        addPack(53, "frames13_4", 16388718, false);
        addPack(52, "frames12", 11537398, true);
        addPack(39, "aframes10_2", 15443894, false);
        // large-memory devices get the high-resolution ("hr") variant
        addPackInternal(38, "seffects8" + ((!isLargeMemoryDevice()) ? "lr" : "hr"), "seffects8", EFFECT8_SIZE, false, false);
        addPackInternal(74, "seffects17" + ((!isLargeMemoryDevice()) ? "lr" : "hr"), "seffects17", EFFECT17_SIZE, false, false);
        addPackInternal(75, "seffects18" + ((!isLargeMemoryDevice()) ? "lr" : "hr"), "seffects18", EFFECT18_SIZE, false, false);
        addPackInternal(82, "seffects19" + ((!isLargeMemoryDevice()) ? "lr" : "hr"), "seffects19", EFFECT19_SIZE, true, false);
        addPack(85, "seffects20", 8134639, false);
        addPack(48, "seffects9_3", 1274227, false);

        // Pack 1's package name differs from its SKU "filters1". Directory, image and free-list
        // lookups use the SKU.
        addPackInternal(1, "http://packs.example/ps/effects1", "filters1", 1304678, true, true);
        addPackInternal(62, "", "", 0, false, true);

        addPackInternal(63, "seffects11" + ((!isLargeMemoryDevice()) ? "lr" : "hr"), "seffects11", EFFECT11_SIZE, false, false);

        addPack(64, "seffects12_1", 2827367, false);

        addPack(65, "seffects13", 1585419, false);
        addPack(67, "seffects14", 1880763, false);
        addPack(68, "seffects15", 5358098, false);

        addPack(72, "seffects16", 720666, false);

        addPack(37, "backgrounds1_1", 14405013, false);
        addPack(41, "backgrounds2", 19908678, false);
        addPack(46, "backgrounds4", 5534086, false);
        addPack(47, "backgrounds5", 8815498, false);
        addPack(51, "backgrounds6", 8395838, false);
        addPack(70, "backgrounds8", 10101620, false);
        addPack(73, "backgrounds9", 14292600, false);
        addPack(83, "backgrounds10", 10064622, false);
        addPack(94, "backgrounds11", 13649577, false);
        addPack(99, "backgrounds12", 17103106, false);
        addPack(102, "backgrounds13", 19589209, false);
        addPack(109, "backgrounds14", 8678060, false);
        addPack(122, "backgrounds15", 6856370, false);

        addPack(17, "aframes5", 2568807, false);
        addPack(15, "textures3", 2170530, false);
        addPack(20, "textures4", 1911907, false);
        addPack(26, "textures5", 2857040, false);
        addPack(27, "textures6", 1743235, false);
        addPack(29, "textures7", 1788045, false);
        addPack(60, "textures8", 2564610, false);
        addPack(61, "textures9", 2357661, false);

        addPack(22, "bigtextures1", 5208577, false);

        addPack(12, "stickers1_1", 3821824, false);
        addPack(14, "stickers2_1", 3483459, false);
        addPack(21, "stickers3", 9819085, false);
        addPack(25, "stickers4", 2141902, false);

        addPack(40, "stickers5", 868409, false);
        addPack(49, "stickers6", 1359596, true);
        addPack(50, "stickers7_2", 869090, false);
        addPack(55, "stickers8", 829399, true);

        addPack(57, "stickers9", 2062146, false);
        addPack(58, "stickers10", 1246564, false);

        addPack(66, "stickers11", 382822, false);
        addPack(69, "stickers12", 560551, false);
        addPack(71, "stickers13_1", 1197749, false);

        addPack(77, "stickers14", 407773, false);
        addPack(86, "stickers15", 787775, false);
        addPack(87, "stickers16", 515058, false);

        addPack(90, "stickers17", 393765, false);
        addPack(93, "stickers18_3", 10944504, false);

        addPack(101, "stickers19", 1453657, false);
        addPack(105, "stickers20", 462426, false);
        addPack(108, "stickers21", 479886, false);
        addPack(112, "stickers22", 482706, false);

        addPack(123, "stickers23", 1089500, true);

        addPackInternal(2, "belnebex", "belnebex", 1766552, true, true);
        addPack(23, "seffects6", 984839, true);
        addPack(24, "seffects7", 6170434, false);

        // For packs 7, 18 and 10, the package name carries a prefix or folder that the SKU does
        // not. Only the SKU is used for directory and image names.
        addPackInternal(7, "aseffects1", "seffects1", 4873900, false, false);
        addPackInternal(18, "compressed/seffects4", "seffects4", 2397738, false, false);
        addPack(19, "seffects5", 7401102, false);
        addPack(13, "seffects3", 3195214, false);
        addPackInternal(10, "compressed/seffects2", "seffects2", 2623408, false, false);

        addPack(8, "aframes3", 9021752, false);
        addPack(9, "aframes4", 5808303, false);

        addPackInternal(4, "magictools", "magictools", 366554, false, true);

        addPack(3, "aframes1_1", 4204339, false);
        addPack(6, "aframes2_1", 12612753, false);

        addPack(16, "fonts1_1", 6146428, false);
        addPack(28, "fonts2", 459604, false);
        addPack(30, "fonts3", 2554376, false);
        addPack(31, "fonts4_1", 1141060, false);
        addPack(35, "fonts5", 1646104, false);
        addPack(43, "fonts6_2", 6244143, false);
        addPack(45, "fonts7", 2710165, false);
        addPack(76, "fonts8_1", 2482008, false);
        addPack(89, "fonts9", 13546380, false);

        addPack(32, "artframes2", 1987355, false);
        addPack(33, "artframes3", 1014100, false);
        addPack(34, "artframes4", 1487279, false);
        addPack(36, "artframes5_1", 2088046, false);

        addPack(95, "seffects21", 7707799, false);
        addPack(97, "seffects22", 4757774, false);
        addPack(98, "seffects23", 6520919, false);
        addPack(100, "seffects24", 21064035, false);
        addPack(104, "seffects25", 7740522, false);
        addPack(111, "seffects26", 6666425, false);
        addPack(113, "seffects27", 8398178, true);
        addPack(119, "seffects31", 7797880, true);
        addPack(124, "seffects34", 7515486, false);

        // The subscription counts as active only when the database has a row for 7777 and that row
        // is unlocked. No row, or a locked row, gives isSubLocked true.
        boolean isSubLocked = !(PackManager.getInstance().hasPack(7777) && !PackManager.getInstance().isPackLocked(7777));

        // Only packs with a database row and a catalog entry are updated here. Rows for unknown
        // ids are ignored. While the subscription is active, each of these packs gets lockedState
        // false, so its SKU leaves freeSkus.
        Vector<PackInfo> packList = PackManager.getInstance().getPacks();
        for (PackInfo pack : packList) {
            PackInfo internalPack = packsById.get(pack.getId());
            if (internalPack != null) {
                internalPack.setInstalled(pack.isInstalled());
                internalPack.setWasInstalled(pack.wasInstalled());
                // For example, with the subscription inactive and a locked row for pack 49
                // ("stickers6"), lockedState is true and "stickers6" stays in freeSkus. An
                // unlocked row for it removes the SKU.
                boolean lockedState = isSubLocked && pack.isLocked();
                internalPack.setLocked(lockedState);
                if (!lockedState) {
                    freeSkus.remove(internalPack.getSku());
                }
            }
        }

        // This loop decides the final lock flag of every catalog pack from freeSkus alone,
        // replacing both the value passed to addPackInternal and the value copied from the
        // database above. For example, pack 24 ("seffects7") is not in freeSkus and ends unlocked
        // whatever its row says. Pack 113 ("seffects27") with no row keeps its SKU and ends
        // locked.
        for (PackInfo pack : packsById.values()) {
            if (pack != null) {
                final boolean lockedState = freeSkus.contains(pack.getSku());

                pack.setLocked(lockedState);
            }
        }

        // 7777's SKU is in subscriptionSkus, not freeSkus, so the loop above just set it unlocked.
        // This line gives it the subscription state instead.
        packsById.get(7777).setLocked(isSubLocked);
    }

    /**
     * Takes only the lock flag from the given pack. The catalog entry is reset to not installed
     * with zero progress and written through persistPack, which may also take its SKU off
     * freeSkus. An id with no catalog entry leaves both objects untouched.
     */
    void copyPackState(PackInfo pack) {
        PackInfo internalPack = packsById.get(pack.getId());
        if (internalPack != null) {
            internalPack.setInstalled(false);
            internalPack.setLocked(pack.isLocked());
            internalPack.setProgress(0);
            persistPack(internalPack);
            // revert changes
            pack.setInstalled(false);
            pack.setProgress(0);
        }
    }

    /**
     * Every id in STICKER_PACKS has an entry from initPacks, so getPack does not return null here.
     * The loop counts all matches but only tests for zero.
     */
    public static boolean noStickerPacksInstalled() {
        int installedPacks = 0;

        for (int packId : STICKER_PACKS) {
            final PackInfo pack = getInstance().getPack(packId);
            if (pack.isInstalled()) {
                installedPacks++;
            }
        }

        return installedPacks == 0;
    }

    /**
     * As with stickers, every id in DECOR_PACKS has a catalog entry, so the loop dereferences each
     * result directly.
     */
    public static boolean noDecorPacksInstalled() {
        int installedPacks = 0;

        for (int packId : DECOR_PACKS) {
            final PackInfo pack = getInstance().getPack(packId);
            if (pack.isInstalled()) {
                installedPacks++;
            }
        }

        return installedPacks == 0;
    }

    /**
     * The packs of these ids that the store offers: those the packs config handed to the pack
     * catalog, which a row's download and purchase go through.
     */
    public Vector<PackInfo> getPacks(int[] categoryPackages) {
        Vector<PackInfo> packs = new Vector<>();
        for (int packId : categoryPackages) {
            // Membership is decided by the object from AppCore.getPackManager(), while the objects
            // returned come from this store's catalog. An id known there but missing here adds a
            // null element. The order follows the input array.
            if (AppCore.getPackManager().getPack(packId) != null) {
                packs.addElement(getPack(packId));
            }
        }

        return packs;
    }

    /**
     * Every sticker id shares one key, and every decor id shares another. They are checked before
     * the switch, so none of them reaches it. Each id listed in the switch has its own key. Every
     * other id, including all fonts, textures and most frames, returns null.
     */
    public static String getPackKey(int packId) {
        String key = null;

        if (isStickerPack(packId)) {
            key = "yMpILWXZUYU";
        }

        else if (isDecorPack(packId)) {
            key = "mKWcTzeElaA";
        }

        else {
            switch (packId) {
                case 6:
                    key = "uPui1FvlIMQ";
                    break;
                case 7:
                    key = "KXZBPmV3_cs";
                    break;
                case 8:
                    key = "HWzHoL8LsoI";
                    break;
                case 10:
                    key = "k4L5qivVkUY";
                    break;
                case 18:
                    key = "eyTl8Gs5CKw";
                    break;
                case 23:
                    key = "3B0mi4OLFwE";
                    break;
                case 36:
                    key = "v0VjrHXgcsI";
                    break;
                case 38:
                    key = "yyATVeoeBk4";
                    break;
                case 39:
                    key = "p478hE3w0o0";
                    break;
                case 63:
                    key = "m1R64Lj0F8g";
                    break;
                case 65:
                    key = "3AY-xOS9S_E";
                    break;
                case 67:
                    key = "Nv6IOisr6p8";
                    break;
                case 68:
                    key = "oI_rvm1CMtU";
                    break;
                case 74:
                    key = "hfJbh7ZHzd4";
                    break;
                case 75:
                    key = "e29TpHAVpAo";
                    break;
                case 82:
                    key = "t8Wydecz3mo";
                    break;
                case 85:
                    key = "KGT-Dp5TeXg";
                    break;
                case 91:
                    key = "nYuR91ATD84";
                    break;
                case 95:
                    key = "oxsVzzYYmNs";
                    break;
                case 97:
                    key = "WV3rTiq_umU";
                    break;
                case 98:
                    key = "UuUYeYKhUao";
                    break;
                case 100:
                    key = "FuhNad8PvRw";
                    break;
                case 104:
                    key = "PeNe2o5Jd2M";
                    break;
                case 111:
                    key = "wzSvLrrmEgc";
                    break;
                default:
                    break;
            }
        }
        return key;
    }

    /**
     * Returns 0 when no catalog entry has the SKU, so a caller cannot tell an unmatched SKU from a
     * pack whose id is 0. Iteration order over the Hashtable is not defined.
     */
    private int getPackIdBySku(String sku) {
        for (PackInfo pack : packsById.values()) {
            if (pack.getSku().equals(sku)) {
                return pack.getId();
            }
        }
        return 0;
    }


    /**
     * At most the first 20 SKUs from the packs config are used. A config with 25 SKUs gives 20
     * ids, and one with 7 gives 7. Each SKU is mapped through getPackIdBySku, so an unknown SKU
     * becomes a 0 in the result rather than being dropped.
     */
    public int[] getMostPopularPackIds() {
        int packagesNum = 20;
        List<String> packList = AppCore.getPacksConfig().getConfig(false).getPopularSkus();
        if (packList.size() < 20) {
            packagesNum = packList.size();
        }

        int[] packs = new int[packagesNum];

        for (int i = 0; i < packagesNum; i++) {
            packs[i] = getPackIdBySku(packList.get(i));
        }

        return packs;
    }

    /**
     * Reads the popular SKU list from the packs config on every call.
     */
    public Vector<Integer> getSortedPackIds(final int[] packIds, boolean expiredOnly) {
        return getSortedPackIdsWith(packIds, expiredOnly, getMostPopularPackIds());
    }

    /**
     * First drops every pack that is installed or was installed. When expiredOnly is false, all
     * the rest are kept; when true, only unlocked ones are kept. Every id passed in must have a
     * catalog entry, because getPack's result is dereferenced. The random source is seeded from
     * the clock, so two calls can give different orders.
     */
    public Vector<Integer> getSortedPackIdsWith(final int[] packIds, boolean expiredOnly, final int[] mostPopularAddons) {
        final Random random = new Random(System.currentTimeMillis());
        Vector<Integer> ids = new Vector<>();

        for (int packId : packIds) {
            final PackInfo pack = PackagesStore.getInstance().getPack(packId);
            if (pack.isInstalled() || pack.wasInstalled()) {
                continue;
            }

            if (!expiredOnly || !pack.isLocked()) {
                ids.addElement(packId);
            }
        }

        // An id found earlier in PRIORITY_PACKS sorts ahead of one found later, and priority ids
        // sort ahead of everything else. Next come ids in mostPopularAddons order. Anything left
        // is left in shuffled order.
        Collections.shuffle(ids, random);
        // Collections.sort is stable, so ids the comparator treats as equal keep the shuffled
        // order from the line above. For example, candidates 24, 119 and 7 with popular ids {7}
        // sort as 119 (priority), then 7 (popular), then 24.
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // The loop returns at the first table entry equal to either argument. For a = 113
                // and b = 111, entry 111 is reached first and matches b, so 1 is returned and 111
                // sorts ahead.
                for (int id : PRIORITY_PACKS) {
                    if (a == id) {
                        return -1;
                    }
                    if (b == id) {
                        return 1;
                    }
                }

                for (int id : mostPopularAddons) {
                    if (a == id) {
                        return -1;
                    }
                    if (b == id) {
                        return 1;
                    }
                }

                return 0;
            }
        });

        return ids;
    }

    /**
     * Only PIP effects, effects, frames, stickers and decor have candidates, and any other group
     * returns -1. -1 also comes back when every candidate is installed, was installed, or is
     * locked. expiredOnly is true, so only unlocked packs qualify. Otherwise the result is the
     * head of the priority- and popularity-sorted list.
     */
    public int getFirstAvailablePackId(ContentType packGroup) {
        final int[] packIds;

        switch (packGroup) {
            case PIP_EFFECTS:
                packIds = PIP_EFFECT_PACKS;
                break;

            case EFFECTS:
                packIds = EFFECT_PACKS;
                break;

            case FRAMES:
                packIds = FRAME_PACKS;
                break;

            case STICKERS:
                packIds = STICKER_PACKS;
                break;

            case DECOR:
                packIds = DECOR_PACKS;
                break;

            default:
                packIds = null;
                break;
        }

        if (packIds != null) {
            Vector<Integer> realIds = getSortedPackIds(packIds, true);

            if (realIds.size() > 0) {
                return realIds.get(0);
            }
        }

        return -1;
    }

    /**
     * The category tests run in this order and the first match picks the group. Every texture id
     * is either free or a background, so textures always find a group. Ids in no group, such as
     * 103 or 7777, give an empty list. The candidates are the unlocked, never-installed packs of
     * that group, in getSortedPackIds order.
     */
    public List<Integer> getRelatedPackIds(int packId) {
        int[] packIds = null;

        if (isEffectPack(packId)) {
            packIds = EFFECT_PACKS;
        }
        else if (isPipEffectPack(packId)) {
            packIds = PIP_EFFECT_PACKS;
        }
        else if (isStickerPack(packId)) {
            packIds = STICKER_PACKS;
        }
        else if (isDecorPack(packId)) {
            packIds = DECOR_PACKS;
        }
        else if (isFontPack(packId)) {
            packIds = FONT_PACKS;
        }
        else if (isFramePack(packId)) {
            packIds = FRAME_PACKS;
        }
        else if (isBackgroundPack(packId)) {
            packIds = BACKGROUND_PACKS;
        }
        else if (isFreeTexturePack(packId)) {
            packIds = FREE_TEXTURE_PACKS;
        }

        List<Integer> relatedIds = new ArrayList<>();

        if (packIds != null) {
            Vector<Integer> ids = getSortedPackIds(packIds, true);
            if (!ids.isEmpty()) {
                int i = 0;
                // i stays 0, so each pass removes the current head of the sorted list. The loop
                // ends after four ids are collected or the list runs out. For example, sorted
                // [119, 24, 7, 13, 10, 18] with packId 24 gives [119, 7, 13, 10].
                while (relatedIds.size() < 4 && !ids.isEmpty()) {
                    int id = ids.remove(i);
                    if (id != packId) {
                        relatedIds.add(id);
                    }
                }
            }
        }

        return relatedIds;
    }

    /**
     * getContentType never yields FILTERS. getDisplayContentTypes drops FILTERS, FONTS and
     * UNKNOWN. The declaration order here sets the order of both the display types and the type
     * names.
     */
    public enum ContentType {FILTERS, EFFECTS, PIP_EFFECTS, FRAMES, STICKERS, TEXTURES, FONTS, DECOR, BIG_DECOR, UNKNOWN}

    /**
     * Runs its body only while the DB_WAS_INSTALLED3 setting reads true, and writes "0" to that
     * setting before doing any work. When PackManager has rows, every installed asset-listed pack
     * is marked as was-installed and persisted, so getSortedPackIdsWith and getNotInstalledPackIds
     * skip it even after a later uninstall.
     */
    private void migrateInstalledFlags() {
        if (PSApplication.getInstance().getSettings().getBoolean("DB_WAS_INSTALLED3")) {
            PSApplication.getInstance().getSettings().putString("DB_WAS_INSTALLED3", "0");
            if (PackManager.getInstance().hasPacks()) {
                Vector<PackInfo> packages = getAllPacks();
                for (PackInfo pack : packages) {
                    if (pack.isInstalled()) {
                        pack.setWasInstalled(true);
                        persistPack(pack);
                    }
                }
            }
        }
    }

    /**
     * Gives the same answer as isInstalled, reached through the singleton, with false for an
     * unknown id.
     */
    public static boolean isPackAvailable(int id) {
        PackInfo pack = getInstance().getPack(id);
        return pack != null && pack.isInstalled();
    }

    /**
     * The starting SKUs whose packs initPacks leaves locked unless the database or the
     * subscription unlocks them. The subscription SKU goes into its own list, which nothing here
     * trims.
     */
    private void addDefaultFreeSkus() {
        freeSkus.add("belnebex");
        freeSkus.add("filters1");
        freeSkus.add("seffects6");
        freeSkus.add("seffects19");
        freeSkus.add("seffects27");
        freeSkus.add("frames12");
        freeSkus.add("frames14");
        freeSkus.add("stickers8");
        freeSkus.add("stickers6");
        freeSkus.add("seffects31");
        freeSkus.add("stickers23");
        subscriptionSkus.add("vipsubscription_monthly");
    }

    /**
     * Returns a copy of the starting list, not the trimmed live list that isFreeSku reads, so a
     * SKU can be in this result while isFreeSku returns false for it.
     */
    public Vector<String> getFreeSkus() {
        return new Vector<String>(defaultFreeSkus);
    }

    public Vector<String> getSubscriptionSkus() {
        return new Vector<>(subscriptionSkus);
    }

    public boolean isSubscriptionSku(@NonNull String sku) {
        return subscriptionSkus.contains(sku);
    }

    /**
     * Reads the live list, which persistPack and initPacks trim as packs become unlocked.
     */
    public boolean isFreeSku(@NonNull String sku) {
        return freeSkus.contains(sku);
    }

    private void removeFreeSku(@NonNull String sku) {
        freeSkus.remove(sku);
    }

    /**
     * Reads 7777's lock from the database, not from the catalog entry, and visits only packs that
     * are locked in memory. With the subscription unlocked, each of them becomes unlocked and is
     * persisted, which also takes its SKU off freeSkus. With it locked, each is persisted again
     * with its lock unchanged.
     */
    public void updateSubscriptionLocks() {
        boolean isSubLockedState = PackManager.getInstance().isPackLocked(7777);
        for (PackInfo pack : packsById.values()) {
            if (pack != null && pack.isLocked()) {
                boolean lockedState = isSubLockedState && pack.isLocked();
                pack.setLocked(lockedState);
                persistPack(pack);
            }
        }
    }

    /**
     * Walks the whole catalog, not just asset-listed ids, in the Hashtable's undefined order.
     * Entries added as installed, such as 1, 2, 4, 62, the local frames and 7777, are left out
     * unless a database row cleared their installed flag.
     */
    public Vector<Integer> getNotInstalledPackIds() {
        Vector<Integer> ids = new Vector<>();
        for (PackInfo pack : packsById.values()) {
            if (!pack.wasInstalled() && !pack.isInstalled()) {
                ids.add(pack.getId());
            }
        }
        return ids;
    }
}
