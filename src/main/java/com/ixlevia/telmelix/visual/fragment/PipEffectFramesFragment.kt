package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.effects.FrameIdTable
import app.items.LockableMiniatureItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.PipEffectsViewModel
import com.ixlevia.telmelix.visual.viewmodel.PipEffectsViewModelState
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension

/**
 * The frames panel of the PIP screen, opened on the pack named by its "arg_pack_id" argument
 * (FramesDirections): the frames of that pack, or every frame when the pack holds none. Picking one
 * puts the screen in frames mode with that frame (PipEffectsViewModel).
 */
class PipEffectFramesFragment : Fragment(R.layout.fragment_pip_effect_frames) {
    private val pipViewModel: PipEffectsViewModel by activityViewModels()
    private val itemAdapter = ItemAdapter<LockableMiniatureItem>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = fastAdapter
        }
        with(fastAdapter.getSelectExtension()) {
            isSelectable = true
            multiSelect = false
        }
        fastAdapter.onClickListener = { _, _, item, _ ->
            pipViewModel.isModeFrames = true
            pipViewModel.effectId = item.identifier.toInt()
            false
        }
        view.findViewById<View>(R.id.apply_button).setOnClickListener {
            pipViewModel.state = if (pipViewModel.hasEffectId) PipEffectsViewModelState.SHOW_PURCHASE_DIALOG
            else PipEffectsViewModelState.FINISH_NOTHING_TO_SAVE
        }
        pipViewModel.effectIdChanges.observe(viewLifecycleOwner) { frameId ->
            if (pipViewModel.isModeFrames) markSelected(frameId)
        }
        onViewTypeSelected(PipEffectFramesFragmentArgs.fromBundle(requireArguments()).argPackId)
    }

    /** Shows the frames of a pack (-1 or a pack without frames: every frame). */
    fun onViewTypeSelected(viewType: Int) {
        val table = FrameIdTable.getInstance()
        val frames = table.getItemsForPack(viewType).ifEmpty { table.getItemList() }
        if (viewType > 0) pipViewModel.lastOpenedPack = viewType
        itemAdapter.set(frames.map { LockableMiniatureItem(it) })
        if (pipViewModel.isModeFrames) markSelected(pipViewModel.effectId)
    }

    private fun markSelected(frameId: Int?) {
        with(fastAdapter.getSelectExtension()) {
            deselect()
            selectByIdentifier((frameId ?: -1).toLong(), false, false)
        }
    }
}
