/*
 * Drives the start screen of an activity: a toolbar, a row of tags, a navigation drawer inflated
 * asynchronously, and a list of categories that can carry native ads and pack banners. onCreate
 * must run first, because it sets the content view and builds the lateinit adapter, list and
 * drawer fields that every later method reads. Category data arrives through loadTabCategories,
 * which fills the adapter and, once the ad manager is ready, requests one native ad per ad-type
 * category. Download events from EventBus, received only between onStart and onStop, update the
 * banner rows of the affected pack. Drawer and toolbar menu items start other activities or
 * dialogs, and a one-time help bubble over the projects button depends on a project count loaded
 * in the background.
 */
package com.ixlevia.telmelix.main

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextPaint
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity
import co.mobiwise.materialintro.shape.ShapeType
import co.mobiwise.materialintro.view.MaterialIntroView
import com.google.android.material.navigation.NavigationView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.AppLauncher
import com.ixlevia.telmelix.utils.RecyclerViewUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.config.Category
import com.ixlevia.telmelix.utils.config.CategoryGroup
import com.ixlevia.telmelix.utils.project.db.ProjectsDatabase
import com.ixlevia.telmelix.visual.AboutDialog
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.PresetCategoriesActivity
import com.ixlevia.telmelix.visual.SettingsActivity
import com.ixlevia.telmelix.visual.WizardActivity
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity
import com.ixlevia.telmelix.visual.activities.ProjectsActivity
import com.ixlevia.telmelix.visual.adapters.TagsAdapter
import com.ixlevia.telmelix.visual.animation.RecyclerViewAnimator
import com.ixlevia.telmelix.visual.animation.ViewsGroupAnimator
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.TagsProvider
import ads.AdsLoader
import billing.PurchaseManager
import holders.BaseViewHolder
import tags.TagItem
import ui.geometry.DownloadEvent
import intro.IntroListener
import decoration.SpacingItemDecoration
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.UUID

