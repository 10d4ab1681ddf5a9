/*
 * Holds an in-memory table of content packs keyed by integer id, plus a built-in catalog: id
 * groups per content type, the registration list, titles, display names and tokens; subclasses
 * supply storage, lookup, filtering and file access. The constructor creates the empty table,
 * seeds selectedNames through the overridable addDefaultSelectedNames, then snapshots that list as
 * the initial selection. registerPacks hands every catalog id to the subclass's addPack.
 * getOrderedPacks, hasInstalledPacks, countInstalledPacks and getInstalledPackIds all walk the ids
 * vector, so a subclass must fill ids before any of them runs.
 */
package com.ixlevia.telmelix.utils.packs;

import android.content.res.Resources;
import android.net.Uri;

import com.ixlevia.lib.R;
import com.ixlevia.telmelix.core.AppContext;
import com.ixlevia.telmelix.data.Pack;
import com.ixlevia.telmelix.utils.StringHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * P is the pack type held in packs and returned by every lookup; E is the entry type handed out by
 * getPackEntry.
 */
public abstract class BasePackagesStore<P extends Pack, E extends PackEntry> {

    /**
     * Returned as-is by getPackIdsByType(STICKERS), not copied, so writing to this array changes
     * every later result. The first 26 ids are registered with "stickers…" strings and the other
     * 28 with "cdecor…" strings in registerPacks.
     */
    public static final int[] stickerIds = new int[] {
            12, 14, 21, 25, 40, 49, 50, 55, 57, 58, 66,
            69, 71, 77, 86, 87, 90, 93, 101, 105, 108, 112, 123, 160, 161, 198,
            78, 79, 80, 81, 84, 88, 92, 96, 106, 107, 110, 114, 115,
            125, 126, 129, 131, 132, 133, 157, 162, 181, 183, 189, 191, 192, 204, 206
    };
    /**
     * Order is not ascending (76 comes before 43), so callers must not binary-search it.
     */
    public static final int[] fontIds = new int[] {16, 28, 30, 31, 35, 45, 76, 43, 89, 158, 200};
    /**
     * Holds exactly the 7 ids of smallTextureIds plus the 21 ids of backgroundIds (28 in all), so
     * an id added to either of those must be added here too.
     */
    public static final int[] textureIds = new int[] {15, 20, 26, 27, 29, 22, 37, 41, 44, 46, 47, 51, 54, 60, 61, 70, 73, 83, 94, 99, 102, 109, 122, 166, 184, 190, 193, 205};
    public static final int[] smallTextureIds = new int[] {15, 20, 26, 27, 29, 60, 61};
    public static final int[] backgroundIds = new int[] {22, 37, 41, 44, 46, 47, 51, 54, 70, 73, 83, 94, 99, 102, 109, 122, 166, 184, 190, 193, 205};

    /**
     * getContentTypes leaves out UNKNOWN, FILTERS and FONTS; getPackIdsByType has id lists only
     * for STICKERS, TEXTURES, TEXTURES_SMALL, BACKGROUNDS and FONTS.
     */
    public enum ContentType {
        FILTERS, EFFECTS, PIP_EFFECTS, FRAMES, STICKERS, TEXTURES, TEXTURES_SMALL, BACKGROUNDS, FONTS, BIG_DECOR, BRUSH,
        SMART_EFFECTS, SEASON, WHATS_NEW, UNKNOWN, EVENT, TEXT_STYLES
    }

    /**
     * Keyed by pack id; getPack reads it directly and findPackByKey, getPackIdByName and
     * getInstalledPackIds scan all its values. As a Hashtable it rejects null keys and values.
     */
    protected Hashtable<Integer, P> packs;
    /**
     * Order defines getOrderedPacks, and it decides which packs the installed-pack queries count;
     * packs that are in the table but not listed here are ignored by them.
     */
    protected Vector<Integer> ids;
    /**
     * Seeded by addDefaultSelectedNames from the constructor; only removeSelectedName shrinks it
     * in this class.
     */
    protected Vector<String> selectedNames = new Vector<>();
    /**
     * Starts empty; read through isNameAvailable and getAvailableNames, which returns a copy.
     */
    protected Vector<String> availableNames = new Vector<>();
    /**
     * Snapshot taken once in the constructor, so later removeSelectedName calls leave it
     * unchanged.
     */
    protected Vector<String> initialSelectedNames;

