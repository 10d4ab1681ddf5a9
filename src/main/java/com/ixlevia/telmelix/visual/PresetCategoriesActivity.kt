/*
 * Shows preset categories as swipeable tab pages, one PresetCategoryFragment per sku. The
 * companion starters store an optional selection (a CategoryEditor, a PresetsCollection or a sku
 * string) under one extra key. setupAndSetAdapter reads tab1 from the cached config and fills
 * tabItems, first from the first PresetCategory that has collections and then from CategoryEditor
 * items. It then opens the page whose "PRESETS_SKU" bundle entry matches the selection. An unknown
 * string sku can trigger one config reload, after which dismissProgressAndSetup rebuilds
 * everything; PageChangeCallback keeps swipeyTabs in step with the pager.
 */
package com.ixlevia.telmelix.visual

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.TextTransform
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.Category
import com.ixlevia.telmelix.utils.config.CategoryEditor
import com.ixlevia.telmelix.utils.config.PresetCategory
import com.ixlevia.telmelix.utils.config.PresetsCollection
import com.ixlevia.telmelix.visual.adapters.FragmentArgs
import com.ixlevia.telmelix.visual.adapters.SwipeyTabsPagerAdapter
import com.ixlevia.telmelix.visual.components.ClipartSwipeyTabs
import com.ixlevia.telmelix.visual.components.LoadingDialog
import com.ixlevia.telmelix.visual.fragment.PresetCategoryFragment
import kotlin.LazyThreadSafetyMode

