package com.ixlevia.telmelix.visual

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.ixlevia.posters.data.PostersPackage
import com.ixlevia.posters.ui.view.StylePageLayout
import com.ixlevia.posters.utils.StyleParser
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.BottomBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The art collage editor: the first page of one installed poster style (a pack of content type
 * 18) fills the screen, the photos picked from the gallery go into its photo cells, and the poster
 * is saved as a picture of the device. The style's layers read their pack key through
 * CURRENT_STYLE_ID, which this screen sets.
 */
class ArtCollageActivity : BaseActivity() {

    private lateinit var styleLayout: StylePageLayout

    private val styleId: Int
        get() = intent.getIntExtra(EXTRA_STYLE_ID, -1)

    private val picturesRequest = ImagePickRequest(this, 102, true, false) { uris ->
        if (uris.isNotEmpty()) styleLayout.applyPictures(uris)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_art_collage)
        styleLayout = findViewById(R.id.style_page_layout)
        findViewById<BottomBar>(R.id.bottom_bar).apply {
            addOpenFileButton { picturesRequest.pickMedia() }
            addSaveButton { save() }
        }
        AppCore.getPreferences().putInt("CURRENT_STYLE_ID", styleId)
        lifecycleScope.launch { showStyle() }
    }

    private suspend fun showStyle() {
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(styleId) as? PostersPackage
        val style = pack?.takeIf { it.isInstalled }?.let { withContext(Dispatchers.IO) { StyleParser.parseStyle(it) } }
        val page = style?.pages?.firstOrNull()
        if (style == null || page == null) {
            AppToast.show(this, R.string.art_collage_style_error)
            finish()
            return
        }
        // The page is scaled to the measured width, so the layout must be laid out first.
        styleLayout.awaitLaidOut()
        styleLayout.setStylePage(styleId, page, null, false, style.files, 255, true)
    }

    private fun save() {
        if (styleLayout.width == 0 || styleLayout.height == 0) return
        showProgress()
        styleLayout.deselectAll()
        val bitmap = Bitmap.createBitmap(styleLayout.width, styleLayout.height, Bitmap.Config.ARGB_8888)
        styleLayout.draw(Canvas(bitmap))
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) {
                val tempFile = FileIOTools.saveJpg2AppFilesFolder(bitmap) ?: return@withContext false
                // The picture goes to the save folder; the temporary copy is removed either way.
                val copied = runCatching { FileIOTools.copy(tempFile, FileIOTools.createMediaFile(null, null, ".jpeg").path) }
                FileIOTools.removeFile(this@ArtCollageActivity, tempFile)
                copied.isSuccess
            }
            dismissProgressDialog()
            AppToast.show(this@ArtCollageActivity, if (saved) R.string.art_collage_saved else R.string.art_collage_save_error)
            if (saved) finish()
        }
    }

    companion object {
        private const val EXTRA_STYLE_ID = "STYLE_ID"

        @JvmStatic
        fun start(context: Context, styleId: Int) {
            context.startActivity(Intent(context, ArtCollageActivity::class.java).putExtra(EXTRA_STYLE_ID, styleId))
        }
    }
}
