/*
 * The fragment shows a grid of gradient thumbnails above a bottom bar and reports the chosen
 * gradient id to its host through a value callback. On view creation it reads its arguments (built
 * by Factory.create), builds a GradientItemsDelegate over the recycler view, registers a
 * child-fragment result listener and an optional back callback, and fills the bottom bar. Tapping
 * a thumbnail opens an options or edit dialog as a child fragment. That dialog's answer, an action
 * code plus an id, returns through "REQUEST_KEY_GRADIENT_DIALOG" and updates the delegate. The
 * host sets the listeners and callbacks, and onDetach drops them.
 */
package com.ixlevia.telmelix.visual.fragment

import app.adapters.ModelImageItem
import app.adapters.TintedIconItem
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.databinding.FragmentGridRecyclerViewBottomBarBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.ContentListBuilder
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.ItemsAdapterDelegate
import com.ixlevia.telmelix.visual.components.ScrollBarContainer
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogEdit
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogOptions
import items.ItemSelectionListener
import com.mikepenz.fastadapter.IItem
import listeners.BackPressHandler
import wh.BackPressListener
import wh.CancelListener
import listeners.CustomScrollBarListener
import wh.IntCallback
import listeners.ScrollBarValueChangeListener
import app.model.MiniatureModelLambda
import app.cache.EffectTracker
import by.kirich1409.viewbindingdelegate.viewBinding

