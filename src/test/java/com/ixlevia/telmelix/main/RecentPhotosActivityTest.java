package com.ixlevia.telmelix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.CollageActivity;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.FinalActionsActivity;
import com.ixlevia.telmelix.visual.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * J-recent: the start screen's Recent opens the saved results, newest first; a tap opens one on the after-save
 * screen, and two selected go to the collage. The back button leaves a selection before the screen, and a result that
 * can't be read is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentPhotosActivityTest {

    @Test
    public void recentResultsOpenOneOnTheAfterSaveScreenAndTwoInTheCollage() throws Exception {
        EditorSession.mediaPhotos("saved.png", 2, EditorSession.png());
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorSession.idle();
        EditorSession.tapSideMenu(start, R.string.main_menu_recents);
        Intent recentIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(RecentPhotosActivity.class.getName(), recentIntent.getComponent().getClassName());

        RecentPhotosActivity recent = Robolectric.buildActivity(RecentPhotosActivity.class, recentIntent).setup().visible().get();
        EditorSession.idle(500);
        RecyclerView grid = recent.findViewById(R.id.photos_grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        String newest = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2";
        String older = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1";

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(1000);
        Intent result = shadowOf(recent).getNextStartedActivity();
        assertEquals(FinalActionsActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("IS_FROM_RECENT_SCREEN", false));
        assertEquals(newest, AppCore.getPreferences().getString("SELECTED_URI"));

        Menu menu = ((Toolbar) recent.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.collage).isVisible());
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle();
        assertTrue(menu.findItem(R.id.collage).isVisible());
        shadowOf(recent).clickMenuItem(R.id.collage);
        Intent collage = shadowOf(recent).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        ArrayList<PhotoPath> paths = collage.getParcelableArrayListExtra("IMAGE_PATH_LIST");
        assertEquals(2, paths.size());
        assertEquals(newest, paths.get(0).getUri());
        assertEquals(older, paths.get(1).getUri());
    }

    @Test
    public void backLeavesTheSelectionFirstAndAnUnreadableResultShowsTheError() throws Exception {
        // A saved result whose file holds no image.
        EditorSession.mediaPhotos("broken.png", 2, new byte[] {1, 2, 3, 4});
        RecentPhotosActivity recent = Robolectric.buildActivity(RecentPhotosActivity.class).setup().visible().get();
        EditorSession.idle(500);
        RecyclerView grid = recent.findViewById(R.id.photos_grid);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(1000);
        assertNull(shadowOf(recent).getNextStartedActivity());
        assertEquals(recent.getString(R.string.incorrect_selected_file), ShadowToast.getTextOfLatestToast());

        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        recent.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(recent.isFinishing());
        assertFalse(((Toolbar) recent.findViewById(R.id.toolbar)).getMenu().findItem(R.id.clear_selection).isVisible());
        recent.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(recent.isFinishing());
    }
}
