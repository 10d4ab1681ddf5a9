/*
 * Places the image on a square whose side is the image's longer side. The space around it is
 * filled with a blurred copy of the image, a background picture, a tiled texture, a gradient or a
 * plain colour, chosen from the cookies. When the cookies' side is still -1, run() first fills in
 * defaults, including an image matrix that centres the image. It then rasterises the pixels and
 * calls renderNoCrop, which can also be called directly with a reusable blur buffer. Matrix values
 * in the cookies are in units of the cookies' side and are multiplied by scale to reach output
 * pixels.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.NoCropCookies;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import logging.Logger2;

public class NoCropAlgorithm extends ImagePixelTask {
    private final NoCropCookies cookies;
    /**
     * Shared editable image, fetched at construction. Its width and height are overwritten with
     * the square's size after rendering.
     */
    private final EditableImage app;

    NoCropAlgorithm(PixelTaskListener listener, int[] pixels, NoCropCookies cookies, int w, int h) {
        super(pixels, listener, w, h);
        this.cookies = cookies;
        this.app = PSApplication.getEditableImage();
    }

    /**
     * Returns a new square bitmap and leaves the input bitmap as it is. cachedTemp, when not null,
     * is reused as the blur buffer and must match the source bitmap's size, because setPixels
     * writes the whole source rectangle into it. Failures from the loaders or the blur propagate
     * to the caller.
     */
    public static Bitmap renderNoCrop(NoCropCookies cookies, Bitmap bitmap, Bitmap cachedTemp) throws Throwable {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);

        int w = result.getWidth();
        int h = result.getHeight();

        // Ratio from cookie units to output pixels. For example, cookies saved at side 1000 and
        // rendered at side 2000 give 2, which doubles every stored translation.
        float scale = (float) w / cookies.getSide();
        HackBitmapFactory.hackBitmap(result);

        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(result);
        if (cookies.isBlurUsed()) {
            // Blur
            int blurPreviewWidth = cookies.getBlurSize();
            // Blur size is a target width. When it is positive, the stored background scale is
            // multiplied by its fraction of the source width, so 500 over a 2000-wide source gives
            // 0.25. Zero or a negative size leaves the factor at 1.
            float blurPreviewScale = blurPreviewWidth > 0 ? (float) blurPreviewWidth / bitmap.getWidth() : 1;
            int[] bgPixels = new int[bitmap.getHeight() * bitmap.getWidth()];
            bitmap.getPixels(bgPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Blurs a copy of the source pixels in place, with a strength taken from the scrollbar
            // progress converted to a fraction.
            BlurAlgorithm bar = new BlurAlgorithm(bgPixels, null, bitmap.getWidth(), bitmap.getHeight(), CustomScrollBar.progressToFraction(cookies.getBlurLevel()), FeatureFlags.FONT_SIZES);
            bar.applyBlur();
            bar.release();

            Bitmap bgPreview = cachedTemp != null ? cachedTemp : Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            bgPreview.setPixels(bgPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            Matrix m = new Matrix();
            if (cookies.getBgImageMatrixValues() != null) {
                float[] m1 = new float[9];
                // The stored values are copied so that scaling does not alter the cookie's array.
                System.arraycopy(cookies.getBgImageMatrixValues(), 0, m1, 0, 9);

                m1[Matrix.MTRANS_X] *= scale;
                m1[Matrix.MTRANS_Y] *= scale;

                m1[Matrix.MSCALE_X] *= scale * blurPreviewScale;
                m1[Matrix.MSCALE_Y] *= scale * blurPreviewScale;

                m.setValues(m1);
            } else {
                // With no stored matrix, the blurred copy is scaled from the origin until its
                // shorter side fills the square. For example, 1200x800 gives 1.5, so the copy
                // covers 1800x1200 from the top-left corner.
                float cropScale = (float) side / Math.min(bitmap.getWidth(), bitmap.getHeight());
                m.postScale(cropScale, cropScale);
            }
            canvas.setMatrix(m);
            canvas.drawBitmap(bgPreview, 0, 0, p);
            // Resets the canvas matrix, because the later drawBitmap calls combine their own
            // matrix with the canvas matrix.
            canvas.setMatrix(null);
        } else {
            // Draw background
            if (cookies.getBgImagePath() != null) {
                int maxSize = Math.min(w, h);
                PackKey key = null;
                int textureId = cookies.getBgTextureId();
                if (textureId != -1) {
                    key = TextureRepository.getInstance().getPackKey(textureId);
                }
                int[] bounds = BitmapLoader.getImageBoundsWithPack(cookies.getBgImagePath(), 0, key);
                // k is the larger of the aspect ratio and its inverse. A 3000x2000 picture on a
                // 1000 square gives k = 1.5, so the decoder is asked for size 1500.
                float bitmapRatio = (float) bounds[0] / bounds[1];
                float k = Math.max(bitmapRatio, 1 / bitmapRatio);
                int size = (int) (k * maxSize);
                Bitmap bgBitmap = BitmapLoader.decodeScaled(cookies.getBgImagePath(), key, size);
                // Applies the picture's EXIF rotation before it is placed.
                int bgImageRotation = ExifUtils.getRotationDegrees(cookies.getBgImagePath());
                if (bgImageRotation != 0) {
                    bgBitmap = BitmapUtils.rotateBitmap(bgBitmap, bgImageRotation);
                }
                if (bgBitmap != null) {
                    Matrix m = new Matrix();
                    float[] m1 = new float[9];
                    System.arraycopy(cookies.getBgImageMatrixValues(), 0, m1, 0, 9);

                    // Only the translation is converted to output pixels; the stored scale terms
                    // are used as they are.
                    m1[Matrix.MTRANS_X] *= scale;
                    m1[Matrix.MTRANS_Y] *= scale;

                    m.setValues(m1);
                    canvas.drawBitmap(bgBitmap, m, p);
                }
            } else if (cookies.getBgTextureId() != -1) {
                int textureId = cookies.getBgTextureId();

                // Texture ids below this threshold are drawn as a bitmap, scaled by scale and
                // tiled. Other ids are drawn only when the gradient manager recognises them, and
                // otherwise nothing is drawn.
                if (textureId < 100001000) {
                    Bitmap tempBitmap = TextureRepository.getInstance().getBitmap(textureId, side, side);
                    if (tempBitmap != null) {
                        tempBitmap = Bitmap.createScaledBitmap(tempBitmap, (int) (tempBitmap.getWidth() * scale), (int) (tempBitmap.getHeight() * scale), true);
                    }
                    Paint paint = new Paint();

                    if (tempBitmap != null && !tempBitmap.isRecycled()) {
                        // Tile the texture row by row
                        int x = 0;
                        int y = 0;
                        while (y < h) {
                            canvas.drawBitmap(tempBitmap, x, y, paint);
                            x += tempBitmap.getWidth();
                            if (x >= w) {
                                y += tempBitmap.getHeight();
                                x = 0;
                            }
                        }
                    }
                } else if (GradientManager.isGradientId(textureId)) {
                    canvas.drawBitmap(GradientManager.getInstance().getGradientBitmap(textureId, w, w, null), 0, 0, null);
                }
            } else {
                // The plain background colour is the fallback when there is no picture and no
                // texture id.
                canvas.drawColor(cookies.getBgColor());
            }
        }

        // Draw image
        Matrix m = new Matrix();
        m.setValues(cookies.getImageMatrixValues());

        // imageSide is the image's longest side in cookie units. Dividing it by the bitmap's
        // longer side turns the stored unit-scale matrix into one for this bitmap.
        float imageScale = (float) cookies.getImageSide() / Math.max(bitmap.getWidth(), bitmap.getHeight());

        float[] vals = new float[9];
        m.getValues(vals);

        // Length of the first column, which is the matrix's uniform scale with rotation removed. A
        // 30° rotation at scale 2 gives sqrt(1.732² + 1²) = 2.
        float scaleRotate = (float) Math.sqrt(vals[Matrix.MSCALE_X] * vals[Matrix.MSCALE_X] + vals[Matrix.MSKEW_Y] * vals[Matrix.MSKEW_Y]);

        // Half the frame line weight, by integer division, plus the frame padding, in pixels.
        double maxError = PSApplication.getContext().getResources().getDimensionPixelSize(R.dimen.frame_line_weight) / 2 + PSApplication.getContext().getResources().getDimensionPixelSize(R.dimen.frame_padding);
        // The diagonal of a maxError square, converted to output pixels at the image's scale.
        // maxError 10, scale 2 and scaleRotate 1 give about 28.3.
        float translateError = (float) (Math.sqrt(Math.pow(maxError, 2) + Math.pow(maxError, 2)) * scale * scaleRotate);

        // All four linear terms get the same factor, so the rotation is kept while the size
        // changes.
        vals[Matrix.MSCALE_X] *= imageScale * scale;
        vals[Matrix.MSCALE_Y] *= imageScale * scale;
        vals[Matrix.MSKEW_X] *= imageScale * scale;
        vals[Matrix.MSKEW_Y] *= imageScale * scale;

        vals[Matrix.MTRANS_X] *= scale;
        // Moves the image along its rotated diagonal. At zero rotation this adds
        // maxError·scale·scaleRotate to each axis, which matches the maxError that run() subtracts
        // from its default translations.
        vals[Matrix.MTRANS_X] += (float) (translateError * Math.cos((cookies.getRotation() + 45) * Math.PI / 180f));
        vals[Matrix.MTRANS_Y] *= scale;
        vals[Matrix.MTRANS_Y] += (float) (translateError * Math.sin((cookies.getRotation() + 45) * Math.PI / 180f));

        m.setValues(vals);
        canvas.drawBitmap(bitmap, m, p);

        return result;
    }

    @Override
    public void run() {
        try {
            // A side of -1 marks cookies that are not yet set up. The defaults are in source
            // pixels, with the side equal to the longer dimension.
            if (cookies.getSide() == -1) {
                cookies.setSide(Math.max(width, height));
                cookies.setImageSide(Math.max(width, height));
                float ratio = (float) width / height;
                double maxError = PSApplication.getContext().getResources().getDimensionPixelSize(R.dimen.frame_line_weight) / 2 + PSApplication.getContext().getResources().getDimensionPixelSize(R.dimen.frame_padding);

                float tx, ty;
                // square
                if (ratio >= 0.99f && ratio <= 1.01f) {
                    cookies.setImageSide((int) (cookies.getSide() * 0.75f));
                    tx = (int) (cookies.getSide() * 0.125f) - (int) maxError;
                    ty = (int) (cookies.getSide() * 0.125f) - (int) maxError;
                }
                // landscape
                else if (ratio > 1) {
                    tx = -(int) maxError;
                    // A landscape image spans the full width and is centred vertically. For
                    // example, 1200x800 gives ty = 200 minus maxError.
                    ty = (width - height) / 2 - (int) maxError;
                }
                // portrait
                else {
                    // A portrait image is centred horizontally in the same way.
                    tx = (height - width) / 2 - (int) maxError;
                    ty = -(int) maxError;
                }

                // Translation only, with unit scale. renderNoCrop multiplies in imageScale later.
                float[] initialImageMatrixValues = new float[]{1, 0, tx, 0, 1, ty, 0, 0, 1};
                cookies.setImageMatrixValues(initialImageMatrixValues);
            }
            Bitmap bitmap = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888);

            // A null cachedTemp makes renderNoCrop allocate its own blur buffer.
            Bitmap result = renderNoCrop(cookies, bitmap, null);

            sourcePixels = new int[result.getWidth() * result.getHeight()];
            result.getPixels(sourcePixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
            int width = result.getWidth();
            int height = result.getHeight();

            app.setWidth(width);
            app.setHeight(height);

            listener.onPixelsReady(sourcePixels, width, height);
        } catch (Throwable e) {
            // The error is reported to the logger and then forwarded to the listener.
            Logger2.report(e);
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
