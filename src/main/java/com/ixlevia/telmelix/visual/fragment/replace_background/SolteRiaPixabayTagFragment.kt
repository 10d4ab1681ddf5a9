/*
 * Lets the user search Pixabay images by tag for a replacement background, shows the results in a
 * grid, and saves a tapped image before opening the preview. Typed text goes from the toolbar
 * SearchView into the pixabay view model's searchQuery. The fragment then reacts to the
 * request-state, search-progress and save-progress LiveData that the view model exposes. The view
 * model is scoped to the activity, so the query, results and save progress are shared with other
 * screens of the same activity. The menu provider is bound to viewLifecycleOwner, so it is removed
 * along with the view.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView
import androidx.core.content.getSystemService
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag
import com.ixlevia.telmelix.databinding.FragmentSolteRiaPixabayTagBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaPixabayViewModel.PixabayRequestState
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import com.ixlevia.pixabay.ImageItem
import app.decoration.GridSpacingDecoration
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import kotlinx.coroutines.launch
import app.solteria.ImagePreviewItem
import by.kirich1409.viewbindingdelegate.viewBinding

/**
 * Implements OnQueryTextListener itself, so every SearchView text change is written straight into
 * the view model's query.
 */
class SolteRiaPixabayTagFragment : Fragment(R.layout.fragment_replace_background_pixabay_tag), SearchView.OnQueryTextListener {

    private val binding by viewBinding(FragmentSolteRiaPixabayTagBinding::bind)

    /**
     * Activity-scoped and built by a factory that receives the hosting activity, so this fragment
     * and its siblings share one instance.
     */
    private val viewModel by activityViewModels<SolteRiaViewModel>(
        factoryProducer = { SolteRiaViewModelFactory(requireActivity()) }
    )

    private val navArgs by navArgs<PixabayTagFragmentArgs>()

    private val itemAdapterList = ItemAdapter<ImagePreviewItem>()
    private val fastAdapter = FastAdapter.with(itemAdapterList)

    /**
     * Null until the menu is created; the safe calls in showRequestState skip it until then.
     */
    private var searchMenuItem: MenuItem? = null

    /**
     * Created once on first use and reused for every show and dismiss driven by the save progress.
     */
    private val progressDialog by lazyUnsynchronized { ProgressDialogFragment() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the search only on first creation; after recreation the activity-scoped view
        // model still holds the earlier query and results.
        if (savedInstanceState == null) {
            viewModel.pixabayViewModel.clearSearch()
        }
        setupMenu()
        setupItemClick()
        setupRecyclerView()
        observeViewModel()
    }

    private fun setupMenu() {
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.pixabay_search, menu)
                searchMenuItem = menu.findItem(R.id.searchListener)
                val searchItem = menu.findItem(R.id.menu_tags)
                val searchView = searchItem.actionView as SearchView
                searchView.apply {
                    setOnQueryTextListener(this@SolteRiaPixabayTagFragment)
                    queryHint = getString(R.string.search_tags)
                    setBackgroundResource(R.drawable.search_edittext_background)
                    setIconifiedByDefault(false)
                }

                val actionExpandListener = ActionExpandListener(this@SolteRiaPixabayTagFragment)
                searchItem.setOnActionExpandListener(actionExpandListener)
                // Expands the search field at once so it is open on entry; collapsing it later
                // leaves the screen through ActionExpandListener.
                searchItem.expandActionView()

