/*
 * Shows a grid of add-on packs and keeps each row in step with download events from the default
 * EventBus. The fragment joins the bus in onAttach and leaves it in onDetach. In onAttach it also
 * keeps the host activity as a pack state listener when the activity implements one. onViewCreated
 * builds the adapter from the injected action and listener, falling back to the activity, then
 * wires it into the grid, whose span sizes come from the nested lookup. Each download event is
 * routed by its type to a handler that redraws only the matching row, and completions and failures
 * are also reported to the host.
 */
package com.ixlevia.telmelix.visual.fragments

import app.pager.ItemListAdapter
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.lib.R
import com.ixlevia.lib.databinding.FragmentAddOnsBinding
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ListItem
import com.ixlevia.telmelix.visual.components.PackActionListener
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import app.decoration.GridSpacingDecoration
import ui.geometry.DownloadEvent
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.PackEventListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.packs.BasePackManager
import by.kirich1409.viewbindingdelegate.viewBinding

abstract class BaseAddOnsFragment : Fragment(R.layout.fragment_add_ons) {

    protected val binding: FragmentAddOnsBinding by viewBinding(FragmentAddOnsBinding::bind)

    private var addOnsDirectAction: PackActionListener? = null
    private var addOnsListener: PackEventListener? = null
    /**
     * Id of the last pack whose download completed, where -1 means none and scrollToPackId ignores
     * it; only this class can write it.
     */
    var pendingPackId: Int = -1
        private set

    protected lateinit var addOnsAdapter: ItemListAdapter

    private var hostListener: BasePackManager.PackStateListener? = null

    fun setAddOnsDirectAction(action: PackActionListener?) {
        addOnsDirectAction = action
    }

    fun setAddOnsListener(listener: PackEventListener?) {
        addOnsListener = listener
    }

    private fun setupRecyclerView() {
        val spaceSize = resources.getDimensionPixelSize(R.dimen.spacing)
        val columns = resources.getInteger(R.integer.columns)
        with(binding.list) {
            adapter = addOnsAdapter
            layoutManager = GridLayoutManager(requireContext(), columns).apply {
                spanSizeLookup =
                    SpanSizeLookup(columns, this@with, AppCore.isLandscape())
            }
            addItemDecoration(GridSpacingDecoration(spaceSize).apply { setIncludeEdge(false) })
        }
    }

    private fun initAdapter() {
        // With no action or listener set, the host activity is used. The action cast throws if the
        // activity does not implement PackActionListener, while the listener may end up null.
        addOnsAdapter = ItemListAdapter(addOnsDirectAction ?: requireActivity() as PackActionListener).apply {
            setAdClickListener(addOnsListener ?: (requireActivity() as? PackEventListener))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        // Events that arrive while the fragment is not resumed or is hidden are dropped, not
        // queued. This also keeps the handlers away from addOnsAdapter before onViewCreated has
        // set it, since the bus is joined earlier, in onAttach.
        if (!isResumed || !isVisible) return

        // Event types other than 1 to 4 are ignored.
        when (event.type) {
            1 -> onDownloadProgress(event)
            2 -> refreshPackItem(event)
            3 -> onDownloadCompleted(event)
            4 -> onDownloadError(event)
        }
    }

    private fun onDownloadError(event: DownloadEvent) {
        // A failed download is reported to the host as an update of that pack before its row is
        // redrawn.
        hostListener?.onPackUpdated(PackDownloadRequest(event.packId))
        refreshPackItem(event)
    }

    protected open fun onDownloadCompleted(event: DownloadEvent) {
        refreshPackItem(event)
        // Set after the row refresh and before the host is told, so a host reacting to
        // onPackInstalled can already read the new pendingPackId.
        pendingPackId = event.packId
        hostListener?.onPackInstalled(PackDownloadRequest(event.packId))
    }

    private fun onDownloadProgress(event: DownloadEvent) {
        refreshPackItem(event)
    }

    private fun refreshPackItem(event: DownloadEvent) {
        val packId = event.packId
        val pos = addOnsAdapter.indexOfId(packId)
        if (pos != -1) {
            // The pack id and current progress go as a payload, so the adapter can update that row
            // in place; ids not in the list are skipped.
            addOnsAdapter.notifyItemChanged(pos, Pair.create(packId, event.progress))
        }
    }

    open fun refreshAllPacks() {
        // Redraws every row with the same string payload that refreshPack sends for a single row.
        addOnsAdapter.notifyItemRangeChanged(0, addOnsAdapter.itemCount, "PAYLOAD_REFRESH_PACK")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration here is paired with unregistration in onDetach, so the bus holds this
        // fragment only while it is attached.
        EventBus.getDefault().register(this)
        if (context is BasePackManager.PackStateListener) {
            hostListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
        hostListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before setupRecyclerView reads addOnsAdapter; swapping these
        // calls throws for an uninitialised lateinit property.
        initAdapter()
        setupRecyclerView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the list's reference to the adapter when the view goes; onViewCreated builds a
        // fresh adapter for the next view.
        binding.list.adapter = null
    }

    open fun refreshPack(packId: Int) {
        val pos = addOnsAdapter.indexOfId(packId)
        if (pos > -1) {
            addOnsAdapter.notifyItemChanged(pos, "PAYLOAD_REFRESH_PACK")
        }
    }

    // the special item with id -100 is inserted at the top of the list
    fun addSpecialPack() {
        val pos = addOnsAdapter.indexOfId(-100)
        // Inserts only when absent, so repeated calls never add a second special item.
        if (pos == -1) {
            addOnsAdapter.insertItem(
                0,
                ListItem.DefaultItem(
                    -100,
                    R.string.free_base,
                    R.drawable.x_for_list
                )
            )
        }
    }

    fun removeSpecialPack() {
        val pos = addOnsAdapter.indexOfId(-100)
        if (pos > -1) {
            addOnsAdapter.removeItemById(-100)
        }
    }

    fun scrollToPackId(packId: Int) {
        if (packId == -1) return

        val pos = addOnsAdapter.indexOfId(packId)
        if (pos != -1) {
            // The scroll runs on the main thread in the fragment's lifecycle scope, using the
            // position found when this method was called.
            lifecycleScope.launch(Dispatchers.Main) {
                binding.list.scrollToPosition(pos)
            }
        }
    }

    class SpanSizeLookup(
        private val spanCount: Int,
        private val recyclerView: RecyclerView,
        private val isLandscape: Boolean
    ) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            if (position < 0) return spanCount

            // The lookup must only be queried while the list has an adapter; a null adapter throws
            // here.
            val adapter = recyclerView.adapter!!
            return when (adapter.getItemViewType(position)) {
                // one item per full row
                3, 4, 5 -> spanCount
                // Portrait gives this view type a full row, while landscape gives it two spans
                // fewer; for example, 4 columns leave a span of 2.
                2 -> spanCount - if (!isLandscape) 0 else 2
                // else one item per span
                else -> 1
            }
        }
    }
}
