/*
 * Lets the user pick the background of a DraggableLayout collage as a blur level, a solid colour,
 * a texture from a pack, a picked photo, a gradient or a Pixabay image, and previews each choice
 * on the layout right away. Two State snapshots drive it: currentState follows every preview,
 * while savedState holds the last confirmed choice. confirmSelection copies current into saved and
 * stores it in preferences, and onBackPressed writes saved back onto the layout. The category tabs
 * swap one shared RecyclerView between a combined category/pack/texture adapter and a gradient
 * adapter, or show the colour panel or the Pixabay gallery instead. Layout edits are wrapped in
 * beginChange/commitChange pairs, and EventBus download events keep the pack list current.
 */
package com.ixlevia.telmelix.visual.fragment

import timber.log.Timber
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.mikepenz.fastadapter.FastAdapter
import org.greenrobot.eventbus.EventBus
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.GradientTexture
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.ContentRepository
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.ListUtils
import com.ixlevia.telmelix.utils.PhotoPickerLauncher
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogEdit
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogOptions
import com.ixlevia.telmelix.visual.components.gradient.GradientListHelper
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.belnebex.utils.AspectRatio
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.PixabayGalleryFragment
import com.ixlevia.pixabay.PxbEvent
import com.ixlevia.pixabay.PxbListener

import app.adapters.AddonAdapterItem
import app.adapters.ContentTypeItem
import app.adapters.IconItem
import adapters.MiniatureBaseItem
import app.adapters.MiniatureItem
import adapters.MiniaturePreviewItem
import app.adapters.ModelImageItem
import app.adapters.ResourceImageItem
import app.adapters.TintedIconItem
import ui.geometry.DownloadEvent
import extensions.containsIdentifier
import extensions.findPosition
import extensions.setItemsIfChanged
import app.packs.BasePackManager
import app.glide.bitmap.ShimmerPlaceholder
import app.cache.ActionTracker2
import app.cache.EffectTracker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import listeners.CloseListener
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.EditorCallbacks
import callbacks.OptionsCallbacks
import listeners.TextureApplyListener

/**
 * Serves as its own listener for the colour panel, the full-screen colour picker, the
 * custom-colour host, the item menus and the Pixabay gallery. Every callback ends up changing
 * currentState and the component layout.
 */
