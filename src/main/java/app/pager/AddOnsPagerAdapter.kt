package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.ixlevia.telmelix.visual.fragments.AddOnsSearchFragment
import com.ixlevia.telmelix.visual.fragments.AddOnsSwipeyTabsFragment
import com.ixlevia.telmelix.visual.components.AllTagsFragment

/**
 * Ids must stay distinct across tabs, since the base class uses uniqueId as the page item id. The
 * search tab ignores its bundle.
 */
class AddOnsPagerAdapter(
    fragmentActivity: FragmentActivity,
    viewPager: ViewPager2,
    fragmentArgsList: ArrayList<TabBundle>
) : TabPagerAdapter(fragmentActivity, viewPager, fragmentArgsList) {
    // Tab id 1600 is the "all tags" tab, -100 the search tab; any other id is a regular add-ons tab.
    override fun createTabFragment(tabBundle: TabBundle): Fragment = when(tabBundle.uniqueId) {
        1600 -> AllTagsFragment.newInstance(tabBundle.bundle.getBoolean("SHOW_PACK_CONTINUE_ACTIONS"))
        -100 -> AddOnsSearchFragment()
        else -> AddOnsSwipeyTabsFragment.newInstance(tabBundle.bundle)
    }
}
