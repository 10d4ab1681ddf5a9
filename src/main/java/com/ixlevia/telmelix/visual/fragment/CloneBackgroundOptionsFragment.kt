/*
 * Lets the user choose the background of the editor's clone area: a solid color, a gradient, a
 * pattern or user texture, a downloaded pack, or a Pixabay image. Five category views switch tabs.
 * Each show*Tab method toggles the list container, the color palette and the Pixabay child
 * fragment, then fills one of two FastAdapters and rebuilds the bottom bar. Choices update
 * currentState and are pushed to the EditorCloneAreaView from getComponent(), usually between
 * beginChange and commitChange. savedState keeps the values from when the options opened, so back
 * can restore them and apply can accept the edit. onViewCreated restores both states, then builds
 * adapters and tabs, and registers for EventBus download events until onDestroyView.
 */
package com.ixlevia.telmelix.visual.fragment

import extensions.containsIdentifier
import extensions.findPosition
import extensions.setItemsIfChanged
import app.adapters.AbstractMiniatureAdapterItem
import app.adapters.AddonAdapterItem
import app.adapters.ContentTypeItem
import adapteritems.GradientItem
import adapteritems.GradientPackItem
import app.adapters.IconItem
import app.adapters.MiniatureItem
import app.adapters.ModelImageItem
import app.adapters.TintedIconItem
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.ixlevia.cloningstamp.visual.components.EditorCloneAreaView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.GradientTexture
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.ContentRepository
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.utils.ListUtils
import com.ixlevia.telmelix.utils.PhotoPickerLauncher
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.createAddOnsExtras
import com.ixlevia.telmelix.visual.AddOnsTabHelper
import com.ixlevia.telmelix.visual.Text2ImageActivity
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogEdit
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogOptions
import com.ixlevia.telmelix.visual.components.gradient.GradientListHelper
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.PixabayGalleryFragment
import com.ixlevia.pixabay.PxbEvent
import com.ixlevia.pixabay.PxbListener
import com.ixlevia.posters.utils.ColorUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import ui.geometry.DownloadEvent
import app.cache.ActionTracker2
import imageload.ImageRequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import listeners.CloseListener
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.EditorCallbacks
import com.ixlevia.telmelix.visual.components.PackActionListener
import com.ixlevia.telmelix.visual.components.PackListItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.packs.BasePackManager
import timber.log.Timber

/**
 * Besides the base options fragment, this class acts as listener for pack rows, palette and picker
 * colors, menu items and the Pixabay gallery. All of these callbacks lead back into the same
 * state, tab and bottom bar methods that the category clicks use.
 */
