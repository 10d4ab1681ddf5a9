package com.ixlevia.telmelix.utils;

import android.app.Activity;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

/**
 * Dialogs that several screens show the same way.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * A folder inside Downloads can't take saved files: the positive button ("Choose folder") lets
     * the caller open the folder picker again.
     */
    public static void show(Activity activity, SimpleDialogFragment.ButtonListener listener) {
        SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.downloads_folder_title)
                .setMessageId(R.string.downloads_folder_message)
                .setPositiveTextId(R.string.choose_folder)
                .setNegativeTextId(R.string.cancel)
                .build()
                .setButtonListener(listener)
                .show(activity);
    }

    /**
     * Asks before an item is removed: the negative button ("Remove") confirms, the positive one
     * keeps the item.
     */
    public static void showSecondaryDialog(Activity activity, SimpleDialogFragment.ButtonListener listener) {
        SimpleDialogFragment.newBuilder()
                .setMessageId(R.string.remove_item_message)
                .setPositiveTextId(R.string.cancel)
                .setNegativeTextId(R.string.remove)
                .build()
                .setButtonListener(listener)
                .show(activity);
    }
}
