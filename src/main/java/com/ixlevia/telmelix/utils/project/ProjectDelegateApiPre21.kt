/*
 * Keeps photo-editing projects as plain folders under a projects root directory, for legacy
 * storage. Each folder holds copied custom photo files and an "operations" file written and read
 * by SessionSerializer. setProjectPath must run before readSessionInfo, copyCustomFile,
 * writeOperations, restoreFromSession, deleteCustomFiles and updateLastProjectInDatabase, because
 * they all resolve files against projectPath. Restoring copies a project's files into the shared
 * buffer directory, then rewrites the operations so their paths point into that buffer and hands
 * them to the operations manager. syncProjectsWithDatabase, updateLastProjectInDatabase and
 * removeProject keep the projects database in step with the folders on disk.
 */
package com.ixlevia.telmelix.utils.project

import android.content.ContentResolver
import android.net.Uri
import android.os.Environment
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditorSession
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.OperationsManager
import com.ixlevia.telmelix.utils.ParserConfig
import com.ixlevia.telmelix.utils.StringUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.project.db.ProjectsDatabase
import db.ExtraPhotoItem
import logging.Logger2 as Logger
import projects.ProjectEntity
import session.SessionInfo
import session.SessionSerializer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Vector

class ProjectDelegateApiPre21 : ProjectDelegate() {
    /**
     * An empty string means no project is selected; readSessionInfo then returns null and
     * copyCustomFile throws.
     */
    private var projectPath = ""
    private var projectName = ""

    /**
     * Seeds the root-directory preference with the external storage path only when the stored
     * value is empty, so an existing choice is never overwritten.
     */
    init {
        val stringRoot = AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI")
        if (stringRoot.isEmpty()) {
            AppCore.getPreferences().putString(
                "PROJECTS_ROOT_DIR_URI",
                Environment.getExternalStorageDirectory().absolutePath
            )
        }
    }

    /**
     * Returns null when no path is set, when the folder lacks an "operations" file, or when the
     * session is not a custom photo with a path; any exception is logged and also yields null.
     */
    override fun readSessionInfo(): SessionInfo? {
        var sessionInfo: SessionInfo?

        try {
            if (projectPath.isEmpty()) {
                Logger.warn("Can't get original file photo path. Project path is not set")
                return null
            }

            val childrenFiles = File(projectPath).listFiles()
            // listFiles gives null for a missing or unreadable folder; the empty map then makes
            // the lookup below return null.
            val customFiles = childrenFiles?.associateBy { it.name } ?: emptyMap()
            val operationsFile = customFiles["operations"] ?: return null

            operationsFile.inputStream().use { input ->
                sessionInfo = SessionSerializer.read(input, ParserConfig.getDefault())

                if (sessionInfo?.photoPath != null && sessionInfo?.isCustomPhoto == true) {
                    val fileOrUriInfo = sessionInfo?.photoPath!!
                    // When the recorded photo is no longer reachable, the session is rebuilt
                    // around the same-named copy kept inside the project folder; if no such copy
                    // exists, the path is built from a null absolute path.
                    if (!EditorSession.isFileAvailable(fileOrUriInfo, AppCore.getAppContext().contentResolver)) {
                        val customFile = customFiles[getCustomFileName(fileOrUriInfo)]
                        val path = PhotoPath.fromPathAndUri(customFile?.absolutePath, "")
                        sessionInfo = SessionInfo(path, sessionInfo!!.operations)
                    }
                } else {
                    return null
                }
            }

        } catch (e: Exception) {
            sessionInfo = null
            Logger.error(e)
        }

        return sessionInfo
    }

    /**
     * Deletes only .ps and .pspng files in the project folder, so "operations", ".nomedia" and
     * other files remain.
     */
    override fun deleteCustomFiles() {
        File(projectPath).listFiles { file, name ->
            acceptsProjectFile(file, name)
        }?.forEach {
            it.delete()
        }
    }

    /**
     * Builds one entity per non-dot subfolder of the root for which findProjectInfo finds an
     * operations file plus a photo file; other folders are skipped. A null listing still reaches
     * insertAll as an empty list.
     */
    override suspend fun syncProjectsWithDatabase() {
        val projectsFolder = ProjectHelper.getProjectsRootPath()
        val projectsList = File(projectsFolder).listFiles { dir, name ->
            isNotDotDir(dir, name)
        }?.mapNotNull { dir ->
            findProjectInfo(dir.name, dir.absolutePath)?.let { projectInfo ->
                ProjectEntity(
                    projectUri = Uri.fromFile(dir),
                    customFileUri = projectInfo.uri,
                    projectName = dir.name,
                    dateModified = projectInfo.lastModified
                )
            }
        } ?: listOf()

        ProjectsDatabase.getDatabase().projectDao().insertAll(projectsList)
    }

