/*
 * Shows the options menu for the selected overlay element and routes its edits. A grid menu is
 * built from stored items chosen by element kind, and a bottom bar is built from argument flags.
 * Child option screens open in options_fragment_container. Border mode adds a palette, a picker
 * layout and a size slider. Edits are written to a working SvgCookies copy, while a second copy
 * keeps the baseline that back restores. Most edits run between beginChange and commitChange.
 * After the view is created, a coroutine waits for awaitInit and then calls onSelectionChanged,
 * which picks up the current component and builds the menu for it.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.visual.fragment.adjustForOptionsFragment
import app.pager.PaletteAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.ScrollBarContainer
import com.ixlevia.posters.ui.listener.shift.ShiftTouchProcessor
import com.ixlevia.posters.utils.ColorUtils
import com.ixlevia.posters.utils.shift.ShiftDirection
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.adapters.TextImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.BackPressHandler
import listeners.BottomBarCallback
import listeners.CloseListener
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import listeners.EditorCallbacks
import wh.ElementActionListener
import wh.FragmentHost
import listeners.FragmentCallbackC
import listeners.TextEditCallback
import app.overlay.TouchOverlayController
import com.ixlevia.posters.utils.shift.ShiftListener
import shift.ShiftManager

/**
 * Acts as the listener for color events, palette clicks, slider drags, bottom bar clicks and child
 * screens closing. The host activity supplies the optional callbacks through onAttach, and
 * FragmentHost supplies the component.
 */
