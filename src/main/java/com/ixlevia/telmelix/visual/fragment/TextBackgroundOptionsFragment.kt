/*
 * Hosts the text background editor: a single list switches between a category menu, a template
 * list and a bubble list, and re-tapping a selected entry swaps in a child options fragment while
 * the list is hidden. Two cookies track the state: oldCookie is the baseline taken from the
 * component, and newCookie mirrors the edits made here and is re-read from the component when a
 * child fragment closes. Detail-fragment edits are wrapped in a beginChange at the moment the
 * child opens and a commitChange when it is removed by back or apply. Scroll-bar drags are wrapped
 * the same way between start and stop of tracking. Both cookies are saved across recreation, and
 * the restored newCookie decides which list reopens.
 */
package com.ixlevia.telmelix.visual.fragment

import app.adapters.MiniaturePreviewItemA
import app.adapters.MiniaturePreviewItemB
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.BubbleRepository
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.utils.TextEditorTemplateStore
import com.ixlevia.telmelix.utils.removeFragmentNow
import com.ixlevia.telmelix.utils.replaceFragmentNow
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import app.cache.EffectTracker
import kotlinx.coroutines.launch
import listeners.BackPressHandler
import listeners.CloseListener
import listeners.FragmentCallbackC
import app.model.MiniatureModelDelta
import app.model.MiniatureModelTau
import com.ixlevia.telmelix.R

class TextBackgroundOptionsFragment : BaseOptionsFragment2<EditorTextComponent>(), FragmentCallbackC {

    /**
     * NONE means the category menu is showing, and in updateBottomBar only FIGURES can bring up
     * the thickness scroll bar.
     */
    private enum class BackgroundTypeCategory {
        FIGURES, SHAPES, NONE
    }

    private var backgroundTypeCategory = BackgroundTypeCategory.NONE
    private val categoryItemsModel = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val categoriesAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(categoryItemsModel)

    /**
     * Baseline copy of the component's cookie; onApplyClick overwrites its background fields with
     * defaults before pushing them to the component.
     */
    private val oldCookie = TextCookie()
    /**
     * Working copy kept in step with each selection, with thickness changes, and with the
     * component after a child fragment closes.
     */
    private val newCookie = TextCookie()

    private val figureItemsModel = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val figuresAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(figureItemsModel)

    /**
     * Hidden while a child options fragment fills R.id.fragment_container, and shown again when
     * that child is removed.
     */
    private lateinit var recyclerViewContainer: ViewGroup

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(OLD_COOKIE_KEY, oldCookie)
        outState.putParcelable(NEW_COOKIE_KEY, newCookie)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On recreation the cookies come from the bundle and the restored flag is set, so
        // initComponent does not overwrite them with the component's current cookie.
        if (savedInstanceState != null) {
            setStateRestored( true)
            oldCookie.copy(savedInstanceState.getParcelable(OLD_COOKIE_KEY))
            newCookie.copy(savedInstanceState.getParcelable(NEW_COOKIE_KEY))
        }

        recyclerViewContainer = view.findViewById(R.id.recycler_view_container)

        setupListeners()
        setupRecyclerView()

