package com.ixlevia.belnebex.visual

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixlevia.belnebex.utils.AspectRatio
import com.ixlevia.belnebex.visual.components.ObdevoEditorView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.SaveDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The frame collage editor: the template SELECTED_TEMPLATE (or the one last chosen) with the
 * photos of IMAGE_PATH_LIST placed in its areas in order. The size button shows the areas' markers
 * (resize mode); apply asks for the save size (SaveDialog, SaveResolutionListener), then the frame
 * is rendered and saved to the save folder, and SaveResultCallback opens the final screen on it.
 */
class BelnebexActivity : AppCompatActivity() {

    /** The save flow: started once a size is chosen, told of the saved photo or of the error. */
    interface ResultCallback {
        fun onComplete()
        fun onPhotoSaved(photoPath: PhotoPath?)
        fun onError(throwable: Throwable)
    }

    /** The frame editor's menu: its items by id; the selected one shows as selected. */
    class MainMenu {
        private val items = mutableMapOf<Int, View>()

        fun add(itemId: Int, view: View) {
            items[itemId] = view
        }

        fun setSelection(itemId: Int) {
            items.forEach { (id, view) -> view.isSelected = id == itemId }
        }
    }

    lateinit var frameEditor: ObdevoEditorView
    lateinit var progressDialog: ProgressDialog
    private lateinit var bottomBar: BottomBar

    @JvmField
    val mainMenuAdapter = MainMenu()

    // The cast is for the Kotlin compiler, which does not see a Java class's supertype when it is
    // a nested type of the Kotlin class that uses it.
    @Suppress("CAST_NEVER_SUCCEEDS")
    @JvmField
    val resultCallback: ResultCallback = SaveResultCallback(this, false) as ResultCallback

    /** The areas' markers are shown and can be dragged. */
    @JvmField
    var isResizeMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PSApplication.setupActivity(this)
        // The editor view loads BelnebexChooserActivity.templateIndex when it is inflated.
        BelnebexChooserActivity.templateIndex =
            intent.getIntExtra("SELECTED_TEMPLATE", BelnebexChooserActivity.templateIndex)
        setContentView(R.layout.activity_belnebex)
        frameEditor = findViewById(R.id.belnebex_editor)
        bottomBar = findViewById(R.id.bottom_bar)
        progressDialog = ProgressDialog(this).apply { setCancelable(false) }
        mainMenuAdapter.add(R.id.mm_resize, bottomBar.addSizeButton { toggleResizeMode() })
        bottomBar.addApplyButton { showSaveDialog() }
        frameEditor.post(RestoreStateRunnable(this))
    }

    fun wasResizeMode(): Boolean = isResizeMode

    fun hideBottomBar() {
        bottomBar.visibility = View.GONE
    }

    /** The editor hub's photo is not needed while the frame is saved. */
    fun releaseMemory() {
        PhotoHolderManager.getInstance().clear()
    }

    private fun toggleResizeMode() {
        isResizeMode = !isResizeMode
        frameEditor.getFramesView().setResizeMode(isResizeMode)
        mainMenuAdapter.setSelection(if (isResizeMode) R.id.mm_resize else View.NO_ID)
    }

    /** The markers hide while the size is chosen; cancelling brings them back (SaveResolutionListener). */
    private fun showSaveDialog() {
        frameEditor.getFramesView().setResizeMode(false)
        mainMenuAdapter.setSelection(View.NO_ID)
        SaveDialog.Builder(this).setListener(SaveResolutionListener(this)).show()
    }

    /** The frame is rendered at the given width and saved as a new photo in the save folder. */
    private suspend fun saveFrame(width: Int) {
        runCatching {
            withContext(Dispatchers.IO) {
                frameEditor.getFrameBitmap(width)?.let { FileIOTools.save2file(it, saveFolder()) }
            }
        }.onSuccess { resultCallback.onPhotoSaved(it) }.onFailure { resultCallback.onError(it) }
    }

    companion object {
        private fun saveFolder(): String =
            FileIOTools.getRealPath(AppCore.getPreferences().getString("SAVE_FILE_PATH")).ifEmpty { FileIOTools.getDefaultSavePath() }

        /**
         * The frame is fitted to the view once it has its size, and its areas' outlines are built
         * as a first draw would (a photo's decode size and centring read them); the photos then
         * fill its areas.
         */
        @JvmStatic
        fun restoreEditorState(editor: BelnebexActivity) {
            val paths = editor.intent.getParcelableArrayListExtra<PhotoPath>("IMAGE_PATH_LIST").orEmpty()
            val view = editor.frameEditor
            editor.lifecycleScope.launch {
                view.awaitLaidOut()
                view.configureSize(view.width, view.height)
                view.frames.forEach { it.refreshShapePath() }
                paths.forEachIndexed { index, path -> view.replaceAreaImage(path, index) }
                view.requestRedraw()
            }
        }

        /**
         * The frame is saved at the side of the chosen size (settings_resolutions). The save is
         * dispatched, so it runs after the save flow has started (ResultCallback.onComplete).
         */
        @JvmStatic
        fun applySaveResolution(editor: BelnebexActivity, position: Int) {
            val width = AspectRatio.getMaxResolution(position)
            editor.lifecycleScope.launch(Dispatchers.Main) { editor.saveFrame(width) }
        }

        /** No selection and no markers are drawn while the frame is saved. */
        @JvmStatic
        fun resetEditorState(editor: BelnebexActivity) {
            editor.frameEditor.deselectAllAreas()
            editor.frameEditor.getFramesView().setResizeMode(false)
        }

        /** The areas' photos are let go once the frame is saved. */
        @JvmStatic
        fun clearPendingState(editor: BelnebexActivity) {
            editor.frameEditor.resetFrames()
        }

        /** The next frame collage starts again with no template chosen (and, with all, no frame). */
        @JvmStatic
        fun clearSavedState(all: Boolean) {
            BelnebexChooserActivity.selectedIndex = -1
            BelnebexChooserActivity.templateIndex = 0
            if (all) BelnebexChooserActivity.selectedFrameId = 0
        }

        /** The ratio taken from the last photos (LAST_RATIO_BUTTON_ID) goes back to the first. */
        @JvmStatic
        fun clearRatioLock() {
            AppCore.getPreferences().putInt("LAST_RATIO_BUTTON_ID", 0)
        }

        /** The temporary PNGs left in the cache folder (FileIOTools.save2TempFile) are deleted. */
        @JvmStatic
        fun cleanupTempFiles() {
            FileIOTools.getCacheDir(AppCore.getAppContext()).listFiles { file -> file.name.startsWith("tmp_") }
                ?.forEach { it.delete() }
        }
    }
}
