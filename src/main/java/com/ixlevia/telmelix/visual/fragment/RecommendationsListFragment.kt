package com.ixlevia.telmelix.visual.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.recommendations.RecommendationCategory
import com.ixlevia.telmelix.databinding.FragmentRecommendationsListBinding
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.main.InstrumentSelectionListener
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.config.content.ConfigTabContent
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentListWithBanners
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentWithBanner
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentsGrid
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.decor.LinearSpacingDecoration
import app.instrument.InstrumentListener
import app.items.ImagePathItem
import app.items.InstrumentListItem
import app.items.InstrumentListItem2
import app.items.InstrumentWithBannerItem
import app.items.InstrumentsGridItem
import app.items.PresetListItem
import app.items.SectionHeaderListItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.presets.PresetOverlayHighlighter
import by.kirich1409.viewbindingdelegate.viewBinding

/**
 * Dialog fragment that lists recommendation rows under a single title row. Its data comes from a
 * view model shared with the host activity, and every click is turned into a view model action.
 * Adapters live as long as the fragment, while the binding, recycler helper, observers and menu
 * provider are tied to each view.
 */
class RecommendationsListFragment : DialogFragment(R.layout.fragment_recommendations_list) {
    private val binding by viewBinding(FragmentRecommendationsListBinding::bind)

    /**
     * Scoped to the activity, so this fragment sees the same category, bitmap and action streams
     * as the activity and any sibling fragments.
     */
    private val viewModel: RecommendationsViewModel by activityViewModels()

    private val titleAdapter = ItemAdapter<ImagePathItem>()
    private val contentAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * The combined adapter places every title item before every content item, so content index i
     * sits at global position i plus the title count.
     */
    private val concatAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> =
        FastAdapter.with(listOf(titleAdapter, contentAdapter))

    /**
     * Created again for each view in onViewCreated; only touched from main-thread lifecycle and
     * LiveData callbacks.
     */
    private lateinit var recyclerHelper: PresetOverlayHighlighter

    /**
     * Click handlers are kept as fields so that each rebuild of the list passes the same listener
     * instances to the new items.
     */
    private val onPresetsMoreClick = View.OnClickListener { view -> onPresetsMoreClick(view) }
    private val onPresetClick = { name: String -> onPresetClick(name) }
    private val onInstrumentClick = InstrumentSelectionListener { instrument -> onInstrumentClick(instrument) }
    private val onBannerListInstrumentClick = InstrumentListener { instrument, bannerId ->
        onBannerListInstrumentClick(instrument, bannerId)
    }
    private val onBannerInstrumentClick = InstrumentListener { instrument, bannerId ->
        onBannerInstrumentClick(instrument, bannerId)
    }
    private val onPacksMoreClick = View.OnClickListener { view -> onPacksMoreClick(view) }
    private val onPackClick = { packId: Int -> onPackClick(packId) }

    private fun setupMenuProvider() {
        // Registered against viewLifecycleOwner with State.CREATED, so the provider is removed
        // when the view is destroyed and is added again on the next onViewCreated.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    // Clears the menu before inflating, so only this provider's items are shown
                    // while the fragment's view exists.
                    menu.clear()
                    menuInflater.inflate(R.menu.save_redo_undo_menu_scroll, menu)
                }

