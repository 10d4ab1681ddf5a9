package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J-hst: the hue slider dragged to 0.8 of its track, apply: the history gains operation 41 holding that hue. */
@RunWith(RobolectricTestRunner.class)
public class EditorHSTActivityTest {

    @Test
    public void hueAndApplyRecordsTheOperation() throws Exception {
        EditorSession.loadPhoto(40, 20);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorHSTActivity activity = Robolectric.buildActivity(EditorHSTActivity.class).setup().get();
        EditorSession.idle();
        EditorSession.slide(activity.findViewById(R.id.slider_first), 0.8f);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        Operation last = EditorSession.assertSaved(activity, before, 41);
        // The cookie's values are temperature, hue and saturation: the hue at 30 (0.8 of -50..50), the others unchanged.
        float[] values = (float[]) ((MaskAlgorithmCookie) last.cookie()).getAttrs();
        assertEquals(0f, values[0], 0.01f);
        assertEquals(30f, values[1], 0.01f);
        assertEquals(0f, values[2], 0.01f);
    }
}
