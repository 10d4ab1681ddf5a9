package com.ixlevia.telmelix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** J-gallery: the photo picked in the system picker becomes the selected photo and opens in the editor hub. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void pickedPhotoOpensInTheEditorHub() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Intent picker = shadowOf(gallery).getNextStartedActivity();
        Intent request = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(photo.getPath(), AppCore.getPreferences().getString("SELECTED_PATH"));
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    }
}
