/*
 * Drives an image search screen: it reads its settings from the fragment arguments, builds a grid
 * adapter and toolbar, and connects a search view in the options menu to an ImageViewModel. The
 * view model's live data then update the grid, the progress bar, the empty or error panel and the
 * enabled state of the add-tag item. Either tapping an image or pressing the add-tag item ends the
 * screen. Each recorded event is added to one list, and every addition re-sends the whole list in
 * the activity result. onViewCreated must run before onActivityCreated, because the API key it
 * stores is handed to the view model there.
 */
package com.ixlevia.pixabay.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.ImageSelectType
import com.ixlevia.pixabay.PixabayBase
import com.ixlevia.pixabay.LayoutIds
import com.ixlevia.pixabay.PixabayLayoutIds
import com.ixlevia.pixabay.PxbEvent
import com.ixlevia.pixabay.StringIds
import com.ixlevia.pixabay.ViewIds
import com.ixlevia.pixabay.databinding.FragmentAddTagBinding
import com.ixlevia.pixabay.viewmodel.ImageViewModel
import com.ixlevia.telmelix.utils.ThemeUtils
import by.kirich1409.viewbindingdelegate.viewBinding
import pixabay.adapter.PixabayImageAdapter
import util.TV.StringConstants
import java.util.Locale

class AddTagFragment : Fragment(LayoutIds.fragmentAddTag), SearchView.OnQueryTextListener {
    private val binding by viewBinding(FragmentAddTagBinding::bind)
    private lateinit var viewModel: ImageViewModel
    private lateinit var adapter: PixabayImageAdapter

    private var searchView: SearchView? = null
    private var menuItem: MenuItem? = null

    private var columnCount: Int = 5
    /**
     * Every event recorded while this screen is open. publishResult writes the whole list, so the
     * latest result always holds all events so far.
     */
    private val events = ArrayList<PxbEvent>()
    /**
     * One intent is reused for the whole screen, so extras build up on it: the events, plus the
     * tag and image data once an image is picked.
     */
    private val resultIntent = Intent()
    private var backIconRes = 0
    private var menuIconRes = 0
    private var tintColor = 0
    /**
     * Set in onViewCreated and read in onActivityCreated; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var apiKey: String

    private val itemListener = object : PixabayImageAdapter.ImageClickListener {
        override fun onImageSelect(model: ImageItem) {
            // The tag is whatever text is in the search field at the moment the image is tapped.
            resultIntent.putExtra("EXTRA_IMAGE_TAG", searchView?.query.toString())
            resultIntent.putExtra("EXTRA_IMAGE_DATA", model)
            // The result is set before finish() so the calling activity receives the image and the
            // events.
            publishResult()
            requireActivity().finish()
        }

        override fun onBackClick() {
            requireActivity().onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Landscape always uses 7 columns and ignores the argument; portrait uses the argument, or
        // 5 when it is absent.
        columnCount = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            7
        } else {
            args.getInt("ARG_COLUMN_COUNT", 5)
        }
        apiKey = args.getString("ARG_API_KEY", "")
        backIconRes = args.getInt("ARGS_BACK_ICON_RES")
        menuIconRes = args.getInt(StringConstants.ApplyIconResArg)
        tintColor = args.getInt("ARGS_TINT_COLOR")
        val backIconResColor = args.getInt("ARGS_BACK_ICON_RES")
        val searchPlaceholderResColor = args.getInt("ARGS_PLACEHOLDER_ICON_RES")
        val tintColorResColor =  args.getInt("ARGS_TINT_COLOR")
        // Falls back to BACKGROUND_SELECT when the argument is missing or is not an
        // ImageSelectType.
        val selectType = args.getSerializable("ARG_SELECT_TYPE") as? ImageSelectType
            ?: ImageSelectType.BACKGROUND_SELECT
        // -1 means no background was given; any other value is loaded as a drawable resource id.
        val backgroundColor = args.getInt("ARG_BACKGROUND_COLOR", -1)
        if (backgroundColor != -1) {
            binding.container.background = ResourcesCompat.getDrawable(resources, backgroundColor, null)
        }
        // Re-runs the search with the current query. viewModel is only assigned in
        // onActivityCreated, so this relies on that step having run.
        binding.emptyState.searchButton.setOnClickListener {
            val query = searchView?.query.toString()
            viewModel.searchImages(query)
        }
        adapter = PixabayImageAdapter(
            listener = itemListener,
            backIconResId = backIconResColor,
            placeholderResId = searchPlaceholderResColor,
            tintColor = tintColorResColor,
            selectType = selectType
        )
        // The same columnCount is used later to trim results to whole rows.
        binding.recyclerView.layoutManager = GridLayoutManager(activity, columnCount)
        binding.recyclerView.adapter = adapter
        val toolbar: Toolbar = binding.toolbar
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { v ->
            requireActivity().onBackPressed()
        }
        toolbar.setCollapseIcon(backIconRes)
        // The non-null assertion relies on setSupportActionBar having been called just above.
        val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar!!
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.setHomeAsUpIndicator(backIconRes)
        val title: String = this.resources.getString(StringIds.LoadTitle).uppercase(Locale.getDefault())
        supportActionBar.setTitle(title)
        // Enabling the options menu leads to onCreateOptionsMenu, which creates searchView and
        // menuItem. Until then both are null, which is why they are reached through ?. calls.
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment rather than to the
        // activity.
        viewModel = ViewModelProvider(this).get(ImageViewModel::class.java)
        viewModel.requestData.key = apiKey
        viewModel.searchResults.observe(viewLifecycleOwner, ::handleSearchResults)
        viewModel.loading.observe(viewLifecycleOwner, ::updateProgress)
        viewModel.hasResults.observe(viewLifecycleOwner, ::updateMenuEnabled)
        // searchTrigger's value is not used. It is observed with a no-op handler so the LiveData
        // has an active observer.
        viewModel.searchTrigger.observe(viewLifecycleOwner, ::consumeUnit)
        viewModel.error.observe(viewLifecycleOwner, ::handleSearchError)
        viewModel.rateLimited.observe(viewLifecycleOwner, ::handleRateLimit)
        // The adapter field lives longer than the view, so it is detached from the RecyclerView
        // when the view lifecycle is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding.recyclerView.adapter = null
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(PixabayLayoutIds.layoutGalleryItem, menu)
        menuItem = menu.findItem(ViewIds.addTagItem)
        // menuIconRes must resolve to a drawable, or the non-null assertion throws. The icon is
        // then tinted with tintColor.
        val drawable = ThemeUtils.getDrawable(requireContext(), menuIconRes)!!
        DrawableCompat.setTint(drawable, ThemeUtils.getColor(requireContext(), tintColor))
        menuItem?.setIcon(drawable)

        searchView = menu.findItem(ViewIds.searchItem).actionView as SearchView
        searchView?.setOnQueryTextListener(this)
        searchView?.setQueryHint(getString(StringIds.SearchHint))
        // Expanding the action view opens the search field right away, without the user tapping
        // the search icon.
        menu.findItem(ViewIds.searchItem).expandActionView()
    }

    /**
     * Returning false leaves submit to default handling. Searching is driven by onQueryTextChange
     * instead.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Add-tag flow: pass the tag to the view model, hide the keyboard, record an event
        // (addEvent also republishes the result), then go back.
        if (item.itemId == ViewIds.addTagItem) {
            val tag = searchView?.query.toString()
            viewModel.addTag(tag)
            hideKeyboard()
            val event = PxbEvent(
                type = PxbEvent.EventType.PIXABAY_TAG_ADD,
                params = mapOf("tag" to (searchView?.query.toString()))
            )
            addEvent(event)
            requireActivity().onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Every keystroke is pushed into searchInput, with a null text stored as an empty string.
        viewModel.searchInput.value = newText.orEmpty()
        return true
    }

    private fun hideKeyboard() {
        val view = requireActivity().currentFocus
        view?.let {
            val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * A null throwable means no error: the list is shown and the empty panel is hidden. A non-null
     * throwable shows the error text and records an event.
     */
    private fun handleSearchError(throwable: Throwable?) {
        val isError = throwable != null
        binding.emptyState.emptyText.setText(StringIds.ErrorEmptyText)
        binding.emptyState.root.isVisible = isError
        binding.recyclerView.isVisible = !isError

        if (isError) {
            addEvent(PxbEvent(type = PxbEvent.EventType.PIXABAY_SEARCH_ERROR, throwable = throwable))
        }
    }

