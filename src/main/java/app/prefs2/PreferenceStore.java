/*
 * Wraps SharedPreferences so that every value is stored and read as a string, with an in-memory
 * cache in front of it. loadInBackground must run first: on a single worker thread it fills the
 * default cache from a provider, pre-caches the override keys and then calls the listener. Typed
 * getters all route through getStringWithDefault, which checks the value cache, then the stored
 * prefs with the provider default, then the caller's default, and caches what it finds. Writers
 * update the cache before the store.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.zendelia.visx.sdk.util.strings.UiStrings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreferenceStore {
    public interface OnLoadedListener {
        void onLoaded();
    }

    private final SharedPreferences prefs;
    /**
     * Both caches are synchronized because loadFrom writes them on the executor thread while
     * getters run on the caller's thread.
     */
    private final Map<String, String> valueCache = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> defaultCache = Collections.synchronizedMap(new HashMap<>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private OnLoadedListener listener;

    public PreferenceStore(Context ctx, String name) {
        this.prefs = ctx.getSharedPreferences(name, 0);
        // The listener is picked up only when the Context itself implements OnLoadedListener;
        // otherwise loading finishes without any notification.
        if (ctx instanceof OnLoadedListener) {
            this.listener = (OnLoadedListener) ctx;
        }
    }

    private void loadFrom(PreferenceProvider config) {
        Map<String, ?> initial = prefs.getAll();
        for (Pair<String, String> entry : config.getAll()) {
            defaultCache.put(entry.first, entry.second);
        }

        if (initial.isEmpty()) {
            // This marker goes only into the value cache and is never written to storage, so it
            // reflects only this instance's load.
            valueCache.put("IS_PREFS_EMPTY", UiStrings.OneValue);
        }

        // these keys are cached up front, falling back to their defaults
        for (Pair<String, String> entry : config.getOverrides()) {
            String val = prefs.getString(entry.first, null);
            valueCache.put(entry.first, val != null ? val : entry.second);
        }

        if (listener != null) {
            // Runs on the executor thread, not on the thread that called loadInBackground.
            listener.onLoaded();
        }
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        // Only stored keys are removed; a key whose value was cached from a default keeps its
        // cached value.
        if (prefs.contains(key)) {
            valueCache.remove(key);
            SharedPreferences.Editor e = prefs.edit();
            e.remove(key);
            e.apply();
        }
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean getBoolean(String key) {
        String val = getString(key);
        return val != null && val.equals("1");
    }

    public boolean getBooleanByDefault(String key, String def) {
        String val = getStringWithDefault(key, def);
        return val != null && val.equals("1");
    }

    public boolean getBooleanWithDefault(String key, boolean def) {
        String val = getStringWithDefault(key, def ? "1" : "0");
        return val != null && val.equals("1");
    }

    public float getFloat(String key, float def) {
        String val = getString(key);
        if (val == null) return def;
        try {
            return Float.parseFloat(val);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInt(String key) {
        return getIntWithDefault(key, 0);
    }

    public int getIntWithDefault(String key, int def) {
        String val = getString(key);
        if (val == null) return def;
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key) {
        return getLongWithDefault(key, 0L);
    }

    public long getLongWithDefault(String key, long def) {
        String val = getString(key);
        if (val == null) return def;
        try {
            return Long.parseLong(val);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getString(String key) {
        return getStringWithDefault(key, "");
    }

    public String getStringWithDefault(String key, String def) {
        String val = valueCache.get(key);
        if (val == null) {
            // A key read before loadFrom has filled defaultCache gets the caller's default, and
            // that value stays cached afterwards, so reads should follow onLoaded. A stored value
            // that is not a string makes getString throw ClassCastException.
            String stored = prefs.getString(key, defaultCache.get(key));
            val = stored != null ? stored : def;
            // Once a value is cached, later calls ignore their def argument. For example, when
            // nothing is stored and no provider default exists, getBooleanWithDefault(k, true)
            // caches "1", and a later getBooleanWithDefault(k, false) still returns true.
            valueCache.put(key, val);
        }
        return val;
    }

    public void loadInBackground(PreferenceProvider config) {
        executor.execute(() -> loadFrom(config));
    }

    public void putInt(String key, int val) {
        putString(key, String.valueOf(val));
    }

    public void putLong(String key, long val) {
        putString(key, String.valueOf(val));
    }

    public void putString(String key, String val) {
        // The cache is updated first and apply writes to disk asynchronously, so readers going
        // through this class see the new value immediately.
        valueCache.put(key, val);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, val);
        e.apply();
    }

    public void putBoolean(String key, boolean val) {
        putString(key, val ? "1" : "0");
    }
}
