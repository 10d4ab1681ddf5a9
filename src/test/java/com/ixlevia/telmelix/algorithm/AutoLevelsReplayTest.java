package com.ixlevia.telmelix.algorithm;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Color;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J-history: auto levels kept in the history (operation 100) is replayed through NDKBridge's native effect. */
@RunWith(RobolectricTestRunner.class)
public class AutoLevelsReplayTest {

    @Test
    public void replaysAutoLevelsStretchingEachChannel() throws Exception {
        int[] pixels = {Color.rgb(100, 100, 100), Color.rgb(150, 150, 150), Color.rgb(125, 110, 140), Color.argb(60, 150, 100, 150)};
        int[][] result = new int[1][];
        ImagePixelTask task = AppCore.getAlgorithms().createForCookies(null, new Operation(100, 100), pixels, new NoOpAlgorithmListener() {
            @Override
            public void onPixelsReady(int[] ready, int width, int height) {
                result[0] = ready;
            }
        }, 2, 2, true);
        task.run();

        // Each channel is stretched from its darkest to its lightest value; alpha stays.
        assertArrayEquals(new int[]{Color.BLACK, Color.WHITE, Color.rgb(127, 51, 204), Color.argb(60, 255, 0, 255)}, result[0]);
    }
}
