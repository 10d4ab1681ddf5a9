/*
 * Eager singleton that keeps the list of brushes: nine built-in brushes with ids 0 to 8, plus up
 * to 25 custom brushes stored as JSON in preferences under the key "MCBrush_" followed by an id
 * from 109 to 133. Loading puts the custom brushes before the built-ins, and the list accessors
 * call ensureLoaded first. saveBrush, removeBrush and removeCustomBrushes update the list and the
 * preference entry together; an empty string marks a free slot that findFreeId can hand out again.
 */
package com.ixlevia.telmelix.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MCBrush;

import logging.Logger2;

import app.prefs2.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MCBrushStore {

    // 2131165381 is the dimension resource holding the base brush size
    public static int brushSizeUnit = AppCore.getAppContext().getResources().getDimensionPixelSize(R.dimen.brush_preview_size) / 10;
    public static int defaultBrushSize = brushSizeUnit * 5;
    /**
     * Created during class initialization after the two size fields above, which loadBrushes
     * reads; if it were declared above them, the brushes would be built with a unit of 0.
     */
    private static final MCBrushStore INSTANCE = new MCBrushStore();

    private final Gson gson;
    private final ArrayList<MCBrush> brushes = new ArrayList<>();
    /**
     * Set to 134 on load; findFreeId subtracts 25 from it to get the first custom id, 109.
     */
    private static int idCounter;

    private MCBrushStore() {
        gson = new GsonBuilder().registerTypeAdapter(MCBrush.class, new MCBrush.MCBrushDeSerializer()).create();
        loadBrushes();
    }

    private void ensureLoaded() {
        if (brushes.isEmpty()) {
            loadBrushes();
        }
    }

    public static MCBrushStore getInstance() {
        return INSTANCE;
    }

    private void loadBrushes() {
        MCBrush.Shape s = MCBrush.Shape.CIRCLE;
        // The built-ins cover three sizes (6, 7.5 and 9 units), each at blur levels −50, 20 and
        // 50, and all fully opaque; 7.5 units is truncated to int.
        brushes.add(new MCBrush(0, brushSizeUnit * 6, -50, 255, s));
        brushes.add(new MCBrush(1, brushSizeUnit * 6, 20, 255, s));
        brushes.add(new MCBrush(2, brushSizeUnit * 6, 50, 255, s));
        brushes.add(new MCBrush(3, (int) (brushSizeUnit * 7.5f), -50, 255, s));
        brushes.add(new MCBrush(4, (int) (brushSizeUnit * 7.5f), 20, 255, s));
        brushes.add(new MCBrush(5, (int) (brushSizeUnit * 7.5f), 50, 255, s));
        brushes.add(new MCBrush(6, brushSizeUnit * 9, -50, 255, s));
        brushes.add(new MCBrush(7, brushSizeUnit * 9, 20, 255, s));
        brushes.add(new MCBrush(8, brushSizeUnit * 9, 50, 255, s));

        idCounter = 134;
        PreferenceStore preferences = AppCore.getPreferences();
        int id = 109;
        // Every branch advances id, so each of the 25 keys from 109 to 133 is read once. Each
        // brush read is inserted at index 0, so the highest stored id ends up first in the list.
        for (int i = 0; i < 25; i++) {
            String json = preferences.getStringWithDefault("MCBrush_" + id, "");
            if (!json.isEmpty()) {
                try {
                    MCBrush brush = gson.fromJson(json, MCBrush.class);
                    try {
                        brush.setId(id);
                        brushes.add(0, brush);
                    } catch (Exception e) {
                        // the brush is skipped, the id still advances
                    }
                    id++;
                } catch (Exception e) {
                    // unreadable entry: the brush is skipped, the id still advances
                    id++;
                }
            } else {
                id++;
            }
        }
    }

    /**
     * Among the built-ins this matches ids 0, 3 and 6.
     */
    public static boolean isDefaultBrush(MCBrush b) {
        return b.getBlurLevel() == -50 && b.getOpacity() == 255;
    }

    /**
     * Built-ins use ids 0 to 8 and custom slots use 109 to 133, so any id above 100 counts as
     * custom.
     */
    public static boolean isCustomId(int id) {
        return id > 100;
    }

    public boolean hasCustomBrushes() {
        ensureLoaded();
        boolean res = false;
        for (int i = 0; i < brushes.size(); i++) {
            if (isCustomId(brushes.get(i).getId())) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * The radius argument is matched against twice the stored radius. Returns −1 when no brush
     * matches all four values.
     */
    public int findBrushId(int radius, int blurLevel, int opacity, MCBrush.Shape shape) {
        ensureLoaded();
        for (MCBrush b : brushes) {
            if (radius == b.getRadius() * 2 && blurLevel == b.getBlurLevel() && opacity == b.getOpacity() && shape == b.getShape()) {
                return b.getId();
            }
        }
        return -1;
    }

    /**
     * When the id is missing, the failure is logged and the first brush in list order is returned;
     * that is a custom brush whenever any are loaded.
     */
    public MCBrush getBrushById(int id) {
        ensureLoaded();
        for (int i = 0; i < brushes.size(); i++) {
            MCBrush b = brushes.get(i);
            if (b.getId() == id) {
                return b;
            }
        }
        Logger2.logExceptionWithMessage(new NullPointerException("MCBrush not found"), "brushId %s, brushArraySize %s", id, brushes.size());
        return brushes.get(0);
    }

    /**
     * Returns the live list, so changes made by the caller change the store.
     */
    public List<MCBrush> getBrushes() {
        ensureLoaded();
        return brushes;
    }

    public MCBrush getBrushAt(int pos) {
        ensureLoaded();
        return brushes.get(pos);
    }

    public int indexOfBrushId(int id) {
        ensureLoaded();
        for (int i = 0; i < brushes.size(); i++) {
            if (brushes.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reads preferences directly and returns the first id from 109 whose entry is empty, or −1
     * when all 25 slots hold a brush.
     */
    public int findFreeId() {
        int id = idCounter - 25;
        int res = -1;
        PreferenceStore preferences = AppCore.getPreferences();
        for (int i = 0; i < 25; i++) {
            String json = preferences.getStringWithDefault("MCBrush_" + (id + i), "");
            if (json.isEmpty()) {
                res = id + i;
                break;
            }
        }
        return res;
    }

    /**
     * Custom brushes come first but are skipped, so with the built-ins loaded this returns 0, the
     * first built-in with blur −50 and full opacity.
     */
    public int getDefaultBrushId() {
        ensureLoaded();
        int id = 0;
        for (MCBrush b : brushes) {
            if (!isCustomId(b.getId()) && isDefaultBrush(b)) {
                id = b.getId();
                break;
            }
        }
        return id;
    }

    /**
     * Returns the list index of that same brush, which is shifted by the number of custom brushes
     * in front of it.
     */
    public int getDefaultBrushIndex() {
        ensureLoaded();
        int id = 0;
        for (int i = 0; i < brushes.size(); i++) {
            MCBrush b = brushes.get(i);
            if (!isCustomId(b.getId()) && isDefaultBrush(b)) {
                id = i;
                break;
            }
        }
        return id;
    }

    public int getFullOpacityIndex() {
        ensureLoaded();
        int index = 0;
        for (int i = 0; i < brushes.size(); i++) {
            MCBrush b = brushes.get(i);
            if (b.getOpacity() == 255) {
                index = i;
                break;
            }
        }
        return index;
    }

    public int getBrushCount() {
        ensureLoaded();
        return brushes.size();
    }

    /**
     * Returns the id of the brush at getInsertIndex; with no custom brushes that is index 2, which
     * holds id 2.
     */
    public int getLastBrushId() {
        MCBrush b = getBrushAt(getInsertIndex());
        if (b == null) {
            b = getBrushById(0);
        }
        return b.getId();
    }

    /**
     * Returns the last custom brush's index plus 3. With no custom brushes that is −1 + 3 = 2;
     * with custom brushes at 0 and 1 it is 4.
     */
    public int getInsertIndex() {
        ensureLoaded();
        int index = -1;
        for (int i = brushes.size() - 1; i >= 0; i--) {
            if (isCustomId(brushes.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index + 3;
    }

    /**
     * Clearing the preference to an empty string frees the slot for findFreeId, even if the id is
     * not in the list.
     */
    public void removeBrush(int id) {
        ensureLoaded();
        AppCore.getPreferences().putString("MCBrush_" + id, "");
        for (Iterator<MCBrush> iterator = brushes.iterator(); iterator.hasNext();) {
            MCBrush b = iterator.next();
            if (b.getId() == id) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * With removeOnlyDefault true, only custom brushes with blur −50 and full opacity are removed;
     * with false, every custom brush is removed. Built-ins are never touched.
     */
    public void removeCustomBrushes(boolean removeOnlyDefault) {
        ensureLoaded();
        PreferenceStore preferences = AppCore.getPreferences();
        for (Iterator<MCBrush> iterator = brushes.iterator(); iterator.hasNext();) {
            MCBrush b = iterator.next();
            if (isCustomId(b.getId())) {
                if (!removeOnlyDefault || isDefaultBrush(b)) {
                    preferences.putString("MCBrush_" + b.getId(), "");
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A brush with id −1 gets the first free slot id, is put at the front and stored, and 0 is
     * returned; if no slot is free, nothing is saved. An existing id replaces the brush in place,
     * stores it under that id and returns its index. An id not in the list changes nothing and
     * also returns 0. Ids 0 to 8 are written too, though loading only reads keys 109 to 133.
     */
    public int saveBrush(MCBrush b) {
        ensureLoaded();
        int id = b.getId();
        int index = 0;
        if (id == -1) {
            id = findFreeId();
            if (id != -1) {
                b.setId(id);
                brushes.add(0, b);
                AppCore.getPreferences().putString("MCBrush_" + id, gson.toJson(b, MCBrush.class));
            }
        } else {
            for (int i = 0; i < brushes.size(); i++) {
                if (brushes.get(i).getId() == b.getId()) {
                    brushes.set(i, b);
                    AppCore.getPreferences().putString("MCBrush_" + id, gson.toJson(b, MCBrush.class));
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
