/*
 * Renders one of five preset gradient overlays into a pixel buffer, chosen by the effect id. run
 * calls applyOverlay, which runs a plain EffectAlgorithm over these pixels with an
 * OverlayBitmapLoader as its bridge, puts a pre-run copy into resultPixels when writeToResult is
 * set, and then reports the pixels to the listener. The constructor does not assign effectId
 * itself, so the loader sees whatever value the superclass constructor stored.
 */
package collections;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.backgroundbuilder.GradientEnum;

import app.gradient2.GradientRenderer;

public class GradientOverlayTask extends EffectAlgorithm {

    GradientOverlayTask(int[] pixels, PixelTaskListener listener, int w, int h, int type, float[] options, boolean drawMaskedBounds) {
        super(pixels, listener, w, h, type, options, drawMaskedBounds);
    }

    private void applyOverlay() {
        int[] tempPrevArgb = null;

        if (writeToResult) {
            tempPrevArgb = new int[sourcePixels.length];
            System.arraycopy(sourcePixels, 0, tempPrevArgb, 0, sourcePixels.length);
        }

        OverlayBitmapLoader overlayBitmapLoader = new OverlayBitmapLoader();
        EffectAlgorithm effectAlgorithm = new EffectAlgorithm(sourcePixels, null, width, height, effectId, attrs);
        effectAlgorithm.setBridge(overlayBitmapLoader);
        effectAlgorithm.run();

        if (writeToResult) {
            resultPixels = tempPrevArgb;
        }

        if (listener != null) {
            listener.onPixelsReady(sourcePixels, width, height);
        }
    }

    @Override
    public void run() {
        try {
            applyOverlay();
        } catch (Throwable th) {
            if (listener != null) {
                listener.onError(th);
            }
        }
    }

    class OverlayBitmapLoader extends NDKBridge {

        @Override
        public Bitmap loadBitmap(String srcPath, int w, int h, boolean firstCall) {
            int width = GradientOverlayTask.this.width;
            int height = GradientOverlayTask.this.height;
            try {
                switch (GradientOverlayTask.this.effectId) {
                    case 503:
                        return GradientRenderer.render(width, height, GradientEnum.g125);
                    case 504:
                        return GradientRenderer.render(width, height, GradientEnum.g126);
                    case 505:
                        return GradientRenderer.render(width, height, GradientEnum.g127);
                    case 508:
                        return GradientRenderer.render(width, height, GradientEnum.g128);
                    case 509:
                        return GradientRenderer.render(width, height, GradientEnum.g129);
                    default:
                        return null;
                }
            } catch (Throwable th) {
                return null;
            }
        }
    }
}
