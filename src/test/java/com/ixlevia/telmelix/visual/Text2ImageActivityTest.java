package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import aiservice.LocalBackend;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-text2image: opened as a photo source (ARG_MENU_ID 99), the prompt goes to the text-to-image
 * service (answered by a local stand-in) and the drawn picture is returned as ARG_RESULT_URI.
 */
@RunWith(RobolectricTestRunner.class)
public class Text2ImageActivityTest {

    @Test
    public void promptIsDrawnAndReturnedAsPhoto() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (LocalBackend backend = new LocalBackend()) {
            backend.txt2img(picture);
            Intent intent = new Intent().putExtra("ARG_MENU_ID", 99);
            Text2ImageActivity activity = Robolectric.buildActivity(Text2ImageActivity.class, intent).setup().get();
            ((EditText) activity.findViewById(R.id.prompt_text)).setText("a green field");
            activity.findViewById(R.id.generate_button).performClick();
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                EditorSession.idle(50);
            }

            assertEquals("a green field", backend.prompt);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Uri uri = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("ARG_RESULT_URI"));
            int pixel = BitmapFactory.decodeFile(uri.getPath()).getPixel(4, 4);
            assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50);
        }
    }
}
