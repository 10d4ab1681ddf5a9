/*
 * Builds the start screen's row of five fixed action buttons and keeps the base class's content
 * list in step with the remote config. onViewCreated sets up the button RecyclerView and pads
 * binding.recyclerView, then starts two observers: one on the config loader's loading state and
 * one on ConfigWorker content changes. Config reads happen both on loading-state emissions and on
 * every onResume. Each read hands tab 1's content list to the base class, through updateTabs or
 * applyRemoteConfig. Button taps are throttled through the base class's shared last-click time and
 * turned into MainMenuAction messages on the view model.
 */
package com.ixlevia.telmelix.visual.fragment.startscreen

import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.databinding.FragmentStartScreenHomeBinding
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.AppRemoteConfigLoader
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentsGrid
import com.ixlevia.telmelix.utils.config.worker.ConfigWorker
import com.ixlevia.telmelix.visual.viewmodel.MainMenuViewModel
import app.decor.EdgeSpacingDecoration
import app.items.StartScreenButtonItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import by.kirich1409.viewbindingdelegate.viewBinding

class StartScreenHomeFragment : BaseCategoriesStartScreenFragment(R.layout.fragment_start_screen_home) {
    private val binding by viewBinding(FragmentStartScreenHomeBinding::bind)
    /**
     * Holds only the start buttons; it is filled in createAdapter and its contents never change
     * after that.
     */
    private val startItems = ItemAdapter<StartScreenButtonItem>()

    private fun createAdapter(): FastAdapter<StartScreenButtonItem> {
        // set replaces whatever the adapter holds, so calling this again resets the five buttons
        // rather than appending copies.
        startItems.set(createStartItems())
        val adapter = FastAdapter.with(startItems)
        setItemClickListener(adapter)
        return adapter
    }

    /**
     * Item ids are resource ids that onItemClick switches on, so a new button needs a matching
     * branch there or its taps do nothing.
     */
    private fun createStartItems(): List<StartScreenButtonItem> {
        return listOf(
            StartScreenButtonItem(
                id = R.id.main_menu_browse,
                iconRes = R.drawable.ic_browse,
                textRes = R.string.browse,
                backgroundRes = R.color.main_menu_browse
            ),
            StartScreenButtonItem(
                id = R.id.main_menu_collage,
                iconRes = R.drawable.ic_collage,
                textRes = R.string.collages,
                backgroundRes = R.color.main_menu_collage
            ),
            StartScreenButtonItem(
                id = R.id.main_menu_empty_layer,
                iconRes = R.drawable.ic_empty_layer,
                textRes = R.string.empty,
                backgroundRes = R.color.main_menu_empty_layer
            ),
            StartScreenButtonItem(
                id = R.id.main_menu_add_ons,
                iconRes = R.drawable.ic_addons,
                textRes = R.string.plugins,
                backgroundRes = R.color.main_menu_add_ons
            ),
            StartScreenButtonItem(
                id = R.id.main_menu_camera,
                iconRes = R.drawable.ic_camera,
                textRes = R.string.camera,
                backgroundRes = R.color.main_menu_camera
            )
        )
    }

    private fun observeRemoteConfig() {
        // The cast throws ClassCastException if AppCore returns another implementation; observing
        // with viewLifecycleOwner drops the observer when the view is destroyed.
        val templates = AppCore.getTemplates() as AppRemoteConfigLoader
        templates.getLoadingState().observe(viewLifecycleOwner) {
            onRemoteConfigChanged(it)
        }
    }

