/*
 * Maps a two-way choice onto the editor's CArea. Choice 0 selects it with alternate mode off, and
 * choice 1 selects it with alternate mode on. Any other value does nothing.
 */
package com.ixlevia.belnebex.visual;

import com.ixlevia.belnebex.listeners.OnChoiceListener;
import com.ixlevia.belnebex.visual.components.frames.CArea;

final class CategoryChoiceListener implements OnChoiceListener {

    final BelnebexEditorActivity editor;

    CategoryChoiceListener(BelnebexEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void onChoice(int choice) {
        if (choice != 0) {
            if (choice == 1) {
                // The cast assumes that the area selected here is a CArea. Any other type throws
                // ClassCastException.
                editor.selectCArea();
                ((CArea) editor.frameEditor.getSelectedArea()).setAlternateMode(true);
            }
        } else {
            editor.selectCArea();
            ((CArea) editor.frameEditor.getSelectedArea()).setAlternateMode(false);
        }
    }
}
