/*
 * Walks the user through segmentation help as a chain of MaterialIntroView highlights, each of
 * which selects the view it points at. showSelectionHelp records whether segmentation or
 * background was selected. It then shows the background step, which leads to the segmentation
 * step, and on to the background_segment step only when showSegmentationHelp is true. Closing any
 * step calls onFinished, and going on from the last step calls onProceed. Both paths first restore
 * the recorded selection. Views are looked up in rootView first and then in the activity.
 */
package com.ixlevia.telmelix.visual.components

import android.app.Activity
import android.view.View
import intro.IntroListener
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.telmelix.R

class SegmentationIntroHelper(
    private val activity: Activity,
    private val rootView: View?,
    private val showSegmentationHelp: Boolean,
    private val listener: IntroStepListener
) {

    private var introView: MaterialIntroView? = null
    /**
     * Set by updateSelectionState, so showSelectionHelp must start the chain before any restore
     * means anything.
     */
    private var selectedViewId: Int = 0

    /**
     * Falls back to the activity when rootView is null or lacks the id.
     */
    private fun findTarget(id: Int): View? =
        rootView?.findViewById(id) ?: activity.findViewById(id)

    private fun finishHelp() {
        restoreSelection()
        listener.onFinished()
    }

    private fun restoreSelection() {
        selectView(selectedViewId)
    }

    private fun updateSelectionState() {
        val segmentationView = findTarget(R.id.segmentation)
        // Anything other than a selected segmentation view, including a missing one, is recorded
        // as background.
        selectedViewId =
            if (segmentationView != null && segmentationView.isSelected) R.id.segmentation else R.id.background
    }

    /**
     * All three are cleared first, so at most one of them ends up selected.
     */
    private fun selectView(id: Int) {
        findTarget(R.id.segmentation)?.isSelected = false
        findTarget(R.id.background)?.isSelected = false
        findTarget(R.id.background_segment)?.isSelected = false
        findTarget(id)?.isSelected = true
    }

    private fun showFirstStep() {
        selectView(R.id.segmentation)
        introView = MaterialIntroView.show(
            activity,
            findTarget(R.id.segmentation),
            R.string.help_segmentation_first_step,
            object : IntroListener {
                override fun onNext() {
                    // Without segmentation help, the chain ends here with onProceed, and the
                    // second step is skipped.
                    if (showSegmentationHelp) {
                        showSecondStep()
                    } else {
                        restoreSelection()
                        listener.onProceed()
                    }
                }

                override fun onClose() {
                    finishHelp()
                }
            }
        )
    }

    private fun showSecondStep() {
        selectView(R.id.background_segment)
        introView = MaterialIntroView.show(
            activity,
            findTarget(R.id.background_segment) ?: findTarget(R.id.backgroundIcon),
            R.string.help_segmentation_second_step,
            object : IntroListener {
                override fun onNext() {
                    restoreSelection()
                    listener.onProceed()
                }

                override fun onClose() {
                    finishHelp()
                }
            }
        )
    }

    /**
     * Returns true only when a visible intro was found and dismissed.
     */
    fun hideIntroIfVisible(): Boolean {
        val intro = introView
        // introView keeps the most recently shown step, so only its visibility shows whether an
        // intro is still up.
        if (intro != null && intro.visibility == View.VISIBLE) {
            intro.dismiss()
            return true
        }
        return false
    }

    fun showSelectionHelp() {
        updateSelectionState()
        selectView(R.id.background)
        introView = MaterialIntroView.show(
            activity,
            findTarget(R.id.background),
            R.string.help_segmentation_initial_step,
            object : IntroListener {
                override fun onNext() {
                    showFirstStep()
                }

                override fun onClose() {
                    restoreSelection()
                    listener.onFinished()
                }
            }
        )
    }
}
