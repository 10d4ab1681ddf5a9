/*
 * Hosts a search screen for add-on packs, where text typed in the toolbar SearchView is passed to
 * AddOnsSearchViewModel, which clears or runs the search. Clicking a pack with a URL opens its
 * content dialog through a BasePackManager. That manager is attached in onResume, and pack
 * install, update and uninstall events refresh the search fragment. The two pack actions first
 * store the pack id in the view model and then launch a media picker. The picked URI is opened
 * together with that stored id. A billing manager is created on first use, and it refreshes the
 * list after a purchase.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import app.packs.BasePackManager
import billing.BillingAware
import app.billing.BillingManagerFactory
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ListItem
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.visual.AddOnsSearchViewModel
import com.ixlevia.telmelix.visual.components.PackActionListener
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.fragments.AddOnsSearchFragment
import app.resources.R
import callbacks.ContentSelectionCallback
import app.listeners.PackEventListener

open class SearchPackagesActivity : AppCompatActivity(), PackEventListener, SearchView.OnQueryTextListener,
    PackActionListener, PackContentDialog.DialogListener, BasePackManager.PackStateListener,
    BillingAware, ContentSelectionCallback {
    /**
     * Set by BasePackManager.attach in every onResume and not cleared in onPause, which only
     * removes the listener; it stays null until the first resume, so every use goes through a safe
     * call.
     */
    protected var packDialogManager: BasePackManager? = null
    /**
     * Read from the "show_actions" launch extra and passed unchanged to each content dialog.
     */
    protected var showActions: Boolean = false
    protected val viewModel: AddOnsSearchViewModel by viewModels()

    /**
     * Read from a launch extra in onCreate and applied to every dialog returned by
     * showPackContentDialog.
     */
    private var dismissContentDialogOnDownload: Boolean = false
    /**
     * Stays null until the options menu is built, so collapse events that arrive earlier have no
     * effect.
     */
    private var searchMenuItem: MenuItem? = null

    private var _billingManager: BillingManager? = null

    /**
     * Built on first read. The !! holds because initBillingManager always assigns the field.
     * onResume and onDestroy read the field directly, so they query or release nothing until this
     * property has been read once.
     */
    override val billingManager: BillingManager
        get() {
            if (_billingManager == null) initBillingManager()
            return _billingManager!!
        }

    /**
     * The cast throws if the layout has no fragment with this id or holds another type.
     */
    private fun findSearchFragment(): AddOnsSearchFragment =
        supportFragmentManager.findFragmentById(R.id.addOnsSearchFragment) as AddOnsSearchFragment

    private fun openPackFromUri(uri: Uri) {
        // Reads the id back from the view model, so it must be stored before the picker opens;
        // onContinueAction and onCancelAction both do this.
        val bundle = bundleOf("SELECTED_PACK_ID" to viewModel.getSelectedPackId())
        AppCore.getViewDataManager().open(this, uri, bundle)
    }

    /**
     * Only the first picked URI is opened, and an empty result opens nothing.
     */
    private val multiUriLauncher = ImagePickRequest(
        this,
        102,
        false,
        false
    ) { uris ->
        if (uris.isNotEmpty()) openPackFromUri(uris[0])
    }

    private val uriLauncher = ImagePickRequest(
        this,
        100
    ) { uri: Uri ->
        openPackFromUri(uri)
    }

    private fun initBillingManager() {
        val manager = BillingManagerFactory.createBillingManager(this)
        _billingManager = manager
        // Of all the callbacks, only onPurchased does work, and it skips the refresh once AppCore
        // reports this activity gone.
        manager.addBillingListener(object : BillingManager.BillingListener {
            override fun onConnected() = Unit
            override fun onPurchaseFailed() = Unit
            override fun onPurchased(skus: List<String>, restore: Boolean) {
                if (AppCore.isActivityGone(this@SearchPackagesActivity)) return
                findSearchFragment().refresh()
            }
            override fun onPremiumChanged() = Unit
            override fun onNetworkError() = Unit
        })
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = ""
        setSupportActionBar(toolbar)
    }

    override fun onContinueAction(activity: Activity, packId: Int) {
        // Stored before the picker launches because openPackFromUri reads it when the result
        // arrives.
        viewModel.setSelectedPackId(packId)
        multiUriLauncher.pickMedia()
    }

    override fun onListItemClick(item: ListItem) {
        if (item is ListItem.PackItem) {
            showPackContent(PackDownloadRequest(item.pack, 2))
        }
    }

    override fun onPackInstalled(g: PackListItem?) {
        // Posted to the UI thread, so this callback may be invoked from any thread before it
        // touches the fragment.
        runOnUiThread {
            findSearchFragment().refresh()
        }
    }

    open fun showPackContentDialog(g: PackListItem?) {
        viewModel.onPackOpened()
        // Nothing is shown while packDialogManager is null. When a dialog is returned, it gets the
        // dismiss-on-download flag.
        packDialogManager?.showPackContentDialog(g, 0, false, true, showActions, null)
            ?.setDismissOnSuccessfulDownload(dismissContentDialogOnDownload)
    }

    override fun onPackUpdated(g: PackListItem?) = runOnUiThread { findSearchFragment().refresh() }

    protected open fun showPackContent(g: PackListItem) {
        // Packs whose URL is null or empty are ignored without feedback.
        if (!g.pack.url.isNullOrEmpty()) {
            showPackContentDialog(g)
        }
    }

    override fun onCancelAction(activity: Activity, packId: Int) {
        viewModel.setSelectedPackId(packId)
        uriLauncher.pickMedia()
    }

    protected open fun setupSearchMenuItem(menu: Menu) {
        // If the menu has no search item, the method returns and searchMenuItem keeps its earlier
        // value.
        val menuItem = menu.findItem(R.id.action_search) ?: return
        searchMenuItem = menuItem
        menuItem.expandActionView()
        val searchView = menuItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        // Restores the view model's query without submitting it.
        searchView.setQuery(viewModel.getSearchQuery(), false)
        // The listener is attached after expandActionView, so the initial expansion goes through.
        // Afterwards, returning false blocks expansion, and collapsing rebuilds the menu, which
        // runs this setup again and re-expands the item.
        menuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = false
        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            supportActionBar?.title = ""
            ActivityCompat.invalidateOptionsMenu(this@SearchPackagesActivity)
            return true
        }
        })
    }

    override fun onItemChanged(g: PackListItem?) {
        viewModel.onPackOpened()
        packDialogManager?.onItemChanged(g)
    }

    override fun onPackUninstalled(g: PackListItem?) = runOnUiThread { findSearchFragment().refresh() }
    override fun onItemSelected(g: PackListItem?) {
        // Only options == 2 goes to the pack manager. Anything else, including a null item, opens
        // the content dialog.
        if (g?.options == 2) {
            packDialogManager?.onItemSelected(g)
        } else {
            showPackContentDialog(g)
        }
    }

    // --- Activity lifecycle ---
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyThemeByUiMode(this)
        setContentView(R.layout.activity_search_add_ons)
        // Without extras, both flags stay false.
        intent.extras?.let {
            showActions = it.getBoolean("show_actions", false)
            dismissContentDialogOnDownload =
                it.getBoolean("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", false)
        }
        setupToolbar()
        // getContentIfNotHandled delivers each collapse event once, so it is not replayed after
        // recreation.
        viewModel.collapseEvents.observe(this) { event ->
            event.getContentIfNotHandled()?.let { searchMenuItem?.collapseActionView() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        setupSearchMenuItem(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        _billingManager?.release()
    }

    override fun onPause() {
        // Removed before super. The next onResume attaches again and re-adds the listener, so
        // registration is paired with resume and pause.
        packDialogManager?.removeStateListener(this)
        super.onPause()
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Empty text clears the results instead of searching for an empty string. Returning false
        // leaves the SearchView's own handling in place.
        if (newText.isEmpty()) viewModel.clearSearch() else viewModel.search(newText)
        return false
    }

    override fun onResume() {
        super.onResume()
        packDialogManager = BasePackManager.attach(this)
        packDialogManager!!.addStateListener(this)
        // Purchases are queried only outside the lite build, with billing enabled, and when a
        // manager already exists and reports ready.
        if (!AppCore.isLiteBuild() && !AppCore.getAppConfig().billingDisabled) {
            _billingManager?.takeIf { it.isReady() }?.queryPurchases()
        }
    }

    override fun onRefreshRequested(packId: Int) {
        if (AppCore.isActivityGone(this)) return
        findSearchFragment().refresh()
    }

    /**
     * Submitting adds nothing beyond the per-keystroke search.
     */
    override fun onQueryTextSubmit(query: String): Boolean = false
}
