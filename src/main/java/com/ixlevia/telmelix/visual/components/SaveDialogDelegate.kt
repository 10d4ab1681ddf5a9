/*
 * Drives the export dialog's save flow. It collects the name, path, format, size and duration the
 * user chooses, runs a chain of checks (project storage setup, missing document folders, SD card
 * or external write access, scoped-storage rewrite consent, existing-file confirmation) and then
 * hands the result to SaveCallback as either saveProject or saveFile. A check that needs user
 * input opens a dialog or a system picker and returns; several launcher callbacks later resume the
 * flow, mostly through startSaveProcess. The file name, path, tree URI, save target and duration
 * are kept in fields across these hops, and saveState/restoreState carry the first four across
 * activity recreation. attachSaveDialog or restoreState must set saveDialog before any listener
 * callback runs.
 */
package com.ixlevia.telmelix.visual.components

import android.app.Activity
import android.app.RecoverableSecurityException
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.Format
import com.ixlevia.telmelix.utils.JpgFormat
import com.ixlevia.telmelix.utils.Mp4Format
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.PickDirectoryContract
import com.ixlevia.telmelix.utils.PngFormat
import com.ixlevia.telmelix.utils.ProjectFormat
import com.ixlevia.telmelix.utils.DialogHelper
import com.ixlevia.telmelix.utils.project.ProjectHelper
import com.ixlevia.telmelix.visual.PackEventListener
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Delegate that handles file/project saving, SAF permission flows, and dialog interactions.
 */