    /**
     * Each emission shows the rate-limit message in place of the list and records an event.
     */
    private fun handleRateLimit(isLimited: Boolean) {
        binding.emptyState.emptyText.setText(StringIds.RateLimitEmptyText)
        binding.emptyState.root.isVisible = true
        binding.recyclerView.isVisible = false
        addEvent(PxbEvent(type = PxbEvent.EventType.PIXABAY_RATE_LIMIT))
    }

    private fun handleSearchResults(data: Pair<String, List<PixabayBase>>) {
        // Show only complete rows, unless there are fewer items than one row
        val firstItemCount = data.second.size / columnCount * columnCount
        adapter.setItems(data.second.subList(0, if (firstItemCount == 0) data.second.size else firstItemCount))
        // The event below reports the size of the full list, not the trimmed count.
        if (data.second.isEmpty()) showToast(StringIds.NoImages)
        val event = PxbEvent(
            type = PxbEvent.EventType.PIXABAY_TAG_SEARCH,
            params = mapOf("search" to data.first, "results" to data.second.size.toString())
        )
        addEvent(event)
    }

    private fun updateProgress(isLoading: Boolean) {
        binding.progressBar.isVisible = isLoading
    }

    private fun updateMenuEnabled(hasResults: Boolean) {
        // Before the menu is created menuItem is null, and the call does nothing.
        menuItem?.isEnabled = hasResults
    }

    private fun consumeUnit(unit: Unit) {
        // The emitted value is not used.
    }

    private fun showToast(@StringRes messageResId: Int) {
        // Uses a custom toast layout inflated without a parent and shown at the bottom for the
        // long duration.
        val layout: View = LayoutInflater.from(context).inflate(LayoutIds.toastText, null)
        val textView = layout.findViewById<TextView>(ViewIds.toastMessage)
        textView.setText(messageResId)
        val toast = Toast(context)
        toast.view = layout
        toast.duration = Toast.LENGTH_LONG
        toast.setGravity(Gravity.BOTTOM, 0, 0)
        toast.show()
    }

    private fun publishResult() {
        // The whole events list is written every time, replacing any earlier copy in the intent.
        resultIntent.putParcelableArrayListExtra("EXTRA_EVENTS", events)
        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
    }

    private fun addEvent(event: PxbEvent) {
        events.add(event)
        publishResult()
    }

    companion object Factory {
        /**
         * The bundle given here is what requireArguments returns in onViewCreated. Passing null
         * makes that call throw.
         */
        fun create(arguments: Bundle?): AddTagFragment {
            val fragment = AddTagFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

}
