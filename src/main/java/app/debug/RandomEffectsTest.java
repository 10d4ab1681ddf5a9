/*
 * Stress-runs every id from EffectStore over randomly sized copies of the current image on a
 * background thread, for ten rounds, logging progress but saving nothing. Each round draws the
 * source at the top-left of a new bitmap and reads its pixels. Each id then runs with a random
 * progress value through EffectRunner for non-PIP effects, EffectAlgorithm for id 27, or a
 * MaskedImageAlgorithm wrapping the factory algorithm for the rest. Every algorithm gets a null
 * listener, and the first Throwable ends the whole run.
 */
package app.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.EffectIds;
import com.ixlevia.telmelix.algorithm.EffectRunner;
import com.ixlevia.telmelix.algorithm.MaskedImageAlgorithm;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import app.effects.EffectStore;
import collections.AlgorithmIdFactory;
import filters.FilterCategories;
import logging.Logger2;

import java.util.Random;
import java.util.Vector;

public class RandomEffectsTest implements Runnable {
    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        Bitmap origin = PSApplication.getEditableImage().getBitmap();
        for (int k = 0; k < 10; ++k) {

            // random width and height
            Random rand = new Random(System.currentTimeMillis());
            // Width and height each fall in the range 500 to 1499.
            int w = rand.nextInt(1000) + 500;
            int h = rand.nextInt(1000) + 500;
            if (w < 0 || h < 0) continue;

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The source is drawn unscaled at the origin. Any part beyond the new bitmap is cut
            // off, and any uncovered area keeps the new bitmap's transparent fill.
            canvas.drawBitmap(origin,0,0,null);

            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            Logger2.d("::::===============================");
            Logger2.d("::::width: %s", w);
            Logger2.d("::::height: %s", h);
            // All of a round's ids run over the same pixel array taken from that round's bitmap.
            int[] ids = EffectStore.getInstance().getItemIds();
            Logger2.d("::::IDS Length: %s", ids.length);
            float[] parameters;
            for (int effectId : ids) {
                Logger2.d("::::Workding with ID: %s", effectId);
                // random parameters
                Random rant = rand;
                // Uses the round's generator and ranges from -50 to 49.
                int progress = rant.nextInt(100) - 50;
                Logger2.d("::::progress: %s", progress);
                try {
                    if (EffectIds.isEffect(effectId)) {
                        // PIP effects are skipped here
                        if (!EffectRunner.isPipEffect(effectId)) {
                            parameters = new float[]{progress, 0};
                            MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(new Vector<ColorSplashPath>(), effectId, 1, parameters);
                            new EffectRunner(pixels, w, h, cookie, null).run();
                        }
                    } else {
                        if (effectId == 27){
                            // Progress is converted by CustomScrollBar.toValue, and the result
                            // becomes the only parameter.
                            int r = (int) CustomScrollBar.toValue(progress, 103);
                            Logger2.d("::::r: %s", r);
                            new EffectAlgorithm(pixels, null, w, h, effectId, new float[]{r}, false).run();
                        } else {
                            // Sketch filters get progress / 2 + 25 as the second parameter. With
                            // integer division, progress -50 gives 0 and 48 gives 49. Other
                            // filters get 0.
                            parameters = FilterCategories.isSketchFilter(effectId) ? new float[]{progress, progress / 2 + 25} : new float[]{progress, 0};
                            Bitmap bitmapSlave = null;
                            MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(new Vector<ColorSplashPath>(), effectId, 1, parameters);
                            MaskedImageAlgorithm maskedImageAlgorithm = new MaskedImageAlgorithm(AlgorithmIdFactory.createAlgorithm(pixels, w, h, effectId, parameters, null, null), cookie);
                            maskedImageAlgorithm.run();
                        }
                    }
                } catch (Throwable t) {
                    Logger2.e(t, "::::Error: ");
                    return;
                }
                Logger2.d("::::DONE");
            }
        }
        Logger2.d("::::XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
    }
}