    /**
     * Gives a file Uri only when the name and root are non-empty and the folder exists; every
     * other case returns null.
     */
    override fun getProjectUri(projectName: String): Uri? {
        if (projectName.isEmpty()) {
            return null
        }

        val projectUri: Uri?
        val projectsPath = ProjectHelper.getProjectsRootPath()
        if (projectsPath.isNotEmpty()) {
            val projectDir = File(projectsPath, projectName)
            projectUri = if (projectDir.exists()) Uri.fromFile(projectDir) else null
        } else projectUri = null

        return projectUri
    }

    /**
     * A Uri counts as a project when its resolved directory contains an "operations" file.
     * Non-file schemes go through getRealPath, and a null path returns false.
     */
    override fun isProjectUri(uri: Uri?): Boolean {
        if (uri == null) return false

        val projectPath = if (uri.scheme == ContentResolver.SCHEME_FILE) {
            uri.path
        } else {
            FileIOTools.getRealPath(uri)
        }

        if (projectPath == null) return false
        val operationsFile = File(projectPath, "operations")
        return operationsFile.exists()
    }

    /**
     * If the folder exists, its database row is removed by folder Uri only after a full recursive
     * delete succeeds, so a partial delete keeps the row. A missing folder falls back to removing
     * rows by name.
     */
    override fun removeProject(name: String) {
        val projectDir = File(ProjectHelper.getProjectsRootPath(), name)

        if (projectDir.exists()) {
            val removed = projectDir.deleteRecursively()
            if (removed) {
                val rowsAffected = ProjectsDatabase.getDatabase().projectDao().deleteByUri(Uri.fromFile(projectDir))
                Logger.debug("Project $name removed from db: ${rowsAffected > 0}")
            }

            Logger.debug("Project folder $name removed: $removed")
        } else {
            Logger.debug("Project folder $name not removed")
            val rowsAffected = ProjectsDatabase.getDatabase().projectDao().deleteByName(name)
            Logger.debug("Project $name removed from db: ${rowsAffected > 0}")
        }
    }

    /**
     * Creates the folder when needed and drops a ".nomedia" marker in it; a failure to create the
     * marker is ignored.
     */
    override fun setProjectPath(path: String) {
        projectPath = path
        projectName = StringUtils.lastSegmentPath(path)

        val dir = File(projectPath)
        if (!dir.exists()) dir.mkdirs()

        try {
            val noMediaFile = File(dir, ".nomedia")
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        } catch (e: IOException) {
            // just ignore
        }
    }

    override fun isLegacyStorage(): Boolean {
        return true
    }

    protected override fun writeOperations(
        originalFilePhotoPath: PhotoPath,
        operations: List<OperationsManager.Pair>
    ) {
        // Overwrites any earlier "operations" file in the current project folder.
        val operationsFile = File(projectPath, "operations")
        FileOutputStream(operationsFile).use { output ->
            SessionSerializer.write(originalFilePhotoPath, operations, output, false)
        }
    }

    /**
     * Does nothing when the buffer directory is missing or empty. lastElement throws if there are
     * no operations. A missing project file makes lastModified return 0.
     */
    override fun updateLastProjectInDatabase() {
        val fileExtras = AppCore.getFileStorage().getBufferDirPath()
        val extrasDir = File(fileExtras)
        val extrasFiles = extrasDir.listFiles()
        if (extrasFiles.isNullOrEmpty()) return

        val operations = AppCore.getOperationsManager().getOperations()
        val lastOperation = operations.lastElement()
        val originalFilePath = lastOperation.path
        val projectUri = Uri.fromFile(File(projectPath))
        val originalFileName = FileIOTools.extractFileNameWithExt(originalFilePath)
        val originalFile = File(projectPath, originalFileName)
        val dateModified = originalFile.lastModified()

        val projectsTable = ProjectsDatabase.getDatabase().projectDao()
        // Read before the insert, so onFirstProjectSaved fires only when the table was empty
        // beforehand.
        val projectsCount = projectsTable.getCount()

        projectsTable.insert(
            ProjectEntity(
                projectUri = projectUri,
                customFileUri = Uri.fromFile(originalFile),
                projectName = projectName,
                dateModified = dateModified
            )
        )

        if (projectsCount == 0) {
            ProjectHelper.onFirstProjectSaved()
        }
    }

