/*
 * Shows every pack from the pack manager in a searchable grid, where the user picks packs to add
 * to a pack event, then hands the picked ids to the view model and closes the screen. The
 * selection is a map shared with the adapter. It is saved as an int array across recreation and
 * restored in onCreate before the adapter is built. Search text goes to the shared packs view
 * model, whose results LiveData replaces the adapter's list, falling back to the full list when
 * the query is empty. Back press and the continue button both end in reloadPacksInternal; back
 * asks first if anything is selected.
 */
package com.ixlevia.telmelix.utils.packs.marketing.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.packs.marketing.visual.adapter.PackEventAddOnsOptions
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog
import com.ixlevia.telmelix.R
import logging.Logger2
import app.addons.AddOnsListener
import app.addons.PackEventPacksAdapter
import app.marketing.PackEventStrings

class PackEventListOfPacksFragment : PackEventBaseFragment(), SearchView.OnQueryTextListener {
    private lateinit var progressBar: ProgressBar
    private lateinit var noResultsView: TextView
    private var adapter: PackEventPacksAdapter? = null
    /**
     * Keyed by pack id and handed to the adapter when it is built, so restored ids must be put
     * here before setupAdapter creates the adapter.
     */
    private val selectedPacks = LinkedHashMap<Int, Boolean>()
    /**
     * The full list from the pack manager, kept so an empty query can show everything instead of
     * the search results.
     */
    private var packs: List<PackItem<*>>? = null
    /**
     * -1 stands for a missing ARG_PACK_EVENT_ID argument.
     */
    private var packEventId: Long = -1

