package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.blur_background.EditorBlurBackgroundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J-blur-bg: the photo (a red square on a striped grey background) is segmented and blurred, the
 * slider sets the blur, apply records operation 129 with the background's stripes smoothed and the
 * square's edge still sharp.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorBlurBackgroundActivityTest {

    @Test
    public void backgroundIsBlurredAndSavedAsOperation129() throws Exception {
        EditorSession.open();
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                boolean subject = x >= 22 && x < 38 && y >= 12 && y < 28;
                photo.setPixel(x, y, subject ? Color.RED : (x % 2 == 0 ? Color.rgb(120, 120, 120) : Color.rgb(136, 136, 136)));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "subject.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoHolderManager.getInstance().clear();
        AppCore.getPreferences().putString("SELECTED_PATH", file.getPath());
        PhotoHolderManager.getInstance().load(false);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorBlurBackgroundActivity activity = Robolectric.buildActivity(EditorBlurBackgroundActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.slide(activity.findViewById(R.id.bottom_bar_slider), 1f);
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 129);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        int stripeStep = Math.abs(Color.red(result.getPixel(5, 5)) - Color.red(result.getPixel(6, 5)));
        assertTrue("stripes differ by " + stripeStep, stripeStep < 6);
        // The photo is shown scaled up: the square spans 22/60 to 38/60 of the width.
        assertEquals("inside the square's left edge", Color.RED, result.getPixel(result.getWidth() * 24 / 60, result.getHeight() / 2));
    }
}
