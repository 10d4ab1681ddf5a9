/*
 * Composites a masked cut-out of the image over a chosen background and writes the result back
 * into the pixel array. run calls renderToPixels, which first builds the cut-out: a copy of the
 * whole image, or a mask rendered from the cookies' history, applied with DST_IN and cropped to
 * areaRect. It then draws the background the cookies choose: a texture, gradient, checkerboard,
 * transparency, blur, radial blur, plain color or the mirrored image. Last it draws the cut-out
 * with the cookies' offset, rotation, flips, scale and alpha. areaRect is shared: createMaskBitmap
 * or setMaskBitmap fill it, cropToArea reads it, and drawTransformedImage uses it as the default
 * position.
 */
package com.ixlevia.telmelix.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.zalnenor.android.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.SegmentationTask;
import com.ixlevia.telmelix.utils.AppConstants;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.TextureRepository;

import java.util.Vector;

public class SolteRiaAlgorithm extends ImagePixelTask {
    public interface BoundsListener {
        void onBoundsReady(Bitmap mask, Rect bounds);
    }

    public interface BitmapListener {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Side length of the blank bitmap cropToArea returns for an empty crop; read from the app
     * resources when the class loads.
     */
    public static final int emptyBitmapSize = AppCore.getAppContext().getResources().getDimensionPixelSize(R.dimen.rb_empty_bitmap_size);
    private final SolteRiaCookies cookies;
    /**
     * Cut-out bounds in pixels; empty until createMaskBitmap or setMaskBitmap sets it.
     */
    private final Rect areaRect = new Rect();

    /**
     * Set by setMaskBitmap so that applyMaskTo uses the given mask instead of rendering one from
     * the history.
     */
    private boolean hasMask = false;
    private boolean transparentGrid = false;

    public BoundsListener boundsListener;
    public BitmapListener bitmapListener;

    protected final PixelTaskListener callback;
    private final EditableImage sizeHolder;

    private Bitmap maskBitmap;

    /**
     * Full-size bitmap of sourcePixels, created on demand by ensureOriginalBitmap and freed on
     * failure in run.
     */
    private Bitmap originalBitmap;

    private Throwable renderError;

    public SolteRiaAlgorithm(int[] pixels, int w, int h, SolteRiaCookies cookies, PixelTaskListener listener) {
        this(pixels, w, h, null, cookies, listener);
    }

    public SolteRiaAlgorithm(int[] pixels, int w, int h, EditableImage sizeHolder, SolteRiaCookies cookies, PixelTaskListener listener) {
        super(pixels, listener, w, h);
        this.cookies = cookies;
        this.callback = listener;
        this.sizeHolder = sizeHolder;
    }

