package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.TextEditorViewModel2

/**
 * The text editor's start choice, shown by TextEditorRouter.showStartDialog: plain text, a saved
 * text style, or art text (when KEY_SHOW_ART_TEXT is set). Each choice goes to the host's
 * TextEditorViewModel2, whose events the host turns into the next screen.
 */
class EditorTextStartDialogFragment : Fragment(R.layout.fragment_editor_text_start_dialog) {

    private val viewModel: TextEditorViewModel2 by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // redo: plain text, the editor opens on an empty text
        view.findViewById<View>(R.id.just_text).setOnClickListener { viewModel.redo() }
        // deletePreset: the saved text styles list
        view.findViewById<View>(R.id.text_styles).setOnClickListener { viewModel.deletePreset() }
        // undo: the art styles chooser
        view.findViewById<View>(R.id.art_text).apply {
            visibility = if (arguments?.getBoolean(KEY_SHOW_ART_TEXT) == true) View.VISIBLE else View.GONE
            setOnClickListener { viewModel.undo() }
        }
    }

    companion object {
        private const val KEY_SHOW_ART_TEXT = "KEY_SHOW_ART_TEXT"
    }
}