class PresetCategoriesActivity : AppCompatActivity() {
    companion object {
        /**
         * All starters share this key, so setupAndSetAdapter tells selections apart only by the
         * runtime type of the value.
         */
        private const val SELECTED_ITEM = "SELECTED_ITEM"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, PresetCategoriesActivity::class.java))
        }

        /**
         * Start activity to display fragment with provided selected preset category
         */
        @JvmStatic
        fun startWithCategory(context: Context, selectedCategory: CategoryEditor) {
            val intent = Intent(context, PresetCategoriesActivity::class.java)
            intent.putExtra(SELECTED_ITEM, selectedCategory)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithCollection(context: Context, selectedCollection: PresetsCollection) {
            val intent = Intent(context, PresetCategoriesActivity::class.java)
            intent.putExtra(SELECTED_ITEM, selectedCollection)
            context.startActivity(intent)
        }

        /**
         * Start activity to display fragment with selected category
         *
         * @param selectedSku The category sku.
         */
        fun startWithSku(context: Context, selectedSku: String) {
            val intent = Intent(context, PresetCategoriesActivity::class.java)
            intent.putExtra(SELECTED_ITEM, selectedSku)
            context.startActivity(intent)
        }
    }

    private lateinit var swipeyTabs: ClipartSwipeyTabs
    private lateinit var viewPager: ViewPager2
    /**
     * List order is tab order, and the pager adapter and swipeyTabs both read this same list.
     */
    private val tabItems = ArrayList<FragmentArgs>()
    private val progressDialog by lazy(LazyThreadSafetyMode.NONE) { LoadingDialog() }
    /**
     * Set only when a selected sku matches a tab; otherwise it keeps its earlier value, 0 on first
     * setup.
     */
    private var selectedIndex = 0
    /**
     * Limits the config reload to one request per activity instance, even though
     * setupAndSetAdapter runs again after the reload finishes.
     */
    private var configCheckStarted = false

    /**
     * Forwards every ViewPager2 event to swipeyTabs so the tab strip follows swipes and scroll
     * offsets.
     */
    private inner class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            swipeyTabs.onPageSelected(position)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            swipeyTabs.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
            swipeyTabs.onPageScrollStateChanged(state)
        }
    }

    private val pageChangeCallback = PageChangeCallback()

    private fun addTabsFromCategories(categories: List<Category>) {
        // Items without a sku are dropped here, which is why it.presetsSKU!! below cannot throw.
        categories.filterIsInstance<CategoryEditor>().filter { !it.presetsSKU.isNullOrEmpty() }.forEach {
                // The title falls back from the item's title to the resource named by titleIdName,
                // then to "".
                val sTitle = it.title.takeIf { title -> !title.isNullOrEmpty() } ?: run {
                    // A result of 0 means no string resource has that name, so the title becomes
                    // "".
                    val titleResId = ThemeUtils.getResourceIdByName(it.titleIdName, "string")
                    if (titleResId != 0) this.resources.getString(titleResId) else ""
                }

                // Read before the add, so pos equals the new item's index and continues after any
                // collection tabs already in the list.
                val pos = tabItems.size

                val title = TextTransform.capitalize(sTitle)
                val fragmentBundle = PresetCategoryFragment.newArguments(it.presetsSKU!!)
                val tabInfo = FragmentArgs(pos, title, fragmentBundle)
                tabItems.add(tabInfo)
            }
    }

    /**
     * Collections with an empty sku are skipped; when no string resource is named titleIdName, the
     * raw titleIdName becomes the title.
     */
    private fun addTabsFromPresetCollections(collections: List<PresetsCollection>) {
        collections.filter { !it.presetsSku.isNullOrEmpty() }.forEach {
            val titleResId = ThemeUtils.getResourceIdByName(it.titleIdName, "string")
            val sTitle = if (titleResId == 0) it.titleIdName else this.resources.getString(titleResId)

            val pos = tabItems.size

            val title = TextTransform.capitalize(sTitle)
            val fragmentBundle = PresetCategoryFragment.newArguments(it.presetsSku)
            tabItems.add(FragmentArgs(pos, title, fragmentBundle))
        }
    }

    private fun setupAndSetAdapter() {
        // If tab1 is null, no tabs are built and the adapter gets tabItems as it stands, which is
        // empty on first setup.
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        config.tab1?.let {
            val categories = it.categoryList.orEmpty()
            val selectedItem = intent.extras?.get(SELECTED_ITEM)

            // Only a string selection can trigger a reload; CategoryEditor and PresetsCollection
            // selections are matched against the tabs directly.
            if (selectedItem is String && selectedItem.isNotEmpty()) {
                categories.filterIsInstance<CategoryEditor>().find { item ->
                    item.presetsSKU == selectedItem
                } ?: run {
                    // the requested sku is unknown, so reload the config and rebuild the tabs
                    if (ThemeUtils.shouldCheckConfig(this) && !configCheckStarted) {
                        configCheckStarted = true

                        // Resets the stored last-check value to 0 before requesting new templates.
                        AppCore.getPreferences().putInt("LAST_TIME_CHECK_CONFIG3", 0)
                        progressDialog.show(this)
                        // The request is asynchronous: this call still builds tabs from the
                        // current config, and the callback rebuilds them once the request
                        // completes.
                        AppCore.getTemplates().request { dismissProgressAndSetup(this) }
                    }
                }
            }

            // Needed because this method runs again after a reload; without it every tab would
            // appear twice.
            tabItems.clear()
            // Only the first PresetCategory with collections contributes, and its tabs come before
            // all category tabs.
            categories.filterIsInstance<PresetCategory>().filter {
                !it.collections.isNullOrEmpty()
            }.firstOrNull()?.let {
                addTabsFromPresetCollections(it.collections)
            }

            addTabsFromCategories(categories)

            // For example, startWithSku(context, "x") yields "x", while a CategoryEditor with a
            // null presetsSKU yields null and leaves selectedIndex unchanged.
            val skuSelected = when (selectedItem) {
                is CategoryEditor -> selectedItem.presetsSKU
                is PresetsCollection -> selectedItem.presetsSku
                is String -> selectedItem
                else -> null
            }

            skuSelected?.let { sku ->
                val index = tabItems.indexOfFirst { sku == it.bundle.getString("PRESETS_SKU") }
                // Example: two collection tabs take indices 0 and 1, so a sku matching the third
                // category tab gives index 4.
                if (index != -1) selectedIndex = index
            }
        }

        val adapter = object : SwipeyTabsPagerAdapter(this, viewPager, tabItems) {
            override fun newFragment(tabBundle: FragmentArgs): Fragment {
                return PresetCategoryFragment.newInstance(tabBundle.bundle)
            }
        }

        viewPager.adapter = adapter
        // Keeps every page alive off-screen; ViewPager2 rejects a limit of 0, so an empty adapter
        // falls back to the default.
        viewPager.offscreenPageLimit =
            if (adapter.itemCount > 0) adapter.itemCount else ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        // Jumps straight to the page with no smooth scroll.
        viewPager.setCurrentItem(selectedIndex, false)

        swipeyTabs.adapter = adapter

        // manually trigger onPageSelected when initial page is entered
        if (selectedIndex == 0) pageChangeCallback.onPageSelected(0)
    }

    /**
     * Called from the template request callback to hide the loading dialog and rebuild the tabs.
     */
    private fun dismissProgressAndSetup(activity: PresetCategoriesActivity) {
        activity.progressDialog.dismiss()
        activity.setupAndSetAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_preset_categories)
        ThemeUtils.setupActivity(this)

        swipeyTabs = findViewById(R.id.swipey_tabs)
        viewPager = findViewById(R.id.view_pager)
        // Registered before the first setup so that events from setCurrentItem already reach
        // swipeyTabs.
        viewPager.registerOnPageChangeCallback(pageChangeCallback)

        setupAndSetAdapter()
    }

    override fun onDestroy() {
        // Detaches the adapter from both views and drops the callback so neither keeps the pages
        // after destruction.
        swipeyTabs.adapter = null
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager.adapter = null
        super.onDestroy()
    }

    override fun onPause() {
        // Ads are paused and released before super.onPause, and resumed and shown after
        // super.onResume.
        ActivityHelper.pauseAds(this)
        ActivityHelper.releaseAds(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ActivityHelper.resumeAds(this)
        ActivityHelper.showAds(this)
    }
}