class NewMainScreenDelegate(activity: AppCompatActivity) :
    MainScreenDelegate(activity),
    NavigationView.OnNavigationItemSelectedListener,
    DrawerLayout.DrawerListener {

    private lateinit var adapter: CategoryAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var drawerLayout: DrawerLayout

    private var navigationView: NavigationView? = null
    /**
     * Holds the projects help bubble while it is shown, so onBackPressed can dismiss it first.
     */
    private var introView: MaterialIntroView? = null

    /**
     * Only set when the projects help is still enabled and a projects root is stored;
     * onPrepareOptionsMenu awaits it and treats null as a count of 0.
     */
    private var projectsRowsCountJob: Deferred<Int>? = null
    private var viewsGroupAnimator: ViewsGroupAnimator? = null

    /**
     * Time in milliseconds of the last accepted toolbar click; rejected clicks do not update it.
     */
    private var lastClickTime: Long = 0
    /**
     * Latest scroll state reported by the category list's scroll listener.
     */
    private var scrollState: Int = 0

    /**
     * The progress, start and finish handlers each forward the event's action, pack id and extra
     * to updatePackRows in that order, so updatePackRows sees the action as its first argument,
     * the pack id as its second and the extra as its third.
     */
    private fun applyDownloadProgress(event: DownloadEvent) {
        updatePackRows(
            event.action,
            event.packId,
            event.extra
        )
    }

    private fun applyDownloadStart(event: DownloadEvent) {
        updatePackRows(
            event.action,
            event.packId,
            event.extra
        )
    }

    private fun applyDownloadFinish(event: DownloadEvent) {
        updatePackRows(
            event.action,
            event.packId,
            event.extra
        )
    }

    /**
     * Runs the action for a drawer item. It is posted with a delay from onNavigationItemSelected
     * rather than called directly. Settings is started for a result with request code 2001, and
     * add-ons get the same extras the toolbar path sets.
     */
    private fun runMenuAction(item: MenuItem, delegate: NewMainScreenDelegate) {
        when (item.itemId) {
            R.id.action_about -> delegate.showAboutDialog()
            R.id.action_recent -> delegate.activity.startActivity(
                Intent(delegate.activity, RecentPhotosActivity::class.java)
            )
            R.id.action_gallery -> delegate.activity.startActivity(
                Intent(delegate.activity, GalleryActivity::class.java)
            )
            R.id.action_settings -> {
                val i = Intent(delegate.activity, SettingsActivity::class.java)
                delegate.activity.startActivityForResult(i, 2001)
            }
            R.id.action_presets -> PresetCategoriesActivity.start(delegate.activity)
            R.id.action_projects -> delegate.openProjects()
            R.id.action_addons -> {
                val intent = Intent(delegate.activity, AddOnsSwipeyTabsActivity::class.java)
                intent.putExtra("show_actions", true)
                intent.putExtra("tab", 1700)
                delegate.activity.startActivity(intent)
            }
            R.id.action_support -> AppLauncher.openSupport(delegate.activity)
            R.id.action_whats_new -> delegate.showWhatsNew()
            R.id.action_video_tutorials -> AppLauncher.openVideoTutorials(
                delegate.activity,
                "PLl1Gqai11Ew2sN8g8wxjQjT5XR8OjksRu"
            )
            R.id.action_like -> delegate.activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/examplestudio"))
            )
            R.id.action_empty_layer -> delegate.openEmptyLayer()
            R.id.action_faq -> AppLauncher.openUrl(delegate.activity, "http://examplestudio.example/faq/")
            R.id.action_wizard -> delegate.activity.startActivity(
                Intent(delegate.activity, WizardActivity::class.java)
            )
        }
    }

    /**
     * Both closing the bubble and tapping its target clear the preference, so onCreate and
     * onPrepareOptionsMenu stop loading the count and showing the help from then on.
     */
    private class ProjectsHelpListener : IntroListener {
        override fun onClose() {
            AppCore.getPreferences().putBoolean("SHOW_START_SCREEN_PROJECTS_HELP", false)
        }

        override fun onTargetClick() {
            AppCore.getPreferences().putBoolean("SHOW_START_SCREEN_PROJECTS_HELP", false)
        }
    }

    private fun openProjects() {
        activity.startActivity(Intent(activity, ProjectsActivity::class.java))
    }

    /**
     * Runs the row count on the IO dispatcher in the activity's lifecycle scope, so the query is
     * cancelled with the activity. The Deferred is kept so the menu code can wait for the result
     * without blocking.
     */
    private fun loadProjectsRowsCount() {
        projectsRowsCountJob = activity.lifecycleScope.async(Dispatchers.IO) {
            ProjectsDatabase.getInstance().projectDao().getRowsCount()
        }
    }

    private fun submitCategories(list: List<Category>) {
        adapter.setCategories(list)
    }

    /**
     * Counts the group's categories whose type the remote config marks as native ad slots; for
     * example, 5 categories of which 2 are ad types give 2, which becomes the number of ads
     * requested.
     */
    private fun countAdCategories(c: CategoryGroup): Int {
        var n = 0
        for (category in c.categoryList) {
            if (AppRemoteConfig.isNativeAdCategory(category.type)) {
                n++
            }
        }
        return n
    }

    private fun setupDrawer() {
        drawerLayout = activity.findViewById(R.id.drawer_layout)
        drawerLayout.a(this)

        // the navigation drawer is inflated asynchronously
        k.a_2(activity).a(R.layout.nav_drawer, drawerLayout) { view, _, parent ->
            onNavDrawerInflated(this, view, parent)
        }
    }

    /**
     * Returns early if the activity has gone or no parent is supplied, so a late inflation
     * callback touches no dead views. Until this runs, navigationView stays null, which is why
     * onBackPressed checks it; the listener registered here is what later calls
     * onNavigationItemSelected.
     */
    private fun onNavDrawerInflated(
        delegate: NewMainScreenDelegate,
        inflatedView: View?,
        parent: ViewGroup?
    ) {
        if (AppCore.isActivityGone(delegate.activity) || parent == null) {
            return
        }
        parent.addView(inflatedView)
        delegate.navigationView = inflatedView as NavigationView
        delegate.navigationView!!.setNavigationItemSelectedListener(delegate)
        delegate.navigationView!!.setItemTextColor(
            ColorStateList.valueOf(
                ThemeUtils.getAttributeColor(
                    delegate.activity,
                    R.attr.colorAccentDark
                )
            )
        )
    }

    /**
     * On a touch down while the list is still settling from a fling, stops the scroll at once.
     * Returning false means the gesture is never intercepted, so children still receive the touch.
     */
    private class ScrollStopListener : RecyclerView.OnItemTouchListener {
        override fun a(rv: RecyclerView, e: MotionEvent) {}

        override fun b(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.action == MotionEvent.ACTION_DOWN && rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                rv.stopScroll()
            }
            return false
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    /**
     * The animator is created before the adapter because the adapter takes it as a constructor
     * argument; the same animator is later paused and resumed by the hidden and drawer callbacks.
     */
    private fun setupRecyclerView() {
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun k(): Boolean = false
        }

        val spacing = activity.resources.getDimensionPixelSize(R.dimen.category_list_spacing)

        recyclerView = activity.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnItemTouchListener(ScrollStopListener())
        recyclerView.addItemDecoration(SpacingItemDecoration(0, spacing, 1, false))

        viewsGroupAnimator = RecyclerViewAnimator(recyclerView, true)
        adapter = CategoryAdapter(activity, viewsGroupAnimator)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollState = newState
            }
        })
    }

    /**
     * Uses a local adapter and list separate from the category fields; the tag callback receives
     * both explicitly.
     */
    private fun setupTagsRecyclerView() {
        val spacing = activity.resources.getDimensionPixelSize(R.dimen.start_screen_tag_spacing)
        val adapter = TagsAdapter(activity)
        val recyclerView = activity.findViewById<RecyclerView>(R.id.tags_recycler_view)
        recyclerView.layoutManager = RecyclerViewUtils.createLayoutManager(activity)
        recyclerView.addItemDecoration(SpacingItemDecoration(spacing, 0, 1, true))
        recyclerView.adapter = adapter
        TagsProvider.getInstance().loadTags(activity) { list ->
            onTagsLoaded(this, recyclerView, adapter, list)
        }
    }

    /**
     * Fills the tag row with as many tags as fit the screen width, then always adds a trailing
     * "..." item. The tag that crosses the width is still kept: with a 1080 px screen and each
     * title plus padding measuring 324 px, totals go 324, 648, 972, 1296, so four tags are added
     * before the loop stops. A null or empty result hides the row and gives the adapter an empty
     * list.
     */
    private fun onTagsLoaded(
        delegate: NewMainScreenDelegate,
        recyclerView: RecyclerView,
        adapter: TagsAdapter,
        list: List<TagItem>?
    ) {
        if (!list.isNullOrEmpty()) {
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            textPaint.textSize =
                delegate.activity.resources.getDimensionPixelSize(R.dimen.bottom_menu_txt_size)
                    .toFloat()
            val spacing = delegate.activity.resources.getDimensionPixelOffset(
                R.dimen.start_screen_tag_padding_horizontal
            )
            val width = delegate.activity.resources.displayMetrics.widthPixels
            var currentWidth = 0
            val visibleList: MutableList<TagItem> = ArrayList()
            // take tags until the screen width is exceeded, then append the ellipsis item
            for (item in list) {
                visibleList.add(item)
                currentWidth += (textPaint.measureText(item.title) + spacing).toInt()
                if (width < currentWidth) {
                    break
                }
            }
            visibleList.add(TagItem("...", "", emptyList()))
            recyclerView.visibility = View.VISIBLE
            adapter.setTags(visibleList)
        } else {
            recyclerView.visibility = View.GONE
            adapter.setTags(list ?: emptyList())
        }
    }

    private fun setupToolbar() {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        val actionBar = activity.e2()
        actionBar?.let {
            it.p(R.drawable.ic_drawer)
            it.m(true)
            it.o(false)
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, where a plain commit would throw.
     */
    private fun showAboutDialog() {
        val aboutDialog = AboutDialog.newInstance()
        activity.supportFragmentManager.beginTransaction()
            .add(aboutDialog, AboutDialog::class.java.simpleName).commitAllowingStateLoss()
    }

    /**
     * A fresh random usage id is given on each call, so whether the bubble appears is decided by
     * the preference checks before this method is called, not by an id stored from an earlier run.
     */
    private fun showProjectsHelp(view: View) {
        introView = MaterialIntroView.Builder(activity)
            .setFocusGravity(FocusGravity.CENTER)
            .setFocusType(Focus.MINIMUM)
            .setShape(ShapeType.CIRCLE)
            .enableDotAnimation(true)
            .setTarget(view)
            .setUsageId(UUID.randomUUID().toString())
            .enableFadeAnimation(true)
            .performClick(true)
            .setInfoText(R.string.start_screen_projects_help)
            .setListener(ProjectsHelpListener())
            .show()
    }

    /**
     * Returns the holder at a position even when that row is off screen: if the list has none, a
     * new holder of the row's view type is created and bound, so callers can update it like a
     * visible one. The result is cast to BaseViewHolder without a check.
     */
    private fun obtainViewHolder(adapterPosition: Int): BaseViewHolder<*> {
        var holder = recyclerView.findViewHolderForLayoutPosition(adapterPosition)
        val viewType = adapter.getItemViewType(adapterPosition)
        if (holder == null) {
            holder = adapter.createViewHolder(recyclerView, viewType)
            adapter.bindViewHolder(holder, adapterPosition)
        }
        return holder as BaseViewHolder<*>
    }

    /**
     * When an ad arrives, puts that same ad content into every category slot whose type is a
     * native ad category. Slots with no visible holder get a view-type-6 holder created and bound,
     * so the ad is bound off screen too. Success and failure are tracked only while the
     * NATIVE_ADS_STATS preference is on.
     */
    private fun loadNativeAds(n: Int) {
        val callback = object : AdsLoader.Callback() {
            override fun onAdLoaded(content: Any) {
                val saveStats = AppCore.getPreferences().getBoolean("NATIVE_ADS_STATS")
                if (saveStats) {
                    AppCore.trackEvent("NativeAd", arrayOf("result", "start_loaded"))
                }
                val list = adapter.categories
                for (i in list.indices) {
                    if (AppRemoteConfig.isNativeAdCategory(list[i].type)) {
                        adapter.setNativeAd(content, i)
                        if (recyclerView.findViewHolderForLayoutPosition(i) as BaseViewHolder<*>? == null) {
                            val holder = adapter.createViewHolder(
                                recyclerView,
                                6
                            )
                            adapter.bindViewHolder(holder, i)
                        }
                    }
                }
            }

            override fun onAdFailedToLoad() {
                if (AppCore.getPreferences().getBoolean("NATIVE_ADS_STATS")) {
                    AppCore.trackEvent("NativeAd", arrayOf("result", "start_failed"))
                }
            }
        }

        ActivityHelper.loadNativeAds(activity, 2, n, callback)
    }

    /**
     * Walks the rows the adapter lists for the pack id (the second argument) and stops at the
     * first row whose index is -1 or whose view type is not a banner type. The flag is true when
     * the first argument, the event action, is 1 or 2, and false for 3. A row with an inner index
     * other than -1 is updated inside its banner; one with -1 is refreshed as a whole with the
     * same pair payload.
     */
    private fun updatePackRows(positionStart: Int, positionEnd: Int, packId: Int) {
        val packRows = adapter.findPackRows(positionEnd)
        for (row in packRows) {
            if (row.first != null && row.first == -1) {
                break
            }
            val holder = obtainViewHolder(row.first!!)
            if (!isBannerViewType(adapter.getItemViewType(row.first!!))) {
                break
            }
            val purchased = positionStart == 2 || positionStart == 1
            if (row.second == null || row.second != -1) {
                if (holder.itemViewType == 4) {
                    notifyBannerChanged(
                        holder as CategoryAdapter.BannerViewHolder,
                        row,
                        packId,
                        purchased
                    )
                } else if (holder.itemViewType == 7) {
                    val smallBannersViewHolder = holder as CategoryAdapter.SmallBannersViewHolder
                    smallBannersViewHolder.bannersView.refreshItem(
                        row.second!!,
                        Pair.create(packId, purchased)
                    )
                }
            } else {
                adapter.notifyItemChanged(row.first!!, Pair.create(packId, purchased))
            }
        }
    }

    /**
     * Only acts when the inner list holds a BannerAdapter. If the inner index is out of range for
     * the inner adapter, the outer row is refreshed without a payload, which rebinds the whole
     * banner row.
     */
    private fun notifyBannerChanged(
        holder: CategoryAdapter.BannerViewHolder,
        row: Pair<Int, Int>,
        packId: Int,
        purchased: Boolean
    ) {
        if (holder.recyclerView.adapter is BannerAdapter) {
            try {
                holder.recyclerView?.adapter?.notifyItemChanged(
                    row.second!!,
                    Pair.create(packId, purchased)
                )
            } catch (e: IndexOutOfBoundsException) {
                adapter.notifyItemChanged(row.first!!)
            }
        }
    }

    /**
     * View types 4 and 7 are the full and small banner rows handled in updatePackRows.
     */
    private fun isBannerViewType(viewType: Int): Boolean {
        return viewType == 4 ||
            viewType == 7
    }

    /**
     * Codes -100, 1008 and 1006 map to fixed messages; any other code is passed to showError with
     * the pack id and the event message.
     */
    private fun showDownloadError(event: DownloadEvent) {
        when (val errorType = event.extra) {
            -100 -> errors().showMessage(R.string.connection_error)
            1008 -> errors().showMessage(R.string.some_download_error)
            1006 -> errors().showMessage(R.string.not_enough_space_error)
            else -> errors().showError(
                errorType.toString(),
                event.packId,
                errorType,
                event.message
            )
        }
    }

    /**
     * Skips the refresh if the activity has gone. Posting to the list makes the reload run on the
     * main thread after the current frame's work.
     */
    private fun schedulePostRefresh(delegate: NewMainScreenDelegate) {
        if (AppCore.isActivityGone(delegate.activity)) {
            return
        }
        delegate.recyclerView.post {
            refreshMainContent(delegate)
        }
    }

    /**
     * Calling loadTabCategories here, after the ad manager has initialized, sends it down the
     * native ad branch instead of registering another listener.
     */
    private fun refreshMainContent(delegate: NewMainScreenDelegate) {
        delegate.loadTabCategories()
    }

    /**
     * The help bubble takes priority over the drawer; returning false leaves the back press to the
     * caller.
     */
    override fun onBackPressed(): Boolean {
        val introView = introView
        if (introView != null && introView.visibility == View.VISIBLE) {
            introView.dismiss()
            return true
        }
        val navigationView = navigationView
        if (navigationView != null && drawerLayout.D(navigationView)) {
            drawerLayout.h()
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        // subscribe to download events
        EventBus.c().o(this)
    }

    override fun onStop() {
        // unsubscribe from download events
        EventBus.c().q(this)
        super.onStop()
    }

    /**
     * The content view must be set before the setup calls, which look up views by id. The project
     * count starts before the menu is built so onPrepareOptionsMenu can await it.
     * setupRecyclerView creates the lateinit adapter and list that loadTabCategories and the event
     * handlers depend on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity.setContentView(R.layout.main_new)

        if (AppCore.getPreferences().getBoolean("SHOW_START_SCREEN_PROJECTS_HELP")
            && AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI").isNotEmpty()
        ) {
            loadProjectsRowsCount()
        }

        val purchaseManager = PurchaseManager.bind(activity)
        bindPurchases(purchaseManager)

        setupToolbar()
        setupTagsRecyclerView()
        setupDrawer()
        setupRecyclerView()
    }

    override fun onContentRefresh() {
        adapter.refresh()
    }

    /**
     * Stops the list animations while the screen is hidden and restarts them when it is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        viewsGroupAnimator?.setPaused(hidden)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        activity.menuInflater.inflate(R.menu.toolbar_main, menu)
        return true
    }

    /**
     * With the adapter cleared, the null check in loadTabCategories skips any refresh that is
     * still pending or posted.
     */
    override fun onDestroy() {
        super.onDestroy()
        recyclerView.adapter = null
    }

    /**
     * a pauses the list animator; b resumes it.
     */
    override fun a(drawerView: View) {
        viewsGroupAnimator?.setPaused(true)
    }

    override fun b(drawerView: View) {
        viewsGroupAnimator?.setPaused(false)
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run, which is where the projects help may
     * be shown.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        activity.invalidateOptionsMenu()
    }

    /**
     * Waits for the background count without blocking the main thread, and shows the help only
     * when at least one project exists. toolbar.post defers the lookup until the toolbar has laid
     * out its menu views, because the projects action view may not exist yet when the menu is
     * prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (AppCore.getPreferences().getBoolean("SHOW_START_SCREEN_PROJECTS_HELP")
            && AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI").isNotEmpty()
        ) {
            activity.lifecycleScope.launch {
                val count = projectsRowsCountJob?.await() ?: 0
                if (count > 0) {
                    val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
                    toolbar.post {
                        val view = toolbar.findViewById<View>(R.id.action_projects)
                        if (view != null) {
                            showProjectsHelp(view)
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Finishing this activity after starting the main menu keeps it out of the back stack.
     */
    override fun returnToMainMenu() {
        val i = Intent(activity, MainMenuActivity::class.java)
        activity.startActivity(i)
        activity.finish()
    }

    /**
     * navigationView is non-null here because this listener is only registered once the drawer
     * view has been inflated. The menu action runs 250 ms later on the drawer's message queue
     * instead of straight away.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout.f(navigationView!!)
        drawerLayout.postDelayed({ runMenuAction(item, this) }, 250L)
        return true
    }

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    /**
     * Debounces toolbar clicks: after an accepted click at 1000 ms, a click at 1300 ms (300 ms
     * later) is ignored, and one at 1600 ms is accepted because it is measured against 1000.
     * Ignored clicks still return true, so the item counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // ignore clicks that follow each other too quickly
        if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_INTERVAL) {
            return true
        }
        lastClickTime = System.currentTimeMillis()
        when (item.itemId) {
            android.R.id.home -> drawerLayout.J(GravityCompat.START)
            R.id.action_gallery -> activity.startActivity(Intent(activity, GalleryActivity::class.java))
            R.id.action_addons -> {
                val intent = Intent(activity, AddOnsSwipeyTabsActivity::class.java)
                intent.putExtra("tab", 1700)
                intent.putExtra("show_actions", true)
                activity.startActivity(intent)
            }
            R.id.action_projects -> activity.startActivity(Intent(activity, ProjectsActivity::class.java))
            R.id.action_empty_layer -> openEmptyLayer()
        }
        return true
    }

    /**
     * Does nothing without a tab category group or after the adapter has been detached. Categories
     * are always submitted first, so ads can fill slots in the current list. If the ad manager is
     * not ready yet, a listener schedules a second pass once it is. Native ads are requested only
     * for users without premium, when native ads are enabled, and when at least one ad-type
     * category exists.
     */
    override fun loadTabCategories() {
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val categoryGroup = config.tabCategories
        categoryGroup?.let {
            if (recyclerView.adapter != null) {
                submitCategories(it.categoryList)
                if (!AppCore.getAdManager().isInitialized()) {
                    AppCore.getAdManager().addOnInitListener { this@NewMainScreenDelegate.schedulePostRefresh(this@NewMainScreenDelegate) }
                } else if (!PSApplication.isPremium() && AppCore.getAdManager().isNativeAdsEnabled()) {
                    val adCount = countAdCategories(it)
                    if (adCount > 0) {
                        loadNativeAds(adCount)
                    }
                }
            }
        }
    }

    /**
     * MAIN thread mode delivers events on the main thread, which these handlers need because they
     * touch views and adapters. Events arrive only between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        when (event.action) {
            1 -> applyDownloadProgress(event)
            2 -> applyDownloadFinish(event)
            3 -> applyDownloadStart(event)
            4 -> showDownloadError(event)
        }
    }

    /**
     * Refreshes the pack view if one is present. Otherwise every list row is notified with a
     * payload string, so bound holders can handle the refresh as a partial update instead of a
     * full rebind.
     */
    override fun onPackStateChanged(packId: Int) {
        val packView = packView
        if (packView != null) {
            packView.refreshPack(packId)
        } else {
            adapter.notifyItemRangeChanged(0, adapter.itemCount, NewMainScreenDelegate.PAYLOAD_REFRESH_PACK)
        }
    }

    companion object {
        /**
         * Minimum gap in milliseconds between accepted toolbar clicks.
         */
        private const val MIN_CLICK_INTERVAL = 500L
        private const val PAYLOAD_REFRESH_PACK = "PAYLOAD_REFRESH_PACK"
    }
}
