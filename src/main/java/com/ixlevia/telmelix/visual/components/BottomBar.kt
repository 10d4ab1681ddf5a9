/*
 * Builds a horizontal strip of controls for an editing screen: a single LinearLayout,
 * centeredLayout, sits centred inside this FrameLayout, and every add method appends a child to it
 * in call order, so the order of calls is the on-screen order from start to end. Most buttons pass
 * through addIconButton into addIconView, which sizes, pads, tints and optionally tooltips an
 * icon. Listeners come from the hosting Context at construction or from the setters, and each
 * control receives the value held when it is created. The remove overrides, applyLayout and the
 * enable and filter helpers all work on centeredLayout's direct children.
 */
package com.ixlevia.telmelix.visual.components

import app.pager.PaletteAdapter
import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import annotations.DeprecatedMarker
import com.google.common.base.Function
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ResourceUtils
import app.decoration.SpacingItemDecoration
import listeners.CustomScrollBarListener
import listeners.CustomScrollBarValueListener
import listeners.FragmentCallbackC
import app.resources.ColorRes
import app.resources.ColorRes2
import app.resources.DimenRes
import app.resources.IdResources
import app.resources.ResourceIds
import app.resources.ResourceIds2

/**
 * A horizontal bar meant to be part of the photo studio app's UI.
 * Buttons and other content can be added depending on the context of the app.
 */