                override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
                    // Logs the edit, opens MainMenuActivity and finishes the host activity. It
                    // returns true, so the selection is not passed on to other handlers.
                    R.id.save_image -> {
                        viewModel.logEditEvent()
                        startActivity(Intent(requireContext(), MainMenuActivity::class.java))
                        requireActivity().finish()
                        true
                    }
                    R.id.menu_redo -> {
                        viewModel.redo()
                        true
                    }
                    R.id.menu_undo -> {
                        viewModel.undo()
                        true
                    }
                    else -> false
                }

                // Runs again after invalidateOptionsMenu, which onTitleChanged calls after each
                // new operation preview, so undo and redo stay in step with the view model's
                // history.
                override fun onPrepareMenu(menu: Menu) {
                    with(menu) {
                        findItem(R.id.menu_undo).isEnabled = viewModel.canUndo()
                        findItem(R.id.menu_redo).isEnabled = viewModel.canRedo()
                    }
                }
            },
            viewLifecycleOwner,
            Lifecycle.State.CREATED,
        )
    }

    /**
     * Rows come out in a fixed order for ExpressCreativity: presets, then instruments, then packs,
     * and a row is left out when its list is empty. With presets and packs but no instruments, the
     * result has two items. Empty yields an empty list, so setNewList clears the content.
     */
    private fun buildCategoryItems(
        category: RecommendationCategory,
        originalBitmap: Bitmap?,
    ): List<IItem<out RecyclerView.ViewHolder>> {
        val contentItems = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        when (category) {
            is RecommendationCategory.ExpressCreativity -> {
                if (category.mainPresets.isNotEmpty()) {
                    contentItems.add(
                        PresetListItem(
                            category.mainPresets,
                            originalBitmap,
                            recyclerHelper,
                            onPresetClick,
                            onPresetsMoreClick,
                        ),
                    )
                }

                if (category.instruments.isNotEmpty()) {
                    contentItems.add(
                        InstrumentListItem2(
                            requireContext().getString(R.string.instruments_title),
                            category.instruments,
                            onInstrumentClick,
                        ),
                    )
                }

                if (category.mainPacks.isNotEmpty()) {
                    contentItems.add(SectionHeaderListItem(category.mainPacks, onPackClick, onPacksMoreClick))
                }
            }
            is RecommendationCategory.ImprovePhoto -> contentItems.addAll(buildContentItems(category.content))
            is RecommendationCategory.AiTools -> contentItems.addAll(buildContentItems(category.content))
            is RecommendationCategory.Transform -> contentItems.addAll(buildContentItems(category.content))
            RecommendationCategory.Empty -> Unit
        }
        return contentItems
    }

    /**
     * Maps each config entry to one row and keeps the input order. Entries of any other type map
     * to null and are dropped by filterNotNull. For example, [grid, unknown, banner] gives two
     * items: a grid item and a banner item.
     */
    private fun buildContentItems(content: List<ConfigTabContent>): List<IItem<out RecyclerView.ViewHolder>> {
        val contentItems = mutableListOf<IItem<out RecyclerView.ViewHolder>?>()
        content.forEach { contentFeature ->
            val item = when (contentFeature) {
                is ConfigTabContentInstrumentsGrid -> InstrumentsGridItem(contentFeature, onInstrumentClick)
                is ConfigTabContentInstrumentListWithBanners -> InstrumentListItem(contentFeature, onBannerListInstrumentClick)
                is ConfigTabContentInstrumentWithBanner -> InstrumentWithBannerItem(contentFeature, onBannerInstrumentClick)
                else -> null
            }
            contentItems.add(item)
        }

        return contentItems.filterNotNull()
    }

    private fun observeViewModel() {
        // Null categories are filtered out, which is what makes the non-null assertion in the
        // observer hold.
        FilteredLiveData(viewModel.categoryStream) { category -> category != null }
            .observe(viewLifecycleOwner) { category -> onCategoryChanged(category!!) }
        // Only a non-null bitmap reaches onBitmapChanged, even though its parameter is nullable.
        FilteredLiveData(viewModel.originalBitmapStream) { bitmap -> bitmap != null }
            .observe(viewLifecycleOwner) { bitmap -> onBitmapChanged(bitmap) }

        viewModel.lastOperationPreviewPathStream.observe(viewLifecycleOwner) { title -> onTitleChanged(title!!) }
        // The type predicate sits in the inner wrapper and consume() in the outer one. A
        // scroll-to-top event therefore gets its consume() call only after the type check passes,
        // and a value whose consume() returns false is not handled.
        FilteredLiveData(
            FilteredLiveData(viewModel.actionStream) { event -> isScrollToTopEvent(event) },
        ) { event -> isEventHandled(event) }
            .observe(viewLifecycleOwner) { event -> onScrollEvent(event) }
    }

    private fun onCategoryChanged(category: RecommendationCategory) {
        // Reads the bitmap held by the view model at build time rather than waiting on the stream.
        // This lets the list appear before the bitmap arrives.
        val items = buildCategoryItems(category, viewModel.previewBitmap)
        contentAdapter.setNewList(items)
    }

    /**
     * Rebinds only preset rows that were built without a bitmap, passing the bitmap as a change
     * payload. The item's own field stays null. For example, with one title item and a preset row
     * at content index 0, the notified position is 1.
     */
    private fun onBitmapChanged(bitmap: Bitmap?) {
        contentAdapter.itemList.items.forEachIndexed { index, item ->
            if (item is PresetListItem && item.originalBitmap == null) {
                // Positions in the combined adapter come after the title items
                val titleAdapterSize = titleAdapter.itemList.size()
                concatAdapter.notifyAdapterItemChanged(index + titleAdapterSize, bitmap)
            }
        }
    }

    private fun onTitleChanged(title: String) {
        // Replaces the whole title adapter with one item, so the title count used in
        // onBitmapChanged is 0 or 1.
        titleAdapter.set(listOf(ImagePathItem(title)))
        requireActivity().invalidateOptionsMenu()
    }

    private fun isScrollToTopEvent(event: ConsumableValue<RecommendationsViewModel.Action>): Boolean {
        return event.content is RecommendationsViewModel.Action.ScrollListToTop
    }

    private fun isEventHandled(event: ConsumableValue<RecommendationsViewModel.Action>): Boolean {
        return event.consume()
    }

    private fun onScrollEvent(event: ConsumableValue<RecommendationsViewModel.Action>) {
        val action = event.content
        if (action is RecommendationsViewModel.Action.ScrollListToTop) {
            // The help hint is started before scrolling, and it shows at most once per
            // installation because showHelp clears its flag.
            showHelp()
            // Position 0 is the title item whenever a title has been set.
            binding.recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Every click handler follows the same two steps: log a screen event with a label and an
     * identifier, then emit the matching action to the view model.
     */
    private fun onInstrumentClick(instrument: InstrumentInfo) {
        viewModel.logScreenEvent("grid instrument", instrument.name)
        viewModel.emitAction(RecommendationsViewModel.Action.OpenInstrument(instrument))
    }

    private fun onBannerInstrumentClick(instrument: InstrumentInfo, bannerId: String?) {
        // The banner id may be null; it is passed unchanged to the log call.
        viewModel.logScreenEventWithBanner("long banner instrument", instrument.name, bannerId)
        viewModel.emitAction(RecommendationsViewModel.Action.OpenInstrument(instrument))
    }

    private fun onBannerListInstrumentClick(instrument: InstrumentInfo, bannerId: String?) {
        viewModel.logScreenEventWithBanner("long banner list instrument", instrument.name, bannerId)
        viewModel.emitAction(RecommendationsViewModel.Action.OpenInstrument(instrument))
    }

    private fun onPackClick(packId: Int) {
        viewModel.logScreenEvent("pack", packId.toString())
        viewModel.emitAction(RecommendationsViewModel.Action.ShowPackDetails(packId))
    }

    /**
     * The clicked view is unused; the parameter exists only to fit View.OnClickListener.
     */
    private fun onPacksMoreClick(@Suppress("UNUSED_PARAMETER") v: View) {
        viewModel.logScreenEvent("packs", "more")
        viewModel.emitAction(RecommendationsViewModel.Action.ShowPacksScreen)
    }

    private fun onPresetClick(name: String) {
        viewModel.logScreenEvent("preset", name)
        viewModel.emitAction(RecommendationsViewModel.Action.ShowPresetDetails(name))
    }

    private fun onPresetsMoreClick(@Suppress("UNUSED_PARAMETER") v: View) {
        viewModel.logScreenEvent("presets", "more")
        viewModel.emitAction(RecommendationsViewModel.Action.ShowPresetsScreen)
    }

    private fun setupRecyclerView() {
        // The adapter belongs to the fragment and outlives each view, so it is detached when the
        // view is destroyed. Otherwise it would stay attached to a RecyclerView that no longer
        // exists.
        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    binding.recyclerView.adapter = null
                }
            },
        )

        // The two pixel sizes come from dimension resources and go to the list-wide spacing
        // decoration, with zero as the other two arguments.
        val topPadding = resources.getDimensionPixelSize(R.dimen.recommendations_main_list_spacing_top)
        val bottomPadding = resources.getDimensionPixelSize(R.dimen.recommendations_main_list_spacing_bottom)
        binding.recyclerView.addItemDecoration(LinearSpacingDecoration(0, topPadding, 0, bottomPadding))
    }

    private fun setupAdapter() {
        binding.recyclerView.adapter = concatAdapter
    }

    private fun setupToolbar() {
        // The toolbar is set as the support action bar, so the menu provider's items appear in
        // this toolbar.
        binding.toolbar.setTitle(R.string.recommendations)
        (requireActivity() as AppCompatActivity).setSupportActionBar(binding.toolbar)
    }

    private fun showHelp() {
        // The flag defaults to true and is written false before the delayed show is launched. If
        // the view is destroyed during the delay, the coroutine in the view's lifecycleScope is
        // cancelled and the hint is not shown at a later time.
        if (AppCore.getPreferences().getBooleanWithDefault(RecommendationsListFragment.Companion.KEY_HELP, true)) {
            AppCore.getPreferences().putBoolean(RecommendationsListFragment.Companion.KEY_HELP, false)
            viewLifecycleOwner.lifecycleScope.launch {
                // delay takes milliseconds, so the hint is shown 250 ms after the scroll event.
                delay(RecommendationsListFragment.Companion.SHOW_HELP_DELAY)
                MaterialIntroView.show(
                    this@RecommendationsListFragment,
                    binding.toolbar.findViewById(R.id.save_image),
                    R.string.recommendations_next_btn_tip,
                    null,
                )
            }
        }
    }

    /**
     * Called from onViewCreated because binding.recyclerView exists only once the view is created.
     * The first use is in onResume or while building category items, both after onViewCreated.
     */
    private fun createRecyclerHelper() = PresetOverlayHighlighter(binding.recyclerView, true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // with the app-wide theme id.
        setStyle(STYLE_NO_TITLE, AppCore.getThemeId())
    }

    override fun onPause() {
        super.onPause()
        // Pauses and resumes the highlighter with the fragment. Because this happens in onPause
        // and onResume, the helper already exists by then, since it is created in onViewCreated.
        recyclerHelper.setPaused(true)
    }

    override fun onResume() {
        super.onResume()
        recyclerHelper.setPaused(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. The toolbar must be the action bar before the menu provider is
        // added, and recyclerHelper must exist before observers can build category items. The
        // adapter is also attached before observers start delivering values.
        setupToolbar()
        setupMenuProvider()
        setupRecyclerView()
        recyclerHelper = createRecyclerHelper()
        setupAdapter()
        observeViewModel()
    }

    companion object {
        /**
         * Preferences key for the one-time hint on the next button.
         */
        private const val KEY_HELP = "SHOW_RECOMMENDATIONS_NEXT_BUTTON_HELP"

        /**
         * Delay in milliseconds before the hint is shown.
         */
        private const val SHOW_HELP_DELAY = 250L
    }
}
