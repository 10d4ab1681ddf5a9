package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J-bc: the brightness slider to 40, apply: the history gains operation 40 holding brightness 40 and contrast 0. */
@RunWith(RobolectricTestRunner.class)
public class EditorBrightnessContrastActivityTest {

    @Test
    public void brightnessAndApplyRecordsTheOperation() throws Exception {
        EditorSession.loadPhoto(40, 20);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorBrightnessContrastActivity activity =
                Robolectric.buildActivity(EditorBrightnessContrastActivity.class).setup().get();
        EditorSession.idle();
        ((EnhancedSlider) activity.findViewById(R.id.brightness_slider)).setValue(40f);
        EditorSession.idle();
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        Operation last = EditorSession.assertSaved(activity, before, 40);
        // The cookie's first two values: brightness 40, contrast unchanged.
        float[] values = (float[]) ((MaskAlgorithmCookie) last.cookie()).getAttrs();
        assertEquals(40f, values[0], 0.01f);
        assertEquals(0f, values[1], 0.01f);
    }
}
