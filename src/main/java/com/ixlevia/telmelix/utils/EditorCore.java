/*
 * Keeps a registry of fonts keyed by integer id and serves lookups, pack listings and id
 * formatting through the FontManager interface. refresh() must run first: it fills the built-in
 * fonts, records each pack's inclusive id range, registers fonts of installed packs, subscribes to
 * pack changes and loads stored user fonts from the font database, then releases waiting
 * listeners. Fonts found later by path or content Uri get the next id from one of two counters and
 * are written to the database, so their ids survive restarts. All lookups go through the shared
 * fontsById map.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.PackageDescriptor;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;

import data.fonts.FontDbHelper;
import logging.Logger2;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Font manager that keeps default, pack, file and URI fonts by their identifiers.
 *
 * File fonts copied to the application storage get identifiers starting at 100000,
 * fonts opened from other locations get identifiers starting at 100000000.
 */
public class EditorCore extends FontManager {
    /**
     * Lowest id for fonts copied into app storage; a thousand times it is the lowest id for fonts
     * opened from elsewhere, so the two ranges are [100000, 100000000) and [100000000, ...).
     */
    private static final int MAX_FILE_FONT_ID = 100000;

    /**
     * Pack id to its inclusive {startId, endId} font id range.
     */
    private final Map<Integer, int[]> packRanges = new ConcurrentHashMap<>();
    /**
     * Every registered font by id: built-in, pack, stored and newly found ones; getFontById may
     * also map a missing built-in id to a substitute font.
     */
    private final Map<Integer, CustomFont> fontsById = new ConcurrentHashMap<>();
    /**
     * Built-in fonts in descending id order; also the lock used by getDefaultFont and refresh
     * while reloading.
     */
    private final List<CustomFont> defaultFonts = new ArrayList<>();
    /**
     * Fonts read from the font database plus fonts added from outside app storage, in insertion
     * order.
     */
    private final List<CustomFont> allFonts = new ArrayList<>();
    /**
     * Fonts copied into app storage during this run.
     */
    private final List<CustomFont> fileFonts = new ArrayList<>();

    private int defaultFontId;
    /**
     * Next id for a font copied into app storage; initFontCache moves it past the stored ones.
     */
    private int nextFileFontId = MAX_FILE_FONT_ID;
    /**
     * Next id for fonts outside app storage or opened by Uri; it only moves up.
     */
    private int nextUriFontId = MAX_FILE_FONT_ID * 1000;
    private FontDbHelper fontCache;

    /**
     * Set by refresh(); afterwards addListener notifies at once instead of waiting.
     */
    private boolean isInitFinished;

    /**
     * Ids of fonts whose test glyph drew nothing; persisted as preference key "<id>ru" set to
     * false.
     */
    private final HashSet<Integer> cyrillicMissingIds = new HashSet<>();


    /**
     * True for the copied-file range: 100000 and 99999999 qualify, while 100000000 (the first Uri
     * id) and built-in ids do not.
     */
    public static boolean isUserFontId(int id) {
        return id >= MAX_FILE_FONT_ID && id < MAX_FILE_FONT_ID * 1000;
    }

    /**
     * Plain subtraction cannot overflow with these small ids; sorting with it puts 17 before 1
     * before -17.
     */
    private static int compareByIdDescending(CustomFont first, CustomFont second) {
        return second.getId() - first.getId();
    }

