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

/** J-mirror: the first mirror template, apply: the history gains operation 30. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMirrorActivityTest {

    @Test
    public void mirrorTemplateIsAppliedAsOperation30() throws Exception {
        int before = EditorSession.open();
        EditorMirrorActivity activity = Robolectric.buildActivity(EditorMirrorActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 30);
        // The first template mirrors one half onto the other: both halves now match.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(result.getPixel(result.getWidth() / 4, result.getHeight() / 2), result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2));
    }
}