    /**
     * Enabled from the start and registered against the view lifecycle owner, so it is removed
     * together with the view.
     */
    private inner class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The callback turns itself off on the first press and is turned back on only when the
            // confirmation dialog is cancelled without a choice.
            if (isEnabled) {
                isEnabled = false
            }
            // With nothing selected the screen closes at once. Otherwise the positive button adds
            // the selection before closing, and the negative button closes without adding.
            adapter?.let {
                if (it.getSelectedIds()
                        .isEmpty()
                ) {
                    reloadPacksInternal()
                } else {
                    // Ask whether the selected packs should be added before leaving
                    AlertDialog
                        .Builder(requireContext())
                        .setMessage(PackEventStrings.getString2(PackEventStrings.getStringId10()) + "?")
                        .setPositiveButton(PackEventStrings.getString2(PackEventStrings.getStringId11())) { _, _ ->
                            performRemoveSelected()
                        }
                        .setNegativeButton(PackEventStrings.getString2(PackEventStrings.getStringId12())
                        ) { _, _ -> reloadPacksInternal() }
                        .setOnCancelListener { isEnabled = true }
                        .create()
                        .show()
                }
            }
        }
    }

    private fun updateTitle() {
        host().setTitle(
            PackEventStrings.getString2(PackEventStrings.getStringId15())
        )
    }

    private fun registerBackCallback() {
        // Called from onCreateView, so each new view registers a fresh callback tied to that
        // view's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback())
    }

    // perform when the user confirms cancellation of actions or continue click
    private fun performRemoveSelected() {
        adapter?.let {
            viewModel().addPacks(it.getSelectedIds())
        }
        // Runs even when the adapter is null, so the screen closes in every case.
        reloadPacksInternal()
    }

    private fun reloadPacksInternal() {
        host().closeScreen()
        // Clearing the query stops onCreateView from restoring a stale query into the SearchView
        // the next time a view is built from the shared view model.
        packsViewModel.clearSearch()
    }

    private fun setupAdapter(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            selectedPacks.clear()
            // Reads the ids written by onSaveInstanceState under the same key. A missing array
            // leaves the map empty after the clear.
            it.getIntArray("BUNDLE_KEY_SELECTED_PACKS_LIST")?.toTypedArray()?.forEach { id ->
                selectedPacks[id] = true
            }

        }
        packs = AppCore.getPackManager<PackItem<*>, Any>().getAllPacks()
        adapter = PackEventPacksAdapter(
            packs!!, selectedPacks,
            PackEventAddOnsOptions.MODE_SELECT,
            object : AddOnsListener {
                override fun onPackAction(item: PackListItem, packBtnType: Int, zipPack: PackItem<*>) {
                    // Only button type 0 is handled: it opens the content dialog for that pack.
                    // Any other type does nothing.
                    if (packBtnType == 0) {
                        PSPackContentDialog.newInstance(
                            item,
                            PackContentDialog.PackContentDialogContinueAction.OFFER_TO_CLOSE
                        )
                            .show(parentFragmentManager, "PackContentDialog")
                    }
                }
            })
    }

    private fun observeViewModel() {
        viewModel().packsAdded().observe(viewLifecycleOwner) { addedPacks ->
            Logger2.log("liveDataPackEventPacksListAdded -> addedPacks (empty: ${addedPacks.isEmpty()}) received")
            // An empty list is only logged and leaves the adapter unchanged.
            if (addedPacks.isNotEmpty()) {
                adapter?.markAsAdded(addedPacks)
            }
        }
        // Example: with query "" the full packs list is shown whatever item holds; with query
        // "abc" and no hits an empty list is shown and the no-results view becomes visible.
        packsViewModel.results.observe(viewLifecycleOwner) { item ->
            adapter?.setPacks(if (packsViewModel.getSearchQuery().isEmpty()) packs else item)
            noResultsView.visibility = if (packsViewModel.getSearchQuery().isNotEmpty() && item.isEmpty())
                View.VISIBLE else View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            packEventId = it.getLong("ARG_PACK_EVENT_ID", -1)
        }
        setupAdapter(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Observers and the back callback are bound to the view lifecycle, so each recreated view
        // gets its own, and the old ones go away with the previous view.
        observeViewModel()
        registerBackCallback()
        updateTitle()
        val view = inflater.inflate(
            R.layout.fragment_pack_event_list_of_packs,
            container,
            false
        )
        view.findViewById<TextView>(R.id.title).apply {
            text = PackEventStrings.getString2(PackEventStrings.getStringId36())
        }

        view.findViewById<SearchView>(R.id.search_view).apply {
            // Restores the query kept in the view model without submitting it. The listener is
            // attached afterwards, so restoring does not start a new search.
            packsViewModel.getSearchQuery()?.let {
                if (it.isNotEmpty())
                    setQuery(it, false)
            }
            setOnQueryTextListener(this@PackEventListOfPacksFragment)
        }

        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            val spanCount = resources.getInteger(R.integer.grid_elements_span_count)
            layoutManager = GridLayoutManager(requireContext(), spanCount)
            adapter = this@PackEventListOfPacksFragment.adapter
        }
        progressBar = view.findViewById(R.id.progress_bar)
        noResultsView = view.findViewById(R.id.no_results)

        view.findViewById<AppCompatButton>(R.id.buttonContinue).apply {
            text = PackEventStrings.getString2(PackEventStrings.getStringId10())
            setOnClickListener { performRemoveSelected() }
        }

        return view
    }

    /**
     * Returning false leaves submit to the SearchView's default handling, since searching already
     * happens on every text change.
     */
    override fun onQueryTextSubmit(query: String) = false

    override fun onQueryTextChange(newText: String): Boolean {
        // Returning false leaves the SearchView's own handling in place; results come back through
        // the packsViewModel.results observer.
        packsViewModel.search(newText)
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            // A null adapter writes a null array, which setupAdapter reads back as no selection.
            putIntArray("BUNDLE_KEY_SELECTED_PACKS_LIST", adapter?.let { it.getSelectedIds().toIntArray() })
        }
    }

    companion object {
        /**
         * The id goes into the arguments bundle so it survives fragment recreation, which a
         * constructor parameter would not.
         */
        fun newInstance(packEventId: Long): PackEventListOfPacksFragment {
            val fragment = PackEventListOfPacksFragment()
            val bundle = Bundle()
            bundle.putLong("ARG_PACK_EVENT_ID", packEventId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