open class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by addPaletteList. It stays null until then, so hideRecyclerView, showRecyclerView
     * and setPaletteAdapter change no view before that call.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * The adapter currently on the palette list. addPaletteList and setPaletteAdapter replace it,
     * and selectPaletteIndex does nothing while it is null.
     */
    private var paletteAdapter: PaletteAdapter? = null

    /**
     * These four listeners are handed to controls when those controls are created. Changing one
     * later through a setter does not reach controls that already exist.
     */
    private var valueChangeListener: FragmentCallbackC? = null
    private var scrollBarValueListener: CustomScrollBarValueListener? = null
    private var scrollBarListener: CustomScrollBarListener? = null
    /**
     * Default listener for every add method whose listener parameter defaults to clickListener.
     * Kotlin evaluates that default at each call, so a button gets whatever value is stored here
     * at that moment.
     */
    private var clickListener: OnClickListener? = null

    /**
     * The last flag passed to setChildrenEnabledExcept, returned by isDisabled. Controls added
     * afterwards are not disabled by it.
     */
    private var disabled = false

    /**
     * Edge length of an icon in pixels. Icons built by addIconView take itemSize plus childPadding
     * on each side.
     */
    var itemSize = 0
        private set
    /**
     * Read from resources and exposed through the getter; the code here does not use it for
     * layout.
     */
    var editTextHeight = 0
        private set

    /**
     * Used as icon padding on all four sides, as the side margins of scroll bars and as the
     * padding of category labels.
     */
    protected var childPadding = 0
    /**
     * The bar's only direct child, and the parent of every control added by this class.
     */
    protected var centeredLayout: LinearLayout

    init {
        val res = resources
        // getDimensionPixelSize rounds each dimension to a whole pixel count.
        itemSize = res.getDimensionPixelSize(DimenRes.bottom_bar_item_size)
        childPadding = res.getDimensionPixelSize(DimenRes.bottom_bar_child_padding)
        editTextHeight = res.getDimensionPixelSize(DimenRes.bottom_bar_edit_text_height)

        // Being clickable, the inner layout consumes touches that land between controls, so those
        // touches do not reach views lying under the bar.
        centeredLayout = LinearLayout(context).apply {
            isClickable = true
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // CENTER gravity keeps the row vertically centred when the bar is taller than its
                // content.
                gravity = Gravity.CENTER
            }
        }
        // addView is not overridden, so this attaches centeredLayout directly to the FrameLayout.
        // The remove overrides further down then act only inside it.
        addView(centeredLayout)
        // Runs before any control exists, so the listeners taken from the Context are already in
        // place for the first add call.
        initListeners()
        // Set explicitly because the overridden setOnClickListener never reaches the superclass
        // call that would make the bar clickable.
        isClickable = true
    }

    /**
     * Stores the listener used by the added controls instead of listening to clicks on the bar itself.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // super is not called, so the bar itself gets no click handler. Only controls created
        // after this call, or add methods whose default reads this field, pick up the new
        // listener.
        clickListener = listener
    }

    // ------------------ Button Factory Methods ------------------

    fun addRotateLeftButton(l: OnClickListener?): View = addIconButton(IdResources.rotate_left_button, ResourceIds.ic_rotate_left, IdResources.rotate_left_button, l)

    /**
     * Like every factory here, this passes a view id, an icon drawable and a tooltip resource to
     * addIconButton. The click handler tells buttons apart by the first argument.
     */
    fun addLockButton(l: OnClickListener?): View = addIconButton(IdResources.lock_button, ResourceIds.ic_lock, IdResources.lock_button, l)

    fun addTextButton(l: OnClickListener?): View = addIconButton(IdResources.text_button, ResourceIds.ic_text, IdResources.text_button, l)

    fun addLineButton(l: OnClickListener?): View = addIconButton(IdResources.line_button, ResourceIds.ic_line, IdResources.line_button, l)

    fun addMaskButton(l: OnClickListener?): View = addIconButton(IdResources.mask_button, ResourceIds.ic_mask, IdResources.mask_button, l)

    fun addLassoButton(l: OnClickListener?): View = addIconButton(IdResources.lasso_button, ResourceIds.ic_lasso, IdResources.lasso_button, l)

    @JvmOverloads
    fun addBrushButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_brush, ResourceIds.ic_brush, IdResources.brush_button, l)

    /**
     * Factories without a default require the caller to pass a listener explicitly, though it may
     * be null.
     */
    fun addGridButton(l: OnClickListener?): View = addIconButton(IdResources.grid_button, ResourceIds.ic_grid, IdResources.grid_button, l)

    fun addShapeButton(l: OnClickListener?): View = addIconButton(IdResources.shape_button, ResourceIds.ic_shape, IdResources.shape_button, l)

    fun addStickerButton(l: OnClickListener?): View = addIconButton(IdResources.sticker_button, ResourceIds.ic_sticker, IdResources.sticker_button, l)

    fun addFilterButton(l: OnClickListener?): View = addIconButton(IdResources.filter_button, ResourceIds.ic_filter, IdResources.filter_button, l)

    /**
     * Same icon and tooltip as addFilterButton, but under R.id.bottom_bar_filters, so a click
     * handler can tell the two apart.
     */
    @JvmOverloads
    fun addFiltersButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_filters, ResourceIds.ic_filter, IdResources.filter_button, l)

    /**
     * Uses R resources directly rather than the IdResources and ResourceIds holders; the same id
     * serves as both view id and tooltip argument.
     */
    @JvmOverloads
    fun addLayersButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.layers_button, R.drawable.ic_layers, R.id.layers_button, l)

    fun addTransformButton(l: OnClickListener?): View = addIconButton(IdResources.transform_button, ResourceIds.ic_transform, IdResources.transform_button, l)

    fun addFrameButton(l: OnClickListener?): View = addIconButton(IdResources.frame_button, ResourceIds.ic_frame, IdResources.frame_button, l)

    fun addSettingsButton(l: OnClickListener?): View = addIconButton(IdResources.settings_button, ResourceIds.ic_settings, IdResources.settings_button, l)

    fun addEraserButton(l: OnClickListener?): View = addIconButton(IdResources.eraser_button, ResourceIds.ic_eraser, IdResources.eraser_button, l)

    fun addExportButton(l: OnClickListener?): View = addIconButton(IdResources.export_button, ResourceIds.ic_export, IdResources.export_button, l)

    fun addDownloadButton(l: OnClickListener?): View = addIconButton(IdResources.download_button, ResourceIds.ic_download, IdResources.download_button, l)

    fun addSizeButton(l: OnClickListener?): View = addIconButton(IdResources.size_button, ResourceIds.ic_size, IdResources.size_button, l)

    fun addShareButton(l: OnClickListener?): View = addIconButton(IdResources.share_button, ResourceIds.ic_share, IdResources.share_button, l)

    // Same button as addDownloadButton, but with another tooltip
    fun addDownloadButtonWithAltTooltip(l: OnClickListener?): View = addIconButton(IdResources.download_button, ResourceIds.ic_download, IdResources.download_alt_button, l)

    /**
     * The colour button under its own id, with the stored listener as default.
     */
    @JvmOverloads
    fun addColorButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.color_button, ResourceIds.ic_color, IdResources.color_button, l)

    /**
     * Builds the same button as addColorPickerButtonWithDefaultListener, except that this version
     * can take a caller-supplied listener.
     */
    @JvmOverloads
    fun addColorPickerButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_color_picker, ResourceIds.ic_color_picker, IdResources.color_picker_button, l)

    /** Switches the brush between drawing and erasing the mask. */
    @JvmOverloads
    fun addEraseButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_erase, ResourceIds.ic_eraser, R.id.bottom_bar_erase, l)

    /** Fits the imported mask to the photo. */
    @JvmOverloads
    fun addFitButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_fit, R.drawable.ic_fit, R.id.bottom_bar_fit, l)

    /** Inverts the mask. */
    @JvmOverloads
    fun addInvertButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_invert, R.drawable.ic_invert, R.id.bottom_bar_invert, l)

    /** Shows the transparency of the layer. */
    @JvmOverloads
    fun addTransparencyButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_transparency, R.drawable.ic_opacity, R.id.bottom_bar_transparency, l)

    /**
     * Needs an explicit listener, unlike the colour buttons above.
     */
    fun addMirrorButton(l: OnClickListener?): View = addIconButton(IdResources.mirror_button, ResourceIds.ic_mirror, IdResources.mirror_button, l)

    /**
     * addCrossButton and addClearButton share R.id.bottom_bar_cross_button and the cross icon and
     * differ only in tooltip. A handler switching on the id cannot distinguish them.
     */
    @JvmOverloads
    fun addCrossButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_cross_button, ResourceIds.ic_cross, IdResources.cross_button, l)

    @JvmOverloads
    fun addClearButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_cross_button, ResourceIds.ic_cross, IdResources.clear_button, l)

    /**
     * The delete button's id is R.id.bottom_bar_delete_button, which a click handler can switch
     * on.
     */
    @JvmOverloads
    fun addDeleteButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_delete_button, ResourceIds.ic_delete, IdResources.delete_button, l)

    @JvmOverloads
    fun addOpenFileButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.open_file_button, ResourceIds.ic_open_file, IdResources.open_file_button, l)

    /**
     * R.id.edit_button is passed both as the view id and as the tooltip argument.
     */
    @JvmOverloads
    fun addEditButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.edit_button, R.drawable.ic_edit, R.id.edit_button, l)

    /**
     * One of the few factories whose tooltip argument is an R.string resource rather than an id
     * constant.
     */
    @JvmOverloads
    fun addSelectionButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.selection_button, R.drawable.ic_selection_square, R.string.selection_area, l)

    @JvmOverloads
    fun addMaskCorrectionButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.mask_correction_button, R.drawable.ic_mask_correction, R.id.mask_correction_button, l)

    @JvmOverloads
    fun addKeyboardButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.keyboard_button, ResourceIds.ic_keyboard, IdResources.keyboard_button, l)

    @JvmOverloads
    fun addCloneButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_clone_button, ResourceIds.ic_clone, IdResources.clone_button, l)

    @JvmOverloads
    fun addZoomOutButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_zoom_out, ResourceIds.ic_zoom_out, IdResources.zoom_out_button, l)

    @JvmOverloads
    fun addRedEyeButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.red_eye_button, ResourceIds.ic_red_eye, IdResources.red_eye_button, l)

    @JvmOverloads
    fun addSaveButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.save_button, ResourceIds.ic_save, IdResources.save_button, l)

    @JvmOverloads
    /** Shows or hides the computed segmentation mask. */
    fun addSegmentationButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_segmentation, R.drawable.ic_segmentation, R.id.bottom_bar_segmentation, l)

    /** Switches the tool between its two modes (crop: free selection and templates). */
    fun addSwitchButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_switch, R.drawable.ic_switch_layers, R.id.bottom_bar_switch, l)

    /**
     * Menu button under R.id.bottom_bar_menu with the menu icon.
     */
    @JvmOverloads
    fun addMenuButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_menu, ResourceIds.ic_menu, IdResources.menu_button, l)

    /**
     * Delegates to the overload below with the standard apply icon. Every apply variant uses
     * R.id.bottom_bar_apply_button, the id that applyLayout, setDisabled and
     * controlsExceptApplyButton look for.
     */
    @JvmOverloads
    fun addApplyButton(l: OnClickListener? = clickListener): View = addApplyButton(ResourceIds.ic_apply, l)

    /**
     * Lets a screen show a different icon while keeping the apply id and tooltip.
     */
    @JvmOverloads
    fun addApplyButton(icoId: Int, l: OnClickListener? = clickListener): View =
        addIconButton(R.id.bottom_bar_apply_button, icoId, IdResources.apply_button, l)

    /** The empty-layer dialog's button that creates the layer. */
    /** The OK of an option panel (its id okButton). */
    @JvmOverloads
    fun addOkButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.okButton, ResourceIds.ic_apply, IdResources.apply_button, l)

    /**
     * Uses the apply icon under R.id.bottom_bar_create. Like the OK button built from
     * R.id.okButton, it is therefore not treated as the apply button by applyLayout or
     * setDisabled.
     */
    @JvmOverloads
    fun addCreateButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_create, ResourceIds.ic_apply, R.id.bottom_bar_create, l)

    @JvmOverloads
    fun addBackButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.back_button, ResourceIds.ic_back, IdResources.back_button, l)

    @JvmOverloads
    fun addFontButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.font_button, ResourceIds.ic_font, IdResources.font_button, l)

    /**
     * Favourite button without a selected state; addFavoritesButton below uses the same id and
     * sets that state.
     */
    @JvmOverloads
    fun addFavoriteButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_favorite_button, ResourceIds.ic_favorite, IdResources.favorite_button, l)

    @JvmOverloads
    fun addAddButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_add_button, ResourceIds.ic_add, IdResources.add_button, l)

    /**
     * Both flip buttons use R.id.menu_flip_* ids, so a handler can share the cases it uses for
     * menu items.
     */
    @JvmOverloads
    fun addFlipVerticalButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.menu_flip_vertical, ResourceIds.ic_flip_vertical, IdResources.flip_vertical_button, l)

    @JvmOverloads
    fun addFlipHorizontalButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.menu_flip_horizontal, ResourceIds.ic_flip_horizontal, IdResources.flip_horizontal_button, l)

    @JvmOverloads
    fun addCameraButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.camera_button, ResourceIds.ic_camera, IdResources.camera_button, l)

    @JvmOverloads
    fun addVerticalTextButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_vertical_text, ResourceIds.ic_vertical_text, IdResources.vertical_text_button, l)

    @JvmOverloads
    fun addZoomInButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_zoom_in, ResourceIds.ic_zoom_in, IdResources.zoom_in_button, l)

    @JvmOverloads
    fun addTextRegisterButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.text_register_button, ResourceIds.ic_text_register, IdResources.text_register_button, l)

    @JvmOverloads
    fun addResetButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.reset_button, ResourceIds.ic_reset, IdResources.reset_button, l)

    /**
     * Reuses the cross icon under its own reset-and-close id and tooltip.
     */
    @JvmOverloads
    fun addResetAndCloseButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.reset_and_close_button, ResourceIds.ic_cross, IdResources.reset_and_close_button, l)

    /**
     * Redo and undo use R.id.bottom_bar_redo and R.id.bottom_bar_undo.
     */
    @JvmOverloads
    fun addRedoButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_redo, ResourceIds.ic_redo, IdResources.redo_button, l)

    @JvmOverloads
    fun addRotateRightButton(l: OnClickListener? = clickListener): View = addIconButton(IdResources.rotate_right_button, ResourceIds.ic_rotate_right, IdResources.rotate_right_button, l)

    @JvmOverloads
    fun addUndoButton(l: OnClickListener? = clickListener): View = addIconButton(R.id.bottom_bar_undo, ResourceIds.ic_undo, IdResources.undo_button, l)

    /**
     * Marks the button selected when isFavorite is true, which a state-aware tint list can show
     * differently from the unselected state.
     */
    @DeprecatedMarker
    @JvmOverloads
    fun addFavoritesButton(isFavorite: Boolean, l: OnClickListener? = clickListener): View =
        addIconButton(R.id.bottom_bar_favorite_button, ResourceIds.ic_favorite, IdResources.favorite_button, l).apply {
            isSelected = isFavorite
        }

    /**
     * Always uses the stored clickListener; a caller cannot pass one.
     */
    @DeprecatedMarker
    fun addColorPickerButtonWithDefaultListener(): View = addIconButton(R.id.bottom_bar_color_picker, ResourceIds.ic_color_picker, IdResources.color_picker_button, clickListener)

    /**
     * Adds the add button with the current clickListener and discards the returned view.
     */
    @DeprecatedMarker
    fun addButton() {
        addAddButton()
    }

    /**
     * A button under the screen's own id, which its click handler switches on. Without an icon it
     * shows the reset icon, that of the screens' reset buttons (R.id.reset).
     */
    @JvmOverloads
    fun addButton(id: Int, drawableId: Int = ResourceIds.ic_reset): View = addIconView(id, drawableId, itemSize, itemSize, null, clickListener)

    /**
     * Uses the caller's id with the rotate-right icon and tooltip. The created view is not
     * returned.
     */
    @DeprecatedMarker
    fun addRotateRightButton(i: Int) {
        // The rotate-right button under the caller's id, which its click handler switches on.
        addIconButton(i, ResourceIds.ic_rotate_right, IdResources.rotate_right_button, clickListener)
    }

    /**
     * The option button needs an explicit listener.
     */
    fun addOptionButton(l: OnClickListener?): View = addIconButton(IdResources.option_button, ResourceIds.ic_option, IdResources.option_button, l)

    /**
     * A blank square of itemSize by itemSize with no padding. With itemSize 48 px and childPadding
     * 8 px, an icon from addIconView is 64 px wide but this spacer is only 48 px.
     */
    fun addFixedSpacer(id: Int) {
        val spacer = View(context).apply {
            this.id = id
            layoutParams = createLayoutParams(itemSize, itemSize)
        }
        centeredLayout.addView(spacer)
    }

    /**
     * Horizontal comes first, so it sits to the start of vertical.
     */
    fun addFlipButtons() {
        addFlipHorizontalButton()
        addFlipVerticalButton()
    }

    /**
     * A blank view with weight 1 that takes a share of the row's spare width, pushing the controls
     * added after it toward the end.
     */
    @JvmOverloads
    fun addEmptyLayout(id: Int = IdResources.empty_layout) {
        val spacer = View(context).apply {
            this.id = id
            layoutParams = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize).apply {
                weight = 1f
            }
        }
        centeredLayout.addView(spacer)
    }

    /**
     * A negative index appends to the end. The weight is set only when it is positive, so 0 keeps
     * the given fixed width; applyLayout calls this with width 0 and weight 1.
     */
    fun addEmptyLayout(index: Int, width: Int, weight: Float = 0f) {
        val view = View(context).apply {
            id = IdResources.empty_layout
            layoutParams = createLayoutParams(width, itemSize).apply {
                if (weight > 0) this.weight = weight
            }
        }
        if (index >= 0) centeredLayout.addView(view, index) else centeredLayout.addView(view)
    }

    /**
     * Weight 3 gives the field three times the spare-width share of a weight-1 sibling such as a
     * spacer or scroll bar.
     */
    fun addEditText(text: String, watcher: TextWatcher, maxLines: Int = Int.MAX_VALUE): CustomEditText {
        val params = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            weight = 3f
        }
        val editText = CustomEditText(context).apply {
            id = IdResources.edit_text
            this.maxLines = maxLines
            setTextColor(ResourceUtils.resolveThemeAttr(context, ColorRes.text_color))
            // Taps on the field go to the same click handler as the buttons, under
            // IdResources.edit_text.
            setOnClickListener(clickListener)
            // Assigning imeOptions replaces any earlier flags. NO_EXTRACT_UI keeps editing inside
            // this field instead of a full-screen editor in landscape.
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI

            setHint(R.string.edit_text_hint)
            setHintTextColor(ResourceUtils.resolveThemeAttr(context, ColorRes.hint_text_color))

            isVerticalScrollBarEnabled = true
            background = null
            // The text is set before the watcher is attached at the addTextWatcher call, so
            // filling in the initial text does not reach the watcher.
            setText(text)
            layoutParams = params
        }
        centeredLayout.addView(editText)
        addTextWatcher(editText, watcher)
        return editText
    }

    /**
     * Open so a subclass can change how the watcher is attached. It runs after the field has been
     * added to the row.
     */
    open fun addTextWatcher(editText: CustomEditText, watcher: TextWatcher) {
        editText.addTextChangedListener(watcher)
    }

    /**
     * The integer start value, 100 by default, is converted to a float for addScrollBarContainer.
     */
    @JvmOverloads
    fun addScrollBar(operation: Int, scrollBarId: Int = 0, startValue: Int = 100): ScrollBarContainer {
        return addScrollBarContainer(operation, scrollBarId, startValue.toFloat())
    }

    fun addScrollBarContainer(operation: Int, scrollBarId: Int, startValue: Float): ScrollBarContainer {
        // An id of 0 selects IdResources.scroll_bar, so two bars added without an id share that
        // id.
        val id = if (scrollBarId == 0) IdResources.scroll_bar else scrollBarId
        val container = ScrollBarContainer(context).apply {
            this.id = id
            // Passes whichever listeners are stored at this moment; a setter call made later does
            // not reach this container.
            setListener(scrollBarListener)
            setValueListener(scrollBarValueListener)
            setOnValueChangeListener(valueChangeListener)
            setOperation(operation)
            setValueByIndex(startValue)
            // Fills the spare width with weight 1, inset from its neighbours by childPadding on
            // both sides.
            layoutParams = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                leftMargin = childPadding
                rightMargin = childPadding
                weight = 1f
            }
        }
        centeredLayout.addView(container)
        return container
    }

    /**
     * Shares IdResources.scroll_bar with default scroll bars and is given none of the stored
     * listeners.
     */
    fun addPaletteScrollbar(): PaletteScrollbar {
        val paletteScrollbar = PaletteScrollbar(context).apply {
            id = IdResources.scroll_bar
            layoutParams = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
        }
        centeredLayout.addView(paletteScrollbar)
        return paletteScrollbar
    }

    /**
     * Replaces the row with the categories, one text button a category whose id is the category's
     * key (a pack id for the content stores' category names), in a row that scrolls sideways.
     */
    fun showCategories(categories: Map<Int, String>) {
        // Goes through the override, so only centeredLayout's children are cleared and the layout
        // itself stays.
        removeAllViews()
        // Copies the entries into a list so the factory can reach them by position. Their order
        // follows the map's iteration order.
        val entries = categories.entries.toList()
        // Guava's Function takes a nullable parameter from Kotlin's point of view. addIconsRow
        // only passes indexes 0 to count-1, so i is never null.
        addIconsRow(entries.size, Function { i ->
            TextView(context).apply {
                id = entries[i!!].key
                text = entries[i].value
                gravity = Gravity.CENTER
                setPadding(childPadding, childPadding, childPadding, childPadding)
                setOnClickListener(clickListener)
            }
        })
    }

    /**
     * Calls the factory once for each index from 0 to iconsCount-1 and adds the views in that
     * order. A count of 0 adds an empty scroll view.
     */
    fun addIconsRow(iconsCount: Int, iconsFactory: Function<Int, View>) {
        val horizontalScrollView = HorizontalScrollView(context).apply {
            id = 773281
            // The scroll bar is hidden; the row can still be swiped sideways.
            isHorizontalScrollBarEnabled = false
            layoutParams = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1f
            }
        }
        val internalLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        // One params object with centre gravity is passed for every item in the row.
        val linearLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { gravity = Gravity.CENTER }

        for (i in 0 until iconsCount) {
            internalLayout.addView(iconsFactory.apply(i), linearLayoutParams)
        }

        horizontalScrollView.addView(internalLayout)
        centeredLayout.addView(horizontalScrollView)
    }

    /**
     * Builds a horizontal RecyclerView of palette items. The selection and scroll position are
     * taken from the provider's state for anchorId.
     */
    fun addPaletteList(anchorId: Int, paletteProvider: PaletteProvider?, listener: PaletteSelectionListener) {
        val params = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(DimenRes.palette_list_height)).apply {
            weight = 1f
        }
        val margin = resources.getDimensionPixelSize(DimenRes.palette_item_spacing)

        val listLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        recyclerView = RecyclerView(context).apply {
            id = IdResources.palette_list
            visibility = View.VISIBLE
            layoutManager = listLayoutManager
            addItemDecoration(SpacingItemDecoration(margin, margin, true))
            layoutParams = params
        }

        // With a null provider or null state, palette 0 and position 0 are used.
        val selectedPalette = paletteProvider?.paletteState()?.selectedPalette ?: 0
        val paletteIndex = paletteProvider?.paletteState()?.positionOf(anchorId) ?: 0
        paletteAdapter = PaletteAdapter(context, selectedPalette).apply {
            setSelectionListener(listener)
            // Selecting the item and then scrolling to the same index makes the highlighted entry
            // visible on first show.
            setSelectedPosition(paletteIndex)
        }
        recyclerView?.apply {
            adapter = paletteAdapter
            scrollToPosition(paletteIndex)
        }
        // Each call replaces recyclerView. A list added earlier stays in the row, but only the
        // newest can be reached by the hide, show and adapter methods.
        centeredLayout.addView(recyclerView)
    }

    fun hideRecyclerView() {
        // INVISIBLE keeps the list's space, so the rest of the row does not shift.
        recyclerView?.visibility = View.INVISIBLE
    }

    fun showRecyclerView() {
        recyclerView?.visibility = View.VISIBLE
    }

    /**
     * Swaps in a new palette and resets both the selection and the scroll position to the first
     * item.
     */
    fun setPaletteAdapter(palette: Int, listener: PaletteSelectionListener) {
        paletteAdapter = PaletteAdapter(context, palette).apply {
            setSelectionListener(listener)
            setSelectedPosition(0)
        }
        recyclerView?.apply {
            adapter = paletteAdapter
            scrollToPosition(0)
        }
    }

    fun selectPaletteIndex(index: Int) {
        paletteAdapter?.setSelectedPosition(index)
    }

    /**
     * The three remove overrides act on centeredLayout, so callers can clear or trim the row
     * without detaching the inner layout.
     */
    override fun removeAllViews() {
        centeredLayout.removeAllViews()
    }

    override fun removeView(view: View) {
        centeredLayout.removeView(view)
    }

    override fun removeViewAt(index: Int) {
        centeredLayout.removeViewAt(index)
    }

    /**
     * Ends a row of controls: when none of them stretches (a spacer, scroll bar or text field has
     * a weight), a spacer goes in before the apply button, so the controls sit at the start and
     * the apply button at the end, as in a row built with addEmptyLayout.
     */
    fun applyLayout() {
        // Any direct child with a positive LinearLayout weight counts as stretching the row.
        val stretches = centeredLayout.children.any { ((it.layoutParams as? LinearLayout.LayoutParams)?.weight ?: 0f) > 0f }
        // findViewById also searches nested views. The parent check then keeps only an apply
        // button that is a direct child, because indexOfChild finds nothing else.
        val apply = centeredLayout.findViewById<View>(R.id.bottom_bar_apply_button)
        if (!stretches && apply != null && apply.parent === centeredLayout) {
            // For a row of [undo, redo, apply], a weight-1 spacer goes in at index 2, giving
            // [undo, redo, spacer, apply]. A second call sees the spacer's weight and adds nothing
            // more.
            addEmptyLayout(centeredLayout.indexOfChild(apply), 0, 1f)
        }
    }

    fun setCustomScrollBarListener(l: CustomScrollBarListener?) {
        scrollBarListener = l
    }

    fun setCustomScrollBarValueListener(l: CustomScrollBarValueListener?) {
        scrollBarValueListener = l
    }

    /**
     * The apply button is always excluded, so it stays usable while the other controls are
     * disabled.
     */
    fun setDisabled(value: Boolean) {
        setChildrenEnabledExcept(value, R.id.bottom_bar_apply_button)
    }

    /**
     * Disables (or re-enables) every control except the ones with the given ids.
     */
    fun setChildrenEnabledExcept(disabled: Boolean, vararg ids: Int) {
        // Only direct children are changed. Views inside an icons row or an inflated layout keep
        // their state unless their container handles it.
        this.disabled = disabled
        val childCount = centeredLayout.childCount
        for (i in 0 until childCount) {
            val child = centeredLayout.getChildAt(i)
            if (child != null && child.id !in ids) {
                child.isEnabled = !disabled
            }
        }
    }

    fun setOnValueChangeListener(l: FragmentCallbackC?) {
        valueChangeListener = l
    }

    /**
     * The sequence is lazy and reads the live children each time it is iterated.
     */
    val controlsExceptApplyButton: Sequence<View> get() = filterChildren { view: View -> isNotApplyButton(view) }

    fun filterChildren(filter: (View) -> Boolean): Sequence<View> {
        return centeredLayout.children.filter(filter)
    }

    /**
     * Adds a padded, tinted icon with no tooltip.
     */
    fun addImageView(iconId: Int, drawableId: Int): ImageView {
        return addIconView(iconId, drawableId, itemSize, itemSize, null, clickListener)
    }

    fun addSizedImageView(iconId: Int, drawableId: Int, width: Int, height: Int): ImageView {
        return addIconView(iconId, drawableId, width, height, null, clickListener)
    }

    /**
     * A bare ImageView with no padding, no tint and no tooltip; it is itemSize wide and its height
     * wraps the drawable.
     */
    fun addPlainIconButton(iconId: Int, drawableId: Int): ImageView {
        val view = ImageView(context).apply {
            id = iconId
            setOnClickListener(clickListener)
            setImageResource(drawableId)
            layoutParams = createLayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        centeredLayout.addView(view)
        return view
    }

    fun addIconButton(iconId: Int, drawableId: Int, stringId: Int): View {
        return addIconView(iconId, drawableId, itemSize, itemSize, stringId, clickListener)
    }

    /**
     * A freshly generated id avoids clashing with the fixed ids, so the caller must keep the
     * returned view or listener to recognise clicks.
     */
    fun addIconButtonWithGeneratedId(drawableId: Int, stringId: Int, onClickListener: OnClickListener): View {
        return addIconView(View.generateViewId(), drawableId, itemSize, itemSize, stringId, onClickListener)
    }

    fun addIconButton(iconId: Int, drawableId: Int, stringId: Int, l: OnClickListener?): ImageView {
        return addIconView(iconId, drawableId, itemSize, itemSize, stringId, l)
    }

    fun addIconView(
        iconId: Int,
        drawableId: Int,
        width: Int,
        height: Int,
        stringId: Int?,
        l: OnClickListener?
    ): ImageView {
        val view = AppCompatImageView(context).apply {
            id = iconId
            setOnClickListener(l)
            setImageResource(drawableId)
            // With itemSize 48 and childPadding 8, the view is 64 by 64 and the drawable fills the
            // inner 48 by 48.
            layoutParams = createLayoutParams(width + childPadding * 2, height + childPadding * 2)
            setPadding(childPadding, childPadding, childPadding, childPadding)
            // A colour state list lets the tint follow states such as enabled and selected, which
            // setChildrenEnabledExcept and addFavoritesButton change.
            ImageViewCompat.setImageTintList(this, AppCompatResources.getColorStateList(this@BottomBar.context, ColorRes2.icon_tint))
        }

        // A null stringId, as from addImageView or addButton, skips the tooltip.
        stringId?.let {
            AppCore.getBillingHelper().setTooltip(view, it)
        }

        centeredLayout.addView(view)
        return view
    }

    fun <T : View> addLayout(resId: Int): T {
        // Passing centeredLayout with attachToRoot false resolves the root's layout attributes
        // without attaching it. Those params are replaced below with full width, itemSize height
        // and weight 1.
        val view = LayoutInflater.from(context).inflate(resId, centeredLayout, false)
        val params = createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize).apply {
            weight = 1f
        }
        view.layoutParams = params
        centeredLayout.addView(view)
        // T is erased at runtime, so a wrong type argument fails with ClassCastException where the
        // caller uses the result, not here.
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    /**
     * Every control built through this method is vertically centred in the row.
     */
    private fun createLayoutParams(width: Int, height: Int): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(width, height).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    // Picks up the listeners the hosting context implements
    private fun initListeners() {
        // Only the Context passed to the constructor is checked, and each interface it implements
        // fills the matching listener.
        if (context is OnClickListener) clickListener = context as OnClickListener
        if (context is CustomScrollBarListener) setCustomScrollBarListener(context as CustomScrollBarListener)
        if (context is CustomScrollBarValueListener) setCustomScrollBarValueListener(context as CustomScrollBarValueListener)
        if (context is FragmentCallbackC) setOnValueChangeListener(context as FragmentCallbackC)
    }

    private fun isNotApplyButton(view: View): Boolean {
        // Matches by id alone, so any child that carries the apply id is excluded.
        return view.id != R.id.bottom_bar_apply_button
    }

    fun isDisabled() = disabled
}
