package com.ixlevia.telmelix.visual;

import android.view.View;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-brush: one stroke across the photo, apply: the history gains operation 28. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPaintActivityTest {

    @Test
    public void strokeIsAppliedAsOperation28() throws Exception {
        int before = EditorSession.open();
        EditorPaintActivity activity = Robolectric.buildActivity(EditorPaintActivity.class).setup().get();
        EditorSession.idle(1000);
        View canvas = activity.findViewById(R.id.draw_view);
        EditorSession.drag(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 2f, canvas.getWidth() * 3 / 4f, canvas.getHeight() / 2f);
        EditorSession.tapUntilFinished(activity, R.id.apply_button);
        EditorSession.assertSaved(activity, before, 28);
    }
}
