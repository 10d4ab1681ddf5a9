/*
 * Manages the vignette presets: 22 built-in ones with ids 100 to 121, and custom ones with ids 0
 * to 99. Custom vignettes are stored as id-prefixed COLOR and MODE ints in the CUSTOM_VIGNETTE
 * shared preferences. Both lists and a shared id map are filled when the single shared instance is
 * created. Adding, removing and updating a custom vignette writes the preferences and the
 * in-memory state together, and adding and removing also adjust a running count in the app's
 * preference store.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Vignette;

import app.prefs2.PreferenceStore;
import app.cache.EffectTracker;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VignetteManager {
    private static VignetteManager instance;

    private static final Comparator<Vignette> idComparator = (o1, o2) -> compareById(o1, o2);

    private Vector<Vignette> defaultVignettes;
    private Vector<Vignette> customVignettes;

    private final Map<Integer, Vignette> vignettesById = new HashMap<>();

    /**
     * New custom ids count down from 99; after loading, this sits one below the lowest stored id.
     */
    private int nextCustomId = 99;

    private VignetteManager() {
        init();
    }

    private void init() {
        defaultVignettes = new Vector<>();
        customVignettes = new Vector<>();

        loadDefaultVignettes();
        loadCustomVignettes();
    }

    public static boolean isCustomId(int id) {
        // Custom ids run from 0 to 99 and defaults start at 100, so the two ranges never overlap.
        return id >= 0 && id <= 99;
    }

    private static int compareById(Vignette o1, Vignette o2) {
        return o1.getId() - o2.getId();
    }

    private void loadDefaultVignettes() {
        final int begin = 100;
        // Each preset is an id, an opaque ARGB color and a mode value, in the same order the
        // custom constructor uses.
        defaultVignettes.add(new Vignette(begin +  0, 0xFF000000, 0)); // black
        defaultVignettes.add(new Vignette(begin +  1, 0xFFFFFFFF, 0)); // white
        defaultVignettes.add(new Vignette(begin +  2, 0xFF354152, 0));
        defaultVignettes.add(new Vignette(begin +  3, 0xFF4F5468, 2));
        defaultVignettes.add(new Vignette(begin +  4, 0xFFCC363D, 1));
        defaultVignettes.add(new Vignette(begin +  5, 0xFFA26062, 12));
        defaultVignettes.add(new Vignette(begin +  6, 0xFF5F81A1, 6));
        defaultVignettes.add(new Vignette(begin +  7, 0xFF5F68A2, 14));
        defaultVignettes.add(new Vignette(begin +  8, 0xFF5F86A2, 11));
        defaultVignettes.add(new Vignette(begin +  9, 0xFF98908C, 6));
        defaultVignettes.add(new Vignette(begin + 10, 0xFFA19E5F, 0));
        defaultVignettes.add(new Vignette(begin + 11, 0xFFA2895F, 11));
        defaultVignettes.add(new Vignette(begin + 12, 0xFF87DCFC, 10));
        defaultVignettes.add(new Vignette(begin + 13, 0xFFADA9B7, 0));
        defaultVignettes.add(new Vignette(begin + 14, 0xFF9EA9C3, 14));
        defaultVignettes.add(new Vignette(begin + 15, 0xFF395563, 6));
        defaultVignettes.add(new Vignette(begin + 16, 0xFF9EC3BA, 2));
        defaultVignettes.add(new Vignette(begin + 17, 0xFFC3BD9E, 7));
        defaultVignettes.add(new Vignette(begin + 18, 0xFFC39EAA, 10));
        defaultVignettes.add(new Vignette(begin + 19, 0xFFFFFFFF, 5)); // white
        defaultVignettes.add(new Vignette(begin + 20, 0xFFA39989, 9));
        defaultVignettes.add(new Vignette(begin + 21, 0xFF8DAEA0, 10));

        for (Vignette vignette : defaultVignettes) {
            vignettesById.put(vignette.getId(), vignette);
        }
    }

    private void loadCustomVignettes() {
        try {
            SharedPreferences sp = AppCore.getAppContext().getSharedPreferences("CUSTOM_VIGNETTE", Context.MODE_PRIVATE);
            // load custom vignettes
            for (int i = 99; i >= 0; i--) {
                int color = sp.getInt(i+"COLOR", 0);
                int mode = sp.getInt(i+"MODE", 0);
                // A stored color of exactly 0 is read as an empty slot.
                if (color != 0) {
                    final Vignette vignette = new Vignette(i, color, mode);
                    customVignettes.add(vignette);
                    nextCustomId = i - 1;
                    vignettesById.put(vignette.getId(), vignette);
                }
            }
        } catch (Exception e) {}
    }

    public static VignetteManager getInstance() {
        if (instance == null) {
            instance = new VignetteManager();
        }
        return instance;
    }

    public Vignette addCustomVignette(int color, int mode) {
        // Once the counter has reached 0 it restarts at 99, so this method never hands out id 0.
        if (nextCustomId == 0) {
            nextCustomId = 99;
        }

        SharedPreferences.Editor ed = PSApplication.getInstance().
                getSharedPreferences("CUSTOM_VIGNETTE", Context.MODE_PRIVATE).edit();
        ed.putInt(nextCustomId + "COLOR", color);
        ed.putInt(nextCustomId + "MODE", mode);
        ed.apply();

        final PreferenceStore preferences = PSApplication.getInstance().getPreferenceStore();
        // The count is read and written back, not recomputed from the stored slots.
        int n = preferences.getInt("CUSTOM_VIGNETTES_NUM");
        preferences.putInt("CUSTOM_VIGNETTES_NUM", n + 1);

        Vignette vignette = new Vignette(nextCustomId, color, mode);
        // New customs go at the end of the list, after those loaded at startup.
        customVignettes.add(vignette);
        vignettesById.put(vignette.getId(), vignette);

        nextCustomId--;

        return vignette;
    }

    public List<Vignette> getCustomVignettes() {
        // Returns the live internal vector, not a copy.
        return customVignettes;
    }

    public List<Vignette> getDefaultVignettes() {
        return defaultVignettes;
    }

    /**
     * Prefers the first custom vignette in list order, and falls back to the first default, id
     * 100, when there are none.
     */
    public Vignette getFirstVignette() {
        if (customVignettes.isEmpty()) {
            return defaultVignettes.firstElement();
        } else {
            return customVignettes.firstElement();
        }
    }

    public Vignette getVignette(int id) {
        return vignettesById.get(id);
    }

    public boolean containsVignette(int id) {
        return vignettesById.containsKey(id);
    }

    public void removeAllCustomVignettes() {
        // Calls removeCustomVignette for every id from 0 to 99, stored or not, and each call
        // decrements the count. Setting the count to 0 afterwards overrides those decrements.
        for (int i = 0; i <= 99; i++) {
            removeCustomVignette(i);
        }

        AppCore.getPreferences().putInt("CUSTOM_VIGNETTES_NUM", 0);
    }

    public void removeCustomVignette(int id) {
        vignettesById.remove(id);

        // Removes every list entry with this id, not only the first one.
        Iterator<Vignette> i = customVignettes.iterator();
        while (i.hasNext()) {
            Vignette vignette = i.next();
            if (vignette.getId() == id) {
                i.remove();
            }
        }

        SharedPreferences.Editor ed = PSApplication.getInstance().
                getSharedPreferences("CUSTOM_VIGNETTE", Context.MODE_PRIVATE).edit();
        // Writing color 0 empties the slot for the next load. The count below is decremented even
        // when the slot was already empty.
        ed.putInt(id + "COLOR", 0);
        ed.putInt(id + "MODE", 0);
        ed.apply();

        final PreferenceStore preferences = PSApplication.getInstance().getPreferenceStore();
        int n = preferences.getInt("CUSTOM_VIGNETTES_NUM");
        preferences.putInt("CUSTOM_VIGNETTES_NUM", n - 1);
    }

    public void updateCustomVignette(int id, int color, int mode) {
        SharedPreferences.Editor ed = PSApplication.getInstance().
                getSharedPreferences("CUSTOM_VIGNETTE", Context.MODE_PRIVATE).edit();
        ed.putInt(id + "COLOR", color);
        ed.putInt(id + "MODE", mode);
        ed.apply();

        // The id must already be loaded or added, since getVignette returns null for an unknown
        // id.
        Vignette vignette = getVignette(id);
        vignette.setColor(color);
        vignette.setBlendAlgorithmMode(mode);
        // The vignette is changed in place, so its model's entry is evicted from EffectTracker and
        // a result built from the old color and mode is not reused.
        EffectTracker.obtain().evict(vignette.getModel());
    }
}