                // A UserTag supplies its name and a ConfigTag its desc; any other tag gives empty
                // text and no prefill. For example, a UserTag named "sea" calls setQuery("sea",
                // true), which sets searchQuery to "sea" through onQueryTextChange.
                val text = when (val tag = navArgs.tag) {
                    is ObveLioLocalTag.UserTag -> tag.name
                    is ObveLioLocalTag.ConfigTag -> tag.desc
                    else -> ""
                }
                if (!text.isNullOrEmpty()) {
                    searchView.setQuery(text, true)
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // The confirm action adds the current query as a tag only when it differs from the
                // tag that opened the screen. Opened with "sea" and changed to "ocean", it calls
                // addTag("ocean"); confirming an unchanged "sea" adds nothing.
                if (menuItem.itemId == R.id.searchListener) {
                    val queryText = viewModel.pixabayViewModel.searchQuery.value
                    val text = when (val tag = navArgs.tag) {
                        is ObveLioLocalTag.UserTag -> tag.name
                        is ObveLioLocalTag.ConfigTag -> tag.desc
                        else -> ""
                    }
                    if (text != queryText) {
                        viewModel.pixabayViewModel.addTag(queryText)
                    }
                    // Hides the keyboard before leaving, because the SearchView may still hold
                    // focus.
                    hideKeyboard()
                    findNavController().navigateUp()
                    return true
                }
                return false
            }

        }, viewLifecycleOwner, Lifecycle.State.STARTED)
    }

    private fun setupRecyclerView() {
        val padding = resources.getDimensionPixelSize(R.dimen.standard_margin)
        binding.recyclerView.apply {
            val columns = resources.getInteger(R.integer.pixabay_grid_columns)
            layoutManager = GridLayoutManager(context, columns)
            // No item animator, so setList replacements show at once without change animations.
            itemAnimator = null
            addItemDecoration(GridSpacingDecoration(padding))
            adapter = fastAdapter
        }
    }

    private fun setupItemClick() {
        fastAdapter.onClickListener = { _, _, item, _ ->
            onPixabayImageSelected(item.imageItem)
            false
        }
    }

    /**
     * Nothing happens on submit; searching is driven only by text changes through
     * onQueryTextChange.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(newText: String?): Boolean {
        // A null text is stored as an empty string.
        viewModel.pixabayViewModel.searchQuery.value = newText.orEmpty()
        return true
    }

    private fun observeViewModel() {
        // Observed only to keep the search results active
        viewModel.pixabayViewModel.searchResults.observe(viewLifecycleOwner) { }
        viewModel.pixabayViewModel.requestStateLiveData.observe(viewLifecycleOwner) { state ->
            showRequestState(state)
        }
        viewModel.pixabayViewModel.searchProgressLive.observe(viewLifecycleOwner) { state ->
            binding.progressBar.visibility = if (state == ProgressState.IN_PROGRESS) View.VISIBLE else View.GONE
        }
        // The save progress drives a blocking dialog: it is shown while IN_PROGRESS and dismissed
        // for any other state.
        viewModel.pixabayViewModel.savePixabayProgressLive.observe(viewLifecycleOwner) { state ->
            when (state) {
                ProgressState.IN_PROGRESS -> progressDialog.show(requireActivity())
                else -> {
                    progressDialog.dismiss()
                }
            }
        }
    }

    private fun onPixabayImageSelected(imageItem: ImageItem) {
        // Ignores taps while a save is running. The state is set before the coroutine launches, so
        // a fast second tap also returns here.
        if (viewModel.pixabayViewModel.savePixabayProgressState == ProgressState.IN_PROGRESS) return
        viewModel.pixabayViewModel.savePixabayProgressState = ProgressState.IN_PROGRESS
        // Uses the fragment's lifecycleScope rather than the view's, so the save continues after
        // the view is destroyed and stops only when the fragment is destroyed.
        lifecycleScope.launch {
            try {
                val result = viewModel.onPixabayImageSelected(requireContext(), imageItem)
                if (result.isSuccess) {
                    findNavController().navigate(SolteRiaMainFragmentDirections.toPreview())
                }
                // A failure shows a dialog only when the fragment is still attached and the device has
                // no connection; any other failure just resets the progress.
                result.exceptionOrNull()?.let {
                    if (isAdded && !ResourceUtils.hasInternetConnection(requireContext())) {
                        showConnectionError()
                    }
                }
            } finally {
                // Resets to IDLE after success, failure or cancellation, which dismisses the dialog
                // and allows the next tap.
                viewModel.pixabayViewModel.savePixabayProgressState = ProgressState.IDLE
            }
        }
    }

    private fun showRequestState(state: PixabayRequestState) {
        // Disables the confirm item first, so any state other than a non-empty Success leaves it
        // disabled.
        searchMenuItem?.isEnabled = false
        when (state) {
            is PixabayRequestState.Success -> {
                searchMenuItem?.isEnabled = !state.data.isEmpty()
                binding.noResults.visibility = if (state.data.isEmpty()) View.VISIBLE else View.GONE
                binding.recyclerView.visibility = if (state.data.isEmpty()) View.GONE else View.VISIBLE

                val mappedList = ArrayList<ImagePreviewItem>()
                state.data.forEach {
                    // isSingleMode is true when the segmentation ratio is below 1. For example,
                    // 0.5 gives true and 1.0 gives false.
                    mappedList.add(ImagePreviewItem(it, viewModel.segmentationRatio < 1f))
                }
                // Replaces the whole grid with the new result page.
                itemAdapterList.set(mappedList)
            }
            is PixabayRequestState.Error.ConnectionError -> {
                showErrorDialog(R.string.connection_error)
            }
            is PixabayRequestState.Error.RateLimitError -> showErrorDialog(R.string.error_pixabay_rate_limit)
            is PixabayRequestState.Error.ApiError -> showApiError(state.throwable)
            is PixabayRequestState.Error.InternalError -> showApiError(state.throwable)
            else -> {}
        }
    }

    private fun showConnectionError() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(R.string.connection_error)
            .setPositiveTextId(R.string.ok)
            .build()
            .show(requireActivity())
    }

    private fun showApiError(e: Throwable) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(R.string.unexpected_error)
            .setPositiveTextId(R.string.report)
            .setNegativeTextId(R.string.ok)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // The report carries the throwable's toString text.
                    ActivityNavigationHelper.sendSupportEmail(requireActivity(), e.toString())
                }
            })
            .show(requireActivity())
    }

    private fun showErrorDialog(@StringRes messageResId: Int) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(messageResId)
            .setPositiveTextId(R.string.try_again)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // Try again re-runs the search with the query currently held in the view
                    // model.
                    viewModel.pixabayViewModel.searchImages(viewModel.pixabayViewModel.searchQuery.value)
                }
            })
            .show(requireActivity())
    }

    private fun hideKeyboard() {
        // Does nothing when no view in the activity has focus.
        requireActivity().currentFocus?.let { view ->
            requireContext().getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Holds the fragment so that collapsing the search field can navigate.
     */
    private class ActionExpandListener(val fragment: SolteRiaPixabayTagFragment): MenuItem.OnActionExpandListener {

        override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

        /**
         * Collapsing the search field, for example with the toolbar back arrow, leaves the screen;
         * returning true lets the collapse proceed.
         */
        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            fragment.findNavController().navigateUp()
            return true
        }
    }

}
