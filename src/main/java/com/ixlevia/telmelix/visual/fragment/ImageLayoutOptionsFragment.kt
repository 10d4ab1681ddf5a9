/*
 * Lets the user choose a collage layout template for the selected image view and reports each
 * choice to a host activity that implements LayoutListener. Two ids carry the state:
 * layoutTemplateId is the current choice and prevLayoutTemplateId is the value restored on back;
 * both survive recreation through the saved-instance bundle. onViewCreated fills the list with a
 * back item plus one item per layout from CollageDataSource, attaches it to the recycler view,
 * then builds the bottom bar. Zero means no template: it disables the apply button and is what
 * resetLayout sets.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.utils.CollageDataSource
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.visual.adapter.viewholders.ContentItemAdapterItem
import com.ixlevia.telmelix.visual.adapters.viewholders.BackMenuAdapterItem
import ni.b_2
import ni.k_2
import oi.a_2
import vg.c_2

class ImageLayoutOptionsFragment : BaseLayoutFragment<ImageDraggableView>() {
    interface LayoutListener {
        fun onLayoutChanged(openLayoutOptionsOpCode: Int)
        fun onApply()
    }

    /**
     * Feeds the items built by createItems into fastAdapter, which the recycler view displays.
     */
    private val itemAdapter = a_2<k_2<out RecyclerView.ViewHolder>>()
    private val fastAdapter: b_2<k_2<out RecyclerView.ViewHolder>> = b_2.i(itemAdapter)
    /**
     * Zero means no template is selected.
     */
    private var layoutTemplateId = 0
    /**
     * Equal to layoutTemplateId after cancel or resetLayout, so onBackPressed then reports
     * nothing.
     */
    private var prevLayoutTemplateId = 0
    private var listener: LayoutListener? = null
    /**
     * Null until setupBottomBar runs, so refreshConfirmState does nothing before then.
     */
    private var confirmButton: View? = null

    companion object {
        private const val ARG_LAYOUT_TEMPLATE_ID = "ARG_LAYOUT_TEMPLATE_ID"
        private const val PREV_LAYOUT_TEMPLATE_ID = "PREV_LAYOUT_TEMPLATE_ID"

        /**
         * The initial template id goes in the arguments, which onCreate reads only on a fresh
         * start.
         */
        fun newInstance(layoutTemplateId: Int): ImageLayoutOptionsFragment {
            return ImageLayoutOptionsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_LAYOUT_TEMPLATE_ID, layoutTemplateId)
                }
            }
        }
    }

    override fun resolveTargetView() {
        setTargetView(getComponentContainer()?.getSelectedComponent() as? ImageDraggableView)
    }

    override fun cancel() {
        // Keep the current template so onBackPressed does not revert it
        prevLayoutTemplateId = layoutTemplateId
        requireActivity().onBackPressed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement LayoutListener receives no callbacks; every call goes
        // through listener?.
        if (context is LayoutListener) {
            listener = context
        }
    }

    override fun onBackPressed(): Boolean {
        // Restore the previous template if the selection was not kept
        if (prevLayoutTemplateId != layoutTemplateId) {
            listener?.onLayoutChanged(prevLayoutTemplateId)
        }
        // Always returns true, even when nothing had to be restored.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // If the argument is missing or not an Int, the id falls back to 0.
            layoutTemplateId = arguments?.get(ARG_LAYOUT_TEMPLATE_ID) as? Int ?: 0
            prevLayoutTemplateId = layoutTemplateId
        } else {
            layoutTemplateId = savedInstanceState.getInt(ARG_LAYOUT_TEMPLATE_ID)
            prevLayoutTemplateId = savedInstanceState.getInt(PREV_LAYOUT_TEMPLATE_ID)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_image_layout_options, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated assigns it again from the context, so a recreated view gets its listener
        // back.
        listener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_LAYOUT_TEMPLATE_ID, layoutTemplateId)
        outState.putInt(PREV_LAYOUT_TEMPLATE_ID, prevLayoutTemplateId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener = context as? LayoutListener
        resolveTargetView()

        // setupBottomBar must run last because refreshConfirmState needs confirmButton, which only
        // it assigns.
        setupAdapter()
        setupRecyclerView()
        setupBottomBar()
    }

    private fun createItems(): MutableList<k_2<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<k_2<out RecyclerView.ViewHolder>>()

        items += BackMenuAdapterItem(2131362094, R.drawable.ic_back_button)

        val layouts = CollageDataSource.getInstance().all
        // Each layout becomes one item, and its identifier is later read back as the template id.
        items += layouts.map { ContentItemAdapterItem(it.model) }

        return items
    }

    private fun setupAdapter() {
        itemAdapter.B(createItems())
        fastAdapter.A0 { _, _, item, _ ->
            if (item is BackMenuAdapterItem) {
                cancel()
            } else if (item is ContentItemAdapterItem) {
                // The item identifier is narrowed with toInt, and the host is told about the
                // change at once.
                layoutTemplateId = item.identifier.toInt()
                listener?.onLayoutChanged(layoutTemplateId)
                refreshConfirmState()
            }
            false
        }

        c_2.a(fastAdapter).apply {
            L(true)
            H(false)
            E(layoutTemplateId, false, false)
        }
    }

    private fun setupRecyclerView() = with(getRecyclerView()) {
        RecyclerUtils.setup(this, resources.getDimensionPixelSize(R.dimen.bottom_bar_height))
        adapter = fastAdapter
        // Scrolls to the position fastAdapter gives for the current id, so a restored choice
        // starts in view.
        scrollToPosition(fastAdapter.d0(layoutTemplateId))
    }

    private fun onBackButtonClick(view: View) {
        discardAndClose()
    }

    private fun discardAndClose() {
        resetLayout()

        requireActivity().onBackPressed()
    }

    private fun setupBottomBar() = getBottomBar().apply {
        removeAllViews()
        addResetButton { onBackButtonClick(it) }
        confirmButton = addApplyButton { onApplyButtonClick(it) }
        addEmptyLayout()

        addCancelButton { onCancelButtonClick(it) }

        refreshConfirmState()
    }

    private fun onApplyButtonClick(view: View) {
        listener?.onApply()
    }

    private fun onCancelButtonClick(view: View) {
        cancel()
    }

    private fun refreshConfirmState() {
        // For example, an id of 0 disables the apply button and an id of 5 enables it.
        confirmButton?.isEnabled = layoutTemplateId != 0
    }



    fun resetLayout() {
        // Receives the old id, so it must run before the id is cleared.
        c_2.a(fastAdapter).r(layoutTemplateId)
        layoutTemplateId = 0
        prevLayoutTemplateId = 0
        // Position 0 holds the back item, which createItems always adds first.
        getRecyclerView().scrollToPosition(0)
        // Reports 0 to the host, so it goes back to having no template.
        listener?.onLayoutChanged(layoutTemplateId)
        refreshConfirmState()
    }

}
