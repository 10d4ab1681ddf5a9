/*
 * Feeds a ViewPager2 from a mutable list of FragmentArgs and also builds the tab header views, so
 * the pager and the tabs share one source of titles, ids and pages. The list passed to the
 * constructor is the same object the adapter edits, so the caller's ArrayList changes with every
 * add, remove or replace. Each change is followed by notifyDataSetChanged. Page identity comes
 * from FragmentArgs.id, which getItemId, containsItem and findFragmentAt all depend on, while
 * subclasses only decide which Fragment to build for an entry.
 */
package com.ixlevia.telmelix.visual.adapters

import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixlevia.lib.R
import com.ixlevia.telmelix.visual.components.ClipartSwipeyTabs
import com.ixlevia.telmelix.visual.components.SwipeyTabsProvider

abstract class SwipeyTabsPagerAdapter(
    private val activity: FragmentActivity,
    private val viewPager: ViewPager2,
    private val fragmentArgsList: java.util.ArrayList<FragmentArgs>
) : FragmentStateAdapter(activity), SwipeyTabsProvider {

    private val layoutInflater by lazy {
        LayoutInflater.from(activity)
    }

    /**
     * The view is inflated without attaching to root, so the caller adds it. Clicking it moves the
     * pager to the position the tab was built for.
     */
    override fun createTabView(position: Int, root: ClipartSwipeyTabs): TextView {
        return (layoutInflater.inflate(R.layout.cliparts_swipey_tab_indicator, root, false) as TextView).apply {
            text = fragmentArgsList[position].title
            textSize = 20f
            setOnClickListener {
                viewPager.currentItem = position
            }
        }
    }

    /**
     * ViewPager2 uses this to decide whether a kept fragment still belongs to the data, so ids
     * must match getItemId.
     */
    override fun containsItem(itemId: Long): Boolean = fragmentArgsList.any { it.id == itemId }

    override fun createFragment(position: Int): Fragment = newFragment(fragmentArgsList[position])

    /**
     * Lets the tab provider report the same page count as the pager.
     */
    override fun getCount(): Int = itemCount

    override fun getItemCount(): Int = fragmentArgsList.size

    protected abstract fun newFragment(fragmentArgs: FragmentArgs): Fragment

    override fun getItemId(position: Int): Long = fragmentArgsList[position].id

    fun addFragmentArgs(position: Int, fragmentArgs: FragmentArgs) {
        fragmentArgsList.add(position, fragmentArgs)
        notifyDataSetChanged()
    }

    /**
     * A position at or past the end returns null. A fragment that has not been created yet also
     * comes back null from the tag lookup.
     */
    fun findFragmentAt(position: Int): Fragment? {
        if (position >= itemCount) return null
        // FragmentStateAdapter tags its fragments with "f" + item id
        val fragmentTag = "f" + getItemId(position)
        return activity.supportFragmentManager.findFragmentByTag(fragmentTag)
    }

    fun removeFragmentArgs(position: Int) {
        fragmentArgsList.removeAt(position)
        notifyDataSetChanged()
    }

    fun setFragmentArgsList(list: List<FragmentArgs>) {
        // This compares the lists element by element, so passing an equal list leaves the data
        // unchanged and skips the refresh.
        if (list != fragmentArgsList) {
            fragmentArgsList.clear()
            fragmentArgsList.addAll(list)
            notifyDataSetChanged()
        }
    }
}