    /**
     * Builds new built-in font objects on every call and sets defaultFontId as a side effect.
     */
    private List<CustomFont> getFontsList() {
        List<CustomFont> fonts = new ArrayList<>();
        fonts.add(new CustomFont("fonts/JustOldFashion.ttf", 10, 0, true));
        fonts.add(new CustomFont("fonts/azoft-sans.ttf", 11, 0, true));
        fonts.add(new CustomFont("fonts/Comfortaa-Regular.ttf", 12, 0, true));
        fonts.add(new CustomFont("fonts/DISCO___.ttf", 13, 0, true));
        fonts.add(new CustomFont("fonts/goodfoot.ttf", 14, 0, true));
        fonts.add(new CustomFont("fonts/Gota.otf", 15, 0, true));
        fonts.add(new CustomFont("fonts/ss.ttf", 16, 0, true));
        fonts.add(new CustomFont("fonts/Redressed.ttf", 17, 0, true));
        fonts.add(new CustomFont("fonts/Montserrat-Medium.ttf", 1, 0, true));
        fonts.add(new CustomFont("fonts/MontserratAlternates-Italic.ttf", 2, 0, true));
        fonts.add(new CustomFont("fonts/OpenSans-SemiBoldItalic.ttf", 3, 0, true));
        fonts.add(new CustomFont("fonts/Oswald-Regular.ttf", 4, 0, true));
        fonts.add(new CustomFont("fonts/Roboto-Regular.ttf", 5, 0, true));
        fonts.add(new CustomFont("fonts/SourceSansPro-Italic.ttf", 6, 0, true));
        fonts.add(new CustomFont("sans-serif", 1, 7, 0));
        fonts.add(new CustomFont("monospace", 0, 8, 0));
        fonts.add(new CustomFont("serif", 1, 9, 0));
        fonts.add(new CustomFont("sans-serif", 0, -1, 0));
        fonts.add(new CustomFont("sans-serif", 2, -2, 0));
        fonts.add(new CustomFont("sans-serif", 3, -3, 0));
        fonts.add(new CustomFont("serif", 0, -4, 0));
        fonts.add(new CustomFont("serif", 2, -5, 0));
        fonts.add(new CustomFont("serif", 3, -6, 0));
        fonts.add(new CustomFont("fonts/AnkeCall.ttf", -7, 0, true));
        fonts.add(new CustomFont("fonts/Roboto-Bold.ttf", -8, 0, true));
        fonts.add(new CustomFont("fonts/Roboto-Medium_2.ttf", -9, 0, true));
        fonts.add(new CustomFont("fonts/GraffityLeague3.ttf", -10, 0, true));
        fonts.add(new CustomFont("fonts/GraffityYoz1.ttf", -11, 0, true));
        fonts.add(new CustomFont("fonts/xmasYoz.ttf", -12, 0, true));
        fonts.add(new CustomFont("fonts/Valentine4.ttf", -13, 0, true));
        fonts.add(new CustomFont("fonts/cross-stitchN.ttf", -14, 0, true));
        fonts.add(new CustomFont("fonts/flowersN_1618811758.ttf", -15, 0, true));
        fonts.add(new CustomFont("fonts/jeans2.ttf", -16, 0, true));
        fonts.add(new CustomFont("fonts/Unbounded-Regular.ttf", -17, 0, true));
        // Id of the last listed font, taken before sorting
        defaultFontId = fonts.get(fonts.size() - 1).getId();
        Collections.sort(fonts, (font, font1) -> compareByIdDescending(font, font1));
        return fonts;
    }

    /**
     * Refills the built-in list and registers each font; both callers hold the defaultFonts lock.
     */
    private void reloadDefaultFonts() {
        defaultFonts.clear();
        defaultFonts.addAll(getFontsList());
        for (CustomFont f : defaultFonts) {
            fontsById.put(f.getId(), f);
        }
    }

    private void registerFont(CustomFont font) {
        final int id = font.getId();
        fontsById.put(id, font);
    }

    private void initFontCache() {
        // The database asks this subclass which pack a stored id belongs to, and the answer
        // follows the two id ranges.
        fontCache = new FontDbHelper(AppCore.getAppContext()) {
            @Override
            public int getPackId(int fontId) {
                return isUserFontId(fontId) ?
                        FontManager.localPackId :
                        FontManager.systemPackId;
            }
        };

        List<CustomFont> storedFonts = fontCache.getAllFonts();
        final CustomFont lastLocalFont = findLastFontInPack(storedFonts, FontManager.localPackId);
        final CustomFont lastSystemFont = findLastFontInPack(storedFonts, FontManager.systemPackId);

        // Counters resume after the last stored font of each pack, so a restart never reissues an
        // id; with no stored font they start at the range base.
        nextFileFontId = lastLocalFont != null ? lastLocalFont.getId() + 1 : MAX_FILE_FONT_ID;
        nextUriFontId = lastSystemFont != null ? lastSystemFont.getId() + 1 : MAX_FILE_FONT_ID * 1000;

        // Cyrillic test results saved by findFontByName are restored here; a missing key counts as
        // supported.
        SharedPreferences editor = AppCore.getAppContext().getSharedPreferences("CUSTOM_FONT_PATH", Context.MODE_PRIVATE);
        for (CustomFont font : storedFonts) {
            allFonts.add(font);
            registerFont(font);
            if (!editor.getBoolean(font.getId() + "ru", true))
                cyrillicMissingIds.add(font.getId());
        }
    }

