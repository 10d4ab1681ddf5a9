package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-square: the photo placed on the square canvas over its blurred copy, apply: the history gains operation 106. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorNoCropActivityTest {

    @Test
    public void photoOnTheSquareIsAppliedAsOperation106() throws Exception {
        int before = EditorSession.open();
        EditorNoCropActivity activity = Robolectric.buildActivity(EditorNoCropActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 106);
        // The 2:1 photo now stands on a square canvas.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(result.getWidth(), result.getHeight());
    }
}
