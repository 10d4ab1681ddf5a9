/*
 * Shows positioning options for the current TouchOverlayController: a back item followed by menu
 * entries read from storage, plus an apply button in the bottom bar. Tapping a menu entry flips,
 * centers or rotates the component and then calls notifyChange on it. Touches on the four shift
 * items go to a ShiftTouchProcessor, which reports back through onShift, and shiftComponent moves
 * the component. A first-move flag kept in the arguments Bundle makes beginChange run once per
 * gesture, and onShiftEnd sets the flag again. Both apply and back hide the scale handles, and
 * back also calls restoreOffsets.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.posters.ui.listener.shift.ShiftTouchProcessor
import com.ixlevia.posters.utils.shift.ShiftDirection
import com.ixlevia.posters.utils.shift.ShiftOffset
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.resources.DimenRes
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds
import com.ixlevia.posters.utils.shift.ShiftListener
import shift.ShiftManager
import app.overlay.TouchOverlayController

class ElementPositioningOptionsFragment : BaseOptionsFragment2<TouchOverlayController>(), ShiftListener {

    companion object {
        /**
         * The first-move flag lives in the arguments Bundle under this key rather than in a field,
         * and a missing key reads as true.
         */
        private const val KEY_FIRST_TIME_EVENT = "KEY_FIRST_TIME_EVENT"

        fun newInstance(): ElementPositioningOptionsFragment {
            return ElementPositioningOptionsFragment().apply {
                // An empty Bundle is required because isFirstTimeEvent and setFirstTimeEvent call
                // requireArguments, which throws if arguments are null.
                arguments = Bundle()
            }
        }
    }

    /**
     * This holds the list rows; fastAdapter wraps it and is attached to recyclerView in
     * setupAdapter.
     */
    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.elementPositioningOptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Building the adapter waits until the component is available. notifyChange runs only on a
        // fresh creation, not when restoring from saved state.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            if (savedInstanceState == null) {
                getComponent()?.notifyChange()
            }
            setupAdapter()
        }
        // The recycler setup and bottom bar reset here do not wait for the component.
        RecyclerUtils.setupRecyclerView(recyclerView, resources.getDimensionPixelSize(DimenRes.itemSpacing))
        resetBottomBar()
    }

    private fun buildItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        items.add(
            TintedIconItem(
                IdResources.back,
                ResourceIds.icBack,
                customWidth = resources.getDimensionPixelSize(DimenRes.itemSize)
            )
        )

        // After the back item come the storage menu entries for group 101. Each becomes a
        // TextImageItem built from its titleRes, iconRes and groupId.
        items.addAll(AppCore.getStorage().getMenuItems(101).map { item ->
            TextImageItem(item.titleRes, item.iconRes, item.groupId)
        })

        return items
    }

    private fun setupAdapter() {
        // Passing this as the listener routes the processor's shift events back into onShift and
        // onShiftEnd.
        val shiftTouchProcessor = ShiftTouchProcessor(viewLifecycleOwner.lifecycleScope, this)

        itemAdapter.set(buildItems())

        // Attach touch listener to shift items
        fastAdapter.onTouchListener = { v, motionEvent, _, item, _ ->
            if (item.identifier.toInt() == IdResources.shiftUp ||
                item.identifier.toInt() == IdResources.shiftDown ||
                item.identifier.toInt() == IdResources.shiftLeft ||
                item.identifier.toInt() == IdResources.shiftRight) {
                // Only the four shift IDs reach the processor. The listener returns false, so the
                // touch is not consumed and click handling still runs.
                shiftTouchProcessor.onTouch(v, motionEvent, directionForId(item.identifier.toInt()))
            }
            false
        }

        // Handle clicks
        fastAdapter.onClickListener = { _, _, item, _ ->
            if (item is TintedIconItem) {
                // TintedIconItem is only used for the back row here, so any click on one counts as
                // back.
                requireActivity().onBackPressed()
            } else if (item is TextImageItem) {
                // IDs that handleMenuAction does not match are ignored.
                handleMenuAction(item.id)
            }
            false
        }

        recyclerView.adapter = fastAdapter
    }

    /**
     * Any ID other than the four shift IDs maps to NONE.
     */
    private fun directionForId(id: Int): ShiftDirection = when (id) {
        IdResources.shiftLeft -> ShiftDirection.LEFT
        IdResources.shiftRight -> ShiftDirection.RIGHT
        IdResources.shiftUp -> ShiftDirection.UP
        IdResources.shiftDown -> ShiftDirection.DOWN
        else -> ShiftDirection.NONE
    }

    private fun resetBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.addApplyButton()
    }

    override fun initComponent() {
        setComponent(getComponentProvider()?.getCurrentComponent() as? TouchOverlayController)
        // The handles stay visible while this screen is open; onBackPressed and onDoneClick hide
        // them again.
        getComponent()?.setScaleHandlesVisible(true) // Show scaling handles
    }

    override fun onBackPressed(): Boolean {
        getComponent()?.let {
            it.setScaleHandlesVisible(false)
            it.restoreOffsets()
        }
        // Returning true consumes the back event once the component has been reset.
        return true
    }

    override fun onClick(v: View) {
        if(v.id == IdResources.bottom_bar_apply_button) {
            onDoneClick()
        }
    }

    private fun onDoneClick() {
        getComponent()?.setScaleHandlesVisible(false)
        closeFragment()
    }


    /**
     * Each action changes the component and then calls notifyChange. With no component, both calls
     * are skipped.
     */
    private fun handleMenuAction(id: Int) {
        when (id) {
            IdResources.flipHorizontal -> {
                getComponent()?.flipHorizontal()
                getComponent()?.notifyChange()
            }
            IdResources.flipVertical -> {
                getComponent()?.flipVertical()
                getComponent()?.notifyChange()
            }
            IdResources.centerVertical -> {
                getComponent()?.centerVertically()
                getComponent()?.notifyChange()
            }
            IdResources.centerHorizontal -> {
                getComponent()?.centerHorizontally()
                getComponent()?.notifyChange()
            }
            IdResources.rotate0 -> {
                getComponent()?.setAngle(0f)
                getComponent()?.notifyChange()
            }
            IdResources.rotate90 -> {
                getComponent()?.setAngle(90f)
                getComponent()?.notifyChange()
            }
        }
    }

    override fun onShift(direction: ShiftDirection, distance: Float) {
        shiftComponent(direction, distance, isFirstTimeEvent())
    }

    override fun onShiftEnd() {
        super.onShiftEnd()
        // Setting the flag back to true makes the first onShift of the next gesture call
        // beginChange again.
        setFirstTimeEvent(true)
    }

    override fun shiftComponent(
        direction: ShiftDirection,
        stepCount: Float,
        resetOffset: Boolean
    ) {
        if (getComponent() == null) return
        // This is read before the flag is cleared, so applyShift gets true only for the first move
        // of a gesture.
        val isFirstMove = isFirstTimeEvent()

        if (isFirstTimeEvent()) {
            setFirstTimeEvent(false)
            beginChange()
        }

        val component = getComponent()
        // A component that is itself a ShiftListener receives the raw direction and stepCount.
        // Otherwise an offset is computed here.
        if (component is ShiftListener) {
            (getComponent() as? ShiftListener)?.onShift(direction, stepCount)
        } else if (component != null) {
            val target = getComponent() as TouchOverlayController
            // The base offset from ShiftManager is turned into a direction-specific offset and
            // then scaled by stepCount.
            val baseShift: ShiftOffset = ShiftManager.createOffset()
            val offset: ShiftOffset = direction.shiftOffset(baseShift.x, baseShift.y)
            val scaledOffset: ShiftOffset = offset.scale(stepCount)

            // applyShift runs in its own coroutine in the view lifecycle scope, so each shift
            // event launches a separate job.
            viewLifecycleOwner.lifecycleScope.launch {
                target.applyShift(scaledOffset, isFirstMove)
            }
        }
    }

    private fun isFirstTimeEvent(): Boolean {
        // Defaults to true, so the very first shift after creation counts as a first move.
        return requireArguments().getBoolean(KEY_FIRST_TIME_EVENT, true)
    }

    private fun setFirstTimeEvent(value: Boolean) {
        requireArguments().putBoolean(KEY_FIRST_TIME_EVENT, value)
    }
}
