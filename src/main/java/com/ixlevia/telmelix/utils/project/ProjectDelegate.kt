/*
 * Packages the current editing session into a saved project folder. copyFilesToProjectFolder
 * drives the whole process. It removes stale previews and collects the remote segmentation mask
 * names that operations still reference. It then lets the subclass prepare the target, rewrites
 * every external file reference inside the cloned operation cookies through copyFileToProject, and
 * saves metadata. Next it copies the remaining session files, builds a preview from the last
 * operation, and calls finalizeProject. Storage details live in the abstract members.
 * rewriteOperationPaths takes its path mapper as a parameter, so the same cookie walk can be
 * reused with any function that maps an old PhotoPath to a new one.
 */
package com.ixlevia.telmelix.utils.project

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.cloningstamp.components.CloneCookie
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.BlendAlgorithmCookie
import com.ixlevia.telmelix.data.FrameCookies
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.SmartEffectCookies
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.WatermarkCookies
import com.ixlevia.telmelix.data.cookie.ArtTextCookies
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.cookie.VideoEffectSegmentationCookie
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.cookies.MaskSource
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import com.ixlevia.telmelix.data.cookies.BaseCookie
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.EditorCore
import com.ixlevia.telmelix.utils.MaskRepository
import com.ixlevia.telmelix.utils.OperationsManager
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.videoeffects.utils.VideoEffectRenderer
import app.effects.EffectStore
import app.effects.FrameIdTable
import app.operations.PhotoOperations
import java.io.File
import java.io.IOException

/**
 * Subclasses supply the storage side: where the project lives, how a single file is copied into
 * it, and how metadata is written. This class fixes the order in which those hooks run during a
 * save.
 */
abstract class ProjectDelegate {

    /**
     * Suffixes of the session image files plus the name of the operations file. The same values
     * are matched by deletePreviewFiles and isOperationsFile below, and they are exposed to
     * subclasses.
     */
    protected val projectFileNames = arrayOf(".ps", ".pspng", "operations")

    /**
     * Font file suffixes available to subclasses.
     */
    protected val fontFileExtensions = listOf(".ttf", ".otf")

    abstract fun isProjectOpen(): Boolean

    /**
     * Suspends until the subclass reports the project ready.
     */
    abstract suspend fun awaitProjectReady()

    abstract fun prepareSessionFolder()

    abstract fun setProjectPath(path: String)

    abstract fun setProjectName(name: String)

    abstract fun getProjectUri(projectName: String): Uri

    /**
     * Accepts a nullable Uri, so implementations decide what a null project Uri means.
     */
    abstract fun validateProjectUri(projectUri: Uri?): Boolean

    abstract fun setSessionFolder(sessionFolder: String)

    /**
     * Takes a nullable PhotoOperations, so a missing session can be passed in and judged by the
     * implementation.
     */
    abstract fun isSessionInfoValid(sessionInfo: PhotoOperations?): Boolean

    abstract fun getSessionInfo(): PhotoOperations?

    abstract fun copyFileToProject(photoPath: PhotoPath, isNameRewriteSupported: Boolean): PhotoPath?

    @Throws(IOException::class)
    abstract fun finalizeProject()

    /**
     * The listener receives an Int progress value; its return value is typed Any and is not used
     * by this class.
     */
    abstract suspend fun loadProject(uri: Uri, progressListener: (Int) -> Any)

    /**
     * Saves project metadata, needed to load the project from its saved state.
     */
    @Throws(IOException::class)
    protected abstract fun saveProjectMetadata(selectedPhotoPath: PhotoPath, operationPairs: List<OperationsManager.Pair>)

