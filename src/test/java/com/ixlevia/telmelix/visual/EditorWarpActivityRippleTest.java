package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.cookie.WarpCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-warp: the ripple's x amplitude slider dragged to its end, OK: the history gains operation 113
 * with that amplitude, and the photo's straight red/white edge comes out wavy (rows left of it turn white).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorWarpActivityRippleTest {

    @Test
    public void rippleIsAppliedAsOperation113() throws Exception {
        int before = EditorSession.open();
        EditorWarpActivityRipple activity = Robolectric.buildActivity(EditorWarpActivityRipple.class).setup().get();
        EditorSession.idle(1000);
        View slider = activity.findViewById(R.id.ripple_wave_amplitude_x);
        EditorSession.drag(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth() - 2, slider.getHeight() / 2f);
        EditorSession.tapUntilFinished(activity, R.id.ok);

        WarpCookie cookie = (WarpCookie) EditorSession.assertSaved(activity, before, 113).cookie();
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
