package com.ixlevia.telmelix.utils.project

import android.content.ContentResolver
import android.net.Uri
import app.operations.FileSessionStore
import app.operations.PhotoOperations
import app.project2.Project
import app.serialization.GsonProvider
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.OperationsManager
import com.ixlevia.telmelix.utils.project.db.ProjectsDatabase
import logging.Logger2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Vector

/**
 * The projects of API 21 and later: each project is a folder under ProjectHelper.getProjectsRootDir()
 * (the folder picked through the storage access framework, or the app's data folder) holding the
 * session's image files, the files its operations use, a preview and the "operations" file in the
 * session format of FileSessionStore; the projects table lists the folders.
 */
class ProjectDelegateApi21 : ProjectDelegate() {
    private var projectPath = ""
    private var projectName = ""

    override fun isProjectOpen(): Boolean =
        File(ProjectHelper.getProjectsRootDir()).listFiles()?.any { isProjectFolder(it) } == true

    /**
     * Lists every project folder of the projects root in the projects table.
     */
    override suspend fun awaitProjectReady() {
        val projects = File(ProjectHelper.getProjectsRootDir()).listFiles()
            ?.filter { isProjectFolder(it) }
            ?.map { createProject(it) }
            .orEmpty()
        ProjectsDatabase.getDatabase().projectDao().insertAll(projects)
    }

    /**
     * The images of an earlier save of this project are removed before the session's are copied.
     */
    override fun prepareSessionFolder() {
        File(projectPath).listFiles { _, name -> name.endsWith(".ps") || name.endsWith(".pspng") }?.forEach {
            it.delete()
        }
    }

    override fun setProjectPath(path: String) {
        projectPath = path
        projectName = File(path).name

        val dir = File(projectPath)
        if (!dir.exists()) dir.mkdirs()

        try {
            // Keeps media scanners from listing the project's images.
            val noMediaFile = File(dir, ".nomedia")
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        } catch (e: IOException) {
            Logger2.logError(e)
        }
    }

    /**
     * A project of the projects root, given by its name or its folder.
     */
    override fun setProjectName(name: String) {
        setProjectPath(File(ProjectHelper.getProjectsRootDir(), File(name).name).absolutePath)
    }

    override fun getProjectUri(projectName: String): Uri =
        Uri.fromFile(File(ProjectHelper.getProjectsRootDir(), projectName))

    /**
     * A folder is a project when it holds an "operations" file.
     */
    override fun validateProjectUri(projectUri: Uri?): Boolean {
        if (projectUri == null) return false
        val path = if (projectUri.scheme == ContentResolver.SCHEME_FILE) projectUri.path else FileIOTools.getRealPath(projectUri)
        return path != null && File(path, OPERATIONS_FILE).exists()
    }

    /**
     * Removes the project folder of that name and its row.
     */
    override fun setSessionFolder(sessionFolder: String) {
        val projectDir = File(ProjectHelper.getProjectsRootDir(), sessionFolder)
        val dao = ProjectsDatabase.getDatabase().projectDao()
        if (projectDir.exists() && projectDir.deleteRecursively()) {
            dao.deleteByUri(Uri.fromFile(projectDir))
        } else {
            dao.deleteByName(sessionFolder)
        }
    }

    /**
     * Copies the project's files into the app session folder and points the operations at the
     * copies, so editing goes on over the session and leaves the project as saved; false when the
     * project folder can't be read.
     */
    override fun isSessionInfoValid(sessionInfo: PhotoOperations?): Boolean {
        if (sessionInfo == null) return false
        val files = File(projectPath).listFiles() ?: return false
        val sessionDir = AppCore.getLocalizer().getSessionDir()
        return try {
            files.filter { it.isFile && it.name != OPERATIONS_FILE && !it.name.startsWith("preview") }
                .forEach { it.copyTo(File(sessionDir, it.name), true) }

            val pairs = Vector(sessionInfo.operationPairList.map {
                OperationsManager.Pair.pair(it.operation, it.filePath?.let { path -> File(sessionDir, File(path).name).absolutePath })
            })
            sessionInfo.originalPhotoPath?.let { photoPath ->
                FileSessionStore.writeSession(photoPath, pairs, FileOutputStream(File(sessionDir, OPERATIONS_FILE)), false)
            }
            AppCore.getOperationsManager().restoreOperations(pairs)
            true
        } catch (e: Exception) {
            Logger2.logError(e)
            false
        }
    }

