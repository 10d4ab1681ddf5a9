/*
 * Forwards popup menu clicks to the editor's static menu handler.
 */
package com.ixlevia.belnebex.visual;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final BelnebexEditorActivity editor;

    MenuItemClickListener(BelnebexEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        BelnebexEditorActivity.handleMenuItem(editor, item);
        // Returning false tells PopupMenu the click was not consumed, whatever the handler did.
        return false;
    }
}