class CollageBackgroundOptionsFragment :
    BaseOptionsFragment2<DraggableLayout>(),
    ColorEventListener,
    ColorPickerCallback,
    OnItemClickListener,
    ColorPickerPanel.ColorPickerListener,
    ColorChangeHost.ColorChangeListener,
    PxbListener {

    /**
     * Pack tiles for the selected tab, filled only at the root of the list and cleared while a
     * pack is open.
     */
    private val packItems = ItemAdapter<AddonAdapterItem>()
    /**
     * Holds the leading entries of the list: the add-ons, browse and favourites entries at the
     * root, or the single back item inside a pack.
     */
    private val categoryItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Miniatures of the open pack, or of the default textures at the root.
     */
    private val textureItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Joins the three item adapters in the order categories, packs, textures, so global positions
     * count categories first. Positions of pack items must be mapped with getGlobalPosition before
     * the combined adapter is notified.
     */
    private val combinedAdapter = FastAdapter.with(listOf(categoryItems, packItems, textureItems)).apply { setHasStableIds(false) }
    private val gradientItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Shown in the same RecyclerView as combinedAdapter. setupGradientPicker and loadPack each
     * attach their adapter whenever they run.
     */
    private val gradientAdapter = FastAdapter.with(gradientItems)

    /**
     * Set while loadPixabayImage waits for the network, so a second tap starts no parallel
     * download.
     */
    private var isImageLoading: Boolean = false

    // -100 is the favorites pack, 0 is the list of packs
    private var currentPackId: Int = 0
    /**
     * True from onDialogShown to onDialogDismissed of the pack content dialog. onDownloadEvent
     * reads it to close that dialog and open the pack once the download completes.
     */
    private var isPackDialogPending: Boolean = false

    // pack of the gradients shown in the gradient list, 0 is the list of gradient packs
    private var gradientPackId: Int = 0
    /**
     * Comes from the arguments on every onCreate. When true, back keeps the preview instead of
     * reverting it, confirm writes no preferences, the palettes are kept on destroy and the blur
     * tab is shown.
     */
    private var noCropMode: Boolean = false

    /**
     * Exactly one of these tabs is selected at a time through updateCategorySelection. Many
     * methods read isSelected to learn which list or panel is active.
     */
    private lateinit var categoryBlur: View
    private lateinit var categoryColor: View
    private lateinit var categoryTexture: View
    private lateinit var categoryBrowse: View
    private lateinit var categoryGradient: View
    private lateinit var categoryPixabay: View

    /**
     * The content_frame view that the colour panel is aligned to. It is hidden only in blur mode
     * and while the colour picker is open.
     */
    private lateinit var recyclerViewContainer: ViewGroup

    /**
     * Hidden while the full-screen picker or the custom colour editor is open, and shown again
     * when they close.
     */
    private lateinit var categoriesContainer: ViewGroup

    /**
     * Receives the PixabayGalleryFragment child. Its visibility tells onBackPressed whether the
     * gallery gets the back press first.
     */
    private lateinit var pixabayFragmentContainer: FrameLayout

    /**
     * Created anew by fillBottomBarForTexture. Other bar layouts remove the view from the bar, so
     * writes through this reference may reach a detached view.
     */
    private var addFavoritesButton: View? = null
    private var menuButton: View? = null

    private var packDialog: PackContentDialog? = null
    /**
     * Taken from the activity layout in onViewCreated, so it stays null if the activity has no
     * view with that id.
     */
    private var colorPicker: ColorPickerLayout? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The picker's colour is mirrored into the panel first and then handled like a palette tap.
     */
    override fun onColorPicked(color: Int) {
        optionsPanel.setPickedColor(color)
        onColorSelected(color)
    }

    override fun onColorChanged(color: Int) {
        onColorSelected(color)
    }

    /**
     * Live preview of the choice. A textureId of -1 means a plain colour or blur, and pixabayTag
     * is only filled for Pixabay textures.
     */
    private var currentState = State()
    /**
     * The last confirmed choice. onBackPressed restores it and onSaveInstanceState stores it next
     * to currentState.
     */
    private var savedState = State()

    private var editorCallbacks: EditorCallbacks? = null
    private var closeListener: CloseListener? = null
    private var blurListener: OptionsCallbacks? = null

    /**
     * Bound lazily to the host activity, since activity is only known after attach.
     */
    private val packDialogHelper by lazy { BasePackManager.attach(activity) }

    /**
     * Built on first access from the inflated view, so it must not be touched before onCreateView
     * has returned. Its background uses a colour from a theme attribute, and this fragment
     * receives its colour events.
     */
    private val optionsPanel by lazy {
        ColorPickerController(activity, panelLayoutParams(), this, view as ViewGroup, false).apply {
            setBackgroundColor(ThemeUtils.getAttributeColor(this@CollageBackgroundOptionsFragment.context, 2130968940))
            setColorListener(this@CollageBackgroundOptionsFragment)
        }
    }

    /** The colour panel lies over the list's container, under the category tabs. */
    private fun panelLayoutParams() = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
        addRule(RelativeLayout.ALIGN_TOP, R.id.content_frame)
        addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_frame)
    }

    /**
     * Created as a property so it exists from construction. The pick callback uses only the first
     * returned URI and ignores an empty result.
     */
    private val photoPicker = PhotoPickerLauncher(
        this,
        ImagePickRequest(this, 114) { uris ->
            if (uris.isNotEmpty()) addTexture(uris.first())
        },
        false,
        "CollageBackgroundOptions"
    )

    /**
     * Each host interface is optional. When the activity lacks one, the field stays null and every
     * call through it is skipped by the safe call.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditorCallbacks) editorCallbacks = context
        if (context is CloseListener) closeListener = context
        if (context is OptionsCallbacks) blurListener = context
    }

    /**
     * Blur mode and blur level come from the arguments only on a fresh start. After recreation
     * both states are read from the bundle in onViewCreated. noCropMode is not in the bundle, so
     * it is read from the arguments every time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            savedState = savedState.copy(
                isBlurMode = arguments?.get(BLUR_MODE_KEY) as? Boolean ?: false,
                blurLevel = arguments?.get(BLUR_LEVEL_KEY) as? Int ?: 0
            )
        }
        noCropMode = arguments?.get(NO_CROP_MODE_KEY) as? Boolean ?: false
        if (noCropMode) {
            photoPicker.setSourceScreenName("NoCrop")
        }
    }

    /**
     * Unwinds one layer per press: the Pixabay gallery, then the colour picker, then the custom
     * colour editor, then an open gradient or texture pack. Only when none of these is open does
     * it revert the layout and return true. Every inner step returns false and leaves the fragment
     * open.
     */
    override fun onBackPressed(): Boolean {
        if (pixabayFragmentContainer.visibility == View.VISIBLE) {
            val pixabayFragment = findPixabayFragment()
            // The gallery's own result decides whether the press stops here. When it returns true,
            // the checks below still run.
            if (pixabayFragment != null && !pixabayFragment.onBackPressed()) {
                return false
            }
        }
        // Closing with false discards the picked colour. The panel is restored first so it takes
        // back its normal layout.
        if (colorPicker?.isPickerActive()!!) {
            optionsPanel.restoreAfterColorPicker()
            colorPicker?.closePicker(false)
            updateOptionsPanel()
        } else if (optionsPanel.isCustomColorEditing()) {
            optionsPanel.cancelCustomColor()
            updateOptionsPanel()
        } else if (categoryGradient.isSelected && gradientItems.getAdapterPosition(2131362122L) != -1) {
            setupGradientPicker(0, currentState.textureId)
        } else {
            // Inside a texture or browse pack, back only returns to the pack list.
            if ((categoryBrowse.isSelected || categoryTexture.isSelected) && categoryItems.getAdapterPosition(2131362122L) != -1) {
                loadPack(0)
                return false
            }

            // Reverts the layout only if the preview differs from the confirmed state. In no-crop
            // mode the preview is kept.
            if (!noCropMode && currentState != savedState) {
                val draggableLayout = component
                if (draggableLayout != null) {
                    // A saved texture id of -1 means the confirmed background was a colour, which
                    // is restored in the else branch.
                    if (savedState.textureId != -1) {
                        // The confirmed texture is a custom image, so the textures on the layout
                        // are cleared before it is set again. If only the preview was a custom
                        // image, its background view is removed and the background reset instead.
                        if (TextureRepository.isCustomId(savedState.textureId)) {
                            draggableLayout.clearTextures()
                        } else if (TextureRepository.isCustomId(currentState.textureId)) {
                            draggableLayout.detachBackgroundView()
                            draggableLayout.resetBackground()
                        }

                        // The id is passed through resolveId before it is stored and applied, so
                        // savedState ends up holding the resolved id.
                        savedState = savedState.copy(textureId = TextureRepository.resolveId(savedState.textureId))
                        draggableLayout.setTextureById(savedState.textureId)

                        // Tells the host about an image background only when the aspect ratio
                        // follows that image, as isCustomBackground checks.
                        if (isCustomBackground(savedState.textureId)) {
                            (requireContext() as? TextureApplyListener)?.onTextureApplied()
                        }
                    } else {
                        // A custom image preview has to be removed before the confirmed colour is
                        // drawn again.
                        if (TextureRepository.isCustomId(currentState.textureId)) {
                            draggableLayout.detachBackgroundView()
                            draggableLayout.resetBackground()
                        }

                        draggableLayout.textureId = savedState.textureId
                        draggableLayout.setBgColor(savedState.color)
                    }
                }
            }

            // After the revert both states are equal, so a second back press finds nothing left to
            // undo.
            if (!noCropMode) {
                currentState = savedState.copy()
            }

            return true
        }
        return false
    }

    /**
     * The change is opened before the base class handles the touch, so every slider step of one
     * drag lands in a single change.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        super.onProgressChanged(scrollBar)
        // Each step is stored and sent to the host at once, so the blur preview follows the thumb.
        currentState = currentState.copy(blurLevel = scrollBar.progress)
        blurListener?.onBlurLevelChanged(currentState.blurLevel)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        // Closes the change opened in onStartTrackingTouch after the base class has handled the
        // release.
        commitChange()
    }

    /**
     * Sends taps on the category tabs, the bottom bar buttons and the Pixabay logo to their
     * handlers.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.color_button -> onSelectedColorClick()
            R.id.bottom_bar_apply_button -> confirmSelection()
            R.id.bottom_bar_color_picker -> openColorPicker()
            R.id.bottom_bar_cross_button -> activity?.onBackPressed()
            R.id.bottom_bar_favorite_button -> toggleFavorite()
            R.id.bottom_bar_menu -> showTextureMenu(currentState.textureId)
            R.id.pixabay_icon -> {
                // Opens the Pixabay site in whatever app handles ACTION_VIEW.
                val intent = Intent(Intent.ACTION_VIEW, "https://pixabay.com".toUri())
                startActivity(intent)
            }
            R.id.category_blur -> showBlurSliders()
            R.id.category_browse -> showBrowse()
            R.id.category_color -> showColorPanel()
            R.id.category_gradient -> showGradientPicker()
            R.id.category_pixabay -> showPixabayPicker()
            R.id.category_texture -> showTextures()
        }
    }

    /**
     * Menu actions from showTextureMenu. After one or all textures are removed, the default
     * texture is applied and the pack list is rebuilt.
     */
    override fun onItemClick(view: View, id: Long) {
        when (id.toInt()) {
            R.id.remove -> removeTexture(currentState.textureId) { restoreDefaultTexture() }
            R.id.remove_all -> removeAllTextures { restoreDefaultTexture() }
        }
    }

    /**
     * Only selects the item, with no select event, and honours the item's selectable flag.
     * Scrolling is left to the callers.
     */
    private fun scrollAdapterTo(adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>, id: Long) {
        adapter.getSelectExtension().selectByIdentifier(id, false, true)
    }

    /**
     * Falls back to the root list once the favourites pack is empty, so the user is not left in a
     * pack with no items.
     */
    private fun resetPackSelection() {
        if (currentPackId == -100 && !TextureRepository.getInstance().hasFavorites()) {
            currentPackId = 0
        }
        loadPack(currentPackId)
    }

    /**
     * Flips the favourite flag of the current texture and keeps the list in step. In the
     * favourites pack the list is rebuilt or left when it empties. At the root the category row is
     * rebuilt so the favourites entry appears or disappears.
     */
    private fun toggleFavorite() {
        val texture = TextureRepository.getInstance().getTexture(currentState.textureId)
        val isFavorite: Boolean
        if (texture.isFavorite) {
            texture.removeFromFavorite()
            isFavorite = false
            if (!TextureRepository.getInstance().hasFavorites()) {
                when (currentPackId) {
                    -100 -> loadPack(0)
                    // Content type 7 is the one loadPack uses for the browse tab, the only tab
                    // whose root shows a favourites entry.
                    0 -> categoryItems.set(buildCategoryItems(7))
                }
            } else if (currentPackId == -100) {
                loadPack(-100)
            }
        } else {
            texture.addToFavorite()
            when (currentPackId) {
                -100 -> loadPack(currentPackId)
                0 -> categoryItems.set(buildCategoryItems(7))
            }
            isFavorite = true
        }

        addFavoritesButton?.isSelected = isFavorite
        AppToast.show(
            bottomBar,
            if (isFavorite) R.string.added_to_favorite else R.string.removed_from_favorite,
            duration = AppToast.Duration.SHORT
        )
    }

    /**
     * Handles results from the gradient dialogs by action code. Code 0 applies a new gradient and
     * shows it in the custom pack. Code 1 refreshes an edited gradient. Code 2 deletes one and
     * moves the selection. Code 3 opens the editor for the given id. A missing action defaults to
     * -1 and matches no branch.
     */
    private fun registerGradientResultListener() {
        childFragmentManager.setFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG", this) { _, bundle ->
            val gradientId = bundle.getInt("RESULT_KEY_GRADIENT_ID")
            val actionId = bundle.getInt("RESULT_KEY_GRADIENT_ACTION", -1)
            when (actionId) {
                0 -> {
                    GradientListHelper.deselectAll(gradientAdapter)
                    val gradientTexture = GradientManager.getInstance().getGradientTexture(gradientId)
                    onNewTextureSelected(gradientTexture, resetBar = true)

                    // 1000 is the pack of custom gradients
                    if (gradientPackId == 1000) {
                        GradientListHelper.addGradient(
                            ModelImageItem(gradientTexture!!, itemSize),
                            gradientItems,
                            gradientAdapter,
                            recyclerView
                        )
                    } else setupGradientPicker(1000, gradientId)
                }
                1 -> {
                    GradientListHelper.refreshGradient(gradientId, gradientAdapter)
                    onNewTextureSelected(GradientManager.getInstance().getGradientTexture(gradientId), resetBar = true)
                }
                2 -> {
                    val newGradientId = GradientListHelper.removeGradient(gradientId, gradientItems, gradientAdapter, recyclerView)
                    // A positive id comes back only when a neighbour remains to select. When no
                    // custom gradient is left, a fixed built-in gradient is applied and the list
                    // returns to the gradient packs.
                    if (newGradientId > 0 && GradientManager.getInstance().getCustomGradientCount() > 0) {
                        onNewTextureSelected(GradientManager.getInstance().getGradientTexture(newGradientId), resetBar = true)
                    } else {
                        onNewTextureSelected(GradientManager.getInstance().getGradientTexture(100001230), resetBar = true)
                        setupGradientPicker(0, 100001230)
                    }
                }
                3 -> {
                    GradientDialogEdit.show(childFragmentManager, gradientId)
                }
            }
        }
    }

    /**
     * Turns a picked photo into a texture. The file is read on the IO dispatcher and the rest runs
     * on the main thread. findOrAddPath reuses an existing entry for the same path, and the
     * texture is marked as last used.
     */
    private fun addTexture(uri: Uri) {
        progressDialog.show(requireActivity())
        // Runs in the view's lifecycle scope, so the work is cancelled if the view is destroyed
        // before the file is read.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val photoPath = withContext(Dispatchers.IO) { PhotoPath.create(requireContext(), uri) }
            val textureId = TextureRepository.getInstance().findOrAddPath(photoPath)
            TextureRepository.touchLastUsed(textureId)

            currentState = currentState.copy(textureId = textureId, isBlurMode = false)
            applyLayoutTexture(textureId)
            // Rebuilds the list so the new texture shows up and is selected.
            resetPackSelection()

            progressDialog.dismiss()
        }
    }

    /**
     * Shows gradient pack defaultGradientType, where 0 is the list of packs, and selects
     * defaultGradientId. At the list of packs a gradient id is replaced by its positive pack id,
     * so the pack tile is highlighted. For example, a gradient of pack 3 selects the tile with
     * identifier 3.
     */
    private fun setupGradientPicker(defaultGradientType: Int, defaultGradientId: Int) {
        gradientPackId = defaultGradientType
        gradientItems.set(buildPackItems(defaultGradientType))
        recyclerView.adapter = gradientAdapter
        var gradientId = defaultGradientId
        if (defaultGradientType == 0) {
            val packId = GradientManager.getInstance().getGradientType(gradientId)
            if (packId > 0) {
                gradientId = packId
            }
        }
        val identifier = gradientId.toLong()
        gradientAdapter.getSelectExtension().selectByIdentifier(identifier, false, false)
        recyclerView.scrollToPosition(gradientItems.getAdapterPosition(identifier))
        recyclerView.isVisible = true
    }

    /**
     * Single selection. Tapping the already selected gradient opens the options dialog for a
     * custom gradient or the editor for a built-in one. The pre-click listener then returns true
     * and the normal click is skipped.
     */
    private fun setupGradientAdapter() {
        val selectExtension = gradientAdapter.getSelectExtension()
        selectExtension.isSelectable = true
        selectExtension.multiSelect = false
        gradientAdapter.onPreClickListener = { _, _, item, _ ->
            if (item is ModelImageItem && item.isSelected) {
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
        // The back item returns to the pack list, a gradient tile applies that gradient, and a
        // pack tile opens that pack. Returning false lets the select extension mark the tapped
        // item.
        gradientAdapter.onClickListener = { _, _, item, _ ->
            if (item is TintedIconItem) {
                setupGradientPicker(0, currentState.textureId)
            } else if (item is ModelImageItem) {
                val gradientTexture = GradientManager.getInstance().getGradientTexture(item.miniature.id)
                onNewTextureSelected(gradientTexture, resetBar = true)
            } else if (item is ResourceImageItem) setupGradientPicker(item.miniature.id, currentState.textureId)
            false
        }
    }

    /**
     * Single selection over categories, packs and textures. Tapping a miniature that is already
     * selected confirms it instead of selecting it again.
     */
    private fun setupTextureAdapter() {
        val selectExtension = combinedAdapter.getSelectExtension()
        selectExtension.isSelectable = true
        selectExtension.multiSelect = false
        combinedAdapter.onPreClickListener = { _, _, item, _ ->
            if (item.isSelected && (item is MiniaturePreviewItem || item is MiniatureItem)) {
                confirmSelection()
                true
            } else false
        }

        combinedAdapter.onClickListener = { _, _, item, position ->
            if (item is ContentTypeItem) {
                // applyItem returns whether the entry changed, and only then is its row redrawn
                // before the add-ons tab opens. The tab number depends on whether the browse tab
                // is active.
                if (ContentTypeItem.applyItem(item)) combinedAdapter.notifyItemChanged(position)
                baseActivity?.openAddOnsTab(if (categoryBrowse.isSelected) 1200 else 300)
            } else if (item is IconItem) {
                val id = item.identifier.toInt()
                // The browse entry opens the photo picker, and the favourites entry opens the
                // favourites pack, which uses id -100.
                if (id == ContentItemIds.browseItemId()) photoPicker.showMediaPicker()
                else if (id == ContentItemIds.favoriteItemId()) loadPack(-100)
            } else if (item is TintedIconItem) {
                loadPack(0)
            } else if (item is AddonAdapterItem) {
                // The pack tile is selected by hand before opening, because opening may show a
                // dialog instead of a new list.
                combinedAdapter.getSelectExtension().select(item, false)
                onPackSelected(item.pack)
            } else if (item is MiniatureBaseItem) {
                onNewTextureSelected(TextureRepository.getInstance().getTexture(item.miniature.id))
            }
            false
        }
    }

    /**
     * Applies a texture or gradient as one change. A null miniature or a missing layout returns
     * before beginChange, so no change is left open. A non-image texture first removes any
     * background image view, and an image texture selects its background view on the layout.
     */
    private fun onNewTextureSelected(miniature: Miniature?, resetBar: Boolean = false) {
        if (miniature == null) return
        val textureId = miniature.id
        val tempLayout = component ?: return

        beginChange()

        currentState = currentState.copy(textureId = textureId, isBlurMode = false)

        val isBackgroundImage = TextureRepository.isCustomId(currentState.textureId)
        if (!isBackgroundImage && tempLayout.hasBackgroundView()) tempLayout.detachBackgroundView()

        tempLayout.setTextureById(currentState.textureId)
        if (isBackgroundImage && tempLayout.backgroundView != null) {
            if (!tempLayout.backgroundView!!.isSelected) tempLayout.setSelected(tempLayout.backgroundView)
        }

        if (isCustomBackground(currentState.textureId)) (context as? TextureApplyListener)?.onTextureApplied()

        fillBottomBarForTexture(resetBar)
        commitChange()
    }

    /**
     * Always rebuilds the bar from scratch, because other panels replace its views. The menu is
     * shown only at the browse root and enabled only when the preferences record custom textures.
     * The favourite toggle is shown only for custom textures in the browse tab outside no-crop
     * mode.
     */
    private fun fillBottomBarForTexture(resetBar: Boolean = false) {
        bottomBar.removeAllViews()
        menuButton = bottomBar.addMenuButton()
        addFavoritesButton = bottomBar.addFavoritesButton(false)

        // The edit button for gradients is added only when the caller passes resetBar, as the
        // gradient paths do.
        if (resetBar) bottomBar.addEditButton { v -> openGradientEditor(v) }

        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()

        setMenuButtonVisible(categoryBrowse.isSelected && !isBackCategoryShown())
        setMenuButtonEnabled(AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0)

        setFavoriteButtonVisible(!noCropMode && categoryBrowse.isSelected && TextureRepository.isCustomId(currentState.textureId))
        setFavoriteSelected(isFavoriteTexture(currentState.textureId))
    }

    private fun openGradientEditor(v: View) {
        GradientDialogEdit.show(childFragmentManager, -1)
    }

    // -4 is the aspect ratio that follows the background image
    private fun isCustomBackground(textureId: Int): Boolean {
        return TextureRepository.isCustomId(textureId) && AspectRatio.getInstance().getRatioId() == -4
    }

    /**
     * Only local custom textures can be favourites. Remote ids and textures missing from the
     * repository count as not favourite.
     */
    private fun isFavoriteTexture(textureId: Int): Boolean {
        if (!TextureRepository.isRemoteId(textureId) && TextureRepository.isCustomId(textureId)) {
            val texture = TextureRepository.getInstance().getTexture(textureId)
            if (texture != null && texture.isFavorite) return true
        }
        return false
    }

    private fun setFavoriteSelected(selected: Boolean) {
        addFavoritesButton?.isSelected = selected
    }

    private fun setFavoriteButtonVisible(visible: Boolean) {
        addFavoritesButton?.isVisible = visible
    }

    private fun setMenuButtonEnabled(enabled: Boolean) {
        menuButton?.isEnabled = enabled
    }

    private fun setMenuButtonVisible(visible: Boolean) {
        menuButton?.isVisible = visible
    }

    /**
     * Opens the colour panel on the given colour. The beginChange here stays open until the next
     * palette tap, whose onColorSelected first commits it.
     */
    private fun showColorPicker(color: Int) {
        val dtRailColor = optionsPanel.paletteView
        if (!noCropMode) dtRailColor.clearSelectedPalette()
        dtRailColor.addColorListener(this)
        dtRailColor.selectedColor = color
        optionsPanel.setVisible(true)
        optionsPanel.show()
        beginChange()
    }

    /**
     * Shows the texture tab. The layout gets the current texture again if it is still known, and
     * the list opens on that texture's pack only for a non-custom texture whose pack was
     * purchased. Otherwise the root list is shown.
     */
    private fun showTextures() {
        pixabayFragmentContainer.isVisible = false
        recyclerViewContainer.isVisible = true
        optionsPanel.setVisible(false)
        updateCategorySelection(R.id.category_texture)

        val textureId = currentState.textureId
        if (textureId != -1 && TextureRepository.isKnownId(textureId)) {
            applyLayoutTexture(textureId)
        }
        val texture = TextureRepository.getInstance().getTexture(textureId)
        val packId = texture?.packId ?: 0
        if (packId > 0 && !TextureRepository.isCustomId(textureId)
            && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)
        ) {
            loadPack(packId)
        } else loadPack(0)
    }

    /**
     * Looks the gallery up by tag, so the same instance is reused across tab switches. Returns
     * null once the fragment is detached.
     */
    private fun findPixabayFragment(): PixabayGalleryFragment? {
        if (!isAdded) return null
        return childFragmentManager.findFragmentByTag("PixabayGalleryFragment") as? PixabayGalleryFragment
    }

    /**
     * The gallery is created only on the first visit and reused after that, with the current
     * texture converted to a local image id so it is marked. The bottom bar depends on whether the
     * gallery has its own back stack open.
     */
    private fun showPixabayPicker() {
        pixabayFragmentContainer.isVisible = true
        recyclerView.isVisible = false
        recyclerViewContainer.isVisible = true
        optionsPanel.setVisible(false)

        val textureId = currentState.textureId
        if (textureId != -1 && TextureRepository.isKnownId(textureId)) {
            applyLayoutTexture(textureId)
        }

        val pixabayFragment = findPixabayFragment()
        val pixabayImageId = TextureRepository.toLocalId(textureId)
        if (pixabayFragment == null) {
            // Maps each content pack id to its display name for the gallery.
            val pixabayTagsMap = HashMap(ContentRepository.getInstance().packs.associateBy({ it.id }, { it.getDisplayName() }))
            val newFragment = PixabayGalleryFragment.newInstance(
                "YOUR_PIXABAY_API_KEY",
                pixabayTagsMap,
                spanCount,
                R.drawable.ic_back_button,
                R.drawable.pic_empty,
                R.drawable.ic_apply,
                R.color.pixabay_back_icon_tint,
                pixabayImageId,
                AppCore.getThemeId()
            )
            childFragmentManager.beginTransaction().add(R.id.pixabayGalleryFragment, newFragment, "PixabayGalleryFragment").commit()
            showPixabayBottomBar()
        } else {
            pixabayFragment.selectImage(pixabayImageId)
            if (pixabayFragment.childFragmentManager.backStackEntryCount > 0) {
                showSimpleBottomBar()
            } else {
                showPixabayBottomBar()
            }
        }

        updateCategorySelection(R.id.category_pixabay)

        adjustRecyclerHeight()
    }

    /**
     * Puts the Pixabay logo between spacers, left of the apply button. The first spacer has zero
     * width and the bar's height, so the bar keeps its height.
     */
    private fun showPixabayBottomBar() {
        bottomBar.removeAllViews()
        val height = bottomBar.resources.getDimensionPixelSize(R.dimen.bottom_bar_height)
        val logoWidth = bottomBar.resources.getDimensionPixelSize(R.dimen.bottom_bar_logo_width)

        bottomBar.addEmptyLayout(0, height)
        bottomBar.addEmptyLayout(View.generateViewId())
        bottomBar.addSizedImageView(
            R.id.pixabay_icon,
            R.drawable.pixabay_logo,
            logoWidth,
            height
        )
        bottomBar.addEmptyLayout(View.generateViewId())
        bottomBar.addApplyButton()
    }

    /**
     * setItemsIfChanged leaves the list alone when nothing differs, so selection and scroll
     * survive a refresh.
     */
    private fun updatePackItems() {
        val contentType = if (categoryBrowse.isSelected) 7 else 5
        packItems.setItemsIfChanged(loadPackItems(contentType))
    }

    private fun updateCategoryItems() {
        val contentType = if (categoryBrowse.isSelected) 7 else 5
        categoryItems.setItemsIfChanged(buildCategoryItems(contentType))
    }

    /**
     * Returns at most three packs that are not installed, in the order of ListUtils.sortPacks
     * using the dependent ids, followed by every installed pack in the manager's order. For
     * example, 5 uninstalled and 2 installed packs give 3 + 2 = 5 tiles.
     */
    private fun loadPackItems(contentType: Int): List<AddonAdapterItem> {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()

        val packs = packManager.getPacksOfType(contentType)
        val installedPacks = packs.filter { it.isInstalled }
        val notInstalledPacks = packs.filter { !it.isInstalled }

        // фильтруем, чтобы первыми были не установленные паки
        val filteredPacks = ListUtils.sortPacks(notInstalledPacks, packManager.getDependentIds(contentType))
        val items = ArrayList<AddonAdapterItem>()
        items.addAll(filteredPacks.take(3).map { AddonAdapterItem(it) })
        if (installedPacks.isNotEmpty()) {
            items.addAll(packs.asSequence().filter { it.isInstalled }.map { AddonAdapterItem(it) })
        }
        return items
    }

    /**
     * The add-ons entry is always first. Content type 7 adds the browse entry, and the favourites
     * entry appears only while the browse tab is selected and favourites exist, whatever type is
     * passed.
     */
    private fun buildCategoryItems(contentType: Int): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>(
            ContentTypeItem(ContentItemIds.addOnsItemId(), contentType)
        )
        if (contentType == 7) {
            items.add(IconItem(ContentItemIds.browseItemId(), R.drawable.ic_browse, R.string.browse, R.drawable.default_item_background))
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

    /**
     * A pack that is purchased and available in the store opens directly. Any other pack opens the
     * content dialog, whose callbacks keep isPackDialogPending and packDialog in step.
     */
    private fun onPackSelected(pack: PackItem<*>) {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        val id = pack.packId

        if (packManager.isPurchasedPack(id) && packManager.isPackAvailableInStore(id)) {
            packManager.notifyIdsUpdated(id)
            loadPack(id)
        } else {
            packDialogHelper.showPackContent(
                PackDownloadRequest(id, 1),
                0,
                object : BasePackManager.PackContentCallbackAdapter() {
                    override fun onDialogDismissed(dialog: PackContentDialog?) {
                        isPackDialogPending = false
                        packDialog = null
                    }

                    override fun onDialogShown(dialog: PackContentDialog) {
                        isPackDialogPending = true
                        packDialog = dialog
                    }
                }
            )
        }
    }

    /**
     * Runs on the main thread. It reacts only while a pack list is shown, and only to packs whose
     * content type matches the active tab: 5 for textures, 7 for browse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        if (packItems.adapterItems.isEmpty()) return

        val packId = event.packId
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)

        val selectedType = when {
            categoryTexture.isSelected -> 5
            categoryBrowse.isSelected -> 7
            else -> return
        }
        if (pack.contentType != selectedType) return

        val packItemPosition = packItems.findPosition { it.pack.packId == packId }
        if (packItemPosition == -1) {
            // new packs go before the installed ones
            var index = packItems.itemList.items.indexOfFirst { it.pack.isInstalled }
            if (index == -1) index = packItems.adapterItemCount
            packItems.add(index, AddonAdapterItem(pack))
        } else {
            // Passes the event as a payload, so only the tile's download state is redrawn instead
            // of the whole row.
            combinedAdapter.notifyAdapterItemChanged(packItems.getGlobalPosition(packItemPosition), event)
        }

        // For an event of type 3, an open pack dialog is closed and the pack opened if installed.
        // Without a dialog, the pack row is refreshed when the list is at its root.
        if (event.type == 3) {
            if (isPackDialogPending) {
                packDialog?.dismiss()
                packDialog = null
                isPackDialogPending = false

                if (pack.isInstalled) loadPack(packId)
            } else if (AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId) && !categoryItems.containsIdentifier(2131362122L)) {
                updatePackItems()
            }
        }
    }

    /**
     * Pixabay ids are mapped to -1 so they do not count as a gradient. The layout is redrawn only
     * for a real gradient that differs from the confirmed one, and the list opens on the pack of
     * the current gradient.
     */
    private fun showGradientPicker() {
        pixabayFragmentContainer.isVisible = false
        recyclerViewContainer.isVisible = true
        optionsPanel.setVisible(false)
        updateCategorySelection(R.id.category_gradient)
        val gradientId = if (TextureRepository.isRemoteId(currentState.textureId)) -1 else currentState.textureId
        if (gradientId != -1 && savedState.textureId != gradientId && GradientManager.isGradientId(gradientId)) {
            applyLayoutTexture(gradientId)
        }
        setupGradientPicker(GradientManager.getInstance().getGradientType(gradientId), gradientId)
        fillBottomBarForTexture(resetBar = true)
    }

    /**
     * Confirms the innermost open layer first, the picker and then the custom colour editor.
     * Otherwise the preview becomes savedState, is stored in preferences outside no-crop mode, and
     * the fragment closes by one of three routes.
     */
    private fun confirmSelection() {
        if (colorPicker?.isPickerActive()!!) {
            optionsPanel.restoreAfterColorPicker()
            colorPicker?.closePicker(true)
            updateOptionsPanel()
        } else if (optionsPanel.isCustomColorEditing()) {
            optionsPanel.confirmCustomColor()
            optionsPanel.refresh()
            updateOptionsPanel()
        } else {
            pixabayFragmentContainer.isVisible = false
            // Runs before the states are copied, so the Pixabay tag is attached while currentState
            // still holds it.
            updateAnalyticsTag()
            savedState = currentState.copy()
            if (!noCropMode) {
                AppCore.getPreferences().putInt("COLLAGE_BELNEBEX_TEXTURE_ID2", currentState.textureId)
                AppCore.getPreferences().putInt("COLLAGE_BELNEBEX_BACKGROUND_COLOR", currentState.color)
            }
            if (parentFragment != null) {
                closeFragment()
            } else if (closeListener != null) {
                if (categoryGradient.isSelected) {
                    setupGradientPicker(0, currentState.textureId)
                } else if (categoryBrowse.isSelected) {
                    loadPack(0)
                } else if (categoryTexture.isSelected) {
                    loadPack(0)
                }
                closeListener!!.onClose()
            } else {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * After a removal the current custom texture may be gone, so the first source texture is
     * applied instead. Non-custom textures stay as they are.
     */
    private fun restoreDefaultTexture() {
        if (TextureRepository.isCustomId(currentState.textureId)) {
            currentState = currentState.copy(textureId = TextureRepository.getSourceIds()[0])
            applyLayoutTexture(currentState.textureId)
        }
        resetPackSelection()
    }

    /**
     * With applyColor, the color from the picker layout is added to the custom colors, and the
     * update begun in openColorPicker is closed. Without it, the palette's current color is applied
     * again.
     */
    override fun onPickerClosed(applyColor: Boolean) {
        // Undoes the hiding and spacing from openColorPicker, so the tabs, list container and
        // panel come back at their normal size.
        categoriesContainer.isVisible = true
        recyclerViewContainer.isVisible = true
        setPanelSpacing(false)
        optionsPanel.setVisible(true)
        adjustRecyclerHeight()
        if (applyColor) {
            optionsPanel.addCustomColor(colorPicker!!.color)
            optionsPanel.refresh()
            commitChange()
        } else applySelectedColor()
    }

    /**
     * Entering blur clears the texture to -1 and reports the current level at once. When blur is
     * already active, only the views change. The bar becomes a slider that starts at the stored
     * level.
     */
    private fun showBlurSliders() {
        if (!currentState.isBlurMode) {
            currentState = currentState.copy(textureId = -1, isBlurMode = true)
            blurListener?.onBlurLevelChanged(currentState.blurLevel)
        }
        pixabayFragmentContainer.isVisible = false
        recyclerViewContainer.isVisible = false
        optionsPanel.setVisible(false)
        setPanelSpacing(false)
        updateCategorySelection(R.id.category_blur)
        resetBottomBar()
    }

    /**
     * Shows the browse tab. The layout gets the current texture only if it is a custom image, and
     * the list opens on its pack only when that pack is purchased.
     */
    private fun showBrowse() {
        pixabayFragmentContainer.isVisible = false
        recyclerViewContainer.isVisible = true
        updateCategorySelection(R.id.category_browse)
        val textureId = currentState.textureId
        if (textureId != -1 && TextureRepository.isCustomId(textureId)) {
            applyLayoutTexture(textureId)
        }
        optionsPanel.setVisible(false)
        val texture = TextureRepository.getInstance().getTexture(textureId)
        val packId = texture?.packId ?: 0
        if (packId > 0 && TextureRepository.isCustomId(textureId)
            && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)
        ) loadPack(packId)
        else loadPack(0)
    }

    /**
     * Lets the host read the preview's blur settings, even before they are confirmed.
     */
    fun getBlurLevel() = currentState.blurLevel

    fun isBlurMode() = currentState.isBlurMode

    // 2131362122 is the identifier of the "back" item shown inside a pack
    private fun isBackCategoryShown(): Boolean = categoryItems.containsIdentifier(2131362122L)

    /**
     * Sets every tab at once so exactly one stays selected.
     */
    private fun updateCategorySelection(selectedId: Int) {
        categoryBlur.isSelected = selectedId == R.id.category_blur
        categoryColor.isSelected = selectedId == R.id.category_color
        categoryTexture.isSelected = selectedId == R.id.category_texture
        categoryBrowse.isSelected = selectedId == R.id.category_browse
        categoryGradient.isSelected = selectedId == R.id.category_gradient
        categoryPixabay.isSelected = selectedId == R.id.category_pixabay
    }

    /**
     * Sizes the list container along the screen's long axis: the width in landscape, the height in
     * portrait. The params object is changed in place.
     */
    private fun adjustRecyclerHeight() {
        val params = recyclerViewContainer.layoutParams
        if (AppCore.isLandscape()) params.width = recyclerContainerSize()
        else params.height = recyclerContainerSize()
    }

    /**
     * Sets the height of guideline_2 to the panel width while the picker is open, or to 0
     * otherwise. The ConstraintSet is cloned from the live layout, so the other constraints stay
     * as they are.
     */
    private fun setPanelSpacing(enabled: Boolean) {
        val layout = view as? ConstraintLayout ?: return
        val margin = if (enabled) resources.getDimensionPixelSize(R.dimen.miniature_panel_width) else 0
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.constrainHeight(R.id.guideline_2, margin)
        constraintSet.applyTo(layout)
    }

    /**
     * Blur bar. The slider starts at the stored blur level, and its touch callbacks wrap each drag
     * in one change.
     */
    private fun resetBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addScrollBar(0, 0, currentState.blurLevel)
        bottomBar.addApplyButton()
    }

    private fun showSimpleBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * Bar for the full-screen picker. The cross triggers activity back, which reaches
     * onBackPressed and closes the picker without applying.
     */
    private fun fillBottomBarForColorPicker() {
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * Fills the combined list for pack packId: 0 is the root with categories and pack tiles, -100
     * the favourites, and any other value a real pack behind a back item. The browse tab lists
     * through buildTextureList and the texture tab through buildTextureItems. The adapter is
     * attached again each time, because the gradient picker may have replaced it.
     */
    private fun loadPack(packId: Int) {
        currentPackId = packId

        if (packId == 0) {
            val contentType = if (categoryBrowse.isSelected) 7 else 5
            categoryItems.set(buildCategoryItems(contentType))
            packItems.set(loadPackItems(contentType))
        } else {
            categoryItems.set(listOf(TintedIconItem(R.id.pack_back_item, R.drawable.ic_back_button)))
            packItems.clear()
        }

        textureItems.set(if (categoryBrowse.isSelected) buildTextureList(packId) else buildTextureItems(packId))

        recyclerView.adapter = combinedAdapter

        // At the root, a texture that belongs to a pack highlights that pack's tile, and any other
        // texture highlights its own miniature. For example, a texture from pack 12 selects the
        // tile of pack 12, and -1 selects nothing when that tile is not listed.
        val selectedIdentifier: Long = if (packId == 0) {
            val selectExtension = combinedAdapter.getSelectExtension()
            selectExtension.deselectByItems(selectExtension.selectedItems)

            val packIdAtTexture = getPackIdForTexture()
            if (packIdAtTexture > 0) {
                packItems.itemList.items.firstOrNull { it.pack.packId == packIdAtTexture }?.identifier ?: -1L
            } else {
                currentState.textureId.toLong()
            }
        } else {
            currentState.textureId.toLong()
        }

        scrollAdapterTo(combinedAdapter, selectedIdentifier)
        recyclerView.scrollToPosition(combinedAdapter.getPosition(selectedIdentifier))
        recyclerView.isVisible = true

        fillBottomBarForTexture()
    }

    /**
     * Returns the pack of the current texture. loadPack treats values above zero as a real pack.
     */
    private fun getPackIdForTexture(): Int = TextureRepository.getInstance().getPackIdOf(currentState.textureId)

    /**
     * A plain colour preview opens the panel on that colour. Otherwise the first main palette
     * colour is used only to fill the panel, and the selection is then cleared, so no swatch looks
     * chosen while a texture or blur is active.
     */
    private fun showColorPanel() {
        pixabayFragmentContainer.isVisible = false
        recyclerView.isVisible = false
        recyclerViewContainer.isVisible = true
        updateCategorySelection(R.id.category_color)

        if (currentState.textureId == -1 && !currentState.isBlurMode) {
            showColorPicker(currentState.color)
        } else {
            showColorPicker(ColorPaletteView.mainPaletteValues[0])
            optionsPanel.paletteView.clearSelectedPalette()
        }

        updateOptionsPanel()
    }

    /**
     * Applies the texture at once when the layout is laid out and no layout is pending. Otherwise
     * it waits for the next layout pass, since the texture depends on the layout's size. The
     * listener removes itself first, so it runs only once.
     */
    private fun applyLayoutTexture(textureId: Int) {
        val draggableLayout = component ?: return

        if (draggableLayout.isLaidOut && !draggableLayout.isLayoutRequested) {
            draggableLayout.setTextureById(textureId)
            if (isCustomBackground(textureId)) {
                (requireContext() as? TextureApplyListener)?.onTextureApplied()
            }
        } else {
            draggableLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    draggableLayout.removeOnLayoutChangeListener(this)
                    draggableLayout.setTextureById(textureId)
                    if (isCustomBackground(textureId)) {
                        (requireContext() as? TextureApplyListener)?.onTextureApplied()
                    }
                }
            })
        }
    }

    /**
     * Only Pixabay textures carry a tag, which is passed to the layout for analytics.
     */
    private fun updateAnalyticsTag() {
        if (TextureRepository.isRemoteId(currentState.textureId)) {
            component?.setTextureAdditionalInfoForAnalytic(currentState.pixabayTag)
        }
    }

    /**
     * Gallery errors are only logged. Other gallery events are sent to analytics only when the
     * remote config enables full Pixabay analytics, and every event is logged at debug level.
     */
    override fun onEvent(event: PxbEvent) {
        val throwable = event.throwable
        if (throwable != null) {
            Timber.e(throwable)
        } else {
            val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
            if (config.isPixabayFullAnalytic()) AppCore.logEventWithArgs(event.typeName, event.params)
        }
        Timber.d("event $event")
    }

    override fun onSearchCleared() {
        showPixabayBottomBar()
    }

    override fun onError() {
        showSimpleBottomBar()
    }

    /**
     * Tapping the image that is already applied confirms it. Otherwise the image is fetched from
     * Glide's cache only, and a cache miss falls through to loadPixabayImage, which downloads it
     * with a progress dialog. Returning true from the listener means Glide does not pass the
     * result on.
     */
    override fun onImageSelected(imageTag: String, imageItem: ImageItem) {
        currentState = currentState.copy(isBlurMode = false)
        if (currentState.textureId == TextureRepository.toRemoteId(imageItem.id)) {
            confirmSelection()
            return
        }

        // first try the cached image, on failure it is loaded with a progress
        Glide.with(this)
            .asBitmap()
            .load(imageItem.imageUrl)
            .onlyRetrieveFromCache(true)
            .placeholder(ShimmerPlaceholder.createDrawable())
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
            }).submit()
    }

    /**
     * Downloads the full image with a progress dialog. The isImageLoading flag drops taps made
     * during the download. Every ending of the request clears the flag, and the no-connection
     * dialog appears only when the device is offline and the fragment is still attached.
     */
    private fun loadPixabayImage(item: ImageItem, imageTag: String) {
        if (isImageLoading) return
        isImageLoading = true
        baseActivity?.showProgress()
        Glide.with(this)
            .asBitmap()
            .load(item.imageUrl)
            .placeholder(ShimmerPlaceholder.createDrawable())
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The progress dialog is closed by saveAndShowBitmap once the texture is
                    // stored, not here.
                    saveAndShowBitmap(resource, imageTag, item.id)
                    isImageLoading = false
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    isImageLoading = false
                    baseActivity?.dismissProgressDialog()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    isImageLoading = false
                    baseActivity?.dismissProgressDialog()
                    if (!isAdded) return
                    if (!ThemeUtils.isOnline(requireContext())) {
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
     * Marks the image in the gallery at once, stores the bitmap as a texture on the IO dispatcher,
     * and then applies it to the layout with a black colour under it. The tag kept in currentState
     * is attached later by updateAnalyticsTag. A detached fragment skips the layout update.
     */
    private fun saveAndShowBitmap(bitmap: Bitmap, imageTag: String, id: Int) {
        val pixabayFragment = findPixabayFragment()

        pixabayFragment?.selectImage(id)
        lifecycleScope.launch {
            val textureId = withContext(Dispatchers.IO) {
                TextureRepository.getInstance().addPixabayTexture(bitmap, id)
            }

            baseActivity?.dismissProgressDialog()
            if (!isAdded) return@launch
            val updatedDraggableLayout = component
            if (updatedDraggableLayout != null) {
                updatedDraggableLayout.setBgColor(Color.BLACK)
                updatedDraggableLayout.setTextureById(textureId)
                if (isCustomBackground(textureId)) {
                    (requireContext() as? TextureApplyListener)?.onTextureApplied()
                }
                currentState = currentState.copy(textureId = textureId, pixabayTag = imageTag)

                if (updatedDraggableLayout.backgroundView != null) {
                    if (!updatedDraggableLayout.backgroundView!!.isSelected) {
                        updatedDraggableLayout.setSelected(updatedDraggableLayout.backgroundView)
                    }
                }
            }
            fillBottomBarForTexture()
        }
    }

    /**
     * Items for the browse tab. -100 lists the favourites. 0 lists one fixed texture when the
     * repository has it, followed by the sorted textures. Any other id lists that pack's items.
     */
    private fun buildTextureList(packId: Int): List<MiniatureItem> {
        val items = ArrayList<MiniatureItem>()
        when (packId) {
            -100 -> {
                val favorites = TextureRepository.getInstance().getFavorites()
                favorites.forEach { items.add(MiniatureItem(it, false)) }
            }

            0 -> {
                val texture = TextureRepository.getInstance().getTexture(100002000)
                if (texture != null) {
                    items.add(MiniatureItem(texture))
                }

                val defaultTextures = TextureRepository.getInstance().getSortedTextures(false, true)
                defaultTextures.forEach { items.add(MiniatureItem(it)) }
            }

            else -> {
                val itemsOfPack = TextureRepository.getInstance().getItemsOfPack(packId)
                itemsOfPack.forEach { texture -> items.add(MiniatureItem(texture, false)) }
            }
        }
        return items
    }

    /**
     * Items for the texture tab. At the root the default textures come from getSortedTextures with
     * the opposite flags to the browse tab. Inside a pack the pack's textures are listed.
     */
    private fun buildTextureItems(packId: Int): List<MiniaturePreviewItem> {
        val items = ArrayList<MiniaturePreviewItem>()
        if (packId == 0) {
            val defaultTextures = TextureRepository.getInstance().getSortedTextures(true, false)
            defaultTextures.forEach { texture -> items.add(MiniaturePreviewItem(texture)) }
        } else {
            val textures = TextureRepository.getInstance().getItemsOfPack(packId)
            textures.forEach { texture -> items.add(MiniaturePreviewItem(texture)) }
        }
        return items
    }

    /**
     * Items for the gradient list. At 0 come one tile per gradient type, built from a
     * GradientTexture with no data, followed by every gradient. Inside a pack come a back item and
     * that pack's gradients.
     */
    private fun buildPackItems(packId: Int): List<IItem<out RecyclerView.ViewHolder>> {
        val items = ArrayList<IItem<out RecyclerView.ViewHolder>>()
        if (packId == 0) {
            items.addAll(GradientManager.getInstance().getGradientTypes().map {
                val texture = GradientTexture(it, null)
                ResourceImageItem(texture, itemSize)
            })
            items.addAll(GradientManager.getInstance().getAllGradients().map { ModelImageItem(it, itemSize) })
        } else {
            items.add(TintedIconItem(R.id.pack_back_item, R.drawable.ic_back_button))
            items.addAll(GradientManager.getInstance().getGradientsByType(packId).map { ModelImageItem(it, itemSize) })
        }
        return items
    }

    /**
     * Hides the tabs and list so the full-screen picker has room. The change opened here is
     * committed in onPickerClosed when the colour is applied.
     */
    private fun openColorPicker() {
        categoriesContainer.isVisible = false
        recyclerViewContainer.isVisible = false
        setPanelSpacing(true)
        optionsPanel.prepareForColorPicker()
        colorPicker?.setListener(this)
        colorPicker?.showIntro()
        fillBottomBarForColorPicker()
        beginChange()
    }

    /**
     * Only rebuilds the texture bar.
     */
    private fun updateOptionsPanel() {
        fillBottomBarForTexture()
    }

    /**
     * Sets the palette's selected colour to itself, refreshes the panel, and sends the colour
     * through onColorSelected again.
     */
    private fun applySelectedColor() {
        val selectedColor = optionsPanel.paletteView.selectedColor
        optionsPanel.paletteView.selectedColor = selectedColor
        optionsPanel.refresh()
        onColorSelected(selectedColor)
    }

    /**
     * Registers this fragment as the custom-colour listener before editing starts, so the editor's
     * result reaches onCustomColorDialogClosed.
     */
    override fun onEditColor(color: Int, position: Int) {
        optionsPanel.setCustomColorListener(this)
        optionsPanel.editColor(color, position)
    }

    /**
     * The tabs stay hidden until onCustomColorDialogClosed shows them again.
     */
    override fun onSelectedColorClick() {
        categoriesContainer.isVisible = false
        optionsPanel.setCustomColorListener(this)
        optionsPanel.showCustomColorPicker()
    }

    /**
     * On cancel, the palette's colour is applied again to drop the edited preview.
     */
    override fun onCustomColorDialogClosed(applied: Boolean) {
        categoriesContainer.isVisible = true
        optionsPanel.setCustomColorListener(null)
        if (!applied) {
            applySelectedColor()
        }
    }

    /**
     * Applies a colour and clears any texture or blur. Outside the custom editor and picker, each
     * call closes the pending change, opens a new one and commits it at the end, so every palette
     * tap is one step. Inside them, the colours accumulate in the change opened by the editor.
     */
    override fun onColorSelected(color: Int) {
        if (!optionsPanel.isCustomColorEditing() && !colorPicker?.isPickerActive()!!) {
            commitChange()
            beginChange()
        }
        val layout = component
        if (layout != null) {
            layout.setBgColor(color)

            // Decided before the texture is cleared. The host is told only if an image background
            // under a follow-image ratio was on screen and is now replaced by the colour.
            val updateAll = isCustomBackground(currentState.textureId) && (layout.hasBackgroundView() || currentState.textureId != -1)
            layout.detachBackgroundView()

            currentState = currentState.copy(color = color, textureId = -1, isBlurMode = false)

            if (updateAll) (requireContext() as? TextureApplyListener)?.onTextureApplied()

            if (!optionsPanel.isCustomColorEditing() && !colorPicker?.isPickerActive()!!) {
                updateOptionsPanel()
                commitChange()
            }
        }
    }

    /**
     * Change animations are off, so payload updates such as download progress rebind tiles in
     * place without a cross-fade.
     */
    private fun setupRecyclerView() {
        RecyclerUtils.setup(recyclerView, spanCount, resources.getDimensionPixelSize(R.dimen.list_item_spacing))
        (recyclerView.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
    }

    /**
     * Opens the panel that matches the restored preview. Blur is checked first, then the checks
     * run in order and the first match wins, with the texture tab as the fallback.
     */
    private fun restoreInitialPanel() {
        if (currentState.isBlurMode) showBlurSliders()
        else when {
            currentState.textureId == -1 -> showColorPanel()
            TextureRepository.isRemoteId(currentState.textureId) -> showPixabayPicker()
            TextureRepository.isCustomId(currentState.textureId) -> showBrowse()
            GradientManager.isGradientId(currentState.textureId) -> showGradientPicker()
            else -> showTextures()
        }
        adjustRecyclerHeight()
    }

    /**
     * On a fresh start both states take the layout's colour and texture, while the blur values
     * from the arguments are kept. After recreation only the texture id is synced again, and only
     * if the layout changed in the meantime. A missing layout leaves the states alone and
     * component stays null.
     */
    override fun initComponent() {
        val layout = activity?.findViewById<DraggableLayout>(R.id.photo_view_container)
        if (layout != null) {
            if (!isStateRestored()) {
                savedState = savedState.copy(
                    color = layout.backgroundColor,
                    textureId = layout.textureId
                )
                currentState = savedState.copy()
            } else if (layout.textureId != savedState.textureId) {
                savedState = savedState.copy(textureId = layout.textureId)
                currentState = savedState.copy()
            }
        }
        component = layout
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_collage_bgoptions, container, false)
    }

    /**
     * Order matters. States restored from the bundle are then partly overwritten from the layout
     * by initComponent. Both adapters must exist before restoreInitialPanel, because the
     * panels attach them to the recycler.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            setStateRestored(true)
            // Both keys are always written by onSaveInstanceState, so a restored bundle has them.
            savedState = savedInstanceState.getParcelable<State>(OLD_STATE)!!
            currentState = savedInstanceState.getParcelable<State>(NEW_STATE)!!
        }

        categoryBlur = view.findViewById(R.id.category_blur)
        categoryBlur.setOnClickListener(this)
        AppCore.getBillingHelper().setTooltip(categoryBlur, R.id.category_blur)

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

        // The blur tab shows only in no-crop mode, and the Pixabay tab only when the remote config
        // enables it.
        categoryBlur.visibility = if (noCropMode) View.VISIBLE else View.GONE
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        categoryPixabay.visibility = if (remoteConfig.isUsePixabay()) View.VISIBLE
        else View.GONE

        // The full-screen picker belongs to the activity layout, not to this fragment's view.
        colorPicker = activity?.findViewById(R.id.colorPicker)

        categoriesContainer = view.findViewById(R.id.linear_layout)
        recyclerViewContainer = view.findViewById(R.id.content_frame)
        pixabayFragmentContainer = view.findViewById(R.id.pixabayGalleryFragment)

        initComponent()
        setupTextureAdapter()
        setupGradientAdapter()
        registerGradientResultListener()
        setupRecyclerView()
        restoreInitialPanel()
        // Registered after the lists exist, since download events touch them. The matching
        // unregister is in onDestroyView, so registration follows the view's lifetime.
        EventBus.getDefault().register(this)
    }

    /**
     * Clears the palettes outside no-crop mode, detaches the adapter from the recycler and drops
     * the host listeners. A later onAttach sets the listeners again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!noCropMode) {
            optionsPanel.paletteView.clearAllPalettes()
        }

        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)

        EventBus.getDefault().unregister(this)

        ActionTracker2.obtain().setListener(null)
        EffectTracker.obtain().setListener(null)
        baseActivity?.dismissProgressDialog()
        recyclerView.adapter = null
        editorCallbacks = null
        closeListener = null
        blurListener = null
    }

    /**
     * Both snapshots are saved, so a recreated fragment can still revert to the confirmed state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(OLD_STATE, savedState)
        outState.putParcelable(NEW_STATE, currentState)
    }

    /**
     * Handles the return from the add-ons screen. A purchased pack that was just downloaded opens
     * directly if updatePackType accepts content type 5, or failing that type 7. Otherwise the
     * pack and category rows are refreshed. If the layout's texture changed meanwhile, the
     * preview, selection and favourite toggle follow it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val packId = data?.extras?.getInt("LAST_DOWNLOADED_PACK_ID", 0) ?: 0

        val manager = AppCore.getPackManager<PackItem<*>, Any>()

        if (packId > 0 && manager.isPurchasedPack(packId) && (manager.updatePackType(packId, 5) || manager.updatePackType(packId, 7))) {
            loadPack(packId)
        } else {
            updatePackItems()
            updateCategoryItems()
        }

        val layout = component
        if (layout != null && layout.textureId != -1 && currentState.textureId != layout.textureId) {
            currentState = currentState.copy(textureId = layout.textureId)
            combinedAdapter.getSelectExtension().selectByIdentifier(layout.textureId.toLong(), false, false)
            addFavoritesButton?.isSelected = TextureRepository.getInstance().getTexture(layout.textureId)?.isFavorite ?: false
        }
    }

    companion object {
        private const val OLD_STATE = "OLD_STATE_KEY"
        private const val NEW_STATE = "NEW_STATE_KEY"
        private const val NO_CROP_MODE_KEY = "ARG_NO_CROP_ACTIVITY"
        private const val BLUR_MODE_KEY = "ARG_IS_BLUR_MODE"
        private const val BLUR_LEVEL_KEY = "ARG_BLUR_LEVEL"

        /**
         * Packs the three flags into arguments, which onCreate reads.
         */
        fun newInstance(
            isNoCropActivity: Boolean = false,
            isBlurMode: Boolean = false,
            blurLevel: Int = 0,
        ): CollageBackgroundOptionsFragment {
            return CollageBackgroundOptionsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(NO_CROP_MODE_KEY, isNoCropActivity)
                    putBoolean(BLUR_MODE_KEY, isBlurMode)
                    putInt(BLUR_LEVEL_KEY, blurLevel)
                }
            }
        }

        /**
         * Immutable snapshot of a background choice. Every change goes through copy, which lets
         * onBackPressed compare the two snapshots by value with equals.
         */
        @Parcelize
        private data class State(
            val color: Int = -1,
            val textureId: Int = -1,
            val pixabayTag: String = "",
            val isBlurMode: Boolean = false,
            val blurLevel: Int = 0
        ) : Parcelable
    }
}