class SaveDialogDelegate(
    private val activity: AppCompatActivity,
    private val callback: SaveCallback,
) : ExportDialog.ExportListener, ExternalStorageProposalDialog.ProjectPathListener {

    /**
     * Receives the final save request once every check has passed. saveFile gets the duration
     * already multiplied by 1000, so the default duration of 5 arrives as 5000.
     */
    interface SaveCallback {
        /** Save as project. */
        fun saveProject(name: String)

        /**
         * Save as regular file.
         * @param treeUriString target location as a URI or path string
         * @param name file name
         * @param target resolution/format target
         * @param quality duration in milliseconds
         */
        fun saveFile(
            treeUriString: String,
            name: String,
            target: OperationProcessor.OutputResolution,
            quality: Long,
        )
    }

    /**
     * Assigned only by attachSaveDialog or restoreState; nearly every listener and helper reads
     * it, so calling them before either has run throws UninitializedPropertyAccessException.
     */
    private lateinit var saveDialog: ExportDialog
    /**
     * Name used for the save. saveWithTarget replaces it with the text the user typed, or with the
     * dialog's default name when the input is empty.
     */
    private var fileName = ""
    private var projectName = ""
    /**
     * Format the dialog opened with, read in onShow. setupDialogForFormat compares against it to
     * decide whether the rewrite option may stay visible.
     */
    private var format: Format? = null
    /**
     * Fallback save location used by resolveSavePath when rewrite is off and no tree URI was
     * picked.
     */
    private var filePath = ""
    /**
     * Document-tree URI from the folder picker; when non-empty it takes priority over filePath.
     */
    private var treeUriString = ""

    /**
     * Session for the image being edited. Its baseName, directory, uri, path and isWriteGranted
     * decide whether a save overwrites the current image.
     */
    private val settings: EditableImage = PhotoHolderManager.getInstance().obtainSession(false)

    /**
     * A single worker thread, so coroutines dispatched to it run one at a time in submission
     * order.
     */
    private val service = Executors.newFixedThreadPool(1)
    /**
     * Dispatcher backed by the single-thread executor, passed to lifecycleScope.launch for project
     * saves and photo saves.
     */
    private val coroutineScope = service.asCoroutineDispatcher()

    init {
        // Shuts the executor down when the activity is destroyed; after that the executor accepts
        // no new tasks.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) service.shutdown()
        })
    }

    /**
     * Duration chosen in the dialog, later multiplied by 1000 when handed to saveFile.
     */
    private var quality = 5

    /**
     * Null when the activity does not implement PackEventListener, in which case project-move
     * progress is not reported.
     */
    private val progressListener: PackEventListener? = activity as? PackEventListener

    /**
     * Location last offered for SD card access, kept so the access dialog can be shown again if
     * the user picks a folder other than the card root.
     */
    private var pendingUri: Uri? = null

    // --- ActivityResultLauncher fields ---

    private val treeLauncher: ActivityResultLauncher<Uri?> =
        activity.registerForActivityResult(PickDirectoryContract()) { uri ->
            if (uri != null) onTreeResult(uri)
        }

    private val uriLauncher: ActivityResultLauncher<Uri?> =
        activity.registerForActivityResult(PickDirectoryContract()) { uri ->
            if (uri != null) onSdCardResult(uri)
        }

    private val projectDirLauncher: ActivityResultLauncher<Uri?> =
        activity.registerForActivityResult(PickDirectoryContract()) { uri ->
            if (uri != null) onProjectDirResult(uri)
        }

    private val fileLauncher: ActivityResultLauncher<Uri?> =
        activity.registerForActivityResult(PickDirectoryContract()) { uri ->
            if (uri != null) onFileResult(uri)
        }

    /**
     * Leads to applyProjectDirectory, which moves existing projects into the picked folder.
     */
    private val storageLauncher: ActivityResultLauncher<Uri?> = registerPickLauncher()

    private fun registerPickLauncher(): ActivityResultLauncher<Uri?> {
        return activity.registerForActivityResult(PickDirectoryContract()) { uri ->
            if (uri != null) onPickResult(uri)
        }
    }

    /**
     * Used when the system asks for consent to modify a file the app does not own. On approval the
     * save restarts through startSaveProcess; on denial nothing happens.
     */
    private val writeRequestLauncher: ActivityResultLauncher<IntentSenderRequest> =
        activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) startSaveProcess()
        }

    /**
     * On approval only the project save is repeated; any other result leaves the save unfinished.
     */
    private val deleteRequestLauncher: ActivityResultLauncher<IntentSenderRequest> =
        activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) notifyProjectSaved()
        }

    // --- Main methods ---

    fun attachSaveDialog(builder: ExportDialog.Builder) {
        // The listener is set before show so that callbacks fired while the dialog is being
        // created reach this delegate.
        saveDialog = builder.build()
        saveDialog.setListener(this)
        saveDialog.show(activity)
        // Both values fall back to an empty string when the dialog was built without these
        // arguments.
        fileName = saveDialog.arguments?.get("ARG_FILE_NAME") as? String ?: ""
        filePath = saveDialog.arguments?.get("ARG_FILE_PATH") as? String ?: ""
    }

    /**
     * Cancel does nothing, so the project is written only after an explicit yes.
     */
    fun showOverwriteProjectDialog(projectName: String) {
        val action = activity.resources.getString(R.string.overwrite)
        val message = activity.resources.getString(R.string.do_action_question, action)
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.file_already_exists)
            .setMessage(message)
            .setPositiveTextId(R.string.yes)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    callback.saveProject(projectName)
                }
            }).show(activity)
    }

    /**
     * Set by saveWithTarget when projects are enabled; empty until then.
     */
    fun getProjectName(): String = projectName

    fun getWriteRequestLauncher(): ActivityResultLauncher<IntentSenderRequest> = writeRequestLauncher

    fun getDeleteRequestLauncher(): ActivityResultLauncher<IntentSenderRequest> = deleteRequestLauncher

    // --- Listener callbacks ---

    override fun onDirClick() {
        // Opens the folder picker with no starting location; the pick becomes the projects root
        // through onSaveDirectoryChosen.
        projectDirLauncher.launch(null)
    }

    override fun onPathIconClick() {
        // Starts the picker at the default save path for the selected format, so video and image
        // saves open in different places.
        val uri = Uri.parse(getDefaultSavePath())
        treeLauncher.launch(uri)
    }

    override fun onPathSelected(projectsPath: String) {
        projectDirLauncher.launch(Uri.parse(projectsPath))
    }

    override fun onDialogCreated() {
        // Reattaches this delegate to a proposal dialog that survived recreation, since its
        // listener reference is not restored with the fragment.
        val exportDialog = activity.supportFragmentManager
            .findFragmentByTag("ProjectToExternalStorageProposalDialog")
        if (exportDialog is ExternalStorageProposalDialog) {
            exportDialog.setListener(this)
        }
    }

    override fun onNegativeClick() {
        saveDialog.hideKeyboard()
    }

    override fun onNameClick() {}

    override fun onNameIconClick() {
        // Toggles whether the name field can be edited.
        saveDialog.nameInput.apply {
            isEnabled = !isEnabled
        }
    }

    override fun onSizeSelected(sizeIndex: Int) {
        // Persists the chosen size index; resolveSaveTarget reads the dialog's current index
        // rather than this preference.
        AppCore.getPreferences().putInt("OUTPUT_QUALITY", sizeIndex)
    }

    override fun onFormatSelected(format: Format) {
        if (format is ProjectFormat) {
            setupForProjectFormat()
        } else {
            setupDialogForFormat(format)
        }
    }

    /**
     * The target comes from the currently selected format: SMALL for projects, VIDEO for MP4,
     * otherwise the entry at the chosen size index.
     */
    override fun onPositiveClick() {
        val resolution = resolveSaveTarget(saveDialog.getSelectedFormat())
        saveWithTarget(resolution)
    }

    override fun onShow() {
        // The local named isProjectNotExists is true when a last saved project path is stored. In
        // that case the rewrite option stays hidden.
        val exportDialogTitle = AppCore.getPreferences().getString("LAST_SAVED_PROJECT_PATH")
        val isProjectNotExists = exportDialogTitle.isNotEmpty()
        // Index 0 is used when the dialog was built without a format index.
        val formatIndex = saveDialog.arguments?.get("ARG_FORMAT_INDEX") as? Int ?: 0
        format = saveDialog.getFormat(formatIndex)
        // Rewrite is offered only when the image has a path, write access to it is granted, no
        // last saved project path is stored, and the format is not MP4.
        saveDialog.setRewriteVisible(
            settings.isWriteGranted &&
                settings.path.isNotEmpty() && !isProjectNotExists && saveDialog.getSelectedFormat() !is Mp4Format,
        )
    }

    override fun onConfirm() {
        // Closes the storage proposal before retrying. Because showStorageProposal already cleared
        // SHOW_STORAGE_PROPOSAL, the retry through saveWithTarget does not show the proposal
        // again, even if no projects root was chosen.
        val dialogFragment = activity.supportFragmentManager.findFragmentByTag("ProjectToExternalStorageProposalDialog")
        if (dialogFragment is ExternalStorageProposalDialog) {
            dialogFragment.dismiss()
        }
        // Reuses the target stored by the saveWithTarget call that opened the proposal.
        saveWithTarget(saveTarget)
    }

    override fun onDurationSelected(duration: Int) {
        // Stored without conversion; the factor of 1000 is applied when saveFile is called.
        quality = duration
    }

    override fun onPathClick() {}

    override fun onRewriteChanged(isChecked: Boolean) {
        // The default path is read before the dialog fields change, because it depends only on the
        // selected format.
        val path = getDefaultSavePath()
        // The name row is hidden while rewriting; the path row is shown only when rewrite is off
        // and the format is not a project.
        saveDialog.setNameAndPathVisible(
            !isChecked,
            !isChecked && saveDialog.getSelectedFormat() !is ProjectFormat,
        )
        if (isChecked) {
            // Rewriting targets the image's own name and directory; unchecking returns to the
            // dialog's default name and format path.
            saveDialog.setName(settings.baseName)
            saveDialog.setFilePath(settings.directory)
        } else {
            saveDialog.setName(saveDialog.fileName)
            saveDialog.setFilePath(path)
        }
    }

    // --- Launcher callbacks ---

    private fun onPickResult(uri: Uri) {
        applyProjectDirectory(uri)
    }

    private fun onTreeResult(uri: Uri) {
        onTreeUriPicked(uri)
    }

    private fun onProjectDirResult(uri: Uri) {
        onSaveDirectoryChosen(uri)
    }

    private fun onSdCardResult(uri: Uri) {
        onSdCardUriPicked(uri)
    }

    private fun onFileResult(uri: Uri) {
        onFileChosen(uri)
    }

    private fun checkRewritePermission(path: String, fileName: String): Boolean {
        // Checks only when the target is the image being edited, either by matching base name and
        // directory or by matching its URI; any other target returns true without asking.
        if ((fileName == settings.baseName && path == settings.directory) || path == settings.uri) {
            try {
                // Paths starting with "/primary" are turned into a MediaStore URI first; anything
                // else is parsed as a URI directly.
                val uri = if (path.startsWith("/primary")) {
                    FileUtils.getMediaStoreUri(activity, path, false)
                } else {
                    Uri.parse(path)
                }
                // The return value of checkRewriteGranted is not used; only an exception it throws
                // changes the result of this method.
                if (uri != null) FileIOTools.checkRewriteGranted(activity, uri)
            } catch (e: SecurityException) {
                // Check if the exception is recoverable
                if (e is RecoverableSecurityException) {
                    // Get the intent sender for the user action and start the intent sender request.
                    val intentSender = e.userAction.actionIntent.intentSender
                    // Asks the system for write consent and returns false so the caller stops;
                    // writeRequestLauncher restarts the save if the user agrees. Any other
                    // SecurityException falls through to true.
                    writeRequestLauncher.launch(
                        IntentSenderRequest.Builder(intentSender).build(),
                    )
                    return false
                }
            }
        }
        return true
    }

    private suspend fun isFileExists(uri: Uri?): Boolean {
        // Runs the lookup on the IO dispatcher so the caller's thread is not blocked. The file
        // name gets the format's extension added when it has none.
        return withContext(Dispatchers.IO) {
            FileIOTools.isFileExists(uri, buildFileNameWithExtension())
        }
    }

    private fun onFileChosen(path: Uri) {
        // Accepts the picked folder only when its last path segment equals the path extracted from
        // the current tree URI's last segment. Any other pick is ignored without a message.
        val selectedPathName = path.lastPathSegment
        val uri = Uri.parse(treeUriString)
        val treeUriPath = uri.lastPathSegment
        if (!selectedPathName.isNullOrEmpty() &&
            !treeUriPath.isNullOrEmpty() &&
            selectedPathName == FileIOTools.extractFilePath(treeUriPath)
        ) {
            treeUriString = path.toString()
            startSaveProcess()
        }
    }

    private fun onTreeUriPicked(uri: Uri) {
        // Picks are ignored when the dialog has no path row to take them.
        if (saveDialog.pathInput == null) return
        // A Downloads document whose last segment is not "downloads" is refused; the dialog offers
        // to reopen the picker at the default save path.
        if (FileUtils.isDownloadsDocument(uri) && uri.lastPathSegment != "downloads") {
            DialogHelper.show(activity, object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    treeLauncher.launch(Uri.parse(getDefaultSavePath()))
                }
            })
        } else {
            treeUriString = uri.toString()
            // Persistable permission is taken so the folder stays writable after restarts. The
            // dialog then shows the folder's real path rather than the raw URI.
            FileIOTools.takePersistableUriPermission(activity, uri)
            saveDialog.setFilePath(FileIOTools.getRealPath(uri))
        }
    }

    private fun applyProjectDirectory(uri: Uri) {
        // A Downloads document is refused; the dialog offers to reopen this same picker.
        if (FileUtils.isDownloadsDocument(uri)) {
            DialogHelper.show(activity, object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    storageLauncher.launch(null)
                }
            })
        } else {
            val lastDirUriString = AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI")
            // Picking the current projects root again does nothing, so projects are not moved onto
            // themselves.
            if (lastDirUriString == uri.toString()) return
            FileIOTools.takePersistableUriPermission(activity, uri)
            progressListener?.onProjectRetrieveStart()
            // Projects are moved first. The completion block then stores the new root, releases
            // the old root's permission if there was one, and reloads the project list.
            ProjectHelper.moveProjectsToNewFolder(uri, { progress ->
                progressListener?.onProjectProgress(progress)
            }) {
                AppCore.getPreferences().putString(
                    "PROJECTS_ROOT_DIR_URI",
                    uri.toString(),
                )
                if (lastDirUriString.isNotEmpty()) {
                    FileIOTools.releasePersistableUriPermission(activity, Uri.parse(lastDirUriString))
                }
                // Blocks the calling thread until the dialog is updated on the main thread; with
                // Main.immediate it runs inline when already on the main thread.
                runBlocking(Dispatchers.Main.immediate) {
                    saveDialog.setDirName(uri.toString())
                }
                // Any running retrieval is cancelled before a new one starts, so the list is
                // rebuilt from the new folder.
                if (ProjectHelper.isRetrieveActive()) {
                    ProjectHelper.cancelRetrieveJob()
                }
                ProjectHelper.retrieveProjects()
                progressListener?.onProjectRetrieveEnd()
            }
        }
    }

    private fun onUriSaved(path: Uri) {
        // Remembers the location so onSdCardUriPicked can show the access dialog for it again.
        pendingUri = path
        uriLauncher.launch(path)
    }

    private fun onSdCardUriPicked(uri: Uri) {
        // A pick other than the SD card root shows the access dialog again, and the user can keep
        // retrying or cancel. Without a pending location the pick is accepted as is.
        if (!FileIOTools.isSdCardRootSelected(uri)) {
            val lastUri = pendingUri
            if (lastUri != null) {
                showSdCardPermissionDialog(lastUri)
                return
            }
        }
        FileIOTools.takePersistableUriPermission(activity, uri)
        // Once permission is held, the save continues from the existence check.
        startSaveProcess()
    }

    private fun onSaveDirectoryChosen(uri: Uri) {
        // A Downloads document is refused; the dialog offers to reopen the project folder picker.
        if (FileUtils.isDownloadsDocument(uri)) {
            DialogHelper.show(activity, object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    projectDirLauncher.launch(null)
                }
            })
        } else {
            // Unlike applyProjectDirectory, this stores the new root without moving projects or
            // releasing the previous root's permission.
            FileIOTools.takePersistableUriPermission(activity, uri)
            AppCore.getPreferences().putString("PROJECTS_ROOT_DIR_URI", uri.toString())
            // Updates whichever of the two dialogs is currently open, looking each up by tag.
            val exportDialogTitle = activity.supportFragmentManager.findFragmentByTag(ExportDialog.TAG)
            if (exportDialogTitle is ExportDialog) {
                exportDialogTitle.setDirName(uri.toString())
            }

            val exportDialog = activity.supportFragmentManager
                .findFragmentByTag("ProjectToExternalStorageProposalDialog")
            if (exportDialog is ExternalStorageProposalDialog) {
                exportDialog.setUriText(uri.toString())
            }
        }
    }

    /**
     * Saves the file, asking for confirmation first when an existing file would be overwritten.
     */
    private fun startSaveProcess() {
        // Runs on lifecycleScope, so the work is cancelled when the activity is destroyed and
        // dialogs are shown from the main thread.
        activity.lifecycleScope.launch {
            // The existence check is skipped when rewriting or when the name equals the image's
            // base name, because overwriting is then intended.
            if (saveDialog.isRewriteChecked || settings.baseName == fileName) {
                callback.saveFile(resolveSavePath(), fileName, saveTarget, quality * 1000L)
            } else {
                val uri = Uri.parse(resolveSavePath())
                // The existence check adds the format's extension: a name "photo" saved as JPG is
                // looked up as "photo.jpg".
                if (isFileExists(uri)) {
                    showSaveConfirmDialog()
                } else {
                    callback.saveFile(resolveSavePath(), fileName, saveTarget, quality * 1000L)
                }
            }
        }
    }

    /**
     * Target of the last save attempt; it is reused by onConfirm and by later saveFile calls after
     * the flow has been interrupted.
     */
    private var saveTarget: OperationProcessor.OutputResolution = OperationProcessor.OutputResolution.NORMAL

    private fun saveWithTarget(target: OperationProcessor.OutputResolution) {
        // filePath is refreshed before the URI is built because resolveSavePath falls back to it.
        filePath = resolveInitialPath()
        val uri = Uri.parse(resolveSavePath())
        val selectedFormat = saveDialog.getSelectedFormat()
        saveTarget = target

        // Stored codes: PNG 1, JPG 0, any other format 3.
        AppCore.getPreferences().putInt(
            "EDITOR_OUTPUT_FORMAT",
            when (selectedFormat) {
                is PngFormat -> 1
                is JpgFormat -> 0
                else -> 3
            },
        )
        saveDialog.hideKeyboard()
        // A typed name wins; an empty input falls back to the dialog's default file name.
        fileName = if (!saveDialog.nameText.isNullOrEmpty()) {
            saveDialog.nameText.toString()
        } else {
            saveDialog.fileName.toString()
        }
        val isProjectsEnabled = AppCore.getPreferences().getBoolean("SAVE_PROJECT_STATE")
        if (isProjectsEnabled) {
            val projectsRootDirUri = AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI")
            // With projects enabled and no projects root set, the storage proposal is shown once
            // and the save stops; onConfirm repeats it afterwards.
            if (projectsRootDirUri.isNullOrBlank() &&
                AppCore.getPreferences().getBooleanWithDefault("SHOW_STORAGE_PROPOSAL", true)
            ) {
                showStorageProposal()
                return
            }
            val prefProjectsRootDirUri = AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI")
            // With a projects root set but no projects found, the user is asked to pick the
            // projects folder, and the save stops.
            if (!ProjectHelper.hasProjects() && prefProjectsRootDirUri.isNotEmpty()) {
                showProjectDirDialog()
                return
            }
        }
        // A document-tree target whose folder no longer exists sends the user to pick it again,
        // and the save stops.
        if (FileIOTools.isDocumentFileUri(activity, uri)) {
            val docFile = FileIOTools.getDocumentFile(activity, uri)
            if (docFile != null && !docFile.exists()) {
                showReselectDirDialog()
                return
            }
        } else if (!FeatureFlags.isScopedStorage() ||
            (!saveDialog.isRewriteChecked && FeatureFlags.isScopedStorage())
        ) {
            // SD card or external targets without write access open the permission dialog, which
            // leads to the picker through onUriSaved.
            if ((FileUtils.isSdCardUri(uri) || FileIOTools.isExternalPath(activity, filePath)) &&
                !FileIOTools.isWritePermissionGranted(activity, uri)
            ) {
                showWritePermissionDialog(uri)
                return
            }
        }
        if (isProjectsEnabled) {
            // The project name is derived from the file name. notifyProjectSaved then runs on the
            // single-thread dispatcher.
            projectName = FileIOTools.extractFileName(fileName)
            activity.lifecycleScope.launch(coroutineScope) {
                notifyProjectSaved()
            }
        } else {
            savePhoto()
        }
    }

    /**
     * Under scoped storage the overwrite consent is checked first; when a system request was
     * launched the method stops, and the save resumes from writeRequestLauncher. SAVE_FIRST_RUN is
     * cleared on both paths.
     */
    fun savePhoto() {
        val savePath = Uri.parse(resolveSavePath())
        if (FeatureFlags.isScopedStorage() &&
            !checkRewritePermission(savePath.toString(), fileName)
        ) {
            AppCore.getPreferences().putBoolean("SAVE_FIRST_RUN", false)
            return
        }
        // startSaveProcess itself launches on lifecycleScope, so the existence check and dialogs
        // run on the main thread.
        activity.lifecycleScope.launch(coroutineScope) {
            startSaveProcess()
        }
        AppCore.getPreferences().putBoolean("SAVE_FIRST_RUN", false)
    }

    private fun getDefaultSavePath(): String {
        return when (saveDialog.getSelectedFormat()) {
            is Mp4Format -> {
                // On first use the video path is created as the flavor-named folder under the
                // public Movies directory and stored.
                var videoPath = AppCore.getPreferences().getString("SAVE_VIDEO_PATH")
                if (videoPath.isEmpty()) {
                    videoPath = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                        AppCore.getBuildFlavor(),
                    ).absolutePath
                    AppCore.getPreferences().putString("SAVE_VIDEO_PATH", videoPath)
                }

                // This return leaves the function directly. An SD card path, when stored, wins
                // over the internal path, for videos and other formats alike.
                return AppCore.getPreferences().getString("SAVE_VIDEO_SD_CARD_PATH")
                    .takeIf { it.isNotEmpty() }
                    ?: AppCore.getPreferences().getString("SAVE_VIDEO_PATH")
            }

            else -> AppCore.getPreferences().getString("SAVE_FILE_SD_CARD_PATH")
                .takeIf { it.isNotEmpty() }
                ?: AppCore.getPreferences().getString("SAVE_FILE_PATH")
        }
    }

    private fun notifyProjectSaved() {
        callback.saveProject(projectName)
    }

    private fun buildFileNameWithExtension(): String {
        // Names that already end in a known extension are kept as they are. The match is
        // case-sensitive, so "clip.mp4" stays unchanged even when PNG is selected.
        val hasExtension = listOf(".png", ".jpg", ".jpeg", ".mp4").any { fileName.endsWith(it) }
        if (hasExtension) return fileName

        val extension = when (saveDialog.getSelectedFormat()) {
            is JpgFormat -> ".jpg"
            is PngFormat -> ".png"
            is Mp4Format -> ".mp4"
            else -> ""
        }
        // A format with no listed extension, such as a project, leaves the name unchanged.
        return fileName + extension
    }

    private fun resolveSavePath(): String {
        // Priority: a rewrite uses the image's own URI, or filePath when that URI is empty;
        // otherwise a picked tree URI; otherwise filePath.
        return when {
            saveDialog.isRewriteChecked -> settings.uri.takeIf { !it.isNullOrEmpty() }
                ?: filePath

            treeUriString.isNotEmpty() -> treeUriString
            else -> filePath
        }
    }

    /**
     * The size index is read from the dialog at call time, so only image formats depend on the
     * size selection.
     */
    private fun resolveSaveTarget(format: Format): OperationProcessor.OutputResolution {
        return when (format) {
            is ProjectFormat -> OperationProcessor.OutputResolution.SMALL
            is Mp4Format -> OperationProcessor.OutputResolution.VIDEO
            else -> OperationProcessor.OutputResolution.OutputResolutions[saveDialog.getSizeIndex()]
        }
    }

    private fun resolveInitialPath(): String {
        // A path typed or picked in the dialog is used unless the format is a project, which
        // always starts from the default save path.
        val path = saveDialog.getFilePath() ?: ""
        if (path.isNotEmpty() && saveDialog.getSelectedFormat() !is ProjectFormat) return path
        return getDefaultSavePath()
    }

    /**
     * Agreeing opens the picker at the given location so the user can grant SD card access.
     */
    private fun showSdCardPermissionDialog(uri: Uri) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.sd_card_no_access)
            .setMessageId(R.string.sd_card_no_access_message)
            .setPositiveTextId(R.string.got_it)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    onUriSaved(uri)
                }
            }).show(activity)
    }

    /**
     * The single OK button opens the picker at the target location through onUriSaved.
     */
    private fun showWritePermissionDialog(uri: Uri) {
        SimpleDialogFragment.newBuilder()
            .setCustomLayout(R.layout.dialog_write_permission)
            .setPositiveTextId(R.string.ok)
            .build().setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    onUriSaved(uri)
                }
            }).show(activity)
    }

    /**
     * Agreeing opens the picker whose result onFileChosen checks against the current tree URI.
     */
    private fun showReselectDirDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.external_storage_proposal_title)
            .setMessageId(R.string.external_storage_proposal_message)
            .setPositiveTextId(R.string.ok)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    fileLauncher.launch(null)
                }
            }).show(activity)
    }

    /**
     * Agreeing opens the picker that sets the projects root through onSaveDirectoryChosen.
     */
    private fun showProjectDirDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.select_project_dir_title)
            .setMessageId(R.string.select_project_dir_message)
            .setPositiveTextId(R.string.ok)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    projectDirLauncher.launch(null)
                }
            }).show(activity)
    }

    private fun showStorageProposal() {
        val dialogFragment = ExternalStorageProposalDialog()
        dialogFragment.setListener(this)
        // The flag is cleared before showing, so the proposal appears at most once; onConfirm,
        // onDirClick and onPathSelected here receive its buttons.
        AppCore.getPreferences().putBoolean("SHOW_STORAGE_PROPOSAL", false)
        dialogFragment.showIn(activity)
    }

    private fun showSaveConfirmDialog() {
        // MP4 exports get the video wording in the confirmation; everything else uses the plain
        // save wording.
        val actionNameResId =
            if (saveDialog.getSelectedFormat() is Mp4Format) R.string.save_video else R.string.save
        val action = activity.resources.getString(actionNameResId)
        val message = activity.resources.getString(R.string.do_action_question, action)
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.file_already_exists)
            .setMessage(message)
            .setPositiveTextId(R.string.yes)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // The overwrite confirmation saves to the location given by
                    // resolveSavePath.
                    callback.saveFile(resolveSavePath(), fileName, saveTarget, quality * 1000L)
                }
            }).show(activity)
    }

    /**
     * Returns true only when rewrite is off, a project with this name exists, and the last saved
     * path does not end with this name. Lookups run on IO, which is why this suspends.
     */
    suspend fun isProjectNotLastSavedAndExists(projectName: String): Boolean {
        val prefLastSavedProjectPath = AppCore.getPreferences().getString("LAST_SAVED_PROJECT_PATH")
        if (saveDialog.isRewriteChecked) return false
        val projectUri = getAssociatedProjectUri(projectName)
        // The match needs the name to follow a separator, so a last path ending in "bold" does
        // not match "old". The current last path is copied to the before-rewrite key before
        // returning true.
        if (projectUri != null && !endsWithProjectName(prefLastSavedProjectPath, projectName)) {
            AppCore.getPreferences().putString(
                "LAST_SAVED_PROJECT_PATH_BEFORE_REWRITE",
                prefLastSavedProjectPath,
            )
            return true
        }
        return false
    }

    /**
     * Example: "tree/primary%3AProjects%2Fold" decodes to "tree/primary:Projects/old". For "old",
     * the index lands on '/', so it matches; for "ld", the character before is 'o', so it does
     * not. A path equal to the name gives an index below zero and matches.
     */
    private fun endsWithProjectName(path: String, projectName: String): Boolean {
        val decoded = Uri.decode(path)
        if (!decoded.endsWith(projectName)) return false
        val index = decoded.length - projectName.length - 1
        return index < 0 || decoded[index] == '/' || decoded[index] == ':'
    }

    private suspend fun getAssociatedProjectUri(projectName: String): Uri? {
        // An empty name returns null without a lookup.
        if (projectName.isEmpty()) return null
        return withContext(Dispatchers.IO) { ProjectHelper.getProjectUri(projectName) }
    }

    private fun setupDialogForFormat(format: Format) {
        // Leaving the project format shows name and path again. A checked rewrite is undone,
        // restoring the default path first.
        saveDialog.setNameAndPathVisible(true, true)
        if (saveDialog.rewriteCheck != null) {
            if (saveDialog.isRewriteChecked) {
                saveDialog.setFilePath(getDefaultSavePath())
            }
            saveDialog.rewriteCheck!!.isChecked = false
        }
        saveDialog.setSizeVisible(true)
        saveDialog.setDurationVisible(true)
        val prefLastSavedProjectPath = AppCore.getPreferences().getString("LAST_SAVED_PROJECT_PATH")
        val isProjectNotExists = prefLastSavedProjectPath.isNotEmpty()
        // Rewrite stays available only for the format the dialog opened with: a dialog opened as
        // PNG hides it after switching to JPG.
        val isRewriteVisible =
            settings.isWriteGranted &&
                this.format == format && settings.path.isNotEmpty() &&
                !isProjectNotExists
        saveDialog.setRewriteVisible(isRewriteVisible)
    }

    private fun setupForProjectFormat() {
        // Size and duration do not apply to projects.
        saveDialog.setSizeVisible(false)
        saveDialog.setDurationVisible(false)
        val prefLastSavedProjectPath = AppCore.getPreferences().getString("LAST_SAVED_PROJECT_PATH")
        val isProjectExists = prefLastSavedProjectPath.isNotEmpty()
        saveDialog.setRewriteVisible(isProjectExists)
        // When a last saved project path exists, rewrite is pre-checked and name and path are
        // hidden. Otherwise only the name is shown, and a checked rewrite is cleared.
        if (isProjectExists && saveDialog.rewriteCheck != null) {
            saveDialog.setNameAndPathVisible(false, false)
            saveDialog.rewriteCheck!!.isChecked = true
        } else {
            saveDialog.setNameAndPathVisible(true, false)
            if (saveDialog.isRewriteChecked) saveDialog.rewriteCheck!!.isChecked = false
        }
    }

    /**
     * Only the four fields needed to rebuild the flow are saved; saveTarget, quality and
     * pendingUri are not.
     */
    fun saveState(outState: Bundle) {
        outState.putString(FILE_ARRAY_INDEX, fileName)
        outState.putString(FILE_PATH_INDEX, filePath)
        outState.putString(TREE_URI_INDEX, treeUriString)
        outState.putSerializable(PREV_FORMAT_INDEX, format)
    }

    /**
     * A null bundle leaves every field as it is. The non-null assertions expect a bundle written
     * by saveState; the dialog is reattached only if one with ExportDialog.TAG still exists.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            fileName = it.getString(FILE_ARRAY_INDEX)!!
            filePath = it.getString(FILE_PATH_INDEX)!!
            treeUriString = it.getString(TREE_URI_INDEX)!!
            format = it.getSerializable(PREV_FORMAT_INDEX) as Format?
            val exportDialog = activity.supportFragmentManager
                .findFragmentByTag(ExportDialog.TAG) ?: return
            saveDialog = exportDialog as ExportDialog
            saveDialog.setListener(this)
        }
    }

    /**
     * Bundle keys shared by saveState and restoreState; changing one breaks restoring state saved
     * before the change.
     */
    companion object {
        private const val FILE_ARRAY_INDEX = "NEW_FILE_NAME"
        private const val FILE_PATH_INDEX = "NEW_FILE_PATH"
        private const val TREE_URI_INDEX = "NEW_TREE_URI"
        private const val PREV_FORMAT_INDEX = "PREV_FORMAT"
    }
}
