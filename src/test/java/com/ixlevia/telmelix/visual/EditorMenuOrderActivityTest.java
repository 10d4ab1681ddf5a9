package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MainMenuItem;
import com.ixlevia.telmelix.utils.MenuItemsRepository;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-menu-order: the menu shown by category (the default); switched to one flat list it holds every
 * tool; a tool unticked there is stored as hidden, and the screen closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMenuOrderActivityTest {

    @Test
    public void flatListToolUntickedIsStoredAndReported() throws Exception {
        EditorMenuOrderActivity activity = Robolectric.buildActivity(EditorMenuOrderActivity.class).setup().get();
        EditorSession.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ai_layout).getVisibility());

        ((SwitchMaterial) activity.findViewById(R.id.category_switch)).performClick();
        EditorSession.idle();
        assertFalse(AppCore.getPreferences().getBoolean("SHOW_MAIN_MENU_WITH_CATEGORIES"));
        assertEquals(View.GONE, activity.findViewById(R.id.ai_layout).getVisibility());
        RecyclerView list = ((DragListView) activity.findViewById(R.id.main_layout)).getRecyclerView();
        assertEquals(MenuItemsRepository.getInstance().getAllItems().size(), list.getAdapter().getItemCount());

        MainMenuItem first = MenuItemsRepository.getInstance().getAllItems().get(0);
        EditorSession.find(list.findViewHolderForAdapterPosition(0).itemView, CheckBox.class).performClick();
        assertFalse(AppCore.getPreferences().getBoolean("KEY_CHECKED" + first.getId()));
        first.setChecked(true);

        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
