/*
 * Shows the collage's layers in a vertical list and lets the user select, reorder or duplicate a
 * layer. On view creation it finds the layout in the host activity, waits for a layout pass, then
 * sizes the list container and fills an adapter with the layers in reverse order. Taps reach
 * onItemClick, which maps the row back to a layout index, selects that child, and then either
 * forwards move or duplicate actions to CollageActivity or moves the adapter selection and
 * scrolls. The apply button and a tap on the already selected row both close through the
 * activity's back press, and onDestroyView releases the adapter.
 */
package com.ixlevia.telmelix.visual.fragment

import app.layers.LayerListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.collage.CollageActivity
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import app.decoration.SpacingItemDecoration
import kotlin.math.min

/**
 * The fragment is the adapter's selection listener, so row taps and the row buttons all arrive in
 * onItemClick.
 */
class CollageLayersFragment : BaseOptionsFragment2<DraggableLayout>(), OnItemClickListener {
    private lateinit var recyclerViewContainer: ViewGroup

    /**
     * Built in setupLayersList only after a layout pass; its order is the reverse of the layout's
     * layer order.
     */
    private lateinit var layersAdapter: LayerListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.collage_layers_fragment, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        layersAdapter.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerViewContainer = view.findViewById(R.id.recycler_container)
        // Must run before setupLayersList, which reads layerInfo and selectedViewIndex from
        // draggableLayout.
        loadLayoutFromActivity()

        // The list is sized from the view width, so wait for the first layout pass
        if (view.isLaidOut && !view.isLayoutRequested) {
            setupLayersOnLayout(view)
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
                    // Removed first so the list is built once, although layout changes keep
                    // happening.
                    v.removeOnLayoutChangeListener(this)
                    setupLayersOnLayout(view)
                }
            })
        }

        resetBottomBar()
    }

    private fun setupLayersOnLayout(innerView: View) {
        setupLayersList(innerView)
    }

    override fun loadLayoutFromActivity() {
        // Looked up by id in the host activity and null when detached; each use in this class goes
        // through a null-safe call.
        draggableLayout = activity?.findViewById(R.id.layout)
    }

    private fun resetBottomBar() {
        // Clearing first keeps repeated calls from stacking a second spacer and apply button.
        bottomBarContainer.removeAllViews()
        bottomBarContainer.addEmptyLayout()
        bottomBarContainer.addApplyButton()
    }

    override fun closeFragment() {
        activity?.onBackPressed()
    }

    override fun onBackPressed() = true

    override fun onClick(v: View) {
        if (v.id == R.id.bottom_bar_apply_button) {
            closeFragment()
        }
    }

    override fun onItemClick(adapter: RecyclerView.Adapter<*>, v: View, position: Int, id: Long): Boolean {
        var scrollPosition = position
        val adapter = adapter as LayerListAdapter

        // Converts the reversed row position to the layout's child index: with 5 layers, row 0 at
        // the top maps to child 4.
        val lastPos = adapter.itemCount - scrollPosition - 1
        // This runs before any branch, so the move and duplicate buttons act on the tapped row's
        // layer.
        draggableLayout?.selectChildAt(lastPos, false)

        if (v.id == R.id.btn_move_to_top) {
            val activity = activity
            if (activity is CollageActivity) {
                // Row position + 1 is lower in the reversed list, so one step lower in the layout,
                // which matches moveSelectedLayerDown.
                adapter.moveItem(scrollPosition, scrollPosition + 1)
                recyclerView.scrollToPosition(layersAdapter.selectedPosition + 1)
                activity.moveSelectedLayerDown()
            }
            return true
        }

        if (v.id == R.id.btn_move_to_bottom) {
            val activity = activity
            if (activity is CollageActivity) {
                adapter.moveItem(scrollPosition, scrollPosition - 1)
                // Keeps one row above the selection in view unless the selection is already the
                // first row.
                val offset = if (layersAdapter.selectedPosition != 0) 1 else 0
                recyclerView.scrollToPosition(layersAdapter.selectedPosition - offset)
                activity.moveSelectedLayerUp()
            }
            return true
        }

        if (v.id == R.id.btn_duplicate) {
            val activity = activity
            if (activity is CollageActivity) {
                closeFragment()
                activity.duplicateSelectedLayer()
            }
            return true
        }

        // Tapping the row that is already selected closes the list instead of reselecting it.
        if (adapter.selectedPosition == scrollPosition) {
            closeFragment()
            return true
        }

        // Three rows always fit without scrolling, so no offset is needed.
        val needToScroll = adapter.itemCount > 3
        val offset = if (needToScroll) {
            // Shows the neighbour on the side the selection came from. Example: 6 rows, selection
            // 2, tap 4 gives -1, so it scrolls to 5. The first and last rows get 0 so the target
            // stays within 0..itemCount-1.
            if (scrollPosition < adapter.selectedPosition && scrollPosition > 0) {
                1
            } else if (scrollPosition > adapter.selectedPosition && scrollPosition < adapter.itemCount - 1) {
                -1
            } else {
                0
            }
        } else {
            0
        }

        adapter.selectedPosition = scrollPosition
        recyclerView.scrollToPosition(scrollPosition - offset)
        return true
    }

    private fun sizeRecyclerContainer(innerView: View, height: Int) {
        val isLandscape = AppCore.isLandscape()

        if (isLandscape) {
            // Example: a 1000 px wide view gives a 650 px list in landscape and 1000 px in
            // portrait.
            recyclerViewContainer.layoutParams.width = (innerView.width * 0.65f).toInt()
        } else {
            recyclerViewContainer.layoutParams.width = (innerView.width * 1.0f).toInt()
        }

        recyclerViewContainer.layoutParams.height = height
    }

    private fun setupLayersList(innerView: View) {
        val margin = resources.getDimensionPixelSize(R.dimen.layers_menu_recycler_item_decoration_margin)

        val layers = draggableLayout?.layerInfo ?: emptyList()
        val labeledItemsCount = layers.size
        val visibleItemsCount = min(labeledItemsCount, 3)

        // Up to three rows plus one margin per gap including both ends, and half a row more only
        // when over three layers exist. Example: itemHeight 100 and margin 10 give 390 for 5
        // layers and 230 for 2.
        val recyclerViewHeight = itemHeight * visibleItemsCount + margin * (visibleItemsCount + 1) + if (layers.size > 3) itemHeight / 2 else 0
        sizeRecyclerContainer(innerView, recyclerViewHeight)

        // The layout lists its layers from the bottom (background first); the list runs the other way.
        layersAdapter = LayerListAdapter(requireContext(), layers.asReversed().toMutableList())
        layersAdapter.setSelectionListener(this)
        // Maps the layout index to the reversed row: 4 layers with selectedViewIndex 1 give row 2.
        // A null layout counts as index 0, which is the last row.
        layersAdapter.selectedPosition = layers.size - 1 - (draggableLayout?.selectedViewIndex ?: 0)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(SpacingItemDecoration(margin, margin, RecyclerView.VERTICAL, true))
        recyclerView.adapter = layersAdapter

        // With more than three layers, one row above the selection stays visible, unless the
        // selection is row 0.
        val scrollOffset = if (layersAdapter.selectedPosition > 0 && layers.size > 3) 1 else 0
        recyclerView.scrollToPosition(layersAdapter.selectedPosition - scrollOffset)
    }

    companion object {
        fun createInstance(): CollageLayersFragment = CollageLayersFragment()
    }
}
