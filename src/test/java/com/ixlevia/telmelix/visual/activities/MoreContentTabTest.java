package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixlevia.telmelix.visual.EditorBlendActivity2;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-content-tabs: an editor that asks for more content of a type (the blend editor's more textures:
 * 1200, through BaseActivity.openAddOnsTab) gets the add-on store on that content's tab (7), not on
 * All tags.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreContentTabTest {

    @Test
    public void moreContentOpensTheStoreOnItsTab() throws Exception {
        EditorSession.open();
        EditorBlendActivity2 editor = Robolectric.buildActivity(EditorBlendActivity2.class).setup().get();
        EditorSession.idle(500);

        editor.openAddOnsTab(1200);
        Intent next = shadowOf(editor).getNextStartedActivity();
        AddOnsSwipeyTabsActivity store = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, next).setup().get();
        EditorSession.idle(1000);

        assertEquals(7, (int) store.tabIds.get(store.viewPager.getCurrentItem()));
    }
}