    /**
     * Field initializers run before this body, so selectedNames already exists when
     * addDefaultSelectedNames adds to it; the copy must follow that call to capture the defaults.
     * A subclass override of addDefaultSelectedNames runs before the subclass's own fields are
     * initialized.
     */
    public BasePackagesStore() {
        packs = new Hashtable<>();
        addDefaultSelectedNames();
        initialSelectedNames = new Vector<>(selectedNames);
    }

    public abstract P createPack(int id, String count, String iconName);

    public abstract List<P> getPacksByType(ContentType type, Comparator<P> comparator);

    public abstract Vector<P> getPacksByIdList(List<Integer> packIdsList);

    public abstract Vector<P> getPacksByIds(int[] packIdsArray);

    public abstract Vector<P> getSortedPacks(int[] packIdsArray, Comparator<P> comparator);

    public abstract Vector<Integer> filterPackIds(int[] packIdsArray, boolean tablet);

    public abstract Vector<Integer> filterPackIdsExcluding(int[] packIdsArray, boolean tablet, int[] exceptions);

    /**
     * Same as addPack but also carries an icon name and the new flag.
     */
    protected abstract void addPackFull(int id, String countString, String iconName, boolean isNew, boolean hasSubpacks);

    /**
     * registerPacks calls this once per catalog id, passing its catalog string as countString.
     */
    protected abstract void addPack(int id, String countString, boolean hasSubpacks);

    public abstract void storePack(P pack);

    /**
     * No-op hook; subclasses override it to use the ids.
     */
    public void addDefaultIds(Integer... ids) {
    }

    /**
     * Returns null for an id with no stored pack; the int is autoboxed to the Integer key.
     */
    public final P getPack(int id) {
        return packs.get(id);
    }

    /**
     * An unknown id yields false instead of throwing.
     */
    public final boolean isPackNew(int id) {
        P pack = getPack(id);
        return pack != null && pack.isNew();
    }

    /**
     * An unknown id counts as not installed.
     */
    public final boolean isPackInstalled(int id) {
        P pack = getPack(id);
        return pack != null && pack.isInstalled();
    }

    public abstract boolean hasPack(int id);

    public abstract boolean isPackOfType(int id, ContentType type);

    public abstract String[] getPackTitles(Resources resources);

    public abstract int getPackCount(ContentType type);

    public abstract List<P> getAvailablePacks(ContentType type);

    public abstract List<P> getInstalledPacks(ContentType type);

    public abstract int[] getAllPackIds();

    public abstract void reloadPacks();

    public abstract boolean hasUpdates();

    /**
     * No-op hook for subclasses to react once loading ends.
     */
    public void onLoadFinished() {
    }

    public abstract ContentType getContentType(int id);

    public abstract Uri getPackUri(int id);

    public abstract String getPackPath(int id);

    public abstract boolean isPackFree(int id);

    public abstract String getPackFileName(int id);

    public abstract int[] getPackElementIds(int id);

    public abstract List<P> getPackElements(int id);

    public abstract String[] getPackElementNames(int id);

    public abstract int[] getPackSubIds(int id);

    /**
     * Default excludes nothing; subclasses override to hide packs.
     */
    public boolean isPackExcluded(int packId) {
        return false;
    }

    public abstract E getPackEntry(int id);

    /**
     * Finds a package with the given name
     */
    public final P findPackByKey(Object key) {
        // Linear scan over all stored packs, comparing each pack's name with key via equals; the
        // first match wins. Hashtable enumeration order is unspecified, so when two packs share a
        // name the one returned is not fixed. A null key matches nothing and yields null.
        Enumeration<P> e = packs.elements();
        while (e.hasMoreElements()) {
            Pack pack = e.nextElement();
            Object packKey = pack.getName();
            if (packKey.equals(key)) {
                // The cast back to P holds because packs only stores P values.
                return (P) pack;
            }
        }
        return null;
    }

    /**
     * Finds a pack identifier with the given name
     */
    protected final int getPackIdByName(String name) {
        // Linear scan by exact name; returns 0 when nothing matches, and 0 appears in none of the
        // catalog id arrays, so it cannot be mistaken for a catalog pack.
        for (P pack : packs.values()) {
            String packName = pack.getName();
            if (packName.equals(name)) {
                return pack.getId();
            }
        }
        return 0;
    }

    /**
     * Returns the packages for the stored identifiers
     */
    public Vector<P> getOrderedPacks() {
        // One element per entry of ids, in that order; an id with no stored pack puts a null
        // element in the result, since Vector accepts nulls.
        Vector<P> vector = new Vector<>();
        for (Integer id : ids) {
            vector.addElement(getPack(id));
        }
        return vector;
    }

