package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-curves: the middle of the master curve dragged up, apply: the history gains operation 32 whose
 * curve has a raised third point, and the photo's grey is lighter, its red unchanged; dragged down, the grey is darker.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCurvesActivityTest {

    @Test
    public void raisedOrLoweredMidpointMapsTheGrey() throws Exception {
        float[] cookie = apply(0.25f, 0, 0);
        // The master channel holds three points (six values); the inserted one maps input ~127 to output ~191.
        assertEquals(6f, cookie[0], 0f);
        assertEquals(127f, cookie[4 + 2], 2f);
        assertEquals(191f, cookie[4 + 3], 2f);
        assertTrue(cookie[1] == 4f && cookie[2] == 4f && cookie[3] == 4f);
        // The grey background (136) on the curve through (0, 0), (127, 191), (255, 255): about 199.
        assertEquals(199, Color.green(PSApplication.getEditableImage().getBitmap().getPixel(5, 5)), 6);
        EditorSession.assertPixel(0.5f, 0.5f, Color.RED);

        apply(0.75f, 0, 0);
        // Through (127, 63): about 73.
        assertEquals(73, Color.green(PSApplication.getEditableImage().getBitmap().getPixel(5, 5)), 6);
    }

    /** A finger on the red button's centre picks the red curve: the raised middle adds a point to it alone. */
    @Test
    public void redButtonCurvesTheRedChannelAlone() throws Exception {
        float[] cookie = apply(0.25f, R.id.red_channel, 0);
        assertTrue(cookie[0] == 4f && cookie[1] == 6f && cookie[2] == 4f && cookie[3] == 4f);
    }

    /** Master raised, red raised, master lowered, then undo: only master's last move goes, so master is raised again. */
    @Test
    public void undoTakesBackTheLastChannelEdited() throws Exception {
        float[] cookie = apply(0.25f, R.id.red_channel, 0.75f);
        assertTrue(cookie[0] == 6f && cookie[1] == 6f);
        assertEquals(191f, cookie[4 + 3], 2f);
    }

    /** From the hub's Curves on the red square photo, a touch on the channel button (0: none), the curve's middle dragged to the fraction of its height (masterAgain: see below) and a touch on apply: gives the cookie. */
    private static float[] apply(float height, int channel, float masterAgain) throws Exception {
        int before = EditorSession.openSubject();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.curves);
        EditorCurvesActivity activity = Robolectric.buildActivity(EditorCurvesActivity.class, tool).setup().get();
        EditorSession.idle();
        View curves = activity.findViewById(R.id.curves_view);
        float w = curves.getWidth();
        float h = curves.getHeight();
        // With masterAgain (a fraction of the height), the master curve is curved first, then the
        // channel's, then master's point is moved there and the move undone.
        if (masterAgain != 0) {
            EditorSession.drag(curves, w / 2, h / 2, w / 2, h * height);
            dismissHint(activity);
        }
        if (channel != 0) {
            EditorSession.tapWhereShown(activity.findViewById(channel));
        }
        EditorSession.drag(curves, w / 2, h / 2, w / 2, h * height);
        if (masterAgain != 0) {
            EditorSession.tapWhereShown(activity.findViewById(R.id.general_channel));
            EditorSession.drag(curves, w / 2, h * height, w / 2, h * masterAgain);
            EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_undo));
        }
        // The hint shown at the screen's first opening goes at a first touch, then a finger on Apply's centre, below the curves.
        dismissHint(activity);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);
        return (float[]) EditorSession.assertSaved(activity, before, 32).cookie();
    }

    private static void dismissHint(EditorCurvesActivity activity) throws Exception {
        View hint = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class);
        if (hint != null) {
            EditorSession.drag(hint, 5, 5, 5, 5);
        }
    }
}
