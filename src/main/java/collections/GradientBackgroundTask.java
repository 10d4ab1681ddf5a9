/*
 * Fills a pixel buffer with one of ten preset gradient backgrounds, chosen by the effect id. run
 * delegates to applyGradient, which builds a plain EffectAlgorithm over the same pixels and
 * attributes, gives it a GradientBitmapLoader as its bridge, and runs it on the current thread.
 * When writeToResult is set, the pixels as they stood before that run become resultPixels, and the
 * listener then receives the pixel array and size.
 */
package collections;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.backgroundbuilder.GradientEnum;

import app.gradient2.GradientRenderer;

class GradientBackgroundTask extends EffectAlgorithm {

    GradientBackgroundTask(int[] pixels, PixelTaskListener listener, int w, int h, int type, float[] options, boolean drawMaskedBounds) {
        super(pixels, listener, w, h, type, options, drawMaskedBounds);
        // The constructor stores type into effectId itself, because GradientBitmapLoader switches
        // on effectId to pick the gradient.
        this.effectId = type;
    }

    private void applyGradient() {
        int[] tempPrevArgb = null;

        if (writeToResult) {
            // The snapshot is taken before the inner run, so the earlier pixels survive whatever
            // that run writes into sourcePixels.
            tempPrevArgb = new int[sourcePixels.length];
            System.arraycopy(sourcePixels, 0, tempPrevArgb, 0, sourcePixels.length);
        }

        GradientBitmapLoader gradientBitmapLoader = new GradientBitmapLoader();
        // The inner algorithm gets a null listener, so only this task's listener is notified, and
        // only once, at the end.
        EffectAlgorithm effectAlgorithm = new EffectAlgorithm(sourcePixels, null, width, height, effectId, attrs);
        effectAlgorithm.setBridge(gradientBitmapLoader);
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
            applyGradient();
        } catch (Throwable th) {
            if (listener != null) {
                listener.onError(th);
            }
        }
    }

    class GradientBitmapLoader extends NDKBridge {

        @Override
        public Bitmap loadBitmap(String srcPath, int w, int h, boolean firstCall) {
            Bitmap bmp = null;
            int width = GradientBackgroundTask.this.width;
            int height = GradientBackgroundTask.this.height;
            try {
                switch (GradientBackgroundTask.this.effectId) {
                    case 301:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g51, null);
                        break;
                    case 302:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g52, null);
                        break;
                    case 303:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g53, null);
                        break;
                    case 304:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g54, null);
                        break;
                    case 305:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g55, null);
                        break;
                    case 306:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g56, null);
                        break;
                    case 307:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g57, null);
                        break;
                    case 308:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g58, null);
                        break;
                    case 309:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g59, null);
                        break;
                    case 310:
                        bmp = GradientRenderer.renderSafe(width, height, GradientEnum.g60, null);
                        break;
                    default:
                        break;
                }
            } catch (Throwable th) {}

            return bmp;
        }
    }
}
