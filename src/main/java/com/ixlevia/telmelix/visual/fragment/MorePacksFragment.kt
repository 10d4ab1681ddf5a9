/*
 * Shows the packs of the ExpressCreativity recommendation category as a grid of banners, reading
 * the category from a view model shared with the host activity. When the view is created, the
 * toolbar, back handling and grid are set up first. A coroutine then waits for the pack manager to
 * finish initializing before it fills the adapter. Tapping a banner logs a screen event and asks
 * the view model to show that pack's details.
 */
package com.ixlevia.telmelix.visual.fragment

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.recommendations.RecommendationCategory
import com.ixlevia.telmelix.databinding.FragmentMorePacksBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import app.decoration.GridSpacingDecoration
import app.items.PackBannerItem
import kotlinx.coroutines.launch
import by.kirich1409.viewbindingdelegate.viewBinding

class MorePacksFragment : Fragment(R.layout.fragment_more_packs) {

  /**
   * Scoped to the activity, so the category chosen on an earlier screen is still available here.
   */
  private val viewModel by activityViewModels<RecommendationsViewModel>()
  private val binding by viewBinding(FragmentMorePacksBinding::bind)
  /**
   * Lazy because resources can only be read once the fragment is attached; it is first read in
   * setupRecycler.
   */
  private val columnCount by lazyUnsynchronized { resolveColumnCount() }

  private val packItems = ItemAdapter<PackBannerItem>()
  private val packAdapter = FastAdapter.with(packItems)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupToolbar()
    setupMenu()
    setupRecycler()
    // Fill the list only once the pack store has finished loading
    viewLifecycleOwner.lifecycleScope.launch {
      AppCore.getPackManager<PackItem<*>, Any>().awaitInitialization()
      // Runs on the view lifecycle scope, so it never runs if the view is destroyed before
      // initialization finishes.
      loadExpressPacks()
    }
  }

  private fun setupToolbar() = with(binding.toolbar) {
    setTitle(R.string.more_packs)
    setNavigationIcon(com.ixlevia.telmelix.R.drawable.ic_back_button)
    (requireActivity() as AppCompatActivity).setSupportActionBar(this)
  }

  private fun setupMenu() {
    // Active only while resumed and removed with the view, so a recreated view does not leave an
    // extra provider behind.
    requireActivity().addMenuProvider(
      object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
          return when (menuItem.itemId) {
            // The toolbar's navigation icon reports this id because the toolbar was made the
            // support action bar.
            android.R.id.home -> {
              findNavController().navigateUp()
              true
            }

            else -> false
          }
        }
      },
      viewLifecycleOwner,
      Lifecycle.State.RESUMED
    )
  }

  private fun setupRecycler() = with(binding) {
    recyclerView.layoutManager = GridLayoutManager(recyclerView.context, columnCount)
    recyclerView.itemAnimator = null
    val spacing = recyclerView.resources.getDimensionPixelSize(
      com.ixlevia.telmelix.R.dimen.pack_banner_card_width
    )
    recyclerView.addItemDecoration(GridSpacingDecoration(spacing))
    recyclerView.adapter = packAdapter
  }

  /**
   * An integer resource, so the column count can differ by configuration qualifier.
   */
  private fun resolveColumnCount(): Int = resources.getInteger(R.integer.categories_list_size)

  private fun loadExpressPacks() {
    // Any other category, or none, returns here, leaving the grid empty and without a click
    // listener.
    val category = viewModel.category as? RecommendationCategory.ExpressCreativity ?: return
    packItems.set(category.allPacks.map { PackBannerItem(it) })
    // Returning false leaves the click unconsumed for FastAdapter's other handlers.
    packAdapter.onClickListener = { _, _, item, _ ->
      openPackDetails(item.getPackId())
      false
    }
  }

  private fun openPackDetails(packId: Int) {
    viewModel.logScreenEvent("pack", packId.toString())
    viewModel.emitAction(RecommendationsViewModel.Action.ShowPackDetails(packId))
  }
}
