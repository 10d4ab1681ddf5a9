package com.ixlevia.telmelix.visual;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-auto-levels: auto levels run on opening; apply: the history gains operation 100. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorAutoLevelsActivityTest {

    @Test
    public void autoLevelsAreAppliedAsOperation100() throws Exception {
        int before = EditorSession.open();
        EditorAutoLevelsActivity activity = Robolectric.buildActivity(EditorAutoLevelsActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 100);
    }
}
