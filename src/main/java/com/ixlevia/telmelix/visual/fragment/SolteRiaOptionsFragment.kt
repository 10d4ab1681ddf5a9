/*
 * Runs the background-choice panel for a SolteRiaView. The user can pick a solid colour, a texture
 * from installed packs, a picked device image, a gradient or a Pixabay image. Two State snapshots
 * drive it. oldState is what was applied when the panel opened or was last confirmed, and newState
 * is the live selection. Every pick rewrites newState and pushes it to the view. Back restores the
 * view from oldState, and onClickBack copies newState into oldState. The list is three adapters
 * (header, pack tiles, content) that setupRecyclerView or showPackItems rebuild whenever the
 * category, pack or favourites view changes. EventBus download events, add-ons results and image
 * picks all feed back into those rebuilders.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import org.greenrobot.eventbus.EventBus
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import billing.PurchaseManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.ContentPackage
import com.ixlevia.telmelix.data.GradientTexture
import com.ixlevia.telmelix.utils.AddImageHandler
import com.ixlevia.telmelix.utils.GradientUtils
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.RecyclerViewUtils
import com.ixlevia.telmelix.utils.SystemUtils
import com.ixlevia.telmelix.utils.TagsStore
import com.ixlevia.telmelix.utils.TextureUtils
import com.ixlevia.telmelix.utils.activity_result_api.PickImageRequest
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.createAddonsBundle
import com.ixlevia.telmelix.utils.glide.cache.TextureModelCache
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity
import com.ixlevia.telmelix.visual.adapters.viewholders.ActionItem
import com.ixlevia.telmelix.visual.adapters.viewholders.BackMenuAdapterItem
import com.ixlevia.telmelix.visual.adapters.viewholders.ContentPackageItem
import com.ixlevia.telmelix.visual.adapters.viewholders.ContentTypeItem
import com.ixlevia.telmelix.visual.adapters.viewholders.DownloadItem
import com.ixlevia.telmelix.visual.adapters.viewholders.GradientItem
import com.ixlevia.telmelix.visual.adapters.viewholders.GradientMiniatureItem
import com.ixlevia.telmelix.visual.adapters.viewholders.TextureItem
import com.ixlevia.telmelix.visual.adapters.viewholders.TextureMiniatureItem
import com.ixlevia.telmelix.visual.adapters.viewholders.UnlockPackDialogItem
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.ColorPickerComponent
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.ColorPickerView
import com.ixlevia.telmelix.visual.components.ColorSelectionView
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDialogItem
import com.ixlevia.telmelix.visual.components.PhotoPathLoader
import com.ixlevia.telmelix.visual.components.SolteRiaView
import com.ixlevia.telmelix.visual.fragments.DialogBuilder
import com.ixlevia.belnebex.utils.BelnebexUtils
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.PixabayGalleryFragment
import com.ixlevia.pixabay.PxbListener
import com.ixlevia.pixabay.PxbEvent
import events.PackDownloadEvent
import imageloading.ImageOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import listeners.BottomBarListener
import listeners.ColorPickerListener
import listeners.EditorListener
import listeners.NavigationListener
import listeners.NotifyListener
import listeners.PackContentListener
import listeners.TextureAddedListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import recycler.SliderHelper
import store.PurchaseState

/**
 * Listens to the inline colour picker, the full colour layout, the bottom bar popup, pack dialogs
 * and the Pixabay gallery, and routes each of them into newState and the SolteRiaView.
 */