    /**
     * Renders the cookies over the bitmap's pixels and returns the composite as a new bitmap. The
     * listeners, when given, get the cut-out's mask and bounds and the cut-out itself on the way.
     */
    public static Bitmap apply(Bitmap bitmap, SolteRiaCookies cookies, BoundsListener boundsListener, BitmapListener bitmapListener) {
        // The pixels array is shared with the algorithm, which renders into it, so the bitmap
        // returned below is built from the finished composite. With no listener, errors reach the
        // caller only through renderError, which is rethrown wrapped.
        int[] pixels = BitmapUtils.getPixelArray(bitmap);
        SolteRiaAlgorithm algorithm = new SolteRiaAlgorithm(pixels, bitmap.getWidth(), bitmap.getHeight(), cookies, null);
        algorithm.boundsListener = boundsListener;
        algorithm.bitmapListener = bitmapListener;
        algorithm.run();
        if (algorithm.renderError != null) {
            throw new RuntimeException(algorithm.renderError);
        }
        return Bitmap.createBitmap(pixels, algorithm.getWidth(), algorithm.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private void renderToPixels() throws Throwable {
        // The cut-out is built before drawBackground, whose blur and radial branches hand
        // sourcePixels to other algorithms, so the cut-out is taken from sourcePixels as they are
        // before those passes run.
        Bitmap bitmap = createBackgroundBitmap();

        Bitmap resultPixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultPixels);
        drawBackground(canvas, resultPixels);

        if (bitmap != null) {
            drawTransformedImage(canvas, bitmap);
        }

        // The composite is copied back over sourcePixels, so the input array ends up holding the
        // result at the same width and height.
        resultPixels.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        if (sizeHolder != null) {
            sizeHolder.setWidth(width);
            sizeHolder.setHeight(height);
        }

        if (callback != null) {
            callback.onPixelsReady(sourcePixels, width, height);
        }
    }

    private Bitmap createCroppedBackground() throws Throwable {
        return cropToArea(null, 0);
    }

    private Bitmap applyMaskTo(Bitmap cropped) throws Throwable {
        Bitmap mask = !hasMask ? createMaskBitmap(false) : maskBitmap;

        if (mask == null) {
            return null;
        }

        // The listener sees the mask and bounds before the mask is drawn and freed.
        if (boundsListener != null) {
            boundsListener.onBoundsReady(mask, areaRect);
        }

        onMaskApplied(mask);

        // A null target means the full image is masked, drawing directly into originalBitmap.
        if (cropped == null) {
            ensureOriginalBitmap();
            cropped = originalBitmap;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the target's pixels only where the mask has alpha, scaling their alpha by
        // the mask's.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Canvas canvas = new Canvas(cropped);
        canvas.drawBitmap(mask, 0, 0, paint);
        // The mask, including one given through setMaskBitmap, is passed to HackBitmapFactory.free
        // once drawn.
        HackBitmapFactory.free(mask);

        return cropped;
    }

    /**
     * Hook for subclasses, called with the mask after the bounds listener and before the mask is
     * drawn; it does nothing here.
     */
    protected void onMaskApplied(Bitmap mask) {

    }

    private void ensureOriginalBitmap() {
        // Allocates a new bitmap on each call, replacing any earlier originalBitmap reference.
        originalBitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        originalBitmap.setPixels(sourcePixels, 0, originalBitmap.getWidth(), 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
    }

    /**
     * Draws sourcePixels at full size, mirrored by the background flip flags; the blur, radial and
     * no-color backgrounds use it.
     */
    private void drawFlippedPixels(Canvas canvas) {
        boolean bgFlipV = cookies.isBgFlipV();
        boolean bgFlipH = cookies.isBgFlipH();

        Bitmap bitmap = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        canvas.save();
        float sX = bgFlipH ? -1 : 1;
        float sY = bgFlipV ? -1 : 1;
        // Scaling by -1 around the center mirrors in place, so the image still covers 0..width and
        // 0..height.
        canvas.scale(sX, sY, width / 2.0f, height / 2.0f);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    /**
     * Stretches a texture over the whole canvas; the source rect is either a centered crop
     * matching the canvas aspect or the cookies' fractional rect scaled to the bitmap.
     */
    private void drawFittedBitmap(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        Rect sourceRect = null;
        if (cookies.getBackgroundSrcRect().isEmpty()) {
            sourceRect = new Rect();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            float rectRatio = (float) width / height;
            float bitmapRatio = (float) bitmapWidth / bitmapHeight;
            int x = 0, y = 0;
            int sourceWidth = bitmapWidth;
            int sourceHeight = bitmapHeight;

            // Example: a 1000x500 canvas (ratio 2) and an 800x800 bitmap (ratio 1) take the else
            // branch, giving sourceHeight 400, y 200 and the source rect (0, 200, 800, 600).
            if (bitmapRatio > rectRatio) {
                sourceWidth = (int) (rectRatio * bitmapHeight);
                x = (bitmapWidth - sourceWidth) / 2;
            } else {
                sourceHeight = (int) (bitmapWidth / rectRatio);
                y = (bitmapHeight - sourceHeight) / 2;
            }

            sourceRect.set(x, y, x + sourceWidth, y + sourceHeight);

        } else {
            sourceRect = new Rect();
            // The cookies' rect is in fractions of the bitmap, e.g. left 0.25 on an 800-wide
            // bitmap starts the source at x 200.
            sourceRect.set((int) (cookies.getBackgroundSrcRect().left * bitmap.getWidth()),
                    (int) (cookies.getBackgroundSrcRect().top * bitmap.getHeight()),
                    (int) (cookies.getBackgroundSrcRect().right * bitmap.getWidth()),
                    (int) (cookies.getBackgroundSrcRect().bottom * bitmap.getHeight()));
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        canvas.save();
        float sX = cookies.isBgFlipH() ? -1 : 1;
        float sY = cookies.isBgFlipV() ? -1 : 1;
        canvas.scale(sX, sY, width / 2.0f, height / 2.0f);
        canvas.drawBitmap(bitmap, sourceRect, new RectF(0, 0, width, height), paint);
        canvas.restore();
    }

    /**
     * Fills the whole canvas with the bitmap repeated in both directions; ignoreScale skips the
     * tile scaling.
     */
    private void drawTiledTexture(Canvas canvas, Bitmap bitmap, boolean ignoreScale) {
        if (bitmap == null) {
            return;
        }

        Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if (!ignoreScale) {
            // The tile scale is the cookie value times the canvas width, e.g. 0.002 on a 1000-wide
            // canvas draws each tile at twice its size, so tile size grows with the canvas width.
            float shaderScale = cookies.getTextureShaderScale() * width;
            Matrix matrix = new Matrix();
            matrix.preScale(shaderScale, shaderScale);
            shader.setLocalMatrix(matrix);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        canvas.save();
        float sX = cookies.isBgFlipH() ? -1 : 1;
        float sY = cookies.isBgFlipV() ? -1 : 1;
        canvas.scale(sX, sY, width / 2.0f, height / 2.0f);
        canvas.drawPaint(paint);
        canvas.restore();
    }

    /**
     * Draws a two-color checkerboard in theme colors, centered on the canvas with at least one
     * extra square per axis so that partial squares cover the edges. rows counts squares across
     * the width and cols down the height.
     */
    private void drawCheckerboard(Canvas c) {
        Context context = AppCore.getAppContext();
        int colorOne = ResourceUtils.resolveThemeAttr(context, R.attr.colorOnBackground);
        int colorTwo = ResourceUtils.resolveThemeAttr(context, R.attr.colorPrimaryDark);

        float checkSize = context.getResources().getDimension(R.dimen.checker_default_size);
        int rows = (int) (width / checkSize);
        int cols = (int) (height / checkSize);

        RectF r = new RectF(0, 0, rows * checkSize, cols * checkSize);
        // Example: width 1000 and square size 48 give rows 20 (960 px); (1000-960)/48 is raised to
        // at least 1, so rows becomes 21 (1008 px) and the grid is shifted left by 4 px to stay
        // centered.
        int rowsToAdd = Math.round(Math.max(Math.abs((width - r.width()) / checkSize), 1));
        int colsToAdd = Math.round(Math.max(Math.abs((height - r.height()) / checkSize), 1));

        rows += rowsToAdd;
        cols += colsToAdd;

        r.set(0, 0, rows * checkSize, cols * checkSize);
        r.offset((width - r.right) / 2, (height - r.bottom) / 2);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);

        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                int color = (i + j) % 2 == 0 ? colorOne : colorTwo;
                float l = r.left + j * checkSize;
                float t = r.top + i * checkSize;
                // tt is the right edge and ll the bottom edge, matching the argument order of
                // drawRect below.
                float ll = t + checkSize;
                float tt = l + checkSize;
                p.setColor(color);
                c.drawRect(l, t, tt, ll, p);
            }
        }
    }

    /**
     * Only the left and top edges are clamped here; cropToArea later limits the width and height
     * to the bitmap.
     */
    private void clampAreaRect() {
        if (areaRect.left < 0) {
            areaRect.left = 0;
        }

        if (areaRect.top < 0) {
            areaRect.top = 0;
        }
    }

    /**
     * Decodes a texture scaled to the larger side of the size the repository reports for this
     * canvas, then rotates it by the orientation read from its path; returns null when there is no
     * path or the decode yields nothing.
     */
    private Bitmap loadTextureBitmap(int textureId) {
        PhotoPath path = TextureRepository.getInstance().getPhotoPathOf(textureId);
        if (path == null) {
            return null;
        }

        Point size = TextureRepository.getInstance().getSize(textureId, width, height);
        int sz = Math.max(size.x, size.y);

        Bitmap sticker = BitmapLoader.decodeScaled(path, TextureRepository.getInstance().getPackKey(textureId), sz);

        if (sticker == null) {
            return null;
        }

        int rotation = OrientationUtils.getRotationDegrees(path);
        sticker = BitmapUtils.rotateBitmap(sticker, rotation);
        return sticker;
    }

    /**
     * Gradient ids are rendered at the canvas size; other ids come from the repository only when
     * below the user range, and anything else yields null, so nothing is drawn.
     */
    private Bitmap loadTexture(int textureId) {
        Bitmap bitmap = null;
        if (GradientManager.isGradientId(textureId)) {
            bitmap = GradientManager.getInstance().getGradientBitmap(textureId, width, height, null);
        } else if (TextureRepository.isBelowUserRange(textureId)) {
            bitmap = TextureRepository.getInstance().getBitmap(textureId, width, height);
        }
        return bitmap;
    }

    /**
     * Builds the cut-out that renderToPixels later draws over the background with
     * drawTransformedImage, and hands it to bitmapListener.
     */
    protected Bitmap createBackgroundBitmap() throws Throwable {
        Bitmap bitmap;
        Vector<ColorSplashPath> history = cookies.getHistory();

        // A history holding one non-segmentation entry with an empty path selects the whole image:
        // it is copied as is and no mask is rendered.
        if (history.size() == 1 && !(history.firstElement() instanceof SegmentationTask) && history.firstElement().path().isEmpty()) {
            if (originalBitmap == null) {
                ensureOriginalBitmap();
            }
            // A separate immutable copy is used so that the cut-out does not share pixels with
            // originalBitmap.
            bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            bitmap = createCroppedBackground();
        }

        if (bitmapListener != null) {
            bitmapListener.onBitmapReady(bitmap);
        }

        return bitmap;
    }

    public void setTransparentGrid(boolean enabled) {
        transparentGrid = enabled;
    }

    /**
     * Takes effect only if called before run; areaRect comes from the cookies' fractional area,
     * e.g. left 0.1 on an 800-wide image gives 80, and it stays unchanged when the cookies have no
     * area.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        hasMask = true;
        this.maskBitmap = maskBitmap;

        if (cookies.getAreaRect() != null) {
            areaRect.set((int) (cookies.getAreaRect().left * width),
                    (int) (cookies.getAreaRect().top * height),
                    (int) (cookies.getAreaRect().right * width),
                    (int) (cookies.getAreaRect().bottom * height));
        }
    }

    /**
     * Masks the target, or the original image when the target is null, then crops it to areaRect
     * and rotates it around the crop's center if an angle is given; right and bottom here hold the
     * crop's width and height, not its edges.
     */
    public Bitmap cropToArea(Bitmap cropped, int rotAngleDeg) throws Throwable {
        cropped = applyMaskTo(cropped);

        if (cropped == null) {
            return null;
        }

        // Example: a 100x100 bitmap and areaRect (30, 40, 150, 90) give left 30 and top 40; the
        // width min(100, 120) = 100 is cut to 70 below and the height of 50 is kept.
        int left = Math.max(0, areaRect.left);
        int top = Math.max(0, areaRect.top);
        int right = Math.min(cropped.getWidth(), areaRect.width());
        int bottom = Math.min(cropped.getHeight(), areaRect.height());

        // keep the crop inside the bitmap
        right = left + right > cropped.getWidth() ? cropped.getWidth() - left : right;
        bottom = top + bottom > cropped.getHeight() ? cropped.getHeight() - top : bottom;

        // An empty crop yields a blank bitmap of emptyBitmapSize instead of null.
        if (right <= 0 || bottom <= 0) {
            return HackBitmapFactory.alloc(emptyBitmapSize, emptyBitmapSize, Bitmap.Config.ARGB_8888);
        }

        Matrix matrix = new Matrix();
        if (rotAngleDeg != 0) {
            matrix.postRotate(rotAngleDeg, right / 2.0f, bottom / 2.0f);
        }

        Bitmap cropped1 = HackBitmapFactory.alloc(cropped, left, top, right, bottom, matrix, true);
        return cropped1;
    }

    /**
     * Renders the history strokes into a new full-size mask, on a blue base when onBlue is set,
     * then sets areaRect either from the cookies' area or from bounds detected natively in the
     * mask.
     */
    public Bitmap createMaskBitmap(boolean onBlue) throws Throwable {
        Bitmap mask = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        if (onBlue) {
            mask.eraseColor(0xFF0000FF);
        }

        MaskRenderer.renderHistoryOverArgb(sourcePixels, width, height, mask, cookies.getHistory(), null, true, false, false, onBlue);

        RectF rect = cookies.getAreaRect();
        float screenAspect = (float) width / height;
        float origAspect = (float) cookies.getOriginalSmallWidth() / cookies.getOriginalSmallHeight();

        // The stored fractions are used only if they exist and the canvas aspect is within 0.01 of
        // the original's; e.g. an 800x600 canvas against a 400x300 original reuses them, while
        // 600x800 falls back to detection.
        if (rect == null || rect.isEmpty() || Math.abs(screenAspect - origAspect) > 0.01f) {
            int[] argb = BitmapUtils.getPixelArray(mask);
            int[] bounds = new int[4];

            NDKBridge bridge = new NDKBridge();
            bridge.detectBoundsARGB(argb, width, height, bounds);
            areaRect.set(bounds[0], bounds[1], bounds[2], bounds[3]);

            // When the detected bounds touch the last row or column, the rect grows by one pixel
            // on both sides of that axis; clampAreaRect then pulls a negative top or left back to
            // zero.
            if (bounds[3] == height - 1) {
                areaRect.inset(0, -1);
            }

            if (bounds[2] == width - 1) {
                areaRect.inset(-1, 0);
            }
        } else {
            areaRect.set((int) (rect.left * width), (int) (rect.top * height),
                    (int) (rect.right * width), (int) (rect.bottom * height));
        }

        clampAreaRect();
        return mask;
    }

    /**
     * Picks one background in priority order: an available texture, transparency, blur, radial
     * blur, a non-transparent color, and finally the image itself mirrored.
     */
    protected void drawBackground(Canvas canvas, Bitmap pixels) {
        int textureId = cookies.getTextureId();
        // An unavailable texture id is handled the same as no texture.
        if (!TextureRepository.isAvailable(textureId)) {
            textureId = -1;
        }

        if (textureId != -1) {
            if (TextureRepository.isKnownId(textureId)) {
                Bitmap bitmap = loadTextureBitmap(textureId);
                drawFittedBitmap(canvas, bitmap);
            } else {
                Bitmap bitmap = loadTexture(textureId);
                // Gradient ids skip tile scaling because loadTexture already builds them at the
                // canvas size.
                boolean ignore = GradientManager.isGradientId(textureId);
                drawTiledTexture(canvas, bitmap, ignore);
            }

        } else if (cookies.isTransparentBackground()) {

            // With transparentGrid set, transparency is shown as a checkerboard; otherwise the
            // target bitmap is cleared to fully transparent.
            if (transparentGrid) {
                drawCheckerboard(canvas);
            } else {
                pixels.eraseColor(Color.TRANSPARENT);
            }

        } else if (cookies.getBlurLevel() > -1) {
            // Both blur branches hand sourcePixels to another algorithm without a listener and
            // then draw sourcePixels mirrored by the background flags.
            new BlurAlgorithm(sourcePixels, null, width, height, cookies.getBlurLevel(), AppConstants.FONT_SIZES).run();
            drawFlippedPixels(canvas);

        } else if (cookies.getRadialBlurAngle() > -1) {
            new EffectAlgorithm(sourcePixels, null, width, height, -32,
                    new float[]{
                            cookies.getRadialBlurCenterX(),
                            cookies.getRadialBlurCenterY(),
                            cookies.getRadialBlurAngle()}).run();

            drawFlippedPixels(canvas);

        } else {
            int backgroundColor = cookies.getBackgroundColor();
            if (backgroundColor != Color.TRANSPARENT) {
                canvas.drawColor(backgroundColor);
            } else {
                drawFlippedPixels(canvas);
            }
        }
    }

    @Override
    public void run() {
        try {
            renderToPixels();

        } catch (Throwable e) {
            // Callers may pass a null listener, so the error is also kept for apply to rethrow.
            renderError = e;
            // originalBitmap may still be null here if rendering failed before it was created.
            HackBitmapFactory.free(originalBitmap);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Places the cut-out at its areaRect position when there is no source rect and the scale is 1;
     * otherwise it uses the cookies' fractional offset, e.g. 0.25 on an 800-wide canvas puts it
     * 200 px in. Rotation and flips pivot around the center of the scaled cut-out.
     */
    protected void drawTransformedImage(Canvas canvas, Bitmap bitmap) {
        float scale = cookies.getScale();
        float offsetX, offsetY;

        if (cookies.getBackgroundSrcRect().isEmpty() && scale == 1) {
            offsetX = areaRect.left;
            offsetY = areaRect.top;
        } else {
            offsetX = cookies.getOffsetX() * width;
            offsetY = cookies.getOffsetY() * height;
        }

        boolean flipH = cookies.isClonedAreaFlipH();
        boolean flipV = cookies.isClonedAreaFlipV();

        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(cookies.getAlpha());

        // The translate sits outside save and restore, so it stays on this canvas, which
        // renderToPixels creates and no longer draws on after this call.
        canvas.translate(offsetX, offsetY);

        canvas.save();
        float angle = cookies.getAngle();
        canvas.rotate(angle, w / 2f, h / 2f);

        float sX = 1;
        float sY = 1;
        if (flipH) sX = -1;
        if (flipV) sY = -1;
        canvas.scale(sX, sY, w / 2f, h / 2f);

        // Applied last, this scale acts on the bitmap first, while the pivots above already use
        // the scaled size w and h.
        canvas.scale(scale, scale);

        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }
}
