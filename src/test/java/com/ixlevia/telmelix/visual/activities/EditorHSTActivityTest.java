package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-hst: the hue slider dragged to 0.8 of its track, apply: the history gains operation 41 holding
 * that hue and the red half turns green; the temperature slider at its end instead warms the white half.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorHSTActivityTest {

    @Test
    public void hueOrTemperatureIsAppliedToThePhoto() throws Exception {
        // The cookie's values are temperature, hue and saturation: the hue at 30 (0.8 of -50..50), the others unchanged.
        float[] values = (float[]) ((MaskAlgorithmCookie) apply(R.id.slider_first, 0.8f).cookie()).getAttrs();
        assertEquals(0f, values[0], 0.01f);
        assertEquals(30f, values[1], 0.01f);
        assertEquals(0f, values[2], 0.01f);
        // Hue 30 turns red by 108 degrees; white has no hue.
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(51, 255, 0));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);

        apply(R.id.slider_third, 1f);
        // Temperature 50: red up, blue down by 50.
        EditorSession.assertPixel(0.125f, 0.5f, Color.RED);
        EditorSession.assertPixel(0.875f, 0.5f, Color.rgb(255, 255, 205));
    }

    /** On a fresh photo, the slider dragged to the fraction of its track and apply: gives the operation recorded. */
    private static Operation apply(int slider, float fraction) throws Exception {
        int before = EditorSession.open();
        EditorHSTActivity activity = Robolectric.buildActivity(EditorHSTActivity.class).setup().get();
        EditorSession.idle();
        EditorSession.slide(activity.findViewById(slider), fraction);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);
        return EditorSession.assertSaved(activity, before, 41);
    }
}
