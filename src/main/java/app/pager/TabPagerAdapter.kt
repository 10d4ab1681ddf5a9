/*
 * Drives a ViewPager2 from a list of TabBundle entries. Subclasses build each page's fragment, and
 * createTabView gives each tab a title view that moves the pager when clicked. The list passed in
 * is stored as is, so insertTab, removeTab and setTabs change that same list, and each of them
 * then calls notifyDataSetChanged. Each page's item id is its uniqueId, so ids must be unique for
 * FragmentStateAdapter to keep or drop page fragments correctly.
 */
package app.pager

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.resources.LayoutRes
import com.ixlevia.telmelix.visual.components.ClipartSwipeyTabs
import com.ixlevia.telmelix.visual.components.SwipeyTabsProvider

abstract class TabPagerAdapter : FragmentStateAdapter, SwipeyTabsProvider {
    private val viewPager: ViewPager2
    private val tabBundles: ArrayList<TabBundle>
    /**
     * This is the child manager when hosted by a fragment and the activity's manager otherwise,
     * which is where findFragment looks for pages.
     */
    private val fragmentManager: FragmentManager

    constructor(fragment: Fragment, viewPager: ViewPager2, fragmentArgsList: ArrayList<TabBundle>) : super(
        fragment
    ) {
        this.viewPager = viewPager
        this.tabBundles = fragmentArgsList
        this.fragmentManager = fragment.childFragmentManager
    }

    constructor(fragmentActivity: FragmentActivity, viewPager: ViewPager2, fragmentArgsList: ArrayList<TabBundle>) : super(
        fragmentActivity
    ) {
        this.viewPager = viewPager
        this.tabBundles = fragmentArgsList
        this.fragmentManager = fragmentActivity.supportFragmentManager
    }

    override fun getCount(): Int = itemCount

    /**
     * For example, a tab with uniqueId 1600 gets item id 1600, and findFragment looks it up as tag
     * "f1600".
     */
    override fun getItemId(position: Int): Long = tabBundles[position].uniqueId.toLong()

    /**
     * Once a tab is removed, its id is no longer found here, so the pager can discard that page's
     * fragment.
     */
    override fun containsItem(itemId: Long): Boolean = tabBundles.find { it.uniqueId.toLong() == itemId } != null

    override fun getItemCount(): Int = tabBundles.size

    override fun createFragment(position: Int): Fragment {
        val tabBundle = tabBundles[position]
        return createTabFragment(tabBundle)
    }

    protected abstract fun createTabFragment(tabBundle: TabBundle): Fragment

    fun findFragment(position: Int): Fragment? {
        if (position >= itemCount) return null
        // Page fragments are tagged with "f" followed by their item id.
        val fragmentTag = "f${getItemId(position)}"
        return fragmentManager.findFragmentByTag(fragmentTag)
    }

    fun insertTab(index: Int, fragmentArgs: TabBundle) {
        tabBundles.add(index, fragmentArgs)
        notifyDataSetChanged()
    }

    fun removeTab(index: Int) {
        tabBundles.removeAt(index)
        notifyDataSetChanged()
    }

    fun setTabs(list: List<TabBundle>) {
        // TabBundle equality compares id, text and bundle. Clearing and refilling keeps the same
        // list instance that the adapter holds.
        if (list != tabBundles) {
            tabBundles.clear()
            tabBundles.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun createTabView(position: Int, root: ClipartSwipeyTabs): TextView {
        val tabView = LayoutInflater.from(root.context).inflate(LayoutRes.tab_title_view, root, false) as TextView
        tabView.text = tabBundles[position].tabText
        // The click handler captures position when the view is created.
        tabView.setOnClickListener { selectTab(position, it) }
        return tabView
    }

    private fun selectTab(position: Int, view: View) {
        viewPager.currentItem = position
    }
}
