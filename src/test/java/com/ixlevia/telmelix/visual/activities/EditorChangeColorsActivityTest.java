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

import java.util.List;

/** J-change-colors: the hue slider dragged to 3/4 of its track, apply: the history gains operation 2 holding hue 90. */
@RunWith(RobolectricTestRunner.class)
public class EditorChangeColorsActivityTest {

    @Test
    public void hueAndApplyRecordsTheOperation() throws Exception {
        int before = EditorSession.open();

        EditorChangeColorsActivity activity = Robolectric.buildActivity(EditorChangeColorsActivity.class).setup().get();
        EditorSession.idle();
        EditorSession.slide(activity.findViewById(R.id.slider_first), 0.75f);
        EditorSession.idle(300);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 2);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        // Hue, saturation, lightness: the hue at 90 (3/4 of -180..180), the others unchanged.
        float[] values = (float[]) ((MaskAlgorithmCookie) operations.get(operations.size() - 1).cookie()).getAttrs();
        assertEquals(90f, values[0], 0.01f);
        assertEquals(0f, values[1], 0.01f);
        assertEquals(0f, values[2], 0.01f);
    }
}
