/*
 * Keeps the user's custom colors in two parallel static lists, where the same index pairs a color
 * with its strip value. They are saved as a JSON array of COLOR and COLOR_STRIP objects in private
 * shared preferences. getCustomColors loads them once, first moving any older per-slot dropper
 * entries into this format. Every later change rewrites the whole array, and at most 255 entries
 * are ever searched or saved.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlevia.telmelix.core.AppCore;

import app.prefs2.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaletteStore {
    /**
     * This is assigned only in getCustomColors, so that method has to run before any method that
     * saves.
     */
    private static SharedPreferences prefs;

    public static ArrayList<Integer> colors = new ArrayList<>();
    public static ArrayList<Integer> colorStrips = new ArrayList<>();

    /**
     * Searches the first 255 colors for an exact match, ignoring the strip, and returns its index.
     * When nothing matches, the color is stored at the front with the given strip and saved, yet
     * -1 is still returned. For example, colors [5, 9] with color 7 become [7, 5, 9], and the
     * result is -1.
     */
    public static int findColorIndex(int color, int strip) {
        int result = -1;
        for (int i = 0; i < getColorCount(); i++) {
            if (colors.get(i) == color) {
                result = i;
                break;
            }
        }

        if (result == -1) {
            putColor(-1, color, strip);
        }
        return result;
    }

    public static void saveColor(int index, int color, int selectedColorStrip) {
        putColor(index, color, selectedColorStrip);
    }

    public static int getColor(int index) {
        return colors.get(index);
    }

    public static int getColorStrip(int index) {
        return colorStrips.get(index);
    }

    public static ArrayList<Integer> getCustomColors() {
        if (!colors.isEmpty()) {
            return colors;
        }
        prefs = AppCore.getAppContext().getSharedPreferences("CUSTOM_COLORS", Context.MODE_PRIVATE);
        if (migrateDropperSlots()) {
            return colors;
        }

        String customColorsJson = prefs.getString("CUSTOM_COLORS", "");
        if (!customColorsJson.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(customColorsJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    colors.add(jsonObject.getInt("COLOR"));
                    colorStrips.add(jsonObject.getInt("COLOR_STRIP"));
                }
            } catch (JSONException e) {
                // Entries parsed before a malformed one stay in the lists.
                e.printStackTrace();
            }
        }

        return colors;
    }

    /**
     * Caps the count at 255, so entries past index 254 stay in memory but are never searched or
     * saved.
     */
    private static int getColorCount() {
        int length = colors.size();
        return length > 255 ? 255 : length;
    }

    /**
     * Returns true only on the pass that performs the migration, which tells getCustomColors to
     * skip reading the JSON. Once the flag is "1" it returns false. Each legacy slot is inserted
     * at the front, so slots 0 and 3 holding X and Y end up as [Y, X].
     */
    private static boolean migrateDropperSlots() {
        final PreferenceStore pref = AppCore.getPreferences();
        boolean migrationStatus = pref.getStringWithDefault("DROPPER_SLOT_COLOR", "0").equals("1");
        if (migrationStatus) {
            return false;
        }

        for (int i = 0; i < 255; i++) {
            String dropperHexColor = pref.getStringWithDefault("DROPPER_SLOT_COLOR_" + i, "0");
            if (TextUtils.isEmpty(dropperHexColor) || dropperHexColor.equals("0")) {
                continue;
            }

            String dropperHexColorStrip = pref.getStringWithDefault("DROPPER_SLOT_STRIP_COLOR_" + i, "0");
            colorStrips.add(0, TextUtils.isEmpty(dropperHexColorStrip) ? 0 : Integer.parseInt(dropperHexColorStrip));

            colors.add(0, Integer.parseInt(dropperHexColor));
        }

        // Legacy keys are deleted only after the migrated colors have been saved. The flag is set
        // even when no slot held a color.
        if (!colors.isEmpty()) {
            persistColors();

            for (int i = 0; i < 255; i++) {
                pref.remove("DROPPER_SLOT_COLOR_" + i);
                pref.remove("DROPPER_SLOT_STRIP_COLOR_" + i);
            }
        }
        pref.putString("DROPPER_SLOT_COLOR", "1");

        return true;
    }

    /**
     * Out-of-range indices are ignored and nothing is saved.
     */
    public static void removeColor(int index) {
        if (index >= 0 && index < colors.size()) {
            colors.remove(index);
            colorStrips.remove(index);
            persistColors();
        }
    }

    private static void persistColors() {
        SharedPreferences.Editor prefEditor = prefs.edit();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < getColorCount(); i++) {
                JSONObject customColor = new JSONObject();
                customColor.put("COLOR", colors.get(i));
                customColor.put("COLOR_STRIP", colorStrips.get(i));
                jsonArray.put(customColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String customColorsHex = jsonArray.toString();
        prefEditor.putString("CUSTOM_COLORS", customColorsHex);
        prefEditor.apply();
    }

    private static void putColor(int index, int color, int selectedColorStrip) {
        // index -1 inserts the color at the front
        if (index == -1) {
            colors.add(0, color);
            colorStrips.add(0, selectedColorStrip);
        } else {
            colors.set(index, color);
            colorStrips.set(index, selectedColorStrip);
        }
        persistColors();
    }

}