    /**
     * Throws when no project is set. A source given only as a content Uri is first resolved to a
     * file path. The result always names the destination in the project folder, e.g.
     * "/sdcard/x.jpg" maps to projectPath + "/x.jpg".
     */
    override fun copyCustomFile(photoPath: PhotoPath, restore: Boolean): PhotoPath {
        if (projectPath.isEmpty()) throw Exception("Project path was not set")

        val srcPhotoPath = if (photoPath.path.isNullOrEmpty() && !photoPath.uri.isNullOrEmpty()) {
            val path = Uri.parse(photoPath.uri)
            val tempFile = FileUtils.getFilePath(AppCore.getAppContext(), path)
            PhotoPath.fromPathAndUri(tempFile, photoPath.uri)
        } else {
            photoPath
        }

        val srcPath = srcPhotoPath.path
        val srcFile = File(srcPath)
        val dstFile = File(projectPath, srcFile.name)

        // The copy is skipped only when the name matches no custom suffix and a file of that name
        // already exists; otherwise the source is copied over any existing file.
        if (acceptsCustomFile(srcFile, srcFile.name).not()
            && dstFile.exists()
        ) {
            Logger.debug("skipping custom file: ${srcFile.name}")
        } else FileIOTools.copyFileOrThrow(srcPath, dstFile.path)

        return PhotoPath.fromPath(dstFile.path)
    }

    /**
     * Empties and recreates the buffer directory, logging a failed delete without stopping. It
     * then copies every accepted project file into the buffer, overwriting. Any exception,
     * including an unlistable folder, returns false.
     */
    override fun restoreFromSession(sessionInfo: SessionInfo): Boolean {
        val buffDir = File(AppCore.getFileStorage().getBufferDirPath())
        if (buffDir.deleteRecursively()) {
            Logger.debug("$buffDir removed")
        } else {
            Logger.debug("$buffDir remove failed")
        }
        buffDir.mkdirs()

        try {
            val dir = File(projectPath)
            val files = dir.listFiles()
            if (files == null) {
                throw Exception("Project folder is empty")
            } else {
                val customFiles = files.associateBy { it.name }
                customFiles.forEach {
                    if (acceptsCustomFile(it.value, it.key)) {
                        val dstFile = File(buffDir, it.key)
                        it.value.copyTo(dstFile, true)
                        // The copied operations file is rewritten in place only if its name passes
                        // acceptsCustomFile.
                        if (it.key == "operations") {
                            writeOperationsFile(dstFile.absolutePath, sessionInfo, customFiles)
                        }
                    }
                }

                return true
            }
        } catch (e: Exception) {
            Logger.error(e)
            return false
        }
    }

    private fun findProjectInfo(
        projectName: String,
        projectPath: String
    ): ExtraPhotoItem? {
        val customFiles = File(projectPath).listFiles { file, name ->
            acceptsCustomFile(file, name)
        }?.associate { it.name to it.absolutePath }

        // Returns null unless "operations" is present along with at least one other accepted file.
        // For example, with accepted names "a1", "b2" and "operations", the sort gives a1, b2,
        // operations, so "b2" is chosen.
        if (customFiles?.containsKey("operations") == true) {
            // The last custom file by name, other than the operations file, represents the project
            val item = customFiles.entries
                .sortedBy { it.key }
                .lastOrNull { it.key != "operations" } ?: return null
            val file = File(item.value)
            val lastModified = file.lastModified()
            return ExtraPhotoItem(Uri.fromFile(file), lastModified, projectName)
        } else return null
    }

    /**
     * Decides by name suffix alone, against getCustomFileSuffixes.
     */
    private fun acceptsCustomFile(file: File, name: String) =
        getCustomFileSuffixes().any { name.endsWith(it) }

    private fun acceptsProjectFile(file: File, name: String) =
        name.endsWith(".ps") || name.endsWith(".pspng")

    /**
     * Filters plain files as well as folders; for a plain file, findProjectInfo returns null
     * because listFiles gives null.
     */
    private fun isNotDotDir(dir: File, name: String) = !name.startsWith(".")

    private fun writeOperationsFile(
        filePath: String,
        sessionInfo: SessionInfo,
        customFiles: Map<String, File>
    ) {
        val srcOperations = sessionInfo.operations
        // Maps each photo path to the project-folder file with the matching custom file name,
        // keeping the original path when there is none.
        replacePhotoPaths(srcOperations) { srcPath, _ ->
            val key = getCustomFileName(srcPath)
            val customFile = customFiles[key]

            var dstPath: PhotoPath = srcPath
            if (customFile != null) {
                PhotoPath.fromPath(customFile.absolutePath)?.let {
                    dstPath = it
                }
            }

            dstPath
        }

        val buffDir = AppCore.getFileStorage().getBufferDirPath()
        // Rebases every operation's path into the buffer directory by its file name, so the
        // session runs from the copies made in restoreFromSession.
        val dstOperations = srcOperations.map {
            OperationsManager.Pair.create(
                it.operation,
                buffDir + File.separator + ThemeUtils.getFileName(
                    it.path
                )
            )
        }
        val operationsFile = File(filePath)
        // Throws if the session has no photo path; the serialized result replaces the copied
        // operations file before the manager receives a new Vector.
        FileOutputStream(operationsFile).use { output ->
            SessionSerializer.write(sessionInfo.photoPath!!, dstOperations, output, false)
        }

        AppCore.getOperationsManager().setOperations(Vector(dstOperations))
    }
}
