/*
 * Lets the user pick a template either for the selected image in the current draggable layout or
 * for every qualifying image child of it. newInstance stores the starting template id and the
 * mode, onViewCreated reads them back, and initComponent then finds the layout and target view,
 * previews the starting template and disables editing controls until onDestroyView turns them back
 * on. Tapping a template previews it, apply commits it and goes back, cancel previews -1 and goes
 * back, and onBackPressed restores the template the views held before.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.utils.PackageStore
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.extensions.scrollIntoView
import com.ixlevia.telmelix.visual.adapter.viewholders.TemplateAdapterItem
import com.ixlevia.telmelix.visual.adapters.viewholders.BackMenuAdapterItem
import listeners.EditingListener
import models.TemplateModel

class ImageTemplateOptionsFragment : BaseLayoutFragment<DraggableLayout>() {

    /**
     * Overwritten from the arguments in onViewCreated; after that it holds the last previewed id,
     * which apply commits.
     */
    private var templateId = 0
    /**
     * Decides, for preview, apply and restore alike, whether to act on targetView alone or on
     * every qualifying child.
     */
    private var applyToAll = false
    /**
     * Stays null when the layout has no selected ImageDraggableView, so every single-mode call
     * through ?. then does nothing.
     */
    private var targetView: ImageDraggableView? = null
    /**
     * Set only when the host context implements EditingListener.
     */
    private var listener: EditingListener? = null

    private val itemAdapter = oi.a_2<ni.k_2<out RecyclerView.ViewHolder>>()
    private val fastAdapter = ni.b_2.B.i(itemAdapter)

    private fun onTemplateSelected(id: Int) {
        templateId = id
        if (applyToAll) {
            previewTemplateOnAll(templateId)
        } else {
            targetView?.previewTemplate(templateId)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.apply_button -> onApply()
            R.id.cancel_button -> cancelTemplate()
        }
    }

    /**
     * Commits before leaving, so the committed template is the last one previewed.
     */
    override fun onApply() {
        applyTemplate()
        requireActivity().onBackPressed()
    }

    private fun cancelTemplate() {
        if (applyToAll) {
            // In apply-to-all mode, cancel previews -1 on every child. In single mode it previews
            // -1 on the target view.
            previewTemplateOnAll(-1)
        } else {
            targetView?.previewTemplate(-1)
        }
        requireActivity().onBackPressed()
    }

    override fun initComponent() {
        // The as? cast turns a current layout of another type into null instead of throwing.
        setComponent(
            getLayoutProvider()?.getCurrentLayout()
                ?.let { it as? DraggableLayout }
        )

        targetView = getComponent()?.getSelectedChild(ImageDraggableView::class.java)

        // At start, only single mode previews, and only when a real id (not -1) was passed in.
        if (templateId != -1 && !applyToAll) {
            targetView?.previewTemplate(templateId)
        }

        // Paired with setControlsEnabled(true) in onDestroyView.
        listener?.setControlsEnabled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before initComponent and the setup calls, which all read templateId and
        // applyToAll; missing arguments fall back to -1 and false.
        templateId = arguments?.get(ARG_APPLY_TEMPLATE_ID) as? Int ?: -1
        applyToAll = arguments?.get(ARG_APPLY_TEMPLATE_TO_ALL) as? Boolean ?: false

        initComponent()

        setupAdapterListeners()
        setupRecyclerView()
        setupBottomBar()
    }

    private fun setupAdapterListeners() {
        itemAdapter.B(createTemplateItems())
        fastAdapter.apply {
            // Returns true only for a TemplateAdapterItem that is already selected, applying it;
            // tapping the current template a second time commits and leaves.
            C0 { _, _, item, _ ->
                (item as? TemplateAdapterItem)?.let {
                    if (it.isSelected) {
                        onApply()
                        true
                    } else false
                } ?: false
            }
            // The back entry applies the current choice rather than cancelling; a template entry
            // previews its identifier converted to Int. Always returns false.
            A0 { _, _, item, _ ->
                when (item) {
                    is BackMenuAdapterItem -> onApply()
                    is TemplateAdapterItem -> onTemplateSelected(item.identifier.toInt())
                }
                false
            }
        }
        vg.c_2.a(fastAdapter).apply {
            L(true)
            H(false)
            E(templateId, false, false)
        }
    }

    /**
     * Order is the back entry, then the -1 entry, then the store's templates, so template
     * positions start after those two.
     */
    private fun createTemplateItems(): List<ni.k_2<out RecyclerView.ViewHolder>> {
        return mutableListOf<ni.k_2<out RecyclerView.ViewHolder>>().apply {
            add(BackMenuAdapterItem(R.id.back_main_menu_button, R.drawable.ic_back_button))
            add(TemplateAdapterItem(TemplateModel(-1)))
            // 0 selects the simple templates
            addAll(PackageStore.getInstance().getAll(0).map { TemplateAdapterItem(it.model) })
        }
    }

    private fun setupRecyclerView() {
        RecyclerUtils.addSpacing(getRecyclerView(), resources.getDimensionPixelSize(R.dimen.margin_general))
        getRecyclerView().adapter = fastAdapter
        // Scrolls to whatever position fastAdapter.d0 gives for the starting template id.
        getRecyclerView().scrollIntoView(fastAdapter.d0(templateId))
    }

    private fun setupBottomBar() {
        getBottomBar().apply {
            removeAllViews()
            addCrossButton()
            addEmptyLayout()
            addApplyButton()
        }
    }

    /**
     * Restores the earlier template rather than previewing -1, then reports the press as consumed.
     */
    override fun onBackPressed(): Boolean {
        clearTemplate()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditingListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_template_options, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        listener?.setControlsEnabled(true)
        listener = null
    }

    private fun clearTemplate() {
        if (applyToAll) {
            clearTemplateOnAll()
        } else {
            targetView?.restoreTemplate()
        }
    }

    private fun clearTemplateOnAll() {
        getComponent()?.apply {
            for (i in 0 until childCount) {
                getChildAt(i).let { child ->
                    if ((i != 0 || !hasBackground()) && child is ImageDraggableView) {
                        child.apply {
                            applyCloneCookie = false
                            restoreTemplate()
                        }
                    }
                }
            }
        }
    }

    private fun applyTemplate() {
        if (applyToAll) {
            applyTemplateToAll(templateId)
        } else {
            targetView?.setTemplate(templateId)
        }
    }

    /**
     * Uses the same child filter as clearTemplateOnAll; passing true commits, whereas
     * previewTemplateOnAll passes false.
     */
    private fun applyTemplateToAll(templateId: Int) {
        getComponent()?.apply {
            for (i in 0 until childCount) {
                getChildAt(i).let { child ->
                    if ((i != 0 || !hasBackground()) && child is ImageDraggableView) {
                        child.apply {
                            applyCloneCookie = false
                            changeTemplate(templateId, true)
                        }
                    }
                }
            }
        }
    }

    private fun previewTemplateOnAll(templateId: Int) {
        getComponent()?.apply {
            for (i in 0 until childCount) {
                getChildAt(i).let { child ->
                    if ((i != 0 || !hasBackground()) && child is ImageDraggableView) {
                        child.apply {
                            applyCloneCookie = false
                            changeTemplate(templateId, false)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val ARG_APPLY_TEMPLATE_ID = "ARG_APPLY_TEMPLATE_ID"
        private const val ARG_APPLY_TEMPLATE_TO_ALL = "ARG_APPLY_TEMPLATE_TO_ALL"

        /**
         * The bundle keys written here are the ones onViewCreated reads back.
         */
        fun newInstance(templateId: Int, applyTemplateToAll: Boolean): ImageTemplateOptionsFragment {
            return ImageTemplateOptionsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_APPLY_TEMPLATE_ID, templateId)
                    putBoolean(ARG_APPLY_TEMPLATE_TO_ALL, applyTemplateToAll)
                }
            }
        }
    }

}
