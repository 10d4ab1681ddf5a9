/*
 * Lets the user fill the current EditorTextComponent with one colour, per-character colours, a
 * texture from the texture or browse list, or a gradient. Five category buttons decide what the
 * shared RecyclerView shows: textures and pack entries go through mainAdapter, gradients through
 * gradientAdapter, and the two are swapped in as the list's adapter. Edits are bracketed by
 * beginChange and commitChange from the base class, while oldState keeps the cookie as it was when
 * editing began and newState collects the pending fill. Pack downloads arrive as EventBus events
 * or activity results and either refresh the pack list or open the pack's textures. Both states go
 * into the instance bundle, so a recreated fragment restores its own selection instead of
 * rereading the component.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.visual.fragment.adjustTextOptionsFragment
import com.mikepenz.fastadapter.IAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AbstractMiniatureAdapterItem
import app.adapters.AddonAdapterItem
import app.adapters.ContentTypeItem
import app.adapters.IconItem
import app.adapters.MiniatureItem
import adapters.MiniaturePreviewItem
import app.adapters.ModelImageItem
import app.adapters.ResourceImageItem
import app.adapters.TintedIconItem
import app.packs.BasePackManager
import org.greenrobot.eventbus.EventBus
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.GradientTexture
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.ListUtils
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.ScrollBarContainer
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogEdit
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogOptions
import com.ixlevia.telmelix.visual.components.gradient.GradientListHelper
import com.ixlevia.posters.utils.ColorUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import ui.geometry.DownloadEvent
import extensions.containsIdentifier
import extensions.findPosition
import extensions.setItemsIfChanged
import app.cache.ActionTracker2
import app.cache.EffectTracker
import intro.IntroListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.EditorCallbacks
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TextFillOptionsFragment : BaseOptionsFragment2<EditorTextComponent>(),
    ColorEventListener, ColorPickerCallback,
    OnItemClickListener, ColorChangeHost.ColorChangeListener, ColorPickerPanel.ColorPickerListener {

    /**
     * The five category views work as tabs: setSelectedCategory leaves at most one selected, and
     * onDownloadEvent, loadCategoryContent and refreshPacks read isSelected to choose between
     * content types 5 and 7.
     */
    private lateinit var categoryMultiColor: View
    private lateinit var categoryColor: View
    private lateinit var categoryTexture: View
    private lateinit var categoryBrowse: View
    private lateinit var categoryGradient: View
    private lateinit var categoriesContainer: ViewGroup
    private lateinit var recyclerViewContainer: ViewGroup
    /**
     * The scroll bar now in the bottom bar, or null when the bottom bar holds only an empty
     * layout; every show and hide method below reassigns it.
     */
    private var scrollBarContainer: ScrollBarContainer? = null
    /**
     * Looked up in the activity's layout, not in this fragment's view. Several methods dereference
     * isPickerActive() with !!, so the activity layout must contain this view.
     */
    private var colorPickerLayout: ColorPickerLayout? = null

    /**
     * Pack id last passed to loadGradients. When a gradient is created, the dialog handler appends
     * it to the visible list only if this is 1000, and otherwise reloads list 1000.
     */
    private var contentPackId = 0
    /**
     * Set by the dialog callbacks in onPackChosen, so onDownloadEvent can dismiss the open pack
     * dialog once its pack is installed.
     */
    private var packDialogVisible = false

    private var introView: MaterialIntroView? = null
    private var packContentDialog: PackContentDialog? = null
    /**
     * True while the multi-colour intro is on screen; back presses then only dismiss the intro.
     */
    private var multiColorHelpVisible = false

    private var parentListener: EditorCallbacks? = null

    /**
     * oldState is the cookie as it was when editing began and newState is the pending fill. For
     * textureId and gradientId, -1 means none, and applyGradient, a texture click and
     * onColorChanged each set the other one (or both) to -1.
     */
    private val oldState = TextCookie()
    private val newState = TextCookie()

    /**
     * Only the first returned URI is used; an empty result does nothing.
     */
    private val pickRequest = ImagePickRequest(this, 114) { uris ->
        uris.firstOrNull()?.let {
            onPictureSelected(it)
        }
    }

    /**
     * mainAdapter joins three adapters in this order: rootItems (the add-ons and browse entries,
     * or a back button), contentItems (pack entries) and textureItems. Global positions follow
     * that order, which is why onDownloadEvent converts with getGlobalPosition.
     */
    private val contentItems = ItemAdapter<AddonAdapterItem>()
    private val rootItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val textureItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()

    private val mainAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> =
        FastAdapter.with<IItem<out RecyclerView.ViewHolder>>(
            listOf<IAdapter<out IItem<out RecyclerView.ViewHolder>>>(rootItems, contentItems, textureItems)
        ).apply { setHasStableIds(false) }

    /**
     * Gradients have their own adapter. loadGradients sets it on recyclerView, and
     * loadCategoryContent puts mainAdapter back.
     */
    private val gradientItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val gradientAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(gradientItems)

    /**
     * Lazy because it needs requireActivity and requireView, so it must not be touched before the
     * view exists. It is built with this fragment as both callback and colour listener.
     */
    private val colorPicker by lazy {
        ColorPickerController(requireActivity(), colorPickerLayoutParams, this, requireView() as ViewGroup, false).apply {
            setBackgroundColor(ThemeUtils.getThemeColor(requireActivity(), R.attr.colorPickerBackground))
            setColorListener(this@TextFillOptionsFragment)
        }
    }
    /**
     * Attached lazily to the activity and used only in onPackChosen. Local variables named
     * packManager elsewhere hold AppCore's pack manager instead, hence the explicit
     * this.packManager there.
     */
    private val packManager by lazy { BasePackManager.attach(activity) }

    companion object {
        /**
         * The content-type array, which may be null, is read back when a ContentTypeItem is
         * clicked and passed to openAddOnsTabWithContentTypes.
         */
        fun newInstance(addOnsTypes: IntArray?): TextFillOptionsFragment =
            TextFillOptionsFragment().apply {
                arguments = Bundle().apply {
                    putIntArray("ARG_SHOW_TYPES_IN_ADD_ONS", addOnsTypes)
                }
            }
    }

    /**
     * Moves the picker to the colour first, then applies it through the same path as palette taps.
     */
    override fun onColorPicked(color: Int) {
        colorPicker.setPickedColor(color)
        onColorChanged(color)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements EditorCallbacks is kept; otherwise setCategoriesHidden
        // cannot toggle touch on other layers.
        if (context is EditorCallbacks) {
            parentListener = context
        }
    }

    /**
     * Unless the edited colour is applied, the palette's selected colour is applied to the text.
     */
    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        // Brings back the category bar that onSelectedColorClick hid and detaches the custom
        // colour listener that it attached.
        categoriesContainer.visibility = View.VISIBLE
        colorPicker.setCustomColorListener(null)
        if (!isColorApplied) {
            applyPickedColor()
        }
    }

    fun onContentChanged() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text_fill_options, container, false)
    }

    /**
     * Undoes the registrations made in onViewCreated. EventBus rejects a second register of the
     * same subscriber, and a new view registers again, so unregistering here is needed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        ActionTracker2.obtain().setListener(null)
        EffectTracker.obtain().setListener(null)
        // Detaching the adapter lets the RecyclerView drop its item views when the view is
        // destroyed.
        recyclerView.adapter = null
        parentListener = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        // Events are ignored until a pack list has been loaded into contentItems.
        if (contentItems.itemList.isEmpty) return

        val packId = event.packId
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)

        // 5 - textures, 7 - browse textures
        val contentType = when {
            categoryTexture.isSelected -> 5
            categoryBrowse.isSelected -> 7
            else -> return
        }
        if (pack.type != contentType) return

        // A pack that is not listed yet is inserted just before the first installed entry, or at
        // the end if none is installed. For example, with [A not installed, B installed], a new
        // pack lands at index 1. A pack already listed is redrawn with the event as the change
        // payload.
        val position = contentItems.findPosition { it.pack.packId == packId }
        if (position == -1) {
            val addPosition = contentItems.itemList.items.indexOfFirst { it.pack.isInstalled }
                .let { if (it == -1) contentItems.adapterItemCount else it }
            contentItems.add(addPosition, toPackItem(pack))
        } else {
            mainAdapter.notifyAdapterItemChanged(contentItems.getGlobalPosition(position), event)
        }

        // 3 - pack installed
        if (event.type == 3) {
            // When the pack dialog is open, it is closed and the pack's textures are opened if the
            // pack is now installed. Otherwise the list is refreshed only at the root level, that
            // is, when no back button is in rootItems, and only if the pack is purchased.
            if (packDialogVisible) {
                packContentDialog?.let {
                    it.dismiss()
                    packContentDialog = null
                }
                packDialogVisible = false
                if (pack.isInstalled) {
                    loadCategoryContent(packId)
                }
            } else if (AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId) && !rootItems.containsIdentifier(R.id.back_button.toLong())) {
                refreshPacks()
            }
        }
    }

    private fun toPackItem(pack: PackItem<*>): AddonAdapterItem {
        return AddonAdapterItem(pack)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setStateRestored(true) keeps onHostReady from overwriting the states just read back from the
        // bundle.
        savedInstanceState?.let {
            setStateRestored(true)
            oldState.copy(it.getParcelable<TextCookie>("OLD_STATE_KEY"))
            newState.copy(it.getParcelable<TextCookie>("NEW_STATE_KEY"))
        }
        bindCategoryViews(view)
        // adjustTextOptionsFragment needs a measured view. If layout is still pending, a one-shot
        // listener runs it after the first layout pass and then removes itself.
        if (view.isLaidOut && !view.isLayoutRequested) {
            adjustTextOptionsFragment()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    v.removeOnLayoutChangeListener(this)
                    adjustTextOptionsFragment()
                }
            })
        }
        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)
        categoriesContainer = view.findViewById(R.id.categories_container)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        // The adapter listeners, the gradient dialog listener and the EventBus registration are
        // set up before any content is loaded, so the first click or event finds them in place.
        RecyclerUtils.setup(recyclerView, itemSpacing)
        setupTextureListeners()
        setupGradientListeners()
        registerGradientDialogListener()
        EventBus.getDefault().register(this)
        // Runs in the view's lifecycle scope, so it stops with the view. The isAdded check covers
        // a bounds callback that arrives after the fragment has left its activity.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            getComponent()?.addOnBoundsReadyListener {
                if (isAdded) restoreCategorySelection()
            }
        }
    }

    /**
     * Waits for awaitInit before rebuilding the category selection, so the call is safe to make
     * before the component is ready.
     */
    fun onReplaceInvalidTexture() {
        viewLifecycleOwner.lifecycleScope.launch {
            awaitInit()
            restoreCategorySelection()
        }
    }

    /**
     * When the component reports its bounds, its cookie is copied into both states, so old and new
     * start equal unless they were already restored from the bundle.
     */
    override fun initComponent() {
        val component = getComponentProvider()?.getCurrentComponent() as? EditorTextComponent
        component?.let {
            it.addOnBoundsReadyListener {
                if (!isStateRestored()) {
                    val cookie = component.cookie
                    oldState.copy(cookie)
                    newState.copy(cookie)
                    setStateRestored(false)
                }
            }
        }
        setComponent(component)
    }

    /**
     * Each category view forwards clicks to onClick and gets a tooltip keyed by its own id; the
     * multi-colour category is made visible explicitly.
     */
    private fun bindCategoryViews(view: View) {
        categoryMultiColor = view.findViewById(R.id.category_multi_color)
        categoryMultiColor.setOnClickListener(this)
        categoryMultiColor.visibility = View.VISIBLE
        AppCore.getBillingHelper().setTooltip(categoryMultiColor, R.id.category_multi_color)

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

    /**
     * Gradients allow one selection and cannot be deselected. A long press on the item that is
     * already selected opens the options dialog for custom gradient ids and the edit dialog for
     * all others.
     */
    private fun setupGradientListeners() {
        gradientAdapter.getSelectExtension().apply {
            isSelectable = true
            allowDeselection = false
        }
        gradientAdapter.onLongClickListener = { _, _, item, _ ->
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
        // The back button reopens the root list with the current gradient selected. A
        // ResourceImageItem is a gradient type, and its miniature id becomes the pack id for
        // loadGradients. A ModelImageItem is applied directly.
        gradientAdapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is TintedIconItem -> loadGradients(0, newState.gradientId)
                is ModelImageItem -> applyGradient(item.miniature.id)
                is ResourceImageItem -> loadGradients(item.miniature.id, newState.gradientId)
            }
            false
        }
    }

    /**
     * Same single, non-deselectable selection for the texture list.
     */
    private fun setupTextureListeners() {
        mainAdapter.getSelectExtension().apply {
            isSelectable = true
            allowDeselection = false
        }
        // A long press on the selected miniature either hides the categories for on-canvas
        // editing, when isTextureDownloadable is true, or confirms the current edit through
        // cancelColorEdit.
        mainAdapter.onLongClickListener = { _, _, item, _ ->
            if ((item is MiniatureItem || item is MiniaturePreviewItem) && (item as AbstractMiniatureAdapterItem).isSelected) {
                val isDownloadable = isTextureDownloadable(item.identifier.toInt())
                if (isDownloadable) {
                    beginChange()
                    setCategoriesHidden(true)
                } else {
                    cancelColorEdit()
                }
                true
            } else {
                false
            }
        }

        mainAdapter.onClickListener = { _, _, item, position ->
            when (item) {
                is ContentTypeItem -> {
                    if (ContentTypeItem.applyItem(item)) {
                        mainAdapter.notifyItemChanged(position)
                    }
                    baseActivity?.openAddOnsTabWithContentTypes(
                        if (categoryBrowse.isSelected) 1200 else 300,
                        requireArguments().getIntArray("ARG_SHOW_TYPES_IN_ADD_ONS")
                    )
                }
                is IconItem -> {
                    if (item.identifier.toInt() == ContentItemIds.browseItemId()) {
                        pickRequest.pickMedia()
                    }
                }
                is TintedIconItem -> loadCategoryContent(0)
                is AddonAdapterItem -> {
                    // Selects the pack without firing selection events, then opens it or shows its
                    // download dialog.
                    mainAdapter.getSelectExtension().select(item, false)
                    onPackChosen(item.pack)
                }
                is AbstractMiniatureAdapterItem -> {
                    // Pending changes are committed before check. The texture is applied only
                    // inside the callback given to check, as one change that ends with its own
                    // commitChange.
                    val textureId = item.miniature.id
                    commitChange()
                    val texture = TextureRepository.getInstance().getTexture(textureId)
                    AppCore.getOrCreateVisualView().check(
                        baseActivity,
                        texture.packId,
                        textureId
                    ) {
                        beginChange()
                        newState.textureId = textureId
                        newState.gradientId = -1
                        getComponent()?.setTexture(textureId)
                        getComponent()?.redraw()
                        // The menu button appears only when custom textures exist and the browse
                        // icon is in the root list, which is true only at the root of the browse
                        // category.
                        val hasBrowseItem = AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0 &&
                                rootItems.getAdapterPosition(ContentItemIds.browseItemId().toLong()) != -1
                        showBottomScrollBar(true, R.id.scroll_bar_texture, ColorUtils.alphaToProgress(newState.textureAlpha), hasBrowseItem, false)
                        commitChange()
                    }
                }
            }
            false
        }
    }

    private fun registerGradientDialogListener() {
        // Handles results from both gradient dialogs, keyed by a gradient id and an action code.
        childFragmentManager.setFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG", this) { _, result ->
            val gradientId = result.getInt("RESULT_KEY_GRADIENT_ID")
            // 0 - created, 1 - edited, 2 - removed, 3 - edit requested
            when (result.getInt("RESULT_KEY_GRADIENT_ACTION", -1)) {
                0 -> {
                    // A new gradient is appended to the visible list when list 1000 is showing, or
                    // list 1000 is reloaded with it selected; in both cases it is then applied.
                    GradientListHelper.deselectAll(gradientAdapter)
                    val texture = GradientManager.getInstance().getGradientTexture(gradientId)
                    if (contentPackId == 1000) {
                        GradientListHelper.addGradient(ModelImageItem(texture!!, itemSize), gradientItems, gradientAdapter, recyclerView)
                    } else {
                        loadGradients(1000, gradientId)
                    }
                    applyGradient(gradientId)
                }
                1 -> {
                    GradientListHelper.refreshGradient(gradientId, gradientAdapter)
                    // The component is switched to 100001230 and then back to the edited id, so
                    // setGradientId receives a different id just before the edited one.
                    applyGradient(100001230)
                    applyGradient(gradientId)
                }
                2 -> {
                    // removeGradient returns the id to show next. If it is positive and custom
                    // gradients remain, that one is applied; otherwise the root list is reopened
                    // and 100001230 is applied.
                    val nextId = GradientListHelper.removeGradient(gradientId, gradientItems, gradientAdapter, recyclerView)
                    if (nextId > 0 && GradientManager.getInstance().getCustomGradientCount() > 0) {
                        applyGradient(nextId)
                    } else {
                        loadGradients(0, 100001230)
                        applyGradient(100001230)
                    }
                }
                3 -> GradientDialogEdit.show(childFragmentManager, gradientId)
            }
        }
    }

    private fun selectAdapterItem(adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>, id: Long) {
        // Selects without firing selection events and skips items that are not selectable.
        adapter.getSelectExtension().selectByIdentifier(id, false, true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Clicking the category that is already selected does nothing, so its list is not
            // rebuilt or reset.
            R.id.category_multi_color -> if (!categoryMultiColor.isSelected) selectMultiColorCategory()
            R.id.category_color -> if (!categoryColor.isSelected) selectColorCategory()
            R.id.category_texture -> if (!categoryTexture.isSelected) selectTextureCategory()
            R.id.category_browse -> if (!categoryBrowse.isSelected) selectBrowseCategory()
            R.id.category_gradient -> if (!categoryGradient.isSelected) selectGradientCategory()
            R.id.bottom_bar_color_picker -> showColorPicker()
            // The apply button confirms the current edit; the cross button goes through the
            // activity's back handling, which reaches onBackPressed below.
            R.id.bottom_bar_apply_button -> cancelColorEdit()
            R.id.bottom_bar_cross_button -> (activity as? ComponentActivity)?.onBackPressed()
            R.id.bottom_bar_pipette -> onSelectedColorClick()
            R.id.bottom_bar_menu -> showTextureMenu(newState.textureId)
        }
    }

    /**
     * Hiding is used for on-canvas texture editing: the component's panel, the category bar, the
     * list and the scroll bar go away, and other layers stop taking touches. Showing again
     * restores the texture scroll bar with the menu button.
     */
    private fun setCategoriesHidden(hidden: Boolean) {
        getComponent()?.setPanelHidden(hidden)
        categoriesContainer.visibility = if (hidden) View.GONE else View.VISIBLE
        recyclerViewContainer.visibility = if (hidden) View.GONE else View.VISIBLE
        if (hidden) {
            hideScrollBar()
        } else {
            val textureSelected = newState.textureId != -1
            showBottomScrollBar(textureSelected, R.id.scroll_bar_texture, ColorUtils.alphaToProgress(newState.textureAlpha), true, false)
        }
        parentListener?.setOtherLayersTouchable(!hidden)
    }

    override fun onColorSelected(color: Int) {
        onColorChanged(color)
    }

    /**
     * The pending change is committed and a new one is begun, so each gradient tap is a separate
     * change. Setting a gradient clears the texture, and the gradient scroll bar is shown with the
     * add button.
     */
    private fun applyGradient(id: Int) {
        commitChange()
        beginChange()
        newState.gradientId = id
        newState.textureId = -1
        getComponent()?.setGradientId(id)
        getComponent()?.redraw()
        showBottomScrollBar(true, R.id.scroll_bar_gradient, ColorUtils.alphaToProgress(newState.gradientAlpha), false, true)
        commitChange()
    }

    override fun onSelectedColorClick() {
        // The category bar is hidden while the custom colour editor is open;
        // onCustomColorDialogClosed shows it again.
        categoriesContainer.visibility = View.GONE
        colorPicker.setCustomColorListener(this)
        colorPicker.showCustomColorPicker()
    }

    /**
     * Restores the panels hidden by showColorPicker. On confirm, the colour under the picker is
     * saved as a custom colour and committed, except in per-character mode. On cancel, the
     * palette's selected colour is applied again.
     */
    override fun onPickerClosed(confirm: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPicker.setVisible(true)
        getComponent()?.setInputEnabled(false)
        updateRecyclerHeight()

        if (confirm) {
            val color = colorPickerLayout!!.color
            colorPicker.addCustomColor(color)
            colorPicker.refresh()
            if (getComponent()?.isCharColorMode == false) {
                commitChange()
            }
        } else {
            applyPickedColor()
        }
    }

    override fun onItemClick(view: View, id: Long) {
        when (id.toInt()) {
            // Both menu actions reset the texture afterwards, because the current one may have
            // been removed.
            R.id.remove -> removeTexture(newState.textureId) { resetInvalidTexture() }
            R.id.remove_all -> removeAllTextures { resetInvalidTexture() }
        }
    }

    override fun onEditColor(id: Int, color: Int) {
        colorPicker.setCustomColorListener(this)
        colorPicker.editColor(id, color)
    }

    /**
     * Back presses are handled in order: the multi-colour intro, the eyedropper picker (closed
     * without confirming), the custom colour editor, on-canvas texture editing, a sub-list with a
     * back button, and finally closing the panel. Only that last case returns true.
     */
    override fun onBackPressed(): Boolean {
        if (multiColorHelpVisible) {
            if (introView?.visibility == View.VISIBLE) {
                introView!!.dismiss()
            }
        } else if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.setInputEnabled(false)
            colorPicker.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(false)
            showColorScrollBar(true, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(newState.textColorAlpha))
        } else if (colorPicker.isCustomColorEditing()) {
            colorPicker.cancelCustomColor()
            showColorScrollBar(true, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(newState.textColorAlpha))
        } else {
            getComponent()?.let { component ->
                if (component.isShaderActive) {
                    setCategoriesHidden(false)
                    component.setShaderScale(oldState.shaderScale)
                    // Offsets are stored relative to the component and scaled back to the
                    // container. For example, a stored x offset of 10 with a container 200 wide
                    // and a component 100 wide becomes 10 * 200 / 100 = 20.
                    component.setShaderXOffset(oldState.shaderXOffset * component.getContainerRect().width() / component.getWidth())
                    component.setShaderYOffset(oldState.shaderYOffset * component.getContainerRect().height() / component.getHeight())
                    return false
                }
            }

            // Inside a pack, back returns to the pack list; inside a gradient type, it returns to
            // the gradient types.
            if (rootItems.getAdapterPosition(R.id.back_button.toLong()) != -1) {
                loadCategoryContent(0)
            } else if (gradientItems.getAdapterPosition(R.id.back_button.toLong()) != -1) {
                loadGradients(0, newState.gradientId)
            } else {
                colorPicker.setVisible(false)
                getComponent()?.let {
                    it.clearSelection()
                    // In per-character mode the character colours saved in oldState are put back;
                    // otherwise the component is just redrawn.
                    if (it.isCharColorMode) {
                        it.isCharColorMode = false
                        it.applyCharMap(oldState.charColors, true)
                    } else {
                        it.redraw()
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Characters with their own colours win, then plain colour when neither texture nor gradient
     * is set, then a texture (browse when isTextureDownloadable is true), and otherwise a
     * gradient.
     */
    private fun restoreCategorySelection() {
        val component = getComponent()
        val textureSelected = newState.textureId != -1
        val gradientSelected = newState.gradientId != -1
        when {
            component != null && component.hasCharColors() -> selectMultiColorCategory()
            !textureSelected && !gradientSelected -> selectColorCategory()
            textureSelected -> if (isTextureDownloadable(newState.textureId)) selectBrowseCategory() else selectTextureCategory()
            else -> selectGradientCategory()
        }
        updateRecyclerHeight()
    }

    /**
     * The list is sized to fit spanCount items plus spacing on both sides. For example, itemSize
     * 100, spanCount 2 and spacing 8 give 200 + 3 * 8 = 224 pixels, as width in landscape and as
     * height otherwise.
     */
    private fun updateRecyclerHeight() {
        val padding = resources.getDimensionPixelSize(R.dimen.miniature_spacing)
        val lp = recyclerViewContainer.layoutParams
        if (AppCore.isLandscape()) {
            lp.width = itemSize * spanCount + (spanCount + 1) * padding
        } else {
            lp.height = itemSize * spanCount + (spanCount + 1) * padding
        }
    }

    /**
     * Rebuilds the bottom bar for colour editing: re-enables it, hides its inner list, and shows
     * either the alpha scroll bar or an empty layout.
     */
    private fun showColorScrollBar(scrollVisible: Boolean, id: Int, progress: Int) {
        bottomBar.removeAllViews()
        bottomBar.setDisabled(false)
        bottomBar.hideRecyclerView()

        if (scrollVisible) {
            scrollBarContainer = bottomBar.addScrollBar(50, id, progress)
        } else {
            scrollBarContainer = null
            bottomBar.addEmptyLayout()
        }
        bottomBar.requestLayout()
    }

    /**
     * Builds the bottom bar in a fixed order: the optional menu button, the optional add button
     * (which opens the gradient editor with id -1), then the scroll bar or an empty layout.
     */
    private fun showBottomScrollBar(showScrollBar: Boolean, id: Int, progress: Int,
                                    showMenu: Boolean, showAdd: Boolean) {
        bottomBar.removeAllViews()
        if (showMenu) {
            bottomBar.addMenuButton()
        }
        if (showAdd) {
            bottomBar.addAddButton {
                GradientDialogEdit.show(childFragmentManager, -1)
            }
        }
        if (showScrollBar) {
            scrollBarContainer = bottomBar.addScrollBar(50, id, progress)
        } else {
            scrollBarContainer = null
            bottomBar.addEmptyLayout()
        }
        bottomBar.requestLayout()
    }

    /**
     * Leaves the bottom bar with only an empty layout and clears the scroll bar reference.
     */
    private fun hideScrollBar() {
        scrollBarContainer = null
        bottomBar.removeAllViews()
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        bottomBar.requestLayout()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        // Converts the bar's progress plus 50 into an alpha. The scroll bar's id decides which
        // fill gets that alpha, and newState records it.
        val alpha: Int = ColorUtils.progressToAlpha(scrollBar.progress + 50)
        getComponent()?.let {
            when (scrollBar.id) {
                R.id.scroll_bar_text_color -> {
                    it.setTextAlpha(alpha)
                    // The text colour keeps its RGB and takes the new alpha, and both newState
                    // fields follow the component.
                    it.textColor = ColorUtils.withAlpha(it.textColor, alpha)
                    newState.textColor = it.textColor
                    newState.textColorAlpha = alpha
                }
                R.id.scroll_bar_texture -> {
                    it.setTextureAlpha(alpha)
                    newState.textureAlpha = alpha
                    it.redraw()
                }
                R.id.scroll_bar_gradient -> {
                    it.setGradientAlpha(alpha)
                    newState.gradientAlpha = alpha
                    it.redraw()
                }
            }
        }
    }

    /**
     * beginChange runs before the base handling and commitChange after it, so a whole drag becomes
     * a single change.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        commitChange()
    }

    private fun onPictureSelected(uri: Uri) {
        // The progress dialog covers the file lookup. The path is resolved on the IO dispatcher,
        // and the repository and UI updates happen back on the main thread.
        progressDialog.show(requireActivity())
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val path = withContext(Dispatchers.IO) {
                TextureRepository.resolvePath(requireContext(), uri)
            }
            // findOrAddPath returns the texture id for the path, adding the path to the repository
            // when needed. The id then goes into newState before the browse category is opened, so
            // that category selects it.
            val textureId = TextureRepository.getInstance().findOrAddPath(path)
            TextureRepository.touchLastUsed(textureId)
            newState.textureId = textureId
            selectBrowseCategory()
            progressDialog.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A missing intent or extra gives 0, which falls through to refreshing the pack list.
        val lastDownloadedPackId = data?.extras?.getInt("LAST_DOWNLOADED_PACK_ID", 0) ?: 0
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        // The pack opens only if it is purchased and updatePackType succeeds for type 5 or,
        // failing that, for type 7. The || stops at the first success.
        if (lastDownloadedPackId > 0 && packManager.isPurchasedPack(lastDownloadedPackId) &&
            (packManager.updatePackType(lastDownloadedPackId, 5) ||
                    packManager.updatePackType(lastDownloadedPackId, 7))
        ) {
            loadCategoryContent(lastDownloadedPackId)
        } else {
            refreshPacks()
        }
    }

    fun onPackSelected(packId: Int) {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        // Same rule as onActivityResult, but type 7 is tried before type 5.
        if (packManager.isPurchasedPack(packId) &&
            (packManager.updatePackType(packId, 7)
                    || packManager.updatePackType(packId, 5))
        ) {
            loadCategoryContent(packId)
        } else {
            refreshPacks()
        }
    }

    private fun selectMultiColorCategory() {
        // Per-character mode is switched on before the starting colour is chosen, so the later
        // colour calls change every character.
        beginChange()
        setSelectedCategory(R.id.category_multi_color)
        recyclerView.visibility = View.GONE
        getComponent()!!.isCharColorMode = true

        // A starting colour is kept only for a plain colour fill: it is the first character
        // colour, or the text colour when no character colours are stored. With a texture or
        // gradient, or a colour of 0, the palette's first colour is used, palettes are cleared and
        // the alpha bar is hidden.
        val prevColor = if (newState.textureId == -1 && newState.gradientId == -1) {
            val chars = getComponent()!!.charColors
            if (chars.isNullOrEmpty()) {
                newState.textColor
            } else {
                chars[chars.keys.first()] ?: 0
            }
        } else 0

        if (prevColor != 0) {
            getComponent()?.setAllCharColors(prevColor)
            applySelectedColor(prevColor)
            showColorScrollBar(true, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(newState.textColorAlpha))
        } else {
            applySelectedColor(ColorPaletteView.mainPaletteValues[0])
            colorPicker.paletteView.clearAllPalettes()
            showColorScrollBar(false, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(newState.textColorAlpha))
        }
        // The help is shown each time this category is opened, until the preference turns it off.
        showMultiColorHelp()
    }

    private fun selectColorCategory() {
        setSelectedCategory(R.id.category_color)
        recyclerView.visibility = View.GONE
        getComponent()?.let {
            // Leaving per-character mode lets onColorChanged recolour the whole text.
            if (it.isCharColorMode) {
                it.isCharColorMode = false
            }
        }
        // A plain colour fill keeps its colour and alpha bar. Coming from a texture or gradient,
        // the palette starts at its first colour with no selection shown, and no alpha bar.
        if (newState.textureId == -1 && newState.gradientId == -1) {
            applySelectedColor(newState.textColor)
            showColorScrollBar(true, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(newState.textColorAlpha))
        } else {
            applySelectedColor(ColorPaletteView.mainPaletteValues[0])
            colorPicker.paletteView.clearAllPalettes()
            showColorScrollBar(false, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(newState.textColorAlpha))
        }
    }

    private fun loadCategoryContent(packId: Int) {
        // Pack id 0 is the root level: an add-ons entry for the current content type, the browse
        // icon in the browse category, then the pack list. Any other id shows only a back button
        // above that pack's textures.
        if (packId == 0) {
            val defaultCategory = if (categoryBrowse.isSelected) 7 else 5
            rootItems.set(
                mutableListOf<IItem<out RecyclerView.ViewHolder>>(ContentTypeItem(ContentItemIds.addOnsItemId(), defaultCategory))
                    .apply {
                        if (defaultCategory == 7) {
                            add(IconItem(ContentItemIds.browseItemId(), R.drawable.ic_browse, R.string.browse, R.drawable.ic_browse_background))
                        }
                    }
            )
            contentItems.set(createBrowseItems(defaultCategory))
        } else {
            rootItems.set(listOf(TintedIconItem(R.id.back_button, R.drawable.ic_back)))
            contentItems.clear()
        }

        // The browse category lists MiniatureItem entries and the texture category lists
        // MiniaturePreviewItem entries, for the same pack id.
        textureItems.set(
            if (categoryBrowse.isSelected) createTexturePackItems(packId) else createTextureItems(packId)
        )
        recyclerView.adapter = mainAdapter

        // At the root, old selections are cleared first. When the current texture belongs to a
        // pack, that pack's entry is selected instead of the texture, and the id is -1 if the
        // entry is not listed.
        val selectedId = if (packId == 0) {
            val selectExtension = mainAdapter.getSelectExtension()
            selectExtension.deselect(selectExtension.selections.toMutableList())
            val texturePackId = findPackIdForTexture()
            if (texturePackId > 0) {
                contentItems.itemList.items.find { it.pack.packId == texturePackId }
                    ?.identifier ?: -1L
            } else {
                newState.textureId.toLong()
            }
        } else {
            newState.textureId.toLong()
        }
        selectAdapterItem(mainAdapter, selectedId)

        val position = mainAdapter.getPosition(selectedId)

        recyclerView.scrollToPosition(position)
        recyclerView.visibility = View.VISIBLE

        // The texture scroll bar is shown only when a texture is set, and the menu button only
        // under the browse rule used in the click handler.
        val hasBrowseItem = AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0 &&
                rootItems.getAdapterPosition(ContentItemIds.browseItemId().toLong()) != -1
        showBottomScrollBar(newState.textureId != -1, R.id.scroll_bar_texture, ColorUtils.alphaToProgress(newState.textureAlpha), hasBrowseItem, false)
    }

    /**
     * At the root, the repository's sorted textures are listed; otherwise only the textures of the
     * given pack are listed.
     */
    private fun createTextureItems(packId: Int): List<MiniaturePreviewItem> {
        return mutableListOf<MiniaturePreviewItem>().apply {
            if (packId == 0) {
                addAll(TextureRepository.getInstance().getSortedTextures(true, false).map { MiniaturePreviewItem(it) })
            } else {
                addAll(TextureRepository.getInstance().getItemsOfPack(packId).map {
                    MiniaturePreviewItem(
                        it
                    )
                })
            }
        }
    }

    /**
     * Same split as createTextureItems, for the browse category, with the flag true on every item.
     */
    private fun createTexturePackItems(packId: Int): List<MiniatureItem> {
        return mutableListOf<MiniatureItem>().apply {
            if (packId == 0) {
                addAll(TextureRepository.getInstance().getSortedTextures(false, true).map { MiniatureItem(it, true) })
            } else {
                addAll(TextureRepository.getInstance().getItemsOfPack(packId).map {
                    MiniatureItem(
                        it, true
                    )
                })
            }
        }
    }

    private fun createBrowseItems(contentType: Int): List<AddonAdapterItem> {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        // Both !! calls require the pack manager and ListUtils to return lists for this content
        // type.
        val allPacks = packManager.getPacksOfType(contentType)!!

        val installed = allPacks.filter { it.isInstalled }
        val notInstalled = allPacks.filter { !it.isInstalled }
        // at most three not installed packs go first, installed ones follow
        val sorted = ListUtils.sortPacks(notInstalled, packManager.getDependentIds(contentType))!!
        val items = ArrayList<AddonAdapterItem>()
        // After the first three sorted packs that are not installed, every pack passing
        // isPurchased is appended in the manager's order, but only if any is installed. For
        // example, 5 packs not installed and 2 installed give 3 + 2 = 5 entries.
        items.addAll(sorted.take(3).map { toPackItem(it) })
        if (installed.isNotEmpty()) {
            items.addAll(allPacks
                .asSequence()
                .filter(::isPurchased)
                .map(::toPackItem))
        }
        return items
    }

    private fun isPurchased(it: PackItem<*>): Boolean = it.isInstalled

    fun refreshPacks() {
        val contentType = if (categoryBrowse.isSelected) 7 else 5
        // setItemsIfChanged leaves the adapter alone when the new list matches the current one.
        contentItems.setItemsIfChanged(createBrowseItems(contentType))
    }

    private fun selectTextureCategory() {
        setSelectedCategory(R.id.category_texture)
        val textureId = newState.textureId
        getComponent()?.let {
            if (it.isCharColorMode) it.isCharColorMode = false
            // The texture is pushed to the component again only when it differs from the one in
            // oldState.
            if (textureId != -1 && oldState.textureId != textureId) {
                it.setTexture(textureId)
                it.setTextureAlpha(newState.textureAlpha)
            }
        }

        colorPicker.setVisible(false)
        val packId = TextureRepository.getInstance().getPackIdOf(textureId)
        // A texture from a purchased pack opens that pack directly, provided isTextureDownloadable
        // is false for it; every other case opens the root list.
        if (packId > 0 && !isTextureDownloadable(textureId) && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)) {
            loadCategoryContent(packId)
        } else {
            loadCategoryContent(0)
        }
    }

    private fun selectBrowseCategory() {
        setSelectedCategory(R.id.category_browse)
        val textureId = newState.textureId
        getComponent()?.let {
            if (it.isCharColorMode) it.isCharColorMode = false
            // Same as the texture category, but this one also redraws the component.
            if (textureId != -1 && oldState.textureId != textureId) {
                it.setTexture(textureId)
                it.setTextureAlpha(newState.textureAlpha)
                it.redraw()
            }
        }

        colorPicker.setVisible(false)

        val packId = TextureRepository.getInstance().getPackIdOf(textureId)
        // The mirror of selectTextureCategory: a purchased pack opens directly here only when
        // isTextureDownloadable is true.
        if (packId > 0 && isTextureDownloadable(textureId) && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)) {
            loadCategoryContent(packId)
        } else {
            loadCategoryContent(0)
        }
    }

    private fun selectGradientCategory() {
        setSelectedCategory(R.id.category_gradient)
        val gradientId = newState.gradientId
        getComponent()?.let {
            if (it.isCharColorMode) it.isCharColorMode = false
            if (gradientId != -1) {
                it.setGradientId(gradientId)
                it.setGradientAlpha(newState.gradientAlpha)
            }
        }

        colorPicker.setVisible(false)
        // The gradient's type is passed as the pack id, so the list opens on the type that holds
        // the current gradient.
        val packId = GradientManager.getInstance().getGradientType(gradientId)
        loadGradients(packId, gradientId)
        // The gradient scroll bar is shown only when a gradient is set; the add button is always
        // there.
        showBottomScrollBar(gradientId != -1, R.id.scroll_bar_gradient, ColorUtils.alphaToProgress(newState.gradientAlpha), false, true)
    }

    private fun createGradientItems(packId: Int): List<IItem<out RecyclerView.ViewHolder>> {
        return mutableListOf<IItem<out RecyclerView.ViewHolder>>().apply {
            // The root list has one ResourceImageItem per gradient type, followed by every
            // gradient. A type list has a back button followed by that type's gradients.
            if (packId == 0) {
                addAll(GradientManager.getInstance().getGradientTypes()
                    .map { type -> GradientTexture(type, null) }
                    .map { ResourceImageItem(it, itemSize) }
                )
                addAll(GradientManager.getInstance().getAllGradients()
                    .map { ModelImageItem(it, itemSize) }
                )
            } else {
                add(TintedIconItem(R.id.back_button, R.drawable.ic_back))
                addAll(GradientManager.getInstance().getGradientsByType(packId)
                    .map { ModelImageItem(it, itemSize) })
            }
        }
    }

    private fun loadGradients(packId: Int, gradientId: Int) {
        // contentPackId is stored before the list is built, and the gradient dialog handler
        // depends on it.
        contentPackId = packId
        gradientItems.set(createGradientItems(packId))
        recyclerView.adapter = gradientAdapter
        var targetId = gradientId.toLong()
        // At the root, the type entry of the current gradient is selected when its type is above
        // 0. For example, a gradient of type 3 selects the entry with id 3.
        if (packId == 0) {
            val type = GradientManager.getInstance().getGradientType(gradientId)
            if (type > 0) {
                targetId = type.toLong()
            }
        }

        // Unlike selectAdapterItem, this selection ignores the selectable flag and fires no
        // events.
        gradientAdapter.getSelectExtension().selectByIdentifier(targetId, false, false)
        recyclerView.scrollToPosition(gradientItems.getAdapterPosition(targetId))
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * True when TextureRepository puts the id among custom ids, source ids or the pack range.
     */
    private fun isTextureDownloadable(textureId: Int): Boolean {
        return TextureRepository.isCustomId(textureId) ||
                TextureRepository.isSourceId(textureId) ||
                TextureRepository.isInPackRange(textureId)
    }

    /**
     * Confirms whichever edit is open, in this order: the eyedropper picker, the custom colour
     * editor, on-canvas texture editing, then the fill itself.
     */
    private fun cancelColorEdit() {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.setInputEnabled(false)
            colorPicker.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(true)
            showColorScrollBar(true, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(newState.textColorAlpha))
        } else if (colorPicker.isCustomColorEditing()) {
            colorPicker.confirmCustomColor()
            colorPicker.refresh()
            showColorScrollBar(true, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(newState.textColorAlpha))
        } else {
            val component = getComponent()
            // The component's shader values are taken into newState and copied to oldState, so a
            // later back press restores these values rather than the earlier ones.
            if (component != null && component.isShaderActive) {
                setCategoriesHidden(false)
                getComponent()?.let {
                    newState.shaderScale = it.shaderScale
                    newState.shaderXOffset = it.shaderXOffset
                    newState.shaderYOffset = it.shaderYOffset
                }
                oldState.shaderScale = newState.shaderScale
                oldState.shaderXOffset = newState.shaderXOffset
                oldState.shaderYOffset = newState.shaderYOffset
                return
            }
            getComponent()?.let {
                it.clearSelection()
                colorPicker.setVisible(false)
                // Per-character colours are saved into newState when that mode ends, and the fill
                // fields are then copied to oldState, so the confirmed fill becomes the new
                // baseline.
                if (it.isCharColorMode) {
                    it.isCharColorMode = false
                    newState.charColors = it.charColors
                }
                oldState.charColors = newState.charColors
                oldState.textureId = newState.textureId
                oldState.textureAlpha = newState.textureAlpha
                oldState.gradientId = newState.gradientId
                oldState.gradientAlpha = newState.gradientAlpha
                commitChange()
                getComponent()?.refreshComponent()
            }
        }
    }

    private fun resetInvalidTexture() {
        // A custom texture id is replaced by the first source id before the browse list reloads.
        if (TextureRepository.isCustomId(newState.textureId)) {
            newState.textureId = TextureRepository.getSourceIds()[0]
        }
        selectBrowseCategory()
    }

    /**
     * Reads the palette's selected colour and sets it on the palette again before applying it to
     * the text.
     */
    private fun applyPickedColor() {
        val color: Int = colorPicker.paletteView.selectedColor
        colorPicker.paletteView.setSelectedColor(color)
        colorPicker.refresh()
        onColorChanged(color)
    }

    override fun onColorChanged(color: Int) {
        getComponent()?.let {
            // Outside the picker, the custom editor and per-character mode, each colour is its own
            // committed change. Inside them, the change begun earlier keeps collecting colours
            // until the editor or picker closes.
            if (!colorPicker.isCustomColorEditing() &&
                !colorPickerLayout?.isPickerActive()!! &&
                !it.isCharColorMode
            ) {
                commitChange()
                beginChange()
            }

            if (it.isCharColorMode) {
                it.setAllCharColors(color)
                newState.charColors = it.charColors
            } else {
                // The colour state is reset and the text colour is set with the component's
                // current text alpha; the chosen colour also clears any texture or gradient.
                it.resetColorState()
                it.textColor = ColorUtils.withAlpha(color, it.textAlpha)
                newState.textColor = it.textColor
            }

            newState.textureId = -1
            newState.gradientId = -1

            if (!colorPicker.isCustomColorEditing()
                && !colorPickerLayout?.isPickerActive()!!
                && !it.isCharColorMode) {
                showColorScrollBar(true, R.id.scroll_bar_text_color, ColorUtils.alphaToProgress(it.textAlpha))
                commitChange()
            }
        }
    }

    private fun applySelectedColor(color: Int) {
        // Makes this fragment a palette listener, selects the colour, shows the picker and begins
        // a change that later colour events fill.
        colorPicker.paletteView.also {
            it.addColorListener(this)
            it.setSelectedColor(color)
            colorPicker.setVisible(true)
            colorPicker.show()
            beginChange()
        }
    }

    /**
     * Pack id that the repository gives for the current texture; loadCategoryContent uses a
     * positive value to select the pack entry.
     */
    private fun findPackIdForTexture(): Int {
        return TextureRepository.getInstance().getPackIdOf(newState.textureId)
    }

    private fun showColorPicker() {
        // Hides the panel and scroll bar and enables input on the component while the picker runs.
        // The change begun here ends in onPickerClosed, cancelColorEdit or onBackPressed.
        categoriesContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.GONE
        getComponent()?.setInputEnabled(true)
        colorPicker.prepareForColorPicker()
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showIntro()
        hideScrollBar()
        beginChange()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldState)
        outState.putParcelable("NEW_STATE_KEY", newState)
    }

    private fun showMultiColorHelp() {
        // The preference decides whether the intro appears; both the next and the close action
        // turn it off.
        multiColorHelpVisible = AppCore.getPreferences().getBoolean("SHOW_MULTI_COLOR_HELP")
        if (multiColorHelpVisible) {
            introView = MaterialIntroView.show(activity, null, R.string.multi_color_help, object : IntroListener {
                override fun onNext() {
                    markMultiColorHelpShown()
                }

                override fun onClose() {
                    markMultiColorHelpShown()
                }
            })
        }
    }

    private fun markMultiColorHelpShown() {
        // disable multi_color menu help
        multiColorHelpVisible = false
        AppCore.getPreferences().putString("SHOW_MULTI_COLOR_HELP", "0")
    }

    private fun onPackChosen(pack: PackItem<*>) {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        val packId = pack.packId
        // A purchased pack that is available in the store is opened in place. Any other pack goes
        // to the pack content dialog with request type 2, and its callbacks record whether the
        // dialog is showing for onDownloadEvent.
        if (packManager.isPurchasedPack(packId) && packManager.isPackAvailableInStore(packId)) {
            packManager.notifyIdsUpdated(packId)
            loadCategoryContent(packId)
        } else {
            this.packManager.showPackContent(
                PackDownloadRequest(
                    pack,
                    2
                ), 0, object : BasePackManager.PackContentCallbackAdapter() {
                    override fun onDialogDismissed(dialog: PackContentDialog?) {
                        packDialogVisible = false
                        packContentDialog = null
                    }

                    override fun onDialogShown(dialog: PackContentDialog?) {
                        packDialogVisible = true
                        packContentDialog = dialog
                    }
                })
        }
    }

    private fun setSelectedCategory(categoryId: Int) {
        // Each view is selected only when its id matches, so an id that matches none leaves every
        // category unselected.
        categoryMultiColor.isSelected = categoryId == R.id.category_multi_color
        categoryColor.isSelected = categoryId == R.id.category_color
        categoryTexture.isSelected = categoryId == R.id.category_texture
        categoryBrowse.isSelected = categoryId == R.id.category_browse
        categoryGradient.isSelected = categoryId == R.id.category_gradient
    }

}