    /**
     * Throws when the session folder lists no files. It also throws NoSuchElementException from
     * last() if the cloned operation list is empty, and passes through IOException from the
     * abstract save and finalize steps.
     */
    @Throws(Exception::class)
    fun copyFilesToProjectFolder() {
        val appSessionPath = AppCore.getLocalizer().getSessionDir()
        val appSessionFolder = File(appSessionPath)

        deletePreviewFiles(appSessionPath)
        val operationPairs = AppCore.getOperationsManager().operationPairs
        // Names of the remote segmentation mask files that the operations still refer to
        val segmentationMaskFileNameList = operationPairs.asSequence().map {
            // Only cookies that are MaskSource and report remote segmentation contribute mask
            // names. Every other cookie, including null, is dropped by filterIsInstance.
            getPairCookie(it)
        }.filterIsInstance<MaskSource>()
            .filter { usesRemoteSegmentation(it) }
            .flatMap { getRemoteSegmentationMaskFiles(it) }
            .toList()

        val mainFolderCandidates = appSessionFolder.listFiles()
        // listFiles returns null when the path is not a readable directory; both null and an empty
        // array abort the save here.
        if (mainFolderCandidates.isNullOrEmpty()) {
            throw Exception("App session folder is empty")
        }

        prepareSessionFolder()

        // 1. Save project files
        val modifiedOperationsList: List<OperationsManager.Pair> =
            AppCore.getOperationsManager().cloneOperations(true)
        // The rewrite runs on the list returned by cloneOperations, and that same list is what
        // gets saved as metadata and used for the preview.
        rewriteOperationPaths(modifiedOperationsList, this::copyFileToProject)
        saveProjectMetadata(getSelectedPhotoPath(), modifiedOperationsList)

        // 2. Copy the remaining session files, skipping the operations file, color splash history files
        // and remote masks that are no longer referenced
        mainFolderCandidates.asSequence()
            .filterNot { isOperationsFile(it) }
            .filterNot { isHistoryFileForType116(it) }
            .filterNot { isHistoryFileForType119(it) }
            .filterNot { isHistoryFileForType120(it) }
            .filterNot { isHistoryFileForType121(it) }
            .filterNot { isOrphanRemoteMaskFile(segmentationMaskFileNameList, it) }
            .forEach {
                // false keeps the original file names for plain session files, while user assets
                // in the cookies are copied with name rewriting enabled.
                copyFileToProject(PhotoPath.create(it.absolutePath), false)
            }

        // 3. Create preview for the project with the last operation as the preview snapshot
        val previewFile = createOperationPreview(appSessionPath, modifiedOperationsList.last())
        // The preview is created after mainFolderCandidates was listed, so the step-2 loop never
        // saw it and it must be copied explicitly here.
        copyFileToProject(PhotoPath.create(previewFile.absolutePath), false)

        // 4. Finalize
        finalizeProject()
    }

    /**
     * Deletes only files whose name starts with "preview" and ends in .ps or .pspng. If listFiles
     * returns null, nothing happens.
     */
    private fun deletePreviewFiles(appSessionPath: String) {
        // App session folder contains preview from previous operations
        File(appSessionPath).listFiles { _, name ->
            name.startsWith("preview") && (name.endsWith(".ps") || name.endsWith(".pspng"))
        }?.forEach {
            it.delete()
        }
    }

    /**
     * Copies the last operation file unchanged unless its type is 39 or some operation has
     * animation. In those cases it composites the animated layers over the current bitmap, applies
     * the video effect for type 39, and compresses the result at quality 85. For example, a last
     * file named x.pspng yields preview.pspng written as PNG, while any other suffix gives JPEG
     * data. Any exception falls back to the plain copy.
     */
    private fun createOperationPreview(appSessionPath: String, operationPair: OperationsManager.Pair): File {
        val lastOperationFile = File(operationPair.filePath)
        // Preview file has the same extension as the last operation file
        val previewFile = File(appSessionPath, "preview." + lastOperationFile.extension)
        if (operationPair.operation.type() != 39 &&
            AppCore.getOperationsManager().operations.none { it.hasAnimation() }) {
            lastOperationFile.copyTo(previewFile, overwrite = true)
        } else {
            try {
                // A mutable ARGB_8888 copy is needed because Canvas rejects immutable bitmaps, and
                // drawing then never touches the manager's current bitmap.
                val bitmap = AppCore.getOperationsManager().currentBitmap.copy(Bitmap.Config.ARGB_8888, true)

                val operationPairs = AppCore.getOperationsManager().operationPairs.filter { it.operation.hasAnimation() }
                if (operationPairs.isNotEmpty()) {
                    val canvas = Canvas(bitmap)
                    operationPairs.forEach { operationPair ->
                        with(AppCore.getOperationsManager().loadBitmap(operationPair.filePath, null)) {
                            // Each layer is scaled from its own full bounds to the whole preview.
                            // A 540x960 layer drawn onto a 1080x1920 bitmap is stretched twice in
                            // each direction.
                            canvas.drawBitmap(this, Rect(0, 0, width, height), Rect(0, 0, bitmap.width, bitmap.height), null)
                        }
                    }
                }

                if (operationPair.operation.type() == 39) {
                    val cookie = operationPair.operation.cookie() as VideoEffectSegmentationCookie
                    VideoEffectRenderer.applyCookie(cookie.videoEffectCookie, bitmap)
                }

                try {
                    previewFile.outputStream().use { stream ->
                        val format = if (operationPair.filePath.endsWith(".pspng")) {
                            Bitmap.CompressFormat.PNG
                        } else {
                            Bitmap.CompressFormat.JPEG
                        }

                        bitmap.compress(format, 85, stream)
                    }
                } catch (e: Exception) {
                    // Overwrites whatever partial data the failed compress left in the preview
                    // file.
                    lastOperationFile.copyTo(previewFile, overwrite = true)
                }
            } catch (t: Exception) {
                lastOperationFile.copyTo(previewFile, overwrite = true)
            }
        }

        return previewFile
    }

