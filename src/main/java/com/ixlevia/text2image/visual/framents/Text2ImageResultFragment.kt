/*
 * Shows the text-to-image results screen and wires it to the Text2ImageViewModel and
 * RemixViewModel, which are shared with the host activity. The results LiveData fills a vertical
 * list of UpscaleResultItem rows. The view model's selection drives which row is highlighted and
 * whether the result action in the main menu is enabled. One-shot events from the view model open
 * the remix screen, show error dialogs or toasts, or leave the screen. Every exit path (close menu
 * item, back press, failed generation) goes through exitResultScreen, so the view model always
 * hears about the close before navigation. The setup order in onViewCreated matters: the main menu
 * adapter must exist before results are observed.
 */
package com.ixlevia.text2image.visual.framents

import app.pager.MainMenuAdapter
import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.SpacingItemDecoration
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.text2image.databinding.Text2ImageResultFragmentBinding
import com.ixlevia.text2image.exception.NoCreditsLeftException
import com.ixlevia.text2image.visual.viewmodels.RemixAction
import com.ixlevia.text2image.visual.viewmodels.RemixViewModel
import com.ixlevia.text2image.visual.viewmodels.Text2ImageUpscaleResult
import com.ixlevia.text2image.visual.viewmodels.Text2ImageViewModel
import com.mikepenz.fastadapter.FastAdapter
import app.decoration.SpacingItemDecoration as TiledSpacingItemDecoration
import app.text2image.items.UpscaleResultItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.bitmap.isGone
import resources.DimenResIds
import resources.ErrorMessages
import app.resources4.LayoutResIds
import app.resources4.LayoutResources
import app.resources4.ResourceIds
import app.resources4.StringResIds
import retrofit2.HttpException
import com.mikepenz.fastadapter.select.getSelectExtension
import by.kirich1409.viewbindingdelegate.viewBinding

