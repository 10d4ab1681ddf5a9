/*
 * Builds and indexes scatter brushes for painting. A lazily created singleton first registers a
 * fixed set of default brushes, then loads every pack of type 10 that the pack manager reports.
 * Pack ids up to 561 are built from hard-coded builder chains, and later pack ids are read from a
 * stored description. Each brush is a BitmapBrush holding one or more ScatterBrush stamp layers,
 * and each layer is made by a BrushBuilder from an ItemPool of drawable resource ids or asset
 * paths. Brushes live in a table keyed by brush id, and pack membership is kept as inclusive id
 * ranges keyed by pack id. The constructor must fill the ranges before loading, and a loaded pack
 * must be removed before it can be rebuilt, because adding never replaces an existing id.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.content.Context;
import android.content.res.Resources;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.BaseBrush;
import com.ixlevia.telmelix.data.BitmapBrush;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.brushes.BitmapBrushStore;
import com.ixlevia.telmelix.utils.brushes.BitmapPaintBrushesSerializer;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.PackBrushSource;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Implements PackBrushSource, so pack-browsing code can ask it for the pack ids of a category.
 * Only the Integer.MIN_VALUE category returns any ids.
 */
public class BitmapBrushManager implements PackBrushSource {

    // Brush id ranges of the built-in packs
    private static final int[] brush1Range = new int[] {125, 139};
    private static final int[] brush2Range = new int[] {140, 163};
    private static final int[] brush3Range = new int[] {170, 180};
    private static final int[] brush4Range = new int[] {190, 197};
    private static final int[] brush5Range = new int[] {200, 207};
    private static final int[] brush6Range = new int[] {210, 223};
    private static final int[] brush7Range = new int[] {230, 249};
    private static final int[] brush8Range = new int[] {250, 263};
    private static final int[] brush9Range = new int[] {264, 273};
    private static final int[] brush10Range = new int[] {274, 283};
    private static final int[] brush11Range = new int[] {284, 291};
    private static final int[] brush12Range = new int[] {292, 302};
    private static final int[] brush13Range = new int[] {303, 312};
    private static final int[] brush14Range = new int[] {313, 321};
    private static final int[] brush15Range = new int[] {322, 330};
    private static final int[] brush16Range = new int[] {331, 340};
    private static final int[] brush17Range = new int[] {341, 349};
    private static final int[] brush18Range = new int[] {350, 358};

    /**
     * The ps packs use the same inclusive form. brushesInRange and removeBrushGroup visit every id
     * between the two ends, whether or not a brush is registered under it.
     */
    private static final int[] psBrush1Range = new int[] {359, 367};
    private static final int[] psBrush2Range = new int[] {368, 377};
    private static final int[] psBrush3Range = new int[] {378, 385};
    private static final int[] psBrush4Range = new int[] {386, 394};
    private static final int[] psBrush5Range = new int[] {395, 403};

    /**
     * Every brush that can be looked up, keyed by brush id. Default brushes are put here directly
     * at the end of registerDefaultBrushes. Pack brushes arrive through addBrush, which keeps the
     * first brush stored under an id. All favorite queries and getBrush read this table.
     */
    private Hashtable<Integer, BitmapBrush> brushes;
    /**
     * Holds only the default brushes, in registration order. getBrushesSorted reads this list, so
     * brushes from packs never appear in the sorted list even though they are in the table.
     */
    private Vector<BitmapBrush> loadedBrushes;

    /**
     * Maps a pack id to an inclusive {first, last} brush-id range. It is initialized at
     * declaration so the constructor can fill it before anything reads it. findPackId,
     * getBrushesForPack and removeBrushGroup all depend on it.
     */
    private Hashtable<Integer, int[]> packRanges = new Hashtable<>();

    /**
     * Static singleton, created by getInstance on first use and kept for as long as the class
     * stays loaded.
     */
    private static BitmapBrushManager instance;

    /**
     * The order of steps matters. The range table is filled first. Then the brush table, the
     * pending list and the store are created. Last, loadDefaultBrushes registers the defaults and
     * loads the packs. The pack manager is queried twice with type 10: here for ranges, and again
     * in loadDefaultBrushes for loading.
     */
    private BitmapBrushManager() {
        // Built-in pack ids map to the fixed ranges above. For example, pack 153 covers brushes
        // 125 through 139 and pack 154 covers 140 through 163.
        packRanges.put(153, brush1Range);
        packRanges.put(154, brush2Range);
        packRanges.put(168, brush3Range);
        packRanges.put(227, brush4Range);
        packRanges.put(228, brush5Range);
        packRanges.put(237, brush6Range);
        packRanges.put(276, brush7Range);
        packRanges.put(277, brush8Range);
        packRanges.put(280, brush9Range);
        packRanges.put(293, brush10Range);
        packRanges.put(389, brush11Range);
        packRanges.put(411, brush12Range);
        packRanges.put(419, brush13Range);
        packRanges.put(438, brush14Range);
        packRanges.put(468, brush15Range);
        packRanges.put(481, brush16Range);
        packRanges.put(491, brush17Range);
        packRanges.put(497, brush18Range);
        // Pack ids 528 through 561 map to the ps ranges. 561 is also the threshold: any pack id
        // above it takes its range from the pack item instead.
        packRanges.put(528, psBrush1Range);
        packRanges.put(536, psBrush2Range);
        packRanges.put(537, psBrush3Range);
        packRanges.put(560, psBrush4Range);
        packRanges.put(561, psBrush5Range);

        // Packs newer than the built-in ones carry their own id range
        for (PackItem packItem : AppCore.getPackManager().getPacksOfType(10)) {
            int packId = packItem.getPackId();
            // Only ids above 561 take their range from the pack item, so a pack item with a
            // built-in id keeps the fixed range set above. For example, a pack 600 with start id
            // 500 and end id 509 maps to {500, 509}.
            if (packId > 561) {
                packRanges.put(packId, new int[]{packItem.getStartId(), packItem.getEndId()});
            }
        }

        // These fields are assigned after the range loop but before loadDefaultBrushes. That call
        // writes to brushes and loadedBrushes and, for stored packs, reads brushStore. Moving
        // these assignments below the load call would dereference null fields.
        brushes = new Hashtable<>();
        loadedBrushes = new Vector<>();
        // The store reads the brushes saved for a stored pack. It is used only by loadPackBrushes,
        // for pack ids above 561.
        brushStore = new BitmapBrushStore<>(new BitmapPaintBrushesSerializer());
        loadDefaultBrushes();

    }

    /**
     * Frame numbers start at 1. For example, "b10_%02d_min" with 10 frames looks up the drawables
     * b10_01_min through b10_10_min.
     */
    private ItemPool resourceFrames(String fileName, int frameCount) {
        return resourceFramesWithOffset(fileName, frameCount, 1);
    }

    /**
     * Resolves each formatted drawable name to a resource id by name at runtime.
     * Resources.getIdentifier returns 0 when no drawable has that name, and that 0 is still added.
     * The pool therefore always holds exactly frameCount entries, whether or not every drawable
     * exists.
     */
    private ItemPool resourceFramesWithOffset(String fileName, int frameCount, int offset) {
        List<Object> resources = new ArrayList<>();
        Resources r = PSApplication.getInstance().getResources();
        for (int i = 0; i < frameCount; i++) {
            // fileName is used as the format pattern, and i + offset fills its single placeholder.
            // Locale.ENGLISH keeps the digits ASCII on every device, so the formatted name can
            // match the resource name. The type and package prefix are prepended before
            // formatting.
            int id = r.getIdentifier(String.format(Locale.ENGLISH, "com.ixlevia.telmelix" + ":drawable/" + fileName, i + offset), null, null);
            resources.add(id);
        }
        return new ItemPool(resources);
    }

    /**
     * Asset paths are the folder followed by the formatted mask, numbered from 1. For example,
     * folder "brush1", mask "/b1-%02d-min.jpg" and 8 frames give brush1/b1-01-min.jpg through
     * brush1/b1-08-min.jpg.
     */
    private ItemPool assetFrames(String folder, String mask, int frameCount) {
        return assetFramesWithOffset(folder, mask, frameCount, 1);
    }

