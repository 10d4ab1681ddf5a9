/*
 * A bottom-panel fragment that lets the user pick a mask template, either for the selected image
 * view or for every image view in the current DraggableLayout. newInstance stores the starting
 * template id and the scope in arguments, and onViewCreated reads them back. It then finds the
 * layout and the selected view, disables the host's controls, builds the template list and
 * pre-selects the current id. Tapping an unselected template previews it, and tapping the selected
 * one or the apply button commits it. The cross button previews id -1 and leaves, back press
 * resets view positions, and onDestroyView re-enables the host's controls.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TintedIconItem
import app.items.NoneModelItem
import app.model.MiniatureModelZeta
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.utils.ShapeRepository
import com.ixlevia.telmelix.utils.extensions.scrollIntoView
import com.mikepenz.fastadapter.select.getSelectExtension
import com.mikepenz.fastadapter.adapters.ItemAdapter
import listeners.EditingListener

class ApplyTemplateFragment : BaseOptionsFragment2<DraggableLayout>() {

    /**
     * The selected ImageDraggableView in the layout, used only in single-view mode. It is null
     * when nothing is selected, and then every single-view call is skipped.
     */
    private var draggableView: ImageDraggableView? = null
    /**
     * Holds the last template the user previewed, so a later apply commits that id. Item
     * identifiers double as template ids.
     */
    private var templateId = 0
    private var applyTemplateToAll = false
    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapter)
    private var listener: EditingListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_apply_template, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or mistyped argument becomes -1. Cancel uses the same id to clear the preview.
        templateId = arguments?.get("ARG_APPLY_TEMPLATE_ID") as? Int ?: -1
        applyTemplateToAll = arguments?.get("ARG_APPLY_TEMPLATE_TO_ALL") as? Boolean ?: false
        initComponent()
        initAdapter()
        setupRecyclerView()
        setupBottomBar()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only if the host implements EditingListener. Otherwise every
        // listener call is skipped.
        if (context is EditingListener) {
            listener = context
        }
    }

    /**
     * Controls disabled in initComponent are turned back on here. The listener is dropped so it is
     * not reached after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listener?.setControlsEnabled(true)
        listener = null
    }

    /**
     * Back resets view positions instead of setting a template id, then reports the press as
     * handled.
     */
    override fun onBackPressed(): Boolean {
        resetTemplates()
        return true
    }

    private fun initAdapter() {
        itemAdapter.set(createItems())
        // A tap reaches onPreClickListener first. Returning true there (the selected template)
        // consumes it, while false lets FastAdapter go on to onClickListener, which previews the
        // template.
        fastAdapter.onPreClickListener = { v, _, item, i -> handleItemClick(v, item, i) }
        fastAdapter.onClickListener = { v, _, item, i -> handleItemLongClick(v, item, i) }
        with(fastAdapter.getSelectExtension()) {
            isSelectable = true
            multiSelect = false
            // getPosition looks the item up by identifier, so templateId -1 selects the "none"
            // miniature built with id -1. Passing false for both flags selects it quietly.
            select(fastAdapter.getPosition(templateId.toLong()), false, false)
        }
    }

    /**
     * Cancel clears the preview by passing -1 down the same path a tap uses, then leaves through
     * the activity's back handling.
     */
    private fun cancelApply() {
        if (applyTemplateToAll) {
            previewTemplateOnAllViews(-1)
        } else {
            draggableView?.setTemplateCentered(-1, false)
        }
        requireActivity().onBackPressed()
    }

    override fun onApply() {
        applyTemplateChanges()
        requireActivity().onBackPressed()
    }

    override fun initComponent() {
        setComponent(getComponentProvider()?.getCurrentComponent() as? DraggableLayout)
        draggableView = getComponent()?.findSelectedView(ImageDraggableView::class.java)
        // In single-view mode a given template is shown on the selected view at once. In all-views
        // mode nothing is previewed until the user taps.
        if (templateId != -1 && !applyTemplateToAll) draggableView?.setMaskTemplate(templateId)
        listener?.setControlsEnabled(false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bottom_bar_apply_button -> onApply()
            R.id.bottom_bar_cross_button -> cancelApply()
        }
    }

    private fun applyTemplateChanges() {
        if (applyTemplateToAll) {
            applyTemplateToAllViews(templateId)
        } else {
            draggableView?.setTemplate(templateId)
        }
    }

    /**
     * Commits by calling setTemplateCentered with true on each image view. The preview loop does
     * the same with false. The parameter shadows the templateId field.
     */
    private fun applyTemplateToAllViews(templateId: Int) {
        val layout = getComponent() ?: return
        val count : Int = layout.childCount
        for (i in 0 until count) {
            val view = layout.getChildAt(i)
            // The first child is skipped when it is the background view
            if (i != 0 || !layout.hasBackgroundView()) {
                if (view is ImageDraggableView) {
                    view.setApplyCloneCookie(false)
                    view.setTemplateCentered(templateId, true)
                }
            }
        }
    }

    /**
     * The list order is fixed: back icon at position 0, the id -1 miniature at 1, then the
     * category-0 templates from position 2.
     */
    private fun createItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val result = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        result.add(TintedIconItem(R.id.back_button, R.drawable.ic_back_button))
        result.add(NoneModelItem(MiniatureModelZeta(-1)))
        result.addAll(ShapeRepository.getInstance().getTemplatesByCategory(0).map {
            NoneModelItem(it.model)
        })
        return result
    }

    private fun setupBottomBar() {
        // The bar is emptied first so a recreated view does not get duplicate buttons. The result
        // is cross, spacer, apply.
        bottomBar.removeAllViews()
        bottomBar.addCrossButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    private fun handleItemClick(v: View?, item: IItem<*>, i: Int): Boolean {
        when (item) {
            is NoneModelItem -> {
                // Clicking the already selected template applies it
                return if (item.isSelected) {
                    onApply()
                    true
                } else {
                    false
                }
            }
        }
        return false
    }

    /**
     * TintedIconItem covers the back icon, which commits the current choice. A NoneModelItem
     * previews the template named by its identifier. Returning false lets normal selection go on.
     */
    private fun handleItemLongClick(v: View?, item: IItem<*>, position: Int): Boolean {
        when (item) {
            is TintedIconItem -> {
                onApply()
            }

            is NoneModelItem -> {
               selectTemplate(item.identifier.toInt())
            }
        }

        return false
    }

    private fun clearTemplateOnAllViews() {
        val layout = getComponent() ?: return
        val count: Int = layout.childCount
        for (i in 0 until count) {
            val view = layout.getChildAt(i)
            if (i != 0 || !layout.hasBackgroundView()) {
                if (view is ImageDraggableView) {
                    view.setApplyCloneCookie(false)
                    view.resetPosition()
                }
            }
        }
    }

    private fun resetTemplates() {
        if (applyTemplateToAll) {
            clearTemplateOnAllViews()
        } else {
            draggableView?.resetPosition()
        }
    }

    /**
     * templateId is updated before the preview, so that onApply commits this id.
     */
    private fun selectTemplate(templateIndex: Int) {
        templateId = templateIndex
        if (applyTemplateToAll) {
            previewTemplateOnAllViews(templateId)
        } else {
            draggableView?.setMaskTemplate(templateId)
        }
    }

    private fun previewTemplateOnAllViews(templateId: Int) {
        val layout = getComponent() ?: return
        val count : Int = layout.childCount
        for (i in 0 until count) {
            val view = layout.getChildAt(i)
            if (i != 0 || !layout.hasBackgroundView()) {
                if (view is ImageDraggableView) {
                    view.setApplyCloneCookie(false)
                    view.setTemplateCentered(templateId, false)
                }
            }
        }
    }

    private fun setupRecyclerView() {
        LayoutUtils.setupList(recyclerView, resources.getDimensionPixelSize(R.dimen.general_double_padding))
        recyclerView.adapter = fastAdapter
        // Scrolls so the pre-selected template is visible when the panel opens.
        recyclerView.scrollIntoView(fastAdapter.getPosition(templateId.toLong()))
    }

    companion object Factory {
        fun newInstance(templateId: Int, applyTemplateToAll: Boolean) = ApplyTemplateFragment().apply {
            arguments = Bundle().apply {
                putInt("ARG_APPLY_TEMPLATE_ID", templateId)
                putBoolean("ARG_APPLY_TEMPLATE_TO_ALL", applyTemplateToAll)
            }
        }
    }
}