class Text2ImageResultFragment :
    Fragment(LayoutResources.resultFragment) {

    private val binding by viewBinding(Text2ImageResultFragmentBinding::bind)
    /**
     * Both view models are scoped to the activity, so selection, results and remix output outlive
     * this fragment's view and are shared with the remix screen.
     */
    private val viewModel: Text2ImageViewModel by activityViewModels()
    private val remixViewModel: RemixViewModel by activityViewModels()

    /**
     * Backing list for resultsAdapter; it is replaced wholesale on every results emission.
     */
    private val resultItems = ItemAdapter<UpscaleResultItem>()
    private val resultsAdapter = FastAdapter.with(resultItems)

    /**
     * Assigned only in createMainMenuAdapter; updateMainMenu reads it, so setupMainMenuRecycler
     * must run before any results or clicks arrive.
     */
    private lateinit var mainMenuAdapter: MainMenuAdapter

    private fun createMainMenuAdapter(): RecyclerView.Adapter<*> {
        val storage = AppCore.getStorage()
        mainMenuAdapter = MainMenuAdapter(
            requireContext(),
            storage.getMenuItems(viewModel.getMainMenuType())
        )
        // The menu type comes from the view model, and clicks are forwarded as an int id.
        // Returning false leaves the menu's own selection state untouched.
        mainMenuAdapter.setSelectionListener { _, _, _, id ->
            viewModel.onMainMenuItemClick(id.toInt())
            false
        }
        return mainMenuAdapter
    }

    private fun exitResultScreen() {
        // The view model is told first, so its state is updated even though navigation leaves this
        // screen.
        viewModel.onResultScreenClosed()
        findNavController().popBackStack()
    }

    private fun observeEvents() {
        // Only events whose consume() passes the filter reach the observer. This keeps an
        // already-handled event from firing again when the view is recreated and re-subscribes.
        FilteredLiveData(viewModel.getEvents()) { it.consume() }.observe(
            viewLifecycleOwner,
            Observer { event ->
                when (val action = event.content) {
                    is RemixAction.Closed, is RemixAction.Cancelled -> exitResultScreen()

                    is RemixAction.OpenRemix -> {
                        // The original image is preferred over the upscaled one. If the selected
                        // result has neither, the observer returns without navigating.
                        val image = viewModel.getSelectedResult()?.imagePath
                            ?: viewModel.getSelectedResult()?.upScaledPath ?: return@Observer
                        // Falls back to the current prompt when the selected result has none of
                        // its own.
                        val prompt = viewModel.getSelectedResult()?.prompt ?: viewModel.getPrompt()
                        // Clears any earlier remix state before the remix screen opens with the
                        // new image and prompt.
                        remixViewModel.reset()
                        findNavController().navigate(
                            Text2ImageResultFragmentDirections
                                .actionResultToRemix(image, prompt)
                        )
                    }

                    is RemixAction.GenerationError -> {
                        val e = action.error
                        // Branch order decides which message wins. For example, a "timeout"
                        // message while offline shows the no-internet dialog, because connectivity
                        // is checked first. Generation failures pass true, so dismissing the
                        // dialog also leaves the screen.
                        when {
                            // Running out of credits leaves the screen at once, with no dialog.
                            e is NoCreditsLeftException -> exitResultScreen()

                            e.message?.contains("invalid_prompts") == true ->
                                showErrorDialog(ErrorMessages.invalidPrompts, true)

                            !ResourceUtils.hasInternetConnection(AppCore.getAppContext()) ->
                                showErrorDialog(ErrorMessages.noInternet, true)

                            e.message?.contains("timeout") == true ->
                                showErrorDialog(ErrorMessages.timeout, true)

                            // This HttpException case is swallowed with no dialog.
                            e is HttpException && e.isGone() -> Unit

                            else -> showErrorDialog(ErrorMessages.genericError, true)
                        }
                    }

                    is RemixAction.UpscaleError -> {
                        val e = action.error
                        // Upscale failures pass false, so the user stays on the results screen
                        // after dismissing the dialog. Unlike generation errors, there is no
                        // credits or invalid-prompt branch.
                        when {
                            !ResourceUtils.hasInternetConnection(AppCore.getAppContext()) ->
                                showErrorDialog(ErrorMessages.noInternet, false)

                            e.message?.contains("timeout") == true ->
                                showErrorDialog(ErrorMessages.timeout, false)

                            e is HttpException && e.isGone() -> Unit

                            else -> showErrorDialog(ErrorMessages.genericError, false)
                        }
                    }

                    is RemixAction.ShowMessage -> {
                        // Marks the message as shown before displaying the toast.
                        viewModel.onMessageShown()
                        val act = requireActivity()
                        AppToast.show(act, ErrorMessages.infoMessage)
                    }

                    else -> Unit
                }
            }
        )
    }

    private fun observeResults() {
        viewModel.getResults().observe(
            viewLifecycleOwner,
            Observer { list ->
                val carousel = binding.recyclerSecond
                // Setting height to 0 under ConstraintLayout means match-constraints, so the list
                // stretches to its constraints instead of wrapping.
                val lp = carousel.layoutParams as ConstraintLayout.LayoutParams

                // Stretch the list when it holds several results or one taller than the visible area
                lp.height = when {
                    // An empty list wraps. Two or more results always stretch. A single result
                    // stretches only if its height reaches the visible rect. Example: height 900
                    // against a visible height of 700 gives 0; height 500 gives WRAP_CONTENT.
                    list.size <= 1 -> {
                        if (list.isEmpty()) ViewGroup.LayoutParams.WRAP_CONTENT
                        else {
                            val visible = Rect()
                            carousel.getLocalVisibleRect(visible)
                            if (list.last().height >= visible.height())
                                0 else ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                    else -> 0
                }

                resultItems.set(list.map { UpscaleResultItem(it) })

                val current = viewModel.getSelectedResult()
                // indexOf relies on equality and yields -1 when nothing is selected or the
                // selected result is not in the new list.
                val index   = list.indexOf(current)
                val selHelper = resultsAdapter.getSelectExtension()
                selHelper.select(index)
                // The menu is refreshed from the view model's selection, not from the index, so it
                // stays in sync even when the index is -1.
                viewModel.getSelectedResult()?.let { updateMainMenu(it) }

                // Notified after the selection is set, so the rebound rows show the current
                // highlight.
                resultsAdapter.notifyAdapterDataSetChanged()

                // Scrolls to the selection when idle, or while processing only if the view model
                // asked for it, so a running job does not keep pulling the list.
                if (!viewModel.isProcessing() || viewModel.isScrollRequested()) {
                    carousel.scrollToPosition(index)
                }

                binding.actionButtons.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            }
        )
    }

    private fun observeRemixResults() {
        remixViewModel.getItems().observe(
            viewLifecycleOwner,
            Observer { items ->
                if (items.isNotEmpty()) {
                    // Only the newest remix item is applied. Clearing afterwards stops the same
                    // result from being applied again when the observer re-attaches.
                    viewModel.applyRemixResult(items.last())
                    remixViewModel.clearItems()
                }
            }
        )
    }

    private fun setupMainMenuRecycler() {
        val rv = binding.recyclerFirst

        // Vertical in landscape and horizontal in portrait, to match where the menu sits in each
        // orientation.
        rv.layoutManager = LinearLayoutManager(
            requireContext(),
            if (AppCore.isLandscape()) RecyclerView.VERTICAL
            else RecyclerView.HORIZONTAL,
            /* reverseLayout = */ false
        )
        val spacing = rv.resources.getDimension(DimenResIds.spacing)
        rv.addItemDecoration(SpacingItemDecoration(spacing))
        rv.adapter = createMainMenuAdapter()
        rv.itemAnimator = null
    }

    private fun setupResultsRecycler() {
        val carousel = binding.recyclerSecond
        carousel.layoutManager = LinearLayoutManager(requireContext())

        carousel.itemAnimator = null

        carousel.adapter = resultsAdapter

        carousel.addItemDecoration(
            TiledSpacingItemDecoration(carousel.resources.getDimensionPixelSize(DimenResIds.itemSpacing), 1, true)
        )
        carousel.addItemDecoration(
            object : MaterialDividerItemDecoration(
                requireContext(),
                MaterialDividerItemDecoration.VERTICAL
            ) {
                // A divider is drawn only after odd positions, for example 1, 3 and 5, not after
                // every row.
                override fun shouldDrawDivider(position: Int, parent: RecyclerView.Adapter<*>?): Boolean {
                    return position % 2 != 0
                }
            }.apply {
                setDividerInsetStart(
                    requireContext().resources.getDimensionPixelSize(DimenResIds.dividerInset)
                )
                setDividerColor(
                    MaterialColors.getColor(binding.recyclerSecond, LayoutResIds.resultDividerColor)
                )
            }
        )
    }

    private fun setupSelection() {
        resultsAdapter.getSelectExtension().apply {
            // Single selection is used, and selecting updates the affected items so the highlight
            // redraws.
            multiSelect = false
            isSelectable = true
            selectWithItemUpdate = true
        }
        resultsAdapter.onClickListener = { _, _, item, position ->
            if (item.result.imagePath != null || item.result.upScaledPath != null) {
                viewModel.selectResult(item.result)
                val selHelper = resultsAdapter.getSelectExtension()
                selHelper.select(position)
                updateMainMenu(item.result)
            }
            true
        }
    }

    private fun observeTitle() {
        val toolbar = requireActivity().findViewById<Toolbar>(ResourceIds.toolbar)
        viewModel.getTitle().observe(viewLifecycleOwner, Observer { toolbar.title = it })
    }

    /**
     * When exitScreen is true, dismissing the dialog in any way also closes the results screen.
     */
    private fun showErrorDialog(message: Int, exitScreen: Boolean) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(ErrorMessages.dialogTitle)
            .setMessageId(message)
            .setPositiveTextId(ErrorMessages.dialogButton)
            .build()
            .setOnDismissListener { if (exitScreen) exitResultScreen() }
            .show(requireActivity())
    }

    private fun updateMainMenu(result: Text2ImageUpscaleResult) {
        // The result action is enabled only when the result has a response id, at least one image
        // path, and is not flagged as inappropriate. Every other case disables it.
        if (result.responseId.isNotEmpty() && (result.imagePath != null || result.upScaledPath != null)) {
            if (result.isFlaggedAsInappropriate) {
                mainMenuAdapter.removeItemById(ResourceIds.resultActionItem)
            } else {
                mainMenuAdapter.restoreItem(ResourceIds.resultActionItem)
            }
        } else {
            mainMenuAdapter.removeItemById(ResourceIds.resultActionItem)
        }
    }

    private fun setupMenuProvider() {
        val activity = requireActivity()
        // Bound to viewLifecycleOwner, so the toolbar items are removed when this fragment's view
        // is destroyed.
        activity.addMenuProvider(
            object : MenuProvider {

                override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
                    inflater.inflate(StringResIds.text2ImageResult, menu)
                }

                override fun onMenuItemSelected(item: MenuItem): Boolean {
                    // Only the close item is handled. Returning false for any other item lets
                    // other providers process it.
                    when (item.itemId) {
                        ResourceIds.closeItem -> {
                            viewModel.onCloseSelected()
                            exitResultScreen()
                        }
                        else -> return false
                    }
                    return true
                }
            },
            viewLifecycleOwner
        )
    }

    private fun setupBackHandler() {
        // Tied to the fragment's view lifecycle, so while it is active, back always goes through
        // exitResultScreen instead of plain navigation.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            exitResultScreen()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        observeTitle()
        // The results recycler and selection are set up before the menu recycler. The menu
        // recycler is set up before observeResults, which calls updateMainMenu on the lateinit
        // adapter.
        setupResultsRecycler()
        setupSelection()
        setupMainMenuRecycler()
        observeEvents()
        observeResults()
        observeRemixResults()
        setupMenuProvider()
        setupBackHandler()
    }
}
