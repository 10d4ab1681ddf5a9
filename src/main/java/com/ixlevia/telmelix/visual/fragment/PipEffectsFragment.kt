package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.effects.PipEffectStore
import app.items.PipEffectItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.PipEffectsViewModel
import com.ixlevia.telmelix.visual.viewmodel.PipEffectsViewModelState
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension

/**
 * The start panel of the PIP screen: the PIP effects of the open pack (all of them when none is
 * open), the buttons to the frames and background panels, the front image's flips and apply. Every
 * choice goes to the screen's PipEffectsViewModel, which the screen watches to draw the effect.
 */
class PipEffectsFragment : Fragment(R.layout.fragment_pip_effects) {
    private val pipViewModel: PipEffectsViewModel by activityViewModels()
    private val itemAdapter = ItemAdapter<PipEffectItem>()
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
            pipViewModel.isModeFrames = false
            pipViewModel.effectId = item.identifier.toInt()
            false
        }
        view.findViewById<View>(R.id.pip_frames_button).setOnClickListener {
            findNavController().navigate(FramesDirections.toFramesAction(pipViewModel.lastOpenedPack))
        }
        view.findViewById<View>(R.id.pip_background_button).setOnClickListener {
            findNavController().navigate(R.id.pipEffectBackgroundsFragment)
        }
        view.findViewById<View>(R.id.flip_horizontal_button).setOnClickListener {
            pipViewModel.imageFlipH = !pipViewModel.imageFlipH
        }
        view.findViewById<View>(R.id.flip_vertical_button).setOnClickListener {
            pipViewModel.imageFlipV = !pipViewModel.imageFlipV
        }
        // Saving goes through the purchase check: a free or bought pack moves the state on to SAVE.
        // Before an effect or frame is chosen there is nothing to save, and the screen closes.
        view.findViewById<View>(R.id.apply_button).setOnClickListener {
            pipViewModel.state = if (pipViewModel.hasEffectId) PipEffectsViewModelState.SHOW_PURCHASE_DIALOG
            else PipEffectsViewModelState.FINISH_NOTHING_TO_SAVE
        }
        // Back on this first panel asks whether to save the change or leave (closes with none chosen).
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                pipViewModel.state = if (pipViewModel.hasEffectId) PipEffectsViewModelState.ASK_TO_SAVE_OR_FINISH
                else PipEffectsViewModelState.FINISH_NOTHING_TO_SAVE
            }
        })
        pipViewModel.effectIdChanges.observe(viewLifecycleOwner) { effectId ->
            if (!pipViewModel.isModeFrames) markSelected(effectId)
        }
        onViewTypeSelected(if (pipViewModel.isModeFrames) -1 else pipViewModel.lastOpenedPack)
    }

    /** Shows the effects of a pack (-100: the favourites; -1 or an unknown pack: every effect). */
    fun onViewTypeSelected(viewType: Int) {
        val store = PipEffectStore.instance
        val effects = store.getItemsForPack(viewType).ifEmpty { store.getItemList() }
        if (viewType > 0) pipViewModel.lastOpenedPack = viewType
        itemAdapter.set(effects.map { PipEffectItem(it, false) })
        markSelected(if (pipViewModel.isModeFrames) null else pipViewModel.effectId)
    }

    private fun markSelected(effectId: Int?) {
        with(fastAdapter.getSelectExtension()) {
            deselect()
            selectByIdentifier((effectId ?: -1).toLong(), false, false)
        }
    }
}
