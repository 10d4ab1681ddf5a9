/*
 * Applies a picture-in-picture frame effect. A frame is rendered from the source pixels, blurred,
 * and the original image is drawn over it through a saved transform. Unknown frame ids return the
 * source pixels unchanged. The finished pixels are written back into sourcePixels, and the
 * listener gets either onPixelsReady or onError.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.PipFrameRenderer;
import com.ixlevia.telmelix.utils.UiConstants;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import app.effects.FrameIdTable;

public class PipEffectAlgorithm extends ImagePixelTask {
    private final PIPEffectCookies cookies;
    private final EditableImage ei;

    public PipEffectAlgorithm(int[] pixels, PixelTaskListener onPixelsReadyListener, int width, int height, PIPEffectCookies cookies, EditableImage ei) {
        super(pixels, onPixelsReadyListener, width, height);
        this.cookies = cookies;
        this.ei = ei;
    }

    @Override
    public void run() {
        try {
            int frameId = cookies.getId();

            // Unknown frame: hand the source pixels back untouched
            if (FrameIdTable.getInstance().getItem(frameId) == null) {
                if (listener != null) {
                    listener.onPixelsReady(sourcePixels, width, height);
                }
                return;
            }

            // Renders the frame synchronously from the source pixels; its output becomes
            // resultPixels, the background for the rest of the steps.
            ImagePixelTask pipFrame = new PipFrameRenderer(sourcePixels, width, height, frameId, true, ei, null);

            pipFrame.run();
            resultPixels = pipFrame.getResultPixels();

            int blurAlpha = cookies.getBlurLevel();
            // Blurs the frame background with no listener, before it is copied into the bitmap.
            new BlurAlgorithm(resultPixels, null, width,  height,  CustomScrollBar.progressToFraction(blurAlpha), UiConstants.sizeSteps).run();

            Bitmap bitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            bitmap.setPixels(resultPixels, 0, width, 0, 0, width, height);

            // The array is cloned so that the translation edits below leave the stored matrix
            // values unchanged.
            float[] cm = cookies.getMatrixValues().clone();
            // Entries 2 and 5 of an Android 3x3 matrix are the x and y translations. They are
            // divided by the ratio between the saved layout size and the pixel size; for example,
            // a 2000 by 1000 layout over a 1000 by 500 image gives a factor of 2, so a shift of
            // 200 becomes 100. Scale and rotation are left as stored.
            float scaleFactor = Math.min(cookies.getSvgWidth() / width,
                    cookies.getSvgHeight() / height);

            cm[2] = cm[2] / scaleFactor;
            cm[5] = cm[5] / scaleFactor;

            Matrix matrix = new Matrix();
            matrix.setValues(cm);
            canvas.setMatrix(matrix);

            // The untouched source pixels are drawn through the matrix over the blurred frame, and
            // the combined bitmap is then read back into sourcePixels.
            canvas.drawBitmap(sourcePixels, 0, width, 0, 0, width, height, false, paint);
            bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
            HackBitmapFactory.free(bitmap);

            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