    private fun onRemoteConfigChanged(enabled: Boolean) {
        // Each loading-state emission triggers a fresh config read; the coroutine is cancelled
        // with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            val templates = AppCore.getTemplates()
            // An outdated config is fetched on the main thread, a current one on Dispatchers.IO; a
            // null or non-AppRemoteConfig result ends the coroutine with no update.
            val config = if (templates.isOutdated()) {
                templates.getConfig(false)
            } else {
                withContext(Dispatchers.IO) {
                    templates.getConfig(false)
                }
            } as? AppRemoteConfig ?: return@launch

            updateTabs(config.getTab1().getContentList())
        }
    }

    private fun observeTabContentChanges() {
        ConfigWorker.observeContentChanges(requireContext(), viewLifecycleOwner) {
            // при изменении контента конфига обновить блоки инструментов в стартовом меню
            notifyInstrumentsGridChanged()
        }
    }

    private fun notifyInstrumentsGridChanged() {
        // Uses the list index as the adapter position and notifies each grid item separately,
        // leaving other content items untouched.
        for ((index, content) in getAdapter().getContents().withIndex()) {
            if (content is ConfigTabContentInstrumentsGrid) {
                getAdapter().notifyItemChanged(index)
            }
        }
    }

    private fun setItemClickListener(adapter: FastAdapter<StartScreenButtonItem>) {
        // Returning false leaves the click unconsumed by FastAdapter.
        adapter.onClickListener = { view, _, item, _ ->
            onItemClick(view, item)
            false
        }
    }

    private fun onItemClick(view: View?, item: StartScreenButtonItem) {
        // The last-click time is stored only for accepted taps. With a 300 ms timeout, a tap 200
        // ms after an accepted one is dropped, and the window is not extended by it.
        if (System.currentTimeMillis() - getLastClickTime() > ViewConfiguration.getDoubleTapTimeout()) {
            setLastClickTime(System.currentTimeMillis())
            // identifier is a Long holding the resource id set in createStartItems; ids with no
            // branch are ignored.
            when (item.identifier.toInt()) {
                R.id.main_menu_add_ons -> getViewModel().sendAction(MainMenuViewModel.MainMenuAction.AddOns())
                R.id.main_menu_browse -> getViewModel().sendAction(MainMenuViewModel.MainMenuAction.Browse())
                R.id.main_menu_camera -> getViewModel().sendAction(MainMenuViewModel.MainMenuAction.Camera())
                R.id.main_menu_collage -> getViewModel().sendAction(MainMenuViewModel.MainMenuAction.CollageOptions)
                R.id.main_menu_empty_layer -> getViewModel().sendAction(MainMenuViewModel.MainMenuAction.EmptyLayer())
            }
        }
    }

    private fun setupRecyclerView() {
        val defaultHorizontalSpacing = resources.getDimensionPixelSize(R.dimen.card_default_spacing)
        val rightOuterSpacing = resources.getDimensionPixelSize(R.dimen.card_default_spacing_additional)
        val gridTopSpacing = resources.getDimensionPixelSize(R.dimen.footer_item_spacing)
        binding.buttonsRecyclerView.apply {
            adapter = createAdapter()
            // Runs once per view from onViewCreated; a second call would stack another decoration
            // and double the spacing.
            addItemDecoration(
                EdgeSpacingDecoration(
                    defaultSpacingStartEnd = defaultHorizontalSpacing,
                    firstLastSpacingStartEnd = rightOuterSpacing,
                    defaultSpacingTop = gridTopSpacing
                )
            )
        }
    }

    private fun updateAds() {
        viewLifecycleOwner.lifecycleScope.launch {
            val templates = AppCore.getTemplates()
            // Same read path as onRemoteConfigChanged, but the list goes to applyRemoteConfig
            // instead of updateTabs.
            val config = if (templates.isOutdated()) {
                templates.getConfig(false)
            } else {
                withContext(Dispatchers.IO) {
                    templates.getConfig(false)
                }
            } as? AppRemoteConfig ?: return@launch

            applyRemoteConfig(config.getTab1().getContentList())
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats on every resume, so returning to this screen re-reads the config.
        updateAds()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the observers below, so the button list is in place before config data
        // arrives.
        setupRecyclerView()
        val recyclerSecondPadding = resources.getDimensionPixelSize(R.dimen.footer_sticky_container_height)
        binding.recyclerView.applyRecyclerPadding(bottom = recyclerSecondPadding)
        requireActivity().addMenuProvider(this)
        // LiveData delivers its current value once the view lifecycle starts, so the first config
        // read does not wait for a change.
        observeRemoteConfig()
        observeTabContentChanges()
    }
}