    /**
     * Prefers the file path. Only when it is null or empty is the file name taken from the URI,
     * after percent-decoding it.
     */
    protected fun getPhotoFileName(photoPath: PhotoPath): String {
        return if (!photoPath.path.isNullOrEmpty()) {
            ResourceUtils.getFileName(photoPath.path)
        } else {
            ResourceUtils.getFileName(Uri.decode(photoPath.uri))
        }
    }

    private fun isOperationsFile(file: File): Boolean {
        return file.name == "operations"
    }

    /**
     * A file counts as history for a type when its name has that type's prefix and its path ends
     * with the shared history suffix. The three helpers below apply the same test to types 119,
     * 120 and 121.
     */
    private fun isHistoryFileForType116(file: File): Boolean {
        return file.name.startsWith(Operation.filePrefix(116)) &&
            file.invariantSeparatorsPath.endsWith(Operation.fileHistorySuffix())
    }

    private fun isHistoryFileForType119(file: File): Boolean {
        return file.name.startsWith(Operation.filePrefix(119)) &&
            file.invariantSeparatorsPath.endsWith(Operation.fileHistorySuffix())
    }

    private fun isHistoryFileForType120(file: File): Boolean {
        return file.name.startsWith(Operation.filePrefix(120)) &&
            file.invariantSeparatorsPath.endsWith(Operation.fileHistorySuffix())
    }

    private fun isHistoryFileForType121(file: File): Boolean {
        return file.name.startsWith(Operation.filePrefix(121)) &&
            file.invariantSeparatorsPath.endsWith(Operation.fileHistorySuffix())
    }

    /**
     * Only files named remote_mask_* can be excluded, and only when no operation lists their exact
     * name. Every other file passes this filter.
     */
    private fun isOrphanRemoteMaskFile(maskFileNameList: List<String>, file: File): Boolean {
        return file.name.startsWith("remote_mask_") &&
            !maskFileNameList.contains(file.name)
    }

    /**
     * Builds the path from the SELECTED_PATH and SELECTED_URI preferences and copies it into the
     * project. If the copy returns null, the original session path is kept.
     */
    private fun getSelectedPhotoPath(): PhotoPath {
        val photoPath = PhotoPath.create(
            AppCore.getPreferences().getString("SELECTED_PATH"),
            AppCore.getPreferences().getString("SELECTED_URI")
        )

        return copyFileToProject(photoPath, false) ?: photoPath
    }

