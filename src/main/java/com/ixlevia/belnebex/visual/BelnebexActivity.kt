package com.ixlevia.belnebex.visual

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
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
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.components.BottomBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * The frame collage: the template SELECTED_TEMPLATE (or the one last chosen) with the photos of
 * IMAGE_PATH_LIST placed in its areas in order. Apply renders the frame and opens the editor hub
 * on it, as the frame editor's save does when it returns to the main menu (SaveResultCallback).
 */
class BelnebexActivity : AppCompatActivity() {

    private lateinit var editorView: ObdevoEditorView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PSApplication.setupActivity(this)
        // The editor view loads BelnebexChooserActivity.templateIndex when it is inflated.
        BelnebexChooserActivity.templateIndex =
            intent.getIntExtra("SELECTED_TEMPLATE", BelnebexChooserActivity.templateIndex)
        setContentView(R.layout.activity_belnebex)
        editorView = findViewById(R.id.belnebex_editor)
        val paths = intent.getParcelableArrayListExtra<PhotoPath>("IMAGE_PATH_LIST").orEmpty()
        findViewById<BottomBar>(R.id.bottom_bar).addApplyButton { saveFrame() }
        // The frame is fitted to the view once it has its size, and its areas' outlines are built
        // as a first draw would (a photo's decode size and centring read them); the photos then fill its areas.
        lifecycleScope.launch {
            editorView.awaitLaidOut()
            editorView.configureSize(editorView.width, editorView.height)
            editorView.frames.forEach { it.refreshShapePath() }
            paths.forEachIndexed { index, path -> editorView.replaceAreaImage(path, index) }
            editorView.requestRedraw()
        }
    }

    /** The frame is rendered at the default resolution, written to the cache and made the selected photo. */
    private fun saveFrame() {
        lifecycleScope.launch {
            val file = withContext(Dispatchers.IO) {
                val bitmap = editorView.getFrameBitmap(AspectRatio.getMaxResolution(1)) ?: return@withContext null
                File(FileIOTools.getCacheDir(this@BelnebexActivity), "frames_${System.currentTimeMillis()}.png").also { file ->
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            } ?: return@launch
            AppCore.getPreferences().putString("SELECTED_PATH", file.path)
            AppCore.getPreferences().putString("SELECTED_URI", "")
            startActivity(Intent(this@BelnebexActivity, MainMenuActivity::class.java))
            setResult(RESULT_OK)
            finish()
        }
    }
}
