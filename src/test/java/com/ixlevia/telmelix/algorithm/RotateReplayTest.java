package com.ixlevia.telmelix.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.RotateCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/** J-history: a rotation kept in the history is replayed on the photo by the program's algorithm engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateReplayTest {

    @Test
    public void replaysAQuarterTurnOnThePhoto() throws Exception {
        int[] source = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(source, 3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditableImage photo = EditableImage.create(file.getPath(), null);
        photo.reloadBitmap(3, 2);

        Vector<Integer> turns = new Vector<>();
        turns.add(1);
        Operation operation = new Operation(8, new RotateCookie(turns, false));
        int[] pixels = new int[6];
        photo.getPixels(pixels);
        int[][] result = new int[1][];
        int[] size = new int[2];
        ImagePixelTask task = AppCore.getAlgorithms().createForCookies(photo, operation, pixels, new NoOpAlgorithmListener() {
            @Override
            public void onPixelsReady(int[] ready, int width, int height) {
                result[0] = ready;
                size[0] = width;
                size[1] = height;
            }
        }, photo.getWidth(), photo.getHeight(), true);
        task.run();

        assertEquals(2, size[0]);
        assertEquals(3, size[1]);
        assertArrayEquals(new int[]{Color.WHITE, Color.RED, Color.BLACK, Color.GREEN, Color.YELLOW, Color.BLUE}, result[0]);
    }
}
