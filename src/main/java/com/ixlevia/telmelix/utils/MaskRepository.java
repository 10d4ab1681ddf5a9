package com.ixlevia.telmelix.utils;

import android.text.TextUtils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CustomTextMask;
import com.ixlevia.telmelix.data.Miniature;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import app.prefs2.PreferenceStore;

/**
 * The masks of the masked tools' text mask list. Custom masks are the pictures that the text
 * editor makes in mask mode: their files stay in the app's custom_text_masks folder, their paths
 * in the CUSTOM_TEXT_MASKS setting (one a line, oldest first, with their number in
 * CUSTOM_TEXT_MASK_NUM), and they take ids from CUSTOM_MASK_MIN_ID up. Built-in text masks are
 * words kept as the strings mask_text_NN (NN the id), drawn into a file when first needed. A mask's
 * text is the path of its picture, empty while a built-in mask has none.
 */
public final class MaskRepository {
    private static final int CUSTOM_MASK_MIN_ID = 100003000;
    private static final int CUSTOM_MASK_MAX_ID = 100003999;
    private static final int BUILT_IN_MAX_ID = 99;
    private static final String PREF_CUSTOM_MASKS = "CUSTOM_TEXT_MASKS";
    private static final String PREF_CUSTOM_MASK_NUM = "CUSTOM_TEXT_MASK_NUM";

    private static MaskRepository instance;

    private final Map<Integer, CustomTextMask> customMasks = new LinkedHashMap<>();
    private final Map<Integer, String> builtInPaths = new HashMap<>();
    private int nextId = CUSTOM_MASK_MIN_ID;

    private MaskRepository() {
        String saved = AppCore.getPreferences().getString(PREF_CUSTOM_MASKS);
        if (!TextUtils.isEmpty(saved)) {
            for (String path : saved.split("\n")) {
                if (new File(path).exists()) {
                    customMasks.put(nextId, new CustomTextMask(nextId, path));
                    nextId++;
                }
            }
        }
        save();
    }

    public static synchronized MaskRepository getInstance() {
        if (instance == null) {
            instance = new MaskRepository();
        }
        return instance;
    }

    public static boolean isCustomMaskId(int id) {
        return id >= CUSTOM_MASK_MIN_ID && id <= CUSTOM_MASK_MAX_ID;
    }

    /**
     * A custom mask that still exists, or a built-in text mask.
     */
    public static boolean isKnownMaskId(int id) {
        return isCustomMaskId(id) ? getInstance().get(id) != null : getMaskText(id) != null;
    }

    /**
     * The word of a built-in text mask; null for any other id.
     */
    public static String getMaskText(int id) {
        if (id < 0 || id > BUILT_IN_MAX_ID) {
            return null;
        }
        int resId = ColorUtils.getResourceId(String.format(Locale.US, "mask_text_%1$02d", id), "string");
        return resId == 0 ? null : AppCore.getAppContext().getString(resId);
    }

    /**
     * Whether the mask already has its picture.
     */
    public static boolean containsMask(int id) {
        CustomTextMask mask = getInstance().get(id);
        return mask != null && !TextUtils.isEmpty(mask.getText());
    }

    /**
     * Registers a new custom mask for the picture at the path; returns its id.
     */
    public synchronized int addMask(String path) {
        int id = nextId++;
        customMasks.put(id, new CustomTextMask(id, path));
        save();
        return id;
    }

    public synchronized CustomTextMask get(int id) {
        if (isCustomMaskId(id)) {
            return customMasks.get(id);
        }
        return getMaskText(id) == null ? null : new CustomTextMask(id, builtInPaths.get(id));
    }

    /**
     * The custom mask whose picture has the file name, or null.
     */
    public synchronized CustomTextMask findByFileName(String fileName) {
        for (CustomTextMask mask : customMasks.values()) {
            if (new File(mask.getText()).getName().equals(fileName)) {
                return mask;
            }
        }
        return null;
    }

    public synchronized void setMaskPath(int id, String path) {
        if (isCustomMaskId(id)) {
            if (customMasks.containsKey(id)) {
                customMasks.put(id, new CustomTextMask(id, path));
                save();
            }
        } else {
            builtInPaths.put(id, path);
        }
    }

    public synchronized boolean hasCustomMasks() {
        return !customMasks.isEmpty();
    }

    /**
     * Removes a custom mask and deletes its picture; other ids are left alone.
     */
    public synchronized void removeMask(int id) {
        CustomTextMask mask = customMasks.remove(id);
        if (mask != null) {
            new File(mask.getText()).delete();
            save();
        }
    }

    public synchronized void removeCustomMasks() {
        for (Integer id : new ArrayList<>(customMasks.keySet())) {
            removeMask(id);
        }
    }

    /**
     * The custom masks, newest first, then the built-in ones by id.
     */
    public synchronized Vector<Miniature> getMasks() {
        Vector<Miniature> masks = new Vector<>();
        List<CustomTextMask> custom = new ArrayList<>(customMasks.values());
        for (int i = custom.size() - 1; i >= 0; i--) {
            masks.add(custom.get(i));
        }
        for (int id = 0; id <= BUILT_IN_MAX_ID; id++) {
            if (getMaskText(id) != null) {
                masks.add(get(id));
            }
        }
        return masks;
    }

    private void save() {
        PreferenceStore preferences = AppCore.getPreferences();
        preferences.putString(PREF_CUSTOM_MASKS, TextUtils.join("\n", getPaths()));
        preferences.putInt(PREF_CUSTOM_MASK_NUM, customMasks.size());
    }

    private List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (CustomTextMask mask : customMasks.values()) {
            paths.add(mask.getText());
        }
        return paths;
    }
}
