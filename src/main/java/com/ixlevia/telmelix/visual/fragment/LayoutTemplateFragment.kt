/*
 * Shows a scrollable list of collage layout templates for the current ImageDraggableView and
 * previews each tapped template right away through the host's LayoutTemplateListener. Two ids
 * drive the screen: selectedTemplateId is the template being previewed and savedTemplateId is the
 * last committed one, with 0 meaning no template. Confirming copies the selection into the saved
 * id before going back. onBackPressed sends the saved id again whenever the two differ, so leaving
 * without confirming restores the committed template. Both ids survive recreation through the
 * saved-state bundle.
 */
package com.ixlevia.telmelix.visual.fragment

import com.mikepenz.fastadapter.select.getSelectExtension
import app.adapters.TintedIconItem
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.utils.CollageLayoutRegistry
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.utils.LayoutUtils
import app.items.ZeroIdModelItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * Layout templates picker.
 * Use the companion method `newInstance(templateId)` to construct.
 */
class LayoutTemplateFragment : BaseOptionsFragment2<ImageDraggableView>() {

    /**
     * Template being previewed; it also decides which list item is highlighted and whether the
     * reset button is enabled.
     */
    private var selectedTemplateId: Int = 0
    /**
     * Last committed template id; onBackPressed sends it back to the host when it differs from the
     * selection.
     */
    private var savedTemplateId: Int = 0
    private var listener: LayoutTemplateListener? = null
    /**
     * Reset button from the bottom bar, kept so that updateBottomButton can toggle it; it is null
     * until setupBottomBar runs.
     */
    private var bottomButton: View? = null

    private val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemList)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LayoutTemplateListener) listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation only the argument is read and savedTemplateId takes the same value.
        // After recreation both ids come from the saved state.
        if (savedInstanceState == null) {
            // A missing or non-Int argument falls back to 0, so nothing is selected.
            selectedTemplateId = (arguments?.get(ARG_LAYOUT_TEMPLATE_ID) as? Int) ?: 0
            savedTemplateId = selectedTemplateId
        } else {
            selectedTemplateId = savedInstanceState.getInt(ARG_LAYOUT_TEMPLATE_ID)
            savedTemplateId = savedInstanceState.getInt(PREV_LAYOUT_TEMPLATE_ID)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is looked up again from the current context because onDestroyView cleared
        // it, and onAttach does not run again when only the view is recreated.
        listener = context as? LayoutTemplateListener

        // Order matters: the adapter must hold its items and selection before setupRecyclerView
        // asks it for the selected item's position.
        initComponent()

        setupAdapterItems()
        setupRecyclerView()
        setupBottomBar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_layout_template, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_LAYOUT_TEMPLATE_ID, selectedTemplateId)
        outState.putInt(PREV_LAYOUT_TEMPLATE_ID, savedTemplateId)
    }

    override fun initComponent() {
        val hostView = getComponentProvider()?.getCurrentComponent()
        setComponent(hostView as? ImageDraggableView)
    }

    override fun onBackPressed(): Boolean {
        // Example: the screen opens with template 5 and the user taps 7, so the host previews 7;
        // going back sends 5 so the host shows 5 again.
        if (savedTemplateId != selectedTemplateId) listener?.onTemplateSelected(savedTemplateId)
        return true
    }

    override fun dismissWithResult() {
        // Copying the selection first makes onBackPressed find both ids equal, so the committed
        // template is not reverted.
        savedTemplateId = selectedTemplateId
        requireActivity().onBackPressed()
    }

    /** Clears the selection and notifies the host that no template is selected. */
    fun resetToDefault() {
        // Ids are widened to Long to match the item identifiers, so the item highlighted before
        // the reset loses its highlight.
        fastAdapter.getSelectExtension().deselectByIdentifier(selectedTemplateId.toLong())
        selectedTemplateId = 0
        savedTemplateId = 0
        recyclerView.scrollToPosition(0)
        // The host receives 0, and updateBottomButton then disables the reset button.
        listener?.onTemplateSelected(selectedTemplateId)
        updateBottomButton()
    }

    private fun setupAdapterItems() {
        itemList.set(buildTemplateItems())

        fastAdapter.onClickListener = { v, adapter, item, pos -> handleTemplateClick(v, adapter, item, pos) }

        val helper = fastAdapter.getSelectExtension()
        helper.isSelectable = true
        helper.multiSelect = false
        // Highlights the item whose identifier equals the incoming template id; with multiSelect
        // off, a later tap replaces it.
        helper.selectByIdentifier(selectedTemplateId.toLong(), false, false)
    }

    private fun setupRecyclerView() {
        LayoutUtils.setSpacing(recyclerView, resources.getDimensionPixelSize(R.dimen.list_item_spacing))
        recyclerView.adapter = fastAdapter
        recyclerView.scrollToPosition(fastAdapter.getPosition(selectedTemplateId.toLong()))
    }

    private fun setupBottomBar() = with(bottomBar) {
        // Clearing first means a recreated view does not stack a second set of buttons.
        removeAllViews()
        addCrossButton { onCancelClicked() }
        bottomButton = addResetButton { onResetClicked() }
        addOkButton()
        addApplyButton { onConfirmClicked() }
        updateBottomButton()
    }

    private fun buildTemplateItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val list = ArrayList<IItem<out RecyclerView.ViewHolder>>()
        list += TintedIconItem(R.id.cancelButton, R.drawable.ic_back_button)
        // The back item sits at position 0 and each template model follows as one item, whose
        // identifier handleTemplateClick reads back as the template id.
        list += CollageLayoutRegistry.getInstance().allTemplates.map { m ->
            ZeroIdModelItem(m.model)
        }
        return list
    }

    private fun handleTemplateClick(
        view: View?,
        adapter: IAdapter<IItem<out RecyclerView.ViewHolder>>,
        item: IItem<out RecyclerView.ViewHolder>,
        pos: Int
    ): Boolean {
        // The back item commits the current selection and closes. A template item only becomes the
        // new preview and is not committed.
        when (item) {
            is TintedIconItem -> dismissWithResult()
            is ZeroIdModelItem -> {
                selectedTemplateId = item.identifier.toInt()
                listener?.onTemplateSelected(selectedTemplateId)
                updateBottomButton()
            }
        }
        return false
    }

    private fun onCancelClicked(): Unit = applyAndClose()
    private fun onResetClicked() {
        listener?.onTemplateReset()
    }
    private fun onConfirmClicked(): Unit = dismissWithResult()

    private fun updateBottomButton() {
        // Reset is enabled only while a template other than 0 is selected.
        bottomButton?.isEnabled = selectedTemplateId != 0
    }

    private fun applyAndClose() {
        // Cancel clears both ids to 0 before going back, so onBackPressed finds nothing to revert.
        resetToDefault()
        requireActivity().onBackPressed()
    }

    companion object Factory {
        private const val ARG_LAYOUT_TEMPLATE_ID = "ARG_LAYOUT_TEMPLATE_ID"
        private const val PREV_LAYOUT_TEMPLATE_ID = "PREV_LAYOUT_TEMPLATE_ID"

        /**
         * Factory for creating LayoutTemplateFragment with the currently selected template id.
         */
        fun newInstance(templateId: Int): LayoutTemplateFragment =
            LayoutTemplateFragment().apply {
                arguments = Bundle().apply { putInt(ARG_LAYOUT_TEMPLATE_ID, templateId) }
            }
    }

    /** Callback surface used by host to react to template actions. */
    interface LayoutTemplateListener {
        fun onTemplateSelected(template: Int)
        fun onTemplateReset()
    }
}
