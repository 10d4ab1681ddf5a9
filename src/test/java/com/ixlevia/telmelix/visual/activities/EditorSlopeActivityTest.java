package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.SlopeCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J-slope: the slope bar dragged to its right end, apply: the history gains operation 35, a vertical slope of 60 degrees. */
@RunWith(RobolectricTestRunner.class)
public class EditorSlopeActivityTest {

    @Test
    public void slopeAndApplyRecordsTheSlope() throws Exception {
        EditorSession.loadPhoto(40, 40);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorSlopeActivity activity = Robolectric.buildActivity(EditorSlopeActivity.class).setup().get();
        EditorSession.idle();
        CustomScrollBar bar = EditorSession.find(activity.findViewById(R.id.bottom_bar), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth() * 0.9f);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        Operation last = EditorSession.assertSaved(activity, before, 35);
        SlopeCookie cookie = (SlopeCookie) last.cookie();
        // Dragged past the bar's right end: the vertical slope at its largest angle, 60 degrees.
        assertEquals(1, cookie.getType());
        assertEquals(1, cookie.getAxis());
        assertEquals(60f, cookie.getAngle(), 0.01f);
    }
}
