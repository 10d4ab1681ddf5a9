/*
 * Lists saved projects through a projects fragment and opens the one the user taps. A tap clears
 * the photo holder, shows a cancelable progress dialog and launches a coroutine. That coroutine
 * finds the project's session on the IO dispatcher, stores the original photo in preferences and
 * runs a LoadProjectTask status flow. On success it records the project path, sets the restore
 * flag, opens MainMenuActivity and finishes. Cancelling the dialog cancels the stored job, and
 * back presses go to the fragment first.
 */
package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.items.ProjectVideoItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.project.LoadProjectTask
import com.ixlevia.telmelix.utils.project.ProjectHelper
import com.ixlevia.telmelix.utils.project.ProjectStatus
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragment.ProjectsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProjectsActivity : AppCompatActivity() {
    /**
     * Built lazily on the first tap; later taps reuse this same dialog instance.
     */
    private val progressDialog by lazy { createProgressDialog() }
    /**
     * Holds only the most recent load, so a second tap replaces the reference and cancelling the
     * dialog cancels just the latest load.
     */
    private var job: Job? = null

    private fun addProjectsFragmentItemClickListener() {
        projectsFragment.setOnItemClickListener { _, _, item, _ ->
            onProjectItemClick(item as? ProjectVideoItem)
        }
    }

    private fun onProjectItemClick(item: ProjectVideoItem?): Boolean {
        // A tap on anything that is not a ProjectVideoItem is ignored. Both this path and a
        // started load return false.
        if (item == null) return false

        val projectName = item.project.projectName

        PhotoHolderManager.getInstance().clear()
        job = lifecycleScope.launch {
            progressDialog.show(this@ProjectsActivity)

            // False covers each early exit in loadProject: a non-project URI, no real path, no
            // session or no original photo.
            if (!loadProject(projectName)) {
                AppToast.show(this@ProjectsActivity, R.string.file_not_found)
            }

            // This line is reached only after loadProject returns, and that waits for the status
            // flow to finish. If the job is cancelled, this line is skipped and the cancel
            // listener dismisses the dialog instead.
            progressDialog.dismiss()
        }

        return false
    }

    private val projectsFragment: ProjectsFragment
        get() = supportFragmentManager.findFragmentById(R.id.projects_fragment) as ProjectsFragment

    /**
     * Returns a Boolean from the withContext block, with a separate false exit for each step that
     * can yield nothing.
     */
    private suspend fun loadProject(projectName: String) = withContext(Dispatchers.IO)
    {
        val projectUri = ProjectHelper.getProjectUri(projectName)

        if (!ProjectHelper.isProjectUri(projectUri)) return@withContext false

        val projectPath = FileIOTools.getRealPath(projectUri) ?: return@withContext false

        val photoOperations = ProjectHelper.loadProjectSession(projectPath) ?: return@withContext false
        val photoPath = photoOperations.originalPhotoPath ?: return@withContext false
        // These keys are written before the task runs, so they remain set even if the task later
        // reports Failed.
        AppCore.getPreferences().putString("SELECTED_PATH", photoPath.path)
        AppCore.getPreferences().putString("SELECTED_URI", photoPath.uri)

        val activity = this@ProjectsActivity

        // flowOn moves the upstream and onEach to the main thread, so toasts, dialogs and
        // startActivity run there. launchIn(this) makes collection a child of the withContext
        // scope, so withContext does not return until the flow completes, and cancelling job also
        // stops it.
        LoadProjectTask(photoOperations).start()
            .onEach { status ->
                when (status) {
                    ProjectStatus.Successful -> {
                        AppCore.getPreferences().putString("LAST_SAVED_PROJECT_PATH", projectPath)
                        AppCore.getPreferences().putBoolean("RESTORE_OPERATIONS", true)
                        activity.startActivity(Intent(activity, MainMenuActivity::class.java).apply {
                            putExtra("INTENT_ACTIVITY_CLASS_NAME", ProjectsActivity::class.java.simpleName)
                        })
                        activity.finish()
                    }

                    ProjectStatus.Failed -> AppToast.show(activity, R.string.file_not_found)
                    ProjectStatus.NetworkUnavailable -> showOkDialog()
                }
            }
            .flowOn(Dispatchers.Main)
            .launchIn(this)
        // True means the task was started, not that it succeeded. A Failed status shows its own
        // toast from inside the flow.
        return@withContext true
    }

    private fun createProgressDialog(): ProgressDialogFragment {
        return ProgressDialogFragment().apply {
            // Being cancelable lets a back press or an outside tap reach the cancel listener
            // below.
            isCancelable = true
            setOnCancelListener { onProgressDialogCancel(this) }
        }
    }

    private fun onProgressDialogCancel(dialog: ProgressDialogFragment) {
        job?.cancel()
        dialog.dismiss()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle(R.string.saved_projects)
            setHomeAsUpIndicator(R.drawable.ic_back_button)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun showSelectDirectoryDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.projects_root_directory_notify_title)
            .setMessageId(R.string.projects_root_directory_notify_message)
            .setPositiveTextId(R.string.select)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // The safe call skips this when the fragment has no launcher. The launch takes
                    // no input.
                    projectsFragment.rootDirLauncher?.launch(null)
                }
            })
            .show(this)
    }

    private fun showOkDialog() {
        SimpleDialogFragment.newBuilder()
            .setMessageId(R.string.not_network_message)
            .setNegativeTextId(R.string.ok)
            .build()
            .show(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyThemeByUiMode(this)
        setContentView(R.layout.activity_projects)

        ColorUtils.applyWindowColors(this)

        addProjectsFragmentItemClickListener()
        setupToolbar()

        // The directory prompt appears only when there are no projects and a non-empty root URI is
        // already stored.
        if (!ProjectHelper.hasProjects()) {
            val rootUri = AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI")
            if (!rootUri.isNullOrEmpty()) {
                showSelectDirectoryDialog()
            }
        }

        val preferences = AppCore.getPreferences()
        val showHelp = preferences.getBoolean("SHOW_START_SCREEN_PROJECTS_HELP")
        // The help flag is cleared on the first visit. showHelp is not used for anything else
        // here.
        if (showHelp) {
            preferences.putBoolean("SHOW_START_SCREEN_PROJECTS_HELP", false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The fragment handles back first. Only when it declines do the default handling and the
        // navigation helper run.
        if (projectsFragment.canHandleBack()) {
            projectsFragment.handleBack()
            return
        }

        super.onBackPressed()
        ActivityNavigationHelper.onBackPressed(this)
    }

    override fun onPause() {
        // Ads are paused before super.onPause, and on resume they are restarted after
        // super.onResume.
        ActivityHelper.pauseAds(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ActivityHelper.resumeAds(this)
        ActivityHelper.onActivityStart(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityHelper.destroyAds(this)
        ActivityHelper.releaseAds(this)
    }
}
