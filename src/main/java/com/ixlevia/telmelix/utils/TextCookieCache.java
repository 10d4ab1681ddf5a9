/*
 * Keeps a capped, in-memory set of recently used text styles keyed by id, and mirrors it to a JSON
 * file in the app data directory. Construction starts a background load that drops entries whose
 * font is unavailable, so the map can be empty until that task has run. Changes go through the
 * Hashtable and are written out by a single-thread executor, which runs saves one at a time in
 * submission order. addCookies merges new styles, replacing any with the same style and text,
 * trims to 49 by dropping the least recently used, then saves.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.TextCookie;

import logging.Logger2;

import com.google.gson.stream.JsonReader;
import app.serialization.PreviewGsonHolder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextCookieCache {
    private static TextCookieCache instance;

    /**
     * Sorts newest first: a larger last-used value comes earlier.
     */
    private final Comparator<TextCookie> lastUsedComparator = (first, second) -> compareByLastUsed(first, second);
    /**
     * A single thread means two saves never write the file at the same time.
     */
    private final Executor saveExecutor = Executors.newSingleThreadExecutor();

    private final Hashtable<Long, TextCookie> cookiesById;
    private final String dataDir;

    private TextCookieCache() {
        cookiesById = new Hashtable<>();
        dataDir = FileIOTools.getDataDirSafe(AppCore.getAppContext());
        AppCore.getExecutor().execute(() -> loadAndFilter());
    }

    private void putById(TextCookie cookie) {
        cookiesById.put(cookie.getId(), cookie);
    }

    /**
     * Skips empty text. An older entry with the same style and text is removed first. The cookie
     * is then stamped and given its last-used value as id, so a re-added style moves to the newest
     * position.
     */
    private void addCookie(TextCookie cookie) {
        if (cookie.getText().isEmpty()) {
            return;
        }

        removeSameStyle(cookie);
        cookie.setLastUsed();
        cookie.setId(cookie.getLastUsed());
        putById(cookie);
    }

    private boolean isFontAvailable(int fontId) {
        return AppCore.getEditorCore().isFontAvailable(fontId);
    }

    /**
     * Saves only when something was actually removed.
     */
    private void removeByIds(ArrayList<Long> ids) {
        final int sizeBefore = cookiesById.size();
        // iterate over a copy, the map is modified inside the loop
        for (TextCookie tc : new ArrayList<>(cookiesById.values())) {
            final long id = tc.getId();
            if (ids.contains(id)) {
                removeById(id);
            }
        }
        if (sizeBefore != cookiesById.size()) {
            saveAsync(cookiesById.values());
        }
    }

    /**
     * The sorted list is newest first, so its last element is the least recently used. Last-used
     * values 10, 30, 20 sort to 30, 20, 10, and 10 is removed.
     */
    private void removeOldest() {
        final Vector<TextCookie> cookies = getSortedCookies(false, false);
        if (!cookies.isEmpty()) {
            removeById(cookies.lastElement().getId());
        }
    }

    private String getFilePath() {
        return dataDir + File.separatorChar + "text_cookies.txt";
    }

    public static TextCookieCache getInstance() {
        if (instance == null) {
            instance = new TextCookieCache();
        }
        return instance;
    }

    /**
     * Keeps the first cookie met for each style, and which one that is depends on Hashtable
     * iteration order. Each check scans the kept list, so the cost grows quadratically with the
     * entry count.
     */
    private Vector<TextCookie> getDistinctStyles() {
        Vector<TextCookie> cookies = new Vector<>();
        for (TextCookie tc1 : new ArrayList<>(cookiesById.values())) {
            boolean found = false;
            for (TextCookie tc2 : cookies) {
                if (tc2.isStyleEqual(tc1)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                cookies.add(tc1);
            }
        }

        return cookies;
    }

    /**
     * Runs on the app executor. Each loaded cookie with an available font goes into the map; the
     * others are dropped and the file is rewritten without them.
     */
    private void loadAndFilter() {
        List<TextCookie> list = loadFromFile();

        final int sizeBefore = list.size();
        final Iterator<TextCookie> iterator = list.iterator();
        while (iterator.hasNext()) {
            TextCookie cookie = iterator.next();
            final int fontId = cookie.getFontId();
            if (!isFontAvailable(fontId)) {
                iterator.remove();
            } else {
                putById(cookie);
            }
        }

        if (sizeBefore != list.size()) {
            saveAsync(list);
        }
    }

    private static int compareByLastUsed(TextCookie tc1, TextCookie tc2) {
        final long lastUsed2 = tc2.getLastUsed();
        final long lastUsed = tc1.getLastUsed();
        return Long.compare(lastUsed2, lastUsed);
    }

    /**
     * Copies the collection to a list when the task runs, so a map view passed in is saved as it
     * is at that moment. The writer replaces the file's whole content, and IO errors are only
     * logged.
     */
    private void saveToFile(Collection collection) {
        FileWriter fw = null;
        try {
            ArrayList<TextCookie> list = new ArrayList<>(collection);
            String json = PreviewGsonHolder.getGson().toJson(list);
            fw = new FileWriter(getFilePath());
            fw.write(json);
            fw.flush();
        } catch (IOException e) {
            Logger2.e(e);
        } finally {
            FileIOTools.close(fw);
        }
    }

    /**
     * A missing file, any read or parse error, or a null parse result all give an empty list.
     */
    private List<TextCookie> loadFromFile() {
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        try {
            String filePath = getFilePath();
            if (new File(filePath).exists()) {
                inputStream = new FileInputStream(filePath);
                reader = new InputStreamReader(inputStream);
                List<TextCookie> list = PreviewGsonHolder.getGson().fromJson(
                    new JsonReader(reader), new TypeToken<List<TextCookie>>() {}.getType()
                );

                if (list != null) {
                    return list;
                }
            }
        } catch (Exception e) {
            Logger2.e(e);
        } finally {
            FileIOTools.close(reader);
            FileIOTools.close(inputStream);
        }

        return new ArrayList<>();
    }

    private void removeById(long id) {
        cookiesById.remove(id);
    }

    /**
     * Hashtable locks on itself, so holding its monitor keeps other map calls out while the
     * iterator removes entries.
     */
    private void removeSameStyle(TextCookie textCookie) {
        synchronized (cookiesById) {
            Iterator<Map.Entry<Long, TextCookie>> i = cookiesById.entrySet().iterator();
            while (i.hasNext()) {
                final TextCookie current = i.next().getValue();
                if (current.isSameStyleAndText(textCookie)) {
                    i.remove();
                }
            }
        }
    }

    /**
     * The live values view is passed in, and the copy is taken on the save thread.
     */
    private void saveAsync(Collection<TextCookie> collection) {
        saveExecutor.execute(() -> saveToFile(collection));
    }

    public void deleteCookie(long id) {
        removeById(id);
        saveAsync(cookiesById.values());
    }

    /**
     * With filter false every cookie is returned. With filter true, only cookies whose font id is
     * not in the editor's font id list are kept.
     */
    public Vector<TextCookie> getCookies(boolean filter) {
        final Vector<TextCookie> cookies = new Vector<>();

        List<Integer> fonts = AppCore.getEditorCore().getFontIds();

        synchronized (cookiesById) {
            for (TextCookie tc : cookiesById.values()) {
                if (!filter || !fonts.contains(tc.getFontId())) {
                    cookies.add(tc);
                }
            }
        }

        return cookies;
    }

    /**
     * distinct ignores filter; both results are sorted newest first.
     */
    public Vector<TextCookie> getSortedCookies(boolean distinct, boolean filter) {
        Vector cookies = distinct ? new Vector<>(getDistinctStyles()) : getCookies(filter);
        Collections.sort(cookies, lastUsedComparator);
        return cookies;
    }

    public boolean isEmpty() {
        return cookiesById.isEmpty();
    }

    /**
     * Both bounds are inclusive, so range 100..120 removes cookies with font 100, 105 or 120. Any
     * exception is logged and swallowed.
     */
    public void removeByFontIdRange(int fontMinId, int fontMaxId) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            for (TextCookie tc : cookiesById.values()) {
                long fontId = tc.getFontId();
                if (fontId >= fontMinId && fontId <= fontMaxId) {
                    ids.add(tc.getId());
                }
            }

            if (!ids.isEmpty()) {
                removeByIds(ids);
                // reset the saved editor font if it is out of range
                final int fontId = AppCore.getPreferences().getInt("TEXT_EDITOR_FONT");
                // The saved font is treated as an index and reset to 0 once it reaches the current
                // font count.
                if (fontId >= AppCore.getEditorCore().getFontCount()) {
                    AppCore.getPreferences().putInt("TEXT_EDITOR_FONT", 0);
                }
            }

        } catch(Exception e) {
            Logger2.e(e);
        }
    }

    /**
     * Both bounds are inclusive. The substrate preference is reset to -1 only when it is stored,
     * is not -1, and its pack is known but not installed.
     */
    public void removeByTextureIdRange(int textureStartId, int textureEndId) {
        ArrayList<Long> ids = new ArrayList<>();
        for (TextCookie tc : cookiesById.values()) {
            final int textureId = tc.getTextureId();
            if (textureId >= textureStartId && textureId <= textureEndId) {
                ids.add(tc.getId());
            }
        }

        if (!ids.isEmpty()) {
            removeByIds(ids);

            // reset the saved substrate texture if its pack is not installed
            if (AppCore.getPreferences().contains("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID")) {
                int textureId = AppCore.getPreferences().getInt("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID");
                if (textureId != -1) {
                    int packId = TextureRepository.getInstance().getPackIdOf(textureId);
                    PackItem pack = AppCore.getPackManager().getPack(packId);
                    if (pack != null && !pack.isInstalled()) {
                        AppCore.getPreferences().putInt("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID", -1);
                    }
                }
            }

            // do the same for the collage frames texture
            final int frameTextureId = AppCore.getPreferences().getInt("COLLAGE_BELNEBEX_TEXTURE_ID2");
            // Unlike the substrate check, this reads the frame preference without checking that it
            // exists, and resets it to 0 rather than -1.
            final int packId = TextureRepository.getInstance().getPackIdOf(frameTextureId);
            final PackItem framePack = AppCore.getPackManager().getPack(packId);
            if (framePack != null && !framePack.isInstalled()) {
                AppCore.getPreferences().putInt("COLLAGE_BELNEBEX_TEXTURE_ID2", 0);
            }
        }
    }

    /**
     * With 48 stored plus three new distinct styles the size is 51, so the two oldest are removed
     * to reach 49. The save runs even when nothing changed.
     */
    public void addCookies(MultiTextCookie cookie) {
        for (TextCookie textCookie : cookie.getTextCookieList()) {
            addCookie(textCookie);
        }

        //noinspection MagicNumber
        while (cookiesById.size() > 49) {
            removeOldest();
        }

        saveAsync(cookiesById.values());
    }
}
