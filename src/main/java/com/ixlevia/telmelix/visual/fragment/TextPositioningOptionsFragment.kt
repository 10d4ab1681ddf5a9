/*
 * Shows a menu for moving, flipping, styling and aligning the text component being edited, and
 * keeps that component in positioning mode until the user leaves. After the view is created, a
 * coroutine waits for the component and then fills a RecyclerView with a back item and menu items
 * read from storage. Touches on arrow items go to a ShiftTouchProcessor, which is given this
 * fragment as its ShiftListener. Each edit runs between beginChange() and commitChange(). During a
 * drag, the first shift opens the change and onShiftEnd commits it, using a flag kept in the
 * fragment arguments.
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
import app.resources.R
import com.ixlevia.posters.utils.shift.ShiftListener
import shift.ShiftManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.ui.listener.shift.ShiftTouchProcessor
import com.ixlevia.posters.utils.shift.ShiftDirection
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

class TextPositioningOptionsFragment : BaseOptionsFragment2<EditorTextComponent>(), ShiftListener {

    /**
     * Holds the menu items; setupAdapter fills it through set(), which replaces any earlier list.
     */
    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    override fun initComponent() {
        // The safe cast leaves the component null when the provider's current component is not an
        // EditorTextComponent.
        setComponent(getComponentProvider()?.getCurrentComponent() as? EditorTextComponent)
        getComponent()?.setPositioningMode(true)
    }

    private fun setupAdapter() {
        val shiftTouchProcessor = ShiftTouchProcessor(viewLifecycleOwner.lifecycleScope, this)

        itemAdapter.set(buildItems())

        // Returning false leaves the touch unconsumed, so taps still reach onClickListener.
        fastAdapter.onTouchListener = { view, motionEvent, _, item, _ ->
            val viewId = item.identifier.toInt()
            val isDirectionId = viewId == R.id.move_up ||
                viewId == R.id.move_down ||
                viewId == R.id.move_right ||
                viewId == R.id.move_left

            if (isDirectionId) {
                // Only the four move ids get here, so ShiftDirection.NONE is never passed from
                // this listener.
                val direction = directionForViewId(viewId)
                shiftTouchProcessor.onTouch(view, motionEvent, direction)
            }

            false
        }

        // The back header is the only TintedIconItem, so it acts as the back button; every
        // TextImageItem is dispatched by its id.
        fastAdapter.onClickListener = {_, _, item, _ ->
            when (item) {
                is TintedIconItem -> requireActivity().onBackPressed()
                is TextImageItem -> handleMenuAction(item.id)
            }
            false
        }

        recyclerView.setAdapter(fastAdapter)
    }

    private fun buildItems(): List<IItem<out RecyclerView.ViewHolder>> {
        // Storage list 9 is chosen only when extra options exist and are unlocked. For example, if
        // hasExtraOptions is true and isExtraOptionsLocked is true, list 8 is used.
        val menuType = if (getComponent()!!.hasExtraOptions() && !getComponent()!!.isExtraOptionsLocked()) 9 else 8

        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        items.add(
            TintedIconItem(
                R.id.header_title,
                R.drawable.ic_back,
                customWidth = resources.getDimensionPixelSize(R.dimen.submenu_item_size)
            )
        )

        // Each stored entry becomes a TextImageItem built from its title, icon and group id, added
        // after the back header.
        val currentItems = AppCore.getStorage().getMenuItems(menuType).map {
            TextImageItem(
                it.titleRes,
                it.iconRes,
                it.groupId,
            )
        }
        items.addAll(currentItems)

        return items
    }

    /**
     * Ids that match no branch do nothing.
     */
    private fun handleMenuAction(id: Int) {
        when {
            id == R.id.flip_horizontally -> {
                // Each edit is wrapped in beginChange() and commitChange() so it is recorded as a
                // single change.
                beginChange()
                getComponent()?.flipHorizontal()
                commitChange()
            }
            id == R.id.flip_vertically -> {
                beginChange()
                getComponent()?.flipVertical()
                commitChange()
            }
            id == R.id.bold_button -> {
                beginChange()
                // Toggles bold by writing the opposite of the current value, so each tap flips it.
                getComponent()?.setBold(!getComponent()!!.isBold())
                commitChange()
            }
            id == R.id.italic_button -> {
                beginChange()
                getComponent()?.setItalic(!getComponent()!!.isItalic())
                commitChange()
            }
            id == R.id.reset_all_button -> {
                resetOptions()
            }
            id == R.id.center_text -> {
                centerText()
            }
            id == R.id.alignment_right -> {
                beginChange()
                // The right, center and left buttons pass 0, 2 and 1 to setAlignment.
                getComponent()?.setAlignment(0)
                commitChange()
            }
            id == R.id.alignment_center -> {
                beginChange()
                getComponent()?.setAlignment(2)
                commitChange()
            }
            id == R.id.alignment_left -> {
                beginChange()
                getComponent()?.setAlignment(1)
                commitChange()
            }
        }
    }

    private fun resetOptions() {
        beginChange()
        getComponent()?.reset()
        commitChange()
    }

    private fun centerText() {
        beginChange()
        getComponent()?.moveToCenter()
        commitChange()
    }

    /**
     * Handle shift event. See [shiftComponent]
     */
    override fun onShift(direction: ShiftDirection, distanceInDp: Float) {
        // shiftComponent reads isFirstTimeEvent itself, so the value passed here does not change
        // what it does.
        shiftComponent(direction, distanceInDp, isFirstTimeEvent)
    }

    override fun onShiftEnd() {
        // Commits the change the drag opened, then re-arms the flag so the next drag opens a new
        // change.
        commitChange()
        isFirstTimeEvent = true
    }

    /**
     * Shift text on distanceInDp in direction shiftDirection. See [ShiftDirection], [ShiftListener]
     */
    override fun shiftComponent(shiftDirection: ShiftDirection, distanceInDp: Float, firstTimeEvent: Boolean) {
        if (getComponent() == null) {
            return
        }
        // The flag is saved before it is cleared so a delegate still sees true on the first shift.
        // On the first call the flag is true, beginChange runs and the flag becomes false. On
        // later calls in the same drag it is false and no new change is begun.
        val newFirstTimeEvent = isFirstTimeEvent
        if (isFirstTimeEvent) {
            isFirstTimeEvent = false
            beginChange()
        }
        val component = getComponent()
        // A component that is itself a ShiftListener moves itself; otherwise the offset is
        // computed here.
        if (component is ShiftListener) {
            component.shiftComponent(shiftDirection, distanceInDp, newFirstTimeEvent)
        } else if (component != null) {
            val scale = ShiftManager.createOffset()
            val scaleFactor = scale.x
            val shiftOffset = scale.y
            // The x and y from ShiftManager.createOffset() are turned into a direction offset and
            // scaled by the dp distance.
            val updatedShiftOffset = shiftDirection.shiftOffset(scaleFactor, shiftOffset).scale(distanceInDp)
            // Launched in the view's lifecycle scope, so the move is cancelled if the view is
            // destroyed first.
            viewLifecycleOwner.lifecycleScope.launch {
                component.moveBy(updatedShiftOffset.x, updatedShiftOffset.y)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        getComponent()?.apply {
            setPositioningMode(false)
            finishEditing()
        }
        // Returning true reports that back was handled here.
        return true
    }

    override fun onClick(v: View) {
        // Only the cross button reacts; the bottom bar adds it in setupBottomBar.
        if (v.id == R.id.bottom_bar_cross_button) {
            finishEditing()
        }
    }

    private fun setupBottomBar() {
        bottomBar.addEmptyLayout()
        bottomBar.addCrossButton()
    }

    private fun finishEditing() {
        getComponent()?.setPositioningMode(false)

        closeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_guide_option, container, false)
    }

    /**
     * Kept in the arguments bundle so the flag survives fragment recreation; it reads true until
     * the first shift of a drag clears it, and is set back to true when the drag ends.
     */
    private var isFirstTimeEvent: Boolean
        get() = requireArguments().getBoolean(KEY_FIRST_TIME_EVENT, true)
        set(isFirstTimeEvent) = requireArguments().putBoolean(KEY_FIRST_TIME_EVENT, isFirstTimeEvent)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built only after waitForComponent(), because buildItems() dereferences the
        // component with !!.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            // Runs only on first creation, not when the fragment is recreated from saved state.
            if (savedInstanceState == null) {
                commitChange()
            }
            setupAdapter()
        }
        // Runs at once, before the coroutine attaches the adapter.
        LayoutUtils.setupRecyclerView(recyclerView, resources.getDimensionPixelSize(R.dimen.editor_fragment_options_height))
        setupBottomBar()
    }

    companion object {
        private const val KEY_FIRST_TIME_EVENT = "KEY_FIRST_TIME_EVENT"

        fun newInstance(): TextPositioningOptionsFragment {
            // An empty Bundle is still needed, because isFirstTimeEvent calls requireArguments(),
            // which throws when arguments are absent.
            val args = Bundle()
            val fragment = TextPositioningOptionsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun directionForViewId(viewId: Int): ShiftDirection {
        return when (viewId) {
            R.id.move_left -> ShiftDirection.LEFT
            R.id.move_right -> ShiftDirection.RIGHT
            R.id.move_up -> ShiftDirection.UP
            R.id.move_down -> ShiftDirection.DOWN
            else -> ShiftDirection.NONE
        }
    }
}
