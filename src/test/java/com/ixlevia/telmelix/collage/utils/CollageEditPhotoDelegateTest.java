package com.ixlevia.telmelix.collage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.ixlevia.cloningstamp.visual.EditorCloneActivity;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.views.ImageDraggableView;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.EditorDecorDesignActivity;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J-collage-cell-edit: replacing the selected photo of the sticker constructor opens the cut-out editor on it
 * (transparent background), and the photo that editor leaves in the session replaces the cell.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageEditPhotoDelegateTest {

    @Test
    public void cutOutPhotoReplacesTheSelectedCell() throws Exception {
        EditorSession.open();
        EditorDecorDesignActivity activity = Robolectric.buildActivity(EditorDecorDesignActivity.class).setup().get();
        EditorSession.idle(1000);
        activity.findViewById(R.id.camera_button).performClick();
        EditorSession.idle(500);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        EditorSession.idle(2000);

        activity.onReplaceImageClick();
        Intent editor = null;
        for (int i = 0; i < 100 && editor == null; i++) {
            EditorSession.idle(50);
            editor = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EditorCloneActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("TRANSPARENT_BACKGROUND", false));

        // The cut-out editor leaves its result as the session photo.
        Bitmap cut = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        File result = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(result)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoHolderManager.getInstance().obtainSession(false).setPhotoPath(PhotoPath.create(result.getPath()));
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent());
        EditorSession.idle(1000);

        ImageDraggableView cell = EditorSession.find(activity.getWindow().getDecorView(), ImageDraggableView.class);
        assertEquals(result.getPath(), cell.getImagePath().getPath());
        assertEquals(Color.BLUE, cell.getBitmap().getPixel(10, 10));
    }
}
