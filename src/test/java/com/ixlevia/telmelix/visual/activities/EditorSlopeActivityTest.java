package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.SlopeCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-slope: the slope bar dragged to its right end, apply: the history gains operation 35, a vertical
 * slope of 60 degrees, and the photo's top rows are stretched sideways: the red square widens at its
 * top and keeps its width at its bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSlopeActivityTest {

    @Test
    public void slopeStretchesTheFarEdge() throws Exception {
        int before = EditorSession.openSubject();
        EditorSlopeActivity activity = Robolectric.buildActivity(EditorSlopeActivity.class).setup().get();
        EditorSession.idle();
        CustomScrollBar bar = EditorSession.find(activity.findViewById(R.id.bottom_bar), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth() * 0.9f);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        SlopeCookie cookie = (SlopeCookie) EditorSession.assertSaved(activity, before, 35).cookie();
        // Dragged past the bar's right end: the vertical slope at its largest angle, 60 degrees.
        assertEquals(1, cookie.getType());
        assertEquals(1, cookie.getAxis());
        assertEquals(60f, cookie.getAngle(), 0.01f);
        // Left of the square: red near its top row, grey near its bottom row.
        EditorSession.assertPixel(0.325f, 0.32f, Color.RED);
        EditorSession.assertPixel(0.325f, 0.68f, Color.GRAY);
    }
}
