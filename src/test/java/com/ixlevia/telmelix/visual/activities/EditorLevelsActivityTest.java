package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.components.HistogramView;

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
        float[] levels = apply(true, false);
        // Input low, gamma, input high, output low unchanged; the output high at about half of 255.
        assertArrayEquals(new float[] {0f, 1f, 255f, 0f}, java.util.Arrays.copyOf(levels, 4), 0f);
        assertArrayEquals(new float[] {127.5f}, new float[] {levels[4]}, 3f);
        int high = Math.round(levels[4]);
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(high, 0, 0));
        EditorSession.assertPixel(0.875f, 0.5f, Color.rgb(high, high, high));

        levels = apply(false, false);
        int low = Math.round(levels[3]);
        assertArrayEquals(new float[] {127.5f}, new float[] {low}, 3f);
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(255, low, low));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);
    }

    /** A tap above the output track after the drag leaves both output handles where they are. */
    @Test
    public void tapAboveOutputTrackKeepsLevels() throws Exception {
        float[] levels = apply(true, true);
        assertArrayEquals(new float[] {0f}, new float[] {levels[3]}, 0f);
        assertArrayEquals(new float[] {127.5f}, new float[] {levels[4]}, 3f);
    }

    /** From the hub's Levels on a fresh photo: the output's high (or low) handle dragged to the middle (then, with tapAbove, a tap above the track's left end) and a touch on the bar's
     * histogram button and on Apply, each where the window shows it: hides the histogram and gives the levels recorded. */
    private static float[] apply(boolean high, boolean tapAbove) throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.levels);
        EditorLevelsActivity activity = Robolectric.buildActivity(EditorLevelsActivity.class, tool).setup().get();
        EditorSession.idle();
        View output = activity.findViewById(R.id.levelsOutputView);
        int[] at = new int[2];
        output.getLocationInWindow(at);
        float w = output.getWidth();
        float y = at[1] + output.getHeight() * 0.75f;
        EditorSession.drag(output.getRootView(), at[0] + (high ? w - 1 : 1), y, at[0] + w / 2, y);
        // The hint shown at the first change goes at a first touch, then fingers on the histogram button and Apply, below the sliders.
        View hint = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class);
        if (hint != null) {
            EditorSession.drag(hint, 5, 5, 5, 5);
        }
        if (tapAbove) {
            float above = at[1] + output.getHeight() * 0.25f;
            EditorSession.drag(output.getRootView(), at[0] + 1, above, at[0] + 1, above);
        }
        EditorSession.tapWhereShown(activity.findViewById(R.id.selection_button));
        assertFalse(((HistogramView) activity.findViewById(R.id.histogram_view)).isVisible());
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);
        return (float[]) EditorSession.assertSaved(activity, before, 36).cookie();
    }
}
