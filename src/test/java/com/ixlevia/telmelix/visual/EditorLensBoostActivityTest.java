package com.ixlevia.telmelix.visual;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-lens: the first apply previews the focus boost in the circle, the second keeps it: the history gains operation 15. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLensBoostActivityTest {

    @Test
    public void previewedBoostIsAppliedAsOperation15() throws Exception {
        int before = EditorSession.open();
        EditorLensBoostActivity activity = Robolectric.buildActivity(EditorLensBoostActivity.class).setup().get();
        EditorSession.idle(1000);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 15);
    }
}
