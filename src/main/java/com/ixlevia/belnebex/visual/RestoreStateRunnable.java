/*
 * Defers BelnebexActivity.restoreEditorState for one activity until this runnable is executed.
 */
package com.ixlevia.belnebex.visual;

final class RestoreStateRunnable implements Runnable {

    final BelnebexActivity editor;

    RestoreStateRunnable(BelnebexActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        BelnebexActivity.restoreEditorState(editor);
    }
}
