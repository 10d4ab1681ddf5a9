/*
 * Handles the end of a save from the editor. onComplete frees memory and shows a progress dialog.
 * onPhotoSaved resets session and chooser state, then either keeps the editor open (null path) or
 * hands the saved photo to the next screen. onError shows an error dialog whose positive button
 * sends a report. Both later callbacks dismiss the progress dialog that onComplete showed.
 */
package com.ixlevia.belnebex.visual;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.collage.CollageActivity;
import com.ixlevia.telmelix.core.AppSession;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.PhotoPathSlot;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.AppStoreLauncher;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.FinalActionsActivity;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.dialogs.MessageDialog;

final class SaveResultCallback implements BelnebexActivity.ResultCallback {

    final BelnebexActivity activity;
    /**
     * When true, a successful save opens the main menu with the photo's path and URI stored in
     * preferences; otherwise it opens the final actions screen.
     */
    final boolean returnToMainMenu;

    SaveResultCallback(BelnebexActivity activity, boolean returnToMainMenu) {
        this.activity = activity;
        this.returnToMainMenu = returnToMainMenu;
    }

    @Override
    public final void onComplete() {
        activity.hideBottomBar();
        activity.releaseMemory();
        // Glide's clearMemory must be called on the main thread, so onComplete is expected to run
        // there.
        Glide.get(PSApplication.getInstance()).clearMemory();
        BelnebexActivity.resetEditorState(activity);
        activity.progressDialog.show();
    }

    @Override
    public final void onPhotoSaved(final PhotoPath photoPath) {
        // Everything up to the dismiss happens whether or not a photo was produced: mode, temp
        // files, collage state, chooser selection and the ad flag.
        AppSession.setMode(0);
        BelnebexActivity.cleanupTempFiles();
        CollageActivity.resetState();
        CollageActivity.clearState();
        BelnebexChooserActivity.selectedCategory = 0;
        BelnebexChooserActivity.selectedPosition = 0;
        PSApplication.getInstance().getPreferences().putString("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN", "0");
        activity.progressDialog.dismiss();
        // A null path means nothing was saved, so the editor stays open and its resize mode is
        // restored on the UI thread.
        if (photoPath == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    activity.frameEditor.getFramesView().setResizeMode(activity.isResizeMode);
                }
            });
        } else {
            BelnebexActivity.clearPendingState(activity);
            BelnebexActivity.clearSavedState(true);
            BelnebexActivity.clearRatioLock();
            Intent intent;
            if (returnToMainMenu) {
                // Photo holders are cleared, and the saved path and URI are stored under
                // SELECTED_PATH and SELECTED_URI.
                PhotoHolderManager.getInstance().clear();
                PSApplication.getInstance().getPreferences().putString("SELECTED_PATH", photoPath.getPath());
                PSApplication.getInstance().getPreferences().putString("SELECTED_URI", photoPath.getUri());
                intent = new Intent(activity, MainMenuActivity.class);
            } else {
                intent = new Intent(activity, FinalActionsActivity.class);
            }
            // Both destinations get the photo through PhotoPathSlot.create(2, photoPath), which is
            // set before the next activity starts.
            PSApplication.getInstance().setPhotoPathSlot(PhotoPathSlot.create(2, photoPath));
            activity.startActivity(intent);
            // finish removes the editor, so back navigation does not return to it.
            activity.finish();
        }
    }

    @Override
    public final void onError(final Throwable throwable) {
        activity.progressDialog.dismiss();
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // For example, "java.io.IOException: write failed: ENOSPC (No space left on
                // device)" picks not_enough_space_error; any text with neither phrase gives
                // belnebex_save_error.
                String str = throwable.toString();
                // Out-of-space errors get their own message
                int titleId = !str.contains("No space left") && !str.contains("ENOSPC") ? R.string.belnebex_save_error : R.string.not_enough_space_error;
                // titleId supplies the dialog's message, while the title is always R.string.error.
                MessageDialog.builder()
                        .setTitle(R.string.error)
                        .setMessage(titleId)
                        .setPositiveButton(R.string.send_report)
                        .setNegativeButton(R.string.cancel)
                        .build()
                        .setListener(new MessageDialog.Listener() {
                            @Override
                            public final void onPositiveClick() {
                                // The report carries the throwable's toString, without its stack
                                // trace, plus FileIOTools extra info.
                                String crash = throwable.toString() + FileIOTools.getExtraInfo(activity);
                                AppStoreLauncher.sendReport(activity, crash);
                            }
                        })
                        .show(activity);
            }
        });
    }
}
