/*
 * Adapts any Runnable to an action dialog listener, so confirming the dialog runs the wrapped
 * action.
 */
package com.ixlevia.belnebex.visual;

import com.ixlevia.telmelix.visual.components.ActionDialog;

final class RunnableActionListener implements ActionDialog.OnActionListener {

    final BelnebexEditorActivity editor;
    final Runnable action;

    RunnableActionListener(BelnebexEditorActivity editor, Runnable action) {
        this.editor = editor;
        this.action = action;
    }

    @Override
    public final void onAction() {
        // A null action throws NullPointerException here, only when the dialog fires.
        action.run();
    }
}
