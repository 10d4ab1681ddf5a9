package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-hst, from the hub's Saturation: a finger on the hue slider dragged to 0.8 of its track, one on apply: the history
 * gains an operation of the entry's type (6) holding that hue and the red half turns green; from the hub's Temperature
 * (17), the temperature slider at its end instead warms the white half.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorHSTActivityTest {

    @Test
    public void hueOrTemperatureIsAppliedToThePhoto() throws Exception {
        // The cookie's values are temperature, hue and saturation: the hue at 30 (0.8 of -50..50), the others unchanged.
        float[] values = (float[]) ((MaskAlgorithmCookie) apply(R.string.saturation, 6, R.id.slider_first, 0.8f).cookie()).getAttrs();
        assertEquals(0f, values[0], 0.01f);
        assertEquals(30f, values[1], 0.01f);
        assertEquals(0f, values[2], 0.01f);
        // Hue 30 turns red by 108 degrees; white has no hue.
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(51, 255, 0));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);

        apply(R.string.temperature, 17, R.id.slider_third, 1f);
        // Temperature 50: red up, blue down by 50.
        EditorSession.assertPixel(0.125f, 0.5f, Color.RED);
        EditorSession.assertPixel(0.875f, 0.5f, Color.rgb(255, 255, 205));
    }

    /**
     * On a fresh photo, the hub's entry, a finger on the slider's centre dragged to the fraction of its track and one on
     * apply's centre (the sliders above the bottom bar): gives the operation recorded, of the entry's type.
     */
    private static Operation apply(int entry, int type, int slider, float fraction) throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorHSTActivity activity = Robolectric.buildActivity(EditorHSTActivity.class, MainMenuActivityTest.click(hub, entry)).setup().get();
        EditorSession.idle();
        EditorSession.slideWhereShown(activity.findViewById(slider), fraction);
        EditorSession.dismissHint(activity);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);
        return EditorSession.assertSaved(activity, before, type);
    }
}
