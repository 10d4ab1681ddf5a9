package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import app.resources.DimenRes
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds
import com.ixlevia.posters.ui.listener.shift.ShiftTouchProcessor
import com.ixlevia.posters.utils.shift.ShiftDirection
import com.ixlevia.posters.utils.shift.ShiftListener
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import kotlinx.coroutines.launch

/**
 * Moves the selected image of the collage layout step by step with the held arrow items, centres
 * it or turns it straight, as the positioning panel of the image options. Back puts the image
 * where the arrows took it from; apply keeps the new place. One run of arrow steps is one undo
 * step.
 */
class ImagePositioningOptionsFragment : BaseOptionsFragment2<ImageDraggableView>(), ShiftListener {

    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutRes.elementPositioningOptions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            setupAdapter()
        }
        RecyclerUtils.setupRecyclerView(recyclerView, resources.getDimensionPixelSize(DimenRes.itemSpacing))
        bottomBar.removeAllViews()
        bottomBar.addApplyButton()
    }

    override fun initComponent() {
        val layout = getComponentProvider()?.getCurrentComponent() as? DraggableLayout
        setComponent(layout?.findSelectedView(ImageDraggableView::class.java))
    }

    private fun buildItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        items.add(TintedIconItem(IdResources.back, ResourceIds.icBack, customWidth = resources.getDimensionPixelSize(DimenRes.itemSize)))
        items.addAll(AppCore.getStorage().getMenuItems(101).map { item ->
            TextImageItem(item.titleRes, item.iconRes, item.groupId)
        })
        return items
    }

    private fun setupAdapter() {
        val shiftTouchProcessor = ShiftTouchProcessor(viewLifecycleOwner.lifecycleScope, this)
        itemAdapter.set(buildItems())
        fastAdapter.onTouchListener = { v, motionEvent, _, item, _ ->
            val direction = directionForId(item.identifier.toInt())
            if (direction != ShiftDirection.NONE) shiftTouchProcessor.onTouch(v, motionEvent, direction)
            false
        }
        fastAdapter.onClickListener = { _, _, item, _ ->
            if (item is TintedIconItem) {
                requireActivity().onBackPressed()
            } else if (item is TextImageItem) {
                handleMenuAction(item.id)
            }
            false
        }
        recyclerView.adapter = fastAdapter
    }

    private fun directionForId(id: Int): ShiftDirection = when (id) {
        IdResources.shiftLeft -> ShiftDirection.LEFT
        IdResources.shiftRight -> ShiftDirection.RIGHT
        IdResources.shiftUp -> ShiftDirection.UP
        IdResources.shiftDown -> ShiftDirection.DOWN
        else -> ShiftDirection.NONE
    }

    private fun handleMenuAction(id: Int) {
        val image = getComponent() ?: return
        when (id) {
            IdResources.centerVertical -> image.centerVertically()
            IdResources.centerHorizontal -> image.centerHorizontally()
            IdResources.rotate0 -> image.rotateTo(0f, true)
            IdResources.rotate90 -> image.rotateTo(90f, true)
            else -> return
        }
        commitChange()
    }

    override fun shiftComponent(direction: ShiftDirection, distance: Float, firstTime: Boolean) {
        val image = getComponent() ?: return
        // The first step of a run opens the undo step and keeps the start place for back.
        val first = isFirstTimeEvent()
        if (first) {
            setFirstTimeEvent(false)
            beginChange()
        }
        image.shiftComponent(direction, distance, first)
    }

    override fun onShiftEnd() {
        setFirstTimeEvent(true)
        commitChange()
    }

    override fun onBackPressed(): Boolean {
        getComponent()?.restoreSavedPosition()
        return true
    }

    override fun onClick(v: View) {
        if (v.id == IdResources.bottom_bar_apply_button) closeFragment()
    }

    private fun isFirstTimeEvent(): Boolean = requireArguments().getBoolean(KEY_FIRST_TIME_EVENT, true)

    private fun setFirstTimeEvent(value: Boolean) {
        requireArguments().putBoolean(KEY_FIRST_TIME_EVENT, value)
    }

    companion object {
        private const val KEY_FIRST_TIME_EVENT = "KEY_FIRST_TIME_EVENT"

        fun newInstance(): ImagePositioningOptionsFragment = ImagePositioningOptionsFragment().apply {
            arguments = Bundle()
        }
    }
}
