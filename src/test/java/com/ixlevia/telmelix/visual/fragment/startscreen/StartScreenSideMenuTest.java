package com.ixlevia.telmelix.visual.fragment.startscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.main.GalleryActivity;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.PackStoreDialog;
import com.ixlevia.telmelix.visual.activities.ProjectsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J-home: back closes the open side menu first; each of its entries opens its screen, page or dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenSideMenuTest {

    @Test
    public void backClosesTheMenuAndEachEntryOpensItsTarget() {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorSession.idle();

        EditorSession.openSideMenu(start);
        start.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.drawFrames(start);
        assertFalse(((DrawerLayout) start.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(start.isFinishing());

        assertEquals(GalleryActivity.class.getName(), open(start, R.string.gallery).getComponent().getClassName());
        assertEquals(ProjectsActivity.class.getName(), open(start, R.string.main_menu_projects_label).getComponent().getClassName());
        assertEquals("http://www.youtube.com/playlist?list=PLl1Gqai11Ew2sN8g8wxjQjT5XR8OjksRu", chosen(start, R.string.video_tutorials).getDataString());
        assertEquals("http://examplestudio.example/faq/", chosen(start, R.string.faq).getDataString());
        assertEquals("mailto:", chosen(start, R.string.support_tool_label).getDataString());
        assertEquals("http://facebook.com/examplestudio", open(start, R.string.main_menu_like_it_label).getDataString());
        Intent share = chosen(start, R.string.share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("market://details?id=" + start.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        EditorSession.tapSideMenu(start, R.string.main_menu_new_features_label);
        assertNotNull(start.getSupportFragmentManager().findFragmentByTag(PackStoreDialog.class.getSimpleName()));
    }

    private static Intent open(MainActivity start, int label) {
        EditorSession.tapSideMenu(start, label);
        return shadowOf(start).getNextStartedActivity();
    }

    /** The intent that the chooser opened by the entry offers. */
    private static Intent chosen(MainActivity start, int label) {
        Intent chooser = open(start, label);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
