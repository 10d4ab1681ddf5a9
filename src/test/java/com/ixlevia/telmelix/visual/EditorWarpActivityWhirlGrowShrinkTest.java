package com.ixlevia.telmelix.visual;

import android.content.Intent;
import android.view.View;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J-warp: the whirl strength slid up, apply: the history gains operation 112. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorWarpActivityWhirlGrowShrinkTest {

    @Test
    public void whirlIsAppliedAsOperation112() throws Exception {
        int before = EditorSession.open();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorWarpActivityWhirlGrowShrink.class).putExtra("OPERATION_TYPE", 112);
        EditorWarpActivityWhirlGrowShrink activity = Robolectric.buildActivity(EditorWarpActivityWhirlGrowShrink.class, intent).setup().get();
        EditorSession.idle(1000);
        View slider = activity.findViewById(100);
        EditorSession.drag(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth() - 2, slider.getHeight() / 2f);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 112);
    }
}
