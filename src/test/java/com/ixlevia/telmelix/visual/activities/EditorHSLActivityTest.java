package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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

/** J-hsl: green chosen, its hue stepped up ten times, apply: the history gains operation 133 whose values move the greens' hue only. */
@RunWith(RobolectricTestRunner.class)
public class EditorHSLActivityTest {

    @Test
    public void greenHueAndApplyRecordsTheOperationWithTheGreensShifted() throws Exception {
        EditorSession.loadPhoto(40, 20);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorHSLActivity activity = Robolectric.buildActivity(EditorHSLActivity.class).setup().get();
        EditorSession.idle();
        activity.findViewById(R.id.radio_button_three).performClick();
        EditorSession.idle();
        // The hue's step-up label, tapped ten times.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.label_four).performClick();
        }
        EditorSession.idle();
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(before + 1, operations.size());
        Operation last = operations.get(operations.size() - 1);
        assertEquals(133, last.type());
        int[] values = (int[]) ((MaskAlgorithmCookie) last.cookie()).getAttrs();
        // Three values a colour, GREEN's block at 3 * 3: its hue is 10 and nothing else moved.
        assertEquals(10, values[9]);
        int others = 0;
        for (int v : values) {
            others += Math.abs(v);
        }
        assertEquals(10, others);
    }
}
