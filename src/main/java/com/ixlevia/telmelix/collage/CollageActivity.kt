package com.ixlevia.telmelix.collage

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.belnebex.utils.AspectRatio
import com.ixlevia.telmelix.collage.components.CollageLayoutTemplateDelegate
import com.ixlevia.telmelix.collage.components.CollageTextureController
import com.ixlevia.telmelix.collage.utils.CollageEditPhotoDelegate
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView
import com.ixlevia.telmelix.visual.components.MiniatureClickListener
import com.ixlevia.telmelix.visual.fragment.CollageLayersFragment
import com.ixlevia.telmelix.visual.fragment.LayoutTemplateFragment
import com.ixlevia.telmelix.visual.fragment.RatioPickerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.BackPressHandler
import listeners.RatioChangeListener
import java.io.File
import java.io.FileOutputStream

/**
 * The collage screen: the photos given as IMAGE_PATH_LIST, or chosen here (at most 16), each a
 * layer on the collage canvas that can be moved, scaled, reordered and duplicated, on a canvas of the picked ratio, laid out by
 * the picked layout template, over the picked background texture. A selected photo opens in the cut-out editor and comes back
 * edited. Apply renders the collage and opens the editor hub on it.
 */
class CollageActivity : CollageBaseActivity(), RatioChangeListener, LayoutTemplateFragment.LayoutTemplateListener,
    CollageTextureController.Listener, MiniatureClickListener {

    private lateinit var templateDelegate: CollageLayoutTemplateDelegate
    private lateinit var editDelegate: CollageEditPhotoDelegate
    private lateinit var textureController: CollageTextureController
    /** The background texture last applied (-1: none), put back when the list closes unapplied. */
    private var appliedTextureId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PSApplication.setupActivity(this)
        setContentView(R.layout.activity_collage)
        canvasLayout = findViewById(R.id.layout)
        imageMenu = findViewById(R.id.image_menu)
        templateDelegate = CollageLayoutTemplateDelegate(canvasLayout)
        templateDelegate.setTemplateId(AppCore.getPreferences().getInt("COLLAGE_LAYOUT_TEMPLATE_ID"))
        // The cut-out editor hands its result back to this screen (request 118), as it does for the sticker constructor.
        editDelegate = CollageEditPhotoDelegate(this, canvasLayout, 2)
        textureController = CollageTextureController(this, canvasLayout, "COLLAGE_TEXTURE_ID", 3, this)
        val bottomBar = findViewById<BottomBar>(R.id.bottom_bar)
        bottomBar.addSwitchButton { showLayers() }
        bottomBar.addGridButton { showTemplates() }
        bottomBar.addEditButton { editSelectedPhoto() }
        bottomBar.addSizeButton { showRatios() }
        bottomBar.addColorButton { textureController.showTextureGroups(true, true) }
        bottomBar.addApplyButton { if (textureController.isListHidden) saveCollage() else applyTexture() }
        val paths = intent.getParcelableArrayListExtra<PhotoPath>("IMAGE_PATH_LIST")
        if (!paths.isNullOrEmpty()) {
            addPhotos(paths)
        } else if (savedInstanceState == null) {
            PSApplication.openGallery(this, REQUEST_PICK_PHOTOS, true)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT_PHOTO) {
            lifecycleScope.launch {
                editDelegate.handleActivityResult(requestCode, resultCode, data)
                onCollageUpdated()
            }
            return
        }
        if (requestCode != REQUEST_PICK_PHOTOS) return
        if (resultCode != RESULT_OK || data == null) {
            if (canvasLayout.childCount == 0) finish()
            return
        }
        val uris = mutableListOf<Uri>()
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data.data?.let(uris::add)
        if (uris.size > MAX_PHOTOS) {
            Toast.makeText(this, R.string.belnebex_photo_limitation, Toast.LENGTH_LONG).show()
        }
        addPhotos(uris.take(MAX_PHOTOS).map { PhotoPath.create("", it.toString()) })
    }

    private fun addPhotos(paths: List<PhotoPath>) {
        lifecycleScope.launch {
            val size = PSApplication.getScreenWidth() / 2
            for (path in paths) {
                val bitmap: Bitmap = withContext(Dispatchers.IO) { BitmapLoader.loadBitmapScaled(path, size) } ?: continue
                addLayer(ImageDraggableView.ImageDraggableViewData().apply { imagePath = path }, bitmap)
            }
            templateDelegate.refresh()
        }
    }

    private fun addLayer(data: ImageDraggableView.ImageDraggableViewData, bitmap: Bitmap) {
        // As the no-crop editor adds its photo: the source bitmap first, the view then joins the canvas.
        val view = ImageDraggableView(this, data)
        view.setSourceBitmap(bitmap, false)
        canvasLayout.addView(view)
        view.setParentLayout(canvasLayout)
        view.loadData()
        canvasLayout.selectView(view, true)
        onCollageUpdated()
    }

    /**
     * The collage is rendered at the default resolution (smaller while memory runs short), written
     * to the cache and made the selected photo; the editor hub then opens on it.
     */
    private fun saveCollage() {
        if (canvasLayout.childCount == 0) return
        lifecycleScope.launch {
            val size = AspectRatio.getMaxResolution(1)
            val file = withContext(Dispatchers.IO) {
                val bitmap = canvasLayout.renderBitmap(size, size / 4) ?: return@withContext null
                File(FileIOTools.getCacheDir(this@CollageActivity), "collage_${System.currentTimeMillis()}.png").also { file ->
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            } ?: return@launch
            AppCore.getPreferences().putString("SELECTED_PATH", file.path)
            AppCore.getPreferences().putString("SELECTED_URI", "")
            startActivity(Intent(this@CollageActivity, MainMenuActivity::class.java))
            setResult(RESULT_OK)
            finish()
        }
    }

    /** A texture's tile shows it on the background at once; a pack's tile opens the pack's textures (or downloads the pack). */
    override fun onMiniatureClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, itemId: Long): Boolean {
        val id = itemId.toInt()
        if (view is CustomAddOnElementView) {
            textureController.onElementClicked(view)
            return true
        }
        if (TextureRepository.getInstance().getTexture(id) == null) return false
        textureController.selectedId = id
        textureController.selectTexture(id)
        textureController.updateAdapterItem(id)
        return true
    }

    /** The shown texture is kept and the list closes, unless its pack is locked (the buy dialog shows). */
    private fun applyTexture() {
        textureController.applySelection()
        if (textureController.canProceed()) {
            appliedTextureId = textureController.selectedId
            textureController.hideList()
        }
    }

    override fun onTextureSelected(textureId: Int, fromEnd: Boolean) {
        textureController.selectTexture(textureId)
    }

    override fun onTextureApplied() {
        onCollageUpdated()
    }

    /** The layers panel opens over the bottom bar: a layer's row selects it, moves it or duplicates it. */
    private fun showLayers() {
        if (canvasLayout.childCount == 0) return
        FragmentTransactions.replaceFragmentNow(supportFragmentManager, R.id.options_container_fragment,
            CollageLayersFragment.createInstance(), "CollageLayersFragment")
    }

    /** The ratio picker opens over the bottom bar: a ratio reshapes the canvas at once, OK keeps it, back puts the last one back. */
    private fun showRatios() {
        FragmentTransactions.replaceFragmentNow(supportFragmentManager, R.id.options_container_fragment,
            RatioPickerFragment.newInstance(AspectRatio.getInstance().ratioId, false, true, canvasLayout.width, canvasLayout.height),
            "RatioPickerFragment")
    }

    /** The template picker opens over the bottom bar: a template lays the photos out at once, back puts the last one back. */
    private fun showTemplates() {
        FragmentTransactions.replaceFragmentNow(supportFragmentManager, R.id.options_container_fragment,
            LayoutTemplateFragment.newInstance(templateDelegate.getTemplateId()), "LayoutTemplateFragment")
    }

    /** The photos take the template's places (0: they stay where they are). */
    override fun onTemplateSelected(template: Int) {
        templateDelegate.selectTemplate(template)
        onCollageUpdated()
    }

    /** The photos go back to the template's places. */
    override fun onTemplateReset() {
        templateDelegate.refresh()
        onCollageUpdated()
    }

    /** The selected photo opens in the cut-out editor; the edited photo comes back into its place. */
    private fun editSelectedPhoto() {
        if (canvasLayout.findSelectedView(ImageDraggableView::class.java) == null) return
        editDelegate.replaceImage(true)
    }

    /** The canvas takes the picked ratio. */
    override fun onRatioChanged() {
        canvasLayout.computeLayoutParams()
        onCollageUpdated()
    }

    /** Back closes an open panel first (when it lets go), then the screen. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!textureController.isListHidden) {
            if (!textureController.handleBackPress()) {
                // The texture shown unapplied goes: the applied one comes back, or the plain background.
                if (appliedTextureId < 0) canvasLayout.detachBackgroundView()
                textureController.selectTexture(appliedTextureId)
                textureController.hideList()
            }
            return
        }
        val panel = supportFragmentManager.findFragmentById(R.id.options_container_fragment)
        if (panel is BackPressHandler) {
            if (panel.onBackPressed()) FragmentTransactions.removeFragmentNow(supportFragmentManager, panel)
            return
        }
        super.onBackPressed()
    }

    /** The background was touched: the selected layer lets go and the image menu hides. */
    fun onBackgroundTouched() {
        canvasLayout.deselectAll()
        hideImageMenu()
    }

    /** The selected layer goes one place down in the drawing order. */
    fun moveSelectedLayerDown() {
        moveSelectedLayer(-1)
    }

    /** The selected layer goes one place up in the drawing order. */
    fun moveSelectedLayerUp() {
        moveSelectedLayer(1)
    }

    private fun moveSelectedLayer(step: Int) {
        val view = canvasLayout.selectedView ?: return
        val index = canvasLayout.indexOfChild(view)
        val target = index + step
        if (target < 0 || target >= canvasLayout.childCount) return
        val params = view.layoutParams
        canvasLayout.removeView(view)
        canvasLayout.addView(view, target, params)
        canvasLayout.selectView(view, true)
        onCollageUpdated()
    }

    /** A copy of the selected photo layer is added on top. */
    fun duplicateSelectedLayer() {
        val view = canvasLayout.findSelectedView(ImageDraggableView::class.java) ?: return
        val bitmap = view.bitmap ?: return
        addLayer(view.toData(), bitmap)
    }

    companion object {
        private const val REQUEST_PICK_PHOTOS = 2002
        private const val REQUEST_EDIT_PHOTO = 118
        private const val MAX_PHOTOS = 16

        /** The next collage starts at the 1:1 ratio again. */
        @JvmStatic
        fun resetState() {
            AspectRatio.getInstance().setRatioId(0)
        }

        /** The screen state kept from the last collage is dropped. */
        @JvmStatic
        fun clearState() {
            AppCore.getFileStore().remove(CollageActivity::class.java.simpleName)
        }
    }
}
