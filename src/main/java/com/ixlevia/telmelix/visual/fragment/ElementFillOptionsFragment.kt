/*
 * Lets the user change the fill of the current TouchOverlayController to a solid color, a texture,
 * a picked image or a gradient, and commits or reverts that change. Two SvgCookies hold the state:
 * originalState is a snapshot of the component, and currentState collects the edits. Back
 * reapplies originalState, and Apply copies the texture id and alpha into it before closing. The
 * four category buttons decide what the single recyclerView shows: mainAdapter (header, pack list
 * and textures) or gradientAdapter (gradient types and gradients). Edits are wrapped in
 * beginChange/commitChange pairs, and pack downloads reported through EventBus or activity results
 * refresh the pack list.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.visual.fragment.adjustForOptionsFragment
import com.mikepenz.fastadapter.IAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.GradientTexture
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.ListUtils
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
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
import app.packs.BasePackManager
import app.overlay.TouchOverlayController
import ui.geometry.DownloadEvent
import extensions.containsIdentifier
import extensions.findPosition
import extensions.setItemsIfChanged
import app.cache.EffectTracker
import app.cache.ActionTracker2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.ixlevia.telmelix.R

/**
 * Acts as the listener for the category buttons, the bottom bar, the palette, the custom color
 * sheet, the screen color picker and the alpha scroll bar, so all their callbacks come back into
 * this one class.
 */
