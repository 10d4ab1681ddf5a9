package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import aiservice.LocalBackend;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.utils.StickersStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-sticker-gen: the prompt goes to the AI backend's text-to-image service (answered by a local
 * stand-in), and the picture comes back as a new custom sticker whose id is the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateStickerActivityTest {

    @Test
    public void generatedPictureBecomesTheReturnedSticker() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (LocalBackend backend = new LocalBackend()) {
            backend.txt2img(picture);
            GenerateStickerActivity activity = Robolectric.buildActivity(GenerateStickerActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.prompt_text)).setText("a red fox");
            activity.findViewById(R.id.generate_button).performClick();
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                EditorSession.idle(50);
            }

            assertEquals("a red fox", backend.prompt);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Clipart sticker = StickersStore.getInstance().getClipart(shadowOf(activity).getResultIntent().getIntExtra("id", 0));
            int pixel = BitmapFactory.decodeFile(sticker.getPath()).getPixel(4, 4);
            assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        }
    }
}
