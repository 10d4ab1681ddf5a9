/*
 * Shows the app's settings screen: it loads values from the app's settings store into preferences,
 * writes every change back to that store itself, and removes entries that do not apply to this
 * device or build. Three directory pickers let the user choose folders for photos, videos and
 * projects. Each picked folder is checked, granted a persistable permission, stored, and then
 * shown in the preference summary. Choosing a new project folder moves the existing projects
 * there, reports progress to the host activity, and then restarts project retrieval. Menu-order
 * edits, album edits and theme changes are tracked so the host can ask hasUnsavedChanges whether
 * anything changed.
 */
package com.ixlevia.telmelix.visual.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.bumptech.glide.Glide
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.DialogHelper
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.ImageCache
import com.ixlevia.telmelix.utils.PackageVideoCache
import com.ixlevia.telmelix.utils.PickDirectoryContract
import com.ixlevia.telmelix.utils.activity_result_api.StoragePermissionHandler
import com.ixlevia.telmelix.utils.project.ProjectHelper
import com.ixlevia.telmelix.visual.AlbumsDialog
import com.ixlevia.telmelix.visual.EditorMenuOrderActivity
import com.ixlevia.telmelix.visual.PackEventListener
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.ResolutionDialog
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import androidx.activity.result.contract.ActivityResultContract
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Both flags only ever go from false to true in this fragment, and hasUnsavedChanges reads
     * them.
     */
    private var mainMenuOrderChanged = false
    private var albumsChanged = false

    /**
     * Holds the host activity when it implements PackEventListener, and null otherwise. Every call
     * goes through ?., so a project move still runs without a listener.
     */
    private var callbacks: PackEventListener? = null

    private val settings by lazyUnsynchronized { AppCore.getPreferences() }
    /**
     * The !! means the settings XML must contain a category keyed "general". The first access
     * throws if it is missing, and every conditional removal below goes through this category.
     */
    private val generalCategory by lazyUnsynchronized { findPreference<PreferenceCategory>("general")!! }

    /**
     * Holds the theme index seen when the screen was first opened, and survives activity
     * recreation through the saved state. Example: the screen opens with 0 and the user picks 2,
     * which recreates the activity. The bundle still restores 0, so isThemeChanged stays true as
     * long as the store then yields 2.
     */
    private var savedThemeIndex = -1

    /**
     * Registered in a field initializer so that registration happens before the fragment is
     * created, as the Activity Result API requires. A null URI, meaning the picker was cancelled,
     * is ignored.
     */
    private val savePhotoLauncher: ActivityResultLauncher<Uri?> = registerForActivityResult(
        PickDirectoryContract()
    ) { uri: Uri? ->
        uri?.let { applyPhotoPath(it) }
    }

    private val saveVideoLauncher: ActivityResultLauncher<Uri?> = registerForActivityResult(
        PickDirectoryContract()
    ) { uri: Uri? ->
        uri?.let { applyVideoPath(it) }
    }

    private val saveProjectsLauncher: ActivityResultLauncher<Uri?> = registerForActivityResult(
        PickDirectoryContract()
    ) { uri: Uri? ->
        uri?.let { applyProjectsDir(it) }
    }

    /**
     * Yields true only for RESULT_OK. A later cancelled visit keeps an earlier change in
     * mainMenuOrderChanged.
     */
    private val mainMenuOrderLauncher: ActivityResultLauncher<Unit?> = registerForActivityResult(
        object : ActivityResultContract<Unit?, Boolean>() {
            // Uses requireContext() rather than the passed context, so launching only works while
            // the fragment is attached.
            override fun createIntent(context: Context, input: Unit?): Intent =
                Intent(requireContext(), EditorMenuOrderActivity::class.java)

            override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == Activity.RESULT_OK
        },
    ) { result ->
        mainMenuOrderChanged = mainMenuOrderChanged || result
    }

    /**
     * Built with this fragment, request code 11000 and a callback; the albums dialog is opened
     * only through that callback.
     */
    private val storagePermissionHandler = StoragePermissionHandler(this, 11000, this::onStoragePermissionGranted)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves callbacks null when the host does not implement PackEventListener.
        callbacks = context as? PackEventListener
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key as the settings store entry; onCreatePreferences reads it back from
        // the bundle on recreation.
        outState.putInt("CURRENT_THEME_INDEX", savedThemeIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val divider = ContextCompat.getDrawable(requireContext(), com.ixlevia.telmelix.R.drawable.divider_settings)
        setDivider(divider)
        val dpi = resources.displayMetrics.density
        // Produces a divider one dp high, rounded to whole pixels: density 2.75 gives 3.25, which
        // becomes 3 px, and density 1 gives 1.5, which becomes 1 px.
        val height = (dpi * 1f + 0.5f).toInt()
        setDividerHeight(height)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The saved bundle takes priority, so a recreation caused by a theme change keeps the
        // index from when the screen was first opened.
        savedThemeIndex = if (savedInstanceState != null) {
            savedInstanceState.getInt("CURRENT_THEME_INDEX")
        } else {
            settings.getInt("CURRENT_THEME_INDEX")
        }

        // The preferences must be inflated before setupPreferences, because findPreference finds
        // nothing until then.
        setPreferencesFromResource(com.ixlevia.telmelix.R.xml.settings, rootKey)
        setupPreferences()
    }

    private fun setupPreferences() {
        findPreference<ListPreference>("gdpr_consent")?.let { preference ->
            if (ActivityHelper.isConsentAvailable()) {
                ActivityHelper.setupConsentPreference(requireActivity(), preference)
            } else {
                generalCategory.removePreference(preference)
            }
        }

        findPreference<ListPreference>("list_autocreation_action_set")?.let { preference ->
            bindPreference(preference, "AUTOCREATION_ACTION_SET")
        }

        findPreference<Preference>("save_photo_path")?.let { preference ->
            updatePhotoPathSummary(preference)
            preference.setOnPreferenceClick(::onSavePhotoPathClick)
        }

        findPreference<Preference>("save_video_path")?.let { preference ->
            updateVideoPathSummary(preference)
            preference.setOnPreferenceClick(::onSaveVideoPathClick)
        }

        findPreference<Preference>("save_projects_path")?.let { preference ->
            updateProjectsPathSummary(preference)
            preference.setOnPreferenceClick(::onSaveProjectsPathClick)
        }

        findPreference<Preference>("app_specific_files_location")?.let { preference ->
            if (FileIOTools.isExternalStorageMounted(requireContext())) {
                bindPreference(preference, "SAVE_ON_SDCARD2")
            } else {
                generalCategory.removePreference(preference)
            }
        }

        findPreference<ListPreference>("list_browse_photos_via_type")?.let { preference ->
            bindPreference(preference, "PHOTO_BROWSER_TYPE")
        }

        findPreference<ListPreference>("list_camera_type")?.let { preference ->
            bindPreference(preference, "CAMERA_TYPE")?.let(generalCategory::removePreference)
        }

        // The click opens the resolution dialog, which stores the chosen position directly.
        findPreference<Preference>("save_as_collage")?.setOnPreferenceClick(::showResolutionDialog)

        findPreference<CheckBoxPreference>("check_box_magnifier")?.let { preference ->
            bindPreference(preference, "DISPLAY_MAGNIFIER")
        }

        findPreference<ListPreference>("list_display_grid")?.let { preference ->
            bindPreference(preference, "DISPLAY_GRID")
        }

        findPreference<Preference>("main_menu_order")?.setOnPreferenceClick(::onMainMenuOrderClick)

        findPreference<CheckBoxPreference>("check_box_push")?.let { preference ->
            bindPreference(preference, "IS_PUSH_ENABLED")
        }

        findPreference<Preference>("albums")?.setOnPreferenceClick(::onAlbumsClick)

        findPreference<CheckBoxPreference>("check_box_use_cache")?.let { preference ->
            bindPreference(preference, "USE_CACHE3", ::onCacheToggled)
        }

        findPreference<CheckBoxPreference>("check_box_draw_watermark")?.let { preference ->
            if (AppCore.shouldDrawWatermark()) {
                bindPreference(preference, "LOCAL_DRAW_WATERMARK")
            } else {
                generalCategory.removePreference(preference)
            }
        }

        findPreference<Preference>("reset_remember_my_choice")?.setOnPreferenceClick(::onRememberChoiceResetClick)

        findPreference<CheckBoxPreference>("check_box_show_operation_title")?.let { preference ->
            bindPreference(preference, "SHOW_OPERATION_TITLE")
        }

        // This entry is removed every time the screen is built.
        findPreference<ListPreference>("list_auto_delete_unused_packs")?.let { preference ->
            generalCategory.removePreference(preference)
        }

        findPreference<ListPreference>("themes")?.let { preference ->
            bindPreference(preference, "CURRENT_THEME_INDEX", ::onThemeChanged)
        }

        findPreference<CheckBoxPreference>("check_box_centering_lines")?.let { preference ->
            bindPreference(preference, "SHOW_CENTERING_LINES")
        }
    }

    private fun onMainMenuOrderClick() {
        mainMenuOrderLauncher.launch(null)
    }

    private fun onAlbumsClick() {
        storagePermissionHandler.runIfPermitted()
    }

    private fun onCacheToggled(newValue: Any?) {
        // The cast holds because this callback is bound only to a checkbox, whose change value is
        // a Boolean.
        if (!(newValue as Boolean)) {
            clearCache()
        }
    }

    private fun onRememberChoiceResetClick() {
        resetRememberChoice()
    }

    private fun onThemeChanged(newValue: Any?) {
        // Recreation calls onCreatePreferences again with the saved bundle, so savedThemeIndex
        // keeps its original value.
        requireActivity().recreate()
    }

    private fun onSavePhotoPathClick() {
        savePhotoLauncher.launch(null)
    }

    private fun onSaveVideoPathClick() {
        saveVideoLauncher.launch(null)
    }

    private fun onSaveProjectsPathClick() {
        saveProjectsLauncher.launch(null)
    }

    private fun onStoragePermissionGranted() {
        showAlbumsDialog()
    }

    private fun Preference.setOnPreferenceClick(onClick: () -> Unit) {
        // Returning false reports the click as not handled, so the preference's own default click
        // behaviour still runs after onClick.
        setOnPreferenceClickListener {
            onClick()
            false
        }
    }

    private fun applyPhotoPath(uri: Uri) {
        // A downloads document is refused unless its last path segment is "downloads". Nothing is
        // stored in that case; the dialog's positive button reopens the picker.
        if (FileUtils.isDownloadsDocument(uri) && ("downloads" != uri.lastPathSegment)) {
            val activity = requireActivity()
            DialogHelper.show(activity, object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    savePhotoLauncher.launch(null)
                }
            })
            return
        }
        // The persistable permission lets the stored URI stay usable after the app restarts.
        FileIOTools.takePersistableUriPermission(requireContext(), uri)
        // An SD card URI is written only to the SD key. Any other URI becomes the main path and
        // clears the SD key, because the summary shows the SD key first whenever it is set.
        if (FileUtils.isSdCardUri(uri)) {
            settings.putString("SAVE_FILE_SD_CARD_PATH", uri.toString())
        } else {
            settings.putString("SAVE_FILE_PATH", uri.toString())
            settings.putString("SAVE_FILE_SD_CARD_PATH", "")
        }
        updatePhotoPathSummary()
    }

    private fun applyProjectsDir(uri: Uri) {
        // Unlike the photo and video folders, every downloads document is refused as a project
        // folder.
        if (FileUtils.isDownloadsDocument(uri)) {
            val activity = requireActivity()
            DialogHelper.show(activity, object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    saveProjectsLauncher.launch(null)
                }
            })
            return
        }
        val oldDir = settings.getString("PROJECTS_ROOT_DIR_URI")
        // Picking the current folder again does nothing: no permission is taken and no projects
        // are moved.
        if (oldDir == uri.toString()) {
            return
        }
        FileIOTools.takePersistableUriPermission(requireContext(), uri)

        // The listener is told a retrieval started before the move, and the folder setting changes
        // only in onSuccess, after the move completes.
        callbacks?.onProjectRetrieveStart()
        ProjectHelper.moveProjectsToNewFolder(
            uri,
            progressListener = { updateProjectSaveProgress(it.toInt()) },
            onSuccess = {
                finishProjectSaveDirChange(uri, oldDir)
            },
        )
    }

    private fun updateProjectSaveProgress(value: Int) {
        callbacks?.onProjectProgress(value)
    }

    private fun finishProjectSaveDirChange(
        uri: Uri,
        oldDir: String,
    ) {
        // The new URI is stored before the old permission is released and before retrieval
        // restarts, so later reads of the key see the new folder.
        settings.putString("PROJECTS_ROOT_DIR_URI", uri.toString())
        // An empty old value means no project folder was chosen before, so there is no permission
        // to release.
        if (oldDir.isNotEmpty()) {
            FileIOTools.releasePersistableUriPermission(requireContext(), Uri.parse(oldDir))
        }
        // the summary is a view property, so it is updated on the main thread
        runBlocking(Dispatchers.Main.immediate) { updateProjectsPathSummary() }

        // Any running retrieval is cancelled first, so the new retrieval does not overlap the old
        // one.
        if (ProjectHelper.isRetrieveActive()) {
            ProjectHelper.cancelRetrieveJob()
        }
        ProjectHelper.retrieveProjects()
        callbacks?.onProjectRetrieveEnd()
    }

    private fun applyVideoPath(uri: Uri) {
        // Applies the same rules as the photo path, using the video keys.
        if (FileUtils.isDownloadsDocument(uri) && ("downloads" != uri.lastPathSegment)) {
            val activity = requireActivity()
            DialogHelper.show(activity, object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    saveVideoLauncher.launch(null)
                }
            })
            return
        }
        FileIOTools.takePersistableUriPermission(requireContext(), uri)
        if (FileUtils.isSdCardUri(uri)) {
            settings.putString("SAVE_VIDEO_SD_CARD_PATH", uri.toString())
        } else {
            settings.putString("SAVE_VIDEO_PATH", uri.toString())
            settings.putString("SAVE_VIDEO_SD_CARD_PATH", "")
        }
        updateVideoPathSummary()
    }

    private fun showAlbumsDialog() {
        val dialog = AlbumsDialog()
        val fm: FragmentManager = parentFragmentManager
        // Shown through the parent fragment manager; any album change reported by the dialog marks
        // the screen as changed.
        dialog.show(fm, object : AlbumsDialog.AlbumsChangeListener {
            override fun onAlbumsChanged() {
                albumsChanged = true
            }
        })
    }

    private fun showResolutionDialog() {
        ResolutionDialog.Builder(getActivity()).setResolutionListener(object : ResolutionDialog.ResolutionListener {
            override fun onResolutionChanged(position: Int, needWarning: Boolean) {
                // Only the position is stored; needWarning and cancellation are ignored.
                settings.putInt("SAVE_DLG_RESOLUTION_POSITION2", position)
            }

            override fun onCancel() {}
        }).build().show()
    }

    private fun updatePhotoPathSummary(preference: Preference? = null) {
        // With no preference passed in, the preference is looked up by key, and the method returns
        // quietly if the key is absent.
        val pref = preference ?: findPreference<Preference>("save_photo_path") ?: return
        // The SD card path wins; the main path is shown only when the SD key is empty.
        var path = settings.getString("SAVE_FILE_SD_CARD_PATH")
        if (path.isEmpty()) {
            path = settings.getString("SAVE_FILE_PATH")
        }

        pref.summary = FileIOTools.getRealPath(path)
    }

    private fun updateProjectsPathSummary(preference: Preference? = null) {
        val pref = preference ?: findPreference<Preference>("save_projects_path") ?: return

        val path = settings.getString("PROJECTS_ROOT_DIR_URI")
        // With no project folder stored, the summary is left empty instead of resolving an empty
        // path.
        pref.summary = if (path.isNotEmpty()) FileIOTools.getRealPath(path) else ""
    }

    private fun updateVideoPathSummary(preference: Preference? = null) {
        val pref = preference ?: findPreference<Preference>("save_video_path") ?: return

        var path = settings.getString("SAVE_VIDEO_PATH")
        // Showing the summary also has a side effect: an empty video path is filled in the store
        // with the public Movies folder plus a subfolder named by the build flavor.
        if (path.isEmpty()) {
            path = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                AppCore.getBuildFlavor(),
            ).absolutePath
            settings.putString("SAVE_VIDEO_PATH", path)
        }
        // As with photos, a non-empty SD card video path takes precedence over the main video
        // path.
        path = settings.getString("SAVE_VIDEO_SD_CARD_PATH")
        if (path.isEmpty()) {
            path = settings.getString("SAVE_VIDEO_PATH")
        }

        pref.summary = FileIOTools.getRealPath(path)
    }

    /**
     * Loads the value stored under a setting store key into the preference and stores every later change under that key.
     * The change listener returns false, so the preference does not persist the value itself.
     *
     * @param psKey the key to be associated with the preference.
     * @param onChanged an optional action invoked with the new value after it has been stored.
     * @return the same preference.
     */
    private fun bindPreference(preference: Preference, psKey: String, onChanged: ((newValue: Any?) -> Unit)? = null): Preference {
        // A list gets the stored integer as text, for example 2 becomes "2", to match its entry
        // values. For any other preference type nothing is loaded here, and the change listener
        // stores nothing, so only onChanged runs.
        when (preference) {
            is ListPreference -> preference.value = settings.getInt(psKey).toString()
            is CheckBoxPreference -> preference.isChecked = settings.getBoolean(psKey)
        }

        preference.setOnPreferenceChangeListener { pref, newValue ->
            when (pref) {
                is ListPreference -> {
                    // The value is set by hand because returning false also stops the preference
                    // from taking the new value itself.
                    pref.value = newValue as String?
                    settings.putString(psKey, pref.value)
                }
                is CheckBoxPreference -> {
                    pref.isChecked = newValue as Boolean
                    settings.putBoolean(psKey, pref.isChecked)
                }
            }
            onChanged?.invoke(newValue)
            false
        }

        return preference
    }

    private fun clearCache() {
        // The in-memory image cache is cleared at once on the calling thread. The other caches are
        // cleared in the background in a global scope, so that work continues even after the
        // screen closes.
        ImageCache.getInstance().clear()
        GlobalScope.launch(Dispatchers.IO) {
            // The video cache and Glide's disk cache are cleared in parallel child coroutines on
            // the IO dispatcher.
            launch {
                PackageVideoCache.clearCache(AppCore.getAppContext())
            }
            launch {
                Glide.get(PSApplication.getInstance()).clearDiskCache()
                // Glide's memory cache is cleared on the main thread, and only after the disk
                // cache clear has returned.
                launch(Dispatchers.Main) {
                    Glide.get(PSApplication.getInstance()).clearMemory()
                }
            }
        }
    }

    private fun resetRememberChoice() {
        // Stores "0" under this key and then confirms the reset with a short toast.
        settings.putString("REMEMBER_MY_CHOICE2", "0")
        val activity = requireActivity()
        AppToast.show(
            activity,
            getString(com.ixlevia.telmelix.R.string.settings_reseted) + " - " + getString(R.string.ok),
            duration = AppToast.Duration.SHORT,
        )
    }

    /**
     * Lets the host check on leaving whether the menu order, albums or theme changed during this
     * visit.
     */
    fun hasUnsavedChanges() = mainMenuOrderChanged || albumsChanged || isThemeChanged()

    /**
     * Compares the theme index stored now with the one recorded when the screen was first opened.
     */
    fun isThemeChanged() = settings.getInt("CURRENT_THEME_INDEX") != savedThemeIndex

}
