/*
 * Supplies preferences as name-to-value string pairs in two lists: base values from getAll and
 * overrides from getOverrides.
 */
package app.prefs2;

import android.util.Pair;

import java.util.List;

public interface PreferenceProvider {
    /**
     * @return list of pairs (name to value)
     */
    List<Pair<String, String>> getOverrides();

    /**
     * Base values for preferences.
     * @return list of pairs (name to value)
     */
    List<Pair<String, String>> getAll();
}
