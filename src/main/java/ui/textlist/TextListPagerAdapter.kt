package ui.textlist

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.n0_2
import com.google.android.material.tabs.TabLayout
import com.ixlevia.posters.ui.fragment.CreateTextListColumnFragment
import app.pool.e_2

// behavior 1: only the current fragment is resumed
class TextListPagerAdapter(
    val fragments: List<e_2<@JvmSuppressWildcards TabLayout.Tab, @JvmSuppressWildcards CreateTextListColumnFragment>>,
    fm: FragmentManager
) : n0_2(fm, 1) {

    var currentFragment: CreateTextListColumnFragment? = null
        private set

    private var currentPosition = -1

    override fun a(position: Int): CreateTextListColumnFragment = fragments[position].b

    override fun getCount(): Int = fragments.size

    override fun getItemPosition(item: Any): Int {
        // POSITION_NONE for every item makes the pager drop and rebuild all pages on each
        // notifyDataSetChanged, so changes to fragments always show.
        return POSITION_NONE
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // currentFragment is updated only when the primary object changes. The safe cast leaves it
        // null for any other object type.
        if (currentFragment != obj) {
            currentPosition = position
            currentFragment = obj as? CreateTextListColumnFragment
        }
        super.setPrimaryItem(container, position, obj)
    }
}
