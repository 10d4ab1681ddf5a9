/*
 * Connects a collage editing screen to the cut-out clone editor and the main menu, and tracks the
 * temporary image files made along the way. replaceImage saves the pending operations and the
 * session; when the save succeeds, savePreviousSession records the old and new selection in
 * preferences and startCloneEditor launches the editor. Results come back through
 * handleActivityResult: request 118 swaps in the session photo, and request 119 attaches a clone
 * mask. editBackground and applyBackground write the chosen image through applySelectedImage and
 * hand control to the main menu, while restoreBackground reads the session photo back into the
 * background data. Temporary files collect in one companion list that every instance shares, and
 * cleanUpPendingFiles deletes them on a worker thread.
 */
package com.ixlevia.telmelix.collage.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import com.ixlevia.cloningstamp.components.CloneCookie
import com.ixlevia.cloningstamp.visual.EditorCloneActivity
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.OperationsManager
import com.ixlevia.telmelix.utils.OrientationUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.AppToast
import app.operations.SessionManager
import app.operations.SessionStore
import logging.Logger2
import java.util.Collections
import java.util.Vector
import kotlin.concurrent.thread
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * startedFrom is forwarded unchanged to the clone editor as its STARTED_FROM extra; it defaults to
 * 1.
 */
class CollageEditPhotoDelegate(
    private val activity: BaseActivity,
    private val draggableLayout: DraggableLayout,
    private val startedFrom: Int = 1
) {

    /**
     * Runs only from the session-save success callback. The holder session's path and uri are
     * copied to the PREV_ keys before clear() runs at the end, and then the keys that describe the
     * current selection are pointed at the image being edited.
     */
    private fun savePreviousSession(path: PhotoPath, sessionFilePath: String) {
        draggableLayout.saveBorderPrefs()
        val session =
            PhotoHolderManager.getInstance().obtainSession(false)

        AppCore.getPreferences().putString(
            "PREV_SESSION_FILE_PATH",
            sessionFilePath
        )

        AppCore.getPreferences().putString(
            "PREV_SELECTED_PATH",
            session.path
        )
        AppCore.getPreferences().putString("PREV_SELECTED_URI", session.uri)
        AppCore.getPreferences().putString(
            "SELECTED_PATH",
            path.path
        )
        AppCore.getPreferences().putString("SELECTED_URI", path.uri)
        AppCore.getPreferences().putString("SESSION_LOCAL_PHOTO_PATH", "")
        PhotoHolderManager.getInstance().clear()
    }

    private fun removePendingFiles() {
        // Iterating a synchronized list needs its lock, so a snapshot is taken under the lock and
        // the slow file deletions run outside it.
        val files = synchronized(pendingFiles) { pendingFiles.toList() }
        files.forEach {
            if (it != null) {
                FileIOTools.removeFile(AppCore.getAppContext(), it.path)
            }
        }
        // Only the snapshot's entries are removed, nulls included, so paths added while files were
        // being deleted remain for the next cleanup.
        pendingFiles.removeAll(files)
        TextureRepository.getInstance().removeNewTexture()
    }

    /**
     * Returns without saving or opening the editor when no ImageDraggableView is selected.
     */
    private fun saveSessionFile(forResult: Boolean) {
        val imageView = draggableLayout.findSelectedView(ImageDraggableView::class.java) ?: return
        val path = imageView.imagePath

        SessionManager.saveSession(
            AppCore.getOperationsManager().getOperationPairs(),
            false,
            false,
            object : SessionStore.SaveCallback {
                // The selected view's path is captured before the asynchronous save, so the editor
                // opens on the image that was selected when the save began.
                override fun onSuccess(sessionPath: String) {
                    savePreviousSession(path!!, sessionPath)
                    startCloneEditor(path!!, forResult)
                }

                // On failure the error is only logged and the clone editor is never started.
                override fun onError(error: String) {
                    Logger2.logError(Exception("StickerDesign Error"), error)
                }
            })
    }

    /**
     * Saves a separate copy of the operations and stores its file path under
     * PREV_SESSION_COPY_FILE_PATH; onError does nothing, so that key keeps whatever value it held
     * before.
     */
    private fun saveOperations(operations: Vector<OperationsManager.Pair>) {

        SessionManager.saveSession(
            operations,
            false,
            false,
            object : SessionStore.SaveCallback {
                override fun onSuccess(path: String) {
                    PSApplication.getInstance().getPreferences().putString(
                        "PREV_SESSION_COPY_FILE_PATH",
                        path
                    )
                }

                override fun onError(error: String) {
                }
            })
    }

    /**
     * Makes the given path the app-wide selected photo in both preferences and application state,
     * and empties the local session photo path and the holder.
     */
    private fun applySelectedImage(path: PhotoPath) {
        AppCore.getPreferences().putString("SELECTED_PATH", path.path)
        AppCore.getPreferences().putString("SELECTED_URI", path.uri)
        AppCore.getPreferences().putString("SESSION_LOCAL_PHOTO_PATH", "")
        PhotoHolderManager.getInstance().clear()
        PSApplication.getInstance().setSelectedPhotoPath(path)
        AppCore.setBannerHeight(2)
    }

    private fun startCloneEditor(path: PhotoPath, forResult: Boolean) {
        // The editor is asked to keep and save a transparent background.
        val intent = Intent(activity, EditorCloneActivity::class.java).apply {
            putExtra("TRANSPARENT_BACKGROUND", true)
            // The cast selects the Parcelable overload of putExtra for the PhotoPath.
            putExtra("ORIGINAL_FILE_PATH", path as Parcelable)
            putExtra("SAVE_WITH_TRANSPARENT_BG", true)
            putExtra("STARTED_FROM", startedFrom)
        }

        // Request code 118 is the one handleActivityResult matches to put the edited photo back in
        // place; without forResult this activity finishes instead.
        if (forResult) {
            activity.startActivityForResult(intent, 118)
        } else {
            activity.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * Opens the main menu with only the SAVE_AS_ORIGINAL flag and finishes the current activity.
     */
    private fun startMainMenu(saveImage: Boolean, saveAsOriginal: Boolean) {
        val intent = Intent(activity, MainMenuActivity::class.java).apply {
            putExtra("SAVE_AS_ORIGINAL", saveAsOriginal)
        }
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Keeps the on-screen rotation once the bitmap changes by removing the old image's orientation
     * and adding the new one's. Example: rotation 30, old orientation 90, new 0 gives 30 - 90 + 0
     * = -60.
     */
    private suspend fun computeNewAngle(
        imageView: ImageDraggableView,
        prevPath: PhotoPath,
        newPath: PhotoPath
    ): Float = withContext(Dispatchers.Default) {
        val oldOrientation = OrientationUtils.getRotationDegrees(prevPath)
        val newOrientation = OrientationUtils.getRotationDegrees(newPath)

        imageView.rotation - oldOrientation + newOrientation
    }

    suspend fun editBackground(data: ImageDraggableView.ImageDraggableViewData) {
        val textureId = data.textureId
        // A temporary background file, an unselected background or a custom texture id needs no
        // rendering, so the data's own imagePath is used directly.
        if (data.isTempBgFile ||
            !draggableLayout.isBackgroundSelected() || TextureRepository.isCustomId(textureId)
        ) {
            data.isTempBgFile = data.isBackground
            applySelectedImage(data.imagePath)
            startMainMenu(!data.isBackground, data.isBackground)
        } else {
            try {
                withContext(Dispatchers.Default) {
                    var isNone = false
                    // Pack and source texture ids are read from the repository; any other
                    // background comes from the layout, along with its none flag, which is passed
                    // to save2file.
                    val bitmap: Bitmap? = if (TextureRepository.isInPackRange(textureId) || TextureRepository.isSourceId(textureId)) {
                        TextureRepository.getInstance().getBitmap(textureId)
                    } else {
                        isNone = draggableLayout.isBackgroundNone()
                        draggableLayout.getBackgroundBitmap()
                    }
                    if (bitmap != null) {
                        val pathToBg = FileIOTools.save2file(bitmap, null, isNone)
                        // The rendered file is queued for deletion and flagged as temporary so
                        // that restoreBackground later knows it was generated.
                        pendingFiles.add(pathToBg)
                        data.isTempBgFile = true
                        applySelectedImage(pathToBg!!)
                        startMainMenu(false, true)
                    } else {
                        // TODO externalize resources
                        withContext(Dispatchers.Main) {
                            AppToast.show(activity, "Oops, something went wrong", duration = AppToast.Duration.SHORT)
                        }
                    }
                }
            } catch (ex: Exception) {
                Logger2.logException(ex)
                // TODO externalize resources
                withContext(Dispatchers.Main) {
                    AppToast.show(activity, "Oops, something went wrong", duration = AppToast.Duration.SHORT)
                }
            }
        }
    }

    /**
     * Unlike editBackground, this uses the image path as it stands and opens the main menu with
     * saveAsOriginal set to false.
     */
    fun applyBackground(data: ImageDraggableView.ImageDraggableViewData) {
        applySelectedImage(data.imagePath)
        startMainMenu(true, false)
    }

    suspend fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        withContext(Dispatchers.Main) {
            // Results that are not RESULT_OK are ignored, and so is any result that arrives while
            // no image view is selected.
            if (resultCode != Activity.RESULT_OK) return@withContext
            val imageView =
                draggableLayout.findSelectedView(ImageDraggableView::class.java) ?: return@withContext
            when (requestCode) {
                119 -> {
                    // Request 119 applies the returned cookie's file as a clone mask on the
                    // selected view and queues that file for cleanup; a missing cookie ends
                    // handling.
                    val cookie: CloneCookie = data?.extras?.getParcelable("TEMP_FILE_COOKIE") ?: return@withContext
                    val filePath = cookie.filePath
                    imageView.setApplyCloneCookie(true)
                    imageView.setCloneMask(filePath, cookie)
                    imageView.setTemplate(-2)
                    pendingFiles.add(PhotoPath.create(cookie.filePath))
                }

                118 -> {
                    val prevPath = imageView.imagePath
                    val newPath =
                        PhotoHolderManager.getInstance().obtainSession(false).photoPath
                    val point = ResourceUtils.getRealDisplaySize(activity)
                    // The target size is 75% of the shorter display side; on a 1080x2400 display,
                    // min(810, 1800) gives 810.
                    val sizeReq = min(point.x * 0.75f, point.y * 0.75f).toInt()

                    val newImage = withContext(Dispatchers.Default) {
                        BitmapLoader.loadBitmapScaled(newPath, sizeReq)
                    }

                    val angle = computeNewAngle(imageView, prevPath!!, newPath!!)

                    imageView.setRotateAngle(angle)
                    imageView.setSourceBitmap(newImage, true)
                    imageView.setImageBitmap(newImage)
                    imageView.imagePath = newPath
                    imageView.restoreBasePosition()
                    imageView.refreshTemplate()
                    // The session photo path is cleared after the view has taken the new image.
                    PhotoHolderManager.getInstance().obtainSession(false).setPhotoPath(null)

                }
            }
        }
    }

    /**
     * Saves the session and opens the selected image in the cut-out editor; with forResult the
     * edited photo comes back as request 118 and replaces the image in place.
     */
    fun replaceImage(forResult: Boolean = false) {
        // Non-empty operations are saved first as a separate session copy; the main session file
        // is saved after that in every case.
        val operations = AppCore.getOperationsManager().cloneOperations(false)
        if (operations!!.isNotEmpty()) {
            saveOperations(operations)
        }

        saveSessionFile(forResult)
    }

    fun cleanUpPendingFiles() {
        // Avoids starting a thread when there is nothing to delete.
        if (pendingFiles.isEmpty()) return
        // Files are deleted off the calling thread, and the deleted entries leave the list only
        // after every deletion.
        thread(start = true) { removePendingFiles() }
    }

    /**
     * Uses the holder session photo, if one is set, as the background's image path, and clears the
     * session photo after either branch has used it.
     */
    fun restoreBackground(data: ImageDraggableView.ImageDraggableViewData) {
        val prevPath = PhotoHolderManager.getInstance().obtainSession(false).photoPath
        if (!PhotoPath.isEmpty(prevPath)) {
            if (data.isTempBgFile) {
                // A temporary background is registered as a new texture. Its file is queued for
                // deletion only if the repository does not already know the path and the path is
                // not already queued, which avoids duplicate entries.
                if (TextureRepository.getInstance().findIdByPath(prevPath) == -1 &&
                    !pendingFiles.contains(prevPath)
                ) {
                    pendingFiles.add(prevPath)
                }
                data.imagePath = prevPath
                data.textureId =
                    TextureRepository.getInstance().addNewTexture(prevPath.path, prevPath.uri)
                data.isTempBgFile = false
                PhotoHolderManager.getInstance().obtainSession(false).setPhotoPath(null)
            } else if (data.isSelected) {
                data.imagePath = prevPath
                PhotoHolderManager.getInstance().obtainSession(false).setPhotoPath(null)
            }
        } else {
            // When there is no session photo, the temporary flag is simply reset.
            data.isTempBgFile = false
        }
    }

    /**
     * The list is shared across all delegate instances and synchronized, because the cleanup
     * thread removes entries while callers on other threads add them.
     */
    companion object {
        // temporary files to delete once the collage no longer needs them
        private val pendingFiles: MutableList<PhotoPath?> =
            Collections.synchronizedList(mutableListOf<PhotoPath?>())
    }


}
