package com.ixlevia.telmelix.visual;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-red-eye: the selected area fixed, apply: the history gains operation 102. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRedEyesActivityTest {

    @Test
    public void fixedAreaIsAppliedAsOperation102() throws Exception {
        int before = EditorSession.open();
        EditorRedEyesActivity activity = Robolectric.buildActivity(EditorRedEyesActivity.class).setup().get();
        EditorSession.idle(1000);
        activity.findViewById(R.id.red_eye_button).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 102);
    }
}
