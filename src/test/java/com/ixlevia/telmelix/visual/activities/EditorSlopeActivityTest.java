package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * top and keeps its width at its bottom; dragged to a tenth of its track, 48 degrees the other way:
 * the square widens at its bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSlopeActivityTest {

    @Test
    public void slopeStretchesTheFarEdge() throws Exception {
        // Dragged to the bar's right end: the vertical slope at its largest angle, 60 degrees, on axis 1.
        SlopeCookie cookie = apply(1f);
        assertEquals(1, cookie.getType());
        assertEquals(1, cookie.getAxis());
        assertEquals(60f, cookie.getAngle(), 0.01f);
        // Left of the square: red near its top row, grey near its bottom row.
        EditorSession.assertPixel(0.325f, 0.32f, Color.RED);
        EditorSession.assertPixel(0.325f, 0.68f, Color.GRAY);

        // A tenth of the track (progress -40): 48 degrees on axis 2, the bottom rows stretched instead.
        cookie = apply(0.1f);
        assertEquals(2, cookie.getAxis());
        assertEquals(48f, cookie.getAngle(), 0.01f);
        EditorSession.assertPixel(0.34f, 0.68f, Color.RED);
        EditorSession.assertPixel(0.34f, 0.32f, Color.GRAY);
    }

    /** The bar's back puts a dragged slope back to none: apply is off again. */
    @Test
    public void backResetsTheSlope() throws Exception {
        EditorSession.openSubject();
        EditorSlopeActivity activity = Robolectric.buildActivity(EditorSlopeActivity.class).setup().get();
        EditorSession.idle();
        CustomScrollBar bar = EditorSession.find(activity.findViewById(R.id.bottom_bar), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth());
        assertTrue(activity.findViewById(R.id.bottom_bar_apply_button).isEnabled());
        activity.findViewById(R.id.back_button).performClick();
        assertFalse(activity.findViewById(R.id.bottom_bar_apply_button).isEnabled());
    }

    /** On the red square photo, the slope bar dragged to the fraction of its track and apply: gives the cookie saved. */
    private static SlopeCookie apply(float fraction) throws Exception {
        int before = EditorSession.openSubject();
        EditorSlopeActivity activity = Robolectric.buildActivity(EditorSlopeActivity.class).setup().get();
        EditorSession.idle();
        CustomScrollBar bar = EditorSession.find(activity.findViewById(R.id.bottom_bar), CustomScrollBar.class);
        // The track runs from the thumb's size to the bar's end.
        int start = activity.getResources().getDimensionPixelSize(R.dimen.scroll_bar_thumb_size);
        EditorSession.drag(bar, bar.getWidth() / 2f, start + (bar.getWidth() - start) * fraction);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);
        return (SlopeCookie) EditorSession.assertSaved(activity, before, 35).cookie();
    }
}
