/*
 * Applies a chosen item id when its action dialog is confirmed. It prepares the change, records
 * the id, highlights it in the color list or the texture list, applies it as a template or regular
 * item, then refreshes the editor view.
 */
package com.ixlevia.belnebex.visual;

import com.ixlevia.telmelix.utils.ItemTypes;
import com.ixlevia.telmelix.utils.PackUtils;
import com.ixlevia.telmelix.visual.components.ActionDialog;

final class ItemActionListener implements ActionDialog.OnActionListener {

    final BelnebexEditorActivity editor;
    final int itemId;

    ItemActionListener(BelnebexEditorActivity editor, int itemId) {
        this.editor = editor;
        this.itemId = itemId;
    }

    @Override
    public final void onAction() {
        editor.prepareItemChange();
        // The id is stored on the editor first, and every later step reads it back from
        // selectedTextureId.
        editor.selectedTextureId = itemId;
        // Only one list gets the selection: color ids go to colorAdapter, all other ids go to the
        // texture adapter.
        if (PackUtils.isColor(itemId)) {
            editor.colorAdapter.setSelection(editor.selectedTextureId);
        } else {
            editor.selectTextureAdapterItem(editor.selectedTextureId);
        }
        if (ItemTypes.isTemplate(editor.selectedTextureId)) {
            BelnebexEditorActivity.applyTemplateItem(editor, editor.selectedTextureId);
        } else {
            BelnebexEditorActivity.applyRegularItem(editor, editor.selectedTextureId);
        }
        BelnebexEditorActivity.updateEditorView(editor);
    }
}
