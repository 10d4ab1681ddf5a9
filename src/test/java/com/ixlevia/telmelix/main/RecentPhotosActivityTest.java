package com.ixlevia.telmelix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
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

    @Test
    public void aResultSavedInTheSdCardFolderIsListed() throws Exception {
        // The SD card folder chosen for saving (a document tree) holds one saved JPEG.
        Robolectric.setupContentProvider(SdCardFolder.class, "sdcard");
        AppCore.getPreferences().putString("SAVE_FILE_SD_CARD_PATH", "content://sdcard/tree/primary%3APictures");
        RecentPhotosActivity recent = Robolectric.buildActivity(RecentPhotosActivity.class).setup().visible().get();
        EditorSession.idle(500);

        assertEquals(1, ((RecyclerView) recent.findViewById(R.id.photos_grid)).getAdapter().getItemCount());
    }

    /** An SD card folder whose one child is the JPEG "primary:Pictures/saved.jpg". */
    public static class SdCardFolder extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_SIZE,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED});
            cursor.addRow(new Object[] {"primary:Pictures/saved.jpg", "image/jpeg", 1000L, 1000L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
