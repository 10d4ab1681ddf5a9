package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-free-rotate: the angle dragged right on the bar, apply: operation 26 holding that angle is
 * recorded and the red square is turned clockwise (and enlarged to fill the frame); dragged left, anticlockwise.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFreeRotateActivityTest {

    @Test
    public void draggedAngleTurnsThePhoto() throws Exception {
        int angle = apply(0.8f);
        assertTrue(angle >= 15 && angle <= 45);
        EditorSession.assertPixel(0.4125f, 0.1415f, Color.RED);
        EditorSession.assertPixel(0.56875f, 0.1226f, Color.GRAY);

        angle = apply(0.2f);
        assertTrue(angle <= -15 && angle >= -45);
        EditorSession.assertPixel(0.4125f, 0.1415f, Color.GRAY);
        EditorSession.assertPixel(0.56875f, 0.1226f, Color.RED);
    }

    /** On the red square photo, the bar dragged from its middle to the fraction of its width and apply: gives the angle recorded. */
    private static int apply(float fraction) throws Exception {
        int before = EditorSession.openSubject();
        EditorFreeRotateActivity activity = Robolectric.buildActivity(EditorFreeRotateActivity.class).setup().get();
        EditorSession.idle(300);
        CustomScrollBar bar = EditorSession.find(activity.getWindow().getDecorView(), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth() * fraction);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        return (int) EditorSession.assertSaved(activity, before, 26).cookie();
    }
}