class ElementOptionsFragment :
    BaseOptionsFragment2<TouchOverlayController>(),
    ColorEventListener,
    ColorPickerCallback,
    CloseListener,
    FragmentCallbackC,
    ColorChangeHost.ColorChangeListener,
    ColorPickerPanel.ColorPickerListener,
    com.ixlevia.telmelix.visual.components.OnItemClickListener {
    /**
     * Key passed to getMenuItems. It stays 0 until refreshItemList sets 3, 4, 5 or 6, so the first
     * refresh always builds the list.
     */
    private var itemType = 0
    /**
     * Assigned in onViewCreated. Border mode resizes it, and it is hidden while the picker layout
     * or a child screen is open.
     */
    private lateinit var recyclerViewContainer: View
    /**
     * Set only when updateBottomBar finds clip art for cookies.id, so toggleFavorite's selected
     * state is applied only to a button that exists.
     */
    private var favoriteButton: ImageView? = null
    /**
     * Looked up in the activity's views, not this fragment's, so it can be null. Every use goes
     * through a safe call.
     */
    private var colorPickerLayout: ColorPickerLayout? = null
    /**
     * Replaced on each updateBottomBar, so syncCookies always updates the slider currently shown.
     */
    private var alphaScrollBar: ScrollBarContainer? = null
    private var textEditCallback: TextEditCallback? = null
    private var bottomBarCallback: BottomBarCallback? = null
    private var optionsCallbacks: ElementActionListener? = null
    private var editorCallbacks: EditorCallbacks? = null
    /**
     * When true, other layers are made untouchable in onViewCreated and made touchable again in
     * onDestroyView.
     */
    private var disableNotSelectedLayersTouches = false
    /**
     * These flags are read from arguments in onViewCreated and decide which buttons
     * updateBottomBar adds and whether transform items are removed from the menu.
     */
    private var showUndoRedo = true
    private var showAddButton = true
    private var showRemoveButton = true
    private var showCloneButton = true
    private var showFavoriteButton = true
    private var disableTransformMenuItems = false
    /**
     * Current mode. BORDER makes color events, back and apply act on the border. TRANSFORM marks
     * the positioning screen as open.
     */
    private var category = CategoryType.NONE
    private val itemAdapterList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapterList)

    /**
     * Baseline of the element's values. Back in border mode restores the border from it, and
     * confirmBorder and the alpha slider update it so an accepted value is not rolled back.
     */
    private val originalCookies = SvgCookies(0)
    /**
     * Working copy that slider and color edits write into before they are pushed to the component.
     */
    private val cookies = SvgCookies(0)
    /**
     * Lazy because it needs the fragment's view as a ViewGroup, so the first access must come
     * after onCreateView. It starts hidden with this fragment as its color listener.
     */
    private val colorPickerLazy =
        lazy {
            ColorPickerController(activity, colorPickerLayoutParams, this, view as ViewGroup, false).apply {
                setColorListener(this@ElementOptionsFragment)
                setVisible(false)
            }
        }

    private enum class CategoryType {
        NONE,
        BORDER,
        TRANSFORM
    }

    /**
     * Builds the adapter items for the current itemType. The list from storage is changed in
     * place, so it has to be mutable.
     */
    private fun buildMenuItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = AppCore.getStorage().getMenuItems(itemType)
        if (disableTransformMenuItems) {
            val idsToRemove = listOf(
                R.id.menu_center_vertical,
                R.id.menu_center_horizontal,
                R.id.menu_reset_angle,
                R.id.menu_rotate_90
            )
            // Drops any entry whose titleRes equals one of the four ids. Entries that do not match
            // stay, in their stored order.
            items.removeAll { item ->
                idsToRemove.indexOf(item.titleRes) != -1
            }
        }
        // Each remaining entry becomes one TextImageItem carrying its title, icon and group.
        return items
            .map { item ->
                TextImageItem(item.titleRes, item.iconRes, item.groupId)
            }
    }

    /**
     * Turns press-and-hold on a move item into repeated shifts of the element. The scope is the
     * view's lifecycle scope, so work launched here ends with the view.
     */
    private fun createShiftTouchProcessor(): ShiftTouchProcessor {
        val scope = viewLifecycleOwner.lifecycleScope
        val listener = object : ShiftListener {
            // The flag passed on comes from the arguments bundle, so it survives between touch
            // events.
            override fun onShift(direction: ShiftDirection, velocityScale: Float) {
                shiftComponent(direction, velocityScale, isFirstTimeEvent)
            }

            // Re-arms the flag, so the next run of shifts opens a new change.
            override fun onShiftEnd() {
                setFirstTimeEvent(true)
            }

            override fun shiftComponent(
                direction: ShiftDirection,
                velocityScale: Float,
                isFirstTime: Boolean
            ) {
                // The flag lives in the arguments bundle, not in the parameter. Only the first
                // shift of a run opens a change, and onShiftEnd sets it back to true. The value
                // read before clearing is the one passed to applyShift.
                val isFirstTime = isFirstTimeEvent
                if (isFirstTime) {
                    setFirstTimeEvent(false)
                    beginChange()
                }
                val stickerComponent = component as TouchOverlayController
                // The base offset is turned to the direction and multiplied by the speed factor. A
                // larger velocityScale therefore moves the element further for each event.
                val defaultOffset = ShiftManager.createOffset()
                val displacement = direction.shiftOffset(
                    defaultOffset.x,
                    defaultOffset.y
                ).scale(velocityScale)
                // isFirstTime is captured before launching, so the coroutine sees the value that
                // was current when beginChange did or did not run.
                viewLifecycleOwner.lifecycleScope.launch {
                    stickerComponent.applyShift(displacement, isFirstTime)
                }
            }
        }
        return ShiftTouchProcessor(scope, listener)
    }

    /**
     * One ShiftTouchProcessor serves all items, so a held move button keeps its state across
     * events for any row.
     */
    private fun setupAdapter() {
        val shiftTouchProcessor = createShiftTouchProcessor()
        // The touch handler always returns false, so clicks are still delivered for move items.
        fastAdapter.onTouchListener = { view, event, adapter, item, position ->
            onItemTouch(shiftTouchProcessor, view, event, adapter, item, position)
        }

        // Only TextImageItem rows are routed to handleMenuClick. Returning false leaves the event
        // to the adapter's default handling.
        fastAdapter.onClickListener = { _, _, item, _ ->
            if (item is TextImageItem) handleMenuClick(item.id)
            false
        }
        recyclerView.adapter = fastAdapter
    }

    /**
     * Asks the controller whether it is visible. isColorPickerShown instead asks the full picker
     * layout.
     */
    private fun isColorPickerActive(): Boolean = colorPickerComponent.isVisible()

    /**
     * Sizes the menu container to exactly itemSize × spanCount: width in landscape, height
     * otherwise. For example, 60 px with 3 spans gives 180 px. resetContainerSize restores the
     * default dimension.
     */
    private fun updateContainerSize() {
        if (AppCore.isLandscape()) {
            val lp = recyclerViewContainer.layoutParams
            lp.width = itemSize * spanCount
        } else {
            val lp = recyclerViewContainer.layoutParams
            lp.height = itemSize * spanCount
        }
    }

    /**
     * Runs the layout adjustment now if the view is already laid out with no layout pending.
     * Otherwise it waits for the next layout change. While the picker is visible or a custom color
     * is being edited, it calls adjustForOptionsFragment. Otherwise it resets the drag offset on
     * the axis the menu occupies.
     */
    private fun applyWhenLaidOut(view: View?) {
        if (view != null) {
            if (view.isLaidOut && !view.isLayoutRequested) {
                if (colorPickerComponent.isVisible() || colorPickerComponent.isCustomColorEditing()) {
                    adjustForOptionsFragment()
                } else {
                    if (AppCore.isLandscape()) {
                        component?.setDragOffsetX(0)
                    } else {
                        component?.setDragOffsetY(0)
                    }
                }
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
                        // Removed first, so the listener runs for a single layout pass only.
                        view.removeOnLayoutChangeListener(this)
                        if (colorPickerComponent.isVisible() || colorPickerComponent.isCustomColorEditing()) {
                            adjustForOptionsFragment()
                        } else {
                            if (AppCore.isLandscape()) {
                                component?.setDragOffsetX(0)
                            } else {
                                component?.setDragOffsetY(0)
                            }
                        }
                    }
                })
            }
        }
    }

    private fun isColorPickerShown(): Boolean = colorPickerLayout?.isPickerActive() ?: false

    /**
     * Rebuilds the bar from scratch in a fixed order: add, remove, clone, undo and redo, favorite,
     * alpha slider, then apply. Any change to a flag needs this rebuild to show.
     */
    private fun updateBottomBar() {
        val bb = bottomBar
        bb.removeAllViews()
        if (showAddButton) bb.addAddButton()
        // The delete button is given the remove id, so onClick sends it to the remove branch
        // rather than to onColorPickerToggle.
        if (showRemoveButton) bb.addDeleteButton().id = R.id.bottom_bar_remove_button
        if (showCloneButton) bb.addCloneButton()
        if (showUndoRedo) {
            bb.addUndoButton()
            bb.addRedoButton()
        }
        if (showFavoriteButton) {
            // No favorite button is added when the store has no clip art for this id. Photos and
            // composites without an entry get no button.
            val clipArt = StickersStore.getInstance().getClipart(cookies.id)
            if (clipArt != null) {
                val favoriteButton = bb.addFavoritesButton(clipArt.isFavorite)
                this.favoriteButton = favoriteButton as ImageView
            }
        }
        alphaScrollBar = bb.addScrollBarContainer(
            25,
            R.id.scroll_bar_alpha,
            ColorUtils.alphaToProgressFloat(cookies.alpha)
        )

        // The apply slot shows a forward icon only when the argument asks for it. Both icons go to
        // the same apply button.
        val forwardResId = if (requireArguments().getBoolean("ARG_SHOW_FORWARD_BUTTON", false)) {
            R.drawable.ic_forward
        } else {
            R.drawable.ic_apply
        }
        bb.addApplyButton(forwardResId)

        // The host is told after the bar is complete, so it can look up buttons by id.
        bottomBarCallback?.onBottomBarCreated()
    }

    /**
     * Replaces the bar with a slider row whose cross button runs onBackPressed. Add and delete are
     * included only when requested.
     */
    private fun showSlider(
        nameResId: Int,
        progress: Float,
        isAddButtonShown: Boolean
    ) {
        val bb = bottomBar
        bb.removeAllViews()
        bb.addCrossButton { onBackPressed() }
        if (isAddButtonShown) {
            bb.addAddButton()
            bb.addDeleteButton()
        }
        bb.addScrollBarContainer(25, nameResId, progress)
        bb.addApplyButton()
    }

    /**
     * Bar shown while the picker layout is open: cross, a spacer and apply.
     */
    private fun showDefaultBottomBar() {
        val bb = bottomBar
        bb.removeAllViews()
        bb.addCrossButton()
        bb.addEmptyLayout()
        bb.addApplyButton()
    }

    /**
     * Brings back the border size slider after a picker closes, in BORDER only. A size of 0 is
     * changed to 10, giving progress 50. Size 4 gives progress 20.
     */
    private fun restoreBorderSlider() {
        when (category) {
            CategoryType.BORDER -> {
                var progress = cookies.borderSize * 5
                if (progress == 0) {
                    progress = 50
                    cookies.borderSize = 10
                }
                showSliderWithInts(R.id.scroll_bar_border_size, progress, true)
            }
            else -> {}
        }
    }

    private val colorPickerComponent: ColorPickerController
        get() = colorPickerLazy.value

    /**
     * Kept in the arguments bundle and defaults to true, so the first shift after creation opens a
     * change.
     */
    private val isFirstTimeEvent: Boolean
        get() = requireArguments().getBoolean("KEY_FIRST_TIME_EVENT", true)

    /**
     * Maps the four move menu ids to directions. Any other id gives NONE.
     */
    private fun shiftDirectionForId(viewId: Int): ShiftDirection {
        return when (viewId) {
            R.id.menu_move_left -> ShiftDirection.LEFT
            R.id.menu_move_right -> ShiftDirection.RIGHT
            R.id.menu_move_up -> ShiftDirection.UP
            R.id.menu_move_down -> ShiftDirection.DOWN
            else -> ShiftDirection.NONE
        }
    }

    /**
     * Apply button handler. The first matching state wins. First a custom color being edited is
     * confirmed. Then an open picker layout is closed with its color applied. Then border mode is
     * closed. Otherwise the activity is asked to close.
     */
    private fun handleBackAction() {
        when {
            colorPickerComponent.isCustomColorEditing() -> {
                colorPickerComponent.confirmCustomColor()
                colorPickerComponent.refresh()
                restoreBorderSlider()
            }

            isColorPickerShown() -> closeColorPicker(true)
            category == CategoryType.BORDER -> closeOptions()
            else -> {
                (activity as? CloseListener)?.onClose()
            }
        }
    }

    /**
     * Flips the clip art's favorite state, shows a toast for the new state, and sets the button's
     * selected state to match.
     */
    private fun toggleFavorite() {
        val clipArt = StickersStore.getInstance().getClipart(cookies.id)
        if (clipArt.isFavorite) {
            clipArt.removeFromFavorite()
            AppToast.show(bottomBar, R.string.remove_from_favorite, duration = AppToast.Duration.SHORT)
        } else {
            clipArt.addToFavorite()
            AppToast.show(bottomBar, R.string.add_to_favorite, duration = AppToast.Duration.SHORT)
        }
        favoriteButton?.isSelected = clipArt.isFavorite
    }

    /**
     * A change is opened for every id. Direct actions commit at once, while child screens and
     * modes commit later through their own paths.
     */
    private fun handleMenuClick(id: Int) {
        beginChange()
        when (id) {
            R.id.menu_fill -> {
                // The menu is hidden before the child is added, so the child screen takes the
                // container area.
                setContainerVisible(false)
                FragmentTransactions.replaceFragmentNow(
                    childFragmentManager,
                    R.id.options_fragment_container,
                    ElementFillOptionsFragment.newInstance(),
                    "ElementFillOptionsFragment"
                )
            }

            R.id.menu_border -> {
                startBorderMode()
            }

            R.id.menu_transform -> {
                showPositioningOptions()
            }

            R.id.menu_glow -> {
                setContainerVisible(false)
                FragmentTransactions.replaceFragmentNow(
                    childFragmentManager,
                    R.id.options_fragment_container,
                    ElementGlowOptionsFragment.newInstance(),
                    "ElementGlowOptionsFragment"
                )
            }

            R.id.menu_shadow -> {
                setContainerVisible(false)
                FragmentTransactions.replaceFragmentNow(
                    childFragmentManager,
                    R.id.options_fragment_container,
                    ElementShadowOptionsFragment.newInstance(),
                    "ElementShadowOptionsFragment"
                )
            }

            R.id.menu_flip_horizontal -> {
                component?.flipHorizontal()
                commitChange()
            }

            R.id.menu_flip_vertical -> {
                component?.flipVertical()
                commitChange()
            }

            R.id.menu_center_vertical -> {
                component?.centerVertically()
                commitChange()
            }

            R.id.menu_center_horizontal -> {
                component?.centerHorizontally()
                commitChange()
            }

            R.id.menu_reset_angle -> {
                // Sets the angle rather than adding to it. Both reset and rotate give the same
                // result whatever the current angle is: an element at 45° ends at 0° or at 90°.
                component?.angle = 0f
                commitChange()
            }

            R.id.menu_rotate_90 -> {
                component?.angle = 90f
                commitChange()
            }
        }
    }

    /**
     * Sets TRANSFORM and adds the positioning screen only if none is tagged yet, so a repeated tap
     * does not stack a second one. This commit is asynchronous, unlike replaceFragmentNow.
     */
    private fun showPositioningOptions() {
        category = CategoryType.TRANSFORM

        val existingFragment = childFragmentManager.findFragmentByTag(
            "ElementPositioningOptionsFragment"
        )
        if (existingFragment == null) {
            childFragmentManager
                .beginTransaction()
                .replace(
                    R.id.options_fragment_container,
                    ElementPositioningOptionsFragment.newInstance(),
                    "ElementPositioningOptionsFragment"
                )
                .commitAllowingStateLoss()
        }
    }

    /**
     * Reloads both copies from the component, then moves the alpha slider to match. With no
     * component, the copies are kept and only the slider is updated.
     */
    @Suppress("DuplicatedCode")
    private fun syncCookies() {
        component?.toCookies()?.let {
            originalCookies.copy(it)
            cookies.copy(it)
        }
        alphaScrollBar?.setValueByIndex(ColorUtils.alphaToProgressFloat(cookies.alpha))
    }

    /**
     * Only the four move items are passed to the shift processor, with their direction. Returning
     * false lets the adapter go on handling the event.
     */
    private fun onItemTouch(
        shiftTouchProcessor: ShiftTouchProcessor,
        view: View,
        event: MotionEvent,
        adapter: IAdapter<IItem<out RecyclerView.ViewHolder>>,
        item: IItem<out RecyclerView.ViewHolder>,
        position: Int
    ): Boolean {
        val viewId = item.identifier.toInt()
        if (viewId in listOf(
                R.id.menu_move_up,
                R.id.menu_move_down,
                R.id.menu_move_left,
                R.id.menu_move_right
            )
        ) {
            shiftTouchProcessor.onTouch(view, event, shiftDirectionForId(viewId))
        }
        return false
    }

    /**
     * Order matters here. The copies are refreshed before beginChange so the baseline holds the
     * values from before the edit. The menu is hidden and the container resized. Defaults are
     * stored in cookies before the border is drawn. The layout adjustment runs last, once the
     * picker is visible.
     */
    private fun startBorderMode() {
        initState()
        beginChange()
        category = CategoryType.BORDER
        recyclerView.visibility = View.GONE
        updateContainerSize()

        var borderColor = cookies.borderColor
        if (borderColor == 0) {
            // A border color of 0 is replaced by a fixed nonzero default, which is also stored in
            // cookies.
            borderColor = -0xacac
            cookies.borderColor = borderColor
        }
        setupColorPicker(borderColor)

        // The same defaulting as restoreBorderSlider: size 0 becomes 10, which gives progress 50.
        var progress = cookies.borderSize * 5
        if (progress == 0) {
            progress = 50
            cookies.borderSize = 10
        }
        component?.setBorder(borderColor, cookies.borderSize)
        showSliderWithInts(R.id.scroll_bar_border_size, progress, true)
        commitChange()
        applyWhenLaidOut(view)
    }

    /**
     * Copies the id explicitly before copying the full state into both copies. With no component,
     * the previous values stay.
     */
    private fun initState() {
        val svgCookies = component?.toCookies()
        if (svgCookies != null) {
            originalCookies.id = svgCookies.id
            cookies.id = svgCookies.id
            originalCookies.copy(svgCookies)
            cookies.copy(svgCookies)
        }
    }

    /**
     * The listener is registered and the selection set before the palette is shown, so the first
     * color event finds both in place.
     */
    private fun setupColorPicker(color: Int) {
        beginChange()
        colorPickerComponent.paletteView.addColorListener(this)
        colorPickerComponent.paletteView.selectedColor = color
        colorPickerComponent.setVisible(true)
        colorPickerComponent.refresh()
    }

    /**
     * Shows the menu again, restores the controller's layout, and closes the picker layout,
     * applying or dropping its color. It then puts back the border slider.
     */
    private fun closeColorPicker(applyColor: Boolean) {
        recyclerViewContainer.visibility = View.VISIBLE
        colorPickerComponent.restoreAfterColorPicker()
        colorPickerLayout?.closePicker(applyColor)
        restoreBorderSlider()
    }

    /**
     * Opens the full picker layout. The menu and element controls are hidden, the bar becomes
     * cross and apply, and a change is opened. onPickerClosed ends it.
     */
    private fun showColorMenu() {
        recyclerViewContainer.visibility = View.GONE
        component?.setHideControls(true)
        colorPickerComponent.prepareForColorPicker()
        colorPickerLayout?.setListener(this)
        colorPickerLayout?.showIntro()
        showDefaultBottomBar()
        beginChange()
    }

    /**
     * Only a child that extends BaseOptionsFragment2 is told about the new selection.
     */
    private fun notifyChildOptions() {
        val fragment = childFragmentManager.findFragmentById(R.id.options_fragment_container)
        (fragment as? BaseOptionsFragment2<*>)?.onSelectionChanged()
    }

    // Menu type depends on the element kind: 6/5 composite (with/without bitmaps), 4 photo, 3 sticker
    private fun refreshItemList() {
        // The list is replaced only when the type actually changes, so the same kind keeps its
        // adapter items. For example, two layers where one holds a bitmap give 6. A single layer
        // with a file path and no installed sticker gives 4.
        component?.cookies?.let { cookies ->
            if (cookies.layers.size > 1) {
                val sticker = cookies.layers
                val newType = if (sticker.any { i -> i.bitmap != null }) 6 else 5
                if (itemType != newType) {
                    itemType = newType
                    val items = buildMenuItems()
                    itemAdapterList.set(items)
                }
            } else if (!(cookies.filePath.isEmpty() || StickersStore.isStickerInstalled(cookies.id))) {
                if (!(cookies.filePath.isEmpty() || StickersStore.isStickerInstalled(cookies.id)) && itemType != 4) {
                    itemType = 4
                    val items = buildMenuItems()
                    itemAdapterList.set(items)
                }
            } else if (itemType != 3) {
                itemType = 3
                itemAdapterList.set(buildMenuItems())
            }
            // Type 6 goes straight into TRANSFORM with scale handles shown.
            if (itemType == 6) {
                category = CategoryType.TRANSFORM
                component?.setScaleHandlesVisible(true)
            }
        }
    }

    /**
     * Leaves any mode and returns to the menu: editing is finished, the menu is shown at its
     * default size, the palette is hidden and the full bar is rebuilt.
     */
    private fun closeOptions() {
        component?.finishEditing()
        category = CategoryType.NONE
        recyclerView.visibility = View.VISIBLE
        resetContainerSize()
        colorPickerComponent.setVisible(false)
        updateBottomBar()
    }

    /**
     * Hides the scale handles, clears the mode and removes the positioning screen at once if it is
     * present.
     */
    private fun closePositioning() {
        component?.setScaleHandlesVisible(false)
        category = CategoryType.NONE
        childFragmentManager.findFragmentByTag("ElementPositioningOptionsFragment")?.let { fragment ->
            FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
        }
    }

    private fun resetContainerSize() {
        if (AppCore.isLandscape()) {
            val lp = recyclerViewContainer.layoutParams
            lp.width = resources.getDimensionPixelSize(R.dimen.options_menu_width)
        } else {
            val lp = recyclerViewContainer.layoutParams
            lp.height = resources.getDimensionPixelSize(R.dimen.options_menu_height)
        }
    }

    /**
     * First settles the previous component: editing is finished, gestures are turned off, the
     * border is confirmed, the child is told and back is run. Then any child screen is removed and
     * the menu shown. Only after that is the new component taken from the host and the state, menu
     * and bar rebuilt. Reordering these steps would apply the old element's edits to the new one.
     */
    override fun onSelectionChanged() {
        component?.let {
            it.finishEditing()
            it.setGestureEnabled(false)
            confirmBorder()
            notifyChildOptions()
            onBackPressed()
        }
        (childFragmentManager.findFragmentById(R.id.options_fragment_container) as? BaseOptionsFragment2<*>)
            ?.let { fragment ->
                FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
                setContainerVisible(true)
            }
        val fh: FragmentHost? = getComponentProvider()
        component = fh?.getCurrentComponent() as? TouchOverlayController
        initState()
        refreshItemList()
        updateBottomBar()
    }

    /** The host's element packs changed (one was installed or removed): the menu is rebuilt for the element as it stands now. */
    fun refreshElements() {
        refreshItemList()
    }

    /**
     * Forwards only when the child shown is the fill screen. Otherwise nothing happens.
     */
    fun syncFillCookies() {
        (childFragmentManager.findFragmentById(R.id.options_fragment_container) as? ElementFillOptionsFragment)
            ?.syncCookies()
    }

    /**
     * Updates the controller and then follows the same path as a palette selection.
     */
    override fun onColorPicked(color: Int) {
        colorPickerComponent.setPickedColor(color)
        onColorChanged(color)
    }

    /**
     * Does the same settling as onSelectionChanged but keeps the component and the menu as they
     * are.
     */
    override fun onSelectionCleared() {
        component?.let {
            it.finishEditing()
            it.setGestureEnabled(false)
            confirmBorder()
        }
    }

    /**
     * A change opens when a drag starts, and onStopTrackingTouch commits it. A whole drag
     * therefore forms one change.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onColorSelected(color: Int) {
        onColorChanged(color)
    }

    /**
     * This fragment becomes the custom color listener before editing starts.
     * onCustomColorDialogClosed removes it.
     */
    override fun onEditColor(y: Int, scroll: Int) {
        colorPickerComponent.setCustomColorListener(this)
        colorPickerComponent.editColor(y, scroll)
    }

    /**
     * applyColor true means the color is final: it is stored in recent colors and the
     * change is closed. Otherwise it is applied to the border only in border mode.
     */
    override fun onPickerClosed(applyColor: Boolean) {
        colorPickerComponent.setVisible(true)
        recyclerViewContainer.visibility = View.VISIBLE
        component?.setHideControls(false)

        if (applyColor) {
            colorPickerComponent.addCustomColor(colorPickerLayout!!.color)
            colorPickerComponent.refresh()
            commitChange()
        } else {
            applyBorderColor()
        }
    }

    /**
     * When the dialog is dismissed without applying, the palette's selected color is pushed back
     * to the border.
     */
    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        colorPickerComponent.setCustomColorListener(null)
        if (!isColorApplied) {
            applyBorderColor()
        }
    }

    /**
     * Registers as the custom color listener and opens the custom color picker.
     */
    override fun onSelectedColorClick() {
        colorPickerComponent.setCustomColorListener(this)
        colorPickerComponent.showCustomColorPicker()
    }

    /**
     * When no custom editing and no picker layout is active, the pending change is committed and a
     * new one opened before the color is applied, then committed afterwards, so each palette tap
     * stands alone. While either is active, nothing commits and the closing callbacks finish the
     * change. Only BORDER applies the color.
     */
    override fun onColorChanged(color: Int) {
        val isColorPickerActive = colorPickerComponent.isCustomColorEditing()

        if (!isColorPickerActive) {
            if (!colorPickerLayout?.isPickerActive()!!) {
                commitChange()
                beginChange()
            }
        }

        component?.let { textService ->
            when (category) {
                CategoryType.BORDER -> {
                    cookies.borderColor = color
                    textService.setBorder(color, cookies.borderSize)
                }

                else -> {}
            }
        }

        if (!colorPickerComponent.isCustomColorEditing()) {
            if (!colorPickerLayout?.isPickerActive()!!) {
                commitChange()
            }
        }
    }

    /**
     * Forwarded only when the child is a BaseOptionsFragment2.
     */
    override fun handleValue(value: Int) {
        val fragment = childFragmentManager.findFragmentById(R.id.options_fragment_container)
        if (fragment != null && fragment is BaseOptionsFragment2<*>) {
            fragment.handleValue(value)
        }
    }

    @Suppress("DuplicatedCode")
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        val stickerComponent = component
        if (stickerComponent != null) {
            when (scrollBar.id) {
                R.id.scroll_bar_alpha -> {
                    cookies.alpha = ColorUtils.floatProgressToAlpha(scrollBar.progressFloat + 50)
                    stickerComponent.alpha = cookies.alpha
                    originalCookies.alpha = cookies.alpha
                }
                R.id.scroll_bar_border_size -> {
                    // Progress is shifted by 50 and divided by 5 with integer division. Progress 0
                    // gives size 10, and progress 3 gives 53 / 5 = 10.
                    val newSize = (scrollBar.progress + 50) / 5
                    cookies.borderSize = newSize
                    stickerComponent.setBorder(cookies.borderColor, newSize)
                }
            }
        }
    }

    /**
     * Ends the change that onStopTrackingTouch's counterpart, onStartTrackingTouch, opened.
     */
    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        commitChange()
    }

    /**
     * Results are passed to whichever child fills the options container.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment: Fragment? = childFragmentManager.findFragmentById(R.id.options_fragment_container)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each callback is kept only when the host implements that interface. Otherwise it stays null
     * and its calls do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is TextEditCallback) {
            textEditCallback = context
        }
        if (context is BottomBarCallback) {
            bottomBarCallback = context
        }
        if (context is ElementActionListener) {
            optionsCallbacks = context
        }
        if (context is EditorCallbacks) {
            editorCallbacks = context
        }
    }

    private fun setContainerVisible(visible: Boolean) {
        recyclerViewContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A child that handles back always makes this return false. The child is removed only when its
     * own handler returns true, and the menu and its bottom bar reappear when the back stack is empty. Border mode
     * returns false and steps back one level: expanded picker, then open picker layout, then
     * restoring the border from originalCookies and closing. Transform and no mode return true,
     * and transform first closes positioning.
     */
    override fun onBackPressed(): Boolean {
        val fragment: Fragment? = childFragmentManager.findFragmentById(R.id.options_fragment_container)
        if (fragment != null && fragment is BackPressHandler) {
            if (fragment.onBackPressed()) {
                FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
                // The menu and bar are restored only when no back stack entries remain after the
                // removal.
                if (childFragmentManager.backStackEntryCount < 1) {
                    setContainerVisible(true)
                    updateBottomBar()
                }
                component?.finishEditing()
                syncCookies()
            }
            return false
        }

        when (category) {
            CategoryType.BORDER -> {
                if (colorPickerComponent.isCustomColorEditing()) {
                    colorPickerComponent.cancelCustomColor()
                    restoreBorderSlider()
                } else if (isColorPickerShown()) {
                    closeColorPicker(false)
                } else {
                    when (category) {
                        CategoryType.BORDER -> {
                            component?.let {
                                // Both the working copy and the component are reset to the
                                // baseline before closing, so border edits made in this session
                                // are discarded.
                                cookies.borderColor = originalCookies.borderColor
                                cookies.borderSize = originalCookies.borderSize
                                it.setBorder(
                                    originalCookies.borderColor,
                                    originalCookies.borderSize
                                )
                            }
                            closeOptions()
                        }

                        else -> {}
                    }
                }
                return false
            }

            CategoryType.TRANSFORM -> {
                closePositioning()
                return true
            }

            else -> return true
        }
    }

    /**
     * Acts only in BORDER. The component's current border is read back into both copies, so it
     * becomes the new baseline. The mode is then closed, the change committed and the copies
     * reloaded.
     */
    private fun confirmBorder() {
        when (category) {
            CategoryType.BORDER -> {
                component?.let {
                    cookies.borderSize = it.borderSize
                    cookies.borderColor = it.borderColor
                    originalCookies.borderSize = it.borderSize
                    originalCookies.borderColor = it.borderColor
                }
                closeOptions()
                commitChange()
                syncCookies()
            }

            else -> {}
        }
    }

    /**
     * Clears the border in both copies. A change is recorded and the cookies reapplied only if
     * color or size was nonzero. With both already 0, the call only returns to the menu.
     */
    @Suppress("DuplicatedCode")
    private fun resetBorder() {
        val isChanged = cookies.borderColor != 0 || cookies.borderSize != 0
        cookies.borderColor = 0
        cookies.borderSize = 0
        originalCookies.borderColor = 0
        originalCookies.borderSize = 0
        if (isChanged) {
            beginChange()
            component?.applyCookies(cookies, true)
            commitChange()
        }
        closeOptions()
    }

    /**
     * In BORDER, takes the palette's selected color into cookies and redraws the border with the
     * current size.
     */
    private fun applyBorderColor() {
        when (category) {
            CategoryType.BORDER -> {
                cookies.borderColor = colorPickerComponent.paletteView.selectedColor
                component?.setBorder(cookies.borderColor, cookies.borderSize)
            }
            else -> {}
        }
    }

    /**
     * Routes bottom bar clicks by view id. Undo, redo, add, remove and clone go to host callbacks,
     * which may be absent. The remove id opens the custom color picker instead while the palette
     * is visible.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> handleBackAction()
            R.id.bottom_bar_delete_button -> onColorPickerToggle()
            R.id.bottom_bar_color_picker -> showColorMenu()
            R.id.bottom_bar_remove_button -> {
                if (isColorPickerActive()) {
                    onSelectedColorClick()
                } else {
                    optionsCallbacks?.onRemoveClick()
                }
            }
            R.id.bottom_bar_add_button -> {
                optionsCallbacks?.onAddStickerClick()
            }
            R.id.bottom_bar_favorite_button -> {
                toggleFavorite()
            }
            R.id.bottom_bar_redo -> bottomBarCallback?.onRedo()
            R.id.bottom_bar_undo -> bottomBarCallback?.onUndo()
            R.id.bottom_bar_clone_button -> {
                optionsCallbacks?.onCloneElement()
            }
        }
    }

    /**
     * Keeps the palette adapter's selection and the palette view's focus on the same position.
     * Returning false leaves the click to other handlers.
     */
    override fun onItemClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        if (adapter is PaletteAdapter) {
            adapter.setSelectedPosition(position)
            colorPickerComponent.paletteView.setFocusedElement(position)
        }
        return false
    }

    /**
     * If the picker layout is active, it is closed without applying and the element controls shown
     * again. Otherwise, in BORDER, the border is cleared.
     */
    private fun onColorPickerToggle() {
        if (colorPickerLayout?.isPickerActive()!!) {
            component?.setHideControls(false)
            colorPickerComponent.restoreAfterColorPicker()
            colorPickerLayout?.closePicker(false)
            restoreBorderSlider()
        } else {
            when (category) {
                CategoryType.BORDER -> resetBorder()
                else -> {
                    if (isColorPickerShown()) {
                        closeColorPicker(false)
                    }
                }
            }
        }
    }

    /** A child screen (Fill) closes through here, so the bar is rebuilt for this menu. */
    override fun onClose() = onApply()

    /**
     * If a child screen is open, it is removed and the menu and bar restored. Otherwise border
     * mode is confirmed. In other cases nothing happens.
     */
    override fun onApply() {
        val fragment = childFragmentManager.findFragmentById(R.id.options_fragment_container)
        if (fragment != null) {
            setContainerVisible(true)
            FragmentTransactions.removeFragmentNow(childFragmentManager, fragment)
            updateBottomBar()
            component?.finishEditing()
            syncCookies()
        } else if (category == CategoryType.BORDER) {
            confirmBorder()
        }
    }

    /**
     * Reloads the copies from the component before the editor uses them.
     */
    override fun onPrepareEditor() {
        syncCookies()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_element_options, container, false)

    /**
     * Makes the other layers touchable again if this fragment disabled them, and drops the host
     * callbacks so none are called after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (disableNotSelectedLayersTouches) {
            editorCallbacks?.setOtherLayersTouchable(true)
        }
        editorCallbacks = null
        textEditCallback = null
        bottomBarCallback = null
        optionsCallbacks = null
    }

    /**
     * Each flag falls back to its default when the argument is missing or not a Boolean.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        showUndoRedo = arguments?.let {
            (it["SHOW_UNDO_REDO"] as? Boolean)
        } ?: true

        showAddButton = arguments?.let {
            (it["SHOW_ADD_BUTTON"] as? Boolean)
        } ?: true

        showCloneButton = arguments?.let {
            (it["SHOW_CLONE_BUTTON"] as? Boolean)
        } ?: true

        showFavoriteButton = arguments?.let {
            (it["SHOW_FAVORITE_BUTTON"] as? Boolean)
        } ?: true

        disableTransformMenuItems = arguments?.let {
            (it["DISABLE_TRANSFORM_MENU_ITEMS"] as? Boolean)
        } ?: false

        showRemoveButton = arguments?.let {
            (it["SHOW_REMOVE_BUTTON"] as? Boolean)
        } ?: true

        disableNotSelectedLayersTouches = arguments?.let {
            (it["DISABLE_NOT_SELECTED_LAYERS_TOUCHES"] as? Boolean)
        } ?: false

        // Found through the activity, not this view, so it can be null when the activity has no
        // such view.
        this.colorPickerLayout = activity?.findViewById<ColorPickerLayout?>(R.id.color_picker_layout)
        this.recyclerViewContainer = view.findViewById(R.id.recycler_view_container)
        setupAdapter()
        // The adjustment waits for the first layout and is cancelled with the view. Posted (Main, not
        // Main.immediate): options opened during a layout pass rebuild the bar after it, so its row is measured.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            awaitInit()
            // The element selected as the options open gives the menu its type.
            onSelectionChanged()
            applyWhenLaidOut(view)
        }
        // The bar is built here, before any component is known, and rebuilt by onSelectionChanged
        // once the coroutine runs.
        RecyclerUtils.setupRecyclerView(recyclerView, resources.getDimensionPixelSize(R.dimen.recycler_view_spacing))
        updateBottomBar()
        if (disableNotSelectedLayersTouches) {
            editorCallbacks?.setOtherLayersTouchable(false)
        }
    }

    private fun showSliderWithInts(nameResId: Int, progress: Int, isAddButtonShown: Boolean) {
        showSlider(nameResId, progress.toFloat(), isAddButtonShown)
    }

    /**
     * Written into the arguments bundle, where isFirstTimeEvent reads it back.
     */
    private fun setFirstTimeEvent(value: Boolean) {
        requireArguments().putBoolean("KEY_FIRST_TIME_EVENT", value)
    }

    /**
     * Rebuilds the whole bar, since the remove button has a fixed place in the order.
     */
    fun setRemoveButtonVisible(visible: Boolean) {
        showRemoveButton = visible
        updateBottomBar()
    }

    /**
     * Does nothing before the bar exists or when it has no undo button, for example when
     * showUndoRedo is false.
     */
    fun setUndoEnabled(enabled: Boolean) {
        if (isBottomBarCreated()) {
            bottomBar.findViewById<ImageView?>(R.id.bottom_bar_undo)?.isEnabled = enabled
        }
    }

    fun setRedoEnabled(enabled: Boolean) {
        if (isBottomBarCreated()) {
            bottomBar.findViewById<ImageView?>(R.id.bottom_bar_redo)?.isEnabled = enabled
        }
    }

    companion object {

        /**
         * Each parameter is stored under the key that onViewCreated or updateBottomBar reads.
         * showAdButton is stored as SHOW_ADD_BUTTON.
         */
        fun newInstance(
            showUndoRedo: Boolean = true,
            showAdButton: Boolean = true,
            showCloneButton: Boolean = true,
            showFavoriteButton: Boolean = true,
            disableTransformMenuItems: Boolean = false,
            showRemoveButton: Boolean = true,
            disableNotSelectedLayersTouches: Boolean = false,
            showForwardButton: Boolean = false
        ): ElementOptionsFragment {

            return ElementOptionsFragment().also {
                it.arguments = Bundle().apply {
                    putBoolean("SHOW_UNDO_REDO", showUndoRedo)
                    putBoolean("SHOW_ADD_BUTTON", showAdButton)
                    putBoolean("SHOW_CLONE_BUTTON", showCloneButton)
                    putBoolean("SHOW_FAVORITE_BUTTON", showFavoriteButton)
                    putBoolean("DISABLE_TRANSFORM_MENU_ITEMS", disableTransformMenuItems)
                    putBoolean("SHOW_REMOVE_BUTTON", showRemoveButton)
                    putBoolean("DISABLE_NOT_SELECTED_LAYERS_TOUCHES", disableNotSelectedLayersTouches)
                    putBoolean("ARG_SHOW_FORWARD_BUTTON", showForwardButton)
                }
            }
        }
    }
}
