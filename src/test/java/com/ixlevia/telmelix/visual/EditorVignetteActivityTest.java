package com.ixlevia.telmelix.visual;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-vignette: the first vignette, apply: the history gains operation 34. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorVignetteActivityTest {

    @Test
    public void vignetteIsAppliedAsOperation34() throws Exception {
        int before = EditorSession.open();
        EditorVignetteActivity activity = Robolectric.buildActivity(EditorVignetteActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 34);
    }
}
