package datasource

import android.content.Context

/**
 * The saved scenes, kept in their own preferences file; reset() forgets them all.
 */
object SceneStore {
    private const val PREFS_NAME = "SCENES_PREFS"

    fun reset(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