    /**
     * Returns true if there is at least one installed package
     */
    public final boolean hasInstalledPacks() {
        // Stops at the first installed pack; only packs listed in ids are considered.
        Vector<P> packs = getOrderedPacks();
        for (int i = 0; i < packs.size(); i++) {
            P pack = packs.elementAt(i);
            if (pack.isInstalled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns count installed packages
     */
    public final int countInstalledPacks() {
        // Counts only packs listed in ids, not every stored pack. Example: ids {12, 14} with just
        // 14 installed gives 1.
        int k = 0;
        Vector<P> packs = getOrderedPacks();
        for (int i = 0; i < packs.size(); i++) {
            P pack = packs.elementAt(i);
            if (pack.isInstalled()) {
                k++;
            }
        }
        return k;
    }

    /**
     * Returns true if there is at least one missing package
     */
    public final boolean hasMissingPack(int[] ids) {
        // The parameter hides the ids field, so only the given array is checked; an empty array
        // yields false.
        for (int id : ids) {
            P pack = getPack(id);
            if (!pack.isInstalled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies download-finished state onto the stored pack with the same id. The flags are set
     * before storePack so the stored state already has downloading cleared and progress at 0. The
     * incoming pack is reset too, which matters when it is a different object from the stored one.
     * With no stored pack for the id, neither object is changed.
     */
    public final void updatePack(P downloadedPack) {
        P pack = packs.get(downloadedPack.getId());
        if (pack != null) {
            pack.setDownloading(false);
            pack.setNew(downloadedPack.isNew());
            pack.setDownloadProgress(0);
            storePack(pack);

            downloadedPack.setDownloading(false);
            downloadedPack.setDownloadProgress(0);
        }
    }

    /**
     * Returns a copy, so callers cannot change the snapshot.
     */
    public final Vector<String> getInitialSelectedNames() {
        return new Vector<>(initialSelectedNames);
    }

    /**
     * Returns a copy; use isNameAvailable for a single check without copying.
     */
    public final Vector<String> getAvailableNames() {
        return new Vector<>(availableNames);
    }

    /**
     * Vector.contains compares with equals in a linear scan.
     */
    public final boolean isNameAvailable(String name) {
        return availableNames.contains(name);
    }

    public final boolean isNameSelected(String name) {
        return selectedNames.contains(name);
    }

    /**
     * Removes only the first equal occurrence; a name not present leaves the list unchanged.
     */
    public final void removeSelectedName(String name) {
        selectedNames.remove(name);
    }

    /**
     * These three strings equal the catalog strings that registerPacks gives ids 55, 49 and 123,
     * the only three it registers with hasSubpacks true.
     */
    protected void addDefaultSelectedNames() {
        selectedNames.add("stickers8");
        selectedNames.add("stickers6");
        selectedNames.add("stickers23");
    }

    /**
     * Returns the identifiers of purchased or installed packages
     */
    public Vector<Integer> getInstalledPackIds() {
        // A pack qualifies if purchased or installed and its id is also in ids. Result order
        // follows Hashtable iteration, not the order of ids.
        Vector<Integer> v = new Vector<>();

        for (P pack : packs.values()) {
            if ((pack.isPurchased() || pack.isInstalled()) && ids.contains(pack.getId())) {
                v.add(pack.getId());
            }
        }
        return v;
    }

    /**
     * The five listed types get the shared static arrays, not copies; every other type gets a new
     * empty array, so callers never receive null.
     */
    public int[] getPackIdsByType(ContentType type) {
        switch (type) {
            case STICKERS:
                return stickerIds;
            case TEXTURES:
                return textureIds;
            case TEXTURES_SMALL:
                return smallTextureIds;
            case BACKGROUNDS:
                return backgroundIds;
            case FONTS:
                return fontIds;
            default:
                // Covers EFFECTS, FRAMES, BIG_DECOR and the rest: an empty list, not an error.
                return new int[0];
        }
    }

    public List<ContentType> getContentTypes() {
         // Keeps enum declaration order and returns 14 of the 17 constants, starting with EFFECTS;
         // a new list is built per call.
         List<ContentType> result = new ArrayList<>();
         for (ContentType type : ContentType.values()) {
             if (type != ContentType.UNKNOWN && type != ContentType.FILTERS && type != ContentType.FONTS) {
                 result.add(type);
             }
         }
         return result;
    }

    /**
     * Registers 93 ids: the 54 of stickerIds, the 28 of textureIds and the 11 of fontIds, each
     * exactly once. Groups run stickers, decor, small textures, id 22, backgrounds, then fonts.
     */
    public void registerPacks() {
        addPack(12, "stickers1_1", false);

        addPack(14, "stickers2_1", false);

        addPack(21, "stickers3", false);

        addPack(25, "stickers4", false);

        addPack(40, "stickers5", false);

        addPack(49, "stickers6", true);

        addPack(50, "stickers7_2", false);

        addPack(55, "stickers8", true);

        addPack(57, "stickers9", false);

        addPack(58, "stickers10", false);

        addPack(66, "stickers11", false);

        addPack(69, "stickers12", false);

        addPack(71, "stickers13_1", false);

        addPack(77, "stickers14", false);

        addPack(86, "stickers15", false);

        addPack(87, "stickers16", false);

        addPack(90, "stickers17", false);

        addPack(93, "stickers18_3", false);

        addPack(101, "stickers19", false);

        addPack(105, "stickers20", false);

        addPack(108, "stickers21", false);

        addPack(112, "stickers22", false);

        addPack(123, "stickers23", true);

        addPack(160, "stickers24", false);

        addPack(161, "stickers25", false);

        addPack(198, "stickers26", false);

        // Decor entries: the last 28 ids of stickerIds.
        addPack(78, "cdecor1", false);

        addPack(79, "cdecor2", false);

        addPack(80, "cdecor3", false);

        addPack(81, "cdecor4", false);

        addPack(84, "cdecor5", false);

        addPack(88, "cdecor6", false);

        addPack(92, "cdecor7", false);

        addPack(96, "cdecor8", false);

        addPack(106, "cdecor9", false);

        addPack(107, "cdecor10", false);

        addPack(110, "cdecor11", false);

        addPack(114, "cdecor12", false);

        addPack(115, "cdecor13", false);

        addPack(125, "cdecor14", false);

        addPack(126, "cdecor15", false);

        addPack(129, "cdecor16", false);

        addPack(131, "cdecor17", false);

        addPack(132, "cdecor18", false);

        addPack(133, "cdecor19", false);

        addPack(157, "cdecor20", false);

        addPack(162, "cdecor21", false);

        addPack(181, "cdecor22", false);

        addPack(183, "cdecor23", false);

        addPack(189, "cdecor24_2", false);

        addPack(191, "cdecor25", false);

        addPack(192, "cdecor26", false);

        addPack(204, "cdecor27", false);

        addPack(206, "cdecor28", false);

        // Exactly the ids of smallTextureIds.
        addPack(15, "textures3", false);

        addPack(20, "textures4", false);

        addPack(26, "textures5", false);

        addPack(27, "textures6", false);

        addPack(29, "textures7", false);

        addPack(60, "textures8", false);

        addPack(61, "textures9", false);

        // Id 22 opens backgroundIds but uses a "bigtextures" string.
        addPack(22, "bigtextures1", false);

        addPack(37, "backgrounds1_1", false);

        addPack(41, "backgrounds2", false);

        addPack(46, "backgrounds4", false);

        addPack(47, "backgrounds5", false);

        addPack(51, "backgrounds6", false);

        addPack(70, "backgrounds8", false);

        addPack(73, "backgrounds9", false);

        addPack(83, "backgrounds10", false);

        addPack(94, "backgrounds11", false);

        addPack(99, "backgrounds12", false);

        addPack(102, "backgrounds13", false);

        addPack(109, "backgrounds14", false);

        addPack(122, "backgrounds15", false);

        addPack(166, "backgrounds16", false);

        addPack(184, "backgrounds17", false);

        addPack(190, "backgrounds18", false);

        addPack(193, "backgrounds19", false);

        addPack(205, "backgrounds20", false);

        // Ids 54 and 44 are registered last, though backgroundIds lists them earlier.
        addPack(54, "backgrounds7_2", false);

        addPack(44, "backgrounds3", false);

        // Same ids as fontIds, registered here in ascending order.
        addPack(16, "fonts1_1", false);

        addPack(28, "fonts2", false);

        addPack(30, "fonts3", false);

        addPack(31, "fonts4_1", false);

        addPack(35, "fonts5", false);

        addPack(43, "fonts6_2", false);

        addPack(45, "fonts7", false);

        addPack(76, "fonts8_1", false);

        addPack(89, "fonts9", false);

        addPack(158, "fonts10", false);

        addPack(200, "fonts11", false);
    }

    /**
     * Several ids share one string: 25, 55 and 69 give the same title, as do 44 and 54, and a run
     * of background ids. Any id without a case, including every decor id except 191, falls through
     * to the default string.
     */
    public String getPackTitle(Resources res, int packId) {
        switch (packId) {
            case 12:
                return res.getString(R.string.bR);
            case 14:
                return res.getString(R.string.bJ);
            case 15:
                return res.getString(R.string.cv);
            case 16:
            case 76:
            case 89:
            case 158:
                return res.getString(R.string.aw);
            case 20:
                return res.getString(R.string.cw);
            case 21:
                return res.getString(R.string.bB);
            case 22:
                return res.getString(R.string.I);
            case 25:
                return res.getString(R.string.bK);
            case 26:
                return res.getString(R.string.cx);
            case 27:
                return res.getString(R.string.cy);
            case 28:
                return res.getString(R.string.as);
            case 29:
                return res.getString(R.string.cz);
            case 30:
                return res.getString(R.string.at);
            case 31:
                return res.getString(R.string.au);
            case 35:
                return res.getString(R.string.S);
            case 37:
                return res.getString(R.string.r);
            case 40:
                return res.getString(R.string.cb);
            case 41:
                return res.getString(R.string.s);
            case 43:
                return res.getString(R.string.p);
            case 44:
            case 54:
                return res.getString(R.string.af);
            case 45:
                return res.getString(R.string.av);
            case 46:
                return res.getString(R.string.y);
            case 47:
                return res.getString(R.string.A);
            case 49:
                return res.getString(R.string.bL);
            case 50:
                return res.getString(R.string.bN);
            case 51:
                return res.getString(R.string.C);
            case 55:
                return res.getString(R.string.bK);
            case 57:
                return res.getString(R.string.bP);
            case 58:
                return res.getString(R.string.bF);
            case 60:
            case 61:
                return res.getString(R.string.cu);
            case 66:
            case 77:
            case 86:
            case 90:
            case 101:
            case 108:
            case 123:
                return res.getString(R.string.j);
            case 69:
                return res.getString(R.string.bK);
            case 70:
            case 73:
            case 83:
            case 94:
            case 99:
            case 102:
            case 109:
            case 122:
            case 166:
            case 184:
            case 190:
            case 193:
            case 205:
                return res.getString(R.string.E);
            case 71:
            case 105:
            case 112:
            case 160:
                return res.getString(R.string.bw);
            case 87:
                return res.getString(R.string.be);
            case 93:
            case 161:
                return res.getString(R.string.bz);
            case 191:
                return res.getString(R.string.aQ);
            default:
                return res.getString(R.string.U);
        }
    }
    
    /**
     * Reads resources from the application context instead of a passed Resources, so AppContext
     * must be ready before calling. Ids -101, -100 and -99 are named here although none of the id
     * arrays holds them; an id without a case returns an empty string rather than null.
     */
    public String getPackName(int id) {
        Resources res = AppContext.getContext().getResources();
        switch (id) {
            case -101: return res.getString(R.string.aS);
            case -100: return res.getString(R.string.ac);
            case -99: return res.getString(R.string.V);
            case 12: return res.getString(R.string.bE);
            case 14: return res.getString(R.string.bA);
            case 15: return res.getString(R.string.ct);
            case 16: return res.getString(R.string.ar);
            case 20: return res.getString(R.string.cr);
            case 21: return res.getString(R.string.bD);
            case 22: return res.getString(R.string.v);
            case 25: return res.getString(R.string.bS);
            case 26: return res.getString(R.string.cC);
            case 27: return res.getString(R.string.cs);
            case 28: return res.getString(R.string.ak);
            case 29: return res.getString(R.string.cq);
            case 30: return res.getString(R.string.al);
            case 31: return res.getString(R.string.am);
            case 35: return res.getString(R.string.ap);
            case 37: return res.getString(R.string.x);
            case 40: return res.getString(R.string.bT);
            case 41: return res.getString(R.string.G);
            case 43: return res.getString(R.string.ao);
            case 44: case 54: return res.getString(R.string.w);
            case 45: return res.getString(R.string.aq);
            case 46: return res.getString(R.string.z);
            case 47: return res.getString(R.string.B);
            case 49: return res.getString(R.string.bM);
            case 50: return res.getString(R.string.bO);
            case 51: case 84: return res.getString(R.string.D);
            case 55: return res.getString(R.string.bC);
            case 57: return res.getString(R.string.bQ);
            case 58: return res.getString(R.string.bG);
            case 60: return res.getString(R.string.cA);
            case 61: return res.getString(R.string.cB);
            case 66: return res.getString(R.string.k);
            case 69: return res.getString(R.string.bH);
            case 70: return res.getString(R.string.F);
            case 71: return res.getString(R.string.bx);
            case 73: case 102: return res.getString(R.string.t);
            // From here some names are built from another pack's name with String.format, in the
            // default locale; for example id 77 gives id 66's name followed by " - 2 ", trailing
            // space included, and id 123 gives id 49's name plus " - 2".
            case 76: return String.format("%s 2016", res.getString(R.string.ar));
            case 77: return String.format("%s - 2 ", res.getString(R.string.k));
            case 78: return res.getString(R.string.bo);
            case 79: return res.getString(R.string.cE);
            case 80: return res.getString(R.string.n);
            case 81: return res.getString(R.string.aC);
            case 83: return res.getString(R.string.cJ);
            case 86: case 129: return res.getString(R.string.ay);
            case 87: return res.getString(R.string.bf);
            case 88: return res.getString(R.string.L);
            case 89: return res.getString(R.string.an);
            case 90: return res.getString(R.string.bp);
            case 92: return res.getString(R.string.M);
            case 93: return res.getString(R.string.by);
            case 94: return res.getString(R.string.u);
            case 96: return res.getString(R.string.aa);
            case 99: return res.getString(R.string.H);
            case 101: case 106: return res.getString(R.string.bZ);
            // StringHelper.capitalize is applied to the looked-up string before returning it.
            case 105: return StringHelper.capitalize(res.getString(R.string.bc));
            case 107: return res.getString(R.string.az);
            case 108: return res.getString(R.string.q);
            case 109: return res.getString(R.string.ca);
            case 110: return res.getString(R.string.bd);
            case 112: return res.getString(R.string.bA);
            case 114: return res.getString(R.string.aA);
            case 115: return String.format("%s 2", res.getString(R.string.aC));
            case 122: return res.getString(R.string.bs);
            case 123: return String.format("%s - 2", res.getString(R.string.bM));
            case 125: return String.format("%s - 2017", StringHelper.capitalize(res.getString(R.string.cJ)));
            case 126: return res.getString(R.string.cK);
            case 131: return String.format("2018 %s", res.getString(R.string.bv));
            case 132: return String.format("%s %s", res.getString(R.string.aT), res.getString(R.string.T));
            case 133: return res.getString(R.string.cI);
            case 157: return String.format("%s 2", res.getString(R.string.bo));
            case 158: return String.format("%s 2018-1", res.getString(R.string.ar));
            case 160: return String.format("%s %s", res.getString(R.string.L), res.getString(R.string.bv));
            case 161: return res.getString(R.string.bI);
            case 162: return String.format("%s %s", StringHelper.capitalize(res.getString(R.string.bu)), res.getString(R.string.T));
            case 166: return res.getString(R.string.aD);
            case 181: return res.getString(R.string.cD);
            case 183: return res.getString(R.string.J);
            case 184: return res.getString(R.string.bb);
            case 189: return res.getString(R.string.cL);
            case 190: return res.getString(R.string.ax);
            case 191: return res.getString(R.string.aP);
            case 192: return res.getString(R.string.aI);
            case 193: return res.getString(R.string.aN);
            case 198: return String.format("%s 3", res.getString(R.string.k));
            case 200: return String.format("%s 11", res.getString(R.string.ar));
            case 204: return res.getString(R.string.aR);
            case 205: return res.getString(R.string.aO);
            case 206: return res.getString(R.string.z);
            default: return "";
        }
    }

    /**
     * Ids 12 and 161 each have their own token and are matched before any type check; every other
     * id that isPackOfType reports as STICKERS shares one token, and any remaining id gets null,
     * which callers must handle.
     */
    public String getPackToken(int id) {
        switch (id) {
            case 12:
                return "e-m5F801QPo";
            case 161:
                return "yG0w5BwpD84";
            default:
                // any other sticker pack shares one token
                return isPackOfType(id, ContentType.STICKERS) ? "yMpILWXZUYU" : null;
        }
    }

    /**
     * A new mutable empty list per call; subclasses override to add ids.
     */
    public List<Integer> getAdditionalPackIds() {
        return new ArrayList<>();
    }
}
