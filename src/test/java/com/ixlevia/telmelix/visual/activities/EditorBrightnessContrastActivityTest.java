package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.BrightnessContrastComponent;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-bc: the brightness slider to 40, apply: the history gains operation 40 holding brightness 40 and
 * contrast 0, and the photo is lighter; the contrast slider to -50 instead greys both halves towards the middle.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorBrightnessContrastActivityTest {

    @Test
    public void brightnessOrContrastIsAppliedToThePhoto() throws Exception {
        float[] values = (float[]) ((MaskAlgorithmCookie) apply(R.id.brightness_slider, 40f).cookie()).getAttrs();
        assertEquals(40f, values[0], 0.01f);
        assertEquals(0f, values[1], 0.01f);
        // Brightness 40 adds 102 to each channel: red gains green and blue, white stays.
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(255, 102, 102));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);

        apply(R.id.contrast_slider, -50f);
        // Contrast -50 halves the distance from the middle grey.
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(191, 64, 64));
        EditorSession.assertPixel(0.875f, 0.5f, Color.rgb(191, 191, 191));
    }

    @Test
    public void resetClearsTheBrightnessFromThePreview() throws Exception {
        EditorSession.open();
        EditorBrightnessContrastActivity activity =
                Robolectric.buildActivity(EditorBrightnessContrastActivity.class).setup().get();
        EditorSession.idle();
        ((EnhancedSlider) activity.findViewById(R.id.brightness_slider)).setValue(40f);
        BrightnessContrastComponent preview = activity.findViewById(R.id.brightness_component);
        for (int i = 0; i < 100 && previewPixel(preview) == Color.RED; i++) {
            EditorSession.idle(100);
        }
        activity.findViewById(R.id.reset_button).performClick();
        for (int i = 0; i < 100 && previewPixel(preview) != Color.RED; i++) {
            EditorSession.idle(100);
        }
        // Back at zero, the red half shows unlightened again.
        assertEquals(Color.RED, previewPixel(preview));
    }

    private static int previewPixel(BrightnessContrastComponent preview) {
        Bitmap shown = preview.composeResultBitmap(true);
        return shown.getPixel(shown.getWidth() / 8, shown.getHeight() / 2);
    }

    /** On a fresh photo, the slider set to the value and apply: gives the operation recorded. */
    private static Operation apply(int slider, float value) throws Exception {
        int before = EditorSession.open();
        EditorBrightnessContrastActivity activity =
                Robolectric.buildActivity(EditorBrightnessContrastActivity.class).setup().get();
        EditorSession.idle();
        ((EnhancedSlider) activity.findViewById(slider)).setValue(value);
        // The component filters its preview on a background thread; apply takes that preview.
        EditorSession.idle(1000);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);
        return EditorSession.assertSaved(activity, before, 40);
    }
}
