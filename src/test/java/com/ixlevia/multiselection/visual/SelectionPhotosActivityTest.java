package com.ixlevia.multiselection.visual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * J-multiselect: the device's photos by folder; opening the folder and tapping two photos, then
 * done, hands both paths back as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionPhotosActivityTest {

    /** The media store of the device: two photos in one folder. */
    public static class Photos extends ContentProvider {
        static String[] paths;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedPhotosOfAFolderAreReturned() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Trip");
        folder.mkdirs();
        Photos.paths = new String[] {new File(folder, "a.png").getPath(), new File(folder, "b.png").getPath()};
        for (String path : Photos.paths) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Robolectric.setupContentProvider(Photos.class, "media");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionPhotosActivity.class)
                .putExtra("IS_MULTI_SELECT", true);
        SelectionPhotosActivity activity = Robolectric.buildActivity(SelectionPhotosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView folders = activity.findViewById(R.id.images_grid);
        folders.getAdapter().getView(0, null, folders).findViewById(R.id.select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView images = activity.findViewById(R.id.images_grid);
        for (int i = 0; i < 2; i++) {
            images.getAdapter().getView(i, null, images).findViewById(com.zalnenor.android.R.id.image).performClick();
        }
        activity.findViewById(R.id.done_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(Photos.paths),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }
}
