/*
 * Draws stickers onto an Android Canvas, either as raster image stickers built from decoded layer
 * bitmaps or as vector stickers loaded into an SvgDocument whose brush may first get a gradient
 * shader or a texture. Both paths fill a CookieBundle with the sticker options, its size relative
 * to the canvas and its picture scale. They then draw an optional blurred shadow bitmap, then the
 * sticker rotated about the center of its bounds and flipped as the options say, then selection
 * decorations chosen by a bit mask. Two static paints are shared by every call; strokePaint has
 * its alpha and xfermode changed during a draw and set back to 255 and null afterwards.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import app.brush.BrushLayer;
import app.resources.ColorRes2;
import app.resources.DimenRes;

import com.ixlevia.telmelix.algorithm.BlurAlgorithm;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.CookieBundle;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BlendModeParser;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.posters.utils.ColorUtils;

import java.util.List;

import svg.SvgDocument;
import svg.SvgLoader;

import logging.Logger2;

import app.gradient2.GradientInfo;
import app.gradient2.GradientRenderer;

public class StickerRenderer {

    /**
     * Shared scratch matrix, used only by computeShadowOffset, which resets it before each use.
     */
    private static final Matrix scratchMatrix = new Matrix();

    /**
     * Fully transparent color combined with SRC_IN gives source alpha 0 times destination alpha,
     * so drawing a rect with this paint clears the pixels inside it; it is used for bit 8 and for
     * needDrawBg.
     */
    private static final Paint fillPaint = new Paint();

    static {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0);
        fillPaint.setAntiAlias(true);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Used as the bitmap paint for layers and shadows, where its stroke style has no effect on
     * drawBitmap; drawFill reads its color as the highlight color. The static block reads
     * resources through AppCore's app context, so that context must exist before this class is
     * first loaded.
     */
    private static final Paint strokePaint;

    static {
        Resources resources = AppCore.getAppContext().getResources();
        int selectionColor   = ContextCompat.getColor(AppCore.getAppContext(), ColorRes2.sticker_selection);
        int stickerLineWidth = resources.getDimensionPixelSize(DimenRes.sticker_line_width);

        strokePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(stickerLineWidth);
        strokePaint.setColor(selectionColor);
    }

    /**
     * Prepares the SVG brush before drawing; it does not draw to the canvas itself. A texture id
     * of -1 means no fill source. Gradient ids get a shader sized to the sticker's on-canvas
     * bounds. Other ids fall back to the first source texture when unavailable; custom ids are
     * positioned through a TextureTransformController, and the rest set a repository bitmap on the
     * brush.
     */
    private static void drawTexture(Canvas canvas, SvgDocument svg, SvgCookies options, boolean editView) {

        final int gradientId = options.getTextureId();

        if (gradientId == -1) {
            return;
        }

        if (GradientManager.isGradientId(gradientId)) {

            // A temporary bundle lets initCookie compute the relative size so the gradient spans
            // the sticker's own bounds, not the whole canvas; editView is passed as initCookie's
            // normalize flag.
            CookieBundle cookie = new CookieBundle(0, "", "");
            initCookie(cookie, canvas, svg, options, editView);
            RectF bounds = EffectTransformUtils.computeRect(
                    cookie.svgCookies,
                    canvas.getWidth(), canvas.getHeight(), cookie.relativeWidth, cookie.relativeHeight);

            GradientInfo gradientInfo = GradientManager.getInstance().getGradientTexture(gradientId).getGradient();
            // Bounds are truncated to whole pixels, e.g. a 240.7 x 120.2 rect gives a 240 x 120
            // shader, using the gradient's default angle.
            Shader shader = GradientRenderer.createGradientShader(
                    (int)bounds.width(), (int)bounds.height(), gradientInfo.getDefaultAngle(), gradientInfo.getColors());
            svg.getBrush().setShader(shader);

            if (AppCore.isDebugEnabled()) {
                Logger2.debug("::::: Sticker set gradient, id = %s", gradientId);
            }
        } else {
            // An unavailable id is replaced by the first source id, so a texture is still applied.
            int textureId = TextureRepository.isAvailable(gradientId)
                    ? gradientId
                    : TextureRepository.getSourceIds()[0];
            if (TextureRepository.isCustomId(textureId)) {
                CookieBundle cookie = new CookieBundle(0, "", "");
                initCookie(cookie, canvas, svg, options, editView);
                RectF bounds = EffectTransformUtils.computeRect(
                        cookie.svgCookies,
                        canvas.getWidth(), canvas.getHeight(), cookie.relativeWidth, cookie.relativeHeight);
                TextureTransformController controller = new TextureTransformController(cookie, canvas.getWidth(), canvas.getHeight());
                controller.setEffect(textureId, options);
                controller.setPreviewRect(bounds, canvas.getWidth(), canvas.getHeight());
            } else {
                final TextureRepository repository = TextureRepository.getInstance();
                Bitmap bitmap = repository.getBitmap(textureId);
                svg.getBrush().setBitmap(bitmap);
            }

            if (AppCore.isDebugEnabled()) {
                Logger2.debug("::::: Sticker set texture, id = %s", textureId);
            }
        }
    }

    /**
     * Returns null for a null or recycled buffer, otherwise the shadow image, which after the blur
     * may be a different bitmap from the one passed in. The target rect is the first layer's size
     * (500 x 500 when there is no layer bitmap) grown by 1.4 times its larger side and centered in
     * the buffer. Example: a 200 x 100 layer gives expand 280 and a 480 x 380 rect; in the 620 x
     * 520 buffer from createShadowBitmap the offsets are 70 and 70.
     */
    public static Bitmap drawShadowInto(CookieBundle bundle, Bitmap buffer, int size, int shadowColor) {
        if (buffer == null || buffer.isRecycled()) {
            return null;
        }
        // Clearing first matters when a buffer is reused, so an old shadow does not show through.
        buffer.eraseColor(Color.TRANSPARENT);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(buffer);

        CookieBundle.Layer layer = bundle.getLayer(0);
        Bitmap overlay = (layer != null) ? layer.bitmap : null;

        int w = overlay == null ? 500 : overlay.getWidth();
        int h = overlay == null ? 500 : overlay.getHeight();
        int expand = (int) (Math.max(w, h) * 1.4f);
        int finalWidth = w + expand, finalHeight = h + expand;

        int offsetX = (buffer.getWidth() - finalWidth) / 2, offsetY = (buffer.getHeight() - finalHeight) / 2;
        Rect bounds = new Rect(offsetX, offsetY, offsetX + finalWidth, offsetY + finalHeight);

        // Vector stickers have no layer bitmap, so the brush picture is drawn with a blur mask in
        // the shadow color; the radius is 11 plus a tenth of size, e.g. size 50 gives 16.
        if (overlay == null) {
            float blur = 11 + size / 10f;
            paint.setColor(shadowColor);
            paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
            canvas.drawPicture(bundle.svgDocument.getBrush().createPaintPicture(paint), bounds);
        } else {
            // The bitmap is stretched into the rect, SRC_ATOP repaints every opaque pixel in the
            // shadow color while keeping its alpha, and the whole buffer is then blurred by size.
            canvas.drawBitmap(overlay, null, bounds, null);
            canvas.drawColor(shadowColor, PorterDuff.Mode.SRC_ATOP);
            buffer = BlurAlgorithm.blur(buffer, size);
        }
        return buffer;
    }

    /**
     * withCookies true applies the options to the document; false calls resetCookies with them
     * instead.
     */
    private static void applyStickerState(SvgDocument svg, SvgCookies cookies, boolean withCookies) {
        if (withCookies) {
            svg.applyCookies(cookies);
        } else {
            svg.resetCookies(cookies);
        }
    }

    /**
     * Allocates a new ARGB_8888 buffer on each call, 2.1 times the larger side bigger than the
     * layer, leaving 0.35 times that side on each edge beyond the 1.4 expansion used by
     * drawShadowInto for the blur to spread. Example: 200 x 100 gives 620 x 520.
     */
    public static Bitmap createShadowBitmap(CookieBundle bundle, int shadowSize, int shadowColor) {
        CookieBundle.Layer layer = bundle.getLayer(0);
        Bitmap bitmap = layer != null ? layer.bitmap : null;
        int w = bitmap == null ? 500 : bitmap.getWidth();
        int h = bitmap == null ? 500 : bitmap.getHeight();
        int shadowWidth = w + (int) (Math.max(w, h) * 2.1f);
        int shadowHeight = h + (int) (Math.max(w, h) * 2.1f);
        Bitmap buffer = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
        return drawShadowInto(bundle, buffer, shadowSize, shadowColor);
    }

    /**
     * Same as drawCookieLayers with no clipping.
     */
    public static void drawCookie(Canvas canvas, int x, int y, int w, int h, CookieBundle cookie, int bitMask) {
        drawCookieLayers(canvas, x, y, w, h, cookie, bitMask, null);
    }

    /**
     * @param clipBounds when non-null, each layer is clipped to these bounds in unrotated canvas space
     */
    public static void drawCookieLayers(Canvas canvas, int x, int y, int w, int h, CookieBundle cookie,
                                        int bitMask, android.graphics.Rect clipBounds) {
        if (canvas == null || cookie == null) {
            return;
        }

        // Bounds are computed in a w by h space and then shifted by x and y into canvas
        // coordinates.
        RectF bounds = EffectTransformUtils.computeRect(cookie.svgCookies, w, h, cookie.relativeWidth, cookie.relativeHeight);
        bounds.set(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y);

        canvas.save();
        // This rotation stays in effect for the layers and for the borders, until the final
        // restore.
        canvas.rotate(cookie.svgCookies.getAngle(), bounds.centerX(), bounds.centerY());

        // Bit 8 clears the sticker's rect before the layers are drawn.
        if ((bitMask & 8) == 8) {
            canvas.drawRect(bounds, fillPaint);
        }

        for (CookieBundle.Layer layer : cookie.getLayers()) {
            // Each layer saves its own state, so its clip and flip scale do not carry into the
            // next layer.
            final int state = canvas.save();
            if (clipBounds != null) {
                // clipRect works in the current matrix, so the rotation is undone for the clip and
                // then reapplied, keeping clipBounds in unrotated canvas space.
                canvas.rotate(-cookie.svgCookies.getAngle(), bounds.centerX(), bounds.centerY());
                canvas.clipRect(clipBounds);
                canvas.rotate(cookie.svgCookies.getAngle(), bounds.centerX(), bounds.centerY());
            }
            final Paint paint = strokePaint;
            paint.setAlpha(cookie.svgCookies.getAlpha());
            paint.setXfermode(layer.xfermode);

            float scaleX = cookie.svgCookies.isFlipHorizontal() ? -1f : 1f;
            float scaleY = cookie.svgCookies.isFlipVertical() ? -1f : 1f;
            canvas.scale(scaleX, scaleY, bounds.centerX(), bounds.centerY());
            // The bounds object is resized in place by the picture scale, so the borders drawn
            // after the loop use the scaled rectangle.
            bounds.right = bounds.left + bounds.width() * cookie.pictureScaleX;
            bounds.bottom = bounds.top + bounds.height() * cookie.pictureScaleY;

            if (layer.bitmap != null && !layer.bitmap.isRecycled()) {
                canvas.drawBitmap(layer.bitmap, null, bounds, paint);
            }
            // Puts the shared paint back to its defaults so later users of strokePaint do not
            // inherit this layer's blend mode or alpha.
            paint.setXfermode(null);
            paint.setAlpha(255);
            canvas.restoreToCount(state);
        }

        drawBorders(canvas, bounds, bitMask);
        canvas.restore();
    }

    /**
     * Looks up the pack key for these options and then normalizes and recalculates.
     */
    public static void drawImage(Canvas canvas, SvgCookies options, boolean normalize, boolean recalculate) {
        drawImageSticker(canvas, options, normalize, recalculate, StickersStore.getKeyForCookies(options));
    }

    /**
     * Throws NullPointerException for a null canvas, null cookies or a file that fails to decode.
     * Each file name becomes one layer, with a blend mode parsed from the name. When getX is 0 the
     * relative size comes from the last decoded bitmap: 300 x 200 on a 1000 x 800 canvas gives 0.3
     * and 0.25, and with a rotation flag the axes swap, giving 300/800 = 0.375 and 200/1000 = 0.2.
     * Otherwise getX and getY are used directly.
     */
    public static void drawImageSticker(Canvas canvas, SvgCookies cookies, boolean normalize, boolean recalculate, PackKey content) {
        if (canvas == null || cookies == null) {
            throw new NullPointerException();
        }

        CookieBundle bundle = new CookieBundle(0, "", "");
        bundle.svgCookies = cookies;
        bundle.pictureScaleX = 1.0f;
        bundle.pictureScaleY = 1.0f;

        Bitmap bitmap = null;
        String[] fileNames = cookies.getFileNames();
        for (String fileName : fileNames) {
            final Context context = AppCore.getAppContext();
            bitmap = BitmapLoader.decodeSource(context, cookies.getFileRootPath() + fileName, cookies.getUri(), cookies.getResId(), content);
            if (bitmap == null) {
                throw new NullPointerException("Can not open file path! - " + cookies.getFileRootPath() + fileName);
            }
            bundle.addLayer(new CookieBundle.Layer(bitmap, BlendModeParser.parseMode(fileName)));
        }

        // With no file names bitmap stays null, so the stored X and Y are used.
        if (bitmap != null && Float.compare(cookies.getX(), 0) == 0) {
            final Point bounds = new Point(canvas.getWidth(), canvas.getHeight());
            if (cookies.isRotateRight || cookies.isRotateLeft) {
                bundle.relativeWidth = (float)bitmap.getWidth() / bounds.y;
                bundle.relativeHeight = (float)bitmap.getHeight() / bounds.x;
            } else {
                bundle.relativeWidth = (float)bitmap.getWidth() / bounds.x;
                bundle.relativeHeight = (float)bitmap.getHeight() / bounds.y;
            }
        } else {
            bundle.relativeWidth = cookies.getX();
            bundle.relativeHeight = cookies.getY();
        }
        if (recalculate) {
            EffectTransformUtils.normalize(bundle);
        }

        if (normalize) {
            // Centers the sticker: a relative width of 0.3 gives a left offset of (1 - 0.3) / 2 =
            // 0.35.
            bundle.svgCookies.setLeftOffset((1f - bundle.relativeWidth) / 2f);
            bundle.svgCookies.setTopOffset((1f - bundle.relativeHeight) / 2f);
        }

        // The shadow is drawn before the sticker so the sticker covers it.
        if (cookies.hasShadow()) {
            Bitmap bgBitmap = createShadowBitmap(bundle, cookies.getShadowSize(), cookies.getShadowColor());
            drawShadowBitmap(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), bundle, bgBitmap, cookies.getShadowXRatio(), cookies.getShadowYRatio(), false);
        }

        drawCookie(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), bundle, 0);
    }


    /**
     * Draws a vector sticker. Bit 0x10 selects a brush fill, otherwise 0x40 selects a tiled
     * texture, and otherwise the document's picture is stretched into the bounds; bits 8 and the
     * border bits work as in drawCookieLayers.
     */
    public static void drawPicture(Canvas canvas, int x, int y, int w, int h, CookieBundle cookie, int bitMask) {
        if (canvas == null) {
            return;
        }
        RectF bounds = computeStickerRect(x, y, w, h, cookie);

        canvas.save();
        canvas.rotate(cookie.svgCookies.getAngle(), bounds.centerX(), bounds.centerY());
        if ((bitMask & 8) == 8) {
            canvas.drawRect(bounds, fillPaint);
        }
        // The inner save limits the flip to the content, so borders are drawn unflipped but still
        // rotated.
        final int stateSave = canvas.save();
        float scaleX = cookie.svgCookies.isFlipHorizontal() ? -1f : 1f;
        float scaleY = cookie.svgCookies.isFlipVertical() ? -1f : 1f;
        canvas.scale(scaleX, scaleY, bounds.centerX(), bounds.centerY());

        if ((bitMask & 0x10) == 16) {
            drawFill(canvas, cookie, bounds, bitMask);
        } else if ((bitMask & 0x40) == 64) {
            drawTiledTexture(canvas, cookie, bounds);
        } else {
            canvas.drawPicture(cookie.svgDocument.getPicture(), bounds);
        }
        canvas.restoreToCount(stateSave);

        drawBorders(canvas, bounds, bitMask);
        canvas.restore();
    }

    /**
     * Vector bundles have no layers, so any shadow uses the blurred-picture path at the 500 x 500
     * default size. tiled selects bit 0x40, and no border bits are set.
     */
    private static void drawVector(Canvas canvas, SvgDocument svg, SvgCookies options, boolean editView, boolean tiled) {
        if (canvas == null) {
            return;
        }
        CookieBundle cookie = new CookieBundle(0, "", "");
        initCookie(cookie, canvas, svg, options, editView);
        if (options.hasShadow()) {
            Bitmap bgBitmap = createShadowBitmap(cookie, options.getShadowSize(), options.getShadowColor());
            drawShadowBitmap(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), cookie, bgBitmap, options.getShadowXRatio(), options.getShadowYRatio(), false);
        }
        drawPicture(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), cookie, tiled ? 64 : 0);
    }

    private static void drawFill(Canvas canvas, CookieBundle cookie, RectF bounds, int bitMask) {
        // Bit 0x20 draws through drawWithOptions with the selection color from strokePaint;
        // otherwise the brush draws plainly.
        if ((bitMask & 0x20) == 32) {
            cookie.svgDocument.getBrush().drawWithOptions(canvas, bounds, -1, -1,
                    true, strokePaint.getColor());
        } else {
            cookie.svgDocument.getBrush().draw(canvas, bounds, -1f, -1f);
        }
    }

    /**
     * Sets up the brush shader for the texture, draws with the preview picture size, and in
     * finally resets the shader matrix to identity so later draws with the same brush start
     * untransformed even if drawing throws.
     */
    private static void drawTiledTexture(Canvas canvas, CookieBundle cookie, RectF bounds) {
        try {
            if (cookie.svgCookies.getTextureId() >= 0) {
                if (TextureRepository.isKnownId(cookie.svgCookies.getTextureId())) {
                    // Translation is stored as a percentage of the bounds: 25 on a 400-pixel-wide
                    // rect gives 100 pixels.
                    float tx = cookie.svgCookies.getTextureTranslateX() / 100f * bounds.width();
                    float ty = cookie.svgCookies.getTextureTranslateY() / 100f * bounds.height();
                    cookie.svgDocument.getBrush().setShaderTransform(
                            bounds.width(), bounds.height(),
                            cookie.svgCookies.getTextureScaleX(), cookie.svgCookies.getTextureScaleY(), tx, ty);
                } else if (TextureRepository.isBelowUserRange(cookie.svgCookies.getTextureId())) {
                    // Taking the larger ratio scales the texture to cover both dimensions: bounds
                    // 400 x 200 over a 100 x 100 preview gives 4 on both axes.
                    float scale = Math.max(
                            bounds.width() / cookie.svgCookies.getPreviewPictRectWidth(),
                            bounds.height() / cookie.svgCookies.getPreviewPictRectHeight());
                    cookie.svgDocument.getBrush().setShaderScale(scale, scale);
                }
            }
            cookie.svgDocument.getBrush().draw(canvas, bounds,
                    cookie.svgCookies.getPreviewPictRectWidth(), cookie.svgCookies.getPreviewPictRectHeight());
        } finally {
            cookie.svgDocument.getBrush().setShaderMatrix(new Matrix());
        }
    }

    // Bit 1 draws the selection decorations chosen by the other bits; bit 0x80 alone draws a dashed frame.
    static void drawBorders(Canvas canvas, RectF picBounds, int bitMask) {
        // Bits 2, 4, 0x100, 0x200, 0x400 and 0x800 map to dots, rotated corners, multiselect
        // check, corner circles, single dot and editing state; the dashed frame is never drawn
        // together with them.
        if ((bitMask & 1) == 1) {
            drawDecorations(canvas, picBounds, (bitMask & 2) == 2, (bitMask & 4) == 4, false,
                    (bitMask & 0x100) == 256, (bitMask & 0x200) == 512, (bitMask & 0x400) == 1024,
                    (bitMask & 0x800) == 2048);
        } else if ((bitMask & 0x80) == 128) {
            drawFrame(canvas, picBounds, false, false, true, false, false);
        }
    }

    /**
     * Same as drawDecorations with singleDot and isEditingSticker false.
     */
    public static void drawFrame(Canvas canvas, RectF bounds, boolean dots, boolean x,
                                 boolean isDashedRect, boolean isMultiselectChecked,
                                 boolean innerStroke) {
        drawDecorations(canvas, bounds, dots, x, isDashedRect, isMultiselectChecked,
                innerStroke, false, false);
    }

    public static void drawDecorations(Canvas canvas, RectF bounds, boolean dots, boolean x,
                                       boolean isDashedRect, boolean isMultiselectChecked,
                                       boolean innerStroke, boolean singleDot, boolean isEditingSticker) {
        // The border is either dashed or a solid stroke; the handle layers drawn below are added
        // on top of whichever one is drawn.
        if (isDashedRect) {
            PictureBorderRenderer.drawDashedBorder(canvas, bounds);
        } else {
            PictureBorderRenderer.drawBorderStroke(canvas, bounds, isEditingSticker, isMultiselectChecked);
        }

        if (dots) {
            PictureBorderRenderer.drawRoundHandles(canvas, bounds);
        }

        if (x) {
            PictureBorderRenderer.drawRotatedCorners(canvas, bounds, 0, 0.0f, singleDot);
        }

        if (innerStroke) {
            PictureBorderRenderer.drawCornerCircles(canvas, bounds);
        }
    }

    /**
     * Does nothing when canvas, cookie or bitmap is null or the bitmap is recycled. The shadow is
     * drawn with the sticker's rotation and flips, grown 1.29 times about its center and offset by
     * a fraction of the sticker's scale.
     */
    public static void drawShadowBitmap(Canvas canvas, int x, int y, int w, int h, CookieBundle cookie, Bitmap bitmap, float xSide, float ySide, boolean needDrawBg) {

        if (canvas == null || cookie == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        final RectF bounds = computeStickerRect(x, y, w, h, cookie);

        canvas.save();
        canvas.rotate(cookie.svgCookies.getAngle(), bounds.centerX(), bounds.centerY());
        if (needDrawBg) {
            canvas.drawRect(bounds, fillPaint);
        }

        final Paint paint = strokePaint;
        // The two alphas are multiplied: alpha 200 with shadow alpha 128 gives 200 * 128 / 255 =
        // 100 after integer division.
        paint.setAlpha(cookie.svgCookies.getAlpha() * cookie.svgCookies.getShadowAlpha() / 255);
        float scaleX = cookie.svgCookies.isFlipHorizontal() ? -1f : 1f;
        float scaleY = cookie.svgCookies.isFlipVertical() ? -1f : 1f;
        canvas.scale(scaleX, scaleY, bounds.centerX(), bounds.centerY());
        bounds.right = bounds.left + bounds.width() * cookie.pictureScaleX;
        bounds.bottom = bounds.top + bounds.height() * cookie.pictureScaleY;

        final int saveT = canvas.save();

        canvas.scale(1.29f, 1.29f, bounds.centerX(), bounds.centerY());

        // The offset unit is 7 percent of EffectTransformUtils.computeScale of the scaled bounds.
        float shadowSize = (float) (EffectTransformUtils.computeScale(bounds) / 100.0 * 7.0);
        // Multiplying by the flip signs cancels the mirrored canvas, so the shadow moves the same
        // way on screen whether or not the sticker is flipped.
        float dx = xSide * shadowSize * scaleX, dy = ySide * shadowSize * scaleY;

        canvas.translate(dx, dy);
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restoreToCount(saveT);
        paint.setAlpha(255);

        canvas.restore();
    }

    /**
     * Goes through drawStickerInternal with applyCookie true, so the options are applied to the
     * document and the vector is drawn as a tiled texture.
     */
    public static void drawSticker(Canvas canvas, SvgCookies options) {
        drawStickerInternal(canvas, options, true);
    }

    public static void drawStickerWithDefaults(Canvas canvas, SvgCookies options, PackKey content) {
        drawStickerOptional(canvas, options, content, true);
    }

    /**
     * The flag called normalize here arrives in drawStickerFull as applyCookie, with editView
     * false.
     */
    public static void drawStickerOptional(Canvas canvas, SvgCookies options, PackKey content, boolean normalize) {
        drawStickerFull(canvas, options, content, normalize, false);
    }

    public static void drawStickerFull(Canvas canvas, SvgCookies options, PackKey content, boolean applyCookie, boolean editView) {
        // Image stickers are drawn at their stored position, with no centering and no
        // recalculation.
        if (options.isImage) {
            drawImageSticker(canvas, options, false, false, content);
        } else {
            SvgDocument svg = SvgLoader.load(AppCore.getAppContext(), options.getFilePath(), options.getUri(), options.getResId());
            // Only for a solid SVG with no clipart registered for the id and no color chosen yet:
            // the last black brush layer, or else the last layer, gives the sticker's color. The
            // alpha is stored separately, e.g. a layer color with alpha 128 gives setAlpha(128).
            if (StickersStore.getInstance().getClipart(options.getId()) == null && svg.isSolid() && options.getNewColor() == 0) {
                List<BrushLayer> layers = svg.getBrush().getLayers();
                BrushLayer layer = null;
                for (int i = layers.size() - 1; i >= 0; i--) {
                    if (layers.get(i).getPaint().getColor() == Color.BLACK) {
                        layer = layers.get(i);
                        break;
                    }
                }
                if (layer == null) {
                    layer = layers.get(layers.size() - 1);
                }
                int color = layer.getPaint().getColor();
                options.setNewColor(ColorUtils.withAlpha(color, 255));
                options.setAlpha(Color.alpha(color));
            }
            drawTexture(canvas, svg, options, editView);
            applyStickerState(svg, options, applyCookie);
            // applyCookie also serves as the tiled flag, and normalize is false here.
            drawVector(canvas, svg, options, false, applyCookie);
        }
    }

    public static void drawStickerInternal(Canvas canvas, SvgCookies options, boolean applyCookie) {
        drawStickerOptional(canvas, options, StickersStore.getKeyForCookies(options), applyCookie);
    }

    public static void drawStickerSimple(Canvas canvas, SvgCookies options) {
        drawStickerWithCallback(canvas, options, null);
    }

    /**
     * For a solid animated SVG the callback is told before drawing. Options are reset rather than
     * applied, and the vector is drawn untiled with initCookie normalizing its size.
     */
    public static void drawStickerWithCallback(Canvas canvas, SvgCookies options, StickerCallback animationCallback) {
        if (options.isImage) {
            drawImage(canvas, options, true, true);
        } else {
            SvgDocument svg = SvgLoader.load(AppCore.getAppContext(), options.getFilePath(), options.getUri(), options.getResId());
            if (svg.isSolid() && svg.isAnimated() && animationCallback != null) {
                animationCallback.onStickerReady(options);
            }
            drawTexture(canvas, svg, options, true);
            applyStickerState(svg, options, false);
            drawVector(canvas, svg, options, true, false);
        }
    }

    /**
     * The Uri is passed on as its string form, or null.
     */
    public static Bitmap decodeStickerBitmap(int resId, String filePath, Uri uri, int width, int height, PackKey contentAddress) {
        return decodeStickerFile(resId, filePath, uri != null ? uri.toString() : null, width, height, contentAddress);
    }

    public static Bitmap decodeStickerFile(int resId, String filePath, String uriPath, int width, int height, PackKey contentAddress) {
        // A non-zero resource id takes precedence and is decoded at full size, ignoring width and
        // height.
        if (resId != 0) {
            return BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId);
        } else {
            PhotoPath path = PhotoPath.create(filePath, uriPath);
            int maxSize = Math.min(width, height);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads outWidth, so the size limit becomes the smallest of
            // width, height and the source width: 1080 x 720 with a 500-pixel-wide source gives
            // 500.
            options.inJustDecodeBounds = true;
            EditableImage.loadBitmapWithListener(path.getPath(), path.getUri(), options, contentAddress);
            maxSize = options.outWidth < maxSize ? options.outWidth : maxSize;

            return BitmapLoader.decodeScaled(path, contentAddress, maxSize);
        }
    }

    /**
     * Fills the bundle for a vector. The picture scale is the picture size over the SVG bounds, or
     * 1 when there are none. The relative size follows the same rules as drawImageSticker, with
     * the picture's dimensions in place of a bitmap's, and normalize then passes the bundle to
     * EffectTransformUtils.normalize.
     */
    private static void initCookie(CookieBundle cookie, Canvas canvas, SvgDocument svg, SvgCookies options, boolean normalize) {
        cookie.svgDocument = svg;
        cookie.svgCookies = options;
        Picture picture = svg.getPicture();
        if (svg.hasBounds()) {
            cookie.pictureScaleX = picture.getWidth() / svg.getBounds().width();
            cookie.pictureScaleY = picture.getHeight() / svg.getBounds().height();
        } else {
            cookie.pictureScaleX = 1;
            cookie.pictureScaleY = 1;
        }

        if (Float.compare(options.getX(), 0) == 0) {
            if (options.isRotateRight || options.isRotateLeft) {
                cookie.relativeWidth = (float) picture.getWidth() / canvas.getHeight();
                cookie.relativeHeight = (float) picture.getHeight() / canvas.getWidth();
            } else {
                cookie.relativeWidth = (float) picture.getWidth() / canvas.getWidth();
                cookie.relativeHeight = (float) picture.getHeight() / canvas.getHeight();
            }
        } else {
            cookie.relativeWidth = options.getX();
            cookie.relativeHeight = options.getY();
        }

        if (normalize) {
            EffectTransformUtils.normalize(cookie);
        }
    }

    /**
     * Returns a new rect in the w by h space, shifted by x and y.
     */
    static RectF computeStickerRect(int x, int y, int w, int h, CookieBundle cookie) {
        RectF bounds = EffectTransformUtils.computeRect(cookie.svgCookies, w, h, cookie.relativeWidth, cookie.relativeHeight);
        bounds.set(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y);
        return bounds;
    }

    /**
     * Repeats drawShadowBitmap's offset calculation without drawing, so callers get the same dx
     * and dy. It changes the caller's frameBounds in place, first by the picture scale and then
     * 1.29 times about the origin. It also uses the shared scratchMatrix.
     */
    public static Pair<Float, Float> computeShadowOffset(RectF frameBounds, CookieBundle cookie, float xSide, float ySide) {
        float scaleX = cookie.svgCookies.isFlipHorizontal() ? -1f : 1f;
        float scaleY = cookie.svgCookies.isFlipVertical() ? -1f : 1f;
        frameBounds.right = frameBounds.left + frameBounds.width() * cookie.pictureScaleX;
        frameBounds.bottom = frameBounds.top + frameBounds.height() * cookie.pictureScaleY;
        scratchMatrix.reset();
        scratchMatrix.postScale(1.29f, 1.29f);
        scratchMatrix.mapRect(frameBounds);
        float shadowSize = (float) (EffectTransformUtils.computeScale(frameBounds) / 100.0 * 7.0);
        return new Pair<>(xSide * shadowSize * scaleX, ySide * shadowSize * scaleY);
    }

    /**
     * Called by drawStickerWithCallback with the options before a solid animated vector is drawn.
     */
    public interface StickerCallback {
        void onStickerReady(SvgCookies cookie);
    }
}