    override fun getSessionInfo(): PhotoOperations? {
        val operationsFile = File(projectPath, OPERATIONS_FILE)
        if (!operationsFile.exists()) return null
        return try {
            FileSessionStore.readSession(operationsFile.inputStream(), GsonProvider.getGson())
        } catch (e: Exception) {
            Logger2.logError(e)
            null
        }
    }

    /**
     * Copies a file into the project folder; files that the operations take from outside the
     * session (textures, fonts, stickers) keep a name that carries their folder, so two of the same
     * name don't overwrite each other. Null when the file can't be read.
     */
    override fun copyFileToProject(photoPath: PhotoPath, isNameRewriteSupported: Boolean): PhotoPath? {
        if (projectPath.isEmpty()) throw IOException("Project path was not set")
        val source = if (!photoPath.path.isNullOrEmpty()) photoPath.path else Uri.decode(photoPath.uri)
        if (source.isNullOrEmpty()) return null
        val fileName = FileIOTools.extractFileNameWithExt(source)
        val name = if (isNameRewriteSupported) {
            "${FileIOTools.extractFileName(fileName)}_${Integer.toHexString(source.hashCode())}" +
                FileIOTools.extractFileExt(fileName).let { if (it.isEmpty()) "" else ".$it" }
        } else {
            fileName
        }
        val dstFile = File(projectPath, name)
        if (dstFile.absolutePath == photoPath.path) return PhotoPath.create(dstFile.absolutePath)

        return try {
            FileIOTools.copy(photoPath, dstFile.absolutePath)
            PhotoPath.create(dstFile.absolutePath)
        } catch (e: IOException) {
            Logger2.logError(e)
            null
        }
    }

    /**
     * Lists the saved project in the projects table.
     */
    override fun finalizeProject() {
        ProjectsDatabase.getDatabase().projectDao().insert(createProject(File(projectPath)))
    }

    /**
     * Moves every project of the current projects root into the folder at uri, reporting the
     * percentage done.
     */
    override suspend fun loadProject(uri: Uri, progressListener: (Int) -> Any) {
        val oldRoot = File(ProjectHelper.getProjectsRootDir())
        val realPath = FileIOTools.getRealPath(uri) ?: error("No folder path for $uri")
        val newRoot = File("$realPath/Photo Studio Projects")
        if (oldRoot.absolutePath == newRoot.absolutePath) return
        newRoot.mkdirs()

        val projects = oldRoot.listFiles()?.filter { isProjectFolder(it) }.orEmpty()
        projects.forEachIndexed { index, dir ->
            if (dir.copyRecursively(File(newRoot, dir.name), true)) {
                dir.deleteRecursively()
            }
            progressListener((index + 1) * 100 / projects.size)
        }
    }

    override fun saveProjectMetadata(selectedPhotoPath: PhotoPath, operationPairs: List<OperationsManager.Pair>) {
        FileSessionStore.writeSession(selectedPhotoPath, operationPairs, FileOutputStream(File(projectPath, OPERATIONS_FILE)), false)
    }

    private fun isProjectFolder(dir: File) = dir.isDirectory && File(dir, OPERATIONS_FILE).exists()

    /**
     * The row of a project folder: its preview, the time of its last save, and whether a video
     * effect (operation 39) is among its operations.
     */
    private fun createProject(dir: File): Project {
        val operationsFile = File(dir, OPERATIONS_FILE)
        val preview = dir.listFiles { _, name -> name.startsWith("preview.") }?.firstOrNull()
        val operations = try {
            FileSessionStore.readSession(operationsFile.inputStream(), GsonProvider.getGson()).operationPairList
        } catch (e: Exception) {
            Logger2.logError(e)
            null
        }
        return Project(
            projectUri = Uri.fromFile(dir),
            previewUri = preview?.let { Uri.fromFile(it) },
            name = dir.name,
            dateModified = operationsFile.lastModified(),
            containsVideo = operations?.any { it.operation.type() == 39 } == true
        )
    }

    companion object {
        private const val OPERATIONS_FILE = "operations"
    }
}
