/*
 * Provides a bottom-sheet style editor for text placed along a path: a list of path previews picks
 * the path, and a second list of options opens sliders for left offset, vertical alignment and
 * text size, plus flip buttons. Two cookies are kept: editedCookie follows every change made to
 * the component, and originalCookie receives slider values only when they are applied. One
 * ItemAdapter feeds the RecyclerView, and its contents are swapped between the path list and the
 * option list, with pathSelectionMode recording which list is shown. Each change to the component
 * is wrapped in beginChange and commitChange, and the bottom bar is rebuilt whenever the list or
 * the selection changes.
 */
package com.ixlevia.telmelix.visual.fragment

import app.constants2.StringKeys
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MiniaturePreviewItemD
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import app.resources.DimenRes
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds
import app.resources.ResourceIds2
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.utils.TextPathManager
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.mikepenz.fastadapter.select.getSelectExtension
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * Handles editing of text alongside a path: selection of a path, fine alignment,
 * size scaling, and mirror operations.
 */
class TextPathOptionsFragment : BaseOptionsFragment2<EditorTextComponent>() {

    /**
     * Receives the slider values when they are applied from the option list; it is also written to
     * the saved instance state.
     */
    private val originalCookie: TextCookie = TextCookie()
    /**
     * Mirrors every edit made to the component; a textPathId of -1 here means no path is selected.
     */
    private val editedCookie: TextCookie = TextCookie()
    /**
     * True while the option list is shown instead of the path list.
     */
    private var pathSelectionMode = false

    /**
     * The single item source for the adapter; set() replaces all items when switching lists.
     */
    private val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(itemList)

    companion object {
        /**
         * Converts a stored value into scroll bar progress.
         */
        fun toProgress(offset: Float): Int = (offset * 100).toInt()

        /**
         * Converts scroll bar progress back into a stored value.
         */
        fun fromProgress(progress: Int): Float = progress / 100.0f

        /**
         * Factory method for fragment creation
         */
        fun newInstance() = TextPathOptionsFragment()
    }

    /**
     * While the option list is shown, back returns to the path list and reports false; otherwise
     * it leaves edit mode and reports true.
     */
    override fun onBackPressed(): Boolean {
        return if (pathSelectionMode) {
            exitPathSelectionMode()
            false
        } else {
            component?.isEditMode = false
            true
        }
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        // The bar's progress is shifted by 50 before conversion, so progress 30 becomes 80 and
        // then the value 0.8f.
        val progress = scrollBar.progress + 50
        val newValue = fromProgress(progress)

        // Each branch writes the value to the cookie and the component, then refreshes; if the
        // cookie has no textPathCookie, only the component changes.
        component?.let { component ->
            when (scrollBar.id) {
                IdResources.scroll_bar_left_offset -> {
                    editedCookie.textPathCookie?.leftOffset = newValue
                    component.textPathDetails.setLeftOffset(newValue)
                    component.refresh()
                }
                IdResources.scroll_bar_vertical_align -> {
                    editedCookie.textPathCookie?.verticalAlign = newValue
                    component.textPathDetails.setVerticalAlign(newValue)
                    component.refresh()
                }
                IdResources.scroll_bar_text_size -> {
                    editedCookie.textPathCookie?.textSizeMultiplier = newValue
                    component.textPathDetails.setTextSizeMultiplier(newValue)
                    component.refresh()
                }
            }
        }
    }

    /**
     * Together with onStopTrackingTouch, this brackets a whole drag as one change, with the
     * per-tick updates from onProgressChanged in between.
     */
    override fun onStartTrackingTouch(scrollBar: CustomScrollBar) {
        beginChange()
        super.onStartTrackingTouch(scrollBar)
    }

