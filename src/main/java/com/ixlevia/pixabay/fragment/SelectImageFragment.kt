/*
 * Shows a grid of Pixabay search results and forwards taps to a PixabayViewModel owned by the
 * parent fragment. onViewCreated reads display options from the arguments, gets that shared model
 * and builds the adapter. onActivityCreated runs later and calls observeData, which needs both of
 * them. Results, loading, error and rate-limit states from a fragment-scoped ImageViewModel drive
 * the grid, progress bar and error view.
 */
package com.ixlevia.pixabay.fragment

import pixabay.adapter.PixabayImageAdapter
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.ImageSelectType
import com.ixlevia.pixabay.LayoutIds
import com.ixlevia.pixabay.PixabayGalleryBase
import com.ixlevia.pixabay.PxbEvent
import com.ixlevia.pixabay.StringIds
import com.ixlevia.pixabay.databinding.FragmentSelectImageBinding
import com.ixlevia.pixabay.viewmodel.ImageViewModel
import com.ixlevia.pixabay.viewmodel.PixabayViewModel
import viewbinding.FragmentViewBindingFactory

open class SelectImageFragment : Fragment(LayoutIds.fragment_select_image) {

    private var searchText: String = ""
    private val multiSelectEnabled = true
    /**
     * Subclasses override this to fix the mode; here it always resolves to true through
     * multiSelectEnabled.
     */
    protected open val isMultiSelectEnabled: Boolean
        get() = multiSelectEnabled
    /**
     * Placed before every result list given to the adapter, so the grid's first item is always
     * this single default entry.
     */
    protected val selectedItems: List<PixabayGalleryBase> = listOf(PixabayGalleryBase())
    private val binding by FragmentViewBindingFactory.viewBinding(this@SelectImageFragment, FragmentSelectImageBinding::bind)
    protected lateinit var viewModelPixabay: PixabayViewModel
    protected lateinit var adapter: PixabayImageAdapter
    private lateinit var viewModel: ImageViewModel
    private val listener: PixabayImageAdapter.ImageClickListener = object : PixabayImageAdapter.ImageClickListener {
        override fun onImageSelect(model: ImageItem) {
            // The current multi-select flag goes with each tap, so the shared view model decides
            // how the selection changes.
            viewModelPixabay.selectImage(model, isMultiSelectEnabled)
        }

        override fun onBackClick() {
            val fm = parentFragmentManager
            if (fm.backStackEntryCount > 0) {
                fm.popBackStack()
            }
        }
    }

    companion object {
        fun newInstance(searchText: String, args: Bundle): SelectImageFragment {
            val fragment = SelectImageFragment()
            // Writes the search text into the caller's Bundle, so the passed object itself is
            // changed.
            args.putString("ARG_SEARCH_TEXT", searchText)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ImageViewModel::class.java)
        observeData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = requireArguments()
        searchText = args.getString("ARG_SEARCH_TEXT", "")

        // getInt yields 0 for missing keys, so absent icon and colour arguments reach the adapter
        // as 0.
        val backIconRes =
            args.getInt("ARGS_BACK_ICON_RES")
        val placeholderRes =
            args.getInt("ARGS_PLACEHOLDER_ICON_RES")
        val tintColor =
            args.getInt("ARGS_TINT_COLOR")

        // Falls back to BACKGROUND_SELECT when the key is missing or holds another type.
        val lastSelectedSelectType =
            args.getSerializable("ARG_SELECT_TYPE") as? ImageSelectType
                ?: ImageSelectType.BACKGROUND_SELECT

        // -1 means no header background; any other value is used as a drawable resource id.
        val headerBackgroundColor = requireArguments().getInt("ARG_BACKGROUND_COLOR", -1)
        if (headerBackgroundColor != -1) {
            binding.backgroundView.background = ResourcesCompat.getDrawable(resources, headerBackgroundColor, null)
        }

        // The cast fails if the fragment has no parent; scoping to the parent gives every child of
        // that parent the same PixabayViewModel.
        val requestInitData = parentFragment as ViewModelStoreOwner
        viewModelPixabay = ViewModelProvider(requestInitData).get(PixabayViewModel::class.java)
        val lastPageSize = viewModelPixabay.pageSize

        // Retry repeats the stored search text through the fragment-scoped view model.
        binding.errorView.retryButton.setOnClickListener { search() }
        val lastSelectedPosition = viewModelPixabay.selectedPosition

        adapter = PixabayImageAdapter(
            listener,
            backIconRes,
            placeholderRes,
            tintColor, lastSelectedPosition, lastSelectedSelectType
        )

        binding.recyclerView.apply {
            // The shared model's pageSize sets the number of grid columns.
            layoutManager = GridLayoutManager(activity, lastPageSize)
            adapter = this@SelectImageFragment.adapter
        }

        // Observes the view's lifecycle rather than the fragment's, so the clearing happens each
        // time the view is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Releases the adapter together with the fragment's view
                binding.recyclerView.adapter = null
            }
        })
    }

    private fun search() {
        viewModel.searchImages(searchText)
    }

    protected open fun observeData() {
        // The key must be set before search() at the end of this method runs the first request.
        viewModel.requestData.key = viewModelPixabay.searchQuery
        // Only the second element of each result pair reaches the grid, behind selectedItems.
        viewModel.searchResults.observe(viewLifecycleOwner) { result ->
            adapter.setItems(selectedItems + result.second)
        }
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            binding.progressBar.setVisibility(if (loading) View.VISIBLE else View.GONE)
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            binding.errorView.errorText.setText(StringIds.search_error)
            // Visibility follows whether an error is present; the event is posted only for
            // non-null errors.
            binding.errorView.root.setVisibility(if (error != null) View.VISIBLE else View.GONE)
            if (error != null) {
                viewModelPixabay.postEvent(PxbEvent(PxbEvent.EventType.PIXABAY_SEARCH_ERROR, throwable = error))
            }
        }
        viewModel.rateLimited.observe(viewLifecycleOwner) { rateLimited ->
            binding.errorView.errorText.setText(StringIds.rate_limit_error)
            binding.errorView.root.setVisibility(View.VISIBLE)
            // Also reports the rate limit to the shared model as an event.
            viewModelPixabay.postEvent(PxbEvent(PxbEvent.EventType.PIXABAY_RATE_LIMIT))
        }
        // Keeps the highlighted cell in step with the selection held by the shared model.
        viewModelPixabay.selectedPositionLiveData.observe(viewLifecycleOwner) { position ->
            adapter.setSelectedImageId(position)
        }
        // Starts the first search once all observers are attached.
        search()
    }
}
