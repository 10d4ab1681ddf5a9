/*
 * Edits the border of the selected text component: a fill chosen as a solid color, a texture or a
 * gradient, plus the border size and the color alpha. Two TextCookie snapshots drive it: oldCookie
 * keeps the border as it was on entry, while newCookie records each edit, and every edit is also
 * pushed straight to the component so it shows at once. The single RecyclerView is switched
 * between three FastAdapters: a category list, a main adapter made of top, pack and texture item
 * adapters, and a gradient adapter. The bottom bar is rebuilt for each mode and carries a size or
 * alpha scroll bar. Pack download events arrive through EventBus between registration in
 * onViewCreated and unregistration in onDestroyView.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.visual.fragment.TextOptionItemIds.addOnsItemId
import com.ixlevia.telmelix.visual.fragment.TextOptionItemIds.borderFillItemId
import com.ixlevia.telmelix.visual.fragment.TextOptionItemIds.borderSizeItemId
import com.mikepenz.fastadapter.FastAdapter
import org.greenrobot.eventbus.EventBus
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import extensions.containsIdentifier
import extensions.findPosition
import extensions.setItemsIfChanged
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.GradientTexture
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.ListUtils
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogEdit
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogOptions
import com.ixlevia.telmelix.visual.components.gradient.GradientListHelper
import com.ixlevia.posters.ui.layer.BaseTextComponent
import com.ixlevia.posters.utils.ColorUtils
import app.packs.BasePackManager
import ui.geometry.DownloadEvent
import app.adapters.AddonAdapterItem
import app.adapters.ContentTypeItem
import app.adapters.MiniaturePreviewItemE
import app.adapters.ModelImageItem
import app.adapters.ResourceImageItem
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import kotlinx.coroutines.launch
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.FragmentCallbackC
import app.cache.ActionTracker2
import app.cache.EffectTracker
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.ixlevia.telmelix.R

/**
 * Options fragment for the text border: color, texture, gradient and size.
 */