    override fun onStopTrackingTouch(scrollBar: CustomScrollBar) {
        super.onStopTrackingTouch(scrollBar)
        commitChange()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View =
        inflater.inflate(LayoutRes.fragment_text_path_options, container, false)


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", originalCookie)
        outState.putParcelable(StringKeys.newStateKey, editedCookie)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cookies are restored before setupRecycler, because the selection and the scroll
        // position read the textPathId from editedCookie.
        savedInstanceState?.let {
            setStateRestored(true)
            originalCookie.copy(it.getParcelable("OLD_STATE_KEY"))
            editedCookie.copy(it.getParcelable("NEW_STATE_KEY"))
        }

        LayoutUtils.setupRecyclerView(
            recyclerView,
            resources.getDimensionPixelSize(DimenRes.Property)
        )

        setupRecycler()
        resetBottomBar()
        
        // Launched in the view's lifecycle scope, so the wait is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
        }
    }

    /**
     * Any other view id falls through to Unit and is ignored.
     */
    override fun onClick(v: View) = when (v.id) {
        IdResources.bottom_bar_flip_horizontal -> flipHorizontally()
        IdResources.bottom_bar_flip_vertical -> flipVertically()
        com.ixlevia.telmelix.R.id.bottom_bar_cross_button -> cancelChanges()
        IdResources.bottom_bar_apply_button -> applyChanges()
        else -> Unit
    }

    override fun initComponent() {
        val component = getComponentProvider()?.getCurrentComponent() as? EditorTextComponent
        if (component != null) {
            // After a restore the cookies already hold the saved edits, so the component's cookie
            // is copied into both only on a fresh start.
            if (!isStateRestored()) {
                val details = component.cookie
                originalCookie?.copy(details)
                editedCookie?.copy(details)
                setStateRestored(false)
            }
        }
        this.component = component

        // A component that already has a path opens in edit mode.
        if ((editedCookie?.textPathCookie?.textPathId ?: -1) != -1) {
            this.component?.isEditMode = true
        }
    }

    private fun setupRecycler() {
        itemList.set(buildPathList())
        
        val selectExt = fastAdapter.getSelectExtension()
        selectExt.isSelectable = true
        selectExt.multiSelect = false
        val selectedId = editedCookie.textPathCookie?.textPathId ?: -1
        // Selects the item whose identifier equals the saved path id; with -1 nothing matches
        // unless an item has that identifier.
        selectExt.selectByIdentifier(selectedId.toLong(), true, false)

        // A tap on an already selected path opens the option list, and returning true consumes the
        // click so onClickListener does not run for it.
        fastAdapter.onPreClickListener = { _, _, item, _ ->
            if (item is MiniaturePreviewItemD && item.isSelected) {
                enterPathSelectionMode()
                true
            } else {
                false
            }
        }

        fastAdapter.onClickListener = { _, _, item, _ ->

            when (item) {

                is MiniaturePreviewItemD -> {
                    // Preview identifiers are path ids, so the same id picks the path from
                    // TextPathManager and is stored in the cookie.
                    item.isSelected = true
                    beginChange()
                    component?.apply {
                        setTextPath(TextPathManager.getInstance().getTextPath(item.identifier.toInt()))
                        isEditMode = true
                    }

                    editedCookie.textPathCookie?.textPathId = item.identifier.toInt()
                    resetBottomBar()
                    commitChange()
                }
                is TintedIconItem -> {
                    // The back item closes the option list first; only from the path list does it
                    // go back in the activity.
                    if (pathSelectionMode) exitPathSelectionMode()
                    else activity?.onBackPressed()
                }
                is TextImageItem -> when (item.identifier.toInt()) {
                    TextPathOptionIds.leftOffsetId() -> showLeftOffsetControl()
                    TextPathOptionIds.verticalAlignId() -> showVerticalAlignControl()
                    TextPathOptionIds.textSizeId() -> showTextSizeControl()
                }
            }
            true
        }

        // The item animator is disabled so that replacing the whole list with set() does not
        // animate.
        recyclerView.itemAnimator = null
        recyclerView.adapter = fastAdapter
        
        // indexOfFirst returns -1 when no item carries the selected path id.
        val position = findSelectedPosition()

        recyclerView.scrollToPosition(position)
    }

    /**
     * Rebuilds the bottom bar. The cancel and flip buttons are shown only when a path
     * is selected.
     */
    private fun resetBottomBar() {
        bottomBar.removeAllViews()
        if ((editedCookie?.textPathCookie?.textPathId ?: -1) != -1) {
            bottomBar.addCrossButton()
            bottomBar.addFlipButtons()
        }
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    private fun showLeftOffsetControl() {
        addSlider(IdResources.scroll_bar_left_offset, toProgress(editedCookie?.textPathCookie?.leftOffset ?: 0F))
    }

    private fun showVerticalAlignControl() {
        addSlider(IdResources.scroll_bar_vertical_align, toProgress(editedCookie?.textPathCookie?.verticalAlign ?: 0F))
    }

    private fun showTextSizeControl() {
        addSlider(IdResources.scroll_bar_text_size,toProgress(editedCookie?.textPathCookie?.textSizeMultiplier ?: 0F))
    }

    /**
     * Uses the same layout as resetBottomBar, but a scroll bar takes the place of the flip
     * buttons.
     */
    private fun addSlider(scrollBarId: Int, progress: Int) {
        bottomBar.removeAllViews()
        if ((editedCookie?.textPathCookie?.textPathId ?: -1) != -1) bottomBar.addCrossButton()
        bottomBar.addScrollBar(50, scrollBarId, progress)
        bottomBar.addApplyButton()
    }

    private fun buildPathList(): List<IItem<out RecyclerView.ViewHolder>> =
        mutableListOf<IItem<out RecyclerView.ViewHolder>>().apply {
            // The back item always comes first, followed by one preview per path in
            // TextPathManager's order.
            add(TintedIconItem(IdResources.back_button, ResourceIds.ic_back))
            val paths = TextPathManager.getInstance().all.map { MiniaturePreviewItemD(it) }
            addAll(paths)
        }

    private fun findSelectedPosition(): Int {
        val targetId = editedCookie?.textPathCookie?.textPathId ?: -1
        val items = itemList.itemList.items
        return items.indexOfFirst { it.identifier == targetId.toLong() }
    }

    private fun buildOptionList(): List<IItem<out RecyclerView.ViewHolder>> =
        mutableListOf<IItem<out RecyclerView.ViewHolder>>().apply {
            add(
                TintedIconItem(
                    IdResources.back_button,
                    ResourceIds.ic_back,
                    customWidth = resources.getDimensionPixelSize(DimenRes.back_button_width)
                )
            )
            // These identifiers are the ones matched in the TextImageItem branch of the click
            // listener.
            add(TextImageItem(TextPathOptionIds.verticalAlignId(), com.ixlevia.telmelix.R.string.vertical_align, ResourceIds.ic_vertical_align))
            add(TextImageItem(TextPathOptionIds.leftOffsetId(), com.ixlevia.telmelix.R.string.left_off, ResourceIds.ic_left_offset))
            add(TextImageItem(TextPathOptionIds.textSizeId(), com.ixlevia.telmelix.R.string.lt_size, ResourceIds.ic_text_size))

        }

    /**
     * Switches the list to the alignment and size options of the selected path.
     */
    private fun enterPathSelectionMode() {
        onEnterSubOptions()
        pathSelectionMode = true
        itemList.set(buildOptionList())
        // The text size option starts out selected.
        fastAdapter.getSelectExtension().selectByIdentifier(TextPathOptionIds.textSizeId().toLong(), true, false)
    }

    private fun exitPathSelectionMode() {
        pathSelectionMode = false
        itemList.set(buildPathList())
        resetBottomBar()
        // Restores the highlight on the current path after the list is rebuilt.
        fastAdapter.getSelectExtension().selectByIdentifier((editedCookie?.textPathCookie?.textPathId ?: -1).toLong(), true, false)
        onExitSubOptions()
    }

    /**
     * Leaves the option list, removes the path from the component inside one change bracket, then
     * goes back; editedCookie's textPathId is not reset here.
     */
    private fun cancelChanges() {
        exitPathSelectionMode()
        beginChange()
        component?.setTextPath(null)
        commitChange()
        activity?.onBackPressed()
    }

    /**
     * In the options list, copies the edited slider values into the original cookie and
     * returns to the path list; otherwise leaves edit mode and closes the fragment.
     */
    private fun applyChanges() {
        if (pathSelectionMode) {
            // Nothing is copied if originalCookie has no textPathCookie; missing edited values
            // become 0f.
            originalCookie.textPathCookie?.apply {
                leftOffset = editedCookie?.textPathCookie?.leftOffset ?: 0f
                verticalAlign = editedCookie?.textPathCookie?.verticalAlign ?: 0f
                textSizeMultiplier = editedCookie?.textPathCookie?.textSizeMultiplier ?: 0f
            }
            exitPathSelectionMode()
        } else {
            component?.isEditMode = false
            closeFragment()
        }
    }

    /**
     * Mirrors the text horizontally on both the component and the bookkeeping cookie.
     */
    private fun flipHorizontally() {
        // The current flag is read from the component and its negation is written to both the
        // cookie and the component, so the two stay equal; the change is committed before the
        // redraw.
        component?.apply {
            beginChange()
            val isFlipped = textPathDetails.flipHorizontal
            editedCookie?.textPathCookie?.flipHorizontal = !isFlipped
            textPathDetails.flipHorizontal = !isFlipped
            commitChange()
            refresh()
        }
    }

    /**
     * Mirrors the text vertically on both the component and the bookkeeping cookie.
     */
    private fun flipVertically() {
        // Same sequence as flipHorizontally, applied to the vertical flag.
        component?.apply {
            beginChange()
            val isFlipped = textPathDetails.flipVertical
            editedCookie?.textPathCookie?.flipVertical = !isFlipped
            textPathDetails.flipVertical = !isFlipped
            commitChange()
            refresh()
        }
    }
}
