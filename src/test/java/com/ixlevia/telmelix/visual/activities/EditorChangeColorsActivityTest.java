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
 * J-change-colors, from the hub's Color: a finger on the hue slider dragged to 3/4 of its track, one on apply: the history gains operation 2
 * holding hue 90 and the red half turns yellow-green; the lightness slider at 3/4 instead lightens the red half.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorChangeColorsActivityTest {

    @Test
    public void hueOrLightnessIsAppliedToThePhoto() throws Exception {
        // Hue, saturation, lightness: the hue at 90 (3/4 of -180..180), the others unchanged.
        float[] values = (float[]) ((MaskAlgorithmCookie) apply(R.id.slider_first).cookie()).getAttrs();
        assertEquals(90f, values[0], 0.01f);
        assertEquals(0f, values[1], 0.01f);
        assertEquals(0f, values[2], 0.01f);
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(128, 255, 0));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);

        apply(R.id.slider_third);
        // Lightness 50: halfway from red's 0.5 to white.
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(255, 128, 128));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);
    }

    /**
     * On a fresh photo, the hub's Color, a finger on the slider's centre dragged to 3/4 of its track and one on apply's
     * centre (the sliders above the bottom bar): gives the operation recorded.
     */
    private static Operation apply(int slider) throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorChangeColorsActivity activity = Robolectric.buildActivity(EditorChangeColorsActivity.class, MainMenuActivityTest.click(hub, R.string.color)).setup().get();
        EditorSession.idle();
        EditorSession.slideWhereShown(activity.findViewById(slider), 0.75f);
        EditorSession.dismissHint(activity);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);
        return EditorSession.assertSaved(activity, before, 2);
    }
}
