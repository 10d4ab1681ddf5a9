/*
 * Runs the clone tool screen on top of the mask correction settings base, and adds a step-by-step
 * help tour, tool icon highlighting and a close callback to the host activity. newInstance packs
 * the help key and flags into the arguments, and onViewCreated reads the key back to decide
 * whether showHelp starts the full tour or the shorter cut tour. Each tour step is a
 * MaterialIntroView handed to setHelpView. A step's onNext opens the next step, and its onClose
 * ends the tour through resetToolSelection, which highlights the compare tool again. The attached
 * CloseListener is held from onAttach to onDetach and is told when the base reports a detach.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import intro.IntroListener
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.telmelix.R
import listeners.CloseListener

class CloneToolFragment : MaskCorrectionSettingsFragment() {

    private var listener: CloseListener? = null
    private var showCutHelp: Boolean = false


    /**
     * Last step of the full tour: it highlights the apply button and points the intro at it, and
     * both next and close end the tour by resetting the selection.
     */
    private fun showApplyButtonHelp() {
        updateSelectedIcon(R.id.apply)

        val icon = requireView().findViewById<ImageView>(R.id.apply)

        val introView = MaterialIntroView.show(
            requireActivity(),
            icon,
            R.string.clone_help_step6,
            object : IntroListener {
                override fun onNext() {
                    resetToolSelection()
                }
                override fun onClose() = resetToolSelection()
            }
        )
        setHelpView(introView)
    }

    /**
     * Step 5 of the full tour; next moves on to the apply button step.
     */
    private fun showCloneHelpStep5() {
        val introView = MaterialIntroView.show(
            requireActivity(),
            null,
            R.drawable.clone_screen_help_5,
            R.string.clone_help_step5,
            object : IntroListener {
                override fun onNext() {
                    showApplyButtonHelp()
                }
                override fun onClose() = resetToolSelection()
            }
        )
        setHelpView(introView)
    }

    /**
     * Last step of the cut tour. It reuses step 5's image and text, but next ends the tour instead
     * of moving on to the apply button.
     */
    private fun showCloneHelpFinal() {
        val introView = MaterialIntroView.show(
            requireActivity(),
            null,
            R.drawable.clone_screen_help_5,
            R.string.clone_help_step5,
            object : IntroListener {
                override fun onNext() {
                    resetToolSelection()
                }
                override fun onClose() = resetToolSelection()
            }
        )
        setHelpView(introView)
    }

    /**
     * Step 4 of the full tour, reached from step 3 in showHelp.
     */
    private fun showCloneHelpStep4() {
        val introView = MaterialIntroView.show(
            requireActivity(),
            null,
            R.drawable.clone_screen_help_4,
            R.string.clone_help_step4,
            object : IntroListener {
                override fun onNext() {
                    showCloneHelpStep5()
                }
                override fun onClose() = resetToolSelection()
            }
        )
        setHelpView(introView)
    }

    // Highlights only the given tool icon; -1 clears all. The cut tool may be absent from the layout.
    private fun updateSelectedIcon(selectedId: Int) {
        val toolApply = requireView().findViewById<ImageView>(R.id.tool_apply)
        val toolCompare = requireView().findViewById<ImageView>(R.id.tool_compare)
        val toolCut = requireView().findViewById<ImageView?>(R.id.tool_cut)
        val apply = requireView().findViewById<ImageView>(R.id.apply)
        toolApply.isSelected = false
        toolCompare.isSelected = false
        apply.isSelected = false
        toolCut?.isSelected = false

        when (selectedId) {
            R.id.tool_apply     -> toolApply.isSelected = true
            R.id.tool_compare   -> toolCompare.isSelected = true
            R.id.apply -> apply.isSelected = true
            R.id.tool_cut       -> toolCut?.isSelected = true
        }
    }

    override fun updateApplyIcon() {
        super.updateApplyIcon()
        // The apply icon is looked up in the bottom bar with a nullable type, so nothing changes
        // when the bar has no such view.
        val applyImageView = getBinding().bottomBar.findViewById<ImageView?>(R.id.apply)
        applyImageView?.let {
            val photoView = getPhotoView()
            // Without a photo view the forward icon is shown
            val isMultipleStrokes = photoView?.hasMultipleStrokes() ?: true
            // A photo view whose hasMultipleStrokes returns false is the only case that shows
            // ic_apply; every other case shows ic_forward.
            if (isMultipleStrokes) {
                it.setImageResource(R.drawable.ic_forward)
            } else {
                it.setImageResource(R.drawable.ic_apply)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement CloseListener leaves listener null, so the onClose call
        // in notifyListenerDetached is skipped.
        if (context is CloseListener) listener = context
    }

    override fun notifyListenerDetached() {
        super.notifyListenerDetached()
        listener?.onClose()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Clears every highlight and then starts a tour. The full tour runs step 3, step 4, step 5 and
     * then the apply button. The cut tour shows step 4's image and text and then goes to
     * showCloneHelpFinal.
     */
    override fun showHelp() {
        updateSelectedIcon(-1)
        setHelpView(
            if (!showCutHelp) {
                MaterialIntroView.show(
                    requireActivity(),
                    null,
                    R.drawable.clone_screen_help_3,
                    R.string.clone_help_step3,
                    object : IntroListener {
                        override fun onNext() {
                            showCloneHelpStep4()
                        }
                        override fun onClose() = resetToolSelection()
                    }
                )
            } else {
                MaterialIntroView.show(
                    requireActivity(),
                    null,
                    R.drawable.clone_screen_help_4,
                    R.string.clone_help_step4,
                    object : IntroListener {
                        override fun onNext() {
                            showCloneHelpFinal()
                        }
                        override fun onClose() = resetToolSelection()
                    }
                )
            }
        )
    }

    override fun resetToolSelection() {
        super.resetToolSelection()
        // Compare is the tool left highlighted each time a tour ends or the selection is reset.
        updateSelectedIcon(R.id.tool_compare)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle, a missing key or a value that is not a String all fall back to the
        // default, which leaves showCutHelp false.
        val helpKey = arguments?.get("ARG_HELP_KEY") as? String ?: ""
        showCutHelp = helpKey == HELP_KEY_CUT
    }

    companion object {
        private const val HELP_KEY_CUT = "SHOW_CUT_HELP"

        @JvmStatic
        fun newInstance(helpKey: String): CloneToolFragment {
            return CloneToolFragment().apply {
                arguments = Bundle().apply {
                    // Read back in onViewCreated, where HELP_KEY_CUT selects the cut tour.
                    putString("ARG_HELP_KEY", helpKey)
                    putBoolean("ARG_ADD_SEGMENTATION_BUTTON", true)
                    putBoolean("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES", true)
                    putBoolean("ARG_SHOW_SMOOTH_BRUSHES", true)
                    putBoolean("ARG_SHOW_HELP_ON_START", true)
                }
            }
        }
    }

}
