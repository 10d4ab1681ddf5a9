/*
 * Pages through a mutable list of tab/fragment pairs and tracks which column fragment is on
 * screen. Returning POSITION_NONE for every item makes the pager destroy and rebuild all pages on
 * each notifyDataSetChanged, so changes to the fragments list show up.
 */
package ui.textlist

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.ixlevia.posters.ui.fragment.CreateTextListColumnFragment
import app.pool.TabFragmentPair

// behavior 1: only the current fragment is resumed
class TextListPagerAdapter(
    val fragments: MutableList<TabFragmentPair<@JvmSuppressWildcards TabLayout.Tab, @JvmSuppressWildcards CreateTextListColumnFragment>>,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var currentFragment: CreateTextListColumnFragment? = null
        private set

    private var currentPosition = -1

    override fun getItem(position: Int): CreateTextListColumnFragment = fragments[position].fragment

    override fun getCount(): Int = fragments.size

    override fun getItemPosition(item: Any): Int {
        return POSITION_NONE
    }

    /**
     * Records the page only when it changes. An obj that is not a CreateTextListColumnFragment
     * leaves currentFragment null.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (currentFragment != obj) {
            currentPosition = position
            currentFragment = obj as? CreateTextListColumnFragment
        }
        super.setPrimaryItem(container, position, obj)
    }
}