    /**
     * Walks every operation and, by type, replaces each external file reference in its cookie with
     * the path the mapper returns. Texture, mask and font fields receive the mapper result
     * directly, so a null result leaves them null. User assets are passed with name rewriting
     * true; segmentation task files and remote masks are passed with false. Cookies are mutated in
     * place.
     */
    @Throws(IOException::class)
    protected fun rewriteOperationPaths(
        operations: List<OperationsManager.Pair>,
        retrieveNewCustomFilePhotoPath: (photoPath: PhotoPath, shouldPerformNameRewrite: Boolean) -> PhotoPath?
    ) {
        for (operationPair in operations) {
            val operation = operationPair.operation
            when (operation.type()) {
                1 -> {
                    val cookies = operation.cookie() as FrameCookies
                    // Only frames accepted by isFrame899 carry custom inner and outer textures to
                    // rewrite.
                    if (FrameIdTable.isFrame899(cookies.id)) {
                        cookies.customOuterTexturePath?.apply {
                            cookies.customOuterTexturePath = retrieveNewCustomFilePhotoPath(this, true)
                        }

                        cookies.customInnerTexturePath?.apply {
                            cookies.customInnerTexturePath = retrieveNewCustomFilePhotoPath(this, true)
                        }
                    }
                }

                108 -> {
                    val cookies = operation.cookie() as SmartEffectCookies
                    // SVG layers without a mask algorithm have no splash history and are skipped.
                    cookies.svgCookies.filter { it.maskAlgorithmCookie != null }.forEach {
                        it.maskAlgorithmCookie.undoHistory.apply {
                            rewriteColorSplashPaths(this, retrieveNewCustomFilePhotoPath)
                        }
                    }
                }

                18 -> {
                    val cookies = operation.cookie() as MultiTextCookie
                    cookies.textCookieList.forEach {
                        rewriteTextCookiePaths(it, retrieveNewCustomFilePhotoPath)
                    }
                }

                // A cookie for these types that is not SolteRiaCookies must be a
                // CloneCookie, otherwise the cast throws ClassCastException.
                105, 115, 118, 110 -> {
                    // Types 105, 115, 118 and 110 share one cookie base, so customTexturePath is
                    // read through BaseCookie.
                    val cookies = operation.cookie() as BaseCookie
                    val customSplashPaths = if (cookies is SolteRiaCookies) {
                        cookies.history
                    } else {
                        (cookies as CloneCookie).history
                    }

                    rewriteColorSplashPaths(customSplashPaths, retrieveNewCustomFilePhotoPath)
                    cookies.customTexturePath?.apply {
                        cookies.customTexturePath = retrieveNewCustomFilePhotoPath(this, true)
                    }

                    // For SolteRiaCookies, the saved cookie drops the search query, the preset
                    // name and the text-to-image flag after its texture path has been rewritten.
                    if (cookies is SolteRiaCookies) {
                        cookies.pixabaySearchQuery = null
                        cookies.presetName = null
                        cookies.textureFromText2Image = false
                    }
                }

                14 -> {
                    val cookies = operation.cookie() as PIPEffectCookies
                    cookies.customTexturePath?.apply {
                        cookies.customTexturePath = retrieveNewCustomFilePhotoPath(this, true)
                    }

                    // A null pipAreas list skips the loop, and areas whose photoPath is null are
                    // filtered out before the mapper is called.
                    cookies.pipAreas?.asSequence()?.filterNot { hasNoPhotoPath(it) }?.forEach {
                        it.photoPath = retrieveNewCustomFilePhotoPath(it.photoPath, true)
                    }
                }

                38 -> {
                    val cookies = operation.cookie() as WatermarkCookies
                    // rewriteFontUri returns null for fonts that are neither from an installed
                    // pack nor user fonts, so the watermark's fontUri is cleared in that case.
                    cookies.fontUri = rewriteFontUri(
                        fontId = cookies.fontId,
                        fontUri = cookies.fontUri,
                        fontName = cookies.fontName,
                        retrieveNewCustomFilePhotoPath = retrieveNewCustomFilePhotoPath
                    )
                }

                25 -> {
                    val cookies = operation.cookie() as StickerOperationCookie
                    cookies.svgCookies.forEach {
                        rewriteSvgCookiePaths(it, retrieveNewCustomFilePhotoPath)
                    }
                }

                111 -> {
                    val cookies = operation.cookie() as ArtTextCookies
                    cookies.layerCookies.forEach {
                        if (it is TextCookie) {
                            rewriteTextCookiePaths(it, retrieveNewCustomFilePhotoPath)
                        } else if (it is SvgCookies) {
                            rewriteSvgCookiePaths(it, retrieveNewCustomFilePhotoPath)
                        }
                    }
                }

                else -> {
                    // when takes the first matching branch. A cookie that is both a
                    // BlendAlgorithmCookie and a BaseCookie therefore gets only the blend
                    // handling, and a cookie matching no branch is left unchanged.
                    when (val cookie = operation.cookie()) {
                        is BlendAlgorithmCookie -> {
                            cookie.customTexturePath?.apply {
                                cookie.customTexturePath = retrieveNewCustomFilePhotoPath(this, true)
                            }

                            cookie.maskCookie.apply {
                                val customSplashPaths = undoHistory
                                rewriteColorSplashPaths(customSplashPaths, retrieveNewCustomFilePhotoPath)

                                // The custom mask path is rewritten only when the mask id is a
                                // custom one; otherwise it is kept as it was.
                                if (MaskRepository.isCustomMaskId(maskId)) {
                                    customMaskPath?.apply {
                                        customMaskPath = retrieveNewCustomFilePhotoPath(this, true)
                                    }
                                }
                            }
                        }

                        is BaseCookie -> {
                            cookie.customTexturePath?.apply {
                                cookie.customTexturePath = retrieveNewCustomFilePhotoPath(this, true)
                            }
                        }

                        is MaskAlgorithmCookie -> {
                            // Segmentation mask of the operation is kept in the segmentation session folder
                            if (EffectStore.isExtraId(cookie.algorithmId)) {
                                // The mask file name is derived from the operation uuid inside the
                                // segmentation session folder. The returned path is not stored, so
                                // this call matters only for what the mapper does with the file,
                                // such as copyFileToProject copying it.
                                val maskFileName = Segmentation.remoteMaskFileName(operation.uuid.toString())
                                val file = File(Segmentation.getSessionPath(), maskFileName)
                                retrieveNewCustomFilePhotoPath(PhotoPath.create(file.absolutePath), false)
                            }

                            val customSplashPaths = cookie.undoHistory
                            rewriteColorSplashPaths(customSplashPaths, retrieveNewCustomFilePhotoPath)

                            if (MaskRepository.isCustomMaskId(cookie.maskId)) {
                                cookie.customMaskPath?.apply {
                                    cookie.customMaskPath = retrieveNewCustomFilePhotoPath(this, true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun rewriteColorSplashPaths(
        customSplashPaths: List<ColorSplashPath>,
        retrieveNewCustomFilePhotoPath: (photoPath: PhotoPath, shouldPerformNameRewrite: Boolean) -> PhotoPath?
    ) {
        // Only SegmentationTask entries with a non-empty file are handled. When the mapper returns
        // null, the task keeps its old file and URI.
        customSplashPaths.filterIsInstance<SegmentationTask>()
            .filter { !it.file().isNullOrEmpty() }
            .forEach {
                val photoPath = PhotoPath.create(it.file())
                retrieveNewCustomFilePhotoPath(photoPath, false)?.apply {
                    // Both the file path and the URI string of the task are replaced from the
                    // mapped PhotoPath.
                    it.File(path)
                    it.setUriStr(uri)
                }
            }
    }

    /**
     * Rewrites the three texture slots and then the font URI of one text cookie; art text layers
     * and multi-text cookies both route through here.
     */
    private fun rewriteTextCookiePaths(
        cookie: TextCookie,
        retrieveNewCustomFilePhotoPath: (photoPath: PhotoPath, shouldPerformNameRewrite: Boolean) -> PhotoPath?
    ) {
        cookie.customTexturePath?.apply {
            cookie.customTexturePath = retrieveNewCustomFilePhotoPath(this, true)
        }

        cookie.customBorderTexturePath?.apply {
            cookie.customBorderTexturePath = retrieveNewCustomFilePhotoPath(this, true)
        }

        cookie.customBGTexturePath?.apply {
            cookie.customBGTexturePath = retrieveNewCustomFilePhotoPath(this, true)
        }

        cookie.fontUri = rewriteFontUri(
            fontId = cookie.fontId,
            fontUri = cookie.fontUri,
            fontName = cookie.fontName,
            retrieveNewCustomFilePhotoPath = retrieveNewCustomFilePhotoPath
        )
    }

    private fun rewriteSvgCookiePaths(
        cookie: SvgCookies,
        retrieveNewCustomFilePhotoPath: (photoPath: PhotoPath, shouldPerformNameRewrite: Boolean) -> PhotoPath?
    ) {
        cookie.customTexturePath?.apply {
            cookie.customTexturePath = retrieveNewCustomFilePhotoPath(this, true)
        }

        // Every sticker gets its texture rewritten, but only user stickers own an image file that
        // has to move with the project.
        if (!StickersStore.isUserStickerId(cookie.id)) {
            return
        }

        // When filePath is null or empty, the path is resolved from the sticker's URI through
        // FileUtils.
        val photoFilePath = if (!cookie.filePath.isNullOrEmpty()) {
            cookie.filePath
        } else {
            FileUtils.getFilePath(AppCore.getAppContext(), cookie.uri)
        }
        // A null sticker URI becomes an empty URI string in the PhotoPath.
        val photoFile = PhotoPath.create(photoFilePath, cookie.uri?.toString() ?: "")
        val newPhotoFile = retrieveNewCustomFilePhotoPath(photoFile, true)
        // Unlike the texture fields, the sticker keeps its old path and URI when the mapper
        // returns null.
        cookie.filePath = newPhotoFile?.path ?: photoFilePath
        cookie.uri = newPhotoFile?.uri?.let { Uri.parse(it) } ?: cookie.uri
    }

    private fun getPairCookie(pair: OperationsManager.Pair): Any? = pair.operation.cookie()

    private fun usesRemoteSegmentation(it: MaskSource) = it.isUsingRemoteSegmentation

    private fun getRemoteSegmentationMaskFiles(cookies: MaskSource) = cookies.remoteSegmentationMaskFileNameList

    private fun hasNoPhotoPath(area: PIPEffectCookies.PIPArea) = area.photoPath == null

    private fun rewriteFontUri(
        fontId: Int,
        fontUri: Uri?,
        fontName: String?,
        retrieveNewCustomFilePhotoPath: (photoPath: PhotoPath, shouldPerformNameRewrite: Boolean) -> PhotoPath?
    ): Uri? {
        // Custom fonts should update their paths
        if (AppCore.getEditorCore().isPackInstalled(fontId)) {
            val customFilePhotoPath: PhotoPath
            if (fontUri != null) {
                // File-scheme URIs are passed as a plain path, while any other scheme is kept as a
                // URI string with an empty path.
                customFilePhotoPath = if (fontUri.scheme == ContentResolver.SCHEME_FILE) {
                    PhotoPath.create(fontUri.path)
                } else {
                    PhotoPath.create("", fontUri.toString())
                }
            } else {
                return null
            }

            val newPhotoPath = retrieveNewCustomFilePhotoPath(customFilePhotoPath, true)
            if (newPhotoPath != null) {
                return if (!TextUtils.isEmpty(newPhotoPath.uri)) {
                    Uri.parse(newPhotoPath.uri)
                } else if (!TextUtils.isEmpty(newPhotoPath.path)) {
                    Uri.fromFile(File(newPhotoPath.path))
                } else {
                    null
                }
            }
        } else if (EditorCore.isUserFontId(fontId)) {
            // A user font with no name yields null before any path lookup or copy is attempted.
            if (fontName.isNullOrEmpty()) {
                return null
            }

            val customFilePhotoPath: PhotoPath
            if (fontUri != null) {
                customFilePhotoPath = if (fontUri.scheme == ContentResolver.SCHEME_FILE) {
                    PhotoPath.create(fontUri.path)
                } else {
                    PhotoPath.create("", fontUri.toString())
                }
            } else {
                // Without a URI, the font's path comes from the editor's font registry; an unknown
                // id returns null.
                val fontData = AppCore.getEditorCore().getFontById(fontId)
                customFilePhotoPath = fontData?.let { PhotoPath.create(it.path) } ?: return null
            }

            val newPhotoPath = retrieveNewCustomFilePhotoPath(customFilePhotoPath, true)
            if (newPhotoPath != null) {
                return if (!TextUtils.isEmpty(newPhotoPath.uri)) {
                    Uri.parse(newPhotoPath.uri)
                } else if (!TextUtils.isEmpty(newPhotoPath.path)) {
                    Uri.fromFile(File(newPhotoPath.path))
                } else {
                    null
                }
            }
        }

        return null
    }
}
