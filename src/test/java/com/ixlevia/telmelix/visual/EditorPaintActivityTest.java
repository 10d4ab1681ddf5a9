package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.FigureAlgorithm;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.FigureCookies;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.components.FigureViewComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/** J-brush: one stroke across the photo, apply: the history gains operation 28 and the stroke stands on the full-size photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPaintActivityTest {

    @Test
    public void strokeIsAppliedAsOperation28() throws Exception {
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(320, 200);
        int before = AppCore.getOperationsManager().getOperations().size();
        EditorPaintActivity activity = Robolectric.buildActivity(EditorPaintActivity.class).setup().get();
        EditorSession.idle(1000);
        View canvas = activity.findViewById(R.id.draw_view);
        EditorSession.drag(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 2f, canvas.getWidth() * 3 / 4f, canvas.getHeight() / 2f);
        EditorSession.tapUntilFinished(activity, R.id.apply_button);
        EditorSession.assertSaved(activity, before, 28);

        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(320, result.getWidth());
        assertEquals(200, result.getHeight());
        // The corners keep the photo's halves; the stroke's stamps (screen-blended, so they show on the red half) changed some red pixels.
        assertEquals(Color.RED, result.getPixel(2, 2));
        assertEquals(Color.WHITE, result.getPixel(317, 197));
        boolean stroked = false;
        for (int x = 0; x < 150; x++) {
            for (int y = 0; y < 200; y++) {
                stroked |= result.getPixel(x, y) != Color.RED;
            }
        }
        assertTrue(stroked);
    }

    /** A half-transparent red line with a glow of alpha 0 on white draws pink, not opaque red. */
    @Test
    public void figureStrokeAndGlowKeepTheirAlphas() {
        int[] pixels = new int[100 * 100];
        Arrays.fill(pixels, Color.WHITE);
        FigureCookies line = new FigureCookies(0.1f, 0.9f, 0.5f, 0.5f, 0, Color.RED, 128, 0.1f, 0, 0, Color.RED,
                FigureViewComponent.FigureType.LINE_HORIZONTAL, false, 0, 0, 1, 0);
        new FigureAlgorithm(pixels, 100, 100, Collections.singletonList(line), null).renderFigures();
        int pixel = pixels[50 * 100 + 50];
        assertEquals(255, Color.red(pixel));
        assertTrue(Color.green(pixel) > 100 && Color.green(pixel) < 160);
    }
}
