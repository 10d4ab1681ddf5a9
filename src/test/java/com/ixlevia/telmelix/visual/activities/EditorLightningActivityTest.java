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
 * J-lightning, from the hub: a finger on the second (midtones) slider dragged to 3/4 of its track, one on apply: the history gains
 * operation 31 holding 50 there, and the dark red lightens while white stays; the first
 * (highlights) slider at 1/4 instead darkens the white.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLightningActivityTest {

    @Test
    public void midtonesOrHighlightsLightenOrDarkenThePhoto() throws Exception {
        // Highlights, midtones, shadows: the midtones at 50 (3/4 of -100..100), the others unchanged.
        float[] values = (float[]) ((MaskAlgorithmCookie) apply(R.id.slider_second, 0.75f).cookie()).getAttrs();
        assertEquals(0f, values[0], 0.01f);
        assertEquals(50f, values[1], 0.01f);
        assertEquals(0f, values[2], 0.01f);
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(255, 53, 53));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);

        apply(R.id.slider_first, 0.25f);
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(249, 0, 0));
        EditorSession.assertPixel(0.875f, 0.5f, Color.rgb(191, 191, 191));
    }

    /**
     * On a fresh photo, the hub's Lightning, a finger on the slider's centre dragged to the fraction of its track and one on
     * apply's centre (the sliders above the bottom bar): gives the operation recorded.
     */
    private static Operation apply(int slider, float fraction) throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorLightningActivity activity = Robolectric.buildActivity(EditorLightningActivity.class, MainMenuActivityTest.click(hub, R.string.lightning)).setup().get();
        EditorSession.idle();
        EditorSession.slideWhereShown(activity.findViewById(slider), fraction);
        EditorSession.dismissHint(activity);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);
        return EditorSession.assertSaved(activity, before, 31);
    }
}
