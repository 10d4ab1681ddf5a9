package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-3d: a stroke over the subject, the mask panel's apply (the subject pops out), the bar's flips, then apply: the history gains operation 110 and the photo shows the effect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Editor3DEffectActivityTest {

    @Test
    public void poppedOutSubjectIsAppliedAsOperation110() throws Exception {
        int before = EditorSession.open();
        Bitmap session = PSApplication.getEditableImage().getBitmap();
        int width = session.getWidth();
        int height = session.getHeight();
        Editor3DEffectActivity activity = Robolectric.buildActivity(Editor3DEffectActivity.class).setup().get();
        EditorSession.idle(1000);

        View photo = activity.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(photo, photo.getWidth() * 0.2f, photo.getHeight() * 0.4f, photo.getWidth() * 0.4f, photo.getHeight() * 0.6f);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(1000);
        // Each of the bar's flips mirrors what the effect view shows.
        View area = activity.findViewById(R.id.clone_area);
        Bitmap shown = shown(area);
        activity.findViewById(R.id.menu_flip_horizontal).performClick();
        Bitmap flipped = shown(area);
        assertFalse(shown.sameAs(flipped));
        activity.findViewById(R.id.menu_flip_vertical).performClick();
        assertFalse(flipped.sameAs(shown(area)));
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 110);
        // The popped-out subject casts its shadow: red pixels of the photo's red half turned darker.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        // The result keeps the session photo's size, not the view's.
        assertEquals(width, result.getWidth());
        assertEquals(height, result.getHeight());
        int shaded = 0;
        for (int x = 0; x < result.getWidth() * 0.45f; x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                int pixel = result.getPixel(x, y);
                shaded += Color.red(pixel) < 230 && Color.green(pixel) < 30 ? 1 : 0;
            }
        }
        assertTrue(shaded > 0);
    }

    private static Bitmap shown(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shown));
        return shown;
    }
}
