package com.ixlevia.telmelix.visual

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.ixlevia.posters.data.PostersPackage
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.utils.StyleParser
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.ArtTextAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.cookie.ArtTextCookies
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.BottomBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The art text editor: the texts of one art text style (a poster pack of content type 17) drawn
 * over the photo being edited, at the places the style gives them, scaled to the photo. The text
 * field replaces the words of the style's first text. Applying adds an art text operation (111).
 */
class EditorArtTextActivity : BaseActivity() {

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()

    private lateinit var imageView: ImageView
    private lateinit var textField: EditText
    private var stylePage: StylePage? = null
    private var preview: Bitmap? = null

    private val styleId: Int
        get() = intent.getIntExtra(EXTRA_STYLE_ID, -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_art_text)
        imageView = findViewById(R.id.image_view)
        textField = findViewById(R.id.text_field)
        findViewById<BottomBar>(R.id.bottom_bar).addApplyButton { apply() }
        AppCore.getPreferences().putInt("CURRENT_STYLE_ID", styleId)
        lifecycleScope.launch { loadStyle() }
    }

    private suspend fun loadStyle() {
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(styleId) as? PostersPackage
        val style = pack?.takeIf { it.isInstalled }?.let { withContext(Dispatchers.IO) { StyleParser.parseStyle(it) } }
        val page = style?.pages?.firstOrNull { !it.strings.isNullOrEmpty() }
        if (page == null) {
            AppToast.show(this, R.string.art_collage_style_error)
            finish()
            return
        }
        stylePage = page
        textField.setText(page.strings!!.first().text)
        textField.doAfterTextChanged { showPreview() }
        showPreview()
    }

    /** The style page with the typed words in its first text; an empty field keeps the style's words. */
    private fun editedPage(page: StylePage): StylePage {
        val typed = textField.text.toString()
        if (typed.isEmpty()) return page
        val strings = page.strings!!
        return page.copy(strings = listOf(strings.first().copy(text = typed)) + strings.drop(1))
    }

    private fun createCookies(page: StylePage, photo: Bitmap): ArtTextCookies =
        ArtTextCookies(
            styleId,
            page,
            page.strings!!.map { PosterTextLayer.createTelmeLixCookie(it, photo.width, photo.height, page.width, page.height) }
        )

    private fun showPreview() {
        val page = stylePage ?: return
        val photo = photoRepository.getBitmap()
        val cookies = createCookies(editedPage(page), photo)
        val bitmap = photo.copy(Bitmap.Config.ARGB_8888, true)
        ArtTextAlgorithm(null, null, bitmap.width, bitmap.height, cookies).drawArtText(Canvas(bitmap))
        preview = bitmap
        imageView.setImageBitmap(bitmap)
    }

    private fun apply() {
        val page = stylePage ?: return
        val bitmap = preview ?: return
        operationRepository.addOperation(Operation.OPERATION_ART_TEXT, createCookies(editedPage(page), bitmap), bitmap)
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        private const val EXTRA_STYLE_ID = "STYLE_ID"

        @JvmStatic
        fun start(context: Context, styleId: Int) {
            context.startActivity(Intent(context, EditorArtTextActivity::class.java).putExtra(EXTRA_STYLE_ID, styleId))
        }
    }
}
