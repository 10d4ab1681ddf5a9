/*
 * Provides a mask-correction panel that adds a segmentation button, which opens
 * FiltersListFragment in the bottom container on the back stack under the tag
 * "FiltersListFragment". Before opening it, a visible black/white grid is hidden. The filter
 * getter, setter and reset look that child up by tag and do nothing, or return -50, when it is not
 * present. Apply closes the panel through the host's CloseListener.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.replaceFragmentWithBackStack
import com.ixlevia.telmelix.visual.components.BottomBar
import listeners.CloseListener

class SegmentationCorrectionFragment : MaskCorrectionSettingsFragment() {
    private var listener: CloseListener? = null

    private val onSegmentationButtonClick = View.OnClickListener {
        val imager = getPhotoView()
        if (imager != null && imager.isBlackWhiteGridVisible()) {
            imager.setBlackWhiteCellsGridVisible(false)
            // The hook runs only when this click actually hid the grid.
            onBlackWhiteGridHidden()
        }
        childFragmentManager.replaceFragmentWithBackStack(R.id.bottom_fragment_container, FiltersListFragment.newInstance(true), "FiltersListFragment")
    }

    fun getFilterValue(): Int {
        // Returns -50 when the filter fragment is not open.
        return (childFragmentManager.findFragmentByTag("FiltersListFragment") as? FiltersListFragment)?.getValue() ?: -50
    }

    fun setFilterValue(value: Int) {
        (childFragmentManager.findFragmentByTag("FiltersListFragment") as? FiltersListFragment)?.setValue(value)
    }

    fun resetFilters() {
        (childFragmentManager.findFragmentByTag("FiltersListFragment") as? FiltersListFragment)?.resetValue()
    }

    override fun setupSegmentationButton(bottomBar: BottomBar) {
        bottomBar.addSegmentationButton(onSegmentationButtonClick)
    }

    override fun onApplyPressed() {
        listener?.close()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CloseListener) {
            listener = context
        }
    }

    /**
     * The listener is captured again here because onDestroyView clears it, and the view can be
     * recreated while the fragment stays attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = context
        if (ctx is CloseListener) {
            listener = ctx
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    companion object Factory {
        fun newInstance() = SegmentationCorrectionFragment().apply {
            arguments = Bundle().apply {
                putBoolean("ARG_ADD_SEGMENTATION_BUTTON", true)
                putBoolean("ARG_SHOW_SMOOTH_BRUSHES", true)
                putBoolean("ARG_SHOW_HELP_ON_START", true)
            }
        }
    }
}