class SolteRiaOptionsFragment :
    BaseLayoutFragment<SolteRiaView>(),
    ColorPickerListener,
    BottomBarListener,
    PackContentListener,
    ColorPickerPanel.Listener,
    ColorSelectionView.Listener,
    PxbListener {
    /**
     * Created on first use from the activity attached at that moment, so it must not be read
     * before onAttach.
     */
    private val purchaseManagerLazy = lazy { PurchaseManager.getInstance(activity) }

    /**
     * Built lazily because it needs view as ViewGroup and the activity. The first
     * getColorPickerComponent() call must therefore come after onCreateView has returned a view,
     * or the cast fails. That includes the call in onDestroyView.
     */
    private val colorPickerComponentLazy =
        lazy {
            ColorPickerComponent(activity, layoutParams, this, view as ViewGroup, false).apply {
                setTint(
                    SystemUtils.getAttributeColor(
                        this@SolteRiaOptionsFragment.context,
                        R.attr.colorPrimaryTextLight,
                    ),
                )
                attach(this@SolteRiaOptionsFragment)
            }
        }

    /**
     * Found in the host activity rather than this layout, in onViewCreated; it stays null if the
     * activity has no such view.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    private lateinit var pixabayFragmentContainer: FrameLayout
    private lateinit var categoryBlur: View
    private lateinit var categoryColor: View
    private lateinit var categoryTexture: View
    private lateinit var categoryBrowse: View
    private lateinit var categoryGradient: View
    private lateinit var categoryPixabay: View

    private lateinit var recyclerViewContainer: ViewGroup
    private lateinit var categoriesContainer: ViewGroup
    private var optionsButton: View? = null
    private var favoriteButton: View? = null
    private var packContentDialog: PackContentDialog? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var editorListener: EditorListener? = null
    private var navigationListener: NavigationListener? = null
    private var notifyListener: NotifyListener? = null
    /**
     * Keeps loadImage to one request at a time. Each of its Glide target callbacks clears the flag
     * again.
     */
    private var isImageLoading = false

    /**
     * newState is the selection being edited, and oldState is the one to return to on back. A
     * texture choice stores color -1 and a colour choice stores textureId -1, so one field always
     * marks which kind is active.
     */
    private var newState = State()
    private var oldState = State()

    /**
     * Which list is shown: DEFAULT_ID for the root list, FAVORITE_ID for favourites, otherwise a
     * pack id. Only setupRecyclerView and reloadCurrentItems change it.
     */
    private var currentPackId = 0
    /**
     * True from the moment a pack dialog starts a download until the dialog closes or the download
     * finishes. While it is set, onDownloadFinished dismisses the dialog and opens the pack
     * instead of refreshing the tiles.
     */
    private var packDialogPending = false

    /**
     * Only the first returned uri is used, and an empty result does nothing.
     */
    private val addImageHandler =
        AddImageHandler(
            this,
            PickImageRequest(this, PICK_IMAGE_REQUEST_CODE) { uriList ->
                if (uriList.isNotEmpty()) {
                    onAddPictureResult(uriList.first())
                }
            },
            false,
        )

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. Every result, including one with no data, goes to
     * handleAddonsResult, which also re-checks the applied texture.
     */
    private val activityLauncher =
        registerForActivityResult(
            e.g_2(),
        ) { result ->
            handleAddonsResult(result.data)
        }

    /**
     * Three item sources feed one list: header row items (content type, actions or the back item),
     * pack tiles, and the textures or gradients of the current pack. They are passed in that
     * order.
     */
    private val packItemAdapter = oi.a_2<ContentPackageItem>()
    private val headerAdapter = oi.a_2<ni.k_2<out RecyclerView.ViewHolder>>()
    private val contentAdapter = oi.a_2<ni.k_2<out RecyclerView.ViewHolder>>()
    private val fastAdapter: ni.b_2<ni.k_2<out RecyclerView.ViewHolder>> =
        ni.b_2
            .g(
                listOf(
                    headerAdapter,
                    packItemAdapter,
                    contentAdapter,
                ),
            ).apply {
                setHasStableIds(false)
            }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_replace_background_options, container, false)

    /**
     * Undoes the view-bound registrations. It unregisters from EventBus so no download event
     * reaches views that no longer exist, drops the texture cache listener and detaches
     * fastAdapter from the RecyclerView. The host listeners are cleared and are set again in
     * onAttach or onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getColorPickerComponent().getPicker().release()
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        EventBus.getDefault().unregister(this)
        TextureModelCache.getInstance().setListener(null)
        recyclerView().adapter = null
        editorListener = null
        navigationListener = null
        notifyListener = null
    }

    /**
     * Both snapshots are saved so that after recreation back can still revert to the entry state
     * while the live choice is kept.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(OLD_STATE_KEY, oldState)
        outState.putParcelable(NEW_STATE_KEY, newState)
    }

    /**
     * Host callbacks are taken only when the context implements each interface. EventBus
     * registration starts here. onViewCreated registers again only if this was undone, because
     * EventBus throws when the same subscriber registers twice.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditorListener) {
            editorListener = context
        }
        if (context is NavigationListener) {
            navigationListener = context
        }
        if (context is NotifyListener) {
            notifyListener = context
        }
        EventBus.getDefault().register(this)
    }

    /**
     * A generated palette narrows the inline picker to the range first..second, with this fragment
     * listening for range changes.
     */
    override fun onPaletteGenerated(
        first: Int,
        second: Int,
    ) {
        getColorPickerComponent().setListener(this)
        getColorPickerComponent().setRange(first, second)
    }

    /**
     * A colour picked from the range is marked in the inline picker and applied like any dismissed
     * panel colour.
     */
    override fun onRangeChanged(color: Int) {
        getColorPickerComponent().setSelected(color)
        onPanelDismiss(color)
    }

    /**
     * If the panel closed without applying, the colour still selected in the inline picker is
     * pushed back to the view, which undoes any previewed colour.
     */
    override fun onPanelClosed(isApplied: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        getColorPickerComponent().setListener(null)
        if (!isApplied) {
            restoreSelectedColor()
        }
    }

    /**
     * Applies a colour: newState takes it and drops any texture (textureId -1) and Pixabay tag,
     * and the view follows. When neither the inline picker nor the full colour layout is open, the
     * change is final. The editor hooks then run before the view changes, and the bottom bar and
     * editor state are refreshed after. While a picker is open, colours stream in without those
     * calls.
     */
    override fun onPanelDismiss(color: Int) {
        if (!getColorPickerComponent().isShowing() && !colorPickerLayout?.isOpen()!!) {
            commitEditorState()
            saveEditorState()
        }

        getComponent()?.let { solteRiaView ->
            newState = newState.copy(color = color, textureId = -1, pixabayTag = null)
            solteRiaView.setBgColor(color)
            solteRiaView.setPixabayTag(null)

            if (!getColorPickerComponent().isShowing() && !colorPickerLayout?.isOpen()!!) {
                refreshColorPickerBar()
                commitEditorState()
            }
        }
    }

    /**
     * Brings the category row, list and inline picker back, and resizes the list. If applied, the
     * full layout's colour is copied into the inline picker before committing; otherwise the
     * picker's own selection is reapplied.
     */
    override fun onPanelPreviewPrepared(isApplied: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        recyclerViewContainer.visibility = View.VISIBLE
        getColorPickerComponent().setVisible(true)
        updateRecyclerSize()
        if (isApplied) {
            getColorPickerComponent().setColor(colorPickerLayout!!.getColor())
            getColorPickerComponent().refresh()
            commitEditorState()
        } else {
            restoreSelectedColor()
        }
    }

    override fun onColorChange(color: Int) {
        onPanelDismiss(color)
    }

    /**
     * The full colour layout takes over: the categories hide and the inline picker stops its own
     * pending change.
     */
    override fun onPanelOpened() {
        categoriesContainer.visibility = View.GONE
        getColorPickerComponent().setListener(this)
        getColorPickerComponent().cancel()
    }

    /**
     * The options item removes the current custom texture and the favourite item removes every
     * custom texture. onOldAttachedOptions then replaces a deleted selection and rebuilds the
     * list.
     */
    override fun onBottomBarPopupMenuItemSelected(
        view: View,
        itemId: Long,
    ) {
        when (itemId.toInt()) {
            R.id.bottom_bar_item_options -> removeCustomTexture(newState.textureId) { onOldAttachedOptions() }
            R.id.bottom_bar_item_favorite -> removeAllCustomTextures { onOldAttachedOptions() }
        }
    }

    /**
     * Errors go to ur.a_2.e. Successful events reach AppCore.logEvent only when the remote config
     * enables Pixabay event logging. Every event is then passed to ur.a_2.a.
     */
    override fun onPixabayEvent(event: PxbEvent) {
        if (event.error != null) {
            ur.a_2.e(event.error!!)
        } else {
            val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
            if (config.isPixabayEventsLoggingEnabled()) {
                AppCore.logEvent(event.name, event.params)
            }
        }
        ur.a_2.a("event $event")
    }

    /**
     * Keeps the pack tiles in step with a download. Inside a pack (back item shown) no tiles are
     * listed, so nothing is done.
     */
    private fun onDownloadProgress(
        event: PackDownloadEvent,
        pack: ContentPackage<*>,
    ) {
        if (isBackItemVisible()) return

        val position = SliderHelper.indexOf(packItemAdapter) { it.pack.id == pack.id }
        // A pack not yet listed is added and the event itself is not forwarded. For tiles [A, B
        // not installed, C installed], a new pack D goes to index 2, between B and C. With no
        // installed tile, packItemAdapter.d() gives the insert position.
        if (position == -1) {
            // Insert the new pack before the first installed one
            val index = packItemAdapter.itemList.items.indexOfFirst { it.pack.isInstalled }
            val insertAt = if (index == -1) packItemAdapter.d() else index
            packItemAdapter.add(insertAt, ContentPackageItem(pack))
            return
        }
        fastAdapter.n0(position, event)
    }

    /**
     * Updates the tile first, then hides the activity's loading indicator.
     */
    private fun onDownloadFinished(
        event: PackDownloadEvent,
        pack: ContentPackage<*>,
    ) {
        onDownloadProgress(event, pack)

        getBottomBarActivity()!!.hideLoading()

        // A pending dialog is dismissed, and the pack opens only if the download left it
        // installed. Without a dialog, an installed pack refreshes the current pack list when
        // inside one, or the pack tiles otherwise.
        if (packDialogPending) {
            packContentDialog?.dismiss()
            packContentDialog = null
            packDialogPending = false
            if (pack.isInstalled) {
                setupRecyclerView(pack.id, newState.textureId)
            }
        } else if (pack.isInstalled) {
            if (isBackItemVisible()) {
                setupRecyclerView(currentPackId, newState.textureId)
            } else {
                reloadPackItems()
            }
        }
    }

    /**
     * Delivered on the main thread. Events count only while the texture or browse category is
     * selected and the pack's content type matches it. Type 2 goes to the progress handler, types
     * 3 and 4 to the finish handler, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: PackDownloadEvent) {
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(event.getPackId())
        val contentType =
            if (categoryTexture.isSelected) {
                CONTENT_TYPE_TEXTURE
            } else if (categoryBrowse.isSelected) {
                CONTENT_TYPE_BROWSE
            } else {
                return
            }
        if (pack.contentType != contentType) {
            return
        }
        when (event.getType()) {
            2 -> onDownloadProgress(event, pack)
            3, 4 -> onDownloadFinished(event, pack)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.open_options -> showOptionsMenu(newState.textureId)
            // These two buttons toggle the view's horizontal and vertical background flip, each
            // reading the current flag and inverting it.
            R.id.btn_reset_background -> {
                val solteRiaView = getComponent()
                solteRiaView?.setBackgroundFlipHorizontal(!solteRiaView.isFlippedHorizontal)
            }

            R.id.btn_reset_texture -> {
                val solteRiaView = getComponent()
                solteRiaView?.setBackgroundFlipVertical(!solteRiaView.isFlippedVertical)
            }

            R.id.btn_close -> onPanelOpened()
            R.id.btn_done -> hideCategories()
            R.id.btn_back -> activity?.onBackPressed()
            R.id.menu_category_color -> showColorCategory()
            R.id.menu_category_texture -> showDefaultCategory()
            R.id.menu_category_gradient -> showGradientCategory()
            R.id.menu_category_browse -> showBrowseCategory()
            R.id.menu_category_pixabay_gallery -> showPixabayCategory()
            R.id.favorite_button -> toggleFavoriteTexture()
            // Opens the Pixabay website in whatever app handles ACTION_VIEW.
            R.id.pixabay_logo -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com")))
            R.id.pixabay_back -> onClickBack()
        }
    }

    /**
     * Back is handled in layers, innermost first. An open Pixabay gallery that keeps the back
     * press ends it here with false. Otherwise it closes the full colour layout (committing),
     * reverts an open inline picker, leaves a pack, or at root reverts the view to oldState and
     * returns true.
     */
    override fun onBackPressed(): Boolean {
        // If Pixabay fragment is open - delegate the back action to that fragment
        if (pixabayFragmentContainer.visibility == View.VISIBLE) {
            val pixabay = findPixabayFragment()
            if (pixabay != null && !pixabay.onBackPressed()) {
                return false
            }
        }
        if (colorPickerLayout?.isOpen()!!) {
            getComponent()?.setDrawControls(true)
            getColorPickerComponent().commit()
            colorPickerLayout?.setOpen(false)
            refreshColorPickerBar()
        } else if (getColorPickerComponent().isShowing()) {
            getColorPickerComponent().revert()
            refreshColorPickerBar()
        } else {
            // No back item means the root list is shown, so the whole panel is being left without
            // confirming.
            if (headerAdapter.b(R.id.back_menu_item.toLong()) == -1) {
                if (oldState != newState) {
                    getComponent()?.let { solteRiaView ->
                        if (oldState.textureId != -1) {
                            if (oldState.textureId != 100001999) {
                                val textureId = TextureUtils.checkTextureId(oldState.textureId)
                                oldState = oldState.copy(textureId = textureId)
                            }
                            solteRiaView.textureId = oldState.textureId
                        } else {
                            solteRiaView.textureId = oldState.textureId
                            solteRiaView.setBgColor(oldState.color)
                            solteRiaView.setPixabayTag(oldState.pixabayTag)
                        }
                    }
                }
                // newState is reset to oldState whether or not the view needed changes.
                newState = oldState.copy()
                return true
            }
            // Inside a pack, back returns to the root list of the same kind and the press is not
            // consumed.
            updateFirstItemState()
        }

        return false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // After onDestroyView unregistered, a new view must register again, but onAttach may
        // already have done it; the check avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        editorListener = context as? EditorListener
        navigationListener = context as? NavigationListener
        notifyListener = context as? NotifyListener

        // State is restored before initComponent, which reads isRestoredState() and oldState to
        // decide whether to overwrite them from the view.
        if (savedInstanceState != null) {
            setRestoredState(true)
            oldState = savedInstanceState.getParcelable<State>(OLD_STATE_KEY)!!
            newState = savedInstanceState.getParcelable<State>(NEW_STATE_KEY)!!
        }

        // Category views must be bound before any show*Category call, since those set isSelected
        // on all of them.
        bindCategoryViews(view)

        // The blur category is always hidden, and Pixabay shows only when the remote config
        // enables it.
        categoryBlur.visibility = View.GONE
        categoryPixabay.isVisible =
            (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).isPixabayEnabled()

        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)
        categoriesContainer = view.findViewById(R.id.categories_container)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        pixabayFragmentContainer = view.findViewById(R.id.pixabay_fragment_container)

        initComponent()
        setupTextureAdapter()
        setupRecyclerView()
        // The browse-tab argument is honoured only on a fresh start. After recreation, the
        // category follows the restored texture id.
        if (savedInstanceState == null) {
            if (arguments?.getBoolean(ARG_OPEN_BROWSE_TAB) ?: false) {
                showBrowseCategory()
                updateRecyclerSize()
            } else {
                updateContentForSelection()
            }
        } else {
            updateContentForSelection()
        }
    }

    /**
     * On a fresh start both snapshots are seeded from the view's colour and texture. After
     * recreation only a differing texture id is taken from the view, and the restored colour and
     * tag stay. The component is set even when the view was not found.
     */
    override fun initComponent() {
        val solteRiaView = activity?.findViewById<SolteRiaView>(R.id.replace_background_view)
        if (solteRiaView != null) {
            if (!isRestoredState()) {
                oldState = oldState.copy(color = solteRiaView.bgColor, textureId = solteRiaView.textureId)
                newState = oldState.copy()
            } else if (solteRiaView.textureId != oldState.textureId) {
                oldState = oldState.copy(textureId = solteRiaView.textureId)
                newState = oldState.copy()
            }
        }
        setComponent(solteRiaView)
    }

    /**
     * Wires the list's two click handlers. The first may consume a click on an already selected
     * item, and the second handles every other item kind and always returns false.
     */
    private fun setupTextureAdapter() {
        vg.c_2.a(fastAdapter).apply {
            L(true)
            H(false)
        }

        fastAdapter.onClickListener = { _, _, item, _ ->
            // A click on the already selected item applies the choice
            if (item.isSelected && (item is TextureItem || item is TextureMiniatureItem || item is GradientMiniatureItem)) {
                if (!GradientUtils.isCustomGradient(item.identifier.toInt())) {
                    onClickBack()
                }
                true
            } else {
                false
            }
        }

        fastAdapter.A0 { _, _, item, position ->
            if (item is ContentTypeItem) {
                if (ContentTypeItem.resetBadge(item)) {
                    fastAdapter.notifyItemChanged(position)
                }
                openAddonsActivity()
            } else if (item is ActionItem) {
                when (item.identifier.toInt()) {
                    // The browse action opens the image picker, and the favourite action shows the
                    // favourites list.
                    SpecialItemIds.browse() -> addImageHandler.pickImage()
                    SpecialItemIds.favorite() -> {
                        setupRecyclerView(FAVORITE_ID, newState.textureId)
                    }
                }
            } else if (item is BackMenuAdapterItem) {
                updateFirstItemState()
            } else if (item is ContentPackageItem) {
                vg.c_2.a(fastAdapter).select(item)
                onPackSelected(item.pack)
            } else if (item is GradientItem) {
                // A gradient pack tile carries the pack id in its texture id.
                showPackItems(item.texture.id, newState.textureId)
            } else if (item is DownloadItem) {
                val textureId = item.texture.id
                // When the download dialog completes, the texture is applied and the bottom bar
                // rebuilt between the two editor hooks.
                AppCore.getTexturePicker().showDownloadDialog(
                    getBottomBarActivity(),
                    currentPackId,
                    textureId,
                ) {
                    saveEditorState()
                    updateTextureState(textureId)
                    setupDefaultBottomBar()
                    commitEditorState()
                }
            } else if (item is UnlockPackDialogItem) {
                // The purchase flow starts only for an unpurchased pack, and the loading indicator
                // shows only if launch reports it started. The tapped item and the current texture
                // id are then selected again.
                if (!PurchaseState.getInstance().isPurchased(currentPackId)) {
                    if (getBottomBarActivity()!!.getPurchaseLauncher().launch(PackDialogItem(currentPackId))) {
                        getBottomBarActivity()!!.showLoading()
                    }
                }
                val selectExtension = vg.c_2.a(fastAdapter)
                selectExtension.select(item)
                selectExtension.E(newState.textureId.toLong(), false, false)
            }

            false
        }
    }

    /**
     * Each category view is tagged with its own id. All but the blur view get this fragment as
     * click listener.
     */
    private fun bindCategoryViews(root: View) {
        categoryBlur = root.findViewById(R.id.menu_category_blur)
        AppCore.getViewTagger().tag(categoryBlur, R.id.menu_category_blur)

        categoryPixabay = root.findViewById(R.id.menu_category_pixabay_gallery)
        categoryPixabay.setOnClickListener(this)
        AppCore.getViewTagger().tag(categoryPixabay, R.id.menu_category_pixabay_gallery)

        categoryColor = root.findViewById(R.id.menu_category_color)
        categoryColor.setOnClickListener(this)
        AppCore.getViewTagger().tag(categoryColor, R.id.menu_category_color)

        categoryBrowse = root.findViewById(R.id.menu_category_browse)
        categoryBrowse.setOnClickListener(this)
        AppCore.getViewTagger().tag(categoryBrowse, R.id.menu_category_browse)

        categoryTexture = root.findViewById(R.id.menu_category_texture)
        categoryTexture.setOnClickListener(this)
        AppCore.getViewTagger().tag(categoryTexture, R.id.menu_category_texture)

        categoryGradient = root.findViewById(R.id.menu_category_gradient)
        categoryGradient.setOnClickListener(this)
        AppCore.getViewTagger().tag(categoryGradient, R.id.menu_category_gradient)
    }

    /**
     * The first matching check picks the category. For example, -1 opens the colour category
     * before any texture test runs, and a Pixabay id is tested before the custom-texture test.
     */
    private fun updateContentForSelection() {
        val textureId = newState.textureId
        when {
            textureId == -1 -> showColorCategory()
            TextureUtils.isPixabayTexture(textureId) -> showPixabayCategory()
            TextureUtils.isCustomTexture(textureId) -> showBrowseCategory()
            GradientUtils.isGradient(textureId) -> showGradientCategory()
            else -> showDefaultCategory()
        }

        updateRecyclerSize()
    }

    /**
     * If the current texture comes from a purchased, non-custom pack, that pack opens directly.
     * Otherwise the root texture list shows.
     */
    private fun showDefaultCategory() {
        pixabayFragmentContainer.isVisible = false
        recyclerViewContainer.isVisible = true
        getColorPickerComponent().setVisible(false)
        updateCategorySelection(R.id.menu_category_texture)

        val textureId = newState.textureId
        // The texture is re-applied only if it still exists. A colour (-1) or removed texture
        // leaves the view alone.
        if (textureId != -1 && TextureUtils.exists(textureId)) {
            updateTextureState(textureId)
        }

        val texture = TextureUtils.getInstance().getTexture(textureId)
        val packId = texture?.packId ?: 0
        if (packId > 0 && !TextureUtils.isCustomTexture(textureId) && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)) {
            setupRecyclerView(packId, textureId)
        } else {
            setupRecyclerView(DEFAULT_ID, textureId)
        }
    }

    /**
     * The list is hidden and its container kept, so the inline colour picker takes the space.
     */
    private fun showColorCategory() {
        pixabayFragmentContainer.isVisible = false
        recyclerView().isVisible = false
        recyclerViewContainer.isVisible = true
        updateCategorySelection(R.id.menu_category_color)
        // With a colour active the picker shows it. With a texture active the picker starts on the
        // first default colour with nothing marked as selected.
        if (newState.textureId == -1) {
            setColorPicker(newState.color)
        } else {
            setColorPicker(ColorPickerView.DEFAULT_COLORS[0])
            getColorPickerComponent().getPicker().resetSelection()
        }
        refreshColorPickerBar()
    }

    /**
     * Mirrors showDefaultCategory for custom textures: only a custom texture is re-applied, and
     * only a purchased pack holding a custom texture opens directly.
     */
    private fun showBrowseCategory() {
        pixabayFragmentContainer.isVisible = false
        recyclerViewContainer.isVisible = true

        updateCategorySelection(R.id.menu_category_browse)

        val textureId = newState.textureId
        if (textureId != -1 && TextureUtils.isCustomTexture(textureId)) {
            updateTextureState(textureId)
        }

        getColorPickerComponent().setVisible(false)

        val texture = TextureUtils.getInstance().getTexture(textureId)
        val packId = texture?.packId ?: 0

        if (packId > 0 && TextureUtils.isCustomTexture(textureId) && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)) {
            setupRecyclerView(packId, textureId)
        } else {
            setupRecyclerView(DEFAULT_ID, textureId)
        }
    }

    /**
     * Pixabay ids are treated as -1 here. The view is updated only for a gradient that differs
     * from oldState, since an unchanged one is already shown. The list then opens on the
     * gradient's pack.
     */
    private fun showGradientCategory() {
        pixabayFragmentContainer.isVisible = false
        recyclerViewContainer.isVisible = true
        getColorPickerComponent().setVisible(false)
        updateCategorySelection(R.id.menu_category_gradient)

        val ti = newState.textureId
        val id = if (TextureUtils.isPixabayTexture(ti)) -1 else ti
        if (id != -1 && oldState.textureId != id && GradientUtils.isGradient(id)) {
            updateTextureState(id)
        }

        showPackItems(GradientUtils.getInstance().getPackIdByGradientId(id), id)
        setupDefaultBottomBar()
    }

    /**
     * The gallery fragment is created once and found by tag afterwards. A found gallery is moved
     * to the current image's index. The bottom bar shows the Pixabay logo unless the gallery's
     * search is open.
     */
    private fun showPixabayCategory() {
        updateCategorySelection(R.id.menu_category_pixabay_gallery)
        pixabayFragmentContainer.isVisible = true
        recyclerView().isVisible = false
        recyclerViewContainer.isVisible = true
        getColorPickerComponent().setVisible(false)

        val textureId = newState.textureId
        if (textureId != -1 && TextureUtils.exists(textureId)) {
            updateTextureState(textureId)
        }

        val fragment = findPixabayFragment()
        val position = TextureUtils.getPixabayIndex(textureId)

        if (fragment == null) {
            // The stored tags become the key-to-value map handed to the gallery.
            val pairs =
                TagsStore
                    .getInstance()
                    .tags
                    .map { it.getKey() to it.getValue() }
            val pxb =
                PixabayGalleryFragment.newInstance(
                    PIXABAY_API_KEY,
                    pairs.toMap(),
                    columnCount,
                    R.drawable.ic_back_button,
                    R.drawable.pic_empty,
                    R.drawable.lib_ic_apply,
                    2131100700,
                    position,
                    AppCore.getResolution(),
                )
            childFragmentManager
                .beginTransaction()
                .add(R.id.pixabay_fragment_container, pxb, PIXABAY_FRAGMENT_TAG)
                .commit()
            showPixabayBottomBar()
        } else {
            fragment.setPosition(position)
            if (fragment.isSearchOpen()) {
                setupDefaultBottomBar()
            } else {
                showPixabayBottomBar()
            }
        }

        updateRecyclerSize()
    }

    /**
     * Returns null when not added, because childFragmentManager throws before the fragment is
     * attached.
     */
    private fun findPixabayFragment(): PixabayGalleryFragment? {
        if (!isAdded) {
            return null
        }
        return childFragmentManager.findFragmentByTag(PIXABAY_FRAGMENT_TAG) as? PixabayGalleryFragment
    }

    /**
     * The content type follows the selected category: browse when the browse category is selected,
     * texture otherwise.
     */
    private fun reloadPackItems() {
        val contentType = if (categoryBrowse.isSelected) CONTENT_TYPE_BROWSE else CONTENT_TYPE_TEXTURE
        SliderHelper.replaceAll(packItemAdapter, createPackItemList(contentType))
    }

    private fun reloadTextureItems() {
        val contentType = if (categoryBrowse.isSelected) CONTENT_TYPE_BROWSE else CONTENT_TYPE_TEXTURE
        SliderHelper.replaceAll(headerAdapter, createDefaultTextureItems(contentType))
    }

    /**
     * Lists up to three not-installed packs in the store's order for this type, then every
     * installed pack in the store's own order. With 5 downloadable and 2 installed packs this
     * gives 3 + 2 = 5 tiles; with none installed, only the first three downloadable ones.
     */
    private fun createPackItemList(contentType: Int): List<ContentPackageItem> {
        val packageStore = AppCore.getPackManager<PackItem<*>, Any>()
        val packages = packageStore.getPacksByType(contentType)

        val installedPacks = packages.filter { it.isInstalled }
        val downloadablePacks = packages.filter { !it.isInstalled }

        val packagesNotInstalled = RecyclerUtils.sortPacks(downloadablePacks, packageStore.getPackOrder(contentType))

        val items = mutableListOf<ContentPackageItem>()

        items.addAll(packagesNotInstalled.take(3).map { ContentPackageItem(it) })

        if (installedPacks.isNotEmpty()) {
            items.addAll(
                packages
                    .asSequence()
                    .filter { it.isInstalled }
                    .map { ContentPackageItem(it) },
            )
        }

        return items
    }

    /**
     * Always starts with the content-type tile. Browse content adds the add-image action, and
     * favourites add their action only while browse is selected and at least one favourite exists.
     */
    private fun createDefaultTextureItems(contentType: Int): List<ni.k_2<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<ni.k_2<out RecyclerView.ViewHolder>>(ContentTypeItem(SpecialItemIds.space(), contentType))

        if (contentType == CONTENT_TYPE_BROWSE) {
            items.add(
                ActionItem(
                    SpecialItemIds.browse(),
                    R.drawable.ic_browse,
                    R.string.add_content,
                    R.drawable.default_item_background,
                ),
            )
        }

        if (categoryBrowse.isSelected && TextureUtils.getInstance().hasFavorites()) {
            items.add(
                ActionItem(
                    SpecialItemIds.favorite(),
                    R.drawable.ic_favorite,
                    R.string.add_to_favorites,
                    R.drawable.default_item_background,
                ),
            )
        }

        return items
    }

    /**
     * Favourites list every favourite texture. The root list starts with texture 100001999 when it
     * exists, followed by the defaults. Any other id lists that pack's textures.
     */
    private fun createTextureItemsForPack(packId: Int): List<TextureMiniatureItem> {
        val items = mutableListOf<TextureMiniatureItem>()
        when (packId) {
            FAVORITE_ID -> {
                items.addAll(TextureUtils.getInstance().favorite.map { TextureMiniatureItem(it, false) })
            }

            DEFAULT_ID -> {
                val texture = TextureUtils.getInstance().getTexture(100001999)
                if (texture != null) {
                    items.add(TextureMiniatureItem(texture, false))
                }
                items.addAll(TextureUtils.getInstance().getDefault(false, true).map { TextureMiniatureItem(it, false) })
            }

            else -> {
                items.addAll(
                    TextureUtils.getInstance().getTexturesByPackId(packId).map { TextureMiniatureItem(it, false) },
                )
            }
        }
        return items
    }

    /**
     * Pack id 0 gives every gradient pack tile followed by every gradient; any other id gives only
     * that pack's gradients.
     */
    private fun createGradientItems(packId: Int): List<ni.k_2<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<ni.k_2<out RecyclerView.ViewHolder>>()
        if (packId == 0) {
            items.addAll(
                GradientUtils
                    .getInstance()
                    .packs
                    .map { GradientItem(GradientTexture(it, null), itemSpacing) },
            )
            items.addAll(
                GradientUtils
                    .getInstance()
                    .all
                    .map { GradientMiniatureItem(it, itemSpacing) },
            )
        } else {
            items.addAll(
                GradientUtils
                    .getInstance()
                    .getPack(packId)
                    .map { GradientMiniatureItem(it, itemSpacing) },
            )
        }
        return items
    }

    /**
     * Pack id 0 gives the default textures; other ids give that pack's textures as full-size
     * items.
     */
    private fun createBrowseItems(packId: Int): List<TextureItem> {
        val items = mutableListOf<TextureItem>()

        if (packId == 0) {
            items.addAll(TextureUtils.getInstance().getDefault(true, false).map { TextureItem(it) })
        } else {
            items.addAll(TextureUtils.getInstance().getTexturesByPackId(packId).map { TextureItem(it) })
        }

        return items
    }

    private fun onPackSelected(pack: ContentPackage<*>) {
        val packageStore = AppCore.getPackManager<PackItem<*>, Any>()
        val packId = pack.id
        // A purchased and unlocked pack is marked used and opened. Otherwise the pack dialog
        // opens, and its callbacks set or clear packDialogPending so onDownloadFinished knows
        // whether to close it.
        if (packageStore.isPurchasedPack(packId) && packageStore.isPackUnlocked(packId)) {
            packageStore.markPackUsed(packId)
            setupRecyclerView(packId, newState.textureId)
        } else {
            getPurchaseManager().showPackContentDialog(
                PackDialogItem(packId, 1),
                0,
                object : PurchaseManager.Callback {
                    override fun onDialogClosed(dialog: PackContentDialog?) {
                        packDialogPending = false
                        packContentDialog = null
                    }

                    override fun onDownloadStarted(dialog: PackContentDialog) {
                        packDialogPending = true
                        packContentDialog = dialog
                    }
                },
            )
        }
    }

    /**
     * One-time list setup. The item animator is off, so the frequent full rebuilds and selection
     * changes are not animated.
     */
    private fun setupRecyclerView() {
        RecyclerViewUtils.setup(recyclerView(), columnCount, resources.getDimensionPixelSize(R.dimen.content_space_main))
        recyclerView().itemAnimator = null
        recyclerView().adapter = fastAdapter
    }

    /**
     * Rebuilds all three adapters for a pack and selects and scrolls to the current choice. The
     * root list shows the header items and pack tiles. A pack or favourites shows only the back
     * item, which isBackItemVisible uses to detect being inside a pack.
     */
    private fun setupRecyclerView(
        packId: Int,
        textureId: Int,
    ) {
        currentPackId = packId
        if (packId == DEFAULT_ID) {
            val contentType = if (categoryBrowse.isSelected) CONTENT_TYPE_BROWSE else CONTENT_TYPE_TEXTURE
            headerAdapter.B(createDefaultTextureItems(contentType))
            packItemAdapter.B(createPackItemList(contentType))
        } else {
            headerAdapter.B(listOf(BackMenuAdapterItem(R.id.back_menu_item, R.drawable.ic_back_button)))
            packItemAdapter.clear()
        }

        // With browse selected, content comes from createTextureItemsForPack; otherwise
        // createBrowseItems supplies it.
        contentAdapter.B(if (categoryBrowse.isSelected) createTextureItemsForPack(packId) else createBrowseItems(packId))

        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
        // A locked pack gets an unlock item at the end, sized to the space calculateRecyclerSpace
        // reports.
        if (pack != null && pack.isLocked) {
            contentAdapter.l(UnlockPackDialogItem(packId, calculateRecyclerSpace()))
        }

        // At root, old selections are cleared. A texture from pack 12 selects pack 12's tile by
        // its identifier, or -1 if that tile is not listed. A texture with no pack selects its own
        // id.
        val selectedId: Long =
            if (packId == DEFAULT_ID) {
                val selectExtension = vg.c_2.a(fastAdapter)
                selectExtension.deselectByItems(selectExtension.selectedItems)
                val texturePackId = TextureUtils.getInstance().getPackIdByTextureId(textureId)
                if (texturePackId > 0) {
                    packItemAdapter.itemList.items.firstOrNull { it.pack.id == texturePackId }?.identifier ?: -1L
                } else {
                    textureId.toLong()
                }
            } else {
                textureId.toLong()
            }

        vg.c_2.a(fastAdapter).E(selectedId, false, false)
        val position = fastAdapter.d0(selectedId)
        // A negative position (nothing found) scrolls to the top instead.
        recyclerView().scrollToPosition(if (position < 0) 0 else position)
        recyclerView().isVisible = true
        setupDefaultBottomBar()
    }

    /**
     * The list container is sized along the axis it grows on: width in landscape, height in
     * portrait.
     */
    private fun updateRecyclerSize() {
        val params = recyclerViewContainer.layoutParams
        if (AppCore.isLandscape()) {
            params.width = getRecyclerViewSize()
        } else {
            params.height = getRecyclerViewSize()
        }
    }

    /**
     * Takes two small and four main spacings off the view's length across the list. With small 8
     * px, main 16 px and a width of 1080 px, this gives 1080 - (16 + 64) = 1000 px. It needs the
     * view to exist.
     */
    private fun calculateRecyclerSpace(): Int {
        val paddings =
            2 * resources.getDimensionPixelSize(R.dimen.content_space_small) +
                4 * resources.getDimensionPixelSize(R.dimen.content_space_main)

        return (if (AppCore.isLandscape()) requireView().height else requireView().width) - paddings
    }

    private fun refreshColorPickerBar() {
        getColorPickerComponent().bind(getBottomBar(), newState.color)
    }

    private fun getColorPickerComponent(): ColorPickerComponent {
        return colorPickerComponentLazy.value
    }

    /**
     * Rebuilds the bar with padding on top and bottom and the Pixabay logo between empty layouts.
     * Tapping the logo reaches onClick, which opens the website.
     */
    private fun showPixabayBottomBar() {
        val bottomBar = getBottomBar()
        bottomBar.removeAllViews()

        val verticalPadding = bottomBar.resources.getDimensionPixelSize(R.dimen.content_space_large)
        val iconSize = bottomBar.resources.getDimensionPixelSize(R.dimen.big_button_background_size)

        bottomBar.setPadding(0, verticalPadding)
        bottomBar.addEmptyLayout(View.generateViewId())
        bottomBar.addIcon(R.id.pixabay_logo, R.drawable.pixabay_logo, iconSize, verticalPadding)
        bottomBar.addEmptyLayout(View.generateViewId())
        bottomBar.addEmptyLayout()
    }

    /**
     * Rebuilds the bar with options and favourite buttons and adds one more empty slot when the
     * view shows a texture. It requires the component to be set.
     */
    private fun setupDefaultBottomBar() {
        getBottomBar().apply {
            removeAllViews()

            optionsButton = addOptionsButton()
            favoriteButton = addFavoriteButton(false)

            if (getComponent()!!.textureId != -1) {
                addEmptyLayout()
            }

            addSpacerFirst()
            addEmptyLayout()
        }

        // Options show only at the browse root. The favourite button is enabled when the
        // HAS_CUSTOM_TEXTURES preference is above 0, and shows only for a custom, non-Pixabay
        // texture in browse.
        setOptionsVisibility(
            categoryBrowse.isSelected && !isBackItemVisible(),
        )
        setFavoriteEnabled(AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0)

        setFavoriteVisible(
            categoryBrowse.isSelected &&
                TextureUtils.isCustomTexture(newState.textureId) &&
                !TextureUtils.isPixabayTexture(newState.textureId),
        )
        setFavoriteSelected(isTextureFavorite(newState.textureId))
    }

    /**
     * Bar used while the categories are hidden for the full colour layout.
     */
    private fun showBottomBarDefault() {
        getBottomBar().removeAllViews()
        getBottomBar().addCloseButton()
        getBottomBar().addSpacerFirst()
        getBottomBar().addEmptyLayout()
    }

    /**
     * Gradient counterpart of setupRecyclerView, but it leaves currentPackId unchanged. At root no
     * header is shown; inside a pack only the back item is. Pack tiles are always cleared.
     */
    private fun showPackItems(
        packId: Int,
        textureId: Int,
    ) {
        if (packId == DEFAULT_ID) {
            headerAdapter.clear()
        } else {
            headerAdapter.B(listOf(BackMenuAdapterItem(R.id.back_menu_item, R.drawable.ic_back_button)))
        }

        packItemAdapter.clear()

        contentAdapter.B(createGradientItems(packId))

        var id = textureId
        // At root, a gradient from pack 3 selects pack 3's tile (id 3) instead of the gradient
        // itself. A gradient without a pack keeps its own id.
        if (packId == DEFAULT_ID) {
            val gradientPackId = GradientUtils.getInstance().getPackIdByGradientId(textureId)
            if (gradientPackId > 0) {
                id = gradientPackId
            }
        }

        vg.c_2.a(fastAdapter).E(id.toLong(), false, false)
        val d = fastAdapter.d0(id.toLong())
        recyclerView().scrollToPosition(if (d < 0) 0 else d)
        recyclerView().isVisible = true
    }

    /**
     * Confirms the innermost open level. With the full layout open, it commits and refreshes but
     * leaves the layout open; an open inline picker is confirmed.
     */
    private fun onClickBack() {
        if (colorPickerLayout?.isOpen()!!) {
            getComponent()?.setDrawControls(true)
            getColorPickerComponent().commit()
            colorPickerLayout?.setOpen(true)
            refreshColorPickerBar()
        } else if (getColorPickerComponent().isShowing()) {
            getColorPickerComponent().confirm()
            getColorPickerComponent().refresh()
            refreshColorPickerBar()
        } else {
            // Otherwise the whole choice is confirmed by making it the new oldState. The panel
            // closes through the parent fragment, else the navigation listener (after leaving any
            // open pack), else the activity's back.
            pixabayFragmentContainer.isVisible = false
            oldState = newState.copy()
            if (parentFragment != null) {
                closeFragment()
            } else if (navigationListener != null) {
                if (headerAdapter.b(R.id.back_menu_item.toLong()) != -1) {
                    updateFirstItemState()
                }
                navigationListener!!.onNavigateBack()
            } else {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Toggles favourite on the current texture and keeps the list consistent. After the last
     * favourite is removed, the root browse header drops its favourites action, or the favourites
     * list falls back to the root. A favourites list that still has entries is rebuilt.
     */
    private fun toggleFavoriteTexture() {
        val texture = TextureUtils.getInstance().getTexture(newState.textureId)
        val isFavorite: Boolean
        if (texture.isFavorite) {
            texture.removeFromFavorite()
            isFavorite = false
            if (!TextureUtils.getInstance().hasFavorites()) {
                when (currentPackId) {
                    DEFAULT_ID -> {
                        if (categoryBrowse.isSelected) {
                            headerAdapter.B(createDefaultTextureItems(CONTENT_TYPE_BROWSE))
                        }
                    }

                    FAVORITE_ID -> {
                        setupRecyclerView(DEFAULT_ID, newState.textureId)
                    }
                }
            } else if (currentPackId == FAVORITE_ID) {
                setupRecyclerView(FAVORITE_ID, newState.textureId)
            }
        } else {
            // Adding a favourite refreshes the root browse header so the favourites action
            // appears, or rebuilds the favourites list.
            texture.addToFavorite()
            when (currentPackId) {
                DEFAULT_ID ->
                    if (categoryBrowse.isSelected) {
                        headerAdapter.B(createDefaultTextureItems(CONTENT_TYPE_BROWSE))
                    }

                FAVORITE_ID -> {
                    setupRecyclerView(currentPackId, newState.textureId)
                }
            }
            isFavorite = true
        }
        favoriteButton?.isSelected = isFavorite
        AppToast.show(
            getBottomBar(),
            if (isFavorite) R.string.item_marked_to_favorite else R.string.item_unmarked_from_favorite,
            duration = AppToast.Duration.SHORT,
        )
    }

    /**
     * Exactly one category ends up selected. Other methods read isSelected to know the current
     * category, for instance to choose the content type.
     */
    private fun updateCategorySelection(selectedId: Int) {
        categoryColor.isSelected = selectedId == R.id.menu_category_color
        categoryTexture.isSelected = selectedId == R.id.menu_category_texture
        categoryBrowse.isSelected = selectedId == R.id.menu_category_browse
        categoryGradient.isSelected = selectedId == R.id.menu_category_gradient
        categoryPixabay.isSelected = selectedId == R.id.menu_category_pixabay_gallery
    }

    /**
     * Reapplies the colour the inline picker still holds. onPanelDismiss then writes it into
     * newState and the view.
     */
    private fun restoreSelectedColor() {
        val color = getColorPickerComponent().getPicker().getSelectedColor()
        getColorPickerComponent().getPicker().setSelectedColor(color)
        getColorPickerComponent().refresh()
        onPanelDismiss(color)
    }

    private fun setOptionsVisibility(visible: Boolean) {
        optionsButton?.isVisible = visible
    }

    /**
     * True when the header lookup for the back item gives anything other than -1, which
     * setupRecyclerView and showPackItems make mean that a pack or favourites is open.
     */
    private fun isBackItemVisible(): Boolean = headerAdapter.b(R.id.back_menu_item.toLong()) != -1

    private fun setFavoriteSelected(isSelected: Boolean) {
        favoriteButton?.isSelected = isSelected
    }

    private fun setFavoriteVisible(visible: Boolean) {
        favoriteButton?.isVisible = visible
    }

    private fun setFavoriteEnabled(enabled: Boolean) {
        favoriteButton?.isEnabled = enabled
    }

    /**
     * Only custom, non-Pixabay textures count. A missing texture gives false.
     */
    private fun isTextureFavorite(textureId: Int) =
        !TextureUtils.isPixabayTexture(textureId) &&
            TextureUtils.isCustomTexture(textureId) &&
            TextureUtils.getInstance().getTexture(textureId)?.isFavorite == true

    private fun getPurchaseManager(): PurchaseManager = purchaseManagerLazy.value

    /**
     * Opens a newly installed pack, but only at the root list and only when the texture or browse
     * category matching its content type is selected.
     */
    fun onPackInstalled(packId: Int) {
        if (isBackItemVisible()) {
            return
        }

        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
        val contentType =
            if (categoryTexture.isSelected) {
                CONTENT_TYPE_TEXTURE
            } else if (categoryBrowse.isSelected) {
                CONTENT_TYPE_BROWSE
            } else {
                return
            }

        if (pack.contentType == contentType && pack.isInstalled) {
            setupRecyclerView(packId, newState.textureId)
        }
    }

    /**
     * After custom textures are removed, a deleted selection is replaced by the first default
     * texture before the list is rebuilt.
     */
    private fun onOldAttachedOptions() {
        // The selected texture may have been removed, fall back to the first default one
        if (TextureUtils.isTextureDeleted(newState.textureId)) {
            updateTextureState(TextureUtils.getDefaultTextureIds()[0])
        }
        reloadCurrentItems()
    }

    /**
     * Handles the add-ons result. A purchased downloaded pack opens if its type updates to
     * texture, or to browse when texture fails. Otherwise the tiles and header are rebuilt.
     */
    private fun handleAddonsResult(intent: Intent?) {
        val extras = intent?.extras
        if (extras != null) {
            val packId = extras.getInt("LAST_DOWNLOADED_PACK_ID", 0)
            val packageStore = AppCore.getPackManager<PackItem<*>, Any>()
            if (packId > 0 &&
                packageStore.isPurchasedPack(packId) &&
                (packageStore.updatePackType(packId, CONTENT_TYPE_TEXTURE) || packageStore.updatePackType(packId, CONTENT_TYPE_BROWSE))
            ) {
                setupRecyclerView(packId, newState.textureId)
            } else {
                reloadPackItems()
                reloadTextureItems()
            }
        }
        // Runs even with no data. If checking changes the view's texture id, the view, newState,
        // selection and favourite button follow. A check result of -1 becomes the first default
        // browse texture.
        val solteRiaView = getComponent()
        if (solteRiaView != null && solteRiaView.textureId != -1) {
            var textureId = TextureUtils.checkTextureId(solteRiaView.textureId)
            if (solteRiaView.textureId != textureId) {
                if (textureId == -1) {
                    textureId = TextureUtils.getInstance().getDefault(true, false).first().id
                }
                solteRiaView.textureId = textureId
                newState = newState.copy(color = -1, textureId = solteRiaView.textureId, pixabayTag = null)
                vg.c_2.a(fastAdapter).E(solteRiaView.textureId.toLong(), false, false)
                favoriteButton?.isSelected =
                    TextureUtils.getInstance().getTexture(solteRiaView.textureId)?.isFavorite ?: false
            }
        }
    }

    /**
     * The content type and starting tab both follow whether the browse category is selected. The
     * flag in the extra asks the add-ons screen to dismiss its content dialog after a download
     * succeeds.
     */
    private fun openAddonsActivity() {
        val contentType = if (categoryBrowse.isSelected) CONTENT_TYPE_BROWSE else CONTENT_TYPE_TEXTURE
        val tabId = if (categoryBrowse.isSelected) 1200 else 300
        val intent = Intent(requireContext(), AddOnsSwipeyTabsActivity::class.java)
        intent.putExtras(createAddonsBundle(contentType) { putInt(AddOnsSwipeyTabsActivity.EXTRA_TAB_ID, tabId) })
        intent.putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", true)
        activityLauncher.a(intent)
    }

    /**
     * The picker is cleared and listened to before the colour is selected, then shown. The editor
     * hook runs last.
     */
    private fun setColorPicker(color: Int) {
        getColorPickerComponent().getPicker().apply {
            clear()
            setListener(this@SolteRiaOptionsFragment)
            setSelectedColor(color)
        }
        getColorPickerComponent().setVisible(true)
        getColorPickerComponent().show()
        saveEditorState()
    }

    override fun onError() {
        setupDefaultBottomBar()
    }

    override fun onSearchCleared() {
        showPixabayBottomBar()
    }

    /**
     * Switches to the full colour layout: the lists hide, the inline picker collapses, the layout
     * is reset with this fragment listening, view controls hide and the bar shows only close.
     */
    private fun hideCategories() {
        categoriesContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.GONE

        getColorPickerComponent().collapse()
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.reset()
        getComponent()?.setDrawControls(false)
        showBottomBarDefault()
        saveEditorState()
    }

    /**
     * The image path is resolved on the IO dispatcher and the texture is added back on the main
     * thread. It becomes the last added and active texture, and the list is rebuilt. The host is
     * told only in BelnebexUtils mode -4, and the progress dialog closes last.
     */
    private fun onAddPictureResult(imageUri: Uri) {
        progressDialog.showProgress(requireActivity())
        getCoroutineScope().launch(Dispatchers.Main.immediate) {
            val path =
                withContext(Dispatchers.IO) {
                    PhotoPathLoader.load(this@SolteRiaOptionsFragment, imageUri)
                }
            val textureId = TextureUtils.getInstance().addTexture(path)
            TextureUtils.setLastAdded(textureId)
            updateTextureState(textureId)
            reloadCurrentItems()
            if (BelnebexUtils.getInstance().getMode() == -4) {
                (context as? TextureAddedListener)?.onTextureAdded()
            }
            progressDialog.dismiss()
        }
    }

    /**
     * Favourites with none left fall back to the root list, so the rebuild never shows an empty
     * favourites view.
     */
    private fun reloadCurrentItems() {
        if (currentPackId == FAVORITE_ID && !TextureUtils.getInstance().hasFavorites()) {
            currentPackId = DEFAULT_ID
        }
        setupRecyclerView(currentPackId, newState.textureId)
    }

    /**
     * Choosing a texture clears the colour to -1. newState changes even when there is no view to
     * update.
     */
    private fun updateTextureState(
        textureId: Int,
        pixabayTag: String? = null,
    ) {
        newState = newState.copy(color = -1, textureId = textureId, pixabayTag = pixabayTag)
        val solteRiaView = getComponent() ?: return
        solteRiaView.textureId = textureId
        solteRiaView.setPixabayTag(pixabayTag)
    }

    /**
     * The gallery position moves at once, while the bitmap is stored as a texture on the IO
     * dispatcher. Loading is hidden in any case. The UI is updated only if the fragment is still
     * added when the write returns.
     */
    private fun saveAndShowBitmap(
        bitmap: Bitmap,
        index: Int,
        tag: String?,
    ) {
        findPixabayFragment()?.setPosition(index)
        lifecycleScope.launch {
            val textureId =
                withContext(Dispatchers.IO) {
                    TextureUtils.getInstance().addPixabayTexture(bitmap, index)
                }
            getBottomBarActivity()?.hideLoading()

            if (!isAdded) return@launch

            updateTextureState(textureId, tag)
            setupDefaultBottomBar()
        }
    }

    /**
     * Leaves a pack by looking at the first content item. Gradients return to the gradient root
     * and textures to the texture root; an empty list or any other item does nothing.
     */
    private fun updateFirstItemState() {
        when (contentAdapter.g(0)) {
            is GradientMiniatureItem -> {
                showPackItems(DEFAULT_ID, newState.textureId)
            }

            is TextureItem, is TextureMiniatureItem -> {
                setupRecyclerView(DEFAULT_ID, newState.textureId)
            }
        }
    }

    /**
     * Loads the image into a Glide target. A request arriving while one is running is dropped.
     * Callback i passes the bitmap to saveAndShowBitmap. Callbacks g and j also hide loading, and
     * j shows a no-space dialog when storage is unavailable and the fragment is still added.
     */
    private fun loadImage(
        imageItem: ImageItem,
        tag: String,
    ) {
        if (isImageLoading) {
            return
        }
        isImageLoading = true
        getBottomBarActivity()?.showLoading()
        Glide
            .with(this)
            .asBitmap()
            .load(imageItem.url)
            .apply(ImageOptions.create())
            .into(
                object : b5.c_2<Bitmap>() {
                    override fun i(
                        resource: Bitmap,
                        transition: c5.d_2<in Bitmap>?,
                    ) {
                        saveAndShowBitmap(resource, imageItem.id, tag)
                        isImageLoading = false
                    }

                    override fun g(placeholder: Drawable?) {
                        isImageLoading = false
                        getBottomBarActivity()?.hideLoading()
                    }

                    override fun j(errorDrawable: Drawable?) {
                        isImageLoading = false
                        getBottomBarActivity()?.hideLoading()
                        if (!isAdded) return

                        if (!SystemUtils.isStorageAvailable(requireContext())) {
                            DialogBuilder
                                .create()
                                .title(R.string.error)
                                .message(R.string.no_space_on_device)
                                .build()
                                .show(requireActivity())
                        }
                    }
                },
            )
    }

    /**
     * Picking the image already applied confirms and closes. Otherwise Glide loads it with this
     * listener. Success is saved through saveAndShowBitmap. A failure retries once through
     * loadImage, launched on the view lifecycle scope. Both callbacks return true.
     */
    override fun onImageSelected(
        imageTag: String,
        imageItem: ImageItem,
    ) {
        // Selecting the image that is already applied closes the picker
        if (newState.textureId == TextureUtils.getPixabayTextureId(imageItem.id)) {
            onClickBack()
            return
        }
        Glide
            .with(this)
            .asBitmap()
            .load(imageItem.url)
            .U(true)
            .apply(ImageOptions.create())
            .E0(
                object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: b5.i_2<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        saveAndShowBitmap(resource!!, imageItem.id, imageTag)
                        return true
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: b5.i_2<Bitmap>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        viewLifecycleOwner.lifecycleScope.launch {
                            loadImage(imageItem, imageTag)
                        }
                        return true
                    }
                },
            ).L0()
    }

    /**
     * DEFAULT_ID marks the root list and FAVORITE_ID the favourites list; both are passed wherever
     * a pack id is expected. The content type values are compared with pack contentType.
     */
    companion object {
        private const val PICK_IMAGE_REQUEST_CODE = 101

        private const val DEFAULT_ID = 0
        private const val FAVORITE_ID = -100

        private const val CONTENT_TYPE_TEXTURE = 5
        private const val CONTENT_TYPE_BROWSE = 7

        private const val PIXABAY_API_KEY = "YOUR_PIXABAY_API_KEY"
        private const val PIXABAY_FRAGMENT_TAG = "PixabayGalleryFragment"
        private const val ARG_OPEN_BROWSE_TAB = "ARG_OPEN_BROWSE_TAB"

        private const val OLD_STATE_KEY = "OLD_STATE_KEY"
        private const val NEW_STATE_KEY = "NEW_STATE_KEY"

        /**
         * The browse-tab flag is read only when the fragment starts without saved state.
         */
        fun newInstance(openBrowseTab: Boolean): SolteRiaOptionsFragment =
            SolteRiaOptionsFragment().apply {
                arguments =
                    bundleOf(
                        ARG_OPEN_BROWSE_TAB to openBrowseTab,
                    )
            }

        /**
         * Immutable snapshot of the chosen background. Changes are made with copy(), so oldState
         * and newState never share edits, and != between them compares all three fields.
         */
        @Parcelize
        private data class State(
            val color: Int = -1,
            val textureId: Int = -1,
            val pixabayTag: String? = null,
        ) : Parcelable
    }
}
