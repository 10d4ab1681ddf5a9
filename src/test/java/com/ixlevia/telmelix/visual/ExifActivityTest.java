package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J-exif: the after-save screen opens EXIF with the saved file's path and MediaStore Uri; the file's tags are shown.
 * (Saving goes through ExifInterface(FileDescriptor), which needs Os.dup: a native call Robolectric leaves empty.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifActivityTest {

    @Test
    public void savedFilesTagsAreShown() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Pinhole");
        exif.setAttribute(ExifInterface.TAG_APERTURE_VALUE, "28/10");
        exif.saveAttributes();

        // As FinalActionsActivity opens it after a save.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExifActivity.class)
                .putExtra("FILE_PATH", file.getPath())
                .putExtra("FILE_URI", MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        Activity activity = Robolectric.buildActivity(ExifActivity.class, intent).setup().get();

        assertEquals("Pinhole", valueOf(activity, R.id.exif_make));
        assertEquals("2.8", valueOf(activity, R.id.exif_aperture));
        assertEquals("Unknown", valueOf(activity, R.id.exif_model));
    }

    private static String valueOf(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.exif_value_text_view)).getText().toString();
    }
}
