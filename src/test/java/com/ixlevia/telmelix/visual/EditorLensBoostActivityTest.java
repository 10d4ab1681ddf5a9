package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J-lens: once the photo is laid out the focus boost previews in the circle; apply keeps it: the
 * history gains operation 15, the photo stays sharp in the circle's middle and blurs beyond it
 * (the red square's side is soft); with the band tab the band along the middle stays sharp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLensBoostActivityTest {

    @Test
    public void circleOrBandStaysSharpAndTheRestBlurs() throws Exception {
        apply(false);
        assertNotEquals(Color.RED, pixel(0.375f, 0.5f));
        EditorSession.assertPixel(0.5f, 0.5f, Color.RED);
        EditorSession.assertPixel(0.02f, 0.02f, Color.GRAY);

        apply(true);
        EditorSession.assertPixel(0.375f, 0.5f, Color.RED);
        assertNotEquals(Color.RED, pixel(0.5f, 0.32f));
    }

    private static int pixel(float fx, float fy) {
        android.graphics.Bitmap photo = PSApplication.getEditableImage().getBitmap();
        return photo.getPixel((int) (fx * photo.getWidth()), (int) (fy * photo.getHeight()));
    }

    /** On the red square photo, the boost previewed in the circle (or the band) and applied. */
    private static void apply(boolean band) throws Exception {
        int before = EditorSession.openSubject();
        EditorLensBoostActivity activity = Robolectric.buildActivity(EditorLensBoostActivity.class).setup().get();
        EditorBasePhotoView photo = activity.findViewById(R.id.image_view);
        for (int i = 0; i < 100 && !photo.isModified(); i++) {
            EditorSession.idle(50);
        }
        if (band) {
            activity.findViewById(R.id.tab_rectangle).performClick();
            EditorSession.idle(500);
        }
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 15);
    }
}
