/*
 * Feeds a ViewPager2 one SlidesSlideFragment per preset, passing the position and the preset as
 * arguments; presets are only appended, and each append reports the inserted range.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ixlevia.telmelix.data.repository.SlidesRepository
import com.ixlevia.telmelix.visual.fragment.SlidesSlideFragment

class SlidesPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val presets = mutableListOf<SlidesRepository.PresetData>()

    override fun getItemCount(): Int = presets.size

    override fun createFragment(position: Int): Fragment {
        val preset = presets[position]
        return SlidesSlideFragment().apply {
            arguments = Bundle().apply {
                putInt("ARG_POSITION", position)
                putParcelable("ARG_PRESET_DATA", preset)
            }
        }
    }

    fun appendPresets(items: List<SlidesRepository.PresetData>) {
        presets.addAll(items)
        // The range starts at the old size: with 3 presets and 2 appended, the size is 5, so the
        // start is 3 and the count is 2.
        notifyItemRangeInserted(presets.size - items.size, items.size)
    }

}