    private void subscribePackUpdates() {
        PackObserver packObserver = new PackObserver<PackItem>() {
            @Override
            public void onNext(PackItem pack) {
                boolean hasFonts = hasPackFonts(pack);
                putPackRange(pack);
                if (pack.isInstalled()) {
                    if (!hasFonts) {
                        selectPack(pack.getPackId());
                    }
                    applyPackFontFlags(pack);
                }
            }
        };
        AppCore.getPackManager().subscribeToType(8, packObserver);
    }

    /**
     * Records ranges for all packs, installed or not, before loadPurchasedPacks reads them.
     */
    private void storePackRanges(List<PackItem> packs) {
        for (PackItem pack: packs) {
            packRanges.put(pack.getPackId(), new int[] {pack.getStartId(), pack.getEndId()});
        }
    }

    /**
     * Registers fonts only for installed packs whose range was stored.
     */
    private void loadPurchasedPacks(List<PackItem> packs) {
        for (PackItem pack: packs) {
            if (packRanges.containsKey(pack.getPackId()) && pack.isInstalled())
                selectPack(pack.getPackId());
        }
    }

    // The first five existing fonts of the pack are free, the rest belong to the pack.
    private void applyPackFontFlags(PackItem pack) {
        // freeCount is checked as 4, 3, 2, 1, 0 for the first five fonts found (pack id 0), then
        // goes negative so the rest get the pack id; ids with no font do not use up a free slot.
        int freeCount = 4;
        int packId = pack.getPackId();
        for (int i = pack.getStartId(); i <= pack.getEndId(); i++) {
            CustomFont font = getFontById(i);
            if (font != null) {
                font.setPackId(freeCount-- >= 0 ? 0 : packId);
            }
        }
    }

    private void putPackRange(PackItem pack) {
        packRanges.put(pack.getPackId(), new int[] {pack.getStartId(), pack.getEndId()});
    }

    private boolean hasPackFonts(PackItem pack) {
        for (int i = pack.getStartId(); i <= pack.getEndId(); i++) {
            if (fontsById.containsKey(i))
                return true;
        }
        return false;
    }

    /**
     * Walks backward, so the result is the last font of that pack in list order, or null if there
     * is none.
     */
    private CustomFont findLastFontInPack(List<CustomFont> fonts, int packId) {
        ListIterator<CustomFont> iter = fonts.listIterator(fonts.size());
        while (iter.hasPrevious()) {
            CustomFont f = iter.previous();
            if (f.getPackId() == packId)
                return f;
        }
        return null;
    }

    /**
     * Draws "Й" in black at size 14, centered in a 100x100 bitmap, and compares it with a blank
     * copy taken before drawing; any changed pixel means the glyph exists. For example, a glyph 10
     * px wide starts at x = (100 - 10) / 2 = 45.
     */
    private boolean canRenderCyrillic(String path) {
        final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap testBitmap = Bitmap.createBitmap(100, 100, conf);
        Bitmap copy = testBitmap.copy(conf, false);
        Canvas canvas = new Canvas(testBitmap);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(14);
        p.setTypeface(Typeface.createFromFile(path));
        Rect r = new Rect();

        String textSymbol = "Й";
        p.getTextBounds(textSymbol, 0, 1, r);
        canvas.drawText(textSymbol, (testBitmap.getWidth() - r.width()) / 2, (testBitmap.getHeight() + r.height()) / 2, p);
        return !copy.sameAs(testBitmap);
    }

    /**
     * Matches by file name among registered fonts of the local pack.
     */
    private CustomFont findPackFontByName(String name) {
        for (CustomFont f : fontsById.values()) {
            if (name.equals(f.getName()) && f.getPackId() == FontManager.localPackId)
                return f;
        }
        return null;
    }

