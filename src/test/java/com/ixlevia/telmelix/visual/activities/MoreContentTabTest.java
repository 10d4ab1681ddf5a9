package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.EditorBlendActivity2;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J-content-tabs: an editor that asks for more content of a type (the blend editor's more tile:
 * 1200, through BaseActivity.openAddOnsTab) gets the add-on store on that content's tab (7), not on
 * All tags; so does an editor that gives the type as "tab_alternative" beside "tab" 1700.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreContentTabTest {

    @Test
    public void moreContentOpensTheStoreOnItsTab() throws Exception {
        EditorSession.open();
        EditorBlendActivity2 editor = Robolectric.buildActivity(EditorBlendActivity2.class).setup().get();
        EditorSession.idle(1000);

        editor.findViewById(R.id.recycler_view).findViewById(R.id.load_image).performClick();
        assertEquals(7, openedTab(shadowOf(editor).getNextStartedActivity()));
    }

    @Test
    public void alternativeTabIsOpenedBesideTab1700() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), AddOnsSwipeyTabsActivity.class)
                .putExtra("tab", 1700).putExtra("tab_alternative", 1200);
        assertEquals(7, openedTab(next));
    }

    private static int openedTab(Intent next) throws Exception {
        AddOnsSwipeyTabsActivity store = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, next).setup().get();
        EditorSession.idle(1000);
        return store.tabIds.get(store.viewPager.getCurrentItem());
    }
}
