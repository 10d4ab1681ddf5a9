/*
 * Renders a collage-template shape over a photo into a square image and writes it back into the
 * task's pixel array. The constructor copies the pixels into a bitmap and reads a ShapeCookie into
 * fields, including a matrix whose scale and translation place the photo. run draws onto a square
 * canvas whose side is the shorter source side, then hands the pixels to the listener. drawShape
 * stacks a shape mask, a fill kept only where that mask has alpha, the photo behind everything,
 * and a shadow mask on top; the public static helpers build those masks and fills.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CollageTemplate;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.ShapeCookie;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.AppConstants;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.ShapeRepository;
import com.ixlevia.telmelix.utils.TextureRepository;
import svg.SvgDocument;
import svg.SvgLoader;
import logging.Logger2;

public class ShapeAlgorithm extends ImagePixelTask {
    /**
     * Set by applyCookie when the blur level is not -1; it makes the fill a blurred copy of the
     * photo drawn at full opacity.
     */
    private boolean blurred = false;

    /**
     * Starts as identity, and applyCookie overwrites only its scale and translation entries. It
     * places the photo, and also the fill when that fill is the blurred photo.
     */
    final private Matrix transform = new Matrix();

    /**
     * -1 means no blur.
     */
    private float blurLevel;

    // Cookie fields
    private int alpha = 119;
    private int shapeId = -1;
    /**
     * -1 selects the solid-color fill; any other value is an available texture id.
     */
    private int textureId = -1;
    private int color = Color.TRANSPARENT;
    private int rotateAngle = 0;
    private boolean flipVertical = false;
    private boolean flipHorizontal = false;

    /**
     * ARGB_8888 copy of the input pixels, held for the task's lifetime. drawShape draws it twice,
     * and blurBitmap uses it as its source.
     */
    final private Bitmap sourceBitmap;

    private final EditableImage callback;

    /**
     * sourcePixels must hold at least w*h entries, because the bitmap is filled from it with
     * stride w.
     */
    public ShapeAlgorithm(PixelTaskListener listener, int[] sourcePixels, ShapeCookie cookie, int w, int h, EditableImage callback) {
        super(sourcePixels, listener, w, h);
        this.callback = callback;

        sourceBitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        sourceBitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);

        // Has to run after sourceBitmap exists, since the translation is computed from the
        // bitmap's size.
        applyCookie(cookie);
    }

    /**
     * Chooses the fill in priority order: blur, then texture, then solid color. The blurred fill
     * has the source's size, not bitmapSize.
     */
    private Bitmap createFillBitmap(int bitmapSize) {
        if (blurred) {
            return blurBitmap(sourceBitmap, blurLevel);
        } else if (textureId != -1) {
            return createTextureBitmap(textureId, bitmapSize, bitmapSize);
        } else {
            return createSolidBitmap(color, bitmapSize, bitmapSize);
        }
    }

    /**
     * Resets the matrix, mirrors it about the area's center with ±1 scales, then rotates about the
     * same center. Because the mirror comes before the rotation, a quarter turn would carry it
     * onto the other screen axis, so the flags are swapped for 90 and 270.
     */
    public static void computeFlipMatrix(Matrix matrix, int w, int h, int rotateAngle, boolean flipHorizontal, boolean flipVertical) {
        matrix.reset();

        final float scaleX;
        final float scaleY;

        // For 90 or 270 the horizontal scale comes from flipVertical; for other angles it comes
        // from flipHorizontal (see the postScale argument order below).
        if (rotateAngle == 90 || rotateAngle == 270) {
            scaleX = flipHorizontal ? -1 : 1;
            scaleY = flipVertical ? -1 : 1;
        } else {
            scaleX = flipVertical ? -1 : 1;
            scaleY = flipHorizontal ? -1 : 1;
        }

        // center of the area
        float pivotX = w / 2.0f;
        float pivotY = h / 2.0f;

        // flip relative to the center
        matrix.postScale(scaleY, scaleX, pivotX, pivotY);
        // rotate relative to the center
        matrix.postRotate(rotateAngle, pivotX, pivotY);
    }

    private void applyCookie(ShapeCookie cookie) {
        shapeId = cookie.getShapeId();
        final int textureId = cookie.getTextureId();
        // A texture id that is not available falls back to the solid color held in color.
        if (TextureRepository.isAvailable(textureId)) {
            this.textureId = textureId;
        } else {
            // solid color
            this.textureId = -1;
        }
        this.color = cookie.getColor();
        this.alpha = cookie.getTextureAlpha();
        blurLevel = cookie.getBlurLevel();
        blurred = blurLevel != -1;

        rotateAngle = (int) cookie.getMaskRotateAngle();
        flipHorizontal = cookie.isFlipHorizontal();
        flipVertical = cookie.isFlipVertical();

        // overwrite the scale and translation of the transform
        final float[] matrixValues = new float[9];
        transform.getValues(matrixValues);

        matrixValues[Matrix.MSCALE_X] = cookie.getScale();
        matrixValues[Matrix.MSCALE_Y] = cookie.getScale();

        matrixValues[Matrix.MTRANS_X] = sourceBitmap.getWidth() * cookie.getScale() * cookie.getOffsetX();
        matrixValues[Matrix.MTRANS_Y] = sourceBitmap.getHeight() * cookie.getScale() * cookie.getOffsetY();

        // apply the updated values
        transform.setValues(matrixValues);
    }

    /**
     * Runs BlurAlgorithm synchronously with a null listener over a copy of the pixels. It builds
     * the result from that algorithm's sourcePixels, width and height as they stand after run.
     */
    public static Bitmap blurBitmap(Bitmap sourceBitmap, float blurLevel) {
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        int[] pixels = new int[w * h];
        sourceBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        BlurAlgorithm blurAlgorithm = new BlurAlgorithm(pixels, null, w, h, blurLevel, AppConstants.FONT_SIZES);
        blurAlgorithm.run();

        Bitmap blurredBitmap = HackBitmapFactory.alloc(blurAlgorithm.width, blurAlgorithm.height, Bitmap.Config.ARGB_8888);
        blurredBitmap.setPixels(blurAlgorithm.sourcePixels, 0, blurAlgorithm.width, 0, 0, blurAlgorithm.width, blurAlgorithm.height);

        return blurredBitmap;
    }

    /**
     * RGB_565 has no alpha channel, so the fill itself is opaque; drawShape adds translucency
     * through its paint alpha.
     */
    public static Bitmap createSolidBitmap(int color, int width, int height) {
        Bitmap result = HackBitmapFactory.alloc(width, height, Bitmap.Config.RGB_565);
        result.eraseColor(color);

        return result;
    }

    /**
     * Loads a custom texture at the target size, rotates it by the orientation read from the
     * texture's path, scales it to the larger side and draws it at the origin. If the texture or
     * its bitmap is missing, the blank allocated bitmap is returned.
     */
    private static Bitmap createPhotoTexture(int textureId, int w, int h) {
        Bitmap result = HackBitmapFactory.alloc(w, h, Bitmap.Config.RGB_565);
        Bitmap bitmap = null;
        int maxSize = Math.max(result.getWidth(), result.getHeight());
        Texture texture = TextureRepository.getInstance().getTexture(textureId);
        if (texture != null) {
             bitmap = TextureRepository.getInstance().getBitmap(textureId, result.getWidth(), result.getHeight());
        }
        if (bitmap != null) {
            // texture is non-null here, because bitmap is only assigned when texture was found.
            int rotation = OrientationUtils.getRotationDegrees(texture.getPhotoPath());
            if (rotation != 0) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
            }
            bitmap = BitmapUtils.scaleToSize(bitmap, maxSize);
        }
        if (bitmap != null) {
            new Canvas(result).drawBitmap(bitmap, 0, 0, null);
        }

        return result;
    }

    /**
     * Draws the gradient into an ARGB_8888 bitmap, which can keep the gradient's alpha. An unknown
     * id gives a blank bitmap.
     */
    private static Bitmap createOverlayTexture(int textureId, int w, int h) {
        Bitmap result = HackBitmapFactory.alloc(w, h, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = null;
        if (GradientManager.getInstance().getGradientTexture(textureId) != null) {
            bitmap = GradientManager.getInstance().getGradientBitmap(textureId, result.getWidth(), result.getHeight(), null);
        }
        if (bitmap != null) {
            new Canvas(result).drawBitmap(bitmap, 0, 0, null);
        }

        return result;
    }

    /**
     * Builds the mask that drawShape uses to clip the fill. A one-layer template is filled with
     * full alpha and the shape is then erased with DST_OUT, so the mask covers everything outside
     * the shape. Multi-layer templates draw each layer at its own opacity.
     */
    public static Bitmap createTemplateAlphaMask(int shapeId, int w, int h) {
        Bitmap alphaMask = HackBitmapFactory.alloc(w, h, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(alphaMask);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        CollageTemplate collageTemplate = ShapeRepository.getInstance().getTemplate(shapeId);
        int len = collageTemplate.getLayerCount();
        if (len == 1) {
            canvas.drawColor(Color.BLACK);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        for (int i = 0; i < len; i++) {
            int docId = collageTemplate.getLayerId(i);
            int opacity = collageTemplate.getLayerOpacity(i);
            Bitmap img = createSvgMask(docId, w, h);
            // Opacity is a percentage scaled to 0–255: 50 gives (int) 127.5 = 127. A single layer
            // always uses 255.
            p.setAlpha(len == 1 ? 255 : (int) (opacity * 2.55f));
            canvas.drawBitmap(img, 0, 0, p);
        }

        return alphaMask;
    }

    /**
     * For each layer, draws the SVG with a drop shadow, then erases the plain SVG over it with
     * DST_OUT. Only the shadow outside the shape's body is left. The eraser uses the same paint
     * alpha as the shadow.
     */
    public static Bitmap createTemplateMask(int shapeId, int w, int h) {
        Bitmap alphaMask = HackBitmapFactory.alloc(w, h, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(alphaMask);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        CollageTemplate collageTemplate = ShapeRepository.getInstance().getTemplate(shapeId);
        int len = collageTemplate.getLayerCount();

        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        for (int i = 0; i < len; i++) {
            int docId = collageTemplate.getLayerId(i);
            int opacity = collageTemplate.getLayerOpacity(i);
            Bitmap img = createSvgAlphaMask(docId, w, h);

            // The xfermode must be cleared here because the previous iteration left DST_OUT set on
            // the shared paint.
            p.setXfermode(null);
            p.setAlpha(len == 1 ? 255 : (int) (opacity * 2.55f));
            canvas.drawBitmap(img, 0, 0, p);

            p.setXfermode(mode);
            img = createSvgMask(docId, w, h);
            canvas.drawBitmap(img, 0, 0, p);
        }

        return alphaMask;
    }

    public static Bitmap createSvgAlphaMask(int docId, int w, int h) {
        final float DROP_SHADOW_OPACITY = 30;
        SvgDocument doc = SvgLoader.load(PSApplication.getInstance().getResources(), docId);
        Bitmap svgAlphaMask = HackBitmapFactory.alloc(w, h, Bitmap.Config.ALPHA_8);
        doc.setShadowColor(Color.BLACK, 1);
        doc.setShadowRadius((int) 20);
        doc.setShadowOffset(0.2f);
        // The min against 255 keeps the opacity within the 0–255 range; with the constant 30 it
        // stays 30.
        doc.setShadowOpacity((int) Math.min(DROP_SHADOW_OPACITY, 255));
        new Canvas(svgAlphaMask).drawPicture(doc.getPicture(), new RectF(0, 0, w, h));

        return svgAlphaMask;
    }

    public static Bitmap createSvgMask(int docId, int w, int h) {
        SvgDocument doc = SvgLoader.load(PSApplication.getInstance().getResources(), docId);
        Bitmap alphaMask = HackBitmapFactory.alloc(w, h, Bitmap.Config.ALPHA_8);
        // The picture is stretched to fill the whole w×h area, whatever its own aspect ratio.
        new Canvas(alphaMask).drawPicture(doc.getPicture(), new RectF(0, 0, w, h));
        return alphaMask;
    }

    /**
     * When the texture has a photo path, decodes it scaled to the larger side and covers the
     * target. Otherwise it tiles the texture's bitmap, shrunk to a quarter of w, across the whole
     * area.
     */
    private static Bitmap createPhotoPathBitmap(int texture, int w, int h) {
        Bitmap result = HackBitmapFactory.alloc(w, h, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(result);
        PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(texture);
        if (photoPath != null) {
            Bitmap bitmap = BitmapLoader.decodeScaled(photoPath, TextureRepository.getInstance().getPackKey(texture), Math.max(result.getWidth(), result.getHeight()));
            if (bitmap != null) {
                boolean bWidth = bitmap.getWidth() < result.getWidth();
                boolean bHeight = bitmap.getHeight() < result.getHeight();
                // Scales up by the larger ratio so both sides are covered. For an 800×800 target
                // and a 600×800 decode, the ratios are 1.333 and 1, so 1.333 is used and the
                // bottom of the image is cut off.
                if (bWidth || bHeight) {
                    float scaleX = (float) result.getWidth() / bitmap.getWidth();
                    float scaleY = (float) result.getHeight() / bitmap.getHeight();
                    float maxScale = Math.max(scaleX, scaleY);
                    canvas.scale(maxScale, maxScale);
                }
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        } else {
            Bitmap bitmap = null;
            if (TextureRepository.getInstance().getTexture(texture) != null) {
                bitmap = TextureRepository.getInstance().getBitmap(texture);
            }
            if (bitmap != null) {
                bitmap = BitmapUtils.scaleToSize(bitmap, (int) (w / 4f));
                BitmapShader bitmapShader = new BitmapShader(bitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);

                Paint p = new Paint();
                p.setShader(bitmapShader);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawRect(new Rect(0, 0, result.getWidth(), result.getHeight()), p);
            }
        }

        return result;
    }

    /**
     * Dispatches on the id: ids below 100001000 go to the photo-path handler, then custom
     * textures, then gradients. Any other id throws IllegalArgumentException.
     */
    public static Bitmap createTextureBitmap(int textureId, int w, int h) {
        if (textureId < 100001000) {
            return createPhotoPathBitmap(textureId, w, h);
        } else if (TextureRepository.isCustomId(textureId)) {
            return createPhotoTexture(textureId, w, h);
        } else if (GradientManager.isGradientId(textureId)) {
            return createOverlayTexture(textureId, w, h);
        }
        throw new IllegalArgumentException("Unknown texture type id: " + textureId);
    }

    private void drawShape(Canvas canvas, int bitmapSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A blurred-photo fill is drawn opaque; textures and solid colors use the cookie's alpha.
        paint.setAlpha(blurred ? 255 : alpha);
        Paint paintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBitmap.setFilterBitmap(true);

        float scale = 1.0f;
        // Background Bitmap SRC_IN

        Paint bitmapPaintSrcIn = new Paint();
        bitmapPaintSrcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint bitmapPaintDstOver = new Paint();
        bitmapPaintDstOver.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        // precompute flip transforms
        Matrix combinedTransform = new Matrix();
        computeFlipMatrix(combinedTransform, bitmapSize, bitmapSize, rotateAngle, flipHorizontal, flipVertical);

        // The blurred fill is a full copy of the photo, so it shares the photo's transform to stay
        // aligned; the other fills use identity.
        final Matrix textureTransform = blurred ? transform : new Matrix();

        // draw the shape alpha mask
        Bitmap shapeAlphaMask = createTemplateAlphaMask(shapeId, bitmapSize, bitmapSize);
        drawScaled(canvas, shapeAlphaMask, scale, combinedTransform, paintBitmap);
        HackBitmapFactory.free(shapeAlphaMask);

        // When the layer is restored, its content is kept only where the mask has alpha. For a
        // one-layer template that is outside the shape.
        canvas.saveLayer(null, bitmapPaintSrcIn);
        drawScaled(canvas, sourceBitmap, scale, transform, paintBitmap);

        Bitmap backgroundBitmap = createFillBitmap(bitmapSize);
        // The fill is drawn over the photo inside the layer, so a translucent fill tints the photo
        // beneath it.
        drawScaled(canvas, backgroundBitmap, scale, textureTransform, paint);
        HackBitmapFactory.free(backgroundBitmap);
        canvas.restore();

        // draw the source bitmap
        drawScaled(canvas, sourceBitmap, scale, transform, bitmapPaintDstOver);

        // The shadow-only mask is drawn last, on top, with the same flip/rotate matrix as the
        // first mask.
        Bitmap alphaMask = createTemplateMask(shapeId, bitmapSize, bitmapSize);
        drawScaled(canvas, alphaMask, scale, combinedTransform, paintBitmap);
        HackBitmapFactory.free(alphaMask);
    }

    /**
     * save/restoreToCount keeps the scale from leaking into the next draw on the shared canvas.
     */
    public static void drawScaled(Canvas canvas, Bitmap bitmap, float scale, Matrix matrix, Paint paint) {
        int checkpoint = canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(checkpoint);
    }

    /**
     * Picks the scale that makes w×h cover fitWidth×fitHeight. For 200×100 into 100×100, 200×100 >
     * 100×100, so it returns 100/100 = 1.0 and the 200-wide frame covers the target.
     */
    public static float computeScale(int w, int h, int fitWidth, int fitHeight) {
        // the larger of the two scales, so the frame covers the target
        boolean wider = w * fitHeight > fitWidth * h;
        return wider ? fitHeight / (float) h : fitWidth / (float) w;
    }

    @Override
    public void run() {
        // make a square result with the shorter side of the source
        int maxSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        try {
            final Bitmap resultBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(resultBitmap);
            drawShape(canvas, maxSize);
            // Writes maxSize² pixels with stride maxSize into the start of sourcePixels. That
            // count is never more than width×height, because maxSize is the shorter side.
            resultBitmap.getPixels(sourcePixels, 0, maxSize, 0, 0, maxSize, maxSize);

            // The image's dimensions are updated to match the square result.
            if (callback != null) {
                callback.setWidth(maxSize);
                callback.setHeight(maxSize);
            }
            HackBitmapFactory.free(resultBitmap);
        } catch (Exception e) {
            Logger2.logException(e);
            if (listener != null) {
                listener.onError(e);
            }
            return;
        } catch (OutOfMemoryError oom) {
            Logger2.logException(oom);
            if (listener != null) {
                listener.onError(oom);
            }
            return;
        }

        listener.onPixelsReady(sourcePixels, maxSize, maxSize);
    }
}
