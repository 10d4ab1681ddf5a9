/*
 * Copies the current editing session into a project location, rewriting file references inside the
 * saved operations so that they point at the project copies. copySessionToProject lists the
 * session folder, has the subclass prepare its target, then runs copyCustomFilesToProject before
 * copying the remaining session files. copyCustomFilesToProject works on a deep copy of the
 * operation list, sends every referenced file through copyFileToProject, and stores each returned
 * path back into the copied cookies. The rewritten list is handed to writeOperations. Subclasses
 * supply the destination, the copying and the writing.
 */
package com.ixlevia.telmelix.utils.session

import android.net.Uri
import android.text.TextUtils
import com.ixlevia.telmelix.core.Lib
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookie.ArtTextCookies
import com.ixlevia.telmelix.data.cookies.SingleCustomElementCookie
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie
import com.ixlevia.telmelix.utils.CopyUtils
import com.ixlevia.telmelix.utils.OperationsManager
import com.ixlevia.telmelix.utils.StickersStore
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

abstract class SaveProjectDelegate {

    abstract fun setProjectName(projectName: String)
    abstract fun setProjectPath(projectPath: String)
    abstract fun isCanceled(): Boolean
    abstract fun prepareSessionFolder()
    abstract fun getProjectPath(): PhotoPath

    /**
     * Returns the project-side path for a file. Callers store the result directly, so a null
     * return clears that cookie's reference, except for user sticker paths and URIs, which keep
     * their old values.
     */
    @Throws(IOException::class)
    abstract fun copyFileToProject(photoPath: PhotoPath, isEffectCookie: Boolean = false): PhotoPath?

    fun copySessionToProject() {
        // listFiles returns null when the path is not a readable directory; both null and empty
        // listings abort with a plain Exception before anything is copied.
        val sessionFolderPath = Lib.getSession().folder
        val sessionFolder = File(sessionFolderPath).listFiles()
        if (sessionFolder.isNullOrEmpty()) {
            throw Exception("App session folder is empty")
        }

        // The subclass prepares its target before any copy, including the custom files that
        // operations reference.
        prepareSessionFolder()
        copyCustomFilesToProject()

        for (file in sessionFolder) {
            // The entry named "operations" is skipped; writeOperations produces the operations
            // from the rewritten copy instead.
            if (file.name != "operations") {
                val photoPath = PhotoPath.create(file.absolutePath)
                copyFileToProject(photoPath, false)
            }
        }
    }

    @Throws(IOException::class)
    protected fun copyCustomFilesToProject() {
        val operationsManager = Lib.getOperationsManager()
        val operations = operationsManager.operations
        // Working on a deep copy lets paths be rewritten without changing the operations held by
        // the live manager.
        val copiedOperations = CopyUtils.deepCopy(operations)
        for (pair in copiedOperations) {
            val operation = pair.first
            // Branches are checked in order, so an operation whose cookie is a
            // SingleCustomElementCookie takes that branch even if its name() is 25.
            if (operation.name() == 111) {
                val artTextCookies = operation.cookies() as ArtTextCookies
                artTextCookies.cookies.filterIsInstance<TextCookie>().forEach { copyTextCookieFiles(it) }
            } else if (operation.name() == 18) {
                val multiText = operation.cookies() as MultiTextCookie
                for (textCookie in multiText.textCookieList) {
                    copyTextCookieFiles(textCookie)
                }
            } else if (operation.name() == 14) {
                val cookies = operation.cookies() as PIPEffectCookies
                cookies.photoPath?.let {
                    val newPath = copyFileToProject(it)
                    cookies.photoPath = newPath
                }
                val areas = cookies.pipAreas
                // Areas without a photo are left untouched. Area files are copied with
                // isEffectCookie set, unlike the PIP cookie's own photo.
                val inputAreas = areas.asSequence().filterNot { it.photoPath == null }
                for (item in inputAreas) {
                    val inputPath = item.photoPath
                    val newPath = copyFileToProject(inputPath, true)
                    item.photoPath = newPath
                }
            } else if (operation.cookies() is SingleCustomElementCookie) {
                val cookie = operation.cookies() as SingleCustomElementCookie
                val path = cookie.photoPath
                path?.let {
                    val newPath = copyFileToProject(it)
                    cookie.photoPath = newPath
                }
            } else if (operation.name() == 25) {
                val cookies = operation.cookies() as StickerOperationCookie
                for (cookie in cookies.svgCookies) {
                    cookie.photoPath?.let {
                        val newPath = copyFileToProject(it)
                        cookie.photoPath = newPath
                    }
                    // For user stickers the sticker's own file and URI are copied too, in addition
                    // to any photoPath.
                    if (StickersStore.isUserStickerId(cookie.id)) {
                        val path = copyFileToProject(
                            PhotoPath.create(
                                cookie.filePath,
                                cookie.uri?.toString() ?: ""
                            )
                        )
                        // A null result, or a null path inside it, keeps the existing file path.
                        cookie.filePath = path?.path ?: cookie.filePath
                        // The URI is replaced only when the copy returned one. Otherwise the old
                        // URI stays.
                        cookie.uri =
                            if (path?.uri != null) Uri.parse(path.uri)
                                ?: cookie.uri else cookie.uri
                    }
                }
            }
        }
        // Only the rewritten copy is persisted.
        writeOperations(copiedOperations)
    }

    @Throws(FileNotFoundException::class)
    protected abstract fun writeOperations(operations: List<OperationsManager.Pair>)

    /**
     * Copies the files referenced by the text cookie into the project and points the cookie at the copies.
     * Returns true if any reference was replaced.
     */
    @Throws(IOException::class)
    private fun copyTextCookieFiles(textCookie: TextCookie): Boolean {
        // Becomes true as soon as a font, shader or border path exists, even if its copy returns
        // null. For the icon it is set only when a copy is returned.
        var hasTextPath = false
        textCookie.apply {
            fontPath?.let {
                hasTextPath = true
                textCookie.setFontPath(copyFileToProject(it, true))
            }
            shaderPath?.let {
                hasTextPath = true
                textCookie.setShaderPath(copyFileToProject(it, true))
            }
            textureBorderPath?.let {
                hasTextPath = true
                textCookie.setTextureBorderPath(copyFileToProject(it, true))
            }
            // Only custom fonts have their preview image copied.
            if (Lib.getFontsManager().isCustomFont(this.fontId)) {
                val photoPath = this.photoPathToDraw
                photoPath?.let {
                    // The image is passed as a URI with an empty file path.
                    val iconPath = copyFileToProject(PhotoPath.create("", it.toString()), true)
                    if (iconPath != null) {
                        // A returned URI takes precedence. A plain file path is converted with
                        // Uri.fromFile, and if both are empty the image reference is left as it
                        // was.
                        if (!TextUtils.isEmpty(iconPath.uri)) {
                            this.setAndFillPhotoPathToDraw(Uri.parse(iconPath.uri))
                        } else if (!TextUtils.isEmpty(iconPath.path)) {
                            this.setAndFillPhotoPathToDraw(Uri.fromFile(File(iconPath.path)))
                        }
                        hasTextPath = true
                    }
                }
            }
        }
        return hasTextPath
    }
}