class CloneBackgroundOptionsFragment : BaseOptionsFragment2<EditorCloneAreaView>(),
    PackActionListener, ColorEventListener, ColorPickerCallback, OnItemClickListener,
    ColorChangeHost.ColorChangeListener, ColorPickerPanel.ColorPickerListener, PxbListener {

    /**
     * Pack id last passed to showGradients: 0 is the overview of gradient types. The gradient
     * result listener checks for 1000 to append a new gradient to the open list instead of
     * reopening it.
     */
    private var contentKind = 0
    /**
     * The activity's color picker layout, looked up in onViewCreated. It stays null if the
     * activity has no such view, so every use goes through a safe call.
     */
    private var getColorPicker: ColorPickerLayout? = null
    private lateinit var pixabayFragmentContainer: FrameLayout
    private lateinit var categoryColor: View
    private lateinit var categoryTexture: View
    private lateinit var categoryBrowse: View
    private lateinit var categoryGradient: View
    private lateinit var categoryPixabay: View
    private lateinit var recyclerViewContainer: ViewGroup
    private lateinit var categoriesContainer: ViewGroup
    /**
     * Set and reset only by setupBottomBar, which rebuilds the bar each time. setPrimaryVisible
     * and setPrimaryEnabled act on whatever button it last created.
     */
    private var primaryActionView: View? = null
    private var favoriteToggleView: View? = null
    private var packContentDialog: PackContentDialog? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var callbacks: EditorCallbacks? = null
    private var navigationListener: CloseListener? = null
    /**
     * Set while loadPixabayImage runs a Glide download, so a second tap during the download is
     * ignored. Every Glide target callback clears it.
     */
    private var pixabayLoading = false
    /**
     * Pack shown by the combined adapter. 0 is the overview of headers, add-ons and textures, -100
     * is the favorites list, and any other value is a pack id.
     */
    private var currentPackId = 0
    /**
     * True while the pack content dialog opened by openPack is on screen. When the download
     * finishes, onDownloadEvent uses it to dismiss that dialog and open the new pack.
     */
    private var packDownloadPending = false
    /**
     * Background as currently edited. Every choice replaces it with a copy, and
     * onSaveInstanceState saves it under NEW_STATE_KEY.
     */
    private var currentState = State()
    /**
     * Background as it was when the options opened. onBackPressed restores the clone area to it,
     * and applyAndClose overwrites it with currentState.
     */
    private var savedState = State()

    private val itemsBrowse = ItemAdapter<AddonAdapterItem>()
    private val packItems = ItemAdapter<GenericItem>()
    private val textureItems = ItemAdapter<GenericItem>()
    /**
     * The combined adapter concatenates three item adapters in this order: header rows, add-on
     * pack rows, then textures. itemsBrowse.getGlobalPosition in onDownloadEvent adds the header
     * count to a local row index.
     */
    private val combinedAdapter: FastAdapter<GenericItem> =
        FastAdapter.with(listOf(packItems, itemsBrowse, textureItems)).apply {
            setHasStableIds(false)
        }
    private val gradientItems = ItemAdapter<GenericItem>()
    /**
     * Gradients use their own adapter. showGradients and loadPack swap recyclerView.adapter
     * between this one and combinedAdapter.
     */
    private val gradientAdapter: FastAdapter<GenericItem> = FastAdapter.with(gradientItems)

    /**
     * Built lazily, so the activity is resolved on first use in openPack and not while the
     * fragment is constructed.
     */
    private val dialogHelper: BasePackManager by lazy {
        BasePackManager.attach(activity)
    }

    /**
     * Lazy because it casts view to ViewGroup and needs colorPickerLayoutParams. It must first be
     * touched after onCreateView has returned a view, which setupFromState in onViewCreated does.
     */
    private val colorPickerController: ColorPickerController by lazy {
        ColorPickerController(activity, colorPickerLayoutParams, this, view as ViewGroup, false).apply {
            setBackgroundColor(
                ThemeUtils.getAttributeColor(this@CloneBackgroundOptionsFragment.context, R.attr.colorOnSurfaceVariant2)
            )
            setColorListener(this@CloneBackgroundOptionsFragment)
        }
    }

    /**
     * Results from the media picker arrive in handlePickedUris, which uses only the first URI.
     */
    private val photoLoader = PhotoPickerLauncher(
        this,
        ImagePickRequest(this, 101) { uris -> handlePickedUris(uris) },
        false
    )

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is started. The add-ons browser opened by openAddOnsBrowser reports back
     * through handleActivityResult.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleActivityResult(result.data)
    }

    /**
     * Writes the palette's selected color back to itself and refreshes the controller so the
     * palette redraws. It then routes the color through onColorChanged so the clone area and
     * currentState follow. Used when the picker or the custom color dialog closes without applying
     * a color.
     */
    private fun applySelectedColor() {
        val selectedColor = colorPickerController.paletteView.selectedColor
        colorPickerController.paletteView.selectedColor = selectedColor
        colorPickerController.refresh()
        onColorChanged(selectedColor)
    }

    /**
     * A null miniature is ignored. The update runs inside the callback passed to check() with the
     * pack and texture ids, as one change: state, clone view and bottom bar. showAddButton becomes
     * setupBottomBar's emptyMode, so gradient choices pass true to get the add button.
     */
    private fun selectTexture(miniature: Miniature?, showAddButton: Boolean = false) {
        if (miniature == null) {
            return
        }
        val id = miniature.id
        AppCore.getOrCreateVisualView().check(baseActivity, miniature.packId, id) {
            beginChange()
            currentState = currentState.copy(textureId = id)
            getComponent()?.setTextureById(id)
            setupBottomBar(showAddButton)
            commitChange()
        }
    }

    /**
     * The add-ons browser may report LAST_DOWNLOADED_PACK_ID. If that id is above 0, purchased,
     * and updatePackType succeeds for type 5 or, failing that, type 7, the pack opens. Otherwise
     * both overview lists are rebuilt. This block is skipped entirely when the result carries no
     * data or extras.
     */
    private fun handleActivityResult(data: Intent?) {
        data?.extras?.let { extras ->
            val packId = extras.getInt("LAST_DOWNLOADED_PACK_ID", 0)
            val packManager = AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>()
            if (packId > 0 && packManager.isPurchasedPack(packId) &&
                (packManager.updatePackType(packId, 5) || packManager.updatePackType(packId, 7))
            ) {
                loadPack(packId)
            } else {
                refreshBrowseItems()
                refreshTextureItems()
            }
        }

        // Runs even without extras. A clone area showing a solid color (texture id -1) needs no
        // texture check.
        val textureView = getComponent() ?: return
        if (textureView.textureId == -1) {
            return
        }
        // If the current id maps to a different local id, a new texture is chosen. When the
        // mapping gives -1, the first sorted texture replaces it. The replacement is applied and
        // highlighted in the combined list without firing selection events.
        val textureId = TextureRepository.toLocalId(currentState.textureId)
        if (currentState.textureId != textureId) {
            val texture = if (textureId == -1) {
                TextureRepository.getInstance().getSortedTextures(true, false).first()
            } else {
                TextureRepository.getInstance().getTexture(textureId)
            }
            selectTexture(texture)
            combinedAdapter.getSelectExtension().selectByIdentifier(texture.id.toLong(), false, false)
        }
    }

    private fun openAddOnsBrowser() {
        // Content type 7 when the Browse category is selected, 5 otherwise, which is the same rule
        // loadPack and the refresh methods use.
        val contentType = if (categoryBrowse.isSelected) 7 else 5
        val intent = Intent(requireContext(), AddOnsSwipeyTabsActivity::class.java)
            .putExtras(createAddOnsExtras(contentType) { AddOnsTabHelper.getTabIndex(contentType) })
            .putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", true)
        galleryLauncher.launch(intent)
    }

    private fun showTexturesTab() {
        pixabayFragmentContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.VISIBLE
        // The tab flag must be set before loadPack runs, because buildBrowseItems,
        // buildTextureItems and setupBottomBar all read categoryBrowse.isSelected.
        setTabSelection(R.id.category_browse)
        val textureId = currentState.textureId
        // Only custom texture ids are reapplied, and only once the clone area has been laid out.
        if (textureId != -1 && TextureRepository.isCustomId(textureId)) {
            applyTextureWhenLaidOut(textureId)
        }
        colorPickerController.setVisible(false)

        // A custom texture from a purchased pack opens that pack. Anything else, including a
        // missing texture whose packId falls back to 0, opens the overview.
        val packId = TextureRepository.getInstance().getTexture(textureId)?.packId ?: 0
        if (packId > 0 && TextureRepository.isCustomId(textureId) &&
            AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().isPurchasedPack(packId)
        ) {
            loadPack(packId)
        } else {
            loadPack(0)
        }
    }

    private fun showColorTab() {
        pixabayFragmentContainer.visibility = View.GONE
        // The list itself is hidden but its container stays visible, and the palette is shown
        // through showColorPalette.
        recyclerView.visibility = View.GONE
        recyclerViewContainer.visibility = View.VISIBLE
        setTabSelection(R.id.category_color)
        // Texture id -1 means the background is already a solid color, so the palette preselects
        // it. Otherwise the first main palette color is shown and the selection cleared, so no
        // swatch looks chosen for a texture background.
        if (currentState.textureId == -1) {
            showColorPalette(currentState.color)
        } else {
            showColorPalette(ColorPaletteView.mainPaletteValues[0])
            colorPickerController.paletteView.clearSelectedPalette()
        }
        setupDefaultBottomBar()
    }

    private fun showGradientTab() {
        pixabayFragmentContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerController.setVisible(false)
        setTabSelection(R.id.category_gradient)
        // Remote (Pixabay) ids are treated as no texture here, so they never reach the gradient
        // lookups.
        val textureId = if (TextureRepository.isRemoteId(currentState.textureId)) {
            -1
        } else {
            currentState.textureId
        }
        // The gradient is reapplied only if it differs from the saved one. For example, reopening
        // the tab on the gradient the options started with skips the extra setTextureById.
        if (textureId != -1 && savedState.textureId != textureId && GradientManager.isGradientId(textureId)) {
            applyTextureWhenLaidOut(textureId)
        }
        // Opens the list of the texture's gradient type, which showGradients falls back from to
        // the overview when the type is 0.
        showGradients(GradientManager.getInstance().getGradientType(textureId), textureId)
        setupBottomBar(true)
    }

    private fun showPixabayTab() {
        pixabayFragmentContainer.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerController.setVisible(false)
        val textureId = currentState.textureId
        // A still available texture is put back on the clone area after layout, since this tab may
        // be reached from the Pixabay gallery's own navigation.
        if (textureId != -1 && TextureRepository.isAvailable(textureId)) {
            applyTextureWhenLaidOut(textureId)
        }
        val pixabayFragment = findPixabayFragment()
        val pixabayImageId = TextureRepository.toLocalId(textureId)
        if (pixabayFragment == null) {
            // The gallery receives a map from each content pack id to its display name.
            val tags = HashMap(ContentRepository.getInstance().packs.associate { it.id to it.getDisplayName() })
            val fragment = PixabayGalleryFragment.newInstance(
                "YOUR_PIXABAY_API_KEY",
                tags,
                spanCount,
                R.drawable.ic_back_button,
                R.drawable.pic_empty,
                R.drawable.ic_apply,
                R.color.pixabay_back_icon_tint,
                pixabayImageId,
                AppCore.getThemeId()
            )
            // The first visit adds the gallery under a fixed tag, which findPixabayFragment later
            // looks up. commit() runs asynchronously, so setupPixabayBottomBar right after it
            // still finds no gallery and shows the logo layout.
            childFragmentManager.beginTransaction()
                .add(R.id.pixabay_fragment_container, fragment, "PixabayGalleryFragment")
                .commit()
            setupPixabayBottomBar()
        } else {
            // Later visits reuse the existing gallery and only move its selection to the current
            // image.
            pixabayFragment.selectImage(pixabayImageId)
            setupPixabayBottomBar()
        }
        setTabSelection(R.id.category_pixabay)
        updateRecyclerWidth()
    }

    private fun showPatternsTab() {
        pixabayFragmentContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerController.setVisible(false)
        setTabSelection(R.id.category_texture)
        val textureId = currentState.textureId
        // Unlike the Textures tab, any available texture is reapplied, and the pack opens only for
        // non-custom ids from a purchased pack.
        if (textureId != -1 && TextureRepository.isAvailable(textureId)) {
            applyTextureWhenLaidOut(textureId)
        }
        val packId = TextureRepository.getInstance().getTexture(textureId)?.packId ?: 0
        if (packId > 0 && !TextureRepository.isCustomId(textureId) &&
            AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().isPurchasedPack(packId)
        ) {
            loadPack(packId)
        } else {
            loadPack(0)
        }
    }

    private fun findPixabayFragment(): PixabayGalleryFragment? {
        // childFragmentManager throws when the fragment is not attached, so a detached fragment
        // reports no gallery.
        return if (isAdded) {
            childFragmentManager.findFragmentByTag("PixabayGalleryFragment") as? PixabayGalleryFragment
        } else {
            null
        }
    }

    private fun refreshBrowseItems() {
        val contentType = if (categoryBrowse.isSelected) 7 else 5
        // Only the add-on pack rows are rebuilt, through setItemsIfChanged, for the tab's content
        // type.
        itemsBrowse.setItemsIfChanged(buildAddonItems(contentType))
    }

    /**
     * Flips the favorite flag of the current texture and keeps the list in step. Removing the last
     * favorite leaves the favorites list (-100) for the overview. On the overview, the header rows
     * are rebuilt, so the Favorites entry disappears or appears. While inside favorites, the list
     * is reloaded to drop or add the row. The button state and a short toast report the result.
     */
    private fun toggleFavorite() {
        val texture = TextureRepository.getInstance().getTexture(currentState.textureId)
        val isFavorite: Boolean
        if (texture.isFavorite) {
            texture.removeFromFavorite()
            isFavorite = false
            if (!TextureRepository.getInstance().hasFavorites()) {
                if (currentPackId == -100) {
                    loadPack(0)
                } else if (currentPackId == 0) {
                    packItems.set(buildBrowseItems(7))
                }
            } else if (currentPackId == -100) {
                loadPack(-100)
            }
        } else {
            texture.addToFavorite()
            if (currentPackId == -100) {
                loadPack(currentPackId)
            } else if (currentPackId == 0) {
                packItems.set(buildBrowseItems(7))
            }
            isFavorite = true
        }
        favoriteToggleView?.isSelected = isFavorite
        AppToast.show(
            bottomBar,
            if (isFavorite) R.string.added_to_favorite else R.string.removed_from_favorite,
            duration = AppToast.Duration.SHORT
        )
    }

    private fun refreshTextureItems() {
        val contentType = if (categoryBrowse.isSelected) 7 else 5
        // Despite the method name, this rebuilds the header rows (content type item, Browse and
        // Favorites icons) and not the textures.
        packItems.setItemsIfChanged(buildBrowseItems(contentType))
    }

    private fun handlePickedUris(uris: List<Uri>) {
        if (uris.isNotEmpty()) {
            // Only the first picked URI is used. An empty result does nothing.
            onAddPictureResult(uris.first())
        }
    }

    /**
     * Reloads the list currently shown. If the favorites list is open but no favorites remain, for
     * example after the last favorite texture was deleted, it falls back to the overview (0).
     */
    private fun reloadCurrentPack() {
        if (currentPackId == -100 && !TextureRepository.getInstance().hasFavorites()) {
            currentPackId = 0
        }
        loadPack(currentPackId)
    }

    /**
     * Exactly one category view ends up selected. Other methods read categoryBrowse and
     * categoryTexture.isSelected to know the current tab.
     */
    private fun setTabSelection(categoryId: Int) {
        categoryColor.isSelected = categoryId == R.id.category_color
        categoryTexture.isSelected = categoryId == R.id.category_texture
        categoryBrowse.isSelected = categoryId == R.id.category_browse
        categoryGradient.isSelected = categoryId == R.id.category_gradient
        categoryPixabay.isSelected = categoryId == R.id.category_pixabay
    }

    /**
     * Results from the gradient dialogs arrive under this key, with the gradient id and an action
     * number. Unknown actions, including the default -1, are ignored.
     */
    private fun registerGradientResultListener() {
        childFragmentManager.setFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG", this) { _, result ->
            val id = result.getInt("RESULT_KEY_GRADIENT_ID")
            when (result.getInt("RESULT_KEY_GRADIENT_ACTION", -1)) {
                // Action 0: any highlighted gradient is cleared and the given gradient is applied.
                // If the list of pack 1000 is open, the gradient is appended to it. Otherwise that
                // list is opened with the gradient selected.
                0 -> {
                    GradientListHelper.deselectAll(gradientAdapter)
                    val texture = GradientManager.getInstance().getGradientTexture(id)
                    selectTexture(texture, true)
                    if (contentKind == 1000) {
                        GradientListHelper.addGradient(
                            GradientItem(texture!!, itemSize),
                            gradientItems,
                            gradientAdapter,
                            recyclerView
                        )
                    } else {
                        showGradients(1000, id)
                    }
                }
                // Action 1: the row for this id is redrawn and the gradient applied again.
                1 -> {
                    GradientListHelper.refreshGradient(id, gradientAdapter)
                    selectTexture(GradientManager.getInstance().getGradientTexture(id), true)
                }
                // Action 2: removeGradient returns the id to select next. If that id is positive
                // and custom gradients remain, it is applied. Otherwise gradient 100001230 is
                // applied and the gradient overview shown with it selected.
                2 -> {
                    val nextId = GradientListHelper.removeGradient(id, gradientItems, gradientAdapter, recyclerView)
                    if (nextId > 0 && GradientManager.getInstance().getCustomGradientCount() > 0) {
                        selectTexture(GradientManager.getInstance().getGradientTexture(nextId), true)
                    } else {
                        selectTexture(GradientManager.getInstance().getGradientTexture(100001230), true)
                        showGradients(0, 100001230)
                    }
                }
                // Action 3 opens the edit dialog for the same gradient.
                3 -> GradientDialogEdit.show(childFragmentManager, id)
            }
        }
    }

    /**
     * Returns at most three packs that are not installed, ordered by ListUtils.sortPacks with the
     * content type's dependent ids, followed by every installed pack in the pack manager's order.
     * For example, five uninstalled and two installed packs give five rows: three sorted
     * uninstalled ones, then the two installed.
     */
    private fun buildAddonItems(contentType: Int): List<AddonAdapterItem> {
        val packManager = AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>()
        val packs = packManager.getPacksOfType(contentType)!!
        val installedPacks = packs.filter { it.isInstalled }
        val notInstalledPacks = packs.filter { !it.isInstalled }
        val sortedPacks = ListUtils.sortPacks(notInstalledPacks, packManager.getDependentIds(contentType))
        val items = mutableListOf<AddonAdapterItem>()
        items.addAll(sortedPacks.take(3).map { AddonAdapterItem(it) })
        if (installedPacks.isNotEmpty()) {
            items.addAll(packs.asSequence().filter { it.isInstalled }.map { AddonAdapterItem(it) })
        }
        return items
    }

    /**
     * The gallery highlight moves at once. The bitmap is stored as a texture on the IO dispatcher,
     * and the progress dialog is dismissed even if the fragment has meanwhile been detached. On an
     * attached fragment the background color -16777216 is set before the new texture, and the
     * state records the texture and search tag.
     */
    private fun saveAndShowBitmap(bitmap: Bitmap, imageTag: String, id: Int) {
        findPixabayFragment()?.selectImage(id)
        lifecycleScope.launch {
            val textureId = withContext(Dispatchers.IO) {
                TextureRepository.getInstance().addPixabayTexture(bitmap, id)
            }
            baseActivity?.dismissProgressDialog()
            if (!isAdded) {
                return@launch
            }
            getComponent()?.let {
                it.setBgColor(-16777216)
                it.setTextureById(textureId)
                currentState = currentState.copy(textureId = textureId, pixabayTag = imageTag)
            }
            // Placed outside the let, so the bar is rebuilt even when no clone area is present.
            setupBottomBar()
        }
    }

    private fun selectItemById(adapter: FastAdapter<GenericItem>, id: Long) {
        // Unlike the select calls in handleActivityResult and showGradients, this passes true as
        // the last argument of selectByIdentifier.
        adapter.getSelectExtension().selectByIdentifier(id, false, true)
    }

    private fun setFavoriteSelected(selected: Boolean) {
        favoriteToggleView?.isSelected = selected
    }

    private fun setFavoriteVisible(visible: Boolean) {
        favoriteToggleView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Textures for the Browse tab. -100 gives the favorites. 0 gives texture 100001999, when it
     * exists, ahead of the sorted textures. Any other id gives that pack's items.
     */
    private fun buildTextureItems(packId: Int): List<MiniatureItem> {
        val items = mutableListOf<MiniatureItem>()
        when (packId) {
            -100 -> {
                items.addAll(TextureRepository.getInstance().getFavorites().map { MiniatureItem(it, false) })
            }
            0 -> {
                TextureRepository.getInstance().getTexture(100001999)?.let {
                    items.add(MiniatureItem(it, false))
                }
                items.addAll(TextureRepository.getInstance().getSortedTextures(false, true).map { MiniatureItem(it, false) })
            }
            else -> {
                items.addAll(
                    TextureRepository.getInstance().getItemsOfPack(packId).map { MiniatureItem(it, false) }
                )
            }
        }
        return items
    }

    private fun showGradients(packId: Int, textureId: Int) {
        // Recorded for the gradient result listener, which checks whether pack 1000 is open.
        contentKind = packId
        gradientItems.set(buildGradientItems(packId))
        recyclerView.adapter = gradientAdapter
        var selectedId = textureId
        // In the overview, a gradient that belongs to a type selects that type's row, because the
        // rows there are type entries keyed by type id.
        if (packId == 0) {
            val gradientPackId = GradientManager.getInstance().getGradientType(textureId)
            if (gradientPackId > 0) {
                selectedId = gradientPackId
            }
        }
        // The selection fires no events. The scroll uses the same id's position.
        gradientAdapter.getSelectExtension().selectByIdentifier(selectedId.toLong(), false, false)
        recyclerView.scrollToPosition(gradientItems.getAdapterPosition(selectedId.toLong()))
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Header rows for the combined list. A content type row always comes first. The Browse icon is
     * added only for type 7, and Favorites only on the Browse tab when favorites exist. For
     * example, the Browse tab with favorites gives three rows, and the Patterns tab gives one.
     */
    private fun buildBrowseItems(contentType: Int): MutableList<GenericItem> {
        val items = mutableListOf<GenericItem>(ContentTypeItem(ContentItemIds.addOnsItemId(), contentType))
        if (contentType == 7) {
            items.add(
                IconItem(
                    ContentItemIds.browseItemId(),
                    R.drawable.ic_browse,
                    R.string.browse,
                    R.drawable.default_item_background
                )
            )
        }
        if (categoryBrowse.isSelected && TextureRepository.getInstance().hasFavorites()) {
            items.add(
                IconItem(
                    ContentItemIds.favoriteItemId(),
                    R.drawable.ic_favorite,
                    R.string.favorites,
                    R.drawable.default_item_background
                )
            )
        }
        return items
    }

    private fun setPrimaryEnabled(enabled: Boolean) {
        primaryActionView?.isEnabled = enabled
    }

    /**
     * Overview (0): one row per gradient type, then every gradient. Any other pack: a back row,
     * then the gradients of that type. The back row uses R.id.back_item, which onBackPressed looks
     * for to step back.
     */
    private fun buildGradientItems(packId: Int): List<GenericItem> {
        val items = mutableListOf<GenericItem>()
        if (packId == 0) {
            items.addAll(GradientManager.getInstance().getGradientTypes().map {
                GradientPackItem(GradientTexture(it, null), itemSize)
            })
            items.addAll(GradientManager.getInstance().getAllGradients().map { GradientItem(it, itemSize) })
        } else {
            val backItem = TintedIconItem(R.id.back_item, R.drawable.ic_back_button)
            backItem.tintColor = R.color.clone_back_item_tint
            items.add(backItem)
            items.addAll(GradientManager.getInstance().getGradientsByType(packId).map { GradientItem(it, itemSize) })
        }
        return items
    }

    private fun setPrimaryVisible(visible: Boolean) {
        primaryActionView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Textures for the Patterns tab. 0 lists the sorted textures, any other id lists that pack's
     * items.
     */
    private fun buildPackTextureItems(packId: Int): List<ModelImageItem> {
        val items = mutableListOf<ModelImageItem>()
        if (packId == 0) {
            items.addAll(TextureRepository.getInstance().getSortedTextures(true, false).map { ModelImageItem(it, itemSize) })
        } else {
            items.addAll(TextureRepository.getInstance().getItemsOfPack(packId).map { ModelImageItem(it, itemSize) })
        }
        return items
    }

    /**
     * doOnLayout runs the action at once if the view is already laid out and not waiting for
     * layout, and after the next layout otherwise. A missing clone area is skipped.
     */
    private fun applyTextureWhenLaidOut(textureId: Int) {
        val textureView = getComponent() ?: return
        textureView.doOnLayout { textureView.setTextureById(textureId) }
    }

    /**
     * Each category view sends its clicks to onClick and gets a tooltip from the billing helper
     * for its id.
     */
    private fun bindCategoryViews(view: View) {
        categoryPixabay = view.findViewById(R.id.category_pixabay)
        categoryPixabay.setOnClickListener(this)
        AppCore.getBillingHelper().setTooltip(categoryPixabay, R.id.category_pixabay)
        categoryColor = view.findViewById(R.id.category_color)
        categoryColor.setOnClickListener(this)
        AppCore.getBillingHelper().setTooltip(categoryColor, R.id.category_color)
        categoryBrowse = view.findViewById(R.id.category_browse)
        categoryBrowse.setOnClickListener(this)
        AppCore.getBillingHelper().setTooltip(categoryBrowse, R.id.category_browse)
        categoryTexture = view.findViewById(R.id.category_texture)
        categoryTexture.setOnClickListener(this)
        AppCore.getBillingHelper().setTooltip(categoryTexture, R.id.category_texture)
        categoryGradient = view.findViewById(R.id.category_gradient)
        categoryGradient.setOnClickListener(this)
        AppCore.getBillingHelper().setTooltip(categoryGradient, R.id.category_gradient)
    }

    /** The action button of a pack row: the pack opens as a tap on the row opens it. */
    override fun onItemSelected(item: PackListItem) {
        // A pack row's action button opens the pack the same way a tap on its row does.
        openPack(item.pack)
    }

    /** A pack row's download state changed: the row redraws. */
    override fun onItemChanged(item: PackListItem) {
        // The row redraws when its download state changes.
        item.invalidate()
    }

    /**
     * A purchased pack that is available in the store opens directly after its ids are announced
     * as updated. Otherwise the pack content dialog is shown. Its callbacks record the dialog
     * while it is visible, so onDownloadEvent can dismiss it once the download ends.
     */
    private fun openPack(pack: PackItem<*>) {
        val packManager = AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>()
        val packId = pack.packId
        if (packManager.isPurchasedPack(packId) && packManager.isPackAvailableInStore(packId)) {
            packManager.notifyIdsUpdated(packId)
            loadPack(packId)
        } else {
            dialogHelper.showPackContent(PackDownloadRequest(pack, 1), 0, object : BasePackManager.PackContentCallbackAdapter() {
                override fun onDialogDismissed(dialog: PackContentDialog?) {
                    packDownloadPending = false
                    packContentDialog = null
                }

                override fun onDialogShown(dialog: PackContentDialog) {
                    packDownloadPending = true
                    packContentDialog = dialog
                }
            })
        }
    }

    /**
     * Single selection. The pre-click listener consumes a tap on the already selected gradient:
     * custom gradients open the options dialog, others the edit dialog.
     */
    private fun setupGradientAdapter() {
        val selectExtension = gradientAdapter.getSelectExtension()
        selectExtension.isSelectable = true
        selectExtension.multiSelect = false
        // A click on the already selected gradient opens its dialog instead of applying it again
        gradientAdapter.onPreClickListener = { _, _, item, _ ->
            if (item is GradientItem && item.isSelected) {
                val id = item.miniature.id
                if (GradientManager.isCustomGradientId(id)) {
                    GradientDialogOptions.show(childFragmentManager, id)
                } else {
                    GradientDialogEdit.show(childFragmentManager, id)
                }
                true
            } else {
                false
            }
        }
        // The back row returns to the gradient overview, a gradient row applies that gradient with
        // the add button shown, and a type row opens that type's list. The listener returns false,
        // so the click is not consumed here.
        gradientAdapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is TintedIconItem -> showGradients(0, currentState.textureId)
                is GradientItem -> selectTexture(
                    GradientManager.getInstance().getGradientTexture(item.miniature.id),
                    true
                )
                is GradientPackItem -> showGradients(item.miniature.id, currentState.textureId)
            }
            false
        }
    }

    /**
     * Despite the method name, landscape sets the container's width and portrait its height, both
     * to recyclerContainerSize().
     */
    private fun updateRecyclerWidth() {
        val layoutParams = recyclerViewContainer.layoutParams
        if (AppCore.isLandscape()) {
            layoutParams.width = recyclerContainerSize()
        } else {
            layoutParams.height = recyclerContainerSize()
        }
    }

    /**
     * The bar for the color tab: picker, color button, alpha bar and apply. The alpha bar starts
     * at alphaToProgress(cloneAlpha) minus 50, and onProgressChanged adds the 50 back. A progress
     * of 80 from alphaToProgress shows as 30 and maps back through 30 + 50.
     */
    private fun setupDefaultBottomBar() {
        val bar = bottomBar
        bar.removeAllViews()
        bar.addColorPickerButton()
        bar.addColorButton()
        bar.addScrollBar(0, R.id.alpha_scrollbar, ColorUtils.alphaToProgress(currentState.cloneAlpha) - 50)
        bar.addApplyButton()
    }

    /**
     * With the gallery's own back stack non-empty, the bar shows flip buttons (only for a texture
     * background) and an alpha bar. Otherwise it shows spacers around the Pixabay logo, whose
     * click onClick handles. The apply button is added last in both cases.
     */
    private fun setupPixabayBottomBar() {
        val bar = bottomBar
        bar.removeAllViews()
        val flipResId = bar.resources.getDimensionPixelSize(R.dimen.medium_padding)
        val iconSize = bar.resources.getDimensionPixelSize(R.dimen.bottom_bar_switcher_icon_size)
        if (hasPixabayBackStack()) {
            if (currentState.textureId != -1) {
                bar.addFlipButtons()
            }
            bar.addScrollBar(0, R.id.pixabay_alpha_scroll_bar, ColorUtils.alphaToProgress(currentState.cloneAlpha) - 50)
        } else {
            bar.addEmptyLayout(0, flipResId)
            bar.addEmptyLayout(View.generateViewId())
            bar.addSizedImageView(R.id.pixabay_logo, R.drawable.pixabay_logo, iconSize, flipResId)
            bar.addEmptyLayout(View.generateViewId())
        }
        bar.addApplyButton()
    }

    private fun configureRecyclerView() {
        // Change animations are switched off, so rows updated with a payload in onDownloadEvent
        // redraw in place rather than cross-fading.
        LayoutUtils.setup(recyclerView, spanCount, resources.getDimensionPixelSize(R.dimen.pack_item_padding))
        (recyclerView.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
    }

    /**
     * Rebuilds the bar for texture lists. The menu and favorite buttons are kept in fields. Flip
     * buttons appear only when a texture is set, and the add button only in emptyMode. The menu is
     * visible only on the Browse tab outside a pack, and enabled when the HAS_CUSTOM_TEXTURES
     * preference is above 0. The favorite toggle shows only on Browse for a custom texture.
     */
    private fun setupBottomBar(emptyMode: Boolean = false) {
        val bar = bottomBar
        bar.removeAllViews()
        primaryActionView = bar.addMenuButton()
        favoriteToggleView = bar.addFavoritesButton(false)
        if (currentState.textureId != -1) {
            bar.addFlipButtons()
        }
        if (emptyMode) {
            bar.addAddButton { onGradientAddClick(it) }
        }
        bar.addScrollBar(0, R.id.alpha_scrollbar, ColorUtils.alphaToProgress(currentState.cloneAlpha) - 50)
        bar.addApplyButton()
        setPrimaryVisible(categoryBrowse.isSelected && !isInsidePack())
        setPrimaryEnabled(AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0)
        setFavoriteVisible(categoryBrowse.isSelected && TextureRepository.isCustomId(currentState.textureId))
        setFavoriteSelected(isFavoriteTexture(currentState.textureId))
    }

    /**
     * Single selection. The pre-click listener treats a second tap on the selected texture as
     * apply, which also closes the options when no picker or color editing is active.
     */
    private fun setupCombinedAdapter() {
        val selectExtension = combinedAdapter.getSelectExtension()
        selectExtension.isSelectable = true
        selectExtension.multiSelect = false
        // A click on the already selected texture applies it and closes the options
        combinedAdapter.onPreClickListener = { _, _, item, _ ->
            if (item.isSelected && (item is ModelImageItem || item is MiniatureItem)) {
                applyAndClose()
                true
            } else {
                false
            }
        }
        combinedAdapter.onClickListener = { _, _, item, position ->
            when (item) {
                is ContentTypeItem -> {
                    if (ContentTypeItem.applyItem(item)) {
                        combinedAdapter.notifyItemChanged(position)
                    }
                    openAddOnsBrowser()
                }
                is IconItem -> {
                    // The Browse icon opens the media picker, and the Favorites icon opens the
                    // favorites list (-100).
                    val id = item.identifier.toInt()
                    if (id == ContentItemIds.browseItemId()) {
                        photoLoader.showMediaPicker()
                    } else if (id == ContentItemIds.favoriteItemId()) {
                        loadPack(-100)
                    }
                }
                is TintedIconItem -> loadPack(0)
                is AddonAdapterItem -> {
                    // The add-on row is selected without firing events before its pack opens.
                    combinedAdapter.getSelectExtension().select(item, false)
                    openPack(item.pack)
                }
                is AbstractMiniatureAdapterItem -> {
                    // The texture is looked up again by id from the repository and not taken from
                    // the row.
                    selectTexture(TextureRepository.getInstance().getTexture(item.miniature.id))
                }
            }
            false
        }
    }

    /**
     * Opens the edit dialog with id -1 instead of an existing gradient id. Its result returns
     * through registerGradientResultListener.
     */
    private fun onGradientAddClick(view: View) {
        GradientDialogEdit.show(childFragmentManager, -1)
    }

    /**
     * The bar while the picker is open: back, spacer and apply. onClick routes back_button to the
     * activity's back handling and apply to applyAndClose.
     */
    private fun setupColorPickerBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addBackButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * Shows the palette with the given color selected and opens a change, which the next color
     * handled in onColorChanged commits.
     */
    private fun showColorPalette(color: Int) {
        val palette = colorPickerController.paletteView
        palette.setColorListener(this)
        palette.selectedColor = color
        colorPickerController.setVisible(true)
        colorPickerController.show()
        beginChange()
    }

    /**
     * Fills the combined list for a pack. 0 shows headers, add-on packs and the tab's textures.
     * Any other id shows a back row above that pack's textures, with no add-on rows. The previous
     * selection is cleared only on the overview, which highlights the add-on row of the current
     * texture's pack if there is one, else the texture. For example, a texture from pack 12
     * selects pack 12's row. If that row is missing, id -1 is used.
     */
    private fun loadPack(packId: Int) {
        currentPackId = packId
        if (packId == 0) {
            val contentType = if (categoryBrowse.isSelected) 7 else 5
            packItems.set(buildBrowseItems(contentType))
            itemsBrowse.set(buildAddonItems(contentType))
        } else {
            val backItem = TintedIconItem(R.id.back_item, R.drawable.ic_back_button)
            backItem.tintColor = R.color.clone_back_item_tint
            packItems.set(listOf(backItem))
            itemsBrowse.clear()
        }
        textureItems.set(if (categoryBrowse.isSelected) buildTextureItems(packId) else buildPackTextureItems(packId))
        recyclerView.adapter = combinedAdapter

        val selectedId: Long = if (packId == 0) {
            val selectExtension = combinedAdapter.getSelectExtension()
            // A copy of the selection set is passed, so the set that deselect changes is not the
            // one it iterates.
            selectExtension.deselect(selectExtension.selections.toMutableSet())
            val texturePackId = currentPackIndex
            if (texturePackId > 0) {
                itemsBrowse.itemList.items.firstOrNull { it.pack.packId == texturePackId }?.identifier ?: -1L
            } else {
                currentState.textureId.toLong()
            }
        } else {
            currentState.textureId.toLong()
        }

        selectItemById(combinedAdapter, selectedId)
        // The list scrolls to the highlighted row, and the bottom bar is rebuilt for the new list.
        recyclerView.scrollToPosition(combinedAdapter.getPosition(selectedId))
        recyclerView.visibility = View.VISIBLE
        setupBottomBar()
    }

    /**
     * The categories and list are hidden while the picker is open. Lamp mode and drawing controls
     * on the clone area are turned off and restored by applyAndClose, onBackPressed or
     * onPickerClosed. A change is opened so that onPickerClosed can commit the picked color.
     */
    private fun showColorPicker() {
        categoriesContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.GONE
        colorPickerController.prepareForColorPicker()
        getColorPicker?.setListener(this)
        getColorPicker?.showIntro()
        getComponent()?.apply {
            setLampMode(false)
            setDrawControls(false)
            invalidate()
        }
        setupColorPickerBottomBar()
        beginChange()
    }

    /**
     * Chooses the opening tab from the current texture id. The order matters, because the first
     * matching check wins: a solid color (-1) goes to Color, and remote ids are checked before
     * custom ids.
     */
    private fun setupFromState() {
        when {
            currentState.textureId == -1 -> showColorTab()
            TextureRepository.isRemoteId(currentState.textureId) -> showPixabayTab()
            TextureRepository.isCustomId(currentState.textureId) -> showTexturesTab()
            GradientManager.isGradientId(currentState.textureId) -> showGradientTab()
            else -> showPatternsTab()
        }
        updateRecyclerWidth()
    }

    private val currentPackIndex: Int
        get() = TextureRepository.getInstance().getPackIdOf(currentState.textureId)

    private fun isInsidePack(): Boolean {
        // A list counts as a pack while its header holds the back row, which loadPack adds for
        // every non-zero id, favorites included.
        return packItems.containsIdentifier(R.id.back_item.toLong())
    }

    private fun hasPixabayBackStack(): Boolean {
        val fragment = findPixabayFragment()
        // True only when the gallery exists and has entries in its own child back stack.
        return fragment != null && fragment.childFragmentManager.backStackEntryCount > 0
    }

    /**
     * Only local custom textures can be favorites. Remote ids, other ids and missing textures give
     * false.
     */
    private fun isFavoriteTexture(textureId: Int): Boolean {
        if (!TextureRepository.isRemoteId(textureId) && TextureRepository.isCustomId(textureId)) {
            val texture = TextureRepository.getInstance().getTexture(textureId)
            if (texture != null && texture.isFavorite) {
                return true
            }
        }
        return false
    }

    /**
     * Downloads the full image with a progress dialog, at most one at a time. The CustomTarget is
     * bound to this fragment through Glide.with(this). Success hands the bitmap to
     * saveAndShowBitmap, which dismisses the progress dialog.
     */
    private fun loadPixabayImage(imageItem: ImageItem, imageTag: String) {
        if (pixabayLoading) {
            return
        }
        pixabayLoading = true
        baseActivity?.showProgress()
        Glide.with(this)
            .asBitmap()
            .load(imageItem.imageUrl)
            .apply(ImageRequestOptions.create())
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    saveAndShowBitmap(bitmap, imageTag, imageItem.id)
                    pixabayLoading = false
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    pixabayLoading = false
                    baseActivity?.dismissProgressDialog()
                }

                // After a failure, a dialog is shown only when the device has no network and the
                // fragment is still attached. Other failures just close the progress dialog.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    pixabayLoading = false
                    baseActivity?.dismissProgressDialog()
                    if (!isAdded) {
                        return
                    }
                    if (!ThemeUtils.isNetworkAvailable(requireContext())) {
                        SimpleDialogFragment.newBuilder()
                            .setTitleId(R.string.pack_no_internet_message)
                            .setMessageId(R.string.pack_dialog_close)
                            .build()
                            .show(requireActivity())
                    }
                }
            })
    }

    /**
     * Turns a picked image into a texture. The path is resolved on the IO dispatcher, and read
     * permission is granted for a non-empty URI. The texture is found or added, marked as last
     * used, applied after layout, and the list reloaded so it shows. Main.immediate starts the
     * coroutine without a dispatch when already on the main thread.
     */
    private fun onAddPictureResult(uri: Uri) {
        progressDialog.show(requireActivity())
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val photoPath = withContext(Dispatchers.IO) {
                PhotoPath.create(requireContext(), uri)
            }
            if (!TextUtils.isEmpty(photoPath.uri)) {
                FileIOTools.grantUriReadPermission(requireContext(), Uri.parse(photoPath.uri))
            }
            val textureId = TextureRepository.getInstance().findOrAddPath(photoPath)
            TextureRepository.touchLastUsed(textureId)
            // The alpha is copied from the view. getComponent() returning null throws here.
            currentState = currentState.copy(textureId = textureId, cloneAlpha = getComponent()!!.cloneAlpha)
            applyTextureWhenLaidOut(textureId)
            reloadCurrentPack()
            progressDialog.dismiss()
        }
    }

    /**
     * Apply acts on the innermost open mode. An active picker is closed with its color accepted
     * and lamp mode restored from ARG_IS_3D_EFFECT_ACTIVITY. An open custom color edit is
     * confirmed. Otherwise the edit is accepted and the options close, through the parent
     * fragment, the CloseListener, or the activity's back action, in that order of preference.
     */
    private fun applyAndClose() {
        if (getColorPicker?.isPickerActive()!!) {
            getComponent()?.apply {
                setLampMode(arguments?.get("ARG_IS_3D_EFFECT_ACTIVITY") as? Boolean ?: false)
                setDrawControls(true)
            }
            colorPickerController.restoreAfterColorPicker()
            getColorPicker?.closePicker(true)
            setupDefaultBottomBar()
        } else if (colorPickerController.isCustomColorEditing()) {
            colorPickerController.confirmCustomColor()
            colorPickerController.refresh()
            setupDefaultBottomBar()
        } else {
            pixabayFragmentContainer.visibility = View.GONE
            // Once savedState equals currentState, a later restore in onBackPressed finds nothing
            // to undo.
            savedState = currentState.copy()
            if (parentFragment != null) {
                closeFragment()
            } else if (navigationListener != null) {
                navigationListener!!.onClose()
            } else {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Called after one or all textures are removed. If the current texture is gone, the first
     * source id takes its place on the clone area. The list is then reloaded, leaving favorites if
     * none remain.
     */
    private fun onTexturesRemoved() {
        if (!TextureRepository.isAvailable(currentState.textureId)) {
            currentState = currentState.copy(textureId = TextureRepository.getSourceIds()[0])
            applyTextureWhenLaidOut(currentState.textureId)
        }
        reloadCurrentPack()
    }

    override fun onEditColor(id: Int, color: Int) {
        // The controller reports the edited color back through this fragment's custom color
        // callbacks.
        colorPickerController.setCustomColorListener(this)
        colorPickerController.editColor(id, color)
    }

    /**
     * On a fresh start, the clone area's color, texture and alpha become both savedState and
     * currentState. After a restore, the parcelled states are kept unless the view now shows a
     * different texture, in which case both are reset to that texture. The component is set even
     * when the view is missing.
     */
    override fun initComponent() {
        val textureView = activity?.findViewById<EditorCloneAreaView>(R.id.clone_area)
        if (textureView != null) {
            if (!isStateRestored()) {
                savedState = savedState.copy(
                    color = textureView.bgColor,
                    textureId = textureView.textureId,
                    cloneAlpha = textureView.cloneAlpha
                )
                currentState = savedState.copy()
            } else if (textureView.textureId != savedState.textureId) {
                savedState = savedState.copy(textureId = textureView.textureId)
                currentState = savedState.copy()
            }
        }
        setComponent(textureView)
    }

    override fun onColorPicked(color: Int) {
        // The controller records the picked color, and the clone area previews it through
        // onColorChanged.
        colorPickerController.setPickedColor(color)
        onColorChanged(color)
    }

    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        // Dragging the alpha bar forms one change: begun here, updated in onProgressChanged,
        // committed in onStopTrackingTouch.
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    /**
     * Gallery errors are logged. Other events go to analytics only when the remote config flag for
     * full Pixabay analytics is set. Every event is logged at debug level.
     */
    override fun onEvent(event: PxbEvent) {
        if (event.throwable != null) {
            Timber.e(event.throwable!!)
        } else {
            val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
            if (remoteConfig.isPixabayFullAnalytic) {
                AppCore.logEventWithArgs(event.typeName, event.params)
            }
        }
        Timber.d("event $event")
    }

    override fun onSelectedColorClick() {
        // The categories stay hidden until onCustomColorDialogClosed shows them again.
        categoriesContainer.visibility = View.GONE
        colorPickerController.setCustomColorListener(this)
        colorPickerController.showCustomColorPicker()
    }

    override fun onError() {
        setupPixabayBottomBar()
    }

    override fun onSearchCleared() {
        setupPixabayBottomBar()
    }

    override fun onColorSelected(color: Int) {
        onColorChanged(color)
    }

    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        colorPickerController.setCustomColorListener(null)
        // When the dialog closes without applying, the palette's own selection is applied again.
        if (!isColorApplied) {
            applySelectedColor()
        }
    }

    override fun onItemClick(view: View, itemId: Long) {
        when (itemId.toInt()) {
            // Both menu actions remove textures and then call onTexturesRemoved to repair the
            // current texture and the list.
            R.id.remove -> removeTexture(currentState.textureId) { onTexturesRemoved() }
            R.id.remove_all -> removeAllTextures { onTexturesRemoved() }
        }
    }

    override fun onColorChanged(color: Int) {
        // Outside custom color editing and the picker, the pending change is committed and a new
        // one opened before the color is applied, and committed again afterwards, so each palette
        // choice is its own change. While editing or picking, only the preview and state change,
        // and the confirm paths commit.
        if (!colorPickerController.isCustomColorEditing() && !getColorPicker?.isPickerActive()!!) {
            commitChange()
            beginChange()
        }
        getComponent()?.let {
            // A color background clears the texture (-1) and sets alpha to 255.
            currentState = currentState.copy(color = color, textureId = -1, cloneAlpha = 255)
            it.setBgColor(color)
            if (!colorPickerController.isCustomColorEditing() && !getColorPicker?.isPickerActive()!!) {
                setupDefaultBottomBar()
                commitChange()
            }
        }
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        commitChange()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity is used as editor callbacks and as close listener only if it
        // implements them.
        if (context is EditorCallbacks) {
            callbacks = context
        }
        if (context is CloseListener) {
            navigationListener = context
        }
    }

    /**
     * Steps back through the innermost open mode, returning false after each in-fragment step. If
     * the gallery is visible and its own onBackPressed returns false, this also returns false at
     * once. The picker closes without its color, color editing is cancelled, a pack or gradient
     * type list returns to its overview. Only the last branch returns true, after restoring the
     * saved background.
     */
    override fun onBackPressed(): Boolean {
        if (pixabayFragmentContainer.visibility == View.VISIBLE) {
            val fragment = findPixabayFragment()
            if (fragment != null && !fragment.onBackPressed()) {
                return false
            }
        }
        if (getColorPicker?.isPickerActive()!!) {
            getComponent()?.apply {
                setLampMode(arguments?.get("ARG_IS_3D_EFFECT_ACTIVITY") as? Boolean ?: false)
                setDrawControls(true)
                invalidate()
            }
            colorPickerController.restoreAfterColorPicker()
            getColorPicker?.closePicker(false)
            setupDefaultBottomBar()
        } else if (colorPickerController.isCustomColorEditing()) {
            colorPickerController.cancelCustomColor()
            setupDefaultBottomBar()
        } else if (packItems.getAdapterPosition(R.id.back_item.toLong()) != -1) {
            loadPack(0)
        } else if (gradientItems.getAdapterPosition(R.id.back_item.toLong()) != -1) {
            showGradients(0, currentState.textureId)
        } else {
            // Restore the background that was set before the options were opened
            if (savedState != currentState) {
                getComponent()?.let {
                    if (savedState.textureId != -1) {
                        // The saved texture id is mapped to its local id before being reapplied,
                        // and stored that way.
                        savedState = savedState.copy(textureId = TextureRepository.toLocalId(savedState.textureId))
                        it.setTextureById(savedState.textureId)
                    } else {
                        it.setBgColor(savedState.color)
                    }
                }
            }
            // Reset even when nothing changed, so both states match after leaving.
            currentState = savedState.copy()
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.color_button -> onSelectedColorClick()
            R.id.bottom_bar_apply_button -> applyAndClose()
            R.id.bottom_bar_color_picker -> showColorPicker()
            // Close and back buttons both go through the activity's back handling.
            R.id.bottom_bar_cross_button, R.id.back_button -> activity?.onBackPressed()
            R.id.bottom_bar_favorite_button -> toggleFavorite()
            R.id.bottom_bar_menu -> showTextureMenu(currentState.textureId)
            R.id.pixabay_logo -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com")))
            R.id.category_browse -> showTexturesTab()
            R.id.category_color -> showColorTab()
            R.id.category_gradient -> showGradientTab()
            R.id.category_pixabay -> showPixabayTab()
            R.id.category_texture -> showPatternsTab()
            R.id.menu_flip_horizontal -> getComponent()?.flipCloneHorizontal()
            R.id.menu_flip_vertical -> getComponent()?.flipCloneVertical()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller's screen name, defaulting to "unknown", is handed to the media picker.
        val sourceScreenName = arguments?.getString(Text2ImageActivity.SOURCE_NAME_KEY) ?: "unknown"
        photoLoader.setSourceScreenName(sourceScreenName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_additional_texture_options, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // EventBus and the action tracker are detached with the view. Clearing the adapter
        // releases the destroyed RecyclerView from the adapters, which live on as fields.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        EventBus.getDefault().unregister(this)
        ActionTracker2.obtain().setListener(null)
        recyclerView.adapter = null
        callbacks = null
        navigationListener = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        if (itemsBrowse.itemList.isEmpty) {
            return
        }
        val packId = event.packId
        val pack = AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().getPack(packId)
        val contentType = when {
            categoryTexture.isSelected -> 5
            categoryBrowse.isSelected -> 7
            else -> return
        }
        if (pack.type != contentType) {
            return
        }
        // A pack already listed has its row redrawn, with the event as payload. A new pack is
        // inserted.
        val position = itemsBrowse.findPosition { it.pack.packId == packId }
        if (position == -1) {
            // New packs go before the first installed one
            val installedIndex = itemsBrowse.itemList.items.indexOfFirst { it.pack.isInstalled }
            // Example: rows [uninstalled, uninstalled, installed] put the new pack at index 2.
            // With no installed rows it goes at the end.
            val insertPosition = if (installedIndex == -1) itemsBrowse.adapterItemCount else installedIndex
            itemsBrowse.add(insertPosition, AddonAdapterItem(pack!!))
        } else {
            combinedAdapter.notifyAdapterItemChanged(itemsBrowse.getGlobalPosition(position), event)
        }
        // For event type 3, a pending pack dialog is dismissed and the pack opens if it is
        // installed. Without a pending dialog, the add-on rows of a purchased pack are rebuilt
        // while the overview is open.
        if (event.type == 3) {
            if (packDownloadPending) {
                packContentDialog?.let {
                    it.dismiss()
                    packContentDialog = null
                }
                packDownloadPending = false
                if (pack.isInstalled) {
                    loadPack(packId)
                }
            } else if (AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().isPurchasedPack(packId) && !isInsidePack()) {
                refreshBrowseItems()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both states are stored as Parcelables and read back in onViewCreated.
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", savedState)
        outState.putParcelable("NEW_STATE_KEY", currentState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The states are restored before initComponent, which relies on isStateRestored to keep
        // them rather than reading the clone area again.
        if (savedInstanceState != null) {
            setStateRestored(true)
            savedState = savedInstanceState.getParcelable<State>("OLD_STATE_KEY")!!
            currentState = savedInstanceState.getParcelable<State>("NEW_STATE_KEY")!!
        }

        bindCategoryViews(view)

        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        // The Pixabay tab is hidden when the remote config turns Pixabay off.
        categoryPixabay.visibility = if (!remoteConfig.isUsePixabay) View.GONE else View.VISIBLE

        getColorPicker = activity?.findViewById(R.id.color_picker)
        categoriesContainer = view.findViewById(R.id.categories)
        recyclerViewContainer = view.findViewById(R.id.pack_content_recycler)
        pixabayFragmentContainer = view.findViewById(R.id.pixabay_fragment_container)

        // Order matters: the component and the adapter listeners must exist before setupFromState
        // fills a list and applies textures. Registering with EventBus comes last, so download
        // events never find an empty setup.
        initComponent()
        setupCombinedAdapter()
        setupGradientAdapter()
        registerGradientResultListener()
        configureRecyclerView()
        setupFromState()
        EventBus.getDefault().register(this)
    }

    /**
     * The categories, list and palette return. A confirmed color joins the custom colors and its
     * change is committed. A cancelled pick reapplies the palette's selection.
     */
    override fun onPickerClosed(isColorApplied: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerController.setVisible(true)
        updateRecyclerWidth()
        if (isColorApplied) {
            colorPickerController.addCustomColor(getColorPicker!!.color)
            colorPickerController.refresh()
            commitChange()
        } else {
            applySelectedColor()
        }
    }

    override fun onImageSelected(imageTag: String, imageItem: ImageItem) {
        // Early-return for already-selected images.
        if (currentState.textureId == TextureRepository.toRemoteId(imageItem.id)) {
            applyAndClose()
            return
        }

        // Try the cached image first; on failure it is loaded again with progress shown
        Glide.with(this)
            .asBitmap()
            .load(imageItem.imageUrl)
            .onlyRetrieveFromCache(true)
            .apply(ImageRequestOptions.create())
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    viewLifecycleOwner.lifecycleScope.launch {
                        loadPixabayImage(imageItem, imageTag)
                    }
                    // Both listener methods return true, so Glide treats the result as handled
                    // here. A cache miss then starts loadPixabayImage, which downloads with
                    // progress shown.
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    lifecycleScope.launch {
                        saveAndShowBitmap(resource!!, imageTag, imageItem.id)
                    }
                    return true
                }
            })
            .submit()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        super.onProgressChanged(scrollBar)
        // The bar's progress is offset by 50 from alphaToProgress, so the 50 is added back before
        // conversion. The alpha updates both the state and the clone area while dragging.
        val cloneAlpha = ColorUtils.floatProgressToAlpha(scrollBar.progressFloat + 50)
        currentState = currentState.copy(cloneAlpha = cloneAlpha)
        getComponent()?.setCloneAlpha(cloneAlpha)
    }

    companion object {

        @JvmStatic
        fun create(is3dEffectActivity: Boolean, sourceScreenName: String): CloneBackgroundOptionsFragment {
            return CloneBackgroundOptionsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("ARG_IS_3D_EFFECT_ACTIVITY", is3dEffectActivity)
                    putString(Text2ImageActivity.SOURCE_NAME_KEY, sourceScreenName)
                }
            }
        }

        @Parcelize
        private data class State(
            val color: Int = -1,
            val textureId: Int = -1,
            val pixabayTag: String = "",
            val cloneAlpha: Int = 0
        ) : Parcelable
    }
}