    /**
     * Only builds path strings and opens no file, so a missing asset is not detected here. With
     * offset 5 and count 8 the numbers run from 5 to 12. The mask must start with a slash because
     * the folder is joined to it without a separator.
     */
    private ItemPool assetFramesWithOffset(String folder, String mask, int frameCount, int offset) {
        List<Object> assets = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            // Locale.ENGLISH keeps the padded digits ASCII, so the path matches the asset file
            // name on every device locale.
            assets.add(folder + String.format(Locale.ENGLISH, mask, i + offset));
        }
        return new ItemPool(assets);
    }

    /**
     * Lists the b21 drawables by explicit constant because the numbering has gaps: 07 and 11 are
     * not listed. A pattern loop from 1 to 13 would pick other names. Referencing R fields also
     * makes the build fail if a listed drawable is removed.
     */
    private ItemPool brush21Frames() {
        List<Object> resources = new ArrayList<>();
        resources.add(R.drawable.b21_01_min);
        resources.add(R.drawable.b21_02_min);
        resources.add(R.drawable.b21_03_min);
        resources.add(R.drawable.b21_04_min);
        resources.add(R.drawable.b21_05_min);
        resources.add(R.drawable.b21_06_min);
        resources.add(R.drawable.b21_08_min);
        resources.add(R.drawable.b21_09_min);
        resources.add(R.drawable.b21_10_min);
        resources.add(R.drawable.b21_12_min);
        resources.add(R.drawable.b21_13_min);
        resources.add(R.drawable.b21_14_min);
        resources.add(R.drawable.b21_15_min);

        return new ItemPool(resources);
    }

    /**
     * Lists the b5 drawables by explicit constant for the same reason. Number 5 is skipped,
     * leaving 19 frames in ascending order from 1 to 20.
     */
    private ItemPool brush5Frames() {
        List<Object> resources = new ArrayList<>();
        resources.add(R.drawable.b5_1_min);
        resources.add(R.drawable.b5_2_min);
        resources.add(R.drawable.b5_3_min);
        resources.add(R.drawable.b5_4_min);
        resources.add(R.drawable.b5_6_min);
        resources.add(R.drawable.b5_7_min);
        resources.add(R.drawable.b5_8_min);
        resources.add(R.drawable.b5_9_min);
        resources.add(R.drawable.b5_10_min);
        resources.add(R.drawable.b5_11_min);
        resources.add(R.drawable.b5_12_min);
        resources.add(R.drawable.b5_13_min);
        resources.add(R.drawable.b5_14_min);
        resources.add(R.drawable.b5_15_min);
        resources.add(R.drawable.b5_16_min);
        resources.add(R.drawable.b5_17_min);
        resources.add(R.drawable.b5_18_min);
        resources.add(R.drawable.b5_19_min);
        resources.add(R.drawable.b5_20_min);

        return new ItemPool(resources);
    }

    /**
     * Lazy singleton. The first call runs the whole constructor, including both pack manager
     * queries and the building of every default and pack brush, so that call carries the full
     * loading cost.
     */
    public static BitmapBrushManager getInstance() {
        if (instance == null) {
            instance = new BitmapBrushManager();
        }
        return instance;
    }

    /**
     * Builds the stamps for brush 161 by hand because its two layers draw from different subsets
     * of the b22 asset series. pool2 holds frames 5 to 8 and pool1 holds the other six. The layers
     * differ in rotation range and in the last two ScatterBrush arguments.
     */
    private ArrayList<BaseBrush> buildBrush161Stamps() {
        ArrayList<BaseBrush> stamps = new ArrayList<>();
        List<Object> resources = new ArrayList<>();
        resources.add("brush2/b22-01-min.png");
        resources.add("brush2/b22-02-min.png");
        resources.add("brush2/b22-03-min.png");
        resources.add("brush2/b22-04-min.png");
        resources.add("brush2/b22-09-min.png");
        resources.add("brush2/b22-10-min.png");

        ItemPool pool1 = new ItemPool(resources);

        List<Object> resources2 = new ArrayList<>();
        resources2.add("brush2/b22-05-min.png");
        resources2.add("brush2/b22-06-min.png");
        resources2.add("brush2/b22-07-min.png");
        resources2.add("brush2/b22-08-min.png");
        ItemPool pool2 = new ItemPool(resources2);


        // Positional parameters in the same order BrushBuilder.build passes them: angle 0 to 360,
        // X scale 0.4 to 1.6, Y value 0.5, alpha 255 to 255, offset (0, 0), color 255 to 255,
        // shift (-50, -50). Unlike builder-made stamps, no screen mode or flow is set on these
        // params.
        RandomBrushParams params = new RandomBrushParams(0, 360, 0.4f, 1.6f, 0.5f, 255, 255, 0, 0, 255, 255, -50, -50);
        // The final boolean sits in the same position BrushBuilder.build fills from setSymmetric.
        ItemBrush brush = new ItemBrush(161, pool2, params, true);
        // Uses the four-argument ScatterBrush constructor. Count and size factor are whatever that
        // constructor supplies, not the builder values of 30 and 1. The two floats are in the
        // weight and opacity positions used by build.
        stamps.add(new ScatterBrush(161, brush, 1.0f, 0.4f));

        // The second layer has an angle range of 0 to 0, so it is never rotated. It keeps the same
        // scale and draws from the six frames in pool1.
        RandomBrushParams params2 = new RandomBrushParams(0, 0, 0.4f, 1.6f, 0.5f, 255, 255, 0, 0, 255, 255, -50, -50);
        ItemBrush brush2 = new ItemBrush(161, pool1, params2, true);
        stamps.add(new ScatterBrush(161, brush2, 1.0f, 0.6f));
        return stamps;
    }

    /**
     * Brush 171 has two layers. One is sparse and not symmetric, drawing frames 1, 6 and 12 at a
     * fixed 1.3 scale. The other is symmetric and draws the remaining ten frames with X scale 1.6
     * to 1.9.
     */
    private ArrayList<BaseBrush> buildBrush171Stamps() {
        ArrayList<BaseBrush> stamps = new ArrayList<>();
        List<Object> resources = new ArrayList<>();
        resources.add("brush3/b17-1-min.png");
        resources.add("brush3/b17-6-min.png");
        resources.add("brush3/b17-12-min.png");
        ItemPool pool1 = new ItemPool(resources);

        List<Object> resources2 = new ArrayList<>();
        resources2.add("brush3/b17-2-min.png");
        resources2.add("brush3/b17-3-min.png");
        resources2.add("brush3/b17-4-min.png");
        resources2.add("brush3/b17-5-min.png");
        resources2.add("brush3/b17-7-min.png");
        resources2.add("brush3/b17-8-min.png");
        resources2.add("brush3/b17-9-min.png");
        resources2.add("brush3/b17-10-min.png");
        resources2.add("brush3/b17-11-min.png");
        resources2.add("brush3/b17-13-min.png");
        ItemPool pool2 = new ItemPool(resources2);


        RandomBrushParams params = new RandomBrushParams(0, 0, 1.3f, 1.3f, 1.0f, 255, 255, 0, 0, 255, 255, -50, -50);
        ItemBrush brush = new ItemBrush(171, pool1, params, false);
        // This layer is built here but added after the pool2 layer below. The returned list
        // therefore holds the pool2 layer at index 0 and this one at index 1.
        ScatterBrush s1 = new ScatterBrush(171, brush, 1.0f, 0.1f);

        RandomBrushParams params2 = new RandomBrushParams(0, 0, 1.6f, 1.9f, 1.0f, 255, 255, 0, 0, 255, 255, -50, -50);
        ItemBrush brush2 = new ItemBrush(171, pool2, params2, true);
        stamps.add(new ScatterBrush(171, brush2, 1.3f, 0.5f));
        stamps.add(s1);
        return stamps;
    }



    /**
     * Maps a brush id to the drawable named bitmap_brush_p_ followed by the id minus 99. For
     * example, 100 gives bitmap_brush_p_1 and 121 gives bitmap_brush_p_22. getIdentifier returns 0
     * when no drawable has that name, and the 0 is returned unchanged for the caller to test.
     */
    public static int bitmapBrushDrawableId(int brushId) {
        // %1$s takes the result of Integer.toString. An id below 99 gives a negative number in the
        // name, for example 90 gives bitmap_brush_p_-9, and that name then resolves to 0.
        String drawableIdString  = String.format(Locale.ENGLISH, "com.ixlevia.telmelix:drawable/bitmap_brush_p_%1$s",  Integer.toString(brushId - 99));
        int resourceId = PSApplication.getInstance().getResources().getIdentifier(drawableIdString, null, null);
        return resourceId;
    }

    /**
     * Visits every id in the inclusive range and keeps the registered ones. Gaps are skipped, and
     * the result is in ascending id order whatever the sort indexes are. For example, {125, 139}
     * yields at most 15 brushes.
     */
    private Vector<Miniature> brushesInRange(int[] range) {
        Vector<Miniature> brushesList = new Vector<>();
        for (int i = range[0]; i <= range[1]; i++) {
            if (brushes.containsKey(i)) {
                brushesList.add(brushes.get(i));
            }
        }
        return brushesList;
    }

    /**
     * Only when FeatureFlags.LITE_VERSION is set: finds the brush's pack, and if the pack manager
     * returns an item, builds a PackKey from the bytes of NDKBridge.getKey applied to the pack's
     * SKU. Returns null when the flag is off or when getPack returns null.
     */
    public static PackKey packKeyForBrush(int brushId) {
        if (FeatureFlags.LITE_VERSION) {
            // findPackId returns the pack whose range holds the id, or 0 or -1 for an id outside
            // every range. That value goes to getPack unchanged.
            int packId = BitmapBrushManager.getInstance().findPackId(brushId);
            PackItem packItem = AppCore.getPackManager().getPack(packId);
            if (packItem != null) {
                // A new bridge object is made for each call, and nothing is cached between calls.
                NDKBridge bridge = new NDKBridge();
                // String.getBytes() without arguments uses the platform default charset, which on
                // Android is UTF-8.
                return new PackKey(bridge.getKey(packItem.getSku()).getBytes());
            }
        }
        return null;
    }
    /**
     * The first brush stored under an id stays, and a later brush with the same id is dropped
     * rather than swapped in. To load a pack again with fresh objects, clear its range with
     * removeBrushGroup first.
     */
    private void addBrush(BitmapBrush brush) {
        if (!brushes.containsKey(brush.getId())) {
            brushes.put(brush.getId(), brush);
        }
    }

    /**
     * Defaults are registered before any pack is loaded, so they hold their ids first. Every pack
     * of type 10 is then loaded at once through loadBrushGroup, in the order the pack manager
     * returns them. A pack brush sharing an id with a default would be dropped by addBrush.
     */
    private void loadDefaultBrushes() {
        registerDefaultBrushes();
        // Queries the pack manager again instead of reusing the list the constructor walked. Both
        // calls pass type 10, so the same packs are expected unless the manager's contents change
        // in between.
        List<PackItem> packItemList = AppCore.getPackManager().getPacksOfType(10);
        for (PackItem packItem : packItemList) {
            loadBrushGroup(packItem.getPackId());
        }

    }

    /**
     * Appends to loadedBrushes unless an equal brush is already there. contains compares with
     * equals, so the duplicate test follows BitmapBrush equality, and each call scans the whole
     * list.
     */
    private  void addPendingBrush(BitmapBrush brush) {
        if (!loadedBrushes.contains(brush)) {
            loadedBrushes.add(brush);
        }
    }
    /**
     * Adds each brush the store returns for this pack through addBrush, so an id that is already
     * present keeps its existing brush. The local list shadows the brushes field, but addBrush
     * still writes to the field.
     */
    private void loadPackBrushes(int packId) {
        List<BitmapBrush> brushes = brushStore.loadForPack(packId);
        // With an empty result the loop would do nothing anyway. The early return adds no other
        // behavior.
        if (brushes.isEmpty()) {
            return;
        }
        for (BitmapBrush brush : brushes) {
            addBrush(brush);
        }
    }

    /**
     * Default brushes carry pack id 0 and sort indexes 0 to 16, which getBrushesSorted uses for
     * ordering. Each one is first appended to loadedBrushes. The loop at the end then copies them
     * into the brush table with a plain put, so unlike addBrush it replaces any entry already
     * under the id.
     */
    private void registerDefaultBrushes() {

        // Brush 109 has one layer over drawables b10_01_min through b10_10_min. It rotates between
        // -60 and 60 degrees, has X scale 0.7 to 1.3 with Y value 0.3, and has screen mode on.
        addPendingBrush(createBrush(109, 0, 0, resourceFrames("b10_%02d_min", 10),
                new BrushBuilder().setAngleRange(-60.0f, 60.0f).setScale(0.7f, 1.3f, 0.3f).setInverted()));
        // Brush 100 has two layers over the same 17 frames. %01d pads nothing, giving b01_1_min
        // through b01_17_min. Only the first layer changes the shift, to (-10, 20), and both draw
        // at weight 0.6 and opacity 0.4.
        addPendingBrush(createBrush(100, 0, 1, resourceFrames("b01_%01d_min", 17),
                new BrushBuilder().setScale(1.0f, 1.7f, 0.6f).setAlphaRange(50, 255).setShift(-10, 20).setWeight(0.6f).setOpacity(0.4f).setInverted().setSymmetric(),
                new BrushBuilder().setScale(0.1f, 1.3f, 0.6f).setAlphaRange(50, 255).setWeight(0.6f).setOpacity(0.4f).setInverted().setSymmetric()));
        // The first layer is shifted (-47, -45) at opacity 0.2 and the second keeps the default
        // shift at 0.8. Both rotate between -60 and 60 degrees.
        addPendingBrush(createBrush(111, 0, 2, resourceFrames("b12_%02d_min", 10),
                new BrushBuilder().setAngleRange(-60.0f, 60.0f).setScale(0.7f, 1.3f, 0.3f).setShift(-47, -45).setWeight(0.6f).setOpacity(0.2f).setSymmetric(),
                new BrushBuilder().setAngleRange(-60.0f, 60.0f).setScale(0.7f, 1.3f, 0.3f).setWeight(0.6f).setOpacity(0.8f).setSymmetric()));
        addPendingBrush(createBrush(112, 0, 3, resourceFrames("b13_%02d_min", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.2f).setWeight(0.6f).setInverted().setSymmetric()));
        addPendingBrush(createBrush(113, 0, 4, resourceFrames("b14_%02d_min", 9),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.2f).setWeight(0.6f).setInverted().setSymmetric()));
        // Brush 101 has a large, faint first layer (scale 1.3 to 2.3, alpha 50 to 200, opacity
        // 0.1) under a smaller second layer at opacity 0.4. Neither layer is inverted.
        addPendingBrush(createBrush(101, 0, 5, resourceFrames("b2_%01d_min",5),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.3f, 2.3f, 1.0f).setAlphaRange(50, 200).setWeight(0.6f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.4f, 0.6f).setWeight(0.6f).setOpacity(0.4f)));
        // Same two-layer recipe as brush 101 over seven b3 frames, but both layers keep the
        // default weight of 1.0 instead of 0.6.
        addPendingBrush(createBrush(102, 0, 6, resourceFrames("b3_%01d_min",7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.3f, 2.3f, 1.0f).setAlphaRange(50, 200).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.4f, 0.6f).setOpacity(0.4f)));
        addPendingBrush(createBrush(103, 0, 7, resourceFrames("b4_%02d_min",7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.2f).setShift(-42, -40).setWeight(0.6f).setOpacity(0.2f).setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.8f).setWeight(0.6f).setOpacity(0.8f).setSymmetric()));
        // The only default built from brush5Frames. It has a single layer with no rotation, and
        // its 19 frames skip number 5.
        addPendingBrush(createBrush(104, 0, 8, brush5Frames(),
                new BrushBuilder().setScale(0.8f, 1.2f, 0.2f).setWeight(0.6f)));
        addPendingBrush(createBrush(105, 0, 9, resourceFrames("b6_%02d_min", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.2f).setShift(-42, -40).setWeight(0.6f).setOpacity(0.2f).setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.2f).setWeight(0.6f).setOpacity(0.8f).setSymmetric()));
        addPendingBrush(createBrush(106, 0, 10, resourceFrames("b7_%02d_min", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.33f).setShift(-48, -46).setWeight(0.6f).setOpacity(0.22f).setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.33f).setWeight(0.6f).setOpacity(0.78f).setSymmetric()));
        addPendingBrush(createBrush(107, 0, 11, resourceFrames("b8_%02d_min", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.2f, 1.0f).setWeight(0.6f).setInverted().setSymmetric()));
        addPendingBrush(createBrush(108, 0, 12, resourceFrames("b9_%02d_min", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.4f, 1.6f, 0.3f).setShift(-46, -44).setWeight(0.6f).setOpacity(0.2f).setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.4f, 1.6f, 0.3f).setWeight(0.6f).setOpacity(0.5f).setSymmetric()));
        addPendingBrush(createBrush(110, 0, 13, resourceFrames("b11_%02d_min", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-40, -35).setWeight(0.6f).setOpacity(0.18f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(0.6f).setOpacity(0.82f).setInverted().setSymmetric()));
        // Brush 114 sets only weight 0.6. Every other setting keeps the builder default: no
        // rotation, scale 1, full alpha and opacity 1.
        addPendingBrush(createBrush(114, 0, 14, resourceFrames("b15_%02d_min", 10),
                new BrushBuilder().setWeight(0.6f)));
        // Brush 120 has five layers over the same frames. They are identical except that opacity
        // falls 1.0, 0.9, 0.8, 0.7, 0.6. Only the first sets weight 0.6; the others keep the
        // default of 1.0.
        addPendingBrush(createBrush(120, 0, 15, brush21Frames(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setWeight(0.6f).setOpacity(1.0f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setOpacity(0.9f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setOpacity(0.8f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setOpacity(0.7f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setOpacity(0.6f).setInverted().setSymmetric()));
        // Same five-layer recipe as brush 120, drawn from 26 frames named b22_01_min through
        // b22_26_min.
        addPendingBrush(createBrush(121,0, 16, resourceFrames("b22_%02d_min", 26),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setWeight(0.6f).setOpacity(1.0f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setOpacity(0.9f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setOpacity(0.8f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setOpacity(0.7f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.5f, 1.0f).setOpacity(0.6f).setInverted().setSymmetric()));


        // Moves the pending defaults into the table in list order. Because put overwrites, this
        // step wins over anything stored earlier under the same id. Nothing else is stored before
        // this point during construction.
        for (int i = 0; i < loadedBrushes.size(); i++) {
            BitmapBrush brush = loadedBrushes.elementAt(i);
            brushes.put(brush.getId(), brush);
        }
    }


    /**
     * Hashtable.remove does nothing for an absent key, so removeBrushGroup can walk ranges with
     * gaps without checking each id first.
     */
    private void removeBrush(int brushId) {
        brushes.remove(brushId);
    }

    /**
     * Pack 153 holds brushes 125 to 139 with sort indexes 0 to 14. All of them use JPEG assets
     * under brush1 and are inverted and symmetric. Each addBrush call is skipped if its id is
     * already in the table.
     */
    private void loadBrush1() {
        addBrush(createBrush(125, 153, 0, assetFrames("brush1", "/b1-%02d-min.jpg", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.4f, 0.375f).setInverted().setSymmetric()));
        addBrush(createBrush(126, 153, 1, assetFrames("brush1", "/b2-%02d-min.jpg", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.4f, 1.6f, 1.6f).setOpacity(0.7f).setInverted().setSymmetric()));
        addBrush(createBrush(127, 153, 2, assetFrames("brush1", "/b3-%02d-min.jpg", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.4f, 0.375f).setOpacity(0.6f).setInverted().setSymmetric()));
        addBrush(createBrush(128, 153, 3, assetFrames("brush1", "/b4-%02d-min.jpg", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 0.8f, 1.0f).setOpacity(0.8f).setInverted().setSymmetric()));
        addBrush(createBrush(129, 153, 4, assetFrames("brush1", "/b5-%02d-min.jpg", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.25f).setInverted().setSymmetric()));
        addBrush(createBrush(130, 153, 5, assetFrames("brush1", "/b6-%02d-min.jpg", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.2f, 0.33f).setShift(-42, -40).setOpacity(0.15f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.2f, 0.33f).setOpacity(0.6f).setInverted().setSymmetric()));
        // Brush 131 passes 6.0 as the Y value of setScale, far above the 0.2 to 1.0 used by most
        // brushes, and has no rotation.
        addBrush(createBrush(131, 153, 6, assetFrames("brush1", "/b7-%02d-min.jpg", 9),
                new BrushBuilder().setScale(0.5f, 1.5f, 6.0f).setOpacity(0.6f).setInverted().setSymmetric()));
        addBrush(createBrush(132, 153, 7, assetFrames("brush1", "/b8-%02d-min.jpg", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.3f).setShift(-42, -40).setOpacity(0.3f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.3f).setInverted().setSymmetric()));
        addBrush(createBrush(133, 153, 8, assetFrames("brush1", "/b9-%02d-min.jpg", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 0.8f, 1.0f).setOpacity(0.7f).setInverted().setSymmetric()));
        // Brush 134 has two layers at weight 1.5. The faint layer is shifted (-32, -30) at opacity
        // 0.2 over a layer at 0.6.
        addBrush(createBrush(134, 153, 9, assetFrames("brush1", "/b10-%02d-min.jpg", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.2f, 1.2f, 0.42f).setShift(-32, -30).setWeight(1.5f).setOpacity(0.2f).setInverted().setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.2f, 1.2f, 0.42f).setWeight(1.5f).setOpacity(0.6f).setInverted().setSymmetric()));
        addBrush(createBrush(135, 153, 10, assetFrames("brush1", "/b11-%02d-min.jpg", 10),
                new BrushBuilder().setScale(0.5f, 1.5f, 0.7f).setShift(-32, -30).setOpacity(0.3f).setInverted().setSymmetric(),
                new BrushBuilder().setScale(0.5f, 1.5f, 0.5f).setOpacity(0.7f).setInverted().setSymmetric()));
        addBrush(createBrush(136, 153, 11, assetFrames("brush1", "/b12-%02d-min.jpg", 11),
                new BrushBuilder().setScale(0.6f, 1.0f, 0.3f).setOpacity(0.8f).setInverted().setSymmetric()));
        addBrush(createBrush(137, 153, 12, assetFrames("brush1", "/b13-%02d-min.jpg", 9),
                new BrushBuilder().setWeight(1.5f).setOpacity(0.6f).setInverted().setSymmetric()));
        addBrush(createBrush(138, 153, 13, assetFrames("brush1", "/b14-%02d-min.jpg", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 0.8f, 1.0f).setInverted().setSymmetric()));
        addBrush(createBrush(139, 153, 14, assetFrames("brush1", "/b15-%02d-min.jpg", 10),
                new BrushBuilder().setScale(0.8f, 0.8f, 1.0f).setInverted().setSymmetric()));
    }

    /**
     * Collects the random-variation settings of one stamp layer through chainable setters, and
     * build turns them into a ScatterBrush. The defaults give an unrotated, unscaled, fully opaque
     * layer: angle 0 to 0, scale 1 to 1 with Y value 1, alpha and color 255 to 255, shift (-50,
     * -50), weight 1, opacity 1, count 30, size factor 1, spacing 0 and frame index 0.
     */
    public static class BrushBuilder {
        private boolean invert = false;
        private boolean symmetric = false;
        private float minAngle = 0.0f;
        private float maxAngle = 0.0f;
        private float minScaleX = 1.0f;
        private float maxScaleX = 1.0f;
        private float scaleY = 1.0f;
        private int alphaMin = 255;
        private int alphaMax = 255;
        /**
         * No setter changes the two offsets, so every stamp built by a builder passes 0 and 0 in
         * the offset positions.
         */
        private float offsetX = 0;
        private float offsetY = 0;
        /**
         * No setter changes the color range either, so builder-made stamps always pass 255 to 255
         * for color.
         */
        private int colorMin = 255;
        private int colorMax = 255;
        /**
         * Both shift values default to -50, the same shift the hand-built stamps of brushes 161
         * and 171 pass. setShift replaces both at once.
         */
        private int shiftX = -50;
        private int shiftY = -50;
        private float weight = 1.0f;
        private float opacity = 1.0f;
        /**
         * Passed to ScatterBrush as its count. Only setCount changes it, for example to 100 for
         * brush 220 and to 50 for the layers of brush 297.
         */
        private int count = 30;
        private float sizeFactor = 1;
        /**
         * Sent to RandomBrushParams.setFlow in build. It stays 0 unless setSpacing is called, as
         * on brushes 300, 327, 335, 352 and 358.
         */
        private float spacing = 0f;
        /**
         * Read only by createMultiFrameBrush, to choose which pool this layer draws from.
         * createBrush ignores it and hands every layer the same pool.
         */
        private int frameIndex = 0;

        /**
         * Stores the two values as given, with no check that start is below end. Callers use
         * degrees such as 0 to 360 for free rotation, or -40 to 40 and -35 to 35 for a limited
         * tilt.
         */
        public BrushBuilder setAngleRange(float start, float end) {
            minAngle = start;
            maxAngle = end;
            return this;
        }

        /**
         * Package-private, unlike most setters, so only code in this package can set spacing.
         */
        BrushBuilder setSpacing(float spacing) {
            this.spacing = spacing;
            return this;
        }
        /**
         * Callers pass values within 0 to 255. Equal ends fix the alpha, as 128 to 128 does for
         * the second layer of brush 360.
         */
        public BrushBuilder setAlphaRange(int min, int max) {
            alphaMin = min;
            alphaMax = max;
            return this;
        }

        /**
         * Replaces both default shift values of -50. Callers use negative pairs such as (-42, -40)
         * and (-100, -100), and positive pairs such as (40, 40) and (20, 20).
         */
        public BrushBuilder setShift(int dx, int dy) {
            shiftX = dx;
            shiftY = dy;
            return this;
        }
        
        /**
         * min and max bound the X scale. The third argument is stored as scaleY and passed in the
         * Y position of RandomBrushParams. For example, setScale(0.7, 1.3, 0.3) gives X 0.7 to 1.3
         * and Y 0.3.
         */
        public BrushBuilder setScale(float min, float max, float ratio) {
            minScaleX = min;
            maxScaleX = max;
            scaleY = ratio;
            return this;
        }

        /**
         * Passed to ScatterBrush unchanged. Callers use 0.0 for every brush in the psbrush2 and
         * psbrush3 packs and values up to 1.6 elsewhere.
         */
        public BrushBuilder setWeight(float weight) {
            this.weight = weight;
            return this;
        }

        /**
         * Stored without clamping. Callers pass fractions and also values above 1, such as 2.0 on
         * brushes 193 and 194, 3.0 on 200 and 201, and 10.0 on 220.
         */
        public BrushBuilder setOpacity(float opacity) {
            this.opacity = opacity;
            return this;
        }

        public BrushBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * Sets the flag that build passes to params.setScreenMode. No method clears it again, so a
         * builder that is inverted stays inverted.
         */
        public BrushBuilder setInverted() {
            invert = true;
            return this;
        }

        /**
         * Sets the symmetric flag that build passes to ItemBrush. Like invert, it can only be
         * turned on.
         */
        public BrushBuilder setSymmetric() {
            symmetric = true;
            return this;
        }

        /**
         * Passed as the last ScatterBrush argument. It is set below 1 only in the psbrush2 and
         * psbrush3 packs, with values from 0.33 to 0.5.
         */
        public BrushBuilder setSizeFactor(float factor) {
            sizeFactor = factor;
            return this;
        }

        /**
         * The index must be valid in the pool array given to createMultiFrameBrush. An index
         * outside that array throws ArrayIndexOutOfBoundsException there.
         */
        BrushBuilder setFrameIndex(int index) {
            frameIndex = index;
            return this;
        }

        int getFrameIndex() {
            return frameIndex;
        }

        /**
         * Packs the fields into RandomBrushParams in a fixed positional order, applies screen mode
         * and flow, and wraps the pool in an ItemBrush with the symmetric flag. It then returns a
         * ScatterBrush carrying weight, opacity, count and size factor. The pool is passed on
         * without a copy, so every layer built from one pool shares that object.
         */
        public ScatterBrush build(int stickerId, ItemPool pool) {
            RandomBrushParams params = new RandomBrushParams(minAngle, maxAngle, minScaleX, maxScaleX, scaleY, alphaMin, alphaMax, offsetX, offsetY, colorMin, colorMax, shiftX, shiftY);
            params.setScreenMode(invert);
            params.setFlow(spacing);
            ItemBrush brush = new ItemBrush(stickerId, pool, params, symmetric);

            return new ScatterBrush(stickerId, brush, weight, opacity, count, sizeFactor);
        }
    }

    /**
     * Works like createBrush, except each builder takes its pool from frames by its frame index,
     * so the layers of one brush can draw from different frame subsets. For brush 215, index 0 is
     * frames 1 to 4 and index 1 is frames 5 to 12. Layer order follows builder order.
     */
    public BitmapBrush createMultiFrameBrush(int id, int packId, int sortIndex, ItemPool[] frames, BrushBuilder... builders) {
        ArrayList<BaseBrush> stamps = new ArrayList<>();
        for (BrushBuilder builder : builders) {
            stamps.add(builder.build(id, frames[builder.getFrameIndex()]));
        }
        return new BitmapBrush(id, packId, stamps, sortIndex);
    }

    /**
     * Builds one ScatterBrush per builder, all over the same pool and in argument order, and wraps
     * them in a BitmapBrush with the given id, pack id and sort index. With no builders the brush
     * gets an empty stamp list.
     */
    public BitmapBrush createBrush(int id, int packId, int sortIndex, ItemPool resources, BrushBuilder... builders) {
        ArrayList<BaseBrush> stamps = new ArrayList<>();
        for (BrushBuilder builder : builders) {
            stamps.add(builder.build(id, resources));
        }
        return new BitmapBrush(id, packId, stamps, sortIndex);
    }

    /**
     * Pack 154 holds ids 140 to 163 with sort indexes 0 to 23, mixing JPEG and PNG assets under
     * brush2. Brushes 141 and 144 use hand-made pools, and brush 161 uses the hand-built stamps.
     */
    private void loadBrush2() {
        addBrush(createBrush(140, 0, 0, assetFrames("brush2", "/b1-%02d-min.png", 10),
                new BrushBuilder().setScale(0.4f, 1.1f, 0.4f).setShift(-44, -42).setOpacity(0.4f).setSymmetric(),
                new BrushBuilder().setScale(0.4f, 1.1f, 0.4f).setOpacity(0.6f).setSymmetric()));
        // Brush 141 pool: numbers 1 to 27 are tried, but i == 15 is skipped. That leaves out
        // b2-16-min.jpg, so the pool holds 26 paths.
        List<Object> resources = new ArrayList<>();
        for (int i = 0; i < 27; i++) {
            if (i == 15){
                continue;
            }
            resources.add("brush2" + String.format(Locale.ENGLISH, "/b2-%02d-min.jpg", i + 1));
        }
        addBrush(createBrush(141, 0, 1, new ItemPool(resources), new BrushBuilder().setAngleRange(-40.0f, 40.0f).setInverted().setSymmetric()));
        addBrush(createBrush(142, 0, 2, assetFrames("brush2", "/b3-%02d-min.jpg", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.5f, 1.5f, 0.6f).setInverted().setSymmetric()));
        addBrush(createBrush(143, 0, 3, assetFrames("brush2", "/b4-%02d-min.jpg", 10),
                new BrushBuilder().setInverted().setSymmetric()));

        // Brush 144 pool: b5-01 through b5-09, then b7-10 from the same folder, 10 paths in that
        // order.
        List<Object> brush5Files = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            brush5Files.add("brush2" + String.format(Locale.ENGLISH, "/b5-%02d-min.jpg", i + 1));
        }
        brush5Files.add("brush2/b7-10-min.jpg");
        addBrush(createBrush(144, 0, 4, new ItemPool(brush5Files), new BrushBuilder().setScale(0.8f, 1.2f, 0.2f).setInverted()));
        addBrush(createBrush(145, 0, 5, assetFrames("brush2", "/b6-%02d-min.jpg", 27),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.2f).setInverted().setSymmetric()));
        addBrush(createBrush(146, 154, 6, assetFrames("brush2", "/b7-%02d-min.png", 7),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.5f).setShift(-48, -46).setOpacity(0.4f).setSymmetric(),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.5f).setOpacity(0.6f).setSymmetric()));
        addBrush(createBrush(147, 154, 7, assetFrames("brush2", "/b8-%02d-min.png", 10),
                new BrushBuilder().setScale(0.4f, 1.2f, 0.4f).setWeight(1.5f).setOpacity(0.8f).setSymmetric()));
         // A builder with no setters uses every default: no rotation, scale 1, full alpha, opacity
         // 1, and neither inverted nor symmetric.
         addBrush(createBrush(148, 154, 8, assetFrames("brush2", "/b9-%02d-min.png", 10),
                 new BrushBuilder()));
        addBrush(createBrush(149, 154, 9, assetFrames("brush2", "/b10-%02d-min.png", 9),
                new BrushBuilder().setAngleRange(-40.0f, 40.0f).setScale(0.7f, 1.3f, 0.5f).setShift(-48, -46).setOpacity(0.4f).setSymmetric(),
                new BrushBuilder().setAngleRange(-40.0f, 40.0f).setScale(0.7f, 1.3f, 0.5f).setOpacity(0.6f).setSymmetric()));
        addBrush(createBrush(150, 154, 10, assetFrames("brush2", "/b11-%02d-min.jpg", 10),
                new BrushBuilder().setInverted().setSymmetric()));
        addBrush(createBrush(151, 154, 11, assetFrames("brush2", "/b12-%02d-min.jpg", 9),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.4f).setInverted().setSymmetric()));
        addBrush(createBrush(152, 154, 12, assetFrames("brush2", "/b13-%02d-min.jpg", 10),
                new BrushBuilder().setAngleRange(-40.0f, 40.0f).setScale(0.5f, 1.2f, 0.3f).setInverted()));
        addBrush(createBrush(153, 154, 13, assetFrames("brush2", "/b14-%02d-min.png", 9),
                new BrushBuilder().setAngleRange(-20.0f, 20.0f).setScale(0.8f, 1.2f, 0.3f).setOpacity(0.8f).setSymmetric()));
        addBrush(createBrush(154, 154, 14, assetFrames("brush2", "/b15-%02d-min.png", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.3f).setShift(-46, -44).setOpacity(0.3f).setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.3f).setOpacity(0.7f).setSymmetric()));
        addBrush(createBrush(155, 154, 15, assetFrames("brush2", "/b16-%02d-min.jpg", 10),
                new BrushBuilder().setInverted().setSymmetric()));
        addBrush(createBrush(156, 154, 16, assetFrames("brush2", "/b17-%02d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.5f, 1.5f, 0.33f)));
        addBrush(createBrush(157, 154, 17, assetFrames("brush2", "/b18-%02d-min.jpg", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.4f, 0.3f).setInverted()));
        addBrush(createBrush(158, 154, 18, assetFrames("brush2", "/b19-%02d-min.jpg", 9),
                new BrushBuilder().setScale(0.8f, 0.8f, 1f).setOpacity(0.8f).setInverted().setSymmetric()));
        addBrush(createBrush(159, 154, 19, assetFrames("brush2", "/b20-%02d-min.png", 10),
                new BrushBuilder().setScale(0.4f, 1.6f, 0.5f).setSymmetric()));
        addBrush(createBrush(160, 154, 20, assetFrames("brush2", "/b21-%02d-min.png", 10),
            new BrushBuilder().setAngleRange(-40.0f, 40.0f).setScale(0.4f, 1.6f, 0.5f).setSymmetric()));
        // Brush 161 is assembled directly from its hand-built stamps, with sort index 21, so it
        // bypasses BrushBuilder.
        addBrush(new BitmapBrush(161, 154, buildBrush161Stamps(), 21));
        addBrush(createBrush(162, 154, 22, assetFrames("brush2", "/b23-%02d-min.jpg", 10),
                new BrushBuilder().setScale(0.4f, 1.6f, 0.5f).setInverted().setSymmetric()));
        addBrush(createBrush(163, 154, 23, assetFrames("brush2", "/b24-%02d-min.png", 8),
                new BrushBuilder().setAngleRange(-40.0f, 40.0f).setScale(0.4f, 1.6f, 0.5f).setSymmetric()));
    }

    /**
     * Pack 168 holds ids 170 to 179. Its masks use %01d, so names are unpadded, for example
     * b16-1-min.png through b16-13-min.png.
     */
    private void loadBrush3() {
        addBrush(createBrush(170, 168, 0, assetFrames("brush3", "/b16-%01d-min.png", 13),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.0f, 1.6f, 0.22f).setSymmetric()));

        // Brush 171 is assembled from its hand-built stamps with sort index 1.
        addBrush(new BitmapBrush(171, 168, buildBrush171Stamps(), 1));
        addBrush(createBrush(172, 168, 2, assetFrames("brush3", "/b18-%01d-min.png", 18),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.5f, 1.6f, 0.5f).setWeight(1.2f).setOpacity(0.6f).setSymmetric()));
        addBrush(createBrush(173, 168, 3, assetFrames("brush3", "/b19-%01d-min.png", 14),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setSymmetric()));
        addBrush(createBrush(174, 168, 4, assetFrames("brush3", "/b20-%01d-min.png", 14),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setAngleRange(0.0f, 360.0f).setSymmetric()));
        addBrush(createBrush(175, 168, 5, assetFrames("brush3", "/b21-%01d-min.jpg", 10),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setAngleRange(0.0f, 360.0f).setInverted().setSymmetric()));
        addBrush(createBrush(176, 168, 6, assetFrames("brush3", "/b22-%01d-min.jpg", 10),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setInverted().setSymmetric()));
        addBrush(createBrush(177, 168, 7, assetFrames("brush3", "/b23-%01d-min.png", 12),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setAngleRange(0.0f, 360.0f)));
        addBrush(createBrush(178, 168, 8, assetFrames("brush3", "/b24-%01d-min.jpg", 11),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setInverted().setWeight(1.3f).setOpacity(0.5f).setSymmetric()));
        addBrush(createBrush(179, 168, 9, assetFrames("brush3", "/b25-%01d-min.jpg", 8),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setAngleRange(0.0f, 360.0f).setInverted().setSymmetric()));
    }

    /**
     * Pack 227 holds ids 190 to 197. From this pack on, every brush passes sort index 0. Within a
     * pack they come out in ascending id order from brushesInRange.
     */
    private void loadBrush4() {
        addBrush(createBrush(190, 227, 0, assetFrames("brush4", "/b26-%01d-min.png", 23),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.17f).setSymmetric()));
        addBrush(createBrush(191, 227, 0, assetFrames("brush4", "/b27-%01d-min.png", 22),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.17f).setSymmetric()));
        addBrush(createBrush(192, 227, 0, assetFrames("brush4", "/b28-%01d-min.png", 17),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric()));
        // Brushes 193 and 194 draw at opacity 2.0 and weight 0.4, with a low Y value of 0.14 or
        // 0.2.
        addBrush(createBrush(193, 227, 0, assetFrames("brush4", "/b29-%01d-min.jpg", 21),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.14f).setOpacity(2.0f).setWeight(0.4f).setInverted().setSymmetric()));
        addBrush(createBrush(194, 227, 0, assetFrames("brush4", "/b30-%01d-min.jpg", 30),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.2f).setOpacity(2.0f).setWeight(0.4f).setInverted().setSymmetric()));
        // Brush 195 pool: numbers 1 to 16 with i == 5 and i == 10 skipped. That leaves out b36-6
        // and b36-11, so the pool holds 14 paths.
        List<Object> resources = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            if (i == 5 || i == 10){
                continue;
            }
            resources.add("brush4" + String.format(Locale.ENGLISH, "/b36-%01d-min.png", i + 1));
        }
        addBrush(createBrush(195, 227, 0, new ItemPool(resources), new BrushBuilder().setSymmetric()));
        addBrush(createBrush(196, 227, 0, assetFrames("brush4", "/b37-%01d-min.png", 13),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.15f).setSymmetric()));
        addBrush(createBrush(197, 227, 0, assetFrames("brush4", "/b38-%01d-min.jpg", 20),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.2f).setInverted().setSymmetric()));
    }

    /**
     * Pack 228 holds ids 200 to 207. All of them are inverted JPEG brushes, and their weights are
     * 0.4 or 0.8.
     */
    private void loadBrush5() {
        // Brush 200 varies alpha from 172 to 255 and has no rotation. It draws at opacity 3.0 and
        // weight 0.4.
        addBrush(createBrush(200, 228, 0, assetFrames("brush5", "/b31-%01d-min.jpg", 12),
                new BrushBuilder().setAlphaRange(172, 255).setScale(0.7f, 1.3f, 0.25f).setWeight(0.4f).setOpacity(3.0f).setInverted().setSymmetric()));
        addBrush(createBrush(201, 228, 0, assetFrames("brush5", "/b32-%01d-min.jpg", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.25f).setWeight(0.4f).setOpacity(3.0f).setInverted().setSymmetric()));
        addBrush(createBrush(202, 228, 0, assetFrames("brush5", "/b33-%01d-min.jpg", 20),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.25f).setWeight(0.8f).setInverted().setSymmetric()));
        addBrush(createBrush(203, 228, 0, assetFrames("brush5", "/b34-%01d-min.jpg", 14),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.21f).setInverted().setSymmetric()));
        addBrush(createBrush(204, 228, 0, assetFrames("brush5", "/b35-%01d-min.jpg", 21),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.16f).setWeight(0.8f).setInverted().setSymmetric()));
        addBrush(createBrush(205, 228, 0, assetFrames("brush5", "/b39-%01d-min.jpg", 12),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.16f).setWeight(0.8f).setInverted().setSymmetric()));
        addBrush(createBrush(206, 228, 0, assetFrames("brush5", "/b40-%01d-min.jpg", 24),
                new BrushBuilder().setScale(0.7f, 1.3f, 0.21f).setWeight(0.8f).setInverted().setSymmetric()));
        addBrush(createBrush(207, 228, 0, assetFrames("brush5", "/b41-%01d-min.jpg", 23),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.3f, 0.2f).setWeight(0.8f).setInverted().setSymmetric()));
    }

    /**
     * Pack 237 holds ids 210 to 222. Several brushes pair a faint, shifted, scaled layer with an
     * unscaled layer at opacity 0.2.
     */
    private void loadBrush6() {
        addBrush(createBrush(210, 237, 0, assetFrames("brush6", "/b01-%01d-min.png", 3),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.95f, 1.25f, 0.33f)));
        addBrush(createBrush(211, 237, 0, assetFrames("brush6", "/b02-%01d-min.png", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.5f, 1.0f, 0.25f).setShift(-47, -47).setOpacity(0.2f).setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f).setSymmetric()));
        addBrush(createBrush(212, 237, 0, assetFrames("brush6", "/b03-%01d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.0f, 0.33f).setShift(-48, -48).setOpacity(0.1f).setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f).setSymmetric()));
        addBrush(createBrush(213, 237, 0, assetFrames("brush6", "/b04-%01d-min.png", 11),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.4f, 1.0f, 0.36f).setShift(-48, -48).setOpacity(0.1f).setSymmetric(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f).setSymmetric()));
        addBrush(createBrush(214, 237, 0, assetFrames("brush6", "/b05-%01d-min.png", 15),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.4f).setSymmetric()));
        // Brush 215 pools: frames 1 to 4 from assetFrames, and frames 5 to 12 from offset 5 with
        // count 8. The first layer uses pool 0 with free rotation. The second uses pool 1, shifted
        // (-50, 30), at weight 0.5.
        addBrush(createMultiFrameBrush(215, 237, 0, new ItemPool[] {assetFrames("brush6", "/b06-%01d-min.jpg", 4), assetFramesWithOffset("brush6", "/b06-%01d-min.jpg", 8, 5)},
                new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setScale(1.25f, 1.25f, 1.0f).setOpacity(0.2f).setInverted().setSymmetric(),
                new BrushBuilder().setFrameIndex(1).setWeight(0.5f).setScale(0.65f, 1.25f, 0.75f).setShift(-50, 30).setOpacity(0.3f).setInverted().setSymmetric()));
        // Brush 216 uses a single frame in five layers with stepped X scale bands: 0.2 to 0.4, 0.4
        // to 0.6, 0.6 to 0.8, 0.8 to 1.0, and the default 1.0. All layers vary alpha from 153 to
        // 255.
        addBrush(createBrush(216, 237, 0, assetFrames("brush6", "/b07-%01d-min.jpg", 1),
                new BrushBuilder().setScale(0.2f, 0.4f, 1.0f).setAlphaRange(153, 255).setOpacity(0.3f).setWeight(1.5f).setInverted().setSymmetric(),
                new BrushBuilder().setScale(0.4f, 0.6f, 1.0f).setAlphaRange(153, 255).setOpacity(0.4f).setWeight(1.0f).setInverted().setSymmetric(),
                new BrushBuilder().setScale(0.6f, 0.8f, 1.0f).setAlphaRange(153, 255).setOpacity(0.3f).setWeight(1.5f).setInverted().setSymmetric(),
                new BrushBuilder().setScale(0.8f, 1.0f, 1.0f).setAlphaRange(153, 255).setOpacity(0.2f).setWeight(1.0f).setInverted().setSymmetric(),
                new BrushBuilder().setAlphaRange(153, 255).setOpacity(0.2f).setWeight(1.0f).setInverted().setSymmetric()));
        addBrush(createBrush(217, 237, 0, assetFrames("brush6", "/b08-%01d-min.jpg", 6),
                new BrushBuilder().setScale(0.65f, 1.25f, 0.66f).setOpacity(0.5f).setInverted().setSymmetric(),
                new BrushBuilder().setScale(0.65f, 1.25f, 0.66f).setShift(-50, 30).setOpacity(0.5f).setInverted().setSymmetric()));
        addBrush(createBrush(218, 237, 0, assetFrames("brush6", "/b09-%01d-min.jpg", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.4f, 1.0f, 0.625f).setOpacity(0.5f).setInverted().setSymmetric()));
        addBrush(createBrush(219, 237, 0, assetFrames("brush6", "/b10-%01d-min.jpg", 7),
                new BrushBuilder().setScale(1.3f, 1.6f, 0.285f).setOpacity(0.2f).setInverted().setSymmetric()));
        // Brush 220 uses a single PNG frame, count 100 instead of 30, and opacity 10.0.
        addBrush(createBrush(220, 237, 0, assetFrames("brush6", "/b11-%01d-min.png", 1),
                new BrushBuilder().setScale(0.2f, 1.0f, 0.8f).setOpacity(10.0f).setCount(100)));
        addBrush(createBrush(221, 237, 0, assetFrames("brush6", "/b12-%01d-min.jpg", 8),
                new BrushBuilder().setScale(3.5f, 3.8f, 0.375f).setOpacity(0.3f).setInverted().setSymmetric()));
        addBrush(createBrush(222, 237, 0, assetFrames("brush6", "/b13-%01d-min.png", 10),
                new BrushBuilder().setScale(0.4f, 1.0f, 1.0f).setOpacity(0.2f).setSymmetric(),
                new BrushBuilder().setOpacity(0.2f).setSymmetric()));
    }

    /**
     * Pack 276 holds ids 230 to 248. Most brushes rotate freely and are symmetric at opacity 0.5.
     */
    private void loadBrush7() {
        addBrush(createBrush(230, 276, 0, assetFrames("brush7", "/b01-%01d-min.png", 18),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(0.6f).setScale(1.2f, 1.2f, 1.0f).setOpacity(0.5f).setSymmetric()));
        addBrush(createBrush(231, 276, 0, assetFrames("brush7", "/b02-%01d-min.png", 18),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.5f).setSymmetric()));
        addBrush(createBrush(232, 276, 0, assetFrames("brush7", "/b03-%01d-min.png", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.5f).setSymmetric()));
        // Brush 233 pools: pool 0 is frame 1 alone, and pool 1 is frames 2 and 3 (count 2, offset
        // 2). Two layers draw frame 1 at different scale bands, and the third draws frames 2 and 3
        // at opacity 0.1.
        addBrush(createMultiFrameBrush(233, 276, 0, new ItemPool[] {assetFrames("brush7", "/b04-%01d-min.png", 1), assetFramesWithOffset("brush7", "/b04-%01d-min.png", 2, 2)},
                new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setWeight(1.0f).setScale(0.1f, 0.5f, 1.0f).setOpacity(0.2f),
                new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setWeight(1.0f).setScale(0.6f, 0.8f, 1.0f).setOpacity(0.2f),
                new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setWeight(1.0f).setScale(0.9f, 0.9f, 1.0f).setOpacity(0.1f)));
        addBrush(createBrush(234, 276, 0, assetFrames("brush7", "/b05-%01d-min.jpg", 18),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setInverted().setSymmetric()));
        addBrush(createBrush(235, 276, 0, assetFrames("brush7", "/b06-%01d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(0.3f).setScale(0.4f, 1.0f, 0.3f)));
        addBrush(createBrush(236, 276, 0, assetFrames("brush7", "/b07-%01d-min.png", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(0.7f).setScale(0.8f, 0.8f, 1.0f)));
        addBrush(createBrush(237, 276, 0, assetFrames("brush7", "/b08-%01d-min.png", 11),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(0.7f).setScale(0.9f, 0.9f, 1.0f)));
        addBrush(createBrush(238, 276, 0, assetFrames("brush7", "/b09-%01d-min.png", 1),
                new BrushBuilder().setWeight(1.2f).setScale(0.55f, 1.2f, 0.66f).setOpacity(0.5f).setSymmetric()));
        addBrush(createBrush(239, 276, 0, assetFrames("brush7", "/b10-%01d-min.jpg", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.1f, 1.1f, 1.0f).setInverted().setSymmetric()));
        addBrush(createBrush(240, 276, 0, assetFrames("brush7", "/b11-%01d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(0.8f).setScale(0.45f, 1.0f, 0.2f)));
        addBrush(createBrush(241, 276, 0, assetFrames("brush7", "/b12-%01d-min.jpg", 4),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setInverted().setSymmetric()));
        addBrush(createBrush(242, 276, 0, assetFrames("brush7", "/b13-%01d-min.jpg", 16),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setInverted().setSymmetric()));
        addBrush(createBrush(243, 276, 0, assetFrames("brush7", "/b14-%01d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.85f, 1.0f, 0.33f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(244, 276, 0, assetFrames("brush7", "/b15-%01d-min.png", 7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setAlphaRange(180, 255).setScale(0.45f, 1.0f, 0.57f).setSymmetric().setOpacity(0.8f)));
        addBrush(createBrush(245, 276, 0, assetFrames("brush7", "/b16-%01d-min.png", 3),
                new BrushBuilder().setScale(1.3f, 1.3f, 1.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(246, 276, 0, assetFrames("brush7", "/b17-%01d-min.png", 17),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(247, 276, 0, assetFrames("brush7", "/b18-%01d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(248, 276, 0, assetFrames("brush7", "/b19-%01d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
    }

    /**
     * Pack 277 holds ids 250 to 262. All are symmetric PNG brushes with free rotation at opacity
     * 0.5, and they differ mainly in frame count and scale.
     */
    private void loadBrush8() {
        addBrush(createBrush(250, 277, 0, assetFrames("brush8", "/b01-%01d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.65f, 1.0f, 0.4f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(251, 277, 0, assetFrames("brush8", "/b02-%01d-min.png", 7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(0.8f).setScale(0.65f, 1.0f, 0.25f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(252, 277, 0, assetFrames("brush8", "/b03-%01d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(253, 277, 0, assetFrames("brush8", "/b04-%01d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(254, 277, 0, assetFrames("brush8", "/b05-%01d-min.png", 5),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.65f, 1.0f, 0.5f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(255, 277, 0, assetFrames("brush8", "/b06-%01d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(256, 277, 0, assetFrames("brush8", "/b07-%01d-min.png", 7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(257, 277, 0, assetFrames("brush8", "/b08-%01d-min.png", 14),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(258, 277, 0, assetFrames("brush8", "/b09-%01d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(259, 277, 0, assetFrames("brush8", "/b10-%01d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.0f, 0.4f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(260, 277, 0, assetFrames("brush8", "/b11-%01d-min.png", 16),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(0.8f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(261, 277, 0, assetFrames("brush8", "/b12-%01d-min.png", 7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.65f, 1.0f, 0.375f).setSymmetric().setOpacity(0.5f)));
        addBrush(createBrush(262, 277, 0, assetFrames("brush8", "/b13-%01d-min.png", 7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.5f)));
    }

    /**
     * Pack 280 holds ids 264 to 273. Most brushes are multi-frame, so different layers of one
     * brush draw different parts of the same numbered asset series.
     */
    private void loadBrush9() {
        // Brush 264 pools: frames 1 and 2, frames 3 to 9 (count 7, offset 3), and frames 10 to 15
        // (count 6, offset 1 + 9 = 10). Only the middle layer keeps the default angle range of 0
        // to 0.
        addBrush(createMultiFrameBrush(264, 280, 0,
                new ItemPool[] {
                        assetFrames("brush9", "/b01-%01d-min.png", 2),
                        assetFramesWithOffset("brush9", "/b01-%01d-min.png", 7, 3),
                        assetFramesWithOffset("brush9", "/b01-%01d-min.png", 6, 1 + 9)},
                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setScale(2.1f, 2.1f, 1.0f).setWeight(0.5f).setOpacity(0.3f),
                new BrushBuilder().setFrameIndex(1).setSymmetric().setScale(2.1f, 2.1f, 1.0f).setWeight(0.5f).setOpacity(0.3f),
                new BrushBuilder().setFrameIndex(2).setAngleRange(0f, 360f).setSymmetric().setScale(2.1f, 2.1f, 1.0f).setWeight(0.5f).setOpacity(0.3f)));
        addBrush(createBrush(265, 280, 0, assetFrames("brush9", "/b02-%01d-min.png", 13),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setOpacity(0.5f)));
        // Brush 266 pools: frames 1 to 5, and frames 6 to 9 (count 4, offset 1 + 5 = 6). Only the
        // second layer rotates, and it is twice as opaque as the first.
        addBrush(createMultiFrameBrush(266, 280, 0,
                new ItemPool[] {
                        assetFrames("brush9", "/b03-%01d-min.png", 5),
                        assetFramesWithOffset("brush9", "/b03-%01d-min.png", 4, 1 + 5)},
                new BrushBuilder().setFrameIndex(0).setSymmetric().setScale(2.2f, 2.2f, 1.0f).setOpacity(0.2f),
                new BrushBuilder().setFrameIndex(1).setAngleRange(0f, 360f).setSymmetric().setScale(2.2f, 2.2f, 1.0f).setOpacity(0.4f)));
        addBrush(createBrush(267, 280, 0, assetFrames("brush9", "/b04-%01d-min.png", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(0.6f).setOpacity(0.5f)));
        addBrush(createBrush(268, 280, 0, assetFrames("brush9", "/b05-%01d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-46, -46).setScale(1.2f, 1.2f, 1.0f).setSymmetric().setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setOpacity(0.4f)));
        addBrush(createBrush(269, 280, 0, assetFrames("brush9", "/b06-%01d-min.png", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-45, -45).setScale(1.2f, 1.2f, 1.0f).setSymmetric().setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setOpacity(0.4f)));
        // Brush 270 pools: frames 1 and 2, and frames 3 and 4. The first and third builders are
        // identical, so pool 0 is stamped by two equal layers at opacity 0.05.
        addBrush(createMultiFrameBrush(270, 280, 0,
                new ItemPool[] {
                        assetFrames("brush9", "/b07-%01d-min.png", 2),
                        assetFramesWithOffset("brush9", "/b07-%01d-min.png", 2, 3)},
                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setScale(1.8f, 1.8f, 1.0f).setWeight(1.2f).setOpacity(0.05f),
                new BrushBuilder().setFrameIndex(1).setAngleRange(0f, 360f).setSymmetric().setScale(1.5f, 1.9f, 0.5f).setWeight(1.2f).setOpacity(0.4f),
                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setScale(1.8f, 1.8f, 1.0f).setWeight(1.2f).setOpacity(0.05f)));
        // Brush 271 pools: frames 1 and 2, and frames 3 to 5. The two layers shifted (-100, -100)
        // at opacity 0.05 come before the unshifted pair at scale 2.5.
        addBrush(createMultiFrameBrush(271, 280, 0,
                new ItemPool[] {
                        assetFrames("brush9", "/b08-%01d-min.png", 2),
                        assetFramesWithOffset("brush9", "/b08-%01d-min.png", 3, 3)},
                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setShift(-100, -100).setScale(2.2f, 2.2f, 1.0f).setWeight(1.2f).setOpacity(0.05f),
                new BrushBuilder().setFrameIndex(1).setSymmetric().setShift(-100, -100).setScale(2.2f, 2.2f, 1.0f).setWeight(1.2f).setOpacity(0.05f),
                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setScale(2.5f, 2.5f, 1.0f).setWeight(1.2f).setOpacity(0.2f),
                new BrushBuilder().setFrameIndex(1).setSymmetric().setScale(2.5f, 2.5f, 1.0f).setWeight(1.2f).setOpacity(0.1f)));
        // Brush 272 pools: pool 0 holds frames 1 to 7, pool 1 holds frame 2 alone, and pool 2
        // holds frames 4 and 5. Frames 2, 4 and 5 are therefore drawn by more than one layer.
        addBrush(createMultiFrameBrush(272, 280, 0,
                new ItemPool[] {
                        assetFrames("brush9", "/b09-%01d-min.png", 7),
                        assetFramesWithOffset("brush9", "/b09-%01d-min.png", 1, 2),
                        assetFramesWithOffset("brush9", "/b09-%01d-min.png", 2, 4)},

                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setShift(-100, -100).setScale(1.2f, 1.2f, 1.0f).setWeight(1.2f).setOpacity(0.05f),
                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.2f).setOpacity(0.2f),
                new BrushBuilder().setFrameIndex(1).setAngleRange(0f, 360f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.2f).setOpacity(0.2f),
                new BrushBuilder().setFrameIndex(2).setAngleRange(0f, 360f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.2f).setOpacity(0.2f)));
        // Brush 273 pools: frames 1 to 3, and frames 4 to 8 (count 5, offset 4). The four layers
        // alternate between the pools, and the first and third, and the second and fourth, are
        // identical.
        addBrush(createMultiFrameBrush(273, 280, 0,
                new ItemPool[] {
                        assetFrames("brush9", "/b10-%01d-min.png", 3),
                        assetFramesWithOffset("brush9", "/b10-%01d-min.png", 5, 4)},

                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setScale(1.2f, 1.2f, 1.0f).setWeight(1.5f).setOpacity(0.2f),
                new BrushBuilder().setFrameIndex(1).setAngleRange(0f, 360f).setSymmetric().setScale(1.2f, 1.2f, 1.0f).setWeight(1.5f).setOpacity(0.1f),
                new BrushBuilder().setFrameIndex(0).setAngleRange(0f, 360f).setSymmetric().setScale(1.2f, 1.2f, 1.0f).setWeight(1.5f).setOpacity(0.2f),
                new BrushBuilder().setFrameIndex(1).setAngleRange(0f, 360f).setSymmetric().setScale(1.2f, 1.2f, 1.0f).setWeight(1.5f).setOpacity(0.1f)
        ));
    }

    /**
     * Pack 293 holds ids 274 to 283. Most brushes stack three layers at weight 1.4: a scaled base,
     * an unscaled layer, and a faint layer shifted (-100, -100) at a larger fixed scale.
     */
    private void loadBrush10() {
        addBrush(createBrush(274, 293, 0, assetFrames("brush10", "/b1-%02d-min.png", 15),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.05f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.4f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(1.4f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.05f)));
        addBrush(createBrush(275, 293, 0, assetFrames("brush10", "/b2-%02d-min.png", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.9f, 1.5f, 1.0f).setWeight(1.4f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.1f, 1.0f).setWeight(1.4f).setOpacity(0.3f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.6f, 1.6f, 1.0f).setWeight(1.4f).setOpacity(0.2f)));
        addBrush(createBrush(276, 293, 0, assetFrames("brush10", "/b3-%02d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.3f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.4f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.1f)));
        addBrush(createBrush(277, 293, 0, assetFrames("brush10", "/b4-%02d-min.png", 5),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(0.5f, 0.5f, 1.0f).setWeight(1.4f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.2f)));
        addBrush(createBrush(278, 293, 0, assetFrames("brush10", "/b5-%02d-min.png", 17),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.9f, 1.5f, 1.0f).setWeight(1.4f).setOpacity(0.05f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.1f, 1.0f).setWeight(1.4f).setOpacity(0.4f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.6f, 1.6f, 1.0f).setWeight(1.4f).setOpacity(0.05f)));
        addBrush(createBrush(279, 293, 0, assetFrames("brush10", "/b6-%02d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.6f, 1.2f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.3f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.3f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.1f)));
        addBrush(createBrush(280, 293, 0, assetFrames("brush10", "/b7-%02d-min.png", 17),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.0f, 1.6f, 1.0f).setWeight(1.4f).setOpacity(0.05f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.2f, 1.0f).setWeight(1.4f).setOpacity(0.4f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.7f, 1.7f, 1.0f).setWeight(1.4f).setOpacity(0.05f)));
        addBrush(createBrush(281, 293, 0, assetFrames("brush10", "/b8-%02d-min.png", 16),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.1f, 1.0f).setWeight(1.4f).setOpacity(0.4f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.6f, 1.6f, 1.0f).setWeight(1.4f).setOpacity(0.05f)));
        addBrush(createBrush(282, 293, 0, assetFrames("brush10", "/b9-%02d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.8f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.2f, 1.0f).setWeight(1.4f).setOpacity(0.4f)));
        addBrush(createBrush(283, 293, 0, assetFrames("brush10", "/b10-%02d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.0f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.2f, 1.0f).setWeight(1.4f).setOpacity(0.4f)));
    }

    /**
     * Pack 528 holds ids 359 to 367 from the psbrush1 folder. It mixes one JPEG brush with PNG
     * brushes, and some have single-frame pools.
     */
    private void loadPsBrush1() {


        addBrush(createBrush(359, 528, 0, assetFrames("psbrush1", "/b1-%02d-min.jpg", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.4f, 0.375f).setSymmetric().setInverted()));
        // The second layer of brush 360 fixes alpha at 128 by giving equal ends. The first layer
        // keeps full alpha, and both draw at opacity 0.5.
        addBrush(createBrush(360, 528, 0, assetFrames("psbrush1", "/b2-%02d-min.png", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 1.2f, 0.5f).setSymmetric().setOpacity(0.5f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 1.2f, 0.5f).setSymmetric().setAlphaRange(128, 128).setOpacity(0.5f)));
        addBrush(createBrush(361, 528, 0, assetFrames("psbrush1", "/b3-%02d-min.png", 5),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.4f, 1.6f, 0.4f).setSymmetric()));

        // Brush 362 uses one frame, limits rotation to -35 to 35 degrees, and varies X scale from
        // 1.0 to 1.6.
        addBrush(createBrush(362, 528, 0, assetFrames("psbrush1", "/b4-%02d-min.png", 1),
                new BrushBuilder().setAngleRange(-35.0f, 35.0f).setScale(1.0f, 1.6f, 0.5f).setSymmetric().setOpacity(0.7f)));

        addBrush(createBrush(363, 528, 0, assetFrames("psbrush1", "/b5-%02d-min.png", 8),
                new BrushBuilder().setScale(0.6f, 1.4f, 0.5f).setSymmetric()));
        addBrush(createBrush(364, 528, 0, assetFrames("psbrush1", "/b6-%02d-min.png", 1),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 1.5f, 0.5f).setOpacity(0.8f)));
        addBrush(createBrush(365, 528, 0, assetFrames("psbrush1", "/b7-%02d-min.png", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric()));
        addBrush(createBrush(366, 528, 0, assetFrames("psbrush1", "/b8-%02d-min.png", 2),
                new BrushBuilder().setAngleRange(-35.0f, 35.0f).setScale(1.3f, 1.7f, 0.5f).setSymmetric().setOpacity(0.7f)));

        addBrush(createBrush(367, 528, 0, assetFrames("psbrush1", "/b9-%02d-min.png", 9),
                        new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.1f, 0.55f).setSymmetric()));



    }

    /**
     * Pack 536 holds ids 368 to 377. Every brush here has one layer with weight 0.0, free
     * rotation, a size factor below 1, and a fixed X scale except brush 368.
     */
    private void loadPsBrush2() {
        addBrush(createBrush(368, 536, 0, assetFrames("psbrush2", "/b1-%02d-min.png", 4),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.39f).setScale(0.6f, 0.75f, 1.0f)));
        addBrush(createBrush(369, 536, 0, assetFrames("psbrush2", "/b2-%02d-min.png", 4),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.34f).setScale(0.46f, 0.46f, 1.0f)));
        addBrush(createBrush(370, 536, 0, assetFrames("psbrush2", "/b3-%02d-min.png", 3),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.43f).setScale(0.45f, 0.45f, 1.0f)));
        addBrush(createBrush(371, 536, 0, assetFrames("psbrush2", "/b4-%02d-min.png", 3),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.5f).setScale(0.45f, 0.45f, 1.0f)));
        addBrush(createBrush(372, 536, 0, assetFrames("psbrush2", "/b5-%02d-min.png", 5),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.4f).setScale(0.45f, 0.45f, 1.0f)));
        addBrush(createBrush(373, 536, 0, assetFrames("psbrush2", "/b6-%02d-min.png", 6),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.4f).setScale(0.45f, 0.45f, 1.0f)));
        addBrush(createBrush(374, 536, 0, assetFrames("psbrush2", "/b7-%02d-min.png", 5),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.4f).setScale(0.35f, 0.35f, 1.0f)));
        addBrush(createBrush(375, 536, 0, assetFrames("psbrush2", "/b8-%02d-min.png", 6),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.35f).setScale(0.35f, 0.35f, 1.0f)));
        addBrush(createBrush(376, 536, 0, assetFrames("psbrush2", "/b9-%02d-min.png", 2),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.5f).setScale(0.5f, 0.5f, 1.0f)));
        addBrush(createBrush(377, 536, 0, assetFrames("psbrush2", "/b10-%02d-min.png", 5),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.4f).setScale(0.45f, 0.45f, 1.0f)));
    }

    /**
     * Pack 537 holds ids 378 to 385 and follows the psbrush2 pattern: weight 0.0, free rotation
     * and a size factor below 1.
     */
    private void loadPsBrush3() {
        addBrush(createBrush(378, 537, 0, assetFrames("psbrush3", "/b1-%02d-min.png", 1),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.35f).setScale(0.35f, 0.35f, 1.0f)));
        addBrush(createBrush(379, 537, 0, assetFrames("psbrush3", "/b2-%02d-min.png", 3),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.4f).setScale(0.5f, 0.5f, 1.0f)));
        addBrush(createBrush(380, 537, 0, assetFrames("psbrush3", "/b3-%02d-min.png", 3),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.35f).setScale(0.38f, 0.38f, 1.0f)));
        addBrush(createBrush(381, 537, 0, assetFrames("psbrush3", "/b4-%02d-min.png", 6),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.4f).setScale(0.45f, 0.45f, 1.0f)));
        addBrush(createBrush(382, 537, 0, assetFrames("psbrush3", "/b5-%02d-min.png", 7),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.35f).setScale(0.37f, 0.37f, 1.0f)));
        // Brush 383 is the only one in this pack with a varied X scale (0.3 to 0.4), a Y value of
        // 0.3 and alpha from 127 to 255.
        addBrush(createBrush(383, 537, 0, assetFrames("psbrush3", "/b6-%02d-min.png", 1),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.4f).setScale(0.3f,0.4f, 0.3f).setAlphaRange(127, 255)));
        addBrush(createBrush(384, 537, 0, assetFrames("psbrush3", "/b7-%02d-min.png", 7),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.33f).setScale(0.31f, 0.31f, 1.0f)));
        addBrush(createBrush(385, 537, 0, assetFrames("psbrush3", "/b8-%02d-min.png", 3),
                new BrushBuilder().setWeight(0.0f).setAngleRange(0.0f, 360.0f).setSizeFactor(0.4f).setScale(0.5f, 0.5f, 1.0f)));
    }

    /**
     * Pack 560 holds ids 386 to 394. The two JPEG brushes, 392 and 394, are the inverted ones.
     */
    private void loadPsBrush4() {
        addBrush(createBrush(386, 560, 0, assetFrames("psbrush4", "/b1-%02d-min.png", 4),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.8f, 0.8f, 1.0f).setOpacity(0.5f)));
        addBrush(createBrush(387, 560, 0, assetFrames("psbrush4", "/b2-%02d-min.png", 3),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.9f, 0.9f, 1.0f).setOpacity(0.5f)));
        // Brush 388 gives its faint first layer a positive shift of (40, 40), unlike the negative
        // shifts used in most other packs.
        addBrush(createBrush(388, 560, 0, assetFrames("psbrush4", "/b3-%02d-min.png", 3),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.0f, 1.4f, 0.66f).setSymmetric().setOpacity(0.05f).setShift(40, 40),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.0f, 1.4f, 0.66f).setSymmetric().setOpacity(0.2f)));
        addBrush(createBrush(389, 560, 0, assetFrames("psbrush4", "/b4-%02d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.2f, 1.0f).setOpacity(0.5f)));
        addBrush(createBrush(390, 560, 0, assetFrames("psbrush4", "/b5-%02d-min.png", 3),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.7f, 1.0f).setOpacity(0.5f)));
        addBrush(createBrush(391, 560, 0, assetFrames("psbrush4", "/b6-%02d-min.png", 4),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.0f, 1.6f, 0.5f).setSymmetric().setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.0f, 1.6f, 0.5f).setSymmetric().setOpacity(0.05f).setShift(20, 20)));
        addBrush(createBrush(392, 560, 0, assetFrames("psbrush4", "/b7-%02d-min.jpg", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.3f, 1.3f, 1.0f).setOpacity(0.7f).setInverted()));
        addBrush(createBrush(393, 560, 0, assetFrames("psbrush4", "/b8-%02d-min.png", 5),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 1.4f, 0.4f).setSymmetric().setOpacity(0.6f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 1.4f, 0.4f).setSymmetric().setOpacity(0.2f).setShift(40, 40)));
        addBrush(createBrush(394, 560, 0, assetFrames("psbrush4", "/b9-%02d-min.jpg", 4),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.0f, 2.0f, 1.0f).setOpacity(0.5f).setInverted()));
    }

    /**
     * Pack 561 holds ids 395 to 403, the last pack with a fixed range. Every brush is symmetric
     * with free rotation, at opacity 0.3 except 402 at 0.4.
     */
    private void loadPsBrush5() {
        addBrush(createBrush(395, 561, 0, assetFrames("psbrush5", "/b1-%02d-min.png", 5),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.0f, 1.3f, 0.4f).setSymmetric().setOpacity(0.3f)));
        addBrush(createBrush(396, 561, 0, assetFrames("psbrush5", "/b2-%02d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 1.1f, 0.33f).setSymmetric().setOpacity(0.3f)));
        addBrush(createBrush(397, 561, 0, assetFrames("psbrush5", "/b3-%02d-min.png", 7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.8f, 1.8f, 1.0f).setSymmetric().setOpacity(0.3f)));
        addBrush(createBrush(398, 561, 0, assetFrames("psbrush5", "/b4-%02d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.4f, 1.4f, 1.0f).setSymmetric().setOpacity(0.3f)));
        addBrush(createBrush(399, 561, 0, assetFrames("psbrush5", "/b5-%02d-min.png", 11),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.3f, 1.3f, 1.0f).setSymmetric().setOpacity(0.3f)));
        addBrush(createBrush(400, 561, 0, assetFrames("psbrush5", "/b6-%02d-min.png", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.0f, 1.5f, 0.25f).setSymmetric().setOpacity(0.3f)));
        addBrush(createBrush(401, 561, 0, assetFrames("psbrush5", "/b7-%02d-min.png", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.5f, 1.5f, 1.0f).setSymmetric().setOpacity(0.3f)));
        addBrush(createBrush(402, 561, 0, assetFrames("psbrush5", "/b8-%02d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.8f, 1.8f, 1.0f).setSymmetric().setOpacity(0.4f)));
        addBrush(createBrush(403, 561, 0, assetFrames("psbrush5", "/b9-%02d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.3f, 1.8f, 0.375f).setSymmetric().setOpacity(0.3f)));
    }

    /**
     * Clears the favorite mark on every brush in the table, defaults and pack brushes alike.
     * Brushes already taken out by removeBrushGroup are not visited.
     */
    public void clearFavorites() {
        for (BitmapBrush brush : brushes.values()) {
            if (brush.isFavorite()) {
                brush.removeFromFavorite();
            }
        }
    }
    
    /**
     * Returns true at the first favorite found while iterating the table, and false for an empty
     * table.
     */
    public boolean hasFavoriteBrushes() {
        for (BitmapBrush brush : brushes.values()) {
            if (brush.isFavorite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an id that is not in the table, including the ids of packs that were never
     * loaded or have been removed.
     */
    public BitmapBrush getBrush(int stickerId) {
        return brushes.get(stickerId);
    }

    /**
     * Looks the pack up in the range table and returns the registered brushes in that range, in
     * ascending id order. An unknown pack id gives an empty vector rather than null, and so does a
     * known pack whose brushes are not loaded.
     */
    public Vector<Miniature> getBrushesForPack(int packId) {
        int[] range = packRanges.get(packId);
        if (range == null ) {
            return new Vector<>();
        }
        return brushesInRange(range);
    }

    /**
     * Only one category exists, keyed by Integer.MIN_VALUE and named from R.string.all.
     * LinkedHashMap keeps insertion order for callers that list the entries.
     */
    public Map<Integer, String> getCategoryNames(Context context) {
        Map<Integer, String> categories = new LinkedHashMap<>();
        categories.put(Integer.MIN_VALUE, getCategoryName(context, Integer.MIN_VALUE));
        return categories;
    }

    /**
     * Any category other than Integer.MIN_VALUE gets the empty string as its name.
     */
    public String getCategoryName(Context context, int category) {
        if (category == Integer.MIN_VALUE) {
            return context.getResources().getString(R.string.all);
        }
        return "";
    }

    /**
     * Copies the default brushes from loadedBrushes and sorts them by ascending sort order. Pack
     * brushes are never in loadedBrushes, so they never appear here. Collections.sort is stable,
     * so equal sort orders keep registration order.
     */
    public Vector<Miniature> getBrushesSorted() {
      final Comparator<BitmapBrush> order = new Comparator<BitmapBrush>() {
            @Override
            public int compare(BitmapBrush o1, BitmapBrush o2) {
                // Subtraction works as a comparator here because the default sort indexes run only
                // from 0 to 16, far from the int limits.
                return o1.getSortOrder() - o2.getSortOrder();
            }

        };
        Vector<BitmapBrush> sortedList = new Vector<>();
        // The copy is sorted instead of loadedBrushes itself, so the pending list keeps its
        // registration order.
        for (Enumeration<BitmapBrush> e = loadedBrushes.elements(); e.hasMoreElements(); ) {
            sortedList.addElement(e.nextElement());
        }
        Collections.sort(sortedList, order);
        // Returns a fresh Vector, so callers can change it without touching loadedBrushes, though
        // the brush objects are shared. The diamond infers Vector<Miniature> from the return type,
        // which compiles because BitmapBrush is a Miniature.
        return new Vector<>(sortedList);
    }

    /**
     * For the Integer.MIN_VALUE category, returns the ids of every pack of the requested content
     * type, in the order the pack manager lists them. Any other category gives an empty list.
     * packContent is passed through as the pack type, whereas the constructor always uses 10.
     */
    @Override
    public List<Integer> getPackIdsForCategory(int category, int packContent) {
        if (category == Integer.MIN_VALUE) {
            List<PackItem> packs = AppCore.getPackManager().getPacksOfType(packContent);
            List<Integer> result = new ArrayList<>();
            for (int i = 0; i < packs.size(); i++) {
                result.add(packs.get(i).getPackId());
            }
            return result;
        }

        return new ArrayList<>();
    }

    /**
     * Collects the favorites from the whole table. Hashtable iteration order is not defined, so
     * the result order need not follow id or sort order.
     */
    public Vector<Miniature> getFavoriteBrushes() {
        Vector<Miniature> favLists = new Vector<>();
        for (BitmapBrush brush : brushes.values()) {
            if (brush.isFavorite()) {
                favLists.add(brush);
            }
        }
        return favLists;
    }

    // Returns the pack whose id range holds the brush; -1 if the brush is unknown, 0 if it has no pack
    public int findPackId(int brushId){
        // Scans the range table in Hashtable key order, which is unspecified, and returns on the
        // first range that holds the id. For example, 130 falls in {125, 139} and gives 153. The
        // built-in ranges do not overlap, so key order matters only if a stored pack's range
        // overlaps another.
        for (int packId : packRanges.keySet()) {
            int[] range = packRanges.get(packId);
            if (brushId < range[0] || brushId > range[1]){
                continue;             
            }
            // Every key the constructor adds is above 0, so a hit returns packId. The nested check
            // applies only to a key of 0 or less.
            return packId > 0 ? packId : getBrush(brushId) == null ? -1 : 0;            
        }
        return getBrush(brushId) == null ? -1 : 0;
    }

    /**
     * Builds a thumbnail URL from the API base URL, a folder named after the built-in pack, and
     * the brush's one-based position within its range. For example, brush 130 gives brush1/6.jpg
     * and brush 395 gives psbrush5/1.jpg. These bounds repeat the range constants, so a change to
     * either must be made in both places.
     */
    public String getBrushPath(int brushId) {
        if (brushId >= 125 && brushId <= 139) {
            return AppCore.getApiClient().getBaseUrl() + "brush1/" + (brushId - 124) + ".jpg";
        } else if (brushId >= 140 && brushId <= 163) {
            return AppCore.getApiClient().getBaseUrl() + "brush2/" + (brushId - 139) + ".jpg";
        } else if (brushId >= 170 && brushId <= 180) {
            return AppCore.getApiClient().getBaseUrl() + "brush3/" + (brushId - 169) + ".jpg";
        } else if (brushId >= 190 && brushId <= 197) {
            return AppCore.getApiClient().getBaseUrl() + "brush4/" + (brushId - 189) + ".jpg";
        } else if (brushId >= 200 && brushId <= 207) {
            return AppCore.getApiClient().getBaseUrl() + "brush5/" + (brushId - 199) + ".jpg";
        } else if (brushId >= 210 && brushId <= 223) {
            return AppCore.getApiClient().getBaseUrl() + "brush6/" + (brushId - 209) + ".jpg";
        } else if (brushId >= 230 && brushId <= 249) {
            return AppCore.getApiClient().getBaseUrl() + "brush7/" + (brushId - 229) + ".jpg";
        } else if (brushId >= 250 && brushId <= 263) {
            return AppCore.getApiClient().getBaseUrl() + "brush8/" + (brushId - 249) + ".jpg";
        } else if (brushId >= 264 && brushId <= 273) {
            return AppCore.getApiClient().getBaseUrl() + "brush9/" + (brushId - 263) + ".jpg";
        } else if (brushId >= 274 && brushId <= 283) {
            return AppCore.getApiClient().getBaseUrl() + "brush10/" + (brushId - 273) + ".jpg";
        } else if (brushId >= 284 && brushId <= 291) {
            return AppCore.getApiClient().getBaseUrl() + "brush11/" + (brushId - 283) + ".jpg";
        } else if (brushId >= 292 && brushId <= 302) {
            return AppCore.getApiClient().getBaseUrl() + "brush12/" + (brushId - 291) + ".jpg";
        } else if (brushId >= 303 && brushId <= 312) {
            return AppCore.getApiClient().getBaseUrl() + "brush13/" + (brushId - 302) + ".jpg";
        } else if (brushId >= 313 && brushId <= 321) {
            return AppCore.getApiClient().getBaseUrl() + "brush14/" + (brushId - 312) + ".jpg";
        } else if (brushId >= 322 && brushId <= 330) {
            return AppCore.getApiClient().getBaseUrl() + "brush15/" + (brushId - 321) + ".jpg";
        } else if (brushId >= 331 && brushId <= 340) {
            return AppCore.getApiClient().getBaseUrl() + "brush16/" + (brushId - 330) + ".jpg";
        } else if (brushId >= 341 && brushId <= 349) {
            return AppCore.getApiClient().getBaseUrl() + "brush17/" + (brushId - 340) + ".jpg";
        } else if (brushId >= 350 && brushId <= 358) {
            return AppCore.getApiClient().getBaseUrl() + "brush18/" + (brushId - 349) + ".jpg";
        } else if (brushId >= 359 && brushId <= 367) {
            return AppCore.getApiClient().getBaseUrl() + "psbrush1/" + (brushId - 358) + ".jpg";
        } else if (brushId >= 368 && brushId <= 377) {
            return AppCore.getApiClient().getBaseUrl() + "psbrush2/" + (brushId - 367) + ".jpg";
        } else if (brushId >= 378 && brushId <= 385) {
            return AppCore.getApiClient().getBaseUrl() + "psbrush3/" + (brushId - 377) + ".jpg";
        } else if (brushId >= 386 && brushId <= 394) {
            return AppCore.getApiClient().getBaseUrl() + "psbrush4/" + (brushId - 385) + ".jpg";
        } else if (brushId >= 395 && brushId <= 403) {
            return AppCore.getApiClient().getBaseUrl() + "psbrush5/" + (brushId - 394) + ".jpg";
        } else {
            // Ids outside the fixed ranges are resolved through findPackId and the pack item. For
            // a stored pack with start id 500, brush 503 gives the pack SKU followed by /4.jpg.
            PackItem item = AppCore.getPackManager().getPack(findPackId(brushId));
            return AppCore.getApiClient().getBaseUrl() + item.getSku() + "/" + (brushId - item.getStartId() + 1) + ".jpg";
        }

    }

    /**
     * Performs the same test as hasFavoriteBrushes: returns true at the first favorite in the
     * table, and false when there is none.
     */
    public boolean hasFavorite() {
        for (BitmapBrush brush : brushes.values()) {
            if (brush.isFavorite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigned in the constructor before loadDefaultBrushes runs, even though it is declared down
     * here. Field declaration order has no effect on that.
     */
    private BitmapBrushStore<BitmapBrush> brushStore;

    /**
     * Dispatches on pack id. Ids above 561 are read from the store, each built-in id runs its
     * hard-coded loader, and any other id does nothing. Each loader adds through addBrush, so
     * calling this again for a loaded pack builds new brush objects and discards them. Call
     * removeBrushGroup first to rebuild a pack.
     */
    public void loadBrushGroup(int packId) {
        // Packs after the built-in ones are read from their stored description
        if (packId > 561) {
            loadPackBrushes(packId);
            return;
        }
        // The cases are not in id order. Each pack id here must match the range the constructor
        // maps it to, or getBrushesForPack and findPackId will not find the brushes its loader
        // adds.
        switch (packId) {
            case 153:
                loadBrush1();
                break;
            case 154:
                loadBrush2();
                break;
            case 168:
                loadBrush3();
                break;
            case 227:
                loadBrush4();
                break;
            case 228:
                loadBrush5();
                break;
            case 237:
                loadBrush6();
                break;
            case 276:
                loadBrush7();
                break;
            case 277:
                loadBrush8();
                break;
            case 280:
                loadBrush9();
                break;
            case 293:
                loadBrush10();
                break;
            case 528:
                loadPsBrush1();
                break;
            case 389:
                loadBrush11();
                break;
            case 536:
                loadPsBrush2();
                break;
            case 537:
                loadPsBrush3();
                break;
            case 411:
                loadBrush12();
                break;
            case 560:
                loadPsBrush4();
                break;
            case 561:
                loadPsBrush5();
                break;
            case 419:
                loadBrush13();
                break;
            case 438:
                loadBrush14();
                break;
            case 468:
                loadBrush15();
                break;
            case 481:
                loadBrush16();
                break;
            case 491:
                loadBrush17();
                break;
            case 497:
                loadBrush18();
                break;
            // An id of 561 or below with no case, including 0 and negative ids, loads nothing and
            // raises no error.
            default:
                break;
            }
    }

    /**
     * Removes every id in the pack's inclusive range from the table, registered or not, and
     * ignores unknown pack ids. The default ids 100 to 121 lie below every built-in range, so
     * defaults survive. loadedBrushes is not changed.
     */
    public void removeBrushGroup(int packId) {
        int[] range = packRanges.get(packId);
        if (range == null) {
            return;
        }
        for (int brushId = range[0]; brushId <= range[1]; brushId++) {
            removeBrush(brushId);
        }
    }

    /**
     * Pack 389 holds ids 284 to 291, and all eight use one two-layer recipe at weight 1.4 with
     * free rotation. The first layer is symmetric and inverted at opacity 0.6. The second is
     * inverted but not symmetric, with alpha from 51 or 77 up to 255, at opacity 0.2.
     */
    private void loadBrush11() {
        addBrush(createBrush(284, 389, 0, assetFrames("brush11", "/b1-%02d-min.jpg",12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setAlphaRange(51, 255).setOpacity(0.2f).setInverted()));
        addBrush(createBrush(285, 389, 0, assetFrames("brush11", "/b2-%02d-min.jpg",11),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setAlphaRange(77, 255).setOpacity(0.2f).setInverted()));
        addBrush(createBrush(286, 389, 0, assetFrames("brush11", "/b3-%02d-min.jpg",16),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setAlphaRange(77, 255).setOpacity(0.2f).setInverted()));

        addBrush(createBrush(287, 389, 0, assetFrames("brush11", "/b4-%02d-min.jpg",9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setAlphaRange(51, 255).setOpacity(0.2f).setInverted()));

        addBrush(createBrush(288, 389, 0, assetFrames("brush11", "/b5-%02d-min.jpg",14),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setAlphaRange(77, 255).setOpacity(0.2f).setInverted()));

        addBrush(createBrush(289, 389, 0, assetFrames("brush11", "/b6-%02d-min.jpg",6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setAlphaRange(77, 255).setOpacity(0.2f).setInverted()));

        addBrush(createBrush(290, 389, 0, assetFrames("brush11", "/b7-%02d-min.jpg",8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setAlphaRange(77, 255).setOpacity(0.2f).setInverted()));

        addBrush(createBrush(291, 389, 0, assetFrames("brush11", "/b8-%02d-min.jpg",13),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setAlphaRange(77, 255).setOpacity(0.2f).setInverted()));



    }

    /**
     * Pack 411 holds ids 292 to 302. Many brushes stack three or four layers of rising scale with
     * low opacity, often ending with a faint layer shifted (-100, -100).
     */
    private void loadBrush12() {
        addBrush(createBrush(292, 411, 0, assetFrames("brush12", "/b1-%01d-min.png", 14),
                        new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.6f, 0.9f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                        new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.5f, 1.0f).setWeight(1.4f).setOpacity(0.15f),
                        new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.2f),
                        new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(1.4f, 1.5f, 1.0f).setWeight(1.4f).setOpacity(0.1f)));

        addBrush(createBrush(293, 411, 0, assetFrames("brush12", "/b2-%01d-min.png", 14),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.3f, 0.6f, 1.0f).setWeight(1.5f).setOpacity(0.15f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 0.8f, 1.0f).setWeight(1.5f).setOpacity(0.15f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.5f).setOpacity(0.15f)));

        addBrush(createBrush(294, 411, 0, assetFrames("brush12", "/b3-%01d-min.png", 17),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.6f)));

        addBrush(createBrush(295, 411, 0, assetFrames("brush12", "/b4-%01d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 0.9f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.3f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.15f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(1.6f, 1.7f, 1.0f).setWeight(1.4f).setOpacity(0.1f)));

        addBrush(createBrush(296, 411, 0, assetFrames("brush12", "/b5-%01d-min.png", 11),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.5f, 0.8f, 1.0f).setWeight(1.4f).setOpacity(0.15f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.2f)));

        // Every layer of brush 297 sets count 50 instead of the default 30, together with weight
        // 1.6.
        addBrush(createBrush(297, 411, 0, assetFrames("brush12", "/b6-%01d-min.png", 14),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.4f, 0.9f, 1.0f).setWeight(1.6f).setOpacity(0.1f).setCount(50),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.3f, 1.0f).setWeight(1.6f).setOpacity(0.1f).setCount(50),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.6f).setOpacity(0.1f).setCount(50),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(1.6f, 1.8f, 1.0f).setWeight(1.6f).setOpacity(0.03f).setCount(50)));

        addBrush(createBrush(298, 411, 0, assetFrames("brush12", "/b7-%01d-min.png", 11),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 0.9f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.1f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setWeight(1.4f).setOpacity(0.3f)));
        addBrush(createBrush(299, 411, 0, assetFrames("brush12", "/b8-%01d-min.png", 7),
                new BrushBuilder().setSymmetric().setScale(0.6f, 0.9f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setSymmetric().setScale(1.1f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setSymmetric().setWeight(1.4f).setOpacity(0.2f),
                new BrushBuilder().setShift(-100, -100).setWeight(1.4f).setOpacity(0.1f)));
        // All three layers of brush 300 set spacing 0.4, which build passes to setFlow. None of
        // them rotate.
        addBrush(createBrush(300, 411, 0, assetFrames("brush12", "/b9-%01d-min.png", 4),
                new BrushBuilder().setSpacing(0.4f).setSymmetric().setScale(0.6f, 0.9f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setSpacing(0.4f).setSymmetric().setScale(1.1f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setSpacing(0.4f).setSymmetric().setWeight(1.4f).setOpacity(0.2f)));
        addBrush(createBrush(301, 411, 0, assetFrames("brush12", "/b10-%01d-min.jpg", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.6f, 0.9f, 1.0f).setWeight(1.4f).setOpacity(0.1f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.1f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.2f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(1.4f, 1.6f, 1.0f).setWeight(1.4f).setOpacity(0.1f).setInverted()));
        addBrush(createBrush(302, 411, 0, assetFrames("brush12", "/b11-%01d-min.jpg", 6),
                new BrushBuilder().setSymmetric().setWeight(1.2f).setScale(1.6f, 1.8f, 1.0f).setOpacity(0.4f).setInverted()));
    }

    /**
     * Pack 419 holds ids 303 to 312. Brushes 307 and 308 are inverted JPEG brushes, and brush 312
     * mixes JPEG and PNG frames.
     */
    private void loadBrush13() {
        addBrush(createBrush(303, 419, 0, assetFrames("brush13", "/b1-%02d-min.png", 4),
                new BrushBuilder().setSymmetric().setScale(0.6f, 1.5f, 1.0f).setWeight(1.4f).setOpacity(0.05f),
                new BrushBuilder().setSymmetric().setWeight(1.4f).setOpacity(0.05f),
                new BrushBuilder().setShift(-100, -100).setScale(1.4f, 1.5f, 1.0f).setWeight(1.4f).setOpacity(0.05f)));

        addBrush(createBrush(304, 419, 0, assetFrames("brush13", "/b2-%02d-min.png", 4),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.0f, 1.1f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(1.4f, 1.5f, 1.0f).setWeight(1.4f).setOpacity(0.1f)));

        addBrush(createBrush(305, 419, 0, assetFrames("brush13", "/b3-%02d-min.png", 4),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.5f, 0.9f, 1.0f).setWeight(1.4f).setOpacity(0.4f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(1.0f, 1.2f, 1.0f).setWeight(1.4f).setOpacity(0.1f)));

        addBrush(createBrush(306, 419, 0, assetFrames("brush13", "/b4-%02d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.5f, 1.6f, 1.0f).setWeight(1.4f).setOpacity(0.1f)));
        addBrush(createBrush(307, 419, 0, assetFrames("brush13", "/b5-%02d-min.jpg", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.3f, 0.5f, 1.0f).setWeight(1.4f).setOpacity(0.2f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.6f, 0.8f, 1.0f).setWeight(1.4f).setOpacity(0.2f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.2f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.2f).setInverted()));
        // Brush 308 has no rotation and large X scales, from 2.4 up to 3.8, in four inverted
        // layers at opacity 0.05 or 0.03.
        addBrush(createBrush(308, 419, 0, assetFrames("brush13", "/b6-%02d-min.jpg", 8),
                new BrushBuilder().setSymmetric().setScale(2.4f, 2.9f, 1.0f).setWeight(1.6f).setOpacity(0.05f).setInverted(),
                new BrushBuilder().setSymmetric().setScale(3.1f, 3.3f, 1.0f).setWeight(1.6f).setOpacity(0.05f).setInverted(),
                new BrushBuilder().setSymmetric().setScale(3.0f, 3.0f, 1.0f).setWeight(1.6f).setOpacity(0.05f).setInverted(),
                new BrushBuilder().setSymmetric().setScale(3.6f, 3.8f, 1.0f).setWeight(1.6f).setOpacity(0.03f).setInverted()));
        addBrush(createBrush(309, 419, 0, assetFrames("brush13", "/b7-%02d-min.png", 11),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.6f, 0.8f, 1.0f).setWeight(1.4f).setOpacity(0.4f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.1f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.3f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.9f, 1.0f, 1.0f).setWeight(1.4f).setOpacity(0.3f)));
        addBrush(createBrush(310, 419, 0, assetFrames("brush13", "/b8-%02d-min.png", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.4f, 1.5f, 1.0f).setWeight(1.6f).setOpacity(0.3f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.6f, 1.7f, 1.0f).setWeight(1.6f).setOpacity(0.15f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.8f, 1.9f, 1.0f).setWeight(1.6f).setOpacity(0.05f)));
        addBrush(createBrush(311, 419, 0, assetFrames("brush13", "/b9-%02d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.6f, 0.9f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.4f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.4f).setOpacity(0.2f)));
        // Brush 312 pools: pool 0 is JPEG frames 1 to 6, and pools 1 to 3 are PNG frames 7 to 9,
        // 10 to 13, and frame 11 alone. Frame 11 is therefore drawn by two layers. Only the JPEG
        // layer is inverted.
        addBrush(createMultiFrameBrush(312, 419, 0, new ItemPool[] {
                        assetFrames("brush13", "/b10-%02d-min.jpg", 6),
            assetFramesWithOffset("brush13", "/b10-%02d-min.png", 3, 1+6),
            assetFramesWithOffset("brush13", "/b10-%02d-min.png", 4, 1+9),
            assetFramesWithOffset("brush13", "/b10-%02d-min.png", 1, 1+10)},
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.9f, 0.9f, 1.0f).setWeight(1.3f).setOpacity(0.3f).setInverted(),
            new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.9f, 0.9f, 1.0f).setWeight(1.3f).setOpacity(0.15f),
            new BrushBuilder().setFrameIndex(2).setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.3f).setOpacity(0.25f),
            new BrushBuilder().setFrameIndex(3).setAngleRange(0.0f, 360.0f).setSymmetric().setWeight(1.3f).setOpacity(0.15f)));
    }

    /**
     * Pack 438 holds ids 313 to 321, each with three layers. The first is not symmetric and has no
     * scale change. The two symmetric layers that follow grow in scale and fall in opacity.
     */
    private void loadBrush14() {
        addBrush(createBrush(313, 438, 0, assetFrames("brush14", "/b1-%02d-min.png", 7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.4f, 1.8f, 1.0f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.0f, 2.7f, 1.0f).setOpacity(0.08f)));
        addBrush(createBrush(314, 438, 0, assetFrames("brush14", "/b2-%02d-min.png", 5),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.4f, 1.8f, 1.0f).setOpacity(0.09f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.9f, 2.3f, 1.0f).setOpacity(0.09f)));
        addBrush(createBrush(315, 438, 0, assetFrames("brush14", "/b3-%02d-min.png", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.8f, 1.0f, 1.0f).setOpacity(0.21f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.5f, 1.0f).setOpacity(0.09f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.6f, 1.8f, 1.0f).setOpacity(0.09f)));
        addBrush(createBrush(316, 438, 0, assetFrames("brush14", "/b4-%02d-min.png", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 0.9f, 1.0f).setOpacity(0.21f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.0f, 1.4f, 1.0f).setOpacity(0.09f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.8f, 1.0f).setOpacity(0.07f)));
        addBrush(createBrush(317, 438, 0, assetFrames("brush14", "/b5-%02d-min.png", 9),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.3f, 1.0f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.4f, 1.7f, 1.0f).setOpacity(0.1f)));
        addBrush(createBrush(318, 438, 0, assetFrames("brush14", "/b6-%02d-min.png", 14),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 0.9f, 1.0f).setOpacity(0.21f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.0f, 1.2f, 1.0f).setOpacity(0.07f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.4f, 1.0f).setOpacity(0.07f)));
        addBrush(createBrush(319, 438, 0, assetFrames("brush14", "/b7-%02d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.3f, 1.5f, 1.0f).setOpacity(0.06f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.6f, 1.9f, 1.0f).setOpacity(0.06f)));
        addBrush(createBrush(320, 438, 0, assetFrames("brush14", "/b8-%02d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.4f, 1.7f, 1.0f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.9f, 2.2f, 1.0f).setOpacity(0.06f)));
        addBrush(createBrush(321, 438, 0, assetFrames("brush14", "/b9-%02d-min.png", 12),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.6f, 1.0f).setOpacity(0.09f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.7f, 2.1f, 1.0f).setOpacity(0.09f)));
    }

    /**
     * Pack 468 holds ids 322 to 330. Brush 327 uses spacing, and brush 330 combines JPEG and PNG
     * pools.
     */
    private void loadBrush15() {
        addBrush(createBrush(322, 468, 0, assetFrames("brush15", "/b1-%02d-min.png", 1),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.4f, 1.8f, 1.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.0f, 2.7f, 1.0f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(3.0f, 3.2f, 1.0f).setOpacity(0.08f)));
        addBrush(createBrush(323, 468, 0, assetFrames("brush15", "/b2-%02d-min.png", 2),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(0.5f, 0.7f, 1.0f).setOpacity(0.09f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.8f, 1.0f, 1.0f).setOpacity(0.07f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.4f, 1.6f, 1.0f).setOpacity(0.03f)));
        addBrush(createBrush(324, 468, 0, assetFrames("brush15", "/b3-%02d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setScale(0.6f, 0.8f, 1.0f).setOpacity(0.05f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.0f,1.3f, 1.0f).setOpacity(0.09f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.4f, 1.6f, 1.0f).setOpacity(0.09f)));
        addBrush(createBrush(325, 468, 0, assetFrames("brush15", "/b4-%02d-min.png", 10),
                new BrushBuilder().setShift(-100, -100).setScale(1.7f, 1.9f, 1.0f).setOpacity(0.05f),
                new BrushBuilder().setSymmetric().setScale(2.0f, 2.4f, 1.0f).setOpacity(0.09f),
                new BrushBuilder().setSymmetric().setScale(2.5f, 2.8f, 1.0f).setOpacity(0.09f)));
        addBrush(createBrush(326, 468, 0, assetFrames("brush15", "/b5-%02d-min.png", 5),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(0.7f, 1.0f, 1.0f).setOpacity(0.08f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.3f, 1.0f).setOpacity(0.08f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setShift(-100, -100).setSymmetric().setScale(1.4f, 1.7f, 1.0f).setOpacity(0.06f)));
        // Brush 327 has one layer with spacing 0.4 and no rotation, at X scale 1.7 to 1.9.
        addBrush(createBrush(327, 468, 0, assetFrames("brush15", "/b6-%02d-min.png", 9),
                new BrushBuilder().setSpacing(0.4f).setScale(1.7f, 1.9f, 1.0f).setOpacity(0.5f)));
        addBrush(createBrush(328, 468, 0, assetFrames("brush15", "/b7-%02d-min.png", 13),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.3f, 1.5f, 1.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.6f, 1.9f, 1.0f).setOpacity(0.2f)));
        addBrush(createBrush(329, 468, 0, assetFrames("brush15", "/b8-%02d-min.jpg", 7),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 0.9f, 1.0f).setOpacity(0.3f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setOpacity(0.2f).setInverted(),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.3f, 1.5f, 1.0f).setOpacity(0.05f).setInverted()));
        // Brush 330 pools: JPEG frames 1 to 7, and PNG frames 9 to 11 (count 3, offset 9). The two
        // inverted layers use the JPEG pool and the two plain layers use the PNG pool.
        addBrush(createMultiFrameBrush(330, 468, 0, new ItemPool[] {
            assetFrames("brush15", "/b9-%02d-min.jpg", 7),
                        assetFramesWithOffset("brush15", "/b9-%02d-min.png", 3, 9)},
                new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.5f, 1.0f).setOpacity(0.1f).setInverted(),
                new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.6f, 2.3f, 1.0f).setOpacity(0.1f).setInverted(),
                new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.5f, 1.0f).setOpacity(0.25f),
                new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.6f, 1.9f, 1.0f).setOpacity(0.25f)));
    }

    /**
     * Pack 481 holds ids 331 to 340. Brushes 331 and 337 are multi-frame, and brush 339 is the
     * only inverted one.
     */
    private void loadBrush16() {
        // Brush 331 pools: frames 1 and 2, and frames 3 to 6 (count 4, offset 1 + 2 = 3). The
        // first two builders are identical and both draw pool 1.
        addBrush(createMultiFrameBrush(331, 481, 0, new ItemPool[] {
                assetFrames("brush16", "/b1-%02d-min.png", 2),
            assetFramesWithOffset("brush16", "/b1-%02d-min.png", 4, 1+2)},
            new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.3f).setOpacity(0.25f),
            new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.3f).setOpacity(0.25f),
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.0f, 1.2f, 1.0f).setWeight(1.5f).setOpacity(0.1f),
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.3f, 1.6f, 1.0f).setWeight(1.5f).setOpacity(0.1f)));
        addBrush(createBrush(332, 481, 0, assetFrames("brush16", "/b2-%02d-min.png", 6),
                new BrushBuilder().setSymmetric().setScale(1.6f, 1.6f, 1.0f).setWeight(0.7f).setOpacity(0.4f)));
        addBrush(createBrush(333, 481, 0, assetFrames("brush16", "/b3-%02d-min.png", 4),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(3.2f, 3.2f, 1.0f)));
        addBrush(createBrush(334, 481, 0, assetFrames("brush16", "/b4-%02d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.0f, 2.3f, 1.0f).setOpacity(0.2f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.4f, 2.7f, 1.0f).setOpacity(0.2f)));
        // Only the first layer of brush 335 sets spacing 1.0. The second layer is otherwise the
        // same and keeps spacing 0.
        addBrush(createBrush(335, 481, 0, assetFrames("brush16", "/b5-%02d-min.png", 6),
                new BrushBuilder().setSymmetric().setScale(3.2f, 3.2f, 1.0f).setOpacity(0.25f).setSpacing(1.0f),
                new BrushBuilder().setSymmetric().setScale(3.2f, 3.2f, 1.0f).setOpacity(0.25f)));
        addBrush(createBrush(336, 481, 0, assetFrames("brush16", "/b6-%02d-min.png", 6),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.0f, 1.1f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.3f, 1.0f).setWeight(1.4f).setOpacity(0.1f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setShift(-100, -100).setScale(1.5f, 1.7f, 1.0f).setWeight(1.4f).setOpacity(0.1f)));
        // Brush 337 pools: frame 1, and frame 2. Each frame gets two layers at different scale
        // bands, and frame 2 draws three times as opaque.
        addBrush(createMultiFrameBrush(337, 481, 0, new ItemPool[] {
                assetFrames("brush16", "/b7-%02d-min.png", 1),
                assetFramesWithOffset("brush16", "/b7-%02d-min.png", 1, 1+1)},
                new BrushBuilder().setFrameIndex(0).setSymmetric().setScale(1.1f, 1.2f, 1.0f).setOpacity(0.05f),
                new BrushBuilder().setFrameIndex(0).setSymmetric().setScale(0.8f, 1.0f, 1.0f).setOpacity(0.05f),
                new BrushBuilder().setFrameIndex(1).setSymmetric().setScale(1.1f, 1.2f, 1.0f).setOpacity(0.15f),
                new BrushBuilder().setFrameIndex(1).setSymmetric().setScale(0.8f, 1.0f, 1.0f).setOpacity(0.15f)));
        addBrush(createBrush(338, 481, 0, assetFrames("brush16", "/b8-%02d-min.png", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.0f, 1.0f).setSymmetric()));
        addBrush(createBrush(339, 481, 0, assetFrames("brush16", "/b9-%02d-min.jpg", 8),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(3.0f, 3.0f, 1.0f).setSymmetric().setInverted()));
        addBrush(createBrush(340, 481, 0, assetFrames("brush16", "/b10-%02d-min.png", 10),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.0f, 2.0f, 1.0f).setSymmetric()));
    }

    /**
     * Pack 491 holds ids 341 to 349. Its multi-frame brushes split one numbered asset series into
     * several pools, so each layer draws its own subset.
     */
    private void loadBrush17() {
        // Brush 341 pools: frame 1, and frame 2. Three of the four inverted layers draw frame 1,
        // and one draws frame 2.
        addBrush(createMultiFrameBrush(341, 491, 0, new ItemPool[] {
                assetFrames("brush17", "/b1-%02d-min.jpg", 1),
            assetFramesWithOffset("brush17", "/b1-%02d-min.jpg", 1, 1+1)},
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.5f, 3.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted(),
            new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.5f, 3.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted(),
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.5f, 3.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted(),
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.5f, 3.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted()));
        // Brush 342 pools: frame 1, frames 2 to 4, and frame 5. There are seven inverted layers,
        // and the two frame-5 layers use the largest scale band, 2.5 to 3.5.
        addBrush(createMultiFrameBrush(342, 491, 0, new ItemPool[] {
            assetFrames("brush17", "/b2-%02d-min.jpg", 1),
            assetFramesWithOffset("brush17", "/b2-%02d-min.jpg", 3, 1+1),
            assetFramesWithOffset("brush17", "/b2-%02d-min.jpg", 1, 1+4)},
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 2.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted(),
            new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.3f).setOpacity(0.5f).setInverted(),
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 2.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted(),
            new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.3f).setOpacity(0.5f).setInverted(),
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 2.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted(),
            new BrushBuilder().setFrameIndex(2).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.5f, 3.5f, 1.0f).setWeight(1.3f).setOpacity(0.1f).setInverted(),
            new BrushBuilder().setFrameIndex(2).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.5f, 3.5f, 1.0f).setWeight(1.3f).setOpacity(0.1f).setInverted()));
        // Brush 343 pools: frame 1, frames 2 to 4, and frames 5 to 8 (count 4, offset 1 + 1 + 3 =
        // 5). The last layer reuses pool 1 with shift (-100, -100) at opacity 0.05.
        addBrush(createMultiFrameBrush(343, 491, 0, new ItemPool[] {
                    assetFramesWithOffset("brush17", "/b3-%02d-min.png", 1,1),
                    assetFramesWithOffset("brush17", "/b3-%02d-min.png", 3,1+1),
                    assetFramesWithOffset("brush17", "/b3-%02d-min.png", 4, 1+1+3)},
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 2.3f, 1.0f).setWeight(1.3f).setOpacity(0.15f),
            new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 2.3f, 1.0f).setWeight(1.3f).setOpacity(0.15f),
            new BrushBuilder().setFrameIndex(2).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 2.3f, 1.0f).setWeight(1.3f).setOpacity(0.15f),
            new BrushBuilder().setFrameIndex(1).setShift(-100,-100).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(3.0f, 3.5f, 1.0f).setWeight(1.3f).setOpacity(0.05f)));
        // Brush 344 pools: frame 1, frame 2, frames 5 to 8, and frames 3 and 4 (count 2, offset
        // 3). Together they cover frames 1 to 8 once, and pool 2 is stamped by two identical
        // layers.
        addBrush(createMultiFrameBrush(344, 491, 0, new ItemPool[] {
            assetFrames("brush17", "/b4-%02d-min.jpg", 1),
            assetFramesWithOffset("brush17", "/b4-%02d-min.jpg", 1, 1+1),
        assetFramesWithOffset("brush17", "/b4-%02d-min.jpg", 4, 1+1+3),
        assetFramesWithOffset("brush17", "/b4-%02d-min.jpg", 2, 3)},
            new BrushBuilder().setFrameIndex(0).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.0f, 3.0f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted(),
            new BrushBuilder().setFrameIndex(2).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.3f).setOpacity(0.2f).setInverted(),
            new BrushBuilder().setFrameIndex(1).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.0f, 3.0f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted(),
            new BrushBuilder().setFrameIndex(2).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.5f, 1.5f, 1.0f).setWeight(1.3f).setOpacity(0.2f).setInverted(),
            new BrushBuilder().setFrameIndex(3).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.0f, 2.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f).setInverted()));
        addBrush(createBrush(345, 491, 0, assetFrames("brush17", "/b5-%02d-min.png", 15),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(2.5f, 2.5f, 1.0f).setSymmetric()));
        addBrush(createBrush(346, 491, 0, assetFrames("brush17", "/b6-%02d-min.jpg", 1),
                new BrushBuilder().setSymmetric().setScale(1.0f, 3.0f, 1.0f).setWeight(1.4f).setOpacity(0.5f).setInverted()));
        addBrush(createBrush(347, 491, 0, assetFrames("brush17", "/b7-%02d-min.png", 3),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.7f, 1.0f, 1.0f).setOpacity(0.15f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.1f, 1.3f, 1.0f).setOpacity(0.15f),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.4f, 1.5f, 1.0f).setOpacity(0.05f)));
        addBrush(createBrush(348, 491, 0, assetFrames("brush17", "/b8-%02d-min.png", 2),
                new BrushBuilder().setSymmetric().setScale(3.3f, 3.8f, 1.0f).setWeight(1.4f).setOpacity(0.15f),
                new BrushBuilder().setSymmetric().setScale(3.9f, 4.3f, 1.0f).setWeight(1.4f).setOpacity(0.15f),
                new BrushBuilder().setSymmetric().setScale(4.4f, 4.8f, 1.0f).setWeight(1.4f).setOpacity(0.05f)));
        // Brush 349 has five layers with alpha from 50 to 255 and rising scale bands from 0.5 up
        // to 2.2. The largest layer is the faintest, at opacity 0.05.
        addBrush(createBrush(349, 491, 0, assetFrames("brush17", "/b9-%02d-min.png", 3),
                new BrushBuilder().setAlphaRange(50, 255).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.5f, 0.7f, 1.0f).setWeight(1.3f).setOpacity(0.15f),
                new BrushBuilder().setAlphaRange(50, 255).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(0.8f, 1.1f, 1.0f).setWeight(1.3f).setOpacity(0.15f),
                new BrushBuilder().setAlphaRange(50, 255).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.2f, 1.5f, 1.0f).setWeight(1.3f).setOpacity(0.15f),
                new BrushBuilder().setAlphaRange(50, 255).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(1.7f, 1.9f, 1.0f).setWeight(1.3f).setOpacity(0.15f),
                new BrushBuilder().setAlphaRange(50, 255).setAngleRange(0.0f, 360.0f).setSymmetric().setScale(2.0f, 2.2f, 1.0f).setWeight(1.3f).setOpacity(0.05f)));
    }

    /**
     * Pack 497 holds ids 350 to 358. Most brushes have no rotation, and brushes 352 and 358 add a
     * layer with spacing 1.0.
     */
    private void loadBrush18() {
        addBrush(createBrush(350, 497, 0, assetFrames("brush18", "/b1-%02d-min.png", 3),
                new BrushBuilder().setScale(1.0f, 1.3f, 1.0f).setSymmetric().setWeight(1.2f).setOpacity(0.7f)));
        addBrush(createBrush(351, 497, 0, assetFrames("brush18", "/b2-%02d-min.png", 1),
                new BrushBuilder().setScale(1.2f, 1.8f, 1.0f).setSymmetric().setOpacity(0.3f)));
        // The second layer of brush 352 sets spacing 1.0 and is not symmetric. The first layer is
        // symmetric and keeps spacing 0.
        addBrush(createBrush(352, 497, 0, assetFrames("brush18", "/b3-%02d-min.png", 7),
                new BrushBuilder().setScale(1.5f, 1.5f, 1.0f).setSymmetric().setOpacity(0.3f),
                new BrushBuilder().setSpacing(1.0f).setScale(1.5f, 1.5f, 1.0f).setOpacity(0.3f)));
        addBrush(createBrush(353, 497, 0, assetFrames("brush18", "/b4-%02d-min.png", 3),
                new BrushBuilder().setAngleRange(0.0f, 360.0f).setScale(1.0f, 1.7f, 0.4f).setSymmetric().setOpacity(0.6f)));
        addBrush(createBrush(354, 497, 0, assetFrames("brush18", "/b5-%02d-min.png", 4),
                new BrushBuilder().setScale(1.2f, 2.1f, 0.5f).setSymmetric().setOpacity(0.4f)));
        addBrush(createBrush(355, 497, 0, assetFrames("brush18", "/b6-%02d-min.png", 2),
                new BrushBuilder().setScale(0.7f, 1.5f, 0.5f).setSymmetric().setOpacity(0.6f)));
        addBrush(createBrush(356, 497, 0, assetFrames("brush18", "/b7-%02d-min.png", 6),
                new BrushBuilder().setScale(2.5f, 2.5f, 1.0f).setSymmetric().setOpacity(0.6f)));
        // Brush 357 has a single frame and a single layer that is neither symmetric nor inverted,
        // at fixed scale 1.8 and opacity 0.2.
        addBrush(createBrush(357, 497, 0, assetFrames("brush18", "/b8-%02d-min.png", 1),
                new BrushBuilder().setScale(1.8f, 1.8f, 1.0f).setOpacity(0.2f)));
        addBrush(createBrush(358, 497, 0, assetFrames("brush18", "/b9-%02d-min.png", 1),
                new BrushBuilder().setScale(1.0f, 1.5f, 0.5f).setSymmetric().setOpacity(0.1f),
                new BrushBuilder().setSpacing(1.0f).setScale(1.5f, 2.5f, 0.5f).setSymmetric().setOpacity(0.1f)));
    }

}
