/*
 * Decides whether a project path lies in the app's internal projects folder or elsewhere, and
 * passes the rest of the work to one fixed ProjectDelegateApi21 instance. Longer jobs, such as
 * reloading the project list or moving projects, run in GlobalScope on the IO dispatcher. A shared
 * handler logs their uncaught exceptions. The retrieve job is kept so that callers can poll or
 * cancel it.
 */
package com.ixlevia.telmelix.utils.project

import android.net.Uri
import app.operations.PhotoOperations
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.utils.project.db.ProjectsDatabase
import logging.Logger2
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ProjectHelper {
    /**
     * This handler only logs exceptions from the launched coroutines, so a failed move or retrieve
     * ends without telling the caller.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) = Logger2.logError(exception)
    }

    /**
     * This field holds only the latest retrieve job. A second retrieveProjects call replaces it
     * without cancelling the first.
     */
    private var retrieveJob: Job? = null
    private var moveJob: Job? = null

    @JvmStatic
    val delegate: ProjectDelegate = ProjectDelegateApi21()

    @JvmStatic
    fun getRetrieveJob() = retrieveJob

    @JvmStatic
    fun cancelRetrieveJob() {
        retrieveJob?.cancel()
    }

    /**
     * Sets the selected project path.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun selectProjectPath(projectPath: String) {
        // If the selected project path doesn't belong to internal storage,
        // it means the user selected a path on external storage.
        if (!projectPath.startsWith("${FileIOTools.getDataDir(AppCore.getAppContext())}/Photo Studio Projects")) {
            // The check is a plain string prefix against the internal data directory. When
            // getProjectsRootDir uses a custom root, paths built by resolveProjectPath fail the
            // check and take this branch.
            delegate.setProjectPath(projectPath)
        } else {
            File(projectPath).apply {
                if (!exists()) {
                    mkdirs()
                }

                // An internal path is created if it is missing. It is then passed to the delegate
                // as a name formatted from the absolute path, not as a path.
                delegate.setProjectName(PackNameFormatter.format(absolutePath))
            }
        }

        delegate.copyFilesToProjectFolder()
    }

    @JvmStatic
    fun isSessionValid(sessionInfo: PhotoOperations) = delegate.isSessionInfoValid(sessionInfo)

    @JvmStatic
    fun deleteProject(name: String) {
        delegate.setSessionFolder(name)
    }

    @JvmStatic
    fun getProjectUri(projectName: String) = delegate.getProjectUri(projectName)

    @JvmStatic
    fun isProjectUri(projectUri: Uri?) = delegate.validateProjectUri(projectUri)

    @JvmStatic
    fun hasProjects() = delegate.isProjectOpen()

    @JvmStatic
    fun isRetrieveActive(): Boolean {
        // Returns false before any retrieve has started, and also after one finishes or is
        // cancelled.
        val isActive = retrieveJob?.isActive == true
        return isActive
    }

    /**
     * Sets the path and name of the loaded project.
     *
     * @param projectPath project path
     * @return [PhotoOperations]
     */
    @JvmStatic
    fun loadProjectSession(projectPath: String): PhotoOperations? {
        // If the selected project path doesn't belong to internal storage,
        // it means the user selected a path on external storage.
        if (!projectPath.startsWith("${FileIOTools.getDataDir(AppCore.getAppContext())}/Photo Studio Projects")) {
            delegate.setProjectPath(projectPath)
        } else {
            File(projectPath).apply {
                if (!exists()) {
                    mkdirs()
                }

                delegate.setProjectName(PackNameFormatter.format(absolutePath))
            }
        }


        // Unlike selectProjectPath, this method copies no files. Once the path or name is set, the
        // result comes straight from the delegate.
        return delegate.getSessionInfo()
    }

    @JvmStatic
    fun moveProjectsToNewFolder(uri: Uri, progressListener: (progress: Int) -> Unit, onSuccess: () -> Unit) {
        // onSuccess runs on an IO thread, and only if loadProject returns normally. If loadProject
        // throws, onSuccess is skipped and the logging handler receives the exception.
        moveJob = GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            delegate.loadProject(uri, progressListener)

            onSuccess()
        }
    }

    /**
     * Creates a new path for the project.
     *
     * @param fileDisplayName new project name
     * @return path to the project
     */
    @JvmStatic
    fun resolveProjectPath(fileDisplayName: String): String = File(getProjectsRootDir(), FileIOTools.extractFileName(fileDisplayName)).absolutePath

    @JvmStatic
    fun retrieveProjects() {
        retrieveJob = GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            // The project table is cleared first. If awaitProjectReady then throws, or the job is
            // cancelled, the table stays cleared.
            ProjectsDatabase.getDatabase().projectDao().clear()
            delegate.awaitProjectReady()
        }
    }

    /**
     * A missing PROJECTS_ROOT_DIR_URI value throws here. An empty value selects the app data
     * directory; any other value selects the stored uri's real path. Photo Studio Projects is
     * appended in both cases.
     */
    fun getProjectsRootDir() =
        AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI")!!.let {
            if (it.isNotEmpty()) {
                "${FileIOTools.getRealPath(it)}/Photo Studio Projects"
            } else "${FileIOTools.getDataDir(AppCore.getAppContext())}/Photo Studio Projects"
        }
}
