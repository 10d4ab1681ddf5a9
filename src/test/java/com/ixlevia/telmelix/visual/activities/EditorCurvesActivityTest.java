package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J-curves: the middle of the master curve dragged up, apply: the history gains operation 32 whose curve has a raised third point. */
@RunWith(RobolectricTestRunner.class)
public class EditorCurvesActivityTest {

    @Test
    public void raisedMidpointAndApplyRecordsTheOperation() throws Exception {
        int before = EditorSession.open();

        EditorCurvesActivity activity = Robolectric.buildActivity(EditorCurvesActivity.class).setup().get();
        EditorSession.idle();
        View curves = activity.findViewById(R.id.curves_view);
        float w = curves.getWidth();
        float h = curves.getHeight();
        EditorSession.drag(curves, w / 2, h / 2, w / 2, h / 4);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 32);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        float[] cookie = (float[]) operations.get(operations.size() - 1).cookie();
        // The master channel holds three points (six values); the inserted one maps input ~127 to output ~191.
        assertEquals(6f, cookie[0], 0f);
        assertEquals(127f, cookie[4 + 2], 2f);
        assertEquals(191f, cookie[4 + 3], 2f);
        assertTrue(cookie[1] == 4f && cookie[2] == 4f && cookie[3] == 4f);
    }
}
