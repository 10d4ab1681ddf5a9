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

/** J-sharpen: the radius slider dragged to 0.8 of its track, apply: the history gains operation 101 holding that value. */
@RunWith(RobolectricTestRunner.class)
public class EditorSharpenActivityTest {

    @Test
    public void sliderAndApplyRecordsTheOperation() throws Exception {
        EditorSession.loadPhoto(40, 20);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorSharpenActivity activity = Robolectric.buildActivity(EditorSharpenActivity.class).setup().get();
        EditorSession.idle();
        EditorSession.slide(activity.findViewById(R.id.slider_first), 0.8f);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        Operation last = EditorSession.assertSaved(activity, before, 101);
        Object attrs = ((MaskAlgorithmCookie) last.cookie()).getAttrs();
        // The radius slider runs from -50 to 50: 0.8 of its track is 30.
        assertEquals(30f, ((float[]) attrs)[0], 0.01f);
    }
}
