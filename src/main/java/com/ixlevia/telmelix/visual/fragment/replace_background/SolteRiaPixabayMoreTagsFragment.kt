/*
 * Shows the Pixabay tags held by a shared view model as a wrapping list and opens a tag screen
 * when one is tapped. onViewCreated sets the action bar title, then the click listener, then the
 * list layout, and only then starts observing. From that point each tag emission replaces the
 * whole list. A tap on the recent-tag entry or on a regular tag leads to the matching navigation
 * destination.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag
import com.ixlevia.telmelix.databinding.FragmentSolteRiaPixabayTagBinding
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import app.decor.StartSpacingDecoration
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.solteria.ObveLioTagItem
import app.solteria.ResourceTextItem
import by.kirich1409.viewbindingdelegate.viewBinding

class SolteRiaPixabayMoreTagsFragment : Fragment(R.layout.fragment_replace_background_pixabay_tag) {
    private val binding by viewBinding(FragmentSolteRiaPixabayTagBinding::bind)
    /**
     * Scoped to the activity, so this fragment reads the same tag list as other fragments of that
     * activity, and the list outlives this fragment's view.
     */
    private val viewModel: SolteRiaViewModel by activityViewModels {
        SolteRiaViewModelFactory(requireActivity())
    }

    private val adapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * The FastAdapter wraps the ItemAdapter above, so anything set into that ItemAdapter shows up
     * once the FastAdapter is attached to the RecyclerView.
     */
    private val fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(adapter)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar()
        setupClickListener()
        setupRecyclerView()
        observeTags()
    }

    private fun observeTags() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed and a recreated
        // view registers a fresh observer.
        viewModel.pixabayViewModel.tags.observe(viewLifecycleOwner) { tags ->
            // The recent tag gets its own item type; every other tag is shown as a tag item
            adapter.set(tags.map { tag ->
                when (tag) {
                    is ObveLioLocalTag.RecentTag -> ResourceTextItem()
                    else -> ObveLioTagItem(tag)
                }
            })
        }
    }

    private fun setupActionBar() {
        (requireActivity() as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.replace_background_more_tags)
    }

    private fun setupRecyclerView() {
        val offset = resources.getDimensionPixelSize(R.dimen.space_between_big)
        binding.recyclerView.apply {
            // With ROW direction, items fill a line starting from the left and wrap to the next
            // line when it is full.
            layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
            }
            // The whole list is replaced on each emission, so turning off the item animator stops
            // each update from being animated.
            itemAnimator = null
            addItemDecoration(StartSpacingDecoration(offset))
            adapter = fastAdapter
        }
    }

    private fun setupClickListener() {
        fastAdapter.onClickListener = { view, adapterItem, item, position ->
            onTagClick(view, adapterItem, item, position)
        }
    }

    private fun onTagClick(
        view: View?,
        adapterItem: IAdapter<*>,
        item: IItem<*>,
        position: Int
    ): Boolean {
        // Items of any other type cause no navigation.
        when (item) {
            is ResourceTextItem -> {
                findNavController().navigate(
                    SolteRiaMainFragmentDirections.toPixabayRecentTag()
                )
            }

            is ObveLioTagItem -> {
                // The tapped item's tag is passed as the destination's argument.
                findNavController().navigate(
                    SolteRiaMainFragmentDirections.toPixabayTag(item.obveLioTag)
                )
            }
        }

        // Returning false reports the click as not consumed, so FastAdapter goes on with its own
        // click handling.
        return false
    }
}
