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

/** J-lightning: the brightness slider dragged to 3/4 of its track, apply: the history gains operation 31 holding brightness 50. */
@RunWith(RobolectricTestRunner.class)
public class EditorLightningActivityTest {

    @Test
    public void brightnessAndApplyRecordsTheOperation() throws Exception {
        int before = EditorSession.open();

        EditorLightningActivity activity = Robolectric.buildActivity(EditorLightningActivity.class).setup().get();
        EditorSession.idle();
        EditorSession.slide(activity.findViewById(R.id.slider_second), 0.75f);
        EditorSession.idle(300);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 31);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        // Saturation, brightness, contrast: the brightness at 50 (3/4 of -100..100), the others unchanged.
        float[] values = (float[]) ((MaskAlgorithmCookie) operations.get(operations.size() - 1).cookie()).getAttrs();
        assertEquals(0f, values[0], 0.01f);
        assertEquals(50f, values[1], 0.01f);
        assertEquals(0f, values[2], 0.01f);
    }
}