class GradientOptionsFragment : Fragment(R.layout.fragment_grid_recycler_view_bottom_bar), View.OnClickListener,
    ScrollBarValueChangeListener, BackPressHandler {

    private val binding: FragmentGridRecyclerViewBottomBarBinding by viewBinding(
        FragmentGridRecyclerViewBottomBarBinding::bind
    )

    /**
     * An inner-class instance, so its dialogs can be shown on this fragment's
     * childFragmentManager.
     */
    private val selectionListener: SelectionListener = SelectionListener()

    /**
     * Created in onViewCreated because the binding and activity exist only once the view is created.
     */
    private lateinit var delegate: GradientItemsDelegate

    /**
     * Set only when configureBottomBar adds a scroll bar; otherwise setProgress just stores the
     * value.
     */
    private var scrollBarContainer: ScrollBarContainer? = null
    private var customScrollBarListener: CustomScrollBarListener? = null
    /**
     * Starts from ARG_PROGRESS and then follows the scroll bar; onBackPressed compares it with
     * that argument to decide whether anything changed.
     */
    private var progress = 0

    private var closeListener: CancelListener? = null
    private var dismissListener: BackPressListener? = null

    private var valueCallback: IntCallback<Int>? = null
    private var valueChangeListener: ScrollBarValueChangeListener? = null

    /**
     * Handles the dialog result by action code: 0 resets the selection, selects the id and shows
     * pack 1000; 1 refreshes that item; 2 deletes it; 3 opens the editor for it. A missing action
     * reads as -1, matches no branch and is ignored.
     */
    private fun registerResultListener() {
        childFragmentManager.setFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG", this) { _, bundle ->
            val id = bundle.getInt("RESULT_KEY_GRADIENT_ID")
            val action = bundle.getInt("RESULT_KEY_GRADIENT_ACTION", -1)

            when (action) {
                0 -> {
                    delegate.resetSelection()
                    delegate.setSelectedId(id)
                    delegate.showPack(1000)
                    valueCallback?.onResult(id)
                }
                1 -> {
                    delegate.notifyPackItemChanged(id)
                    valueCallback?.onResult(id)
                }
                2 -> {
                    // The id returned by removeItem is reported only when it is positive and a
                    // custom gradient still exists; otherwise the delegate is reset to 100001100
                    // and that id is reported instead.
                    val delId = delegate.removeItem(id)
                    if (delId > 0 && GradientManager.getInstance().customGradientCount > 0) {
                        valueCallback?.onResult(delId)
                    } else {
                        delegate.resetToDefault(100001100)
                        valueCallback?.onResult(100001100)
                    }
                }
                3 -> {
                    GradientDialogEdit.show(childFragmentManager, id)
                }
            }
        }
    }

    private fun setupBottomBar() {
        binding.bottomBar.setOnClickListener(this)
        binding.bottomBar.setOnValueChangeListener(this)
        // The listener is handed over once, here, so setCustomScrollBarListener must be called
        // before the view is created for it to reach the bar.
        binding.bottomBar.setCustomScrollBarListener(customScrollBarListener)
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView
        val dim = recyclerView.resources.getDimensionPixelSize(R.dimen.backgrounds_column_width)
        val columnCount = getColumnCount()

        RecyclerUtils.setupGridLayout(recyclerView, columnCount, dim)
    }

    private fun configureBottomBar() {
        binding.bottomBar.apply {
            // An id of -1 opens the editor with no existing gradient.
            addAddButton { GradientDialogEdit.show(childFragmentManager, -1) }
            // A missing or non-Boolean argument counts as false, because `as?` yields null and the
            // elvis supplies false.
            if (arguments?.get("ARG_SHOW_CROSS_BUTTON") as? Boolean ?: false) {
                addCrossButton()
            }
            if (arguments?.get("ARG_SHOW_SCROLL_BAR") as? Boolean ?: false) {
                // Uses progress, which onViewCreated has already read from the arguments before
                // calling this.
                scrollBarContainer = addScrollBar(0, 0, progress)
            } else {
                addEmptyLayout()
            }
            addApplyButton()
        }
    }

    /**
     * Landscape uses a fixed column count from resources. Portrait divides the screen width by one
     * column plus a small gap and truncates. With a width of 1080 and 200 + 16 per item, 1080 /
     * 216 gives 5 columns. A screen narrower than one item gives 0.
     */
    private fun getColumnCount(): Int {
        return if (AppCore.isLandscape()) {
            resources.getInteger(R.integer.shop_grid_column_count)
        } else {
            val dim = intArrayOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
            val dimItemTotal2 = resources.getDimensionPixelSize(R.dimen.backgrounds_column_width) + AppCore.getDimenSmall()
            (dim[0] / dimItemTotal2.toFloat()).toInt()
        }
    }

    /**
     * The same ARG_ADD_BACK_CALLBACK flag decides both whether the back callback is added and
     * whether the fragment pops itself off the parent back stack.
     */
    private fun closeIfRequested() {
        if (arguments?.get("ARG_ADD_BACK_CALLBACK") as? Boolean ?: false) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun registerBackCallback() {
        if (arguments?.get("ARG_ADD_BACK_CALLBACK") as? Boolean ?: false) {
            // Bound to this fragment's lifecycle, so the dispatcher drops the callback when the
            // fragment is destroyed. The Boolean returned by onBackPressed is discarded here.
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                onBackPressed()
            }
        }
    }

    fun getValueCallback(): IntCallback<Int>? = valueCallback

    fun reload() {
        delegate.restoreDefaultIfEmpty()
    }

    fun setCustomScrollBarListener(customScrollBarListener: CustomScrollBarListener?) {
        this.customScrollBarListener = customScrollBarListener
    }

    fun setCloseListener(closeListener: CancelListener?) {
        this.closeListener = closeListener
    }

    fun setDismissListener(dismissListener: BackPressListener?) {
        this.dismissListener = dismissListener
    }

    fun setValueCallback(valueCallback: IntCallback<Int>?) {
        this.valueCallback = valueCallback
    }

    fun setValueChangeListener(valueChangeListener: ScrollBarValueChangeListener?) {
        this.valueChangeListener = valueChangeListener
    }

    /**
     * Stored even before the view exists, and pushed to the scroll bar only if one was added.
     */
    fun setProgress(progress: Int) {
        this.progress = progress

        scrollBarContainer?.setValueByIndex(progress)
    }

    fun clearSelection() {
        delegate.resetSelection()
    }

    /**
     * Back first closes an open pack inside the grid and reports false. Otherwise the fragment
     * closes itself and reports true. If the selection or the progress differs from the arguments,
     * dismissListener is notified first.
     */
    override fun onBackPressed(): Boolean {
        if (delegate.dismissPackContent()) {
            return false
        }

        // Selection and progress are still the ones the screen was opened with
        val default = (arguments?.get("ARG_TEXTURE_ID") as? Int ?: 0 == delegate.getSelectedId()) &&
                (arguments?.get("ARG_PROGRESS") as? Int ?: 0 == progress)
        if (default) {
            closeIfRequested()
            return true
        }

        dismissListener?.onDismiss()
        closeIfRequested()
        return true
    }

    /**
     * Builds the grid items for a content type and pack, and turns item selection into
     * value-callback reports on the owning fragment.
     */
    class GradientItemsDelegate(private val fragment: GradientOptionsFragment,
        activity: FragmentActivity, recyclerView: RecyclerView,
        selectionListener: ItemSelectionListener<IItem<out RecyclerView.ViewHolder>>
    ) : ItemsAdapterDelegate(activity as BaseActivity, recyclerView, 22, null, selectionListener) {
        /**
         * Holds the last id sent to the value callback, so selecting the same item again reports
         * nothing.
         */
        private var lastContentId = 0

        /**
         * Left empty, so a reload request from the base delegate rebuilds nothing here.
         */
        override fun reloadContent() {}

        override fun createItemList(contentType: Int, packId: Int): List<IItem<out RecyclerView.ViewHolder>> {
            val itemSize = fragment.resources.getDimensionPixelSize(R.dimen.filter_preview_size)
            val list = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
            // Inside a pack a back item comes first, which shifts every thumbnail one position
            // later.
            if (packId > 0) {
                list.add(TintedIconItem(R.id.menu_item_back, R.drawable.ic_back_button))
            }

            ContentListBuilder.loadPackItems(contentType, packId).forEach {
                list.add(ModelImageItem(it, itemSize))
            }

            return list
        }

        override fun onItemSelected(item: Miniature) {
            if (lastContentId == item.id) return

            lastContentId = item.id
            fragment.getValueCallback()?.onResult(item.id)
        }
    }

    inner class SelectionListener : ItemSelectionListener<IItem<out RecyclerView.ViewHolder>> {
        override fun onItemSelectionChanged(item: IItem<out RecyclerView.ViewHolder>, selected: Boolean) {
            // The selected flag is not checked, so both selecting and deselecting a selectable
            // thumbnail open a dialog.
            if (item !is ModelImageItem || !item.isSelectable) return

            val id = item.miniature.id
            // Custom gradients go to the options dialog, which can send back any of the four
            // actions; other gradients go straight to the editor.
            if (GradientManager.isCustomGradientId(id)) {
                GradientDialogOptions.show(childFragmentManager, id)
            } else {
                GradientDialogEdit.show(childFragmentManager, id)
            }
        }
    }

    override fun onScrollBarValueChanged(scrollBar: CustomScrollBar) {
        // The progress is stored before it is forwarded, so onBackPressed sees the latest value.
        progress = scrollBar.progress

        valueChangeListener?.onScrollBarValueChanged(scrollBar)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_cancel -> {
                closeListener?.onCancel()
                closeIfRequested()
            }
            R.id.button_apply -> {
                // Sends an empty result to the parent fragment manager under "APPLY_REQUEST_CODE";
                // the host reads the values it needs from the callbacks it has already received.
                setFragmentResult("APPLY_REQUEST_CODE", Bundle.EMPTY)
                closeIfRequested()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the tracker entries kept for MiniatureModelLambda and drops every host listener,
        // so a host that reattaches the fragment must set them again.
        EffectTracker.obtain().clearForClass(MiniatureModelLambda::class.java)
        valueCallback = null
        valueChangeListener = null
        closeListener = null
        dismissListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate = GradientItemsDelegate(this, requireActivity(), binding.recyclerView, selectionListener)

        // Read before configureBottomBar, which passes progress to the new scroll bar.
        progress = arguments?.get("ARG_PROGRESS") as? Int ?: 0

        registerResultListener()
        registerBackCallback()
        setupRecyclerView()
        setupBottomBar()
        configureBottomBar()

        val gradientId = arguments?.get("ARG_TEXTURE_ID") as? Int ?: -1
        // When the id is not a gradient id, including the -1 default, content is shown with type
        // 0.
        val type = if (GradientManager.isGradientId(gradientId)) {
            GradientManager.getInstance().getGradientType(gradientId)
        } else {
            0
        }
        delegate.showContent(gradientId, type)
    }

    companion object Factory {
        /**
         * Only attaches the bundle; callers normally pass one built by create.
         */
        fun newInstance(bundle: Bundle) = GradientOptionsFragment().apply {
            arguments = bundle
        }

        /**
         * By default there is no cross button, the scroll bar is shown, and the fragment closes
         * itself through the back callback.
         */
        fun create(textureId: Int, scrollBarProgress: Int, showCrossButton: Boolean = false,
                   showScrollBar: Boolean = true, addBackCallback: Boolean = true) = Bundle().apply {
            putInt("ARG_TEXTURE_ID", textureId)
            putInt("ARG_PROGRESS", scrollBarProgress)
            putBoolean("ARG_SHOW_CROSS_BUTTON", showCrossButton)
            putBoolean("ARG_SHOW_SCROLL_BAR", showScrollBar)
            putBoolean("ARG_ADD_BACK_CALLBACK", addBackCallback)
        }
    }
}
