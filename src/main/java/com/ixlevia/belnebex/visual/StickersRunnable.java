/*
 * Deferred call that refreshes the editor's stickers controller when run.
 */
package com.ixlevia.belnebex.visual;

final class StickersRunnable implements Runnable {

    final BelnebexEditorActivity editor;

    StickersRunnable(BelnebexEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        editor.stickersController.refresh();
    }
}
