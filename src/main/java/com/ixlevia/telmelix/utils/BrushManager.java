package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixlevia.telmelix.R;

/**
 * The brush menu of the mask screens: removes the selected custom brush or all custom brushes
 * from {@link MCBrushStore} and tells the caller that the brush set changed.
 */
public class BrushManager {

    public interface Callback {
        void onBrushesChanged();
    }

    private static final int MENU_REMOVE = 1;
    private static final int MENU_REMOVE_ALL = 2;

    public static void showMenu(Context context, View anchor, final int selectedBrushId, final Callback callback) {
        final MCBrushStore store = MCBrushStore.getInstance();
        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE, R.string.remove).setEnabled(MCBrushStore.isCustomId(selectedBrushId));
        menu.add(Menu.NONE, MENU_REMOVE_ALL, Menu.NONE, R.string.remove_all_custom_brushes).setEnabled(store.hasCustomBrushes());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_REMOVE) {
                    store.removeBrush(selectedBrushId);
                } else if (item.getItemId() == MENU_REMOVE_ALL) {
                    store.removeCustomBrushes(false);
                } else {
                    return false;
                }
                callback.onBrushesChanged();
                return true;
            }
        });
        popup.show();
    }
}
