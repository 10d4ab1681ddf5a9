package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.cookie.WarpCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-warp: from the hub's Ripple, the cos wave picked, the x amplitude slider dragged to its end, OK: the history gains operation 113
 * with that wave and amplitude, and the photo's straight red/white edge comes out wavy (rows left of it turn white).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorWarpActivityRippleTest {

    @Test
    public void rippleIsAppliedAsOperation113() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.warp_ripple);
        EditorWarpActivityRipple activity = Robolectric.buildActivity(EditorWarpActivityRipple.class, tool).setup().get();
        EditorSession.idle(1000);
        // The hint shown at the screen's first opening goes at a first touch; then fingers on the cos wave, the slider and OK where they show.
        View hint = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class);
        if (hint != null) {
            EditorSession.drag(hint, 5, 5, 5, 5);
        }
        EditorSession.tapWhereShown(activity.findViewById(R.id.wave_type_cos));
        View slider = activity.findViewById(R.id.ripple_wave_amplitude_x);
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        float middle = at[1] + slider.getHeight() / 2f;
        EditorSession.drag(slider.getRootView(), at[0] + slider.getWidth() / 2f, middle, at[0] + slider.getWidth() - 2, middle);
        EditorSession.tapWhereShown(activity.findViewById(R.id.ok));
        EditorSession.awaitFinish(activity);

        WarpCookie cookie = (WarpCookie) EditorSession.assertSaved(activity, before, 113).cookie();
        assertEquals(2, cookie.getWaveType());
        assertEquals(100, cookie.getWaveAmplitudeX());
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        int whiteRows = 0;
        for (int y = 0; y < photo.getHeight(); y++) {
            if (photo.getPixel(photo.getWidth() * 15 / 32, y) == Color.WHITE) {
                whiteRows++;
            }
        }
        assertNotEquals(0, whiteRows);
    }
}
