/*
 * Handles the save dialog's outcome. A chosen resolution is applied, the activity's result
 * callback runs, and the choice is stored in preferences. Cancelling brings back resize mode if it
 * was on.
 */
package com.ixlevia.belnebex.visual;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.components.SaveDialog;

final class SaveResolutionListener implements SaveDialog.OnSaveResolutionListener {

    final BelnebexActivity editor;

    SaveResolutionListener(BelnebexActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void onResolutionSelected(int position, boolean saveProportion) {
        // The resolution is set before the result callback runs.
        BelnebexActivity.applySaveResolution(editor, position);
        editor.resultCallback.onComplete();
        PSApplication.getInstance().getPreferences().putInt("SAVE_DLG_RESOLUTION_POSITION2", position);
        // REMEMBER_MY_CHOICE2 is written only when the box is checked, so an unchecked box never
        // clears an earlier "1".
        if (saveProportion) {
            PSApplication.getInstance().getPreferences().putString("REMEMBER_MY_CHOICE2", "1");
        }
    }

    @Override
    public final void onCancel() {
        // Turns resize mode back on and re-highlights its menu entry only when the activity
        // reports it was in resize mode.
        if (editor.wasResizeMode()) {
            editor.frameEditor.getFramesView().setResizeMode(true);
            editor.mainMenuAdapter.setSelection(R.id.mm_resize);
        }
    }
}
