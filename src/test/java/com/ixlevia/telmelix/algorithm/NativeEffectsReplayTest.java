package com.ixlevia.telmelix.algorithm;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Color;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-history: effect steps kept in the history are replayed through the native libraries (NDKBridge, PMLib). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeEffectsReplayTest {

    private static int[] replay(Operation operation, int[] pixels) throws Exception {
        int[][] result = new int[1][];
        ImagePixelTask task = AppCore.getAlgorithms().createForCookies(null, operation, pixels, new NoOpAlgorithmListener() {
            @Override
            public void onPixelsReady(int[] ready, int width, int height) {
                result[0] = ready;
            }
        }, 2, 2, true);
        task.run();
        return result[0];
    }

    @Test
    public void autoLevelsStretchesEachChannel() throws Exception {
        int[] pixels = {Color.rgb(100, 100, 100), Color.rgb(150, 150, 150), Color.rgb(125, 110, 140), Color.argb(60, 150, 100, 150)};
        // Each channel is stretched from its darkest to its lightest value; alpha stays.
        assertArrayEquals(new int[]{Color.BLACK, Color.WHITE, Color.rgb(127, 51, 204), Color.argb(60, 255, 0, 255)},
                replay(new Operation(100, 100), pixels));
    }

    @Test
    public void hslChangesTheChosenColourRangeAndTheMaster() throws Exception {
        int[] values = new int[21];
        values[5 * 3 + 1] = -100;  // red: no saturation
        values[6 * 3] = 120;       // master: hue +120
        // The HSL screen's cookie: its values and the full opacity of its paint.
        MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(-600, values);
        cookie.setMaskOpacity(255);
        int[] pixels = {Color.RED, Color.BLUE, Color.GRAY, Color.argb(60, 0, 255, 0)};
        // Red turns grey; blue, outside the red range, only turns by the master hue; grey stays.
        assertArrayEquals(new int[]{Color.rgb(128, 128, 128), Color.RED, Color.GRAY, Color.argb(60, 0, 0, 255)},
                replay(new Operation(133, cookie), pixels));
    }
}
