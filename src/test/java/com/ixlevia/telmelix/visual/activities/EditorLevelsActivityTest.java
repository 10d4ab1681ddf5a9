package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Color;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-levels: the output's high handle dragged to the track's middle, apply: the history gains
 * operation 36 with the output high lowered, and white becomes that grey; the low handle dragged
 * there instead lifts black to it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLevelsActivityTest {

    @Test
    public void outputHighOrLowMapsThePhoto() throws Exception {
        float[] levels = apply(true);
        // Input low, gamma, input high, output low unchanged; the output high at about half of 255.
        assertArrayEquals(new float[] {0f, 1f, 255f, 0f}, java.util.Arrays.copyOf(levels, 4), 0f);
        assertArrayEquals(new float[] {127.5f}, new float[] {levels[4]}, 3f);
        int high = Math.round(levels[4]);
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(high, 0, 0));
        EditorSession.assertPixel(0.875f, 0.5f, Color.rgb(high, high, high));

        levels = apply(false);
        int low = Math.round(levels[3]);
        assertArrayEquals(new float[] {127.5f}, new float[] {low}, 3f);
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(255, low, low));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);
    }

    /** On a fresh photo, the output's high (or low) handle dragged to the middle and apply: gives the levels recorded. */
    private static float[] apply(boolean high) throws Exception {
        int before = EditorSession.open();
        EditorLevelsActivity activity = Robolectric.buildActivity(EditorLevelsActivity.class).setup().get();
        EditorSession.idle();
        View output = activity.findViewById(R.id.levelsOutputView);
        float w = output.getWidth();
        float y = output.getHeight() * 0.75f;
        EditorSession.drag(output, high ? w - 1 : 1, y, w / 2, y);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        return (float[]) EditorSession.assertSaved(activity, before, 36).cookie();
    }
}