class ElementFillOptionsFragment : BaseOptionsFragment2<TouchOverlayController>(), OnItemClickListener,
    ColorEventListener, ColorPickerCallback, ColorChangeHost.ColorChangeListener,
    ColorPickerPanel.ColorPickerListener {

    /**
     * Snapshot taken by copyCookies when a component is attached. The last branch of onBackPressed
     * reapplies it, and onApplyClicked only overwrites its textureId and alpha.
     */
    private val originalState: SvgCookies = SvgCookies(0)
    /**
     * Working state. A textureId of -1 marks a solid color: onColorChanged sets it, and
     * restoreCategoryState opens the color category for it.
     */
    private val currentState: SvgCookies = SvgCookies(0)
    /**
     * True between onDialogShown and onDialogDismissed of the pack dialog; onDownloadEvent reads
     * it to close that dialog when a download event of type 3 arrives.
     */
    private var packDialogShown = false
    /**
     * Holds the AddonAdapterItem pack entries from buildPackItems. It is cleared inside a pack,
     * which makes onDownloadEvent return early.
     */
    private val gradientSection = ItemAdapter<AddonAdapterItem>()
    /**
     * Header of mainAdapter: a ContentTypeItem plus an optional gallery IconItem at the root, or
     * only the back TintedIconItem inside a pack. The back_button id is how the in-pack view is
     * detected.
     */
    private val packsSection = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Texture miniatures, built by buildGradientItems or buildPackTextureItems depending on the
     * category.
     */
    private val texturesSection = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * The three sections are concatenated in this order, so a local position in gradientSection
     * must be offset by the size of packsSection; onDownloadEvent uses getGlobalPosition for that.
     */
    private val mainAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> =
        FastAdapter.with<IItem<out RecyclerView.ViewHolder>>(
            listOf<IAdapter<out IItem<out RecyclerView.ViewHolder>>>(packsSection, gradientSection, texturesSection)
        ).apply { setHasStableIds(false) }
    /**
     * At the root it holds the gradient type entries followed by every gradient; inside a type it
     * holds the back entry followed by that type's gradients.
     */
    private val gradientItemsSection = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * A separate adapter for gradients; recyclerView.setAdapter switches between this one and
     * mainAdapter.
     */
    private val gradientAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(gradientItemsSection)
    /**
     * The pack last passed to showTextureListForPack, where 0 is the root gradient list; the add
     * branch of the gradient result listener compares it with 1000.
     */
    private var currentPackId = 0
    /**
     * Looked up in the activity's layout, not in this fragment's view.
     */
    private var colorPicker: ColorPickerLayout? = null
    /**
     * Holds the alpha scroll bar while a bottom bar has one, and null when the bar has an empty
     * layout instead.
     */
    private var scrollBarContainer: ScrollBarContainer? = null
    /**
     * The menu button added by showBottomBar; setApplyVisible and setApplyEnabled act on it.
     */
    private var confirmButton: View? = null
    private lateinit var categoryColor: View
    private lateinit var categoryTexture: View
    private lateinit var categoryBrowse: View
    private lateinit var categoryGradient: View
    private lateinit var recyclerViewContainer: ViewGroup
    private lateinit var categoriesContainer: ViewGroup
    private var packContentDialog: PackContentDialog? = null

    /**
     * Lazy, so activity is read on first use rather than when the fragment is constructed.
     */
    private val packDialogHelper: BasePackManager by lazy { BasePackManager.attach(activity) }

    /**
     * Lazy because it needs this fragment's view as a ViewGroup. The first access happens during
     * onViewCreated, through restoreCategoryState, so it must not be touched before a view exists.
     */
    private val colorPickerSheet: ColorPickerController by lazy {
        ColorPickerController(activity, colorPickerLayoutParams, this, view as ViewGroup, false).apply {
            setBackgroundColor(ThemeUtils.getAttributeColor(context, R.attr.colorPanelBackground))
            setColorListener(this@ElementFillOptionsFragment)
        }
    }

    /**
     * Picked images are delivered to onPicturesPicked.
     */
    private val galleryPicker =
        ImagePickRequest(
            this,
            REQUEST_GALLERY,
            callback = ::onPicturesPicked
        )

    companion object {
        private const val REQUEST_GALLERY = 114

        fun newInstance(): ElementFillOptionsFragment {
            return ElementFillOptionsFragment()
        }

    }

    /**
     * Handles results sent by the gradient dialogs through childFragmentManager. The action code
     * picks the branch: 0 adds and applies a gradient, 1 reapplies an edited one, 2 removes one, 3
     * opens the edit dialog. A bundle without an action reads as -1 and is ignored.
     */
    private fun registerGradientResultListener() {
        childFragmentManager.setFragmentResultListener(
            "REQUEST_KEY_GRADIENT_DIALOG",
            this
        ) { _, bundle ->
            val id = bundle.getInt("RESULT_KEY_GRADIENT_ID")
            when (bundle.getInt("RESULT_KEY_GRADIENT_ACTION", -1)) {
                0 -> {
                    GradientListHelper.deselectAll(gradientAdapter)
                    val gradient = GradientManager.getInstance().getGradientTexture(id)
                    // If pack 1000 is already listed, the item is appended in place; otherwise the
                    // list is rebuilt for pack 1000 with the id selected.
                    if (currentPackId == 1000) {
                        GradientListHelper.addGradient(
                            ModelImageItem(gradient, itemSize),
                            gradientItemsSection,
                            gradientAdapter,
                            recyclerView
                        )
                    } else {
                        showTextureListForPack(1000, id)
                    }
                    // applyTextureById opens and commits its own undo step.
                    applyTextureById(id)
                }
                1 -> {
                    GradientListHelper.refreshGradient(id, gradientAdapter)
                    // Two separate applies, each its own undo step: first 100001230, then the
                    // refreshed gradient, so setTextureId receives a different id between the two
                    // calls.
                    applyTextureById(100001230)
                    applyTextureById(id)
                }
                2 -> {
                    // removeGradient returns the id to show next. When it is not positive, or no
                    // custom gradient is left, the list falls back to the root with 100001230
                    // applied.
                    val nextId = GradientListHelper.removeGradient(id, gradientItemsSection, gradientAdapter, recyclerView)
                    if (nextId > 0 && GradientManager.getInstance().getCustomGradientCount() > 0) {
                        applyTextureById(nextId)
                    } else {
                        showTextureListForPack(0, 100001230)
                        applyTextureById(100001230)
                    }
                }
                3 -> {
                    GradientDialogEdit.show(childFragmentManager, id)
                }
            }
        }
    }

    /**
     * Single selection, where a tap on the selected gradient opens a dialog, and a tap on any
     * other entry applies it or moves between the root list and a type.
     */
    private fun setupGradientList() {
        gradientAdapter.getSelectExtension().apply {
            isSelectable = true
            multiSelect = false
        }
        // A click on an already selected gradient opens its dialog instead of selecting it again
        gradientAdapter.onPreClickListener = { _, _, item, _ ->
            if (item is ModelImageItem && item.isSelected) {
                val id = item.miniature.id
                // Custom gradients get the options dialog; all others go straight to the edit
                // dialog.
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
        // Every branch returns false.
        gradientAdapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is TintedIconItem -> {
                    // TintedIconItem is the back entry; the root list then reselects the current
                    // texture or its type entry.
                    showTextureListForPack(0, currentState.textureId)
                }

                is ModelImageItem -> {
                    applyTextureById(item.miniature.id)
                }

                is ResourceImageItem -> {
                    // Open the gradient pack
                    showTextureListForPack(item.miniature.id, currentState.textureId)
                }
            }

            false
        }
    }

    /**
     * Single selection over all three sections of mainAdapter. A second tap on a selected
     * miniature either enters texture edit mode or applies and closes.
     */
    private fun setupTextureList() {
        mainAdapter.getSelectExtension().apply {
            isSelectable = true
            multiSelect = false
        }
        mainAdapter.onPreClickListener = { _, _, item, _ ->
            if ((item is MiniatureItem || item is MiniaturePreviewItem) && (item as AbstractMiniatureAdapterItem).isSelected) {
                // Custom, source and pack-range textures can be edited in place; any other texture
                // is applied right away through onApplyClicked.
                val isSpecial = isSpecialTexture(item.identifier.toInt())
                if (isSpecial) {
                    beginChange()
                    setEditMode(true)
                } else {
                    onApplyClicked()
                }
                true
            } else {
                false
            }
        }
        mainAdapter.onClickListener = { _, _, item, position ->
            when (item) {
                is ContentTypeItem -> {
                    // The item is redrawn only when applyItem reports a change. The add-ons tab
                    // then opens with 1200 in the browse category and 300 otherwise.
                    if (ContentTypeItem.applyItem(item)) {
                        mainAdapter.notifyItemChanged(position)
                    }
                    baseActivity?.openAddOnsTab(if (categoryBrowse.isSelected) 1200 else 300)
                }

                is IconItem -> {
                    // Only the gallery entry added by showPackContent in the browse category
                    // carries this id.
                    if (item.identifier.toInt() == GeneratedIdPair.secondId) galleryPicker.pickMedia()
                }

                is TintedIconItem -> {
                    showPackContent(0, currentState.textureId)
                }

                is AddonAdapterItem -> {
                    // Marks the pack entry selected, then either opens the pack or shows the
                    // download dialog.
                    mainAdapter.getSelectExtension().select(item, false)
                    ensurePackDownloaded(item.pack)
                }

                is AbstractMiniatureAdapterItem -> {
                    // The texture is not applied here: check gets the pack id and the texture id,
                    // and onTextureRetry is passed as its callback.
                    val id = item.miniature.id
                    val texture = TextureRepository.getInstance().getTexture(id)
                    AppCore.getOrCreateVisualView().check(baseActivity, texture.getPackId(), id) {
                        onTextureRetry(id)
                    }
                }
            }

            false
        }
    }

    /**
     * Each of the four buttons routes to onClick and gets a tooltip keyed by its own view id.
     */
    private fun bindCategoryButtons(view: View) {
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
     * Exactly one button ends up selected. showPackContent, refreshCurrentList and onDownloadEvent
     * read categoryBrowse and categoryTexture, so this must run before any list is built.
     */
    private fun updateCategorySelection(checkedId: Int) {
        categoryColor.isSelected = (checkedId == R.id.category_color)
        categoryTexture.isSelected = (checkedId == R.id.category_texture)
        categoryBrowse.isSelected = (checkedId == R.id.category_browse)
        categoryGradient.isSelected = (checkedId == R.id.category_gradient)
    }

    private fun updateRecyclerSize() {
        val lp = recyclerViewContainer.layoutParams
        // The list grows across the screen's short side: width in landscape, height in portrait; one row of miniatures with the spacing around it.
        if (AppCore.isLandscape()) {
            // Example: with itemSize 64 and itemSpacing 8 the width is 64 + 16 = 80; the height
            // keeps its layout value.
            lp.width = itemSize + 2 * itemSpacing
        } else {
            lp.height = itemSize + 2 * itemSpacing
        }
    }

    /**
     * Bottom bar for color editing: picker button, color button, then either the alpha scroll bar
     * or an empty layout, then apply. It does not touch confirmButton.
     */
    private fun updateBottomBar(animation: Boolean, title: Int, alpha: Int) {
        bottomBar.removeAllViews()
        bottomBar.addColorPickerButton()
        bottomBar.addColorButton()
        if (animation) {
            // The scroll bar gets 25, the view id passed as title, and the alpha already converted
            // to progress.
            scrollBarContainer = bottomBar.addScrollBar(25, title, alpha)
        } else {
            scrollBarContainer = null
            bottomBar.addEmptyLayout()
        }
        bottomBar.addApplyButton()
    }

    /**
     * Bottom bar for textures and gradients. The create button appears only for gradients, and the
     * menu button is kept as confirmButton. Visibility and enablement are applied after the
     * rebuild because the button is a new view each time.
     */
    private fun showBottomBar(
        animation: Boolean,
        title: Int,
        alpha: Int,
        hasGradientStyle: Boolean = false
    ) {
        bottomBar.apply {
            removeAllViews()
            if (hasGradientStyle) {
                addCreateButton { openGradientEditor() }
            }
            confirmButton = addMenuButton()

            if (animation) {
                scrollBarContainer = addScrollBar(25, title, alpha)
            } else {
                scrollBarContainer = null
                addEmptyLayout()
            }

            addApplyButton()
        }
        // Visible only in the browse category while the root list is shown, and enabled only when
        // the HAS_CUSTOM_TEXTURES preference is above zero.
        setApplyVisible(categoryBrowse.isSelected && !isNoneItemSelected())
        setApplyEnabled(AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0)
    }

    /**
     * Switches recyclerView to gradientAdapter, rebuilds its items for the pack, and selects and
     * scrolls to the chosen entry without firing selection events. It does not rebuild the bottom
     * bar.
     */
    private fun showTextureListForPack(pack: Int, selectedId: Int) {
        currentPackId = pack
        gradientItemsSection.set(buildTextureItems(pack))
        recyclerView.setAdapter(gradientAdapter)

        var selectedItemId = selectedId.toLong()
        // At the root, a gradient that belongs to a type is represented by that type's entry. When
        // getGradientType returns a positive value, that value is selected instead of the gradient
        // id.
        if (pack == 0) {
            val packId = GradientManager.getInstance().getGradientType(selectedId)
            if (packId > 0) {
                selectedItemId = packId.toLong()
            }
        }

        gradientAdapter.getSelectExtension().selectByIdentifier(selectedItemId, false, false)
        recyclerView.scrollToPosition(gradientItemsSection.getAdapterPosition(selectedItemId))
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Rebuilds all three sections of mainAdapter. At pack 0 it shows the header and the pack list
     * for the category; for any other pack it shows only the back entry and no pack list. The
     * textures for the category follow, then the selection and the bottom bar.
     */
    private fun showPackContent(pack: Int, selectedId: Int) {
        if (pack == 0) {
            // Content type 7 belongs to browse and 5 to textures; refreshCurrentList and
            // onDownloadEvent use the same mapping.
            val contentType = if (categoryBrowse.isSelected) 7 else 5

            val headerItems = mutableListOf<IItem<out RecyclerView.ViewHolder>>(
                ContentTypeItem(GeneratedIdPair.firstId, contentType)
            )
            if (contentType == 7) {
                headerItems.add(
                    IconItem(
                        GeneratedIdPair.secondId,
                        R.drawable.ic_gallery,
                        R.string.browse,
                        R.drawable.bg_item_selector
                    )
                )
            }
            packsSection.set(headerItems)
            gradientSection.set(buildPackItems(contentType))
        } else {
            packsSection.set(
                listOf(
                    TintedIconItem(
                        R.id.back_button,
                        R.drawable.ic_back,
                    )
                )
            )
            gradientSection.clear()
        }

        // Browse lists MiniatureItem and the texture category MiniaturePreviewItem; the pre-click
        // listener accepts both.
        val texturesItems = if (categoryBrowse.isSelected) {
            buildPackTextureItems(pack)
        } else {
            buildGradientItems(pack)
        }

        texturesSection.set(texturesItems)

        recyclerView.setAdapter(mainAdapter)

        // At the root, packs and textures share one select extension, so old selections are
        // cleared first. A texture inside a pack selects that pack's entry, or -1 if the pack is
        // not listed; otherwise the texture itself is selected.
        val selectedItemId = if (pack == 0) {
            val selectExtension = mainAdapter.getSelectExtension()
            selectExtension.deselect(selectExtension.selections.toMutableSet())

            // Select the pack that holds the current texture
            val packId = TextureRepository.getInstance().getPackIdOf(selectedId)
            if (packId > 0) {
                gradientSection.itemList.items.firstOrNull {
                    it.pack.packId == packId
                }?.identifier ?: -1L
            } else {
                selectedId.toLong()
            }
        } else selectedId.toLong()

        mainAdapter.getSelectExtension().selectByIdentifier(selectedItemId, false, false)
        recyclerView.scrollToPosition(texturesSection.getAdapterPosition(selectedItemId))

        recyclerView.visibility = View.VISIBLE
        // The alpha scroll bar is left out only when selectedId is -1.
        showBottomBar(selectedId != -1, R.id.scroll_bar_texture_alpha, ColorUtils.alphaToProgress(currentState.alpha))
    }

    /**
     * Sets the id on both states and then copies the cookies into them, so both start equal and
     * Back restores what the component had.
     */
    private fun copyCookies(cookies: SvgCookies) {
        originalState.id = cookies.id
        currentState.id = cookies.id
        originalState.copy(cookies)
        currentState.copy(cookies)
    }

    /**
     * The browse category handles these ids and the texture category excludes them, as the
     * opposite checks in selectBrowseCategory and selectTextureCategory show.
     */
    private fun isSpecialTexture(textureId: Int): Boolean {
        return TextureRepository.isCustomId(textureId) || TextureRepository.isSourceId(textureId) || TextureRepository.isInPackRange(textureId)
    }

    /**
     * True only inside a pack, where the header is just the back entry.
     */
    private fun isNoneItemSelected(): Boolean =
        packsSection.containsIdentifier(R.id.back_button.toLong())

    private fun openGradientEditor() {
        GradientDialogEdit.show(childFragmentManager, -1)
    }

    /**
     * The checks run in priority order: leave the screen picker keeping its color, confirm a
     * custom color being edited, leave texture edit mode keeping its transform, or else finish.
     * Only the last branch closes the fragment, and nothing happens without a component.
     */
    private fun onApplyClicked() {
        val surface = getComponent() ?: return

        when {
            colorPicker?.isPickerActive()!! -> {
                surface.setColorPickMode(false)
                colorPickerSheet.restoreAfterColorPicker()
                colorPicker?.closePicker(true)
                updateBottomBar(true, R.id.scroll_bar_color_alpha, ColorUtils.alphaToProgress(currentState.alpha))
            }

            colorPickerSheet.isCustomColorEditing() -> {
                colorPickerSheet.confirmCustomColor()
                colorPickerSheet.refresh()
                updateBottomBar(true, R.id.scroll_bar_color_alpha, ColorUtils.alphaToProgress(currentState.alpha))
            }

            surface.isTextMode() -> {
                setEditMode(false)
                // The transform the user set in edit mode is copied into currentState;
                // originalState keeps the old one so Back can restore it.
                currentState.textureScaleX = surface.getTextureScaleX()
                currentState.textureScaleY = surface.getTextureScaleY()
                currentState.textureTranslateX = surface.getTextureTranslateX()
                currentState.textureTranslateY = surface.getTextureTranslateY()
            }

            else -> {
                colorPickerSheet.setVisible(false)
                // Only the texture id and alpha move into originalState; its other fields stay as
                // they were.
                originalState.textureId = currentState.textureId
                originalState.alpha = currentState.alpha
                closeFragment()
            }
        }
    }

    /**
     * Outside the picker and the custom color sheet, each color change is its own undo step: the
     * pending step is committed, a new one opened, and then committed again below. While the
     * picker or the sheet is active, the step opened earlier stays open.
     */
    override fun onColorChanged(color: Int) {
        if (!colorPickerSheet.isCustomColorEditing() && !colorPicker?.isPickerActive()!!) {
            commitChange()
            beginChange()
        }
        getComponent()?.apply {
            // A color replaces any texture: the texture editor is refreshed and the id set to -1,
            // which marks a solid color.
            if (currentState.textureId > 0) {
                refreshTextureEditor()
                currentState.textureId = -1
            }

            currentState.newColor = color

            setNewColor(color)

            if (!colorPickerSheet.isCustomColorEditing() && !colorPicker?.isPickerActive()!!) {
                // The alpha here is the component's own, read inside the apply block.
                updateBottomBar(true, R.id.scroll_bar_color_alpha, ColorUtils.alphaToProgress(alpha))

                commitChange()
            }
        }
    }

    /**
     * After a removal, a current custom texture falls back to the first source id, then the browse
     * list is rebuilt around it.
     */
    private fun selectDefaultTexture() {
        if (TextureRepository.isCustomId(currentState.textureId)) {
            currentState.textureId = TextureRepository.getSourceIds()[0]
        }
        selectBrowseCategory()
    }

    /**
     * Makes this fragment the palette listener, shows the sheet with the color selected and opens
     * an undo step.
     */
    private fun showColorPalette(color: Int) {
        val palette = colorPickerSheet.paletteView
        palette.setColorListener(this)
        palette.selectedColor = color
        colorPickerSheet.setVisible(true)
        colorPickerSheet.show()
        beginChange()
    }

    /**
     * Reapplies the palette's selected color as the fill through onColorChanged, which also runs
     * that method's undo handling.
     */
    private fun applySolidColor() {
        val c = colorPickerSheet.paletteView.selectedColor
        colorPickerSheet.paletteView.selectedColor = c
        colorPickerSheet.refresh()
        onColorChanged(c)
    }

    /**
     * One undo step per applied gradient. The bottom bar gets the gradient scroll bar and the
     * create button.
     */
    private fun applyTextureById(textureId: Int) {
        beginChange()
        currentState.textureId = textureId
        getComponent()?.setTextureId(textureId, currentState)
        showBottomBar(true, R.id.scroll_bar_gradient_alpha, ColorUtils.alphaToProgress(currentState.alpha), true)
        commitChange()
    }

    override fun onItemClick(
        dialog: View,
        param: Long
    ) {
        when (param.toInt()) {
            // Both removals get selectDefaultTexture as their completion callback.
            R.id.remove -> removeTexture(currentState.textureId) { selectDefaultTexture() }
            R.id.remove_all -> removeAllTextures { selectDefaultTexture() }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.category_color -> selectColorCategory()
            R.id.category_texture -> selectTextureCategory()
            R.id.category_browse -> selectBrowseCategory()
            R.id.category_gradient -> selectGradientCategory()
            R.id.bottom_bar_color_picker -> showColorPicker()
            R.id.bottom_bar_apply_button -> onApplyClicked()
            // The edit-mode button added by clearBottomBar has this id, so it behaves like the
            // system Back.
            R.id.bottom_bar_back -> activity?.onBackPressed()
            R.id.color_button -> onSelectedColorClick()
            R.id.bottom_bar_menu -> showTextureMenu(currentState.textureId)
        }
    }

    /**
     * Only the first picked image is used; an empty list is ignored.
     */
    private fun onPicturesPicked(uriList: List<Uri>) {
        if (uriList.isNotEmpty()) {
            onPickPictureResult(uriList.first())
        }
    }

    private fun onPickPictureResult(uri: Uri) {
        progressDialog.show(requireActivity())
        // The path is resolved on the IO dispatcher while the rest runs on the main thread.
        // Because the coroutine is tied to the view lifecycle, it stops when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val path = withContext(Dispatchers.IO) {
                TextureRepository.resolvePath(requireContext(), uri)
            }
            // The id returned for the path becomes the current texture, and the browse category is
            // rebuilt to show it.
            val newId: Int = TextureRepository.getInstance().findOrAddPath(path)
            TextureRepository.touchLastUsed(newId)
            currentState.textureId = newId
            selectBrowseCategory()
            progressDialog.dismiss()
        }
    }

    /**
     * The texture is reapplied only when it is set and differs from the snapshot. The browse list
     * opens directly inside the texture's pack only if the texture is special and its pack is
     * purchased; otherwise the root list selects the pack entry.
     */
    private fun selectBrowseCategory() {
        updateCategorySelection(R.id.category_browse)
        val textureId = currentState.textureId

        getComponent()?.apply {
            if (textureId != -1 && originalState.textureId != textureId) {
                setTextureId(textureId, currentState)
            }
        }

        colorPickerSheet.setVisible(false)
        val packId = TextureRepository.getInstance().getPackIdOf(textureId)
        val isInPackRange = isSpecialTexture(textureId)

        // Example: a special texture in purchased pack 12 opens pack 12, while the same texture in
        // an unpurchased pack shows the root list.
        if (packId > 0 && isInPackRange && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)) {
            showPackContent(packId, textureId)
        } else {
            showPackContent(0, textureId)
        }
    }

    /**
     * Hides the texture list. A solid color with a nonzero newColor is shown with the alpha scroll
     * bar; otherwise the first main palette value is shown with no palette selection and no scroll
     * bar, so a newColor of 0 counts as no color.
     */
    private fun selectColorCategory() {
        updateCategorySelection(R.id.category_color)

        recyclerView.visibility = View.GONE

        if (currentState.textureId == -1 && currentState.newColor != 0) {
            showColorPalette(currentState.newColor)
            updateBottomBar(true, R.id.scroll_bar_color_alpha, ColorUtils.alphaToProgress(currentState.alpha))
        } else {
            showColorPalette(ColorPaletteView.mainPaletteValues[0])
            colorPickerSheet.paletteView.clearSelectedPalette()
            updateBottomBar(false, R.id.scroll_bar_color_alpha, ColorUtils.alphaToProgress(currentState.alpha))
        }
    }

    /**
     * getGradientType of the current texture decides which gradient type is listed, and the bottom
     * bar is rebuilt afterwards because showTextureListForPack leaves it unchanged.
     */
    private fun selectGradientCategory(
    ) {
        updateCategorySelection(R.id.category_gradient)
        val textureId = currentState.textureId

        getComponent()?.apply {
            if (textureId != -1) {
                setTextureId(textureId, currentState)
            }
        }

        colorPickerSheet.setVisible(false)

        showTextureListForPack(
            GradientManager.getInstance().getGradientType(textureId),
            textureId
        )
        showBottomBar(
            textureId != -1, R.id.scroll_bar_gradient_alpha, ColorUtils.alphaToProgress(currentState.alpha), true
        )
    }

    /**
     * Mirrors selectBrowseCategory, except that it opens a purchased pack directly only for
     * textures that are not special.
     */
    private fun selectTextureCategory() {
        updateCategorySelection(R.id.category_texture)
        val textureId = currentState.textureId

        getComponent()?.apply {
            if (textureId != -1 && originalState.textureId != textureId) {
                setTextureId(textureId, currentState)
            }
        }

        colorPickerSheet.setVisible(false)
        val id = TextureRepository.getInstance().getPackIdOf(textureId)

        val isInPackRange = isSpecialTexture(textureId)

        if (id > 0 && !isInPackRange && AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(id)) {
            showPackContent(id, textureId)
        } else {
            showPackContent(0, textureId)
        }
    }

    /**
     * State is restored before the categories are built, because restoreCategoryState reads
     * currentState. Both adapters are set up before restoreCategoryState attaches one of them to
     * recyclerView.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            setStateRestored(true)
            originalState.copy(savedInstanceState.getParcelable<SvgCookies>("OLD_STATE_KEY"))
            currentState.copy(savedInstanceState.getParcelable<SvgCookies>("NEW_STATE_KEY"))
        }

        bindCategoryButtons(view)
        colorPicker = activity?.findViewById(R.id.color_picker_layout)
        categoriesContainer = view.findViewById(R.id.categories_container)
        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)

        RecyclerUtils.configure(recyclerView, itemSpacing)
        setupTextureList()
        setupGradientList()
        registerGradientResultListener()

        restoreCategoryState()

        // onAttach already registers, but onDestroyView unregisters, so a recreated view has to
        // register again; the check avoids a double registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        // The layout adjustment waits until a component exists and the view is laid out.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            scheduleLayoutCallback(view)
        }
    }

    private fun scheduleLayoutCallback(view: View) {
        // When a layout is still pending, a one-shot listener removes itself on the first layout
        // change and then adjusts; otherwise the adjustment runs at once.
        if (!view.isLaidOut || view.isLayoutRequested) {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    l: Int,
                    t: Int,
                    r: Int,
                    b: Int,
                    oldL: Int,
                    oldT: Int,
                    oldR: Int,
                    oldB: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    adjustForOptionsFragment()
                }
            })
        } else {
            adjustForOptionsFragment()
        }
    }

    private fun ensurePackDownloaded(pack: PackItem<*>) {
        val pm = AppCore.getPackManager<PackItem<*>, Any>()
        val id = pack.getPackId()
        // A pack that is purchased and available in the store opens directly. Anything else goes
        // through the pack dialog, whose show and dismiss callbacks keep packDialogShown and
        // packContentDialog in step.
        if (pm.isPurchasedPack(id) && pm.isPackAvailableInStore(id)) {
            pm.notifyIdsUpdated(id)
            showPackContent(id, currentState.textureId)
        } else {
            packDialogHelper.showPackContent(
                PackDownloadRequest(pack, 2),
                0,
                object : BasePackManager.PackContentCallbackAdapter() {
                    override fun onDialogDismissed(dialog: PackContentDialog) {
                        packDialogShown = false
                        packContentDialog = null
                    }

                    override fun onDialogShown(dialog: PackContentDialog) {
                        packDialogShown = true
                        packContentDialog = dialog
                    }
                }
            )
        }
    }

    /**
     * The order of checks matters: -1 means color, a gradient id wins over the special texture
     * test, and everything else goes to the texture category. The list size is set afterwards.
     */
    private fun restoreCategoryState() {
        if (currentState.textureId == -1) {
            selectColorCategory()
        } else if (GradientManager.isGradientId(currentState.textureId)) {
            selectGradientCategory()
        } else if (isSpecialTexture(currentState.textureId)) {
            selectBrowseCategory()
        } else {
            selectTextureCategory()
        }
        updateRecyclerSize()
    }

    /**
     * Hides both lists, puts the component into color pick mode and replaces the bottom bar with
     * the edit-mode bar. The undo step opened here stays open until onPickerClosed.
     */
    private fun showColorPicker() {
        categoriesContainer.visibility = View.GONE
        recyclerViewContainer.visibility = View.GONE
        getComponent()?.setColorPickMode(true)
        colorPickerSheet.prepareForColorPicker()
        colorPicker?.setListener(this)
        colorPicker?.showIntro()
        clearBottomBar()
        beginChange()
    }

    /**
     * Each branch steps back one level and returns false; only the last one reapplies
     * originalState and returns true. With no component the method also returns false.
     */
    override fun onBackPressed(): Boolean {
        getComponent()?.apply {
            when {
                colorPicker?.isPickerActive()!! -> {
                    setColorPickMode(false)
                    colorPickerSheet.restoreAfterColorPicker()
                    colorPicker?.closePicker(false)
                    updateBottomBar(true, R.id.scroll_bar_color_alpha, ColorUtils.alphaToProgress(currentState.alpha))
                }

                colorPickerSheet.isCustomColorEditing() -> {
                    colorPickerSheet.cancelCustomColor()
                    updateBottomBar(true, R.id.scroll_bar_color_alpha, ColorUtils.alphaToProgress(currentState.alpha))
                }

                // Leaving texture edit mode restores the snapshot's transform and then reapplies
                // the current texture from the component's cookies.
                isTextMode() -> {
                    setEditMode(false)
                    setTextureScaleX(originalState.textureScaleX)
                    setTextureScaleY(originalState.textureScaleY)
                    setTextureTranslateX(originalState.textureTranslateX)
                    setTextureTranslateY(originalState.textureTranslateY)
                    setTextureId(currentState.textureId, toCookies())
                }
                // Inside a texture pack Back returns to the root pack list, and inside a gradient
                // type to the root gradient list.
                packsSection.getAdapterPosition(R.id.back_button.toLong()) != -1 -> {
                    showPackContent(0, currentState.textureId)
                }
                gradientItemsSection.getAdapterPosition(R.id.back_button.toLong()) != -1 -> {
                    showTextureListForPack(0, currentState.textureId)
                }

                else -> {
                    colorPickerSheet.setVisible(false)
                    applyCookies(originalState, true)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Edit mode hides the categories and the list and swaps in the edit-mode bar. Leaving it
     * restores both and the texture bar, with the scroll bar unless the texture id is -1.
     */
    private fun setEditMode(editMode: Boolean) {
        getComponent()?.setTextMode(editMode)
        categoriesContainer.visibility = if (editMode) View.GONE else View.VISIBLE
        recyclerViewContainer.visibility = if (editMode) View.GONE else View.VISIBLE

        if (editMode) {
            clearBottomBar()
        } else {
            showBottomBar(currentState.textureId != -1, R.id.scroll_bar_texture_alpha, ColorUtils.alphaToProgress(currentState.alpha)
            )
        }
    }

    /**
     * Drops the scroll bar reference because the views it pointed to are removed here.
     */
    private fun clearBottomBar() {
        scrollBarContainer = null
        bottomBar.apply {
            removeAllViews()
            // The edit-mode button: it leaves the picker or edit mode as Back does.
            addEditButton().id = R.id.bottom_bar_back
            addEmptyLayout()
            addApplyButton()
        }
    }

    override fun onEditColor(color: Int, position: Int) {
        colorPickerSheet.setCustomColorListener(this)
        colorPickerSheet.editColor(color, position)
    }

    override fun onColorPicked(color: Int) {
        colorPickerSheet.setPickedColor(color)
        onColorChanged(color)
    }

    /**
     * The undo step opens before the base class handles the touch.
     */
    override fun onStartTrackingTouch(bar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(bar)
    }

    /**
     * The base class handles the touch first, then the undo step opened in onStartTrackingTouch is
     * committed.
     */
    override fun onStopTrackingTouch(bar: CustomScrollBar) {
        super.onStopTrackingTouch(bar)
        commitChange()
    }

    /**
     * Resets both states to the component's current cookies, discarding any difference between
     * them.
     */
    fun syncCookies() {
        getComponent()?.let {
            it.toCookies()?.let { cookies ->
                copyCookies(cookies)
            }
        }
    }

    override fun onProgressChanged(bar: CustomScrollBar) {
        // 50 is added to the progress before conversion; for example, progress 0 is converted as
        // 50. currentState changes only when a component exists.
        val alpha = ColorUtils.progressToAlpha(bar.getProgress() + 50)
        val surface = getComponent()

        if (surface != null) {
            surface.setAlpha(alpha)
            currentState.alpha = alpha
        }
    }

    /**
     * The categories stay hidden until onCustomColorDialogClosed shows them again.
     */
    override fun onSelectedColorClick() {
        categoriesContainer.visibility = View.GONE
        colorPickerSheet.setCustomColorListener(this)
        colorPickerSheet.showCustomColorPicker()
    }

    override fun onColorSelected(color: Int) {
        onColorChanged(color)
    }

    override fun onPickerClosed(applyColor: Boolean) {
        categoriesContainer.visibility = View.VISIBLE

        recyclerViewContainer.visibility = View.VISIBLE

        colorPickerSheet.setVisible(true)
        getComponent()?.setColorPickMode(false)
        updateRecyclerSize()
        // When the picked color is kept, it is added as a custom color. Otherwise the palette's
        // selected color is applied.
        if (applyColor) {
            // Commits the undo step opened in showColorPicker.
            colorPickerSheet.addCustomColor(colorPicker!!.color)
            colorPickerSheet.refresh()
            commitChange()
        } else {
            applySolidColor()
        }
    }

    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        categoriesContainer.visibility = View.VISIBLE
        colorPickerSheet.setCustomColorListener(null)
        // Closing the sheet without applying its color applies the palette's selected color.
        if (!isColorApplied) {
            applySolidColor()
        }
    }

    /**
     * A component already attached is finished first: it is reset, deactivated and its edit
     * applied through onApplyClicked. Then the provider's current component is snapshotted into
     * both states and becomes this fragment's component, even when it is null.
     */
    override fun initComponent() {
        getComponent()?.let {
            it.resetState()
            it.setActive(false)
            onApplyClicked()
        }

        val surface: TouchOverlayController? = (getComponentProvider()?.getCurrentComponent() as? TouchOverlayController)

        surface?.let {
            val cookies: SvgCookies = it.toCookies()
            copyCookies(cookies)
            // A shadow alpha of 0 is raised to 255 in both the working state and the component.
            if (it.getShadowAlpha() == 0) {
                currentState.shadowAlpha = 255
                it.setShadowAlpha(255)
            }
        }
        setComponent(surface)
    }

    fun onPackInstalled(packId: Int) {
        val pm = AppCore.getPackManager<PackItem<*>, Any>()
        // Because of short-circuiting, type 5 is tried only when updating to 7 returns false;
        // onActivityResult tries the same two types in the opposite order.
        if (pm.isPurchasedPack(packId) && (pm.updatePackType(packId, 7) || pm.updatePackType(packId, 5))) {
            showPackContent(packId, currentState.textureId)
        } else {
            refreshCurrentList()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Missing data or extras give 0, which skips the pack and only refreshes the list.
        val id = data?.extras?.getInt("LAST_DOWNLOADED_PACK_ID", 0) ?: 0
        val pm = AppCore.getPackManager<PackItem<*>, Any>()

        if (id > 0 && pm.isPurchasedPack(id) && (pm.updatePackType(id, 5) || pm.updatePackType(id, 7))) {
            showPackContent(id, currentState.textureId)
        } else {
            refreshCurrentList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_element_fill_options, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration from onAttach or onViewCreated, clears both tracker listeners
        // and detaches the adapter from recyclerView.
        EventBus.getDefault().unregister(this)
        ActionTracker2.obtain().setListener(null)
        EffectTracker.obtain().setListener(null)
        recyclerView.setAdapter(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both states are read back under the same keys in onViewCreated.
        outState.putParcelable("OLD_STATE_KEY", originalState)
        outState.putParcelable("NEW_STATE_KEY", currentState)
    }

    /**
     * Rebuilds only the pack entries, and setItemsIfChanged leaves the list alone when nothing
     * changed.
     */
    private fun refreshCurrentList() {
        val contentType = if (categoryBrowse.isSelected) 7 else 5
        gradientSection.setItemsIfChanged(buildPackItems(contentType))
    }

    /**
     * Up to three packs that are not installed come first, ordered by ListUtils.sortPacks.
     * Example: packs A(installed), B, C, D, E gives three of B to E followed by A; installed packs
     * keep the order of packs.
     */
    private fun buildPackItems(contentType: Int): List<AddonAdapterItem> {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        val packs = packManager.getPacksOfType(contentType)
        val installedPacks = packs.filter { it.isInstalled() }
        val otherPacks = packs.filter { !it.isInstalled() }
        val sortedPacks = ListUtils.sortPacks(otherPacks, packManager.getDependentIds(contentType))
        val items = mutableListOf<AddonAdapterItem>()
        // Up to three packs that are not installed come first, then all installed ones
        items.addAll(sortedPacks.take(3).map { AddonAdapterItem(it) })
        if (installedPacks.isNotEmpty()) {
            items.addAll(
                packs.asSequence()
                    .filter { it.isInstalled() }
                    .map { AddonAdapterItem(it) }
            )
        }
        return items
    }

    /**
     * Runs on the main thread. Events are ignored while no pack entries are listed or while the
     * color or gradient category is active, and also for packs of the other content type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        if (gradientSection.itemList.isEmpty) return

        val packId = event.packId
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)

        // Determine category
        val contentType = when {
            categoryTexture.isSelected -> 5
            categoryBrowse.isSelected -> 7
            else -> return
        }
        if (pack.getContentType() != contentType) return

        val pos = gradientSection.findPosition { item ->
            isGradientWithId(packId, item)
        }
        if (pos == RecyclerView.NO_POSITION) {
            // Insert before the first installed pack, or at the end
            val insertionIndex = gradientSection.itemList.items
                .indexOfFirst { it.pack.isInstalled() }
                .let { if (it == -1) gradientSection.adapterItemCount else it }

            // Example: with [B, C, A(installed)] the new pack goes to index 2; with no installed
            // pack it goes to the end.
            gradientSection.add(insertionIndex, AddonAdapterItem(pack))
        } else {
            // The event is passed as the payload so only the affected entry is redrawn.
            mainAdapter.notifyAdapterItemChanged(gradientSection.getGlobalPosition(pos), event)
        }

        if (event.type == 3) {
            // When the download dialog is open, it is closed and an installed pack is opened.
            // Otherwise a purchased pack refreshes the root list, but only when no pack is open.
            if (packDialogShown) {
                packContentDialog?.dismiss()
                packContentDialog = null
                packDialogShown = false
                if (pack.isInstalled()) showPackContent(packId, currentState.textureId)
            } else if (AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)) {
                if (!packsSection.containsIdentifier(R.id.back_button.toLong())) {
                    refreshCurrentList()
                }
            }
        }
    }

    private fun isGradientWithId(id: Int, item: AddonAdapterItem): Boolean {
        return item.pack.packId == id
    }

    private fun setApplyVisible(value: Boolean) {
        confirmButton?.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun setApplyEnabled(enabled: Boolean) {
        confirmButton?.isEnabled = enabled
    }

    private fun buildGradientItems(packId: Int): List<MiniaturePreviewItem> {
        // Pack 0 lists the sorted texture set for the texture category, and any other pack lists
        // that pack's items.
        val textures = if (packId == 0) {
            TextureRepository.getInstance().getSortedTextures(true, false)
        } else {
            TextureRepository.getInstance().getItemsOfPack(packId)
        }
        return textures.map { MiniaturePreviewItem(it) }
    }

    private fun buildPackTextureItems(packId: Int): List<MiniatureItem> {
        // The same as buildGradientItems but with the other getSortedTextures flags, wrapped as
        // MiniatureItem for browse.
        val textures = if (packId == 0) {
            TextureRepository.getInstance().getSortedTextures(false, true)
        } else {
            TextureRepository.getInstance().getItemsOfPack(packId)
        }
        return textures.map { MiniatureItem(it, true) }
    }

    private fun buildTextureItems(packId: Int): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        // The root shows one entry per gradient type followed by every gradient, and a type shows
        // the back entry followed by its gradients.
        if (packId == 0) {
            items.addAll(GradientManager.getInstance().getGradientTypes().map { ResourceImageItem(GradientTexture(it, null), itemSize) })
            items.addAll(GradientManager.getInstance().getAllGradients().map { ModelImageItem(it, itemSize) })
        } else {
            items.add(TintedIconItem(R.id.back_button, R.drawable.ic_back))
            items.addAll(GradientManager.getInstance().getGradientsByType(packId).map { ModelImageItem(it, itemSize) })
        }
        return items
    }

    /**
     * Callback passed to check: applies the texture as one undo step and shows the texture scroll
     * bar without a create button.
     */
    private fun onTextureRetry(id: Int) {
        beginChange()
        currentState.textureId = id
        getComponent()?.setTextureId(id, currentState)
        showBottomBar(true, R.id.scroll_bar_texture_alpha, ColorUtils.alphaToProgress(currentState.alpha))
        commitChange()
    }

}
