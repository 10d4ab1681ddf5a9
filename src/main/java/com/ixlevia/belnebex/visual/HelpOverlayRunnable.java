/*
 * When run, makes the editor itself handle clicks on its help overlay, then sets the overlay's
 * initial state.
 */
package com.ixlevia.belnebex.visual;

final class HelpOverlayRunnable implements Runnable {

    final BelnebexEditorActivity editor;

    HelpOverlayRunnable(BelnebexEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        editor.helpOverlay.setOnClickListener(editor);
        BelnebexEditorActivity.initHelpOverlayState(editor);
    }
}
