package com.ixlevia.telmelix.visual;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-watermark: a watermark text typed, apply: the history gains operation 38. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorWatermarkActivityTest {

    @Test
    public void watermarkTextIsAppliedAsOperation38() throws Exception {
        int before = EditorSession.open();
        EditorWatermarkActivity activity = Robolectric.buildActivity(EditorWatermarkActivity.class).setup().get();
        EditorSession.idle(1000);
        ((android.widget.EditText) activity.findViewById(R.id.watermark_text)).setText("Telmelix");
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.apply_button);
        EditorSession.assertSaved(activity, before, 38);
    }
}