    @Override
    public CustomFont findFontByUri(Uri contentUri) {
        // Returns the known font for this Uri; otherwise it registers a new one in the Uri id
        // range, stores it in the database and returns it. If reading the display name fails, null
        // is returned and nothing is registered.
        for (CustomFont font : allFonts) {
            if (font.getUri() != null && font.getUri().equals(contentUri)) {
                return font;
            }
        }

        CustomFont font = null;
        try {
            String fontName = FileUtils.getDisplayName(contentUri);
            font = new CustomFont(nextUriFontId, FontManager.systemPackId, fontName, contentUri);
            fontsById.put(nextUriFontId++, font);

            allFonts.add(font);

            // Always true here, since Uri ids start at 100000000.
            if (font.getId() >= MAX_FILE_FONT_ID) {
                fontCache.addFont(font);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return font;
    }

    /**
     * Finds a font by its file path and registers it if it is not known yet.
     * <p>
     * Automatically moves a font from the application directory to the fonts directory.
     */
    @Override
    public CustomFont findFontByName(String fontPath) {
        // A path already in allFonts is reused; fonts held only in fileFonts are not matched here
        // and fall through to the name lookup.
        for (CustomFont font : allFonts) {
            if (font.getPath() != null && font.getPath().equals(fontPath)) {
                return font;
            }
        }

        boolean reload = false;
        // Only the file name is compared, so /a/b/x.ttf gives x.ttf.
        int pos = fontPath.lastIndexOf(File.separator);
        String fontFileName = fontPath.substring(pos + 1);
        CustomFont font = findPackFontByName(fontFileName);

        String destDirPath = FileIOTools.getDataDirSafe(AppCore.getAppContext());
        // A path containing /<package name>/ is treated as lying in app storage.
        boolean isAppSpecificFont = fontPath.contains(File.separator + AppCore.getAppContext().getPackageName() + File.separator);
        // -1 marks that no local font with this file name exists.
        int packId = (font != null) ? font.getPackId() : -1;

        // A font file inside the application directory that is not a pack font
        // is moved to the fonts directory
        if (isAppSpecificFont && (packId < 0)) {
            String destFontPath;
            // Unless font is a built-in font, the file is copied to <data dir>/fonts/ when no file
            // of that name exists there yet, and reload records whether a copy was made.
            if (!defaultFonts.contains(font)) {
                reload = true;
                String destDirRelativePath = File.separator + "fonts" + File.separator;
                destDirPath += destDirRelativePath;
                new File(destDirPath).mkdirs();
                destFontPath = destDirPath + fontFileName;
                if (!new File(destFontPath).exists()) {
                    FileIOTools.copyFile(fontPath, destFontPath);
                } else {
                    reload = false;
                }
            } else {
                destFontPath = fontPath;
            }
            // The source file is deleted even when no copy was made, and later steps use the
            // destination path.
            FileIOTools.removeFile(AppCore.getAppContext(), fontPath);
            fontPath = destFontPath;
        }

        // A new font is created when a copy was made or nothing matched: app-storage files get the
        // next file id and join fileFonts, while others get the next outer id and join allFonts.
        // On failure the font found so far is returned, or null when there is none.
        if (reload || font == null) {
            if (isAppSpecificFont) {
                try {
                    font = new CustomFont(fontPath, nextFileFontId, FontManager.localPackId, false);
                    fontsById.put(nextFileFontId++, font);
                    fileFonts.add(font);
                } catch (Exception e) {
                    Logger2.logException(e);
                    return font;
                }
            } else {
                try {
                    font = new CustomFont(fontPath, nextUriFontId, FontManager.systemPackId, false);
                    fontsById.put(nextUriFontId++, font);
                    allFonts.add(font);
                } catch (Exception e) {
                    Logger2.logException(e);
                    return font;
                }
            }
        }

        try {
            // Every id from 100000 up, in either range, is written to the database so
            // initFontCache finds it on the next run.
            if (font.getId() >= MAX_FILE_FONT_ID) {
                fontCache.addFont(font);
            }

            // Only fonts outside app storage are tested; a failed test is kept in memory and in
            // preferences under "<id>ru".
            if (!isAppSpecificFont && !canRenderCyrillic(fontPath)) {
                SharedPreferences.Editor editor = AppCore.getAppContext().getSharedPreferences("CUSTOM_FONT_PATH", Context.MODE_PRIVATE).edit();
                cyrillicMissingIds.add(font.getId());
                editor.putBoolean(font.getId() + "ru", false);
                editor.apply();
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return font;
    }

    @Override
    public void selectPack(int packId) {
        // A missing range is fetched from the pack manager and cached before the pack's fonts are
        // registered; an unknown pack is reported.
        int[] range = packRanges.get(packId);
        if (range == null) {
            PackItem pack = AppCore.getPackManager().getPack(packId);
            if (pack != null) {
                packRanges.put(packId, new int[] {pack.getStartId(), pack.getEndId()});
                range = packRanges.get(packId);
            }
        }
        if (range != null) {
            addPackFonts(range[0], range[1], packId);
        } else {
            reportInvalidPack(packId, AppCore.isDebugEnabled());
        }
    }

    @Override
    public void addListener(Listener listener) {
        super.addListener(listener);
        // Once refresh() has run, a late listener is released immediately.
        if (isInitFinished) {
            notifyAndClearListeners();
        }
    }

    @Override
    public boolean isPackLocked(int fontId) {
        // True for any id present in fontsById.
        return fontsById.containsKey(fontId);
    }

    @Override
    public boolean hasPendingUpdates() {
        // True when any registered font is marked favorite.
        for (CustomFont font : fontsById.values()) {
            if (font.isFavorite()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInitialized() {
        // Depends on allFonts, so it stays false until a stored or outside font exists, even after
        // refresh().
        return !allFonts.isEmpty();
    }

    @Override
    public int getFontCount() {
        // Returns the id recorded by getFontsList, which is -17 for the current list, not a size.
        return defaultFontId;
    }

    /**
     * @param ids ids of fonts to leave out
     */
    @Override
    public Vector<CustomFont> getFontsByIds(List<Integer> ids) {
        // Collects registered favorite fonts whose ids are not in ids, in map order rather than
        // sorted.
        Vector<CustomFont> fonts = new Vector<>();
        for (CustomFont it : fontsById.values()) {
            if (it.isFavorite() && !ids.contains(it.getId())) {
                fonts.add(it);
            }
        }
        return fonts;
    }

    @Override
    public CustomFont getFontById(int id) {
        // A missing built-in id is logged and bound to a random built-in font, so later calls
        // return that same substitute; other missing ids give null.
        CustomFont font = fontsById.get(id);
        if (font == null && isFontAvailable(id)) {
            Exception e = new NullPointerException("font " + id + " is null");
            Logger2.reportError(e, "font id %s, FontManager.isInitFinished %s", id, isInitFinished);
            font = getDefaultFont();
            fontsById.put(id, font);
        }
        return font;
    }

    @Override
    public int getFontIdByName(String fontName) {
        // The first registered font with this exact name wins; with none, the id of a random
        // built-in font is returned.
        for (CustomFont customFont: fontsById.values()) {
            if (fontName.equals(customFont.getName())) {
                return customFont.getId();
            }
        }
        return getDefaultFont().getId();
    }

    @Override
    public Vector<Integer> getFontIdsInPack(int packId) {
        Vector<Integer> ids = new Vector<>();
        // A known range lists every id in it, registered or not; the local pack lists file fonts
        // and then built-in fonts; the system pack lists its fonts from allFonts reversed, newest
        // first. Any other pack gives an empty list.
        int[] range = packRanges.get(packId);
        if (range != null) {
            for (int id = range[0]; id <= range[1]; id++) {
                ids.add(id);
            }
        } else if (packId == FontManager.localPackId) {
            for (CustomFont it : fileFonts) {
                ids.add(it.getId());
            }
            for (CustomFont it : defaultFonts) {
                ids.add(it.getId());
            }
        } else if (packId == FontManager.systemPackId) {
            for (CustomFont it : allFonts) {
                if (it.getPackId() == packId) {
                    ids.add(it.getId());
                }
            }
            Collections.reverse(ids);
        }
        return ids;
    }

    @Override
    public Vector<CustomFont> getPackFonts(int packId) {
        return getPackFontsFiltered(packId, Collections.<Integer>emptyList());
    }

    @Override
    public Vector<CustomFont> getPackFontsFiltered(int packId, List<Integer> ids) {
        Vector<CustomFont> fonts = new Vector<>();
        // The local pack ignores ids and lists file fonts newest first, followed by built-ins;
        // other packs skip ids in the filter and ids with no registered font.
        if (packId == FontManager.localPackId) {
            List<CustomFont> temp = new ArrayList<>(fileFonts);
            Collections.reverse(temp);
            fonts.addAll(temp);
            fonts.addAll(defaultFonts);
        } else {
            for (int id : getFontIdsInPack(packId)) {
                CustomFont f = fontsById.get(id);
                if (f != null && !ids.contains(f.getId())) {
                    fonts.add(f);
                }
            }
        }
        return fonts;
    }

    @Override
    public String formatFontId(CustomFont font) {
        // User ids are shown as a category and a 1-based number, so id 100004 gives
        // "<category>.5".
        if (isUserFontId(font.getId())) {
            String category = AppCore.getAppContext().getString(R.string.custom);
            return String.format("%s.%s", category, font.getId() - MAX_FILE_FONT_ID + 1);
        }
        return super.formatFontId(font);
    }

    @Override
    public int getPackIdForFont(int id) {
        // Ids from 100000000 up always belong to the system pack. Otherwise the first range
        // containing id wins if its pack id is positive; failing that, a registered or copied-file
        // id gives 0 and anything else gives -1.
        if (isPackInstalled(id)) return FontManager.systemPackId;

        int packId = 0;
        for (Map.Entry<Integer, int[]> en : packRanges.entrySet()) {
            int[] packRange = en.getValue();
            if (id >= packRange[0] && id <= packRange[1]) {
                packId = en.getKey();
                break;
            }
        }

        return (packId > 0) ? packId : (isPackLocked(id) || isUserFontId(id)) ? 0 : -1;
    }

    @Override
    public CustomFont getDefaultFont() {
        synchronized (defaultFonts) {
            if (defaultFonts.isEmpty()) {
                reloadDefaultFonts();
            }

            // A new generator seeded with the current time picks any built-in font, so repeated
            // calls may differ.
            Random random = new Random(System.currentTimeMillis());
            return defaultFonts.get(random.nextInt(defaultFonts.size()));
        }
    }

    @Override
    public int getSelectedFontId() {
        // Returns the id of a random built-in font.
        return getDefaultFont().getId();
    }

    @Override
    public List<Integer> getFontIds() {
        // Fonts that failed the glyph test come first, followed by a fixed list of ids.
        List<Integer> ids = new ArrayList<>(cyrillicMissingIds);
        ids.addAll(Arrays.asList(321, 290, 279, 275, 257, 242, 237, 230, 207, 184, 167, 46, 43, 42, 41, 39, 38, 31, 21, 20));
        return ids;
    }

    /** Whether any font is marked as a favourite. */
    public boolean hasFavoriteFonts() {
        for (CustomFont font : fontsById.values()) {
            if (font.isFavorite()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user has added fonts of their own (copied files or picked uris). */
    public boolean hasCustomFonts() {
        for (CustomFont font : fontsById.values()) {
            if (font.getId() >= MAX_FILE_FONT_ID) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getInstalledCount() {
        // Counts every map entry, including built-ins and substitutes.
        return fontsById.size();
    }

    @Override
    public void refresh() {
        // The steps run in order: built-in fonts, pack ranges, then fonts of installed packs
        // (which need those ranges), then pack updates and stored fonts. Only then is init marked
        // finished and listeners notified.
        if (defaultFonts.isEmpty()) {
            synchronized(defaultFonts) {
                reloadDefaultFonts();
            }
        }

        List<PackItem> packItems = AppCore.getPackManager().getPacksOfType(8);
        storePackRanges(packItems);
        loadPurchasedPacks(packItems);
        subscribePackUpdates();
        initFontCache();

        isInitFinished = true;
        notifyAndClearListeners();
    }

    @Override
    public boolean isFontAvailable(int id) {
        // True only for ids of built-in fonts.
        for (CustomFont font: defaultFonts) {
            if (font.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPackInstalled(int id) {
        // True for ids in the Uri range, 100000000 and up.
        return id >= MAX_FILE_FONT_ID * 1000;
    }

    @Override
    public void selectFont(int packId) {
        // Drops text cookies and registered fonts for every id in the pack's range; the range
        // itself stays, so selectPack can register the fonts again. Errors are ignored.
        int[] range = packRanges.get(packId);
        if (range != null) {
            try {
                int from = range[0];
                int to = range[1];
                TextCookieCache.getInstance().removeByFontIdRange(from, to);
                for (int id = from; id <= to; id++) {
                    fontsById.remove(id);
                }
            } catch (Exception e) {
                // ignore
            }
        } else {
            reportInvalidPack(packId, AppCore.isDebugEnabled());
        }
    }

    @Override
    public void deleteFont(int fontId) {
        // Fonts whose pack id is above the local pack are only unregistered. For other fonts from
        // 100000 up, a favorite is removed from the database only when its usage count exceeds 1,
        // and it stays registered. A non-favorite is unregistered and cleaned up only once the
        // database removal succeeds. Fonts below 100000 are left alone.
        CustomFont font = fontsById.get(fontId);
        if (font != null) {
            if (font.getPackId() > FontManager.localPackId) {
                fontsById.remove(fontId);
            } else if (fontId >= EditorCore.MAX_FILE_FONT_ID) {
                if (font.isFavorite()) {
                    if (fontCache.getUsageCount(font) > 1) {
                        fontCache.removeFont(font);
                    }
                } else if (fontCache.removeFont(font)) {
                    // Remove the font file only if it lies in the application directory
                    if (font.getPath() != null && font.getPath().contains(File.separator + AppCore.getAppContext().getPackageName() + File.separator)) {
                        FileIOTools.removeFile(AppCore.getAppContext(), font.getPath());
                    }

                    fontsById.remove(fontId);
                    if (isPackInstalled(fontId)) {
                        // Release access to the file of a font opened by uri
                        if (ApiLevelUtils.isPersistableUriSupported() && font.getUri() != null) {
                            FileIOTools.releasePersistableUriPermission(AppCore.getAppContext(), font.getUri());
                        }

                        TextCookieCache.getInstance().removeByFontIdRange(fontId, fontId);
                        allFonts.remove(font);
                    } else {
                        fileFonts.remove(font);
                        // The next file font id follows the highest stored one
                        Integer maxId = fontCache.findMaxFontIdByPack(FontManager.localPackId);
                        if (maxId != null) {
                            nextFileFontId = maxId + 1;
                        } else {
                            nextFileFontId = MAX_FILE_FONT_ID;
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws the AssertionError when isDebug is true; otherwise it only logs it with the map size
     * and pack id.
     */
    private void reportInvalidPack(int pack, boolean isDebug) {
        Throwable e = new AssertionError("Please add font parameters for pack");
        if (isDebug) {
            throw (AssertionError) e;
        } else {
            Logger2.reportError(e, "map size %s, packId %s", packRanges.size(), pack);
        }
    }

    /**
     * Free packs register the ids listed in the descriptor, pairing each with the file name at the
     * same index, or request a download when no ids are listed. Other packs assign ids from..to in
     * order to file names from index 0, so fileNames needs at least to-from+1 entries. An
     * exception stops registration and is logged, keeping fonts registered before it.
     */
    private void addPackFonts(int from, int to, int pack) {
        try {
            PackItem packItem = AppCore.getPackManager().getPack(pack);
            String destDir = AppCore.getPackManager().getPackPath(pack);
            PackageDescriptor descriptor = (PackageDescriptor) packItem.getItem();
            String[] names = descriptor.fileNames;

            if (packItem.isFree()) {
                int[] ids = descriptor.ids;
                if (ids == null) {
                    PacksSystemDownloader.getInstance().download(packItem);
                } else {
                    int j = 0;
                    for (int id : ids) {
                        registerFont(new CustomFont(destDir + names[j], id, pack, false));
                        j++;
                    }
                }
            } else {
                // Without a "paid" list the first five fonts are free
                int countLocked = 4;
                int j = 0;
                JsonArray paidFonts = null;
                File configFile = new File(destDir, "config.json");

                JsonObject json = null;
                if (configFile.exists()) {
                    json = ResourceUtils.readJson(configFile.getPath(), null);
                }
                if (json != null && json.has("paid")) {
                    paidFonts = json.getAsJsonArray("paid");
                }

                boolean isLocked = false;
                for (int i = from; i <= to; i++) {
                    String font = names[j++];
                    // With a "paid" list, a font is locked when its file name is in it; locked
                    // fonts carry the pack id and free ones carry 0.
                    if (paidFonts != null) {
                        isLocked = paidFonts.contains(new JsonPrimitive(font));
                    } else {
                        // Post-decrement means the checks 4, 3, 2, 1, 0 are not below zero, and
                        // the sixth check sees -1.
                        isLocked = (countLocked-- < 0);
                    }
                    registerFont(new CustomFont(destDir + font, i, isLocked ? pack : 0, false));
                }
            }
        } catch (Exception e) {
            Logger2.logError(e, "::::Add font error: packId %s ", pack);
        }
    }
}
