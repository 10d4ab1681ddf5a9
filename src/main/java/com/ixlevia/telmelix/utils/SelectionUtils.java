package com.ixlevia.telmelix.utils;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixlevia.telmelix.R;

/**
 * The menu of the text mask list: remove the selected custom mask, or all of them.
 */
public final class SelectionUtils {
    private static final int MENU_REMOVE = 1;
    private static final int MENU_REMOVE_ALL = 2;

    private SelectionUtils() {
    }

    public static void showMaskMenu(View anchor, final int selectedMaskId, final SelectionCallback callback) {
        final MaskRepository repository = MaskRepository.getInstance();
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE, R.string.remove).setEnabled(MaskRepository.isCustomMaskId(selectedMaskId));
        menu.add(Menu.NONE, MENU_REMOVE_ALL, Menu.NONE, R.string.remove_all_custom_masks).setEnabled(repository.hasCustomMasks());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_REMOVE) {
                    repository.removeMask(selectedMaskId);
                } else if (item.getItemId() == MENU_REMOVE_ALL) {
                    repository.removeCustomMasks();
                } else {
                    return false;
                }
                callback.onChanged();
                return true;
            }
        });
        popup.show();
    }
}
