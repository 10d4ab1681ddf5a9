package com.ixlevia.telmelix.visual;

import android.graphics.Color;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J-red-eyes: with no face found, the fix on the shown area, apply: the history gains operation 102
 * and the red inside the ellipse that fills the area turns dark, the corners and the white stay;
 * zoomed in first, the area and its ellipse are smaller; after a re-creation (a rotation) the
 * fix still applies.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorRedEyesActivityTest {

    @Test
    public void fixedAreaLosesItsRed() throws Exception {
        apply(false);
        EditorSession.assertPixel(0.25f, 0.5f, Color.BLACK);
        EditorSession.assertPixel(0.05f, 0.5f, Color.BLACK);
        EditorSession.assertPixel(0.01f, 0.02f, Color.RED);
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);

        apply(true);
        EditorSession.assertPixel(0.25f, 0.5f, Color.BLACK);
        EditorSession.assertPixel(0.05f, 0.5f, Color.RED);
    }

    @Test
    public void fixAfterRecreationIsApplied() throws Exception {
        int before = EditorSession.open();
        ActivityController<EditorRedEyesActivity> controller = Robolectric.buildActivity(EditorRedEyesActivity.class).setup();
        EditorSession.idle(1000);
        EditorRedEyesActivity activity = controller.recreate().get();
        EditorSession.idle(1000);
        EditorSession.drawFrames(activity);
        activity.findViewById(R.id.red_eye_button).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 102);
        EditorSession.assertPixel(0.25f, 0.5f, Color.BLACK);
    }

    /** On a fresh photo, the red-eye fix (zoomed in first when asked) and apply. */
    private static void apply(boolean zoomIn) throws Exception {
        int before = EditorSession.open();
        EditorRedEyesActivity activity = Robolectric.buildActivity(EditorRedEyesActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.drawFrames(activity);
        if (zoomIn) {
            activity.findViewById(R.id.bottom_bar_zoom_in).performClick();
            EditorSession.drawFrames(activity);
        }
        activity.findViewById(R.id.red_eye_button).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 102);
    }
}
