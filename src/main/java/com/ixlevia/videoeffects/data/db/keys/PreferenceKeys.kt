package com.ixlevia.videoeffects.data.db.keys

/**
 * Preference keys shared by the save and project screens.
 */
object PreferenceKeys {
    /**
     * The last saved project path kept by the save dialog before a project of another name is
     * written over it (SaveDialogDelegate.isProjectNotLastSavedAndExists); a project save puts it
     * back as the last saved path and removes it, a project load clears it.
     */
    const val PREVIOUS_PATH_KEY = "LAST_SAVED_PROJECT_PATH_BEFORE_REWRITE"
}
