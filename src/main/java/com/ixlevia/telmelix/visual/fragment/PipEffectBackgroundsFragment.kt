package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MiniaturePreviewItemE
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.viewmodel.PipEffectsViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import listeners.FragmentCallbackC

/**
 * The background panel of the PIP screen: the textures behind the front image, their flips, and
 * the blur of the background, whose scroll bar reports to the screen (FragmentCallbackC). The
 * texture and flips go to the screen's PipEffectsViewModel.
 */
class PipEffectBackgroundsFragment : Fragment(R.layout.fragment_pip_effect_backgrounds) {
    private val pipViewModel: PipEffectsViewModel by activityViewModels()
    private val itemAdapter = ItemAdapter<MiniaturePreviewItemE>()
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
            pipViewModel.backgroundTextureId = item.identifier.toInt()
            false
        }
        view.findViewById<View>(R.id.flip_horizontal_button).setOnClickListener {
            pipViewModel.backgroundTextureFlipH = !pipViewModel.backgroundTextureFlipH
        }
        view.findViewById<View>(R.id.flip_vertical_button).setOnClickListener {
            pipViewModel.backgroundTextureFlipV = !pipViewModel.backgroundTextureFlipV
        }
        view.findViewById<CustomScrollBar>(R.id.blur_scroll_bar).apply {
            setProgress(pipViewModel.blurProgress)
            setOnProgressChangeListener(activity as? FragmentCallbackC)
        }
        pipViewModel.backgroundTextureIdChanges.observe(viewLifecycleOwner) { textureId -> markSelected(textureId) }
        onViewTypeSelected(-1)
    }

    /** Shows the textures of a pack (-100: the favourites; -1 or an unknown pack: every texture). */
    fun onViewTypeSelected(viewType: Int) {
        val repository = TextureRepository.getInstance()
        val textures = when {
            viewType == -100 -> repository.favorites
            viewType > 0 -> repository.getItemsOfPack(viewType)
            else -> null
        }?.takeIf { it.isNotEmpty() } ?: repository.getSortedTextures(true, false)
        itemAdapter.set(textures.map { MiniaturePreviewItemE(it) })
        markSelected(pipViewModel.backgroundTextureId)
    }

    private fun markSelected(textureId: Int?) {
        with(fastAdapter.getSelectExtension()) {
            deselect()
            selectByIdentifier((textureId ?: -1).toLong(), false, false)
        }
    }
}
