package belnebex.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.pager.TabBundle
import com.ixlevia.telmelix.visual.BelnebexGalleryFragment
import com.ixlevia.belnebex.visual.components.BelnebexFragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Positions 1 and 2 both build BelnebexFragment and every other position builds the gallery, so
 * tab order in fragmentArgsList must match.
 */
class BelnebexPagerAdapter(private val fragmentActivity: FragmentActivity, private val fragmentArgsList: List<TabBundle>) : FragmentStateAdapter(fragmentActivity) {

    override fun createFragment(position: Int): Fragment {
        // A position past the end of fragmentArgsList throws, so every page needs an entry.
        val bundle = fragmentArgsList[position].bundle

        return when (position) {
            1 -> BelnebexFragment.newInstance(bundle)
            2 -> BelnebexFragment.newInstance(bundle)
            else -> BelnebexGalleryFragment.newInstance(bundle)
        }
    }

    // Pages added by the adapter are tagged "f" followed by their item id
    fun getFragment(position: Int) = fragmentActivity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(position))

    /**
     * The page count follows the list size.
     */
    override fun getItemCount(): Int = fragmentArgsList.size
}
