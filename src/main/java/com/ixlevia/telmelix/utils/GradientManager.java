/*
 * Keeps the catalogue of gradient textures in two in-memory tables keyed by integer id. One holds
 * the built-in gradients, the other holds user-made custom gradients that are stored through
 * GradientDatabase. initGradients fills the tables and must run before the lookups return
 * anything. It gives sequential ids to the early enum gradients, adds the fixed id groups, and
 * then loads the custom gradients from the database. Callers group gradients by a type number: 0,
 * 1, 2 and 4 map to inclusive id ranges in idRanges, and 1000 means custom. Creating, updating and
 * deleting a custom gradient change the in-memory table and the database row together.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.ixlevia.telmelix.backgroundbuilder.GradientEnum;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.GradientTexture;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.db.gradient.GradientDatabase;

import app.cache.EffectTracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import app.gradient.GradientEntity;

import app.gradient2.GradientSettings;
import app.gradient2.GradientRenderer;
import app.gradient2.GradientStop;

public class GradientManager {
    private static GradientManager instance;
    /**
     * Next id handed out by initGradients for the sequential enum gradients. It starts at the
     * beginning of the built-in range.
     */
    private int nextGradientId = 100001100;
    private GradientDatabase database;
    /**
     * Maps a type number to an inclusive {first, last} id pair. For example, type 2 covers
     * 100001172 through 100001193.
     */
    private Hashtable<Integer, int[]> idRanges = new Hashtable<>();
    /**
     * Built-in gradients keyed by id. Only ids below 101000000 are looked up here.
     */
    protected Hashtable<Integer, GradientTexture> gradients;
    /**
     * Custom gradients keyed by their database id, which falls in the 101000000 to 102000000
     * range.
     */
    protected Hashtable<Integer, GradientTexture> customGradients;

    /**
     * Subtraction is enough for ordering because every id used here lies in a narrow positive
     * range, so the difference stays within int.
     */
    private static int compareIdDescending(Miniature m1, Miniature m2) {
        return m2.getId() - m1.getId();
    }

    private static int compareIdAscending(Miniature m1, Miniature m2) {
        return m1.getId() - m2.getId();
    }

    /**
     * Ids 100001150 to 100001171 match the type 1 range. Each group below uses consecutive ids
     * that are paired by index with the next group.
     */
    private void loadFirstGradientGroup() {
        addGradient(new GradientTexture(100001150, GradientEnum.g62));
        addGradient(new GradientTexture(100001151, GradientEnum.g64));
        addGradient(new GradientTexture(100001152, GradientEnum.g66));
        addGradient(new GradientTexture(100001153, GradientEnum.g68));
        addGradient(new GradientTexture(100001154, GradientEnum.g70));
        addGradient(new GradientTexture(100001155, GradientEnum.g72));
        addGradient(new GradientTexture(100001156, GradientEnum.g74));
        addGradient(new GradientTexture(100001157, GradientEnum.g76));
        addGradient(new GradientTexture(100001158, GradientEnum.g78));
        addGradient(new GradientTexture(100001159, GradientEnum.g80));
        addGradient(new GradientTexture(100001160, GradientEnum.g82));
        addGradient(new GradientTexture(100001161, GradientEnum.g84));
        addGradient(new GradientTexture(100001162, GradientEnum.g86));
        addGradient(new GradientTexture(100001163, GradientEnum.g88));
        addGradient(new GradientTexture(100001164, GradientEnum.g90));
        addGradient(new GradientTexture(100001165, GradientEnum.g92));
        addGradient(new GradientTexture(100001166, GradientEnum.g94));
        addGradient(new GradientTexture(100001167, GradientEnum.g96));
        addGradient(new GradientTexture(100001168, GradientEnum.g98));
        addGradient(new GradientTexture(100001169, GradientEnum.g100));
        addGradient(new GradientTexture(100001170, GradientEnum.g102));
        addGradient(new GradientTexture(100001171, GradientEnum.g104));
    }

    private void loadSecondGradientGroup() {
        addGradient(new GradientTexture(100001172, GradientEnum.g61));
        addGradient(new GradientTexture(100001173, GradientEnum.g63));
        addGradient(new GradientTexture(100001174, GradientEnum.g65));
        addGradient(new GradientTexture(100001175, GradientEnum.g67));
        addGradient(new GradientTexture(100001176, GradientEnum.g69));
        addGradient(new GradientTexture(100001177, GradientEnum.g71));
        addGradient(new GradientTexture(100001178, GradientEnum.g73));
        addGradient(new GradientTexture(100001179, GradientEnum.g75));
        addGradient(new GradientTexture(100001180, GradientEnum.g77));
        addGradient(new GradientTexture(100001181, GradientEnum.g79));
        addGradient(new GradientTexture(100001182, GradientEnum.g81));
        addGradient(new GradientTexture(100001183, GradientEnum.g83));
        addGradient(new GradientTexture(100001184, GradientEnum.g85));
        addGradient(new GradientTexture(100001185, GradientEnum.g87));
        addGradient(new GradientTexture(100001186, GradientEnum.g89));
        addGradient(new GradientTexture(100001187, GradientEnum.g91));
        addGradient(new GradientTexture(100001188, GradientEnum.g93));
        addGradient(new GradientTexture(100001189, GradientEnum.g95));
        addGradient(new GradientTexture(100001190, GradientEnum.g97));
        addGradient(new GradientTexture(100001191, GradientEnum.g99));
        addGradient(new GradientTexture(100001192, GradientEnum.g101));
        addGradient(new GradientTexture(100001193, GradientEnum.g103));
    }

    private void loadThirdGradientGroup() {
        addGradient(new GradientTexture(100001194, GradientEnum.g105));
        addGradient(new GradientTexture(100001195, GradientEnum.g106));
        addGradient(new GradientTexture(100001196, GradientEnum.g107));
        addGradient(new GradientTexture(100001197, GradientEnum.g108));
        addGradient(new GradientTexture(100001198, GradientEnum.g109));
        addGradient(new GradientTexture(100001199, GradientEnum.g110));
        addGradient(new GradientTexture(100001200, GradientEnum.g111));
        addGradient(new GradientTexture(100001201, GradientEnum.g112));
        addGradient(new GradientTexture(100001202, GradientEnum.g113));
        addGradient(new GradientTexture(100001203, GradientEnum.g114));
        addGradient(new GradientTexture(100001204, GradientEnum.g115));
        addGradient(new GradientTexture(100001205, GradientEnum.g116));
        addGradient(new GradientTexture(100001206, GradientEnum.g117));
        addGradient(new GradientTexture(100001207, GradientEnum.g118));
        addGradient(new GradientTexture(100001208, GradientEnum.g119));
        addGradient(new GradientTexture(100001209, GradientEnum.g120));
        addGradient(new GradientTexture(100001210, GradientEnum.g121));
        addGradient(new GradientTexture(100001211, GradientEnum.g122));
        addGradient(new GradientTexture(100001212, GradientEnum.g123));
        addGradient(new GradientTexture(100001213, GradientEnum.g124));
    }

    private void loadFourthGradientGroup() {
        addGradient(new GradientTexture(100001214, GradientEnum.g130));
        addGradient(new GradientTexture(100001215, GradientEnum.g131));
        addGradient(new GradientTexture(100001216, GradientEnum.g132));
        addGradient(new GradientTexture(100001217, GradientEnum.g133));
        addGradient(new GradientTexture(100001218, GradientEnum.g134));
        addGradient(new GradientTexture(100001219, GradientEnum.g135));
        addGradient(new GradientTexture(100001220, GradientEnum.g136));
        addGradient(new GradientTexture(100001221, GradientEnum.g137));
        addGradient(new GradientTexture(100001222, GradientEnum.g138));
        addGradient(new GradientTexture(100001223, GradientEnum.g139));
        addGradient(new GradientTexture(100001224, GradientEnum.g140));
        addGradient(new GradientTexture(100001225, GradientEnum.g141));
        addGradient(new GradientTexture(100001226, GradientEnum.g142));
        addGradient(new GradientTexture(100001227, GradientEnum.g143));
        addGradient(new GradientTexture(100001228, GradientEnum.g144));
        addGradient(new GradientTexture(100001229, GradientEnum.g145));
        addGradient(new GradientTexture(100001230, GradientEnum.g146));
    }

    public static GradientManager getInstance() {
        if (instance == null) {
            instance = new GradientManager();
        }
        return instance;
    }

    /**
     * Maps a type number to its title drawable. Any type other than 1, 2 or 1000 yields 0.
     */
    public static int getGradientTypeTitle(int type) {
        if (type == 1) {
            return R.drawable.built_in_gradients;
        }
        if (type == 2) {
            return R.drawable.extra_gradients;
        }
        if (type == 1000) {
            return R.drawable.custom_gradients;
        }

        return 0;
    }

    /**
     * Built-in ids span 100001100 to 100001299, both ends included. Custom ids are accepted as
     * well.
     */
    public static boolean isGradientId(int id) {
        return (id >= 100001100 && id <= 100001299) || isCustomGradientId(id);
    }

    public static boolean isCustomGradientId(int id) {
        return id >= 101000000 && id <= 102000000;
    }

    /**
     * The database handle is taken here, but the tables stay empty until initGradients runs.
     */
    protected GradientManager() {
        database = GradientDatabase.getInstance(AppCore.getAppContext());
        idRanges.put(0, new int[]{100001100, 100001149});
        idRanges.put(4, new int[]{100001214, 100001230});
        idRanges.put(1, new int[]{100001150, 100001171});
        idRanges.put(2, new int[]{100001172, 100001193});
        gradients = new Hashtable<>();
        customGradients = new Hashtable<>();
    }

    /**
     * Removes and returns the custom texture, or returns null when the id is not loaded.
     */
    protected GradientTexture takeCustomGradient(int id) {
        return customGradients.remove(id);
    }

    /**
     * The database row is deleted only when the id was loaded as a custom gradient. Only the id in
     * the entity matters; the other arguments are fixed values.
     */
    public void deleteGradient(int id) {
        GradientTexture gradientTexture = takeCustomGradient(id);
        if (gradientTexture != null) {
            database.gradientDao().delete(new GradientEntity((long) gradientTexture.getId(), 0, "", 1, 1, 1));
        }
    }

    /**
     * When an id is already present, the first texture added under it is kept and later ones are
     * ignored.
     */
    protected void addGradient(GradientTexture g) {
        if (!gradients.containsKey(g.getId())) {
            gradients.put(g.getId(), g);
        }
    }

    protected void addCustomGradient(GradientTexture g) {
        if (!customGradients.containsKey(g.getId())) {
            customGradients.put(g.getId(), g);
        }
    }

    /**
     * Stores a new custom gradient and returns its id. The id comes from the database insert, and
     * the method then registers the texture under that id in memory.
     */
    public int createCustomGradient(double angle, GradientStop[] stops, int widthDivider, int heightDivider, int tileMode) {
        SharedPreferences prefs = AppCore.getAppContext().getSharedPreferences("CUSTOM_GRADIENTS", Context.MODE_PRIVATE);
        boolean autogenerateId = prefs.getBoolean("Gradients_autogenerate_id", false);
        // the first custom gradient gets the first id of the custom range, later ones are generated by the database
        Long gradientId = autogenerateId ? null : Long.valueOf(101000000L);

        GradientSettings settings = new GradientSettings(-1, angle, stops, widthDivider, heightDivider, tileMode);

        // The stored angle is truncated to an int, while the full double angle stays inside the
        // JSON from settings.
        long id = database.gradientDao().insert(new GradientEntity(gradientId, (int) angle, settings.toJson(), widthDivider, heightDivider, tileMode));
        // The id returned by insert becomes the settings mode, and that mode is the key used for
        // the texture.
        settings.setMode((int) id);

        addCustomGradient(new GradientTexture(settings.getMode(), settings, 1000));

        // After the first insert the flag is set, so every later call passes a null id.
        if (!autogenerateId) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("Gradients_autogenerate_id", true);
            edit.apply();
        }

        return settings.getMode();
    }

    /**
     * The id must already be loaded in customGradients, because the texture is read and changed
     * without a null check.
     */
    public void updateCustomGradient(int id, double angle, GradientStop[] stops, int widthDivider, int heightDivider, int tileMode) {
        GradientSettings settings = new GradientSettings(id, angle, stops, widthDivider, heightDivider, tileMode);
        GradientTexture gradientTexture = customGradients.get(id);
        // Evicts the cached effect for the old model before the gradient is replaced, so no stale
        // render of the old settings is reused.
        EffectTracker.obtain().evict(gradientTexture.getModel());
        gradientTexture.setGradient(settings);

        database.gradientDao().update(new GradientEntity((long) id, (int) angle, settings.toJson(), widthDivider, heightDivider, tileMode));
    }

    /**
     * Returns only the library gradients, types 0 and 4, ordered by descending id.
     */
    public Vector<Miniature> getAllGradients() {
        Comparator<Miniature> comparator = GradientManager::compareIdDescending;
        Vector<Miniature> vector = new Vector<>();

        vector.addAll(getLibraryGradients());

        Collections.sort(vector, comparator);

        return vector;
    }

    public int getCustomGradientCount() {
        return customGradients.size();
    }

    /**
     * Type 0 holds the sequential enum gradients and type 4 the fourth fixed group.
     */
    public Vector<Miniature> getLibraryGradients() {
        Vector<Miniature> libraryVector = getGradientsByType(0);

        // the last group of gradients
        libraryVector.addAll(getGradientsByType(4));

        return libraryVector;
    }

    /**
     * Returns the last sequential id assigned by initGradients, or 100001099 before it runs.
     */
    public int getLastGradientId() {
        return nextGradientId - 1;
    }

    /**
     * Returns the gradients of one type sorted by ascending id. Type 1000 gives all custom
     * gradients. A type with no entry in idRanges gives an empty vector.
     */
    public Vector<Miniature> getGradientsByType(int type) {
        Comparator<Miniature> comparator = GradientManager::compareIdAscending;

        Vector<Miniature> vector = new Vector<>();
        if (type == 1000) {
            vector.addAll(customGradients.values());
        } else {
            // Each id in the inclusive range is looked up in the built-in table.
            int[] range = idRanges.get(type);
            if (range != null) {
                for (int i = range[0]; i <= range[1]; i++) {
                    vector.add(gradients.get(i));
                }
            }
        }

        Collections.sort(vector, comparator);

        return vector;
    }

    /**
     * Only types 0 to 2 are searched for built-in ids. Any other id below 101000000 yields 0.
     * Example: 100001180 lies in type 2's range and returns 2.
     */
    public int getGradientType(int id) {
        if (id < 101000000) {
            for (int i = 0; i <= 2; i++) {
                int[] range = idRanges.get(i);
                if (range != null && id >= range[0] && id <= range[1]) {
                    return i;
                }
            }
        } else if (isCustomGradientId(id)) {
            return 1000;
        }

        return 0;
    }

    /**
     * Types 1 and 2 are always listed, and 1000 is listed only when at least one custom gradient
     * is loaded.
     */
    public Vector<Integer> getGradientTypes() {
        Vector<Integer> vector = new Vector<>();
        vector.add(1);
        vector.add(2);
        if (customGradients.size() > 0) {
            vector.add(1000);
        }

        return vector;
    }

    /**
     * Returns null when no texture has this id. Otherwise it renders through
     * GradientRenderer.renderSafe at w by h, passing temp along.
     */
    public Bitmap getGradientBitmap(int id, int w, int h, Bitmap temp) {
        GradientTexture tex = getGradientTexture(id);

        if (tex == null) {
            return null;
        }

        return GradientRenderer.renderSafe(w, h, tex.getGradient(), temp);
    }

    /**
     * Any id of 101000000 or more is looked up only among the custom gradients.
     */
    public GradientTexture getGradientTexture(int id) {
        if (id >= 101000000) {
            return customGradients.get(id);
        }

        return gradients.get(id);
    }

    /**
     * Changes the given gradient ID if it's invalid
     * @return valid or new gradient ID
     */
    public int getValidGradientId(int id) {
        // A custom id whose gradient is no longer loaded falls back to 100001230, the last
        // built-in id of type 4. Non-custom ids are returned unchanged.
        if (isCustomGradientId(id) && getGradientTexture(id) == null) {
            return 100001230;
        }
        return id;
    }

    /**
     * Order matters: the enum loop consumes ids from nextGradientId first, and the fixed groups
     * then add their own ids. Because addGradient ignores duplicates, whichever texture arrives
     * first for an id is the one kept.
     */
    public void initGradients() {
        for (GradientEnum g : GradientEnum.values()) {
            // Only enum constants declared before g51 get sequential ids.
            if ((g != null) && (g.compareTo(GradientEnum.g51) < 0)) {
                addGradient(new GradientTexture(nextGradientId, g));
                nextGradientId++;
            }
        }
        loadFirstGradientGroup();
        loadSecondGradientGroup();
        loadThirdGradientGroup();
        loadFourthGradientGroup();

        loadCustomGradients();
    }

    /**
     * Reads every stored custom gradient. A null result leaves the table unchanged.
     */
    protected void loadCustomGradients() {
        List<GradientEntity> all = database.gradientDao().getAll();

        if (all == null) {
            return;
        }

        for (GradientEntity g : all) {
            // The database id becomes both the settings mode and the table key, which matches the
            // ids returned by createCustomGradient.
            GradientSettings settings = new GradientSettings(g.getId().intValue(), g.getAngle(), g.getColors(), g.getWidthDivider(), g.getHeightDivider(), g.getTileMode());
            addCustomGradient(new GradientTexture(settings.getMode(), settings, 1000));
        }
    }
}
