/*
 * Fills every page of a fragment-hosted pager with a TabContentFragment built from the tab's
 * bundle, whatever the tab's id.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.ixlevia.telmelix.visual.components.TabContentFragment

class SingleTabPagerAdapter(
    fragment: Fragment,
    viewPager: ViewPager2,
    fragmentArgsList: ArrayList<TabBundle>
): TabPagerAdapter(fragment, viewPager, fragmentArgsList) {
    override fun createTabFragment(tabBundle: TabBundle): Fragment =
        TabContentFragment.newInstance(tabBundle.bundle)
}
