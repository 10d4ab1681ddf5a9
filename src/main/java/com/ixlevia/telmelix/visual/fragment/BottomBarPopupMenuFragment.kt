/*
 * Shows a list of menu items in a dialog whose window is placed directly above an anchor view and
 * made as wide as it. Items travel through the fragment arguments from newInstance, are wrapped
 * into adapter items, and a click passes the item identifier to a listener and then dismisses. The
 * listener is looked up when the fragment attaches, from the parent fragment first and otherwise
 * from the hosting activity. The window is placed in onViewCreated, again on each anchor layout
 * change while added, and again when the soft keyboard closes.
 */
package com.ixlevia.telmelix.visual.fragment

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.data.PopupMenuItem
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import kotlinx.coroutines.launch
import app.adapters.PopupMenuAdapterItem
import app.resources.HighlightStyles
import app.resources.IdResources
import app.resources.LayoutRes

class BottomBarPopupMenuFragment : DialogFragment(LayoutRes.bottomBarPopupMenu), SoftKeyboardWatcher.KeyboardStateListener {
    private var listener: OnItemClickListener? = null
    private var anchorId: Int = 0
    private var menuController: SoftKeyboardWatcher? = null

    private val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(itemList)

    private val visibleRect = Rect()

    companion object {
        private const val POPUP_MENU_TAG = "BottomBarPopupMenuFragment"

        // The anchor id and items go into the arguments bundle, so they are read back from it in
        // onViewCreated and createAdapter rather than held in fields.
        fun newInstance(items: ArrayList<PopupMenuItem>, anchorId: Int = IdResources.popupMenuAnchor): BottomBarPopupMenuFragment {
            return BottomBarPopupMenuFragment().also {
                val args = Bundle()
                args.putInt("ARG_ANCHOR", anchorId)
                args.putParcelableArrayList("ARG_ITEMS", items)
                it.arguments = args
            }
        }
    }

    fun showFromContext(context: Context) {
        val manager = (findActivity(context) as AppCompatActivity).supportFragmentManager
        showPopup(manager)
    }

    /**
     * Follows baseContext through ContextWrapper layers and stops at the first Activity it meets.
     */
    private fun findActivity(context: Context): Activity? {
        var ctx: Context? = context
        while (ctx !is Activity && ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        return ctx as Activity?
    }

    private fun createAdapter(): FastAdapter<IItem<out RecyclerView.ViewHolder>> {
        val items = arguments?.getParcelableArrayList<PopupMenuItem>("ARG_ITEMS") ?: arrayListOf()
        val adapterItems: List<IItem<out RecyclerView.ViewHolder>> = items.map { PopupMenuAdapterItem(it) }

        itemList.set(adapterItems)
        // A click with a null view still dismisses but skips the listener; returning false reports
        // the click as not consumed to FastAdapter.
        adapter.onClickListener = { v, _, item, _ ->
            v?.let { listener?.onItemClick(it, item.identifier) }
            dismiss()

            false
        }

        return adapter
    }

    private val layoutChangeListener = View.OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
        if (isAdded) {
            view.getGlobalVisibleRect(visibleRect)
            updateWindowPosition(visibleRect)
        }
    }

    private fun findAnchorView(): View? {
        // A nested popup searches only its parent fragment's view for the anchor, and a top-level
        // one searches the activity.
        return if (parentFragment == null) {
            requireActivity().findViewById(anchorId)
        } else {
            parentFragment?.view?.findViewById(anchorId)
        }
    }

    /**
     * With START|BOTTOM gravity, x counts from the content's left edge and y from its bottom edge.
     * For example, content at top 0 and height 2000 with an anchor top at 1800 gives y = 200, so
     * the popup's bottom edge meets the anchor's top. Dimming is cleared so the screen behind
     * stays undimmed.
     */
    private fun updateWindowPosition(rect: Rect) {
        val contentView = requireActivity().findViewById<View>(android.R.id.content)
        dialog?.window?.let { window ->
            val globalRect = Rect()
            contentView.getGlobalVisibleRect(globalRect)
            window.setGravity(Gravity.START or Gravity.BOTTOM)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.attributes?.run {
                width = rect.width()
                x = rect.left - globalRect.left
                y = globalRect.height() + globalRect.top - rect.top
                window.attributes = this
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, HighlightStyles.popupMenuStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before findAnchorView, which looks up anchorId; otherwise it stays 0.
        anchorId = arguments?.getInt("ARG_ANCHOR", IdResources.popupMenuAnchor) ?: IdResources.popupMenuAnchor

        view.findViewById<RecyclerView>(IdResources.recyclerView).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = createAdapter()
        }

        // A new watcher is created for each view and released in onDestroyView.
        menuController = SoftKeyboardWatcher(requireActivity()).also {
            it.addListener(this)
        }

        findAnchorView()?.let { anchor ->
            anchor.addOnLayoutChangeListener(layoutChangeListener)

            // Get GLOBAL rect instead of LOCAL rect
            anchor.getGlobalVisibleRect(visibleRect)

            // Initially position the popup
            updateWindowPosition(visibleRect)
        }
    }

    /**
     * Uses the same anchor lookup as onViewCreated so the same layout listener is removed, and
     * clears the click listener so it is not held after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val anchor = findAnchorView()
        anchor?.removeOnLayoutChangeListener(layoutChangeListener)
        listener = null
        menuController?.release()
    }

    override fun onKeyboardOpened(keyboardHeight: Int) {
    }

    override fun onKeyboardClosed() {
        // The position is recomputed from the anchor's current global rect, and the coroutine is
        // cancelled once the fragment lifecycle is destroyed.
        lifecycleScope.launch {
            findAnchorView()?.let { anchor ->
                anchor.getGlobalVisibleRect(visibleRect)
                updateWindowPosition(visibleRect)
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {

        // The attach callback is registered before super.show, so it is already in place when the
        // fragment is attached and can assign the click listener.
        FragmentTransactions.addFragmentAttachedListener(manager) { fragment ->
            if (fragment is BottomBarPopupMenuFragment) {
                fragment.parentFragment
                    .takeIf { it is OnItemClickListener }
                    ?.let { listener = fragment.parentFragment as? OnItemClickListener }
                    ?: run {
                        // If not available, try to find listener from activity
                        fragment.requireActivity()
                            .takeIf { it is OnItemClickListener }
                            ?.let { listener = it as? OnItemClickListener }
                    }
            }
        }

        super.show(manager, tag)
    }

    /**
     * Always uses the fixed tag, so every popup shown this way shares the same tag in the fragment
     * manager.
     */
    fun showPopup(fragmentManager: FragmentManager) {
        show(fragmentManager, POPUP_MENU_TAG)
    }
}
