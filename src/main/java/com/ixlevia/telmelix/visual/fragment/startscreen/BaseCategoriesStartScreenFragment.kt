package com.ixlevia.telmelix.visual.fragment.startscreen

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.main.HomeContentAdapter
import com.ixlevia.telmelix.utils.config.content.ConfigTabContent
import com.ixlevia.telmelix.visual.viewmodel.MainMenuViewModel

/**
 * A start screen tab: a list of remote-config contents (banners, instrument grids, presets, ...)
 * shown by [HomeContentAdapter] in the layout's recycler_view, and the start screen's actions sent
 * to the activity's [MainMenuViewModel].
 */
abstract class BaseCategoriesStartScreenFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes), MenuProvider {

    private val mainMenuViewModel: MainMenuViewModel by activityViewModels()
    private val adapter = HomeContentAdapter()
    private var recyclerView: RecyclerView? = null
    private var lastClickTime = 0L

    fun getViewModel(): MainMenuViewModel = mainMenuViewModel

    fun getAdapter(): HomeContentAdapter = adapter

    fun getLastClickTime(): Long = lastClickTime

    fun setLastClickTime(time: Long) {
        lastClickTime = time
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view.findViewById(R.id.recycler_view), 0)
    }

    override fun onDestroyView() {
        recyclerView?.adapter = null
        recyclerView = null
        super.onDestroyView()
    }

    /**
     * The contents list scrolls vertically under [topMargin] of free space.
     */
    protected fun setupRecyclerView(recyclerView: RecyclerView, topMargin: Int) {
        this.recyclerView = recyclerView
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
        }
        recyclerView.adapter = adapter
        recyclerView.setPadding(recyclerView.paddingLeft, topMargin, recyclerView.paddingRight, recyclerView.paddingBottom)
    }

    /**
     * The list scrolls under a bottom bar of [bottom] pixels.
     */
    protected fun RecyclerView.applyRecyclerPadding(bottom: Int) {
        clipToPadding = false
        setPadding(paddingLeft, paddingTop, paddingRight, bottom)
    }

    protected fun updateTabs(contents: List<ConfigTabContent>) {
        // setContents removes the "ad" rows from the list it is given, so it gets a copy.
        adapter.setContents(contents.toMutableList(), null)
    }

    /**
     * Shows the tab's contents again, so ad and subscription rows follow the current premium state.
     */
    protected fun applyRemoteConfig(contents: List<ConfigTabContent>) {
        updateTabs(contents)
        adapter.removeHiddenContents()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Only the Up button is handled; other items are left to the activity's other providers.
        if (menuItem.itemId == android.R.id.home) {
            requireActivity().onBackPressedDispatcher.onBackPressed()
            return true
        }
        return false
    }
}