class TextBorderOptionsFragment : BaseOptionsFragment2<EditorTextComponent>(),
    ColorEventListener,
    ColorPickerCallback,
    FragmentCallbackC,
    ColorChangeHost.ColorChangeListener,
    ColorPickerPanel.ColorPickerListener {

    /**
     * Found in the activity's layout in onViewCreated, so it lives outside this fragment's view;
     * whether its picker is active decides which branch the apply, delete and back handlers take.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    private lateinit var categoriesContainer: View
    private lateinit var recyclerViewContainer: View
    /**
     * Set and cleared by the pack content dialog callbacks in selectOrDownloadPack;
     * onDownloadEvent dismisses this dialog when the pending flag is set and a download event of
     * type 3 arrives.
     */
    private var packContentDialog: PackContentDialog? = null
    private var packDialogPending = false

    /**
     * Border state on entry, used to put the component back on back press; both cookies are saved
     * in onSaveInstanceState and restored in onViewCreated.
     */
    private val oldCookie = TextCookie()
    /**
     * Working copy that every color, texture, gradient, size and alpha change is written to before
     * the component is updated.
     */
    private val newCookie = TextCookie()

    /**
     * Pack tiles of content type 5, filled by buildPackItems in the textures overview and cleared
     * while one pack's textures are shown.
     */
    private val packItemsAdapter = ItemAdapter<AddonAdapterItem>()
    /**
     * Holds one item: the add-ons entry in the overview or a back button inside a pack;
     * onBackPressed checks for the back button here to leave a pack.
     */
    private val topItemsAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val textureItemsAdapter = ItemAdapter<MiniaturePreviewItemE>()
    /**
     * Concatenates the top, pack and texture adapters in that order, so item positions inside
     * packItemsAdapter must be turned into global positions before notifying this adapter.
     */
    private val mainAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> =
        FastAdapter.with(listOf(topItemsAdapter, packItemsAdapter, textureItemsAdapter)).apply { setHasStableIds(false) }
    /**
     * Either the gradient type entries followed by every gradient, or a back button followed by
     * the gradients of one type, as built by buildGradientItems.
     */
    private val gradientItemsAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val gradientAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(gradientItemsAdapter)
    /**
     * Type id of the gradient list on screen, set by showGradientList; the gradient dialog result
     * checks it against 1000 to decide whether a new gradient can be added in place.
     */
    private var categoryPackId = 0
    /**
     * Back, fill and size entries shown when the fragment opens and again after resetToMainView.
     */
    private val categoryItemsAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val categoryAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(categoryItemsAdapter)
    private lateinit var categoryColorView: View
    private lateinit var categoryTextureView: View
    private lateinit var categoryGradientView: View

    /**
     * Lazy because it needs the fragment view cast to ViewGroup, so the first access has to come
     * after onCreateView; this fragment is both its callback and the palette's color listener.
     */
    private val colorPickerHelper: ColorPickerController by lazy {
        ColorPickerController(activity, colorPickerLayoutParams, this, view as ViewGroup, false).apply {
            setBackgroundColor(
                ThemeUtils.getAttributeColor(this@TextBorderOptionsFragment.context, R.attr.colorPickerBackground)
            )
            setColorListener(this@TextBorderOptionsFragment)
        }
    }

    /**
     * Attached to the activity on first use, which happens only when a pack has to be shown
     * through its content dialog.
     */
    private val packDownloadHelper: BasePackManager by lazy { BasePackManager.attach(activity) }

    /**
     * Selects without firing a selection event and while respecting the adapter's selectable flag,
     * so the click listeners are not run again.
     */
    private fun selectById(adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>, identifier: Long) {
        adapter.getSelectExtension().selectByIdentifier(identifier, false, true)
    }

    /**
     * Used when the fill categories open: in landscape the list is pinned to the parent bottom, in
     * portrait it is pinned to the parent end and freed at the bottom.
     */
    private fun resetRecyclerConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(recyclerViewContainer as ConstraintLayout)
        if (AppCore.isLandscape()) {
            constraintSet.connect(R.id.recycler_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        } else {
            constraintSet.connect(R.id.recycler_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            constraintSet.clear(R.id.recycler_view, ConstraintSet.BOTTOM)
        }
        constraintSet.applyTo(recyclerViewContainer as ConstraintLayout)
    }

    /**
     * Reverse of resetRecyclerConstraints, used for the plain category list: landscape frees the
     * bottom, portrait frees the end and pins the bottom.
     */
    private fun setRecyclerConstraints() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(recyclerViewContainer as ConstraintLayout)
        if (AppCore.isLandscape()) {
            constraintSet.clear(R.id.recycler_view, ConstraintSet.BOTTOM)
        } else {
            constraintSet.clear(R.id.recycler_view, ConstraintSet.END)
            constraintSet.connect(R.id.recycler_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        constraintSet.applyTo(recyclerViewContainer as ConstraintLayout)
    }

    /**
     * The three fill category buttons route their clicks to onClick in this fragment, and each
     * gets a tooltip keyed by its own view id.
     */
    private fun initCategoryViews(view: View) {
        categoryColorView = view.findViewById<View>(R.id.category_color).apply {
            setOnClickListener(this@TextBorderOptionsFragment)
            AppCore.getBillingHelper().setTooltip(this, R.id.category_color)
        }

        categoryTextureView = view.findViewById<View>(R.id.category_texture).apply {
            setOnClickListener(this@TextBorderOptionsFragment)
            AppCore.getBillingHelper().setTooltip(this, R.id.category_texture)
        }

        categoryGradientView = view.findViewById<View>(R.id.category_gradient).apply {
            setOnClickListener(this@TextBorderOptionsFragment)
            AppCore.getBillingHelper().setTooltip(this, R.id.category_gradient)
        }
    }

    /**
     * Cookies are restored before any adapter or list is built, because building the lists and the
     * later defaults read newCookie.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        colorPickerLayout = activity?.findViewById(R.id.color_picker_layout)
        categoriesContainer = view.findViewById(R.id.categories_container)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)

        // Marking the state restored stops initComponent from overwriting the restored cookies
        // with the component's current cookie.
        if (savedInstanceState != null) {
            setStateRestored(true)
            oldCookie.copy(savedInstanceState.getParcelable<TextCookie>(OLD_STATE_KEY))
            newCookie.copy(savedInstanceState.getParcelable<TextCookie>(NEW_STATE_KEY))
        }
        initCategoryViews(view)
        setupMainAdapter()
        setupGradientAdapter()
        registerGradientDialogListener()
        buildCategoryItems()
        setupCategoryRecycler()

        // Runs on the view lifecycle scope, so it is cancelled if the view is destroyed before the
        // component is ready.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            getComponent()?.let { component ->
                if (newCookie.borderSize == 0f) {
                    newCookie.borderSize = BaseTextComponent.progressToSpacing(50)
                    component.applySpacing(newCookie.borderSize)
                }
                // A color of 0 with both ids at -1 means no fill at all, so black is used as the
                // default and pushed to the component.
                if (newCookie.borderColor == 0 && newCookie.borderTextureId == -1 && newCookie.borderGradientId == -1) {
                    newCookie.borderColor = Color.BLACK
                    component.applyStrokeColor(newCookie.borderColor, true)
                }
                // Alpha 0 is treated as unset and raised to fully opaque 255.
                if (newCookie.borderColorAlpha == 0) {
                    newCookie.borderColorAlpha = 255
                    component.borderColorAlpha = newCookie.borderColorAlpha
                }
            }
            // Only a fresh start commits the defaults; after a restore this commit is skipped.
            if (savedInstanceState == null) {
                commitChange()
            }
            refreshBottomBar()
        }

        // Needed for onDownloadEvent; every registration is paired with the unregister call in
        // onDestroyView.
        EventBus.getDefault().register(this)
    }

    private fun setupMainAdapter() {
        // Single selection so that one texture or pack tile is highlighted at a time.
        mainAdapter.getSelectExtension().apply {
            isSelectable = true
            multiSelect = false
        }

        // A click on the already selected texture applies it
        mainAdapter.onPreClickListener = { _, _, item, _ ->
            if (item is MiniaturePreviewItemE && item.isSelected) {
                handleBackAction()
                true
            } else {
                false
            }
        }

        mainAdapter.onClickListener = { _, _, item, position ->
            when (item) {
                is ContentTypeItem -> {
                    // applyItem reports whether the entry changed, and only then is the row
                    // redrawn before the add-ons tab opens.
                    if (ContentTypeItem.applyItem(item)) {
                        mainAdapter.notifyItemChanged(position)
                    }
                    // The content types come from the arguments set by newInstance, and 300 is
                    // passed as given.
                    baseActivity?.openAddOnsTabWithContentTypes(
                        300,
                        requireArguments().getIntArray("ARG_SHOW_TYPES_IN_ADD_ONS"))
                }
                is TintedIconItem -> showPackItems(0)
                is AddonAdapterItem -> {
                    // The pack tile is selected without firing an event, then its textures are
                    // shown or its content dialog is opened.
                    mainAdapter.getSelectExtension().select(item, false)
                    selectOrDownloadPack(item.pack)
                }
                is MiniaturePreviewItemE -> {
                    val textureId = item.miniature.id
                    val texture = TextureRepository.getInstance().getTexture(textureId)
                    // The texture's pack id and id are handed to check, and the lambda records the
                    // texture, clears any gradient in newCookie and updates the component.
                    AppCore.getOrCreateVisualView().check(baseActivity, texture.packId, textureId) {
                        newCookie.borderTextureId = textureId
                        newCookie.borderGradientId = -1
                        getComponent()?.borderTextureId = textureId
                        getComponent()?.notifyChange()
                    }
                }
            }
            false
        }
    }

    /**
     * The category list uses a linear layout and no item animator.
     */
    private fun setupCategoryRecycler() {
        addLinearSpacing()
        recyclerView.itemAnimator = null
        recyclerView.adapter = categoryAdapter
        setRecyclerConstraints()
    }

    private fun setupGradientAdapter() {
        // With deselection disallowed, a second tap on the selected gradient cannot clear it; the
        // pre-click listener handles that tap instead.
        gradientAdapter.getSelectExtension().run {
            isSelectable = true
            allowDeselection = false
        }

        // A click on the already selected gradient opens its options or editor
        gradientAdapter.onPreClickListener = { _, _, item, _ ->
            if (item is ModelImageItem && item.isSelected) {
                val gradientId = item.miniature.id
                // Custom gradients open the options dialog, whose results come back through
                // registerGradientDialogListener; other gradients open the editor directly.
                if (GradientManager.isCustomGradientId(gradientId)) {
                    GradientDialogOptions.show(childFragmentManager, gradientId)
                } else {
                    GradientDialogEdit.show(childFragmentManager, gradientId)
                }
                true
            } else {
                false
            }
        }

        gradientAdapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is TintedIconItem -> showGradientList(0, newCookie.borderGradientId)
                is ModelImageItem -> applyGradientBorder(item.miniature.id)
                is ResourceImageItem -> showGradientList(item.miniature.id, newCookie.borderGradientId)
            }
            false
        }
    }

    /**
     * Handles results of the gradient dialogs: action 0 adds a new gradient, 1 refreshes an edited
     * one, 2 removes one and 3 opens the editor.
     */
    private fun registerGradientDialogListener() {
        childFragmentManager.setFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG", this) { _, bundle ->
            val gradientId = bundle.getInt("RESULT_KEY_GRADIENT_ID")
            // A missing action defaults to -1, which matches no branch, so the result is ignored.
            when (bundle.getInt("RESULT_KEY_GRADIENT_ACTION", -1)) {
                0 -> {
                    GradientListHelper.deselectAll(gradientAdapter)
                    val gradient = GradientManager.getInstance().getGradientTexture(gradientId)
                    // The new tile can only be inserted when the list for type 1000 is on screen;
                    // otherwise that list is opened with the new id selected.
                    if (categoryPackId == 1000) {
                        GradientListHelper.addGradient(
                            ModelImageItem(gradient, itemSize),
                            gradientItemsAdapter,
                            gradientAdapter,
                            recyclerView
                        )
                    } else {
                        showGradientList(1000, gradientId)
                    }
                    applyGradientBorder(gradientId)
                }
                1 -> {
                    GradientListHelper.refreshGradient(gradientId, gradientAdapter)
                    // Setting a different id first means the component's gradient id changes
                    // before the edited id is set back again.
                    applyGradientBorder(100001230)
                    applyGradientBorder(gradientId)
                }
                2 -> {
                    val nextGradientId = GradientListHelper.removeGradient(
                        gradientId,
                        gradientItemsAdapter,
                        gradientAdapter,
                        recyclerView
                    )
                    // The id returned by removeGradient is used only if it is positive and custom
                    // gradients remain; otherwise the overview is shown and 100001230 is applied.
                    if (nextGradientId > 0 && GradientManager.getInstance().customGradientCount > 0) {
                        applyGradientBorder(nextGradientId)
                    } else {
                        showGradientList(0, 100001230)
                        applyGradientBorder(100001230)
                    }
                }
                3 -> GradientDialogEdit.show(childFragmentManager, gradientId)
            }
        }
    }

    /**
     * Builds the back, fill and size entries; size starts selected, and this selection fires its
     * event.
     */
    private fun buildCategoryItems() {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        items.add(
            TintedIconItem(
                R.id.back_button,
                R.drawable.ic_back_button,
                customWidth = resources.getDimensionPixelSize(R.dimen.category_item_size)
            )
        )
        items.add(TextImageItem(borderFillItemId(), R.string.border_fill, R.drawable.ic_border_fill))
        items.add(TextImageItem(borderSizeItemId(), R.string.border_size, R.drawable.ic_border_size))
        categoryItemsAdapter.set(items)
        categoryAdapter.getSelectExtension().apply {
            isSelectable = true
            multiSelect = false
            selectByIdentifier(borderSizeItemId().toLong(), true, false)
        }
        // Back leaves through the activity, fill opens the color, texture and gradient categories,
        // and size rebuilds the bottom bar with the size scroll bar.
        categoryAdapter.onClickListener = { _, _, item, _ ->
            when (item.identifier.toInt()) {
                R.id.back_button -> requireActivity().onBackPressed()
                borderFillItemId() -> showCategories()
                borderSizeItemId() -> refreshBottomBar()
            }
            false
        }
    }

    /**
     * Starts a change, hides the list and shows the palette with the given color selected; palette
     * picks arrive in onColorSelected.
     */
    private fun showColorPalette(color: Int) {
        beginChange()
        recyclerView.visibility = View.GONE
        val palette = colorPickerHelper.paletteView
        palette.setColorListener(this)
        palette.selectedColor = color
        colorPickerHelper.setVisible(true)
        colorPickerHelper.show()
    }

    /**
     * Exactly one of the three category buttons ends up selected when the given id is one of them.
     */
    private fun updateCategorySelection(selected: Int) {
        categoryColorView.isSelected = selected == R.id.category_color
        categoryTextureView.isSelected = selected == R.id.category_texture
        categoryGradientView.isSelected = selected == R.id.category_gradient
    }

    /**
     * Shared by the category buttons and the bottom bar buttons, all of which use this fragment as
     * click listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.color_button -> onSelectedColorClick()
            R.id.category_color -> showColorCategory()
            R.id.category_texture -> showTextureCategory()
            R.id.category_gradient -> showGradientCategory()
            R.id.bottom_bar_color_picker -> showColorPickerLayout()
            R.id.bottom_bar_delete_button -> onCloseColorPickerLayout()
            R.id.bottom_bar_apply_button -> handleBackAction()
        }
    }

    /**
     * When the fill is a texture or gradient, the palette opens on the cookie's background color,
     * or the first main palette value if that is 0, and every palette selection is then cleared.
     */
    private fun showColorCategory() {
        updateCategorySelection(R.id.category_color)
        if (newCookie.borderTextureId == -1 && newCookie.borderGradientId == -1) {
            showColorPalette(newCookie.borderColor)
        } else {
            val baseColor = if (newCookie.backgroundColor != 0) newCookie.backgroundColor else ColorPaletteView.mainPaletteValues[0]
            showColorPalette(baseColor)
            colorPickerHelper.paletteView.clearAllPalettes()
        }
        updateBottomBar()
    }

    /**
     * A gradient already chosen is set on the component again before the list for its type is
     * shown; the bottom bar gets an add button and no color buttons.
     */
    private fun showGradientCategory() {
        updateCategorySelection(R.id.category_gradient)
        val borderGradientId = newCookie.borderGradientId
        if (borderGradientId != -1) {
            getComponent()?.let { component -> component.borderGradientId = borderGradientId }
        }
        colorPickerHelper.setVisible(false)
        recyclerView.visibility = View.VISIBLE
        val gradientType = GradientManager.getInstance().getGradientType(borderGradientId)
        showGradientList(gradientType, borderGradientId)
        updateBottomBar(false, true)
    }

    /**
     * The texture is set on the component again only if one is chosen and it differs from the
     * entry texture.
     */
    private fun showTextureCategory() {
        updateCategorySelection(R.id.category_texture)
        if (newCookie.borderTextureId != -1 && oldCookie.borderTextureId != newCookie.borderTextureId) {
            getComponent()?.let { component -> component.borderTextureId = newCookie.borderTextureId }
        }
        colorPickerHelper.setVisible(false)
        recyclerView.visibility = View.VISIBLE
        val packId = TextureRepository.getInstance().getPackIdOf(newCookie.borderTextureId)
        // Only a positive pack id that is purchased opens that pack's textures; anything else
        // opens the overview.
        if (packId > 0 && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)) {
            showPackItems(packId)
        } else {
            showPackItems(0)
        }
        updateBottomBar(false)
    }

    /**
     * Rebuilds the pack tiles and passes them to setItemsIfChanged.
     */
    fun refreshPacks() {
        packItemsAdapter.setItemsIfChanged(buildPackItems())
    }

    /**
     * Delete path: oldCookie's border is reset, and if the component's border differs from it,
     * that reset border is copied into the component's cookie and committed as one change.
     */
    private fun commitBorderCookie() {
        oldCookie.resetBorder()
        getComponent()?.let { component ->
            val cookie = component.cookie
            if (oldCookie.isBorderChanged(cookie)) {
                beginChange()
                cookie.copy(oldCookie, true)
                component.setCookie(cookie)
                commitChange()
            }
        }
    }

    /**
     * Brings the panels back and turns component touch off; an applied pick is added as a custom
     * color, otherwise the palette's current color is applied again.
     */
    override fun onPickerClosed(applyColor: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerHelper.setVisible(true)
        getComponent()?.setTouchEnabled(false)
        if (applyColor) {
            colorPickerHelper.addCustomColor(colorPickerLayout!!.color)
            colorPickerHelper.refresh()
        } else {
            applyColorPickerSelection()
        }
    }

    /**
     * Reassigns the palette's current color, refreshes the helper and applies that color as the
     * border.
     */
    private fun applyColorPickerSelection() {
        val selectedColor = colorPickerHelper.paletteView.selectedColor
        colorPickerHelper.paletteView.selectedColor = selectedColor
        colorPickerHelper.refresh()
        onColorSelected(selectedColor)
    }

    /**
     * The custom color listener is cleared here; when no color was applied, the palette's current
     * color is applied again.
     */
    override fun onCustomColorDialogClosed(colorApplied: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        colorPickerHelper.setCustomColorListener(null)
        if (!colorApplied) {
            applyColorPickerSelection()
        }
    }

    /**
     * The pack's textures open only if it is purchased and updatePackType returns true for 7, or
     * failing that for 5; otherwise the pack list is rebuilt.
     */
    fun onAddonInstalled(packId: Int) {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        if (packManager.isPurchasedPack(packId)
            && (packManager.updatePackType(packId, 7) || packManager.updatePackType(packId, 5))
        ) {
            showPackItems(packId)
        } else {
            refreshPacks()
        }
    }

    /**
     * This fragment becomes the custom color listener, so onCustomColorDialogClosed is called when
     * the editor closes.
     */
    override fun onEditColor(color: Int, position: Int) {
        colorPickerHelper.setCustomColorListener(this)
        colorPickerHelper.editColor(color, position)
    }

    /**
     * Each color callback ends here: a solid color clears the texture and gradient ids in
     * newCookie before the component's stroke is updated.
     */
    override fun onColorSelected(color: Int) {
        newCookie.borderColor = color
        newCookie.borderTextureId = -1
        newCookie.borderGradientId = -1
        getComponent()?.let { component -> component.applyStrokeColor(color, true) }
        getComponent()?.notifyChange()
    }

    override fun onColorChanged(color: Int) {
        onColorSelected(color)
    }

    override fun onColorPicked(color: Int) {
        colorPickerHelper.setPickedColor(color)
        onColorSelected(color)
    }

    /**
     * Takes the current component only if it is an EditorTextComponent, and seeds both cookies
     * from it unless the state was restored; setComponent runs even when the cast gives null.
     */
    override fun initComponent() {
        val baseContent = getComponentProvider()?.getCurrentComponent()
        val textComponent = (baseContent as? EditorTextComponent)?.also { selected ->
            if (!isStateRestored()) {
                val cookie = selected.cookie
                oldCookie.copy(cookie)
                newCookie.copy(cookie)
                setStateRestored(false)
            }
        }
        setComponent(textComponent)
    }

    /**
     * Hides the categories while the custom color picker is open; onCustomColorDialogClosed shows
     * them again.
     */
    override fun onSelectedColorClick() {
        categoriesContainer.visibility = View.GONE
        colorPickerHelper.setCustomColorListener(this@TextBorderOptionsFragment)
        colorPickerHelper.showCustomColorPicker()
    }

    /**
     * Waits for initialization, then rebuilds the category view only if it is on screen.
     */
    fun onReplaceInvalidTexture() {
        viewLifecycleOwner.lifecycleScope.launch {
            awaitInit()
            if (categoriesContainer.visibility == View.VISIBLE) {
                showCategories()
            }
        }
    }

    fun onSettingsChanged() {
    }

    /**
     * A result without LAST_DOWNLOADED_PACK_ID gives 0 and only refreshes the pack list; here
     * updatePackType is tried with 5 before 7.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val lastPackId = data?.extras?.getInt("LAST_DOWNLOADED_PACK_ID", 0) ?: 0
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        if (lastPackId > 0 && packManager.isPurchasedPack(lastPackId)
            && (packManager.updatePackType(lastPackId, 5) || packManager.updatePackType(lastPackId, 7))
        ) {
            showPackItems(lastPackId)
        } else {
            refreshPacks()
        }
    }

    /**
     * Saved under the keys that onViewCreated reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(OLD_STATE_KEY, oldCookie)
        outState.putParcelable(NEW_STATE_KEY, newCookie)
    }

    /**
     * Apply path, checked in order: an active picker is closed keeping its color, a custom color
     * being edited is confirmed, an expanded list returns to the main view, and otherwise editing
     * finishes and the fragment closes.
     */
    private fun handleBackAction() {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.let { component -> component.setTouchEnabled(false) }
            colorPickerHelper.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(true)
            updateBottomBar()
        } else if (colorPickerHelper.isCustomColorEditing()) {
            colorPickerHelper.confirmCustomColor()
            colorPickerHelper.refresh()
            updateBottomBar()
        } else if (isRecyclerExpanded()) {
            resetToMainView()
            getComponent()?.finishEditing()
        } else {
            getComponent()?.finishEditing()
            // Copies oldCookie's border into newCookie without touching the component, which keeps
            // the edited border, and then commits.
            restoreBorder(oldCookie, newCookie, false)
            commitChange()
            closeFragment()
        }
    }

    /**
     * Delete button: an active picker is closed dropping its color; otherwise the main view
     * returns, the border is reset through commitBorderCookie and the activity handles back.
     */
    private fun onCloseColorPickerLayout() {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.let { component -> component.setTouchEnabled(false) }
            colorPickerHelper.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(false)
            updateBottomBar()
        } else {
            resetToMainView()
            commitBorderCookie()
            activity?.onBackPressed()
        }
    }

    /**
     * Each back press undoes one level: picker, custom color editor, a pack's texture list, a
     * gradient type list; only the last level reverts the component and returns true.
     */
    override fun onBackPressed(): Boolean {
        if (colorPickerLayout?.isPickerActive()!!) {
            getComponent()?.let { component -> component.setTouchEnabled(false) }
            colorPickerHelper.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(false)
            updateBottomBar()
        } else if (colorPickerHelper.isCustomColorEditing()) {
            colorPickerHelper.cancelCustomColor()
            updateBottomBar()
        } else if (topItemsAdapter.getAdapterPosition(R.id.back_button.toLong()) != -1) {
            showPackItems(0)
        } else if (gradientItemsAdapter.getAdapterPosition(R.id.back_button.toLong()) != -1) {
            showGradientList(0, newCookie.borderGradientId)
        } else {
            resetToMainView()
            restoreBorder(oldCookie, newCookie, true)
            getComponent()?.finishEditing()
            return true
        }
        return false
    }

    /**
     * Copies the border of [source] into [target] and, if asked, applies it to the selected component.
     */
    private fun restoreBorder(source: TextCookie, target: TextCookie, applyToComponent: Boolean) {
        target.copyBorder(source)
        if (applyToComponent) {
            getComponent()?.let { component ->
                component.applySpacing(source.borderSize)
                component.borderColorAlpha = source.borderColorAlpha
                if (component.textBorderColor != source.borderColor) {
                    component.applyStrokeColor(source.borderColor, true)
                }
                if (component.borderTextureId != source.borderTextureId) {
                    component.borderTextureId = source.borderTextureId
                }
                if (component.borderGradientId != source.borderGradientId) {
                    component.borderGradientId = source.borderGradientId
                }
            }
        }
    }

    /**
     * Returns to the category list with size selected and fill deselected, hides the palette and
     * categories, and restores the panel size and the size bar.
     */
    private fun resetToMainView() {
        setRecyclerConstraints()
        addLinearSpacing()
        recyclerView.visibility = View.VISIBLE
        recyclerView.adapter = categoryAdapter
        val helper = categoryAdapter.getSelectExtension()
        helper.deselectByIdentifier(borderFillItemId().toLong())
        helper.selectByIdentifier(borderSizeItemId().toLong(), true, false)
        colorPickerHelper.setVisible(false)
        categoriesContainer.visibility = View.GONE
        resetRecyclerSize()
        refreshBottomBar()
    }

    /**
     * Landscape sets the panel width and portrait sets its height, which undoes
     * resizeRecyclerForGrid.
     */
    private fun resetRecyclerSize() {
        val layoutParams = recyclerViewContainer.layoutParams
        if (AppCore.isLandscape()) {
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.options_panel_width)
        } else {
            layoutParams.height = resources.getDimensionPixelSize(R.dimen.options_panel_height)
        }
    }

    /**
     * Up to three packs that are not installed, in the order from sortPacks, then every installed
     * pack in the manager's order; for example five missing and two installed packs give five
     * tiles.
     */
    private fun buildPackItems(): List<AddonAdapterItem> {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        val packs = packManager.getPacksOfType(5)
        val installedPacks = packs.filter { it.isInstalled }
        val notInstalledPacks = packs.filter { !it.isInstalled }
        val sortedPacks = ListUtils.sortPacks(notInstalledPacks, packManager.getDependentIds(5))
        val items = mutableListOf<AddonAdapterItem>()
        items.addAll(sortedPacks.take(3).map { AddonAdapterItem(it) })
        if (installedPacks.isNotEmpty()) {
            items.addAll(packs.asSequence().filter { it.isInstalled }.map { AddonAdapterItem(it) })
        }
        return items
    }

    /**
     * Hides both panels, enables touch on the component and shows the picker intro with a bottom
     * bar of delete, spacer and apply.
     */
    private fun showColorPickerLayout() {
        categoriesContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.GONE
        getComponent()?.setTouchEnabled(true)
        colorPickerHelper.prepareForColorPicker()
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showIntro()
        showColorPickerBottomBar()
    }

    /**
     * Picks the category from the current fill: neither id set means color, a texture wins over a
     * gradient, and the gradient is last.
     */
    private fun showCategories() {
        updateLayoutWhenReady()
        resetRecyclerConstraints()
        categoriesContainer.visibility = View.VISIBLE
        if (newCookie.borderTextureId == -1 && newCookie.borderGradientId == -1) {
            showColorCategory()
        } else if (newCookie.borderTextureId != -1) {
            showTextureCategory()
        } else {
            showGradientCategory()
        }
        resizeRecyclerForGrid()
        // Color buttons are added only when the color category ended up selected.
        updateBottomBar(categoryColorView.isSelected)
    }

    private fun refreshBottomBar() {
        updateBottomBar(false)
    }

    /**
     * Pack id 0 gives the type entries followed by all gradients; any other id gives a back button
     * and the gradients of that type.
     */
    private fun buildGradientItems(packId: Int): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        if (packId == 0) {
            items.addAll(
                GradientManager.getInstance().getGradientTypes().map { gradientPackId ->
                    ResourceImageItem(GradientTexture(gradientPackId, null), itemSize)
                }
            )
            items.addAll(GradientManager.getInstance().getAllGradients().map { ModelImageItem(it, itemSize) })
        } else {
            items.add(TintedIconItem(R.id.back_button, R.drawable.ic_back_button))
            items.addAll(GradientManager.getInstance().getGradientsByType(packId).map { ModelImageItem(it, itemSize) })
        }
        return items
    }

    /**
     * Pack id 0 gives the sorted texture list; any other id gives the textures of that pack only.
     */
    private fun buildTextureItems(packId: Int): List<MiniaturePreviewItemE> {
        val items = mutableListOf<MiniaturePreviewItemE>()
        if (packId == 0) {
            items.addAll(TextureRepository.getInstance().getSortedTextures(true, false).map { MiniaturePreviewItemE(it) })
        } else {
            items.addAll(TextureRepository.getInstance().getItemsOfPack(packId).map { MiniaturePreviewItemE(it) })
        }
        return items
    }

    /**
     * doOnLayout runs the resize at once if the container is already laid out, otherwise after its
     * next layout.
     */
    private fun updateLayoutWhenReady() {
        categoriesContainer.doOnLayout { resizeRecyclerForGrid() }
    }

    /**
     * A purchased pack available in the store opens directly; any other pack goes through the
     * content dialog, whose callbacks keep packContentDialog and packDialogPending in step.
     */
    private fun selectOrDownloadPack(pack: PackItem<*>) {
        val packId = pack.packId
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        if (packManager.isPurchasedPack(packId) && packManager.isPackAvailableInStore(packId)) {
            packManager.notifyIdsUpdated(packId)
            showPackItems(packId)
        } else {
            packDownloadHelper.showPackContent(PackDownloadRequest(pack, 2), 0, object : BasePackManager.PackContentCallbackAdapter() {
                override fun onDialogDismissed(dialog: PackContentDialog?) {
                    packDialogPending = false
                    packContentDialog = null
                }

                override fun onDialogShown(dialog: PackContentDialog?) {
                    packDialogPending = true
                    packContentDialog = dialog
                }
            })
        }
    }

    private fun resizeRecyclerForGrid() {
        val spacing = resources.getDimensionPixelSize(R.dimen.grid_spacing)
        val layoutParams = recyclerViewContainer.layoutParams
        if (AppCore.isLandscape()) {
            // Rows of items plus a gap on both sides of every row. For example, itemSize 100,
            // spanCount 2 and spacing 8 give 200 + 3 × 8 = 224.
            layoutParams.width = itemSize * spanCount + (spanCount + 1) * spacing
        } else {
            // Portrait uses the same formula for the height.
            layoutParams.height = itemSize * spanCount + (spanCount + 1) * spacing
        }
    }

    /**
     * When color buttons are wanted and the add color button is already present, the bar is left
     * as it is instead of being rebuilt.
     */
    private fun updateBottomBar(withColorButtons: Boolean = true, withAddGradientButton: Boolean = false) {
        if (withColorButtons && bottomBar.findViewById<View>(R.id.bottom_bar_add_color_button) != null) {
            return
        }
        bottomBar.removeAllViews()
        bottomBar.addDeleteButton()
        if (withColorButtons) {
            bottomBar.addColorPickerButton()
            bottomBar.addColorButton()
        }
        if (withAddGradientButton) {
            bottomBar.addAddButton { GradientDialogEdit.show(childFragmentManager, -1) }
        }
        // With the categories visible the bar edits alpha, otherwise it edits size; both convert
        // the cookie value to progress.
        if (categoriesContainer.visibility == View.VISIBLE) {
            val progress = ColorUtils.alphaToProgress(newCookie.borderColorAlpha)
            bottomBar.addScrollBar(50, R.id.scroll_bar_alpha, progress)
        } else {
            val progress = BaseTextComponent.spacingToProgress(newCookie.borderSize)
            bottomBar.addScrollBar(50, R.id.scroll_bar_size, progress)
        }
        bottomBar.addApplyButton()
    }

    /**
     * Bar used while the color picker is shown, with no scroll bar.
     */
    private fun showColorPickerBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addDeleteButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * Pack id 0 shows the add-ons entry and the pack tiles above the textures; any other id shows
     * a back button and no packs.
     */
    private fun showPackItems(packId: Int) {
        addGridSpacing()
        if (packId == 0) {
            topItemsAdapter.set(listOf(ContentTypeItem(addOnsItemId(), 5)))
            packItemsAdapter.set(buildPackItems())
        } else {
            topItemsAdapter.set(listOf(TintedIconItem(R.id.back_button, R.drawable.ic_back_button)))
            packItemsAdapter.clear()
        }
        textureItemsAdapter.set(buildTextureItems(packId))
        recyclerView.adapter = mainAdapter
        // In the overview the tile of the current texture's pack is selected when that pack id is
        // positive, or -1 if no tile matches; otherwise the texture id itself is selected.
        val selectedId: Long = if (packId == 0) {
            val selectExtension = mainAdapter.getSelectExtension()
            selectExtension.deselectByItems(selectExtension.selectedItems)
            val texturePackId = currentTexturePackId()
            if (texturePackId > 0) {
                packItemsAdapter.itemList.items.firstOrNull { it.pack.packId == texturePackId }?.identifier ?: -1L
            } else {
                newCookie.borderTextureId.toLong()
            }
        } else {
            newCookie.borderTextureId.toLong()
        }
        selectById(mainAdapter, selectedId)
        recyclerView.scrollToPosition(mainAdapter.getPosition(selectedId))
        recyclerView.visibility = View.VISIBLE
    }

    private fun currentTexturePackId(): Int {
        return TextureRepository.getInstance().getPackIdOf(newCookie.borderTextureId)
    }

    /**
     * The type id is stored for the gradient dialog results before the list is rebuilt.
     */
    private fun showGradientList(packId: Int, gradientId: Int) {
        categoryPackId = packId
        addGridSpacing()
        gradientItemsAdapter.set(buildGradientItems(packId))
        recyclerView.adapter = gradientAdapter
        var selectedId = gradientId
        // In the overview a gradient with a positive type selects that type's entry instead, since
        // its own tile may not be the one listed first.
        if (packId == 0) {
            val gradientPackId = GradientManager.getInstance().getGradientType(gradientId)
            if (gradientPackId > 0) {
                selectedId = gradientPackId
            }
        }
        val identifier = selectedId.toLong()
        gradientAdapter.getSelectExtension().selectByIdentifier(identifier, false, false)
        recyclerView.scrollToPosition(gradientItemsAdapter.getAdapterPosition(identifier))
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Only the height is compared, against the height set by resetRecyclerSize.
     */
    private fun isRecyclerExpanded(): Boolean {
        return recyclerViewContainer.layoutParams.height > resources.getDimensionPixelSize(R.dimen.options_panel_height)
    }

    /**
     * The grid is set up only if the list is not already a grid, and the linear layout only when
     * there is none or a grid, so repeated calls do not redo the setup.
     */
    private fun addGridSpacing() {
        if (recyclerView.layoutManager !is GridLayoutManager) {
            RecyclerUtils.setupGrid(recyclerView, spanCount, resources.getDimensionPixelSize(R.dimen.grid_spacing))
        }
    }

    private fun addLinearSpacing() {
        if (recyclerView.layoutManager == null || recyclerView.layoutManager is GridLayoutManager) {
            RecyclerUtils.setupLinear(recyclerView, resources.getDimensionPixelSize(R.dimen.grid_spacing))
        }
    }

    /**
     * Choosing a gradient clears the texture id but leaves the solid color in newCookie.
     */
    private fun applyGradientBorder(gradientId: Int) {
        newCookie.borderGradientId = gradientId
        newCookie.borderTextureId = -1
        getComponent()?.let { component -> component.borderGradientId = gradientId }
        getComponent()?.notifyChange()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        getComponent()?.let { component ->
            val progress = scrollBar.progress + 50
            when (scrollBar.id) {
                R.id.scroll_bar_size -> {
                    newCookie.borderSize = BaseTextComponent.progressToSpacing(progress)
                    component.applySpacing(newCookie.borderSize)
                }
                // Alpha changes call notifyChange on the component; the size branch does not.
                R.id.scroll_bar_alpha -> {
                    val alpha = ColorUtils.progressToAlpha(progress)
                    newCookie.borderColorAlpha = alpha
                    component.borderColorAlpha = newCookie.borderColorAlpha
                    component.notifyChange()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_options_text_border, container, false)
    }

    /**
     * Besides EventBus, the listeners of both trackers are cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        ActionTracker2.obtain().setListener(null)
        EffectTracker.obtain().setListener(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        // Ignored while the pack list is empty, as inside a pack's texture view, when the texture
        // category is not selected, or for packs of a content type other than 5.
        if (packItemsAdapter.adapterItems.isEmpty()) return
        val packId = event.packId
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
        if (!categoryTextureView.isSelected) {
            return
        }
        if (pack.contentType != 5) {
            return
        }
        val position = packItemsAdapter.findPosition { it.pack.packId == packId }
        if (position == -1) {
            // An unlisted pack is inserted before the first installed pack, which keeps it among
            // the uninstalled ones. If none is installed, it goes at packItemsAdapter.adapterItemCount.
            var targetPosition = packItemsAdapter.itemList.items
                .indexOfFirst { item -> item.pack.isInstalled }
            if (targetPosition == -1) {
                targetPosition = packItemsAdapter.adapterItemCount
            }
            packItemsAdapter.add(targetPosition, AddonAdapterItem(pack))
        } else {
            // The event is passed as payload so only that tile is redrawn, at its global position
            // in mainAdapter.
            mainAdapter.notifyAdapterItemChanged(packItemsAdapter.getGlobalPosition(position), event)
        }
        // On a type 3 event a pending content dialog is dismissed and the pack opens if installed;
        // without a dialog, a purchased pack refreshes the list unless a pack view is on screen.
        if (event.type == 3) {
            if (packDialogPending) {
                packContentDialog?.let { dialog ->
                    dialog.dismiss()
                    packContentDialog = null
                }
                packDialogPending = false
                if (pack.isInstalled) {
                    showPackItems(packId)
                }
            } else if (AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)
                && !topItemsAdapter.containsIdentifier(R.id.back_button.toLong())
            ) {
                refreshPacks()
            }
        }
    }

    companion object {
        /**
         * Keys used for state saving/restoring
         */
        private const val OLD_STATE_KEY = "OLD_STATE_KEY"
        private const val NEW_STATE_KEY = "NEW_STATE_KEY"

        /**
         * @return A new instance of fragment [TextBorderOptionsFragment]
         */
        fun newInstance(addOnsTypes: IntArray?): TextBorderOptionsFragment {
            // The types, which may be null, are stored under the key read when the add-ons entry
            // is clicked.
            val fragment = TextBorderOptionsFragment()
            val arguments = Bundle()
            arguments.putIntArray("ARG_SHOW_TYPES_IN_ADD_ONS", addOnsTypes)
            fragment.arguments = arguments
            return fragment
        }
    }
}