        // The category menu shows first; the coroutine then waits for the component and may switch
        // to a list matching the restored or copied newCookie.
        showCategories()
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            // Checked in order: a vertical cookie always opens the template list, even if a bubble
            // is set. Otherwise a bubbleId of 0 or more opens the bubble list, and otherwise any
            // shape other than NONE opens the template list. With none of these, the categories
            // stay.
            if (newCookie.isVertical) {
                showFigures()
            } else if (newCookie.bubbleId > -1) {
                showShapes()
            } else if (newCookie.shapeType != DrawFigureBgHelper.ShapeType.NONE) {
                showFigures()
            }
        }
    }

    private fun showSimpleOptionsFragment() {
        // The change opened here stays open until the child is removed in onBackPressed or
        // handleCloseClick, which call commitChange.
        beginChange()

        setContainerVisible(false)

        childFragmentManager.replaceFragmentNow(R.id.fragment_container,
            TextBackgroundSimpleOptionsFragment.newInstance(
                arguments?.get(ARG_SHOW_BLUR_OPTION) as? Boolean? ?: false
            ), "TextBackgroundSimpleOptionsFragment")
    }

    private fun showCategories() {
        backgroundTypeCategory = BackgroundTypeCategory.NONE

        // The cancel icon backs out of the editor; the two text items lead to the template and
        // bubble lists through setupListeners.
        val categoryItems = listOf<IItem<out RecyclerView.ViewHolder>>(
            TintedIconItem(R.id.item_all, R.drawable.ic_cancel, customWidth = resources.getDimensionPixelSize(R.dimen.icon_width)),
            TextImageItem(OpacityViewIds.firstId, R.string.texture, R.drawable.ic_lib_bg_texture),
            TextImageItem(OpacityViewIds.secondId, R.string.shapes, R.drawable.ic_figurs_icon)
        )

        categoryItemsModel.set(categoryItems)

        updateBottomBar()

        if (recyclerView.adapter != categoriesAdapter) {
            recyclerView.adapter = categoriesAdapter
        }
    }

    private fun updateBottomBar() {
        // Rebuilt from scratch on each call, so the order is fixed: optional delete, then scroll
        // bar or empty filler, then apply.
        bottomBar.removeAllViews()

        // && binds tighter than ||, so delete appears when a non-vertical cookie has a bubble, or
        // when any shape is set, whatever the orientation.
        if (!newCookie.isVertical && newCookie.bubbleId > -1 || newCookie.shapeType != DrawFigureBgHelper.ShapeType.NONE)
            bottomBar.addDeleteButton()

        // The thickness bar appears only in the template list for shapes with ordinal below 6; the
        // current thickness is mapped through toProgress, and a missing component counts as 0,
        // giving progress -50.
        if (backgroundTypeCategory == BackgroundTypeCategory.FIGURES && newCookie.shapeType.ordinal < 6) {
            val progress = toProgress(getComponent()?.thickness ?: 0F)
            bottomBar.addScrollBar(0, R.id.scroll_bar_horizontal_margin, progress)
        } else
            bottomBar.addEmptyLayout()

        bottomBar.addApplyButton()
    }

    private fun setupRecyclerView() {
        LayoutUtils.setupRecyclerView(recyclerView, resources.getDimensionPixelSize(R.dimen.item_spacing))

        recyclerView.adapter = figuresAdapter

        // Animations are off, so replacing the whole item list on a category switch redraws at
        // once.
        recyclerView.itemAnimator = null
    }

    private fun setupListeners() {
        categoriesAdapter.onClickListener = { _, _, item, _ ->
            if (item is TintedIconItem)
                requireActivity().onBackPressed()
            else if (item is TextImageItem) {
                val itemId = item.identifier.toInt()

                when (itemId) {
                    OpacityViewIds.firstId -> showFigures()
                    OpacityViewIds.secondId -> showShapes()
                }
            }
            false
        }

        val selectExtension = figuresAdapter.getSelectExtension()
        selectExtension.isSelectable = true
        // With deselection off, a second tap on the selected item leaves it selected, and
        // onPreClickListener turns that tap into opening the detail fragment.
        selectExtension.allowDeselection = false

        // Returning true consumes the click so onClickListener does not run. This happens for the
        // cancel icon and for a tap on an already selected preview, which opens bubble or simple
        // options instead of selecting again.
        figuresAdapter.onPreClickListener = { _, _, item, _: Int ->
            if (item is TintedIconItem) {
                requireActivity().onBackPressed()
                true
            } else if (item.isSelected) {
                if (item is MiniaturePreviewItemA) {
                    showBubbleOptions()
                } else if (item is MiniaturePreviewItemB) {
                    showSimpleOptionsFragment()
                }
                true
            } else
                false
        }

        // Reached only for taps the pre-click listener did not consume, so a preview is applied on
        // its first tap.
        figuresAdapter.onClickListener = { _, _, item, _ ->
            if (item is TintedIconItem)
                onBackPressed()
            else if (item is MiniaturePreviewItemA)
                selectBubble(item.miniature.id)
            else if (item is MiniaturePreviewItemB)
                selectShape(item.miniature.id)
            false
        }
    }

    private fun showFigures() {
        backgroundTypeCategory = BackgroundTypeCategory.FIGURES
        figureItemsModel.set(buildFigureItems())
        // The item identifier looked up is the ordinal of the current shape type, and the same
        // value is used to select the item below.
        recyclerView.scrollToPosition(figureItemsModel.getAdapterPosition(newCookie.shapeType.ordinal.toLong()))

        updateBottomBar()

        // Selection is restored without firing the click listener again, so the component is not
        // changed just by opening the list.
        figuresAdapter.getSelectExtension().selectByIdentifier(newCookie.shapeType.ordinal.toLong(), true, false)

        if (recyclerView.adapter != figuresAdapter) {
            recyclerView.adapter = figuresAdapter
        }
    }

    private fun buildFigureItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return ArrayList<IItem<out RecyclerView.ViewHolder>>().apply {
            add(TintedIconItem(R.id.item_all, R.drawable.ic_cancel))
            // Each template becomes a MiniaturePreviewItemB, whose tap leads to selectShape with
            // the miniature id; the cancel icon stays first.
            addAll(TextEditorTemplateStore.getInstance().templates.map(::MiniaturePreviewItemB))
        }
    }

    private fun buildShapeItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return ArrayList<IItem<out RecyclerView.ViewHolder>>().apply {
            add(TintedIconItem(R.id.item_all, R.drawable.ic_cancel))
            // Each bubble becomes a MiniaturePreviewItemA, whose tap leads to selectBubble.
            addAll(BubbleRepository.getInstance().bubbleList.map(::MiniaturePreviewItemA))
        }
    }

    private fun showBubbleOptions() {
        // Same begin-then-hide-then-replace order as showSimpleOptionsFragment; the change is
        // committed when the bubble child is removed.
        beginChange()

        setContainerVisible(false)

        childFragmentManager.replaceFragmentNow(R.id.fragment_container,
            TextBackgroundBubbleOptionsFragment.create(),
            "TextBackgroundBubbleOptionsFragment")
    }

    private fun showShapes() {
        backgroundTypeCategory = BackgroundTypeCategory.SHAPES
        figureItemsModel.set(buildShapeItems())
        // Here the identifier is the bubble id, so a bubbleId of -1 looks up an identifier no
        // bubble item is assumed to carry.
        recyclerView.scrollToPosition(figureItemsModel.getAdapterPosition(newCookie.bubbleId.toLong()))

        updateBottomBar()

        figuresAdapter.getSelectExtension().selectByIdentifier(newCookie.bubbleId.toLong(), true, false)

        if (recyclerView.adapter != figuresAdapter) {
            recyclerView.adapter = figuresAdapter
        }
    }

    override fun onBackPressed(): Boolean {
        var result = false

        val fragment = childFragmentManager.findFragmentById(R.id.fragment_container)
        // Only a child that handles back and returns true is closed; the result stays false so the
        // host keeps this fragment open.
        if (fragment != null && fragment is BackPressHandler) {
            if (fragment.onBackPressed()) {
                setContainerVisible(true)
                childFragmentManager.removeFragmentNow(fragment)
                // The child edited the component directly, so newCookie is re-read before the
                // pending change is committed and the bottom bar is rebuilt.
                syncNewCookie()
                commitChange()
                updateBottomBar()
            }
        } else if (!newCookie.isVertical && recyclerView.adapter != categoriesAdapter) {
            recyclerView.adapter = categoriesAdapter
        } else {
            // Last step: editing ends and true tells the caller back was handled by closing.
            getComponent()?.finishEditing()
            result = true
        }

        return result
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The apply button goes to handleCloseClick and the delete button goes to
            // onApplyClick.
            R.id.bottom_bar_apply_button -> handleCloseClick()
            R.id.bottom_bar_delete_button -> onApplyClick()
        }
    }

    private fun handleCloseClick() {
        (childFragmentManager.findFragmentById(R.id.fragment_container))?.let {
            if (it is CloseListener) {
                setContainerVisible(true)
                childFragmentManager.removeFragmentNow(it)
                syncNewCookie()
                commitChange()
                updateBottomBar()
                return
            }
        }
        getComponent()?.finishEditing()
        closeFragment()
    }

    private fun setContainerVisible(visible: Boolean) {
        recyclerViewContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.text_background_options, container, false)
    }

    override fun initComponent() {
        // Any current component that is not an EditorTextComponent ends up as a null component.
        val editorAdapter = getComponentProvider()
        val component: EditorTextComponent? = editorAdapter?.getCurrentComponent() as? EditorTextComponent

        if (component != null) {
            // Without restored state, both cookies start as copies of the component's cookie, so
            // later edits to newCookie leave oldCookie as the baseline.
            if (!isStateRestored()) {
                val c = component.cookie
                oldCookie.copy(c)
                newCookie.copy(c)
                setStateRestored(false)
            }
        }

        setComponent(component)
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        val textComponent = getComponent() ?: return

        // Thickness is written to the component first and then copied into newCookie, so both hold
        // the same value before the redraw is requested.
        textComponent.thickness = toThickness(scrollBar.progress)
        newCookie.thickness = textComponent.thickness
        textComponent.notifyChange()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the EffectTracker entries for both miniature model classes when the view goes
        // away.
        EffectTracker.obtain().clearForClass(MiniatureModelTau::class.java)
        EffectTracker.obtain().clearForClass(MiniatureModelDelta::class.java)
    }

    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        // Opens the change before the base handling, so the whole drag, with its repeated
        // onProgressChanged calls, is one change closed in onStopTrackingTouch.
        beginChange()

        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)

        commitChange()
    }

    private fun onApplyClick() {
        // Sets the background fields of oldCookie to no bubble, COLOR draw type, no shape, no
        // texture, opacity 128 and a transparent color.
        with(oldCookie) {
            bubbleId = -1
            drawType = DrawFigureBgHelper.DrawType.COLOR
            shapeType = DrawFigureBgHelper.ShapeType.NONE
            backgroundTextureId = -1
            backgroundOpacity = 128
            backgroundColor = Color.TRANSPARENT
        }

        val textComponent = getComponent()
        if (textComponent != null) {
            val c = textComponent.cookie
            // The component's cookie is changed only if its background differs from these
            // defaults, so deleting an empty background records no change.
            if (oldCookie.isBgChanged(c)) {
                beginChange()
                c.copy(oldCookie, true)
                textComponent.cookie = c
                commitChange()
            }
        }

        if (!newCookie.isVertical && recyclerView.adapter != categoriesAdapter) {
            recyclerView.adapter = categoriesAdapter
        }
        // After the reset the activity back press runs as well.
        activity?.onBackPressed()
    }

    private fun selectBubble(id: Int) {
        beginChange()

        newCookie.bubbleId = id
        // A bubble and a shape are exclusive: choosing a bubble clears the shape to NONE and
        // switches drawing to SVG.
        val shapeType = DrawFigureBgHelper.ShapeType.NONE
        newCookie.shapeType = shapeType

        getComponent()?.setDrawType(DrawFigureBgHelper.DrawType.SVG)
        getComponent()?.setShapeType(shapeType, false)
        getComponent()?.setBubbleId(id)

        updateBottomBar()

        commitChange()
    }

    private fun selectShape(id: Int) {
        beginChange()

        // The reverse case: a shape clears the bubble id to -1, and the shape type is resolved
        // from the miniature id by shapeFromIndex.
        newCookie.bubbleId = -1
        val shapeType = DrawFigureBgHelper.shapeFromIndex(id)
        newCookie.shapeType = shapeType

        getComponent()?.let { component ->
            if (newCookie.shapeType.ordinal < 6) {
                newCookie.backgroundTextureId = -1
                component.setOutlineColor(-1)
                component.setDrawType(DrawFigureBgHelper.DrawType.COLOR)
            }
            component.setBubbleId(-1)
            component.setShapeType(newCookie.shapeType, true)
        }

        // Rebuilt so the delete button and the thickness bar match the newly chosen shape.
        updateBottomBar()

        commitChange()
    }

    override fun handleValue(progress: Int) {
        (childFragmentManager.findFragmentById(R.id.fragment_container))?.let {
            (it as? BaseOptionsFragment2<*>)?.handleValue(progress)
        }
    }

    private fun syncNewCookie() {
        getComponent()?.let {
            newCookie.copy(it.cookie)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fragment = childFragmentManager.findFragmentById(R.id.fragment_container)
        // Results are forwarded to the child options fragment, if any, after the base handling.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    fun refreshSimpleOptions() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_container)
        // Does nothing unless the simple options fragment is the child now showing.
        if (fragment is TextBackgroundSimpleOptionsFragment) {
            fragment.onEmptyHook()
        }
    }

    fun refreshSimpleOptionsAlt() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is TextBackgroundSimpleOptionsFragment) {
            fragment.onReplaceInvalidTexture()
        }
    }

    companion object {
        private const val ARG_SHOW_BLUR_OPTION = "ARG_SHOW_BLUR_OPTION"
        private const val OLD_COOKIE_KEY = "OLD_STATE_KEY"
        private const val NEW_COOKIE_KEY = "NEW_STATE_KEY"

        // Scroll bar progress is centered around zero: -50 maps to zero thickness
        fun toProgress(thickness: Float) =
            (thickness * 100 / AppConstants.DIALOG_PADDING).toInt() - 50

        /**
         * Inverse of toProgress: progress 50 gives exactly DIALOG_PADDING, and -50 gives 0.
         * Because toProgress truncates with toInt, a round trip can lose the fraction of a step.
         */
        fun toThickness(progress: Int) =
            AppConstants.DIALOG_PADDING * (progress + 50).toFloat() / 100

        /**
         * The blur flag travels in the arguments bundle and is read back only when the simple
         * options fragment is created.
         */
        fun newInstance(showBlurOption: Boolean) =
            TextBackgroundOptionsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_SHOW_BLUR_OPTION, showBlurOption)
                }
            }
    }
}
