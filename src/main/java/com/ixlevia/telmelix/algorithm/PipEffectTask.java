/*
 * Builds a picture-in-picture image. The input pixels are optionally filtered, and a blurred
 * background is made from the input or from a chosen texture. The unblurred picture is then drawn
 * inside shaped areas taken from an SVG mask, and overlay layers are blended on top. run calls
 * applyPipEffect, which fixes the order: filter, blur, canvas size, areas, background, front rect,
 * areas, layers, then reading the canvas back into sourcePixels for the size receiver and
 * listener. During the blur, sourcePixels becomes the background at bmpWidth by bmpHeight while
 * resultPixels holds the front picture at width by height. "Free mode" below means front-image
 * moving is allowed or adjust mode is off; minSide and several cookie values are written by
 * earlier steps and read by later ones.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.UiConstants;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.ImageLayer;
import com.ixlevia.telmelix.visual.components.StickerView;

import app.brush.BrushLayer;
import app.brush.MaskTransform;
import app.brush.PathShape2;
import app.brush.ShapeBrush;
import collections.AlgorithmIdFactory;
import app.effects.PipEffectStore;
import logging.Logger2;
import svg.SvgDocument;
import svg.SvgLoader;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
PIP - picture in picture
*/
public class PipEffectTask extends ImagePixelTask {

    /**
     * Optional; when not null it receives the width and height of the finished canvas, which in
     * adjust mode can differ from the input size.
     */
    private final EditableImage sizeReceiver;

    /**
     * Effect settings read throughout; loadPresetAreas and buildAreas also write the SVG size and
     * the front-image offset and size back into it, so the caller's object changes during run.
     */
    private final PIPEffectCookies pipCookies;

    // where to store source bmpWidth and bmpHeight before applying blur
    private int bmpWidth;

    /**
     * Size of the image in sourcePixels used for background drawing; equals the input size after
     * filtering and is replaced by the texture size when a texture is blurred.
     */
    private int bmpHeight;

    /**
     * Shorter side that turns normalized offsets into pixels; set by computeBitmapSize and again
     * by computeFrontRect, so its value depends on which ran last.
     */
    private int minSide;

    /**
     * Constructor.
     *
     * @param imageData PIP picture source data ({@code int[]} Color ARGB values)
     * @param bmpWidth PIP bmpWidth, px
     * @param bmpHeight PIP bmpHeight, px
     * @param pipCookies PIP cookies
     * @param sizeReceiver destination to write result image sizes (
     * {@code width} and {@code height} fields will change)
     * @param listener pixel task listener
     */
    public PipEffectTask(int[] imageData, int bmpWidth, int bmpHeight, PIPEffectCookies pipCookies, EditableImage sizeReceiver, PixelTaskListener listener) {
        // Only stores the arguments; all work happens in run.
        super(imageData, listener, bmpWidth, bmpHeight);
        this.pipCookies = pipCookies;
        this.sizeReceiver = sizeReceiver;
    }

    private void applyPipEffect() throws Throwable {
        // The filter runs first, so both the background and the front picture show the filtered
        // pixels.
        applyFilter();

        // width and height are still the input size here; they are captured before blurWithTexture
        // may replace these fields with a texture size.
        bmpWidth = width;
        bmpHeight = height;

        if (pipCookies.isNeedApplyBlur()) {
            // False means the texture failed to load and the listener already got the unchanged
            // pixels, so nothing is drawn.
            if (!blurWithTexture()) return;
        } else {
            // copy source pixels to result
            resultPixels = new int[sourcePixels.length];
            // Without blur the background and the front picture are the same pixels held in two
            // separate arrays.
            System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
        }

        // поле для холста, на котором рисуется PIP.
        // Ширина и высота холста определяется исходя из размера SVG маски

        Pair<Integer, Integer> whPair = computeBitmapSize();
        // In free mode the canvas has the background's size; in adjust mode it has the first
        // layer's fitted size, see computeBitmapSize.
        int bmpW = whPair.first;
        int bmpH = whPair.second;
        if (bmpW == 0 || bmpH == 0) return;

        // Create the PIP (canvas) on which all will be drawn
        Bitmap res = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
        if (res == null) return;

        int rwidth = res.getWidth();
        int rheight = res.getHeight();

        Canvas canvas = new Canvas(res);

        // contour of areas and their attributes (svg, target texture's rect, front layer's rect)
        Vector<PIPEffectCookies.PIPArea> PIPAreas;
        // Preset areas are rebuilt from the SVG each run and set the SVG size and front bounds in
        // the cookies, so this must precede buildScaleMatrix and computeFrontRect; other areas
        // come from the cookies, with paths filled from the SVG when missing.
        if (pipCookies.isPreset()) {
            PIPAreas = loadPresetAreas(minSide);
        } else {
            PIPAreas = getPipAreas();
        }

        // scale matrix (it does not contain translation!)
        Matrix matrix = buildScaleMatrix(rwidth, rheight);

        // Draw a background (as blur or as blur plus texture)
        if (pipCookies.needToDrawAreasBG) {
            // Fills the whole canvas and then each area's shape with the background image before
            // the front picture is drawn into the same areas.
            drawBackground(canvas, PIPAreas, matrix);
        }

        // area for the front layer (svg) with calculation of its dimensions
        RectF frontRect = computeFrontRect(rwidth, rheight);

        // Draw PIP areas
        drawAreas(canvas, PIPAreas, frontRect, matrix);

        // resize source pixels array if needed
        this.width = res.getWidth();
        // The size changes only after drawAreas, which still needs the input width and height to
        // read resultPixels; from here on width and height describe the canvas.
        this.height = res.getHeight();
        // sourcePixels is replaced only when too small, so it can be longer than width times
        // height; getPixels below fills just the first width times height values.
        if (sourcePixels.length < width * height) {
            sourcePixels = new int[width * height];
        }

        // the result array is not needed any more
        resultPixels = null;

        // draw the layers and get PIP from the canvas
        drawLayers(canvas, frontRect);
        // Reads the finished canvas row by row, with stride width, into sourcePixels, which
        // becomes the result.
        res.getPixels(sourcePixels, 0, width, 0, 0, width, height);

        // надо вернуть eImage новые размеры
        if (sizeReceiver != null) {
            sizeReceiver.setWidth(width);
            sizeReceiver.setHeight(height);
        }

        // The canvas bitmap is freed before the listener is told, and the listener receives only
        // the copied int array.
        HackBitmapFactory.free(res); //по идее это никому больше не нужно
        if (listener != null) {
            listener.onPixelsReady(sourcePixels, width, height); //возвращаем на самом деле res.getPixels()
        }
    }

    /**
     * Without a usable texture, keeps an unblurred copy in resultPixels and blurs the input; with
     * a texture, blurs the texture, moves the input into resultPixels and puts the texture in
     * sourcePixels. Returns false only when the texture bitmap comes back null.
     */
    private boolean blurWithTexture() throws Throwable {
        final int blurLevel = pipCookies.getBlurLevel();
        PackItem pi = null;
        BlurAlgorithm a;
        final int textureId = pipCookies.getTextureId();
        final Texture t = TextureRepository.getInstance().getTexture(textureId);
        if (t != null) {
            pi = AppCore.getPackManager().getPack(t.getPackId());
        }
        boolean customTexture = TextureRepository.isCustomId(textureId);
        // Falls back to the input when no texture id is set, the id is unknown, or a non-custom
        // texture's pack is found but not installed; a pack that is not found at all does not
        // cause the fallback.
        if (textureId == -1 || t == null || (!customTexture && pi != null && !pi.isInstalled())) {
            // texture not found or item pack not installed
            resultPixels = new int[sourcePixels.length];
            System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
            a = new BlurAlgorithm(sourcePixels, null, width, height, CustomScrollBar.progressToFraction(blurLevel), UiConstants.sizeSteps, false);
            a.applyBlur();
        } else {
            int side;
            PhotoPath texturePhotoPath = null;
            Bitmap texture = null;
            if (customTexture) {
                texturePhotoPath = t.getPhotoPath();
                int[] bounds = BitmapLoader.getImageBounds(texturePhotoPath, 0);
                // Custom textures are loaded at their full longest side and then turned to match
                // their stored orientation.
                side = Math.max(bounds[0], bounds[1]);
                texture = BitmapLoader.loadBitmapScaled(texturePhotoPath, side);
                int orientation = OrientationUtils.getRotationDegrees(texturePhotoPath);
                if (orientation != 0) {
                    texture = BitmapUtils.rotateBitmap(texture, orientation);
                }
            } else {
                Point texSize = TextureRepository.getInstance().getSize(textureId);
                // A pack texture narrower than the image is loaded at its own longest side,
                // otherwise at the image's longest side; e.g. texture 800x600 with image width
                // 1000 gives 800, texture 2000x1500 with image 1000x700 gives 1000.
                side = texSize.x < width                    ? Math.max(texSize.x, texSize.y) : Math.max(width, height);

                texturePhotoPath = TextureRepository.getInstance().getPhotoPathOf(textureId);
                if (texturePhotoPath != null) {
                    int strictSide = side;
                    PackKey key = TextureRepository.getInstance().getPackKey(textureId);
                    texture = BitmapLoader.decodeScaled(texturePhotoPath, key, strictSide);
                }
            }

            // The listener gets the unblurred input so a waiting progress dialog can close; the
            // caller stops on false.
            if (texture == null) {
                Logger2.logException(new IllegalArgumentException("texture is null"), "photoPath %s, side %s", texturePhotoPath, side);
                if (listener != null) {
                    listener.onPixelsReady(sourcePixels, width, height); //to clean progressDialog
                }
                return false;
            }

            // reset the source bmpWidth and bmpHeight for a texture
            bmpWidth = texture.getWidth();
            bmpHeight = texture.getHeight();

            int[] textureImage = new int[bmpWidth * bmpHeight];
            texture.getPixels(textureImage, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
            a = new BlurAlgorithm(textureImage, null, bmpWidth, bmpHeight, CustomScrollBar.progressToFraction(blurLevel), UiConstants.sizeSteps, false);
            a.run();

            // After this swap the background in sourcePixels is the blurred texture at bmpWidth by
            // bmpHeight, while resultPixels keeps the input array at width by height.
            resultPixels = sourcePixels;
            sourcePixels = textureImage;
        }
        // Both branches release the blur algorithm once it has run.
        a.release();
        return true;
    }

    /**
     * Runs the filter chosen by id over the input at once and replaces sourcePixels with its
     * output; an id of zero or less leaves the pixels untouched.
     */
    private void applyFilter() {
        final int filterId = pipCookies.getFilterId();
        if (filterId > 0) {
            float[] filterOptions = new float[4];
            filterOptions[0] = 0.0f;
            filterOptions[1] = 50;
            filterOptions[2] = 0.0f;
            filterOptions[3] = 0.0f;

            // The created task is run here directly with fixed option values, then released after
            // its pixels are taken.
            ImagePixelTask task = AlgorithmIdFactory.createAlgorithm(sourcePixels, width, height, filterId, filterOptions, null, null);
            task.run();
            sourcePixels = task.getSourcePixels();
            task.release();
        }
    }

    /**
     * Scale-only matrix from SVG mask units to canvas pixels. In adjust mode x and y are stretched
     * separately to fill the canvas; otherwise one factor, the canvas's shorter side over the SVG
     * height, keeps the mask's shape, e.g. a 1200x900 canvas with SVG height 300 gives 3 on both
     * axes.
     */
    private Matrix buildScaleMatrix(final int rwidth, final int rheight) {
        float ratio;
        float ratio2;
        // True only when moving is not allowed and adjust mode is on, the opposite of the
        // free-mode test used elsewhere.
        if (!(pipCookies.isFrontImageMoveAllowed() || !pipCookies.isAdjustFrontImageSizeMode())) { // means adjust image mode
            ratio = rwidth / pipCookies.getSvgWidth();
            ratio2 = rheight / pipCookies.getSvgHeight();
        } else {
            ratio = Math.min(rwidth, rheight) / pipCookies.getSvgHeight();
            ratio2 = ratio;
        }

        // заглушка на случай деления на 0
        if (Float.isInfinite(ratio)) ratio = 1;
        if (Float.isInfinite(ratio2)) ratio2 = 1;

        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio2);
        return matrix;
    }

    /**
     * Draws the front picture into each area. Each path is scaled to canvas units and clipped
     * after the area offset, then the front pixels or the area's own photo are drawn into the area
     * bounds, with flip and rotation about those bounds.
     */
    private void drawAreas(Canvas canvas, final List<PIPEffectCookies.PIPArea> PIPAreas, RectF frontRect, Matrix matrix) {
        // setup paint
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        // reusable rect for preparation of drawBitmap calls
        RectF rect = new RectF();

        // reusable array for matrix values
        float[] values = new float[9];

        // PIP scale and rotation around the center of the front rect, once for all areas. They
        // stay on the canvas for the layers drawn next, which turn and scale with the areas as in
        // the preview.
        canvas.scale(pipCookies.getPIPScale(), pipCookies.getPIPScale(), frontRect.centerX(), frontRect.centerY());
        canvas.rotate(pipCookies.getAngle(), frontRect.centerX(), frontRect.centerY());

        int areaNum = 0;
        Map<Integer, MaskTransform> areaOverrides = getAreaOverrides();
        for (PIPEffectCookies.PIPArea a : PIPAreas) {
            // path of the area
            if (a.path == null) {
                // An area without a path gets an empty one stored back on the area, so its clip
                // hides everything drawn for it.
                a.path = new Path();
            }

            // The stored path is copied before scaling so it is not scaled again on a later run.
            Path path = new Path(a.path);
            path.transform(matrix);

            // Overrides are matched by area position, counted the same way getAreaOverrides counts
            // path shapes.
            MaskTransform maskTransform = areaOverrides.get(areaNum++);
            if (maskTransform != null) {
                rect.set(maskTransform.getBounds());

                // Апплаем на rect скейлы от матрицы, дабы корректно расположить bitmap относительно path
                matrix.getValues(values);
                Matrix matrix1 = new Matrix(maskTransform.getMatrix());
                // setScale replaces every value of matrix1, so the rect becomes the mask bounds
                // multiplied by the same x and y factors the path got.
                matrix1.setScale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
                //на этом этапе rect описывает положение Bitmap относительно path с масштабированием
                matrix1.mapRect(rect);
            } else {
                // setup as a rect of the path
                path.computeBounds(rect, true);
            }

            // area offsets relative to the shorter side of the current image
            final float offsetX = a.offsetX;
            final float offsetY = a.offsetY;

            Bitmap photo = null;
            if (a.photoPath != null) {
                // The photo is loaded at sideRatio times the input's longer side, then turned by
                // its stored orientation.
                photo = BitmapLoader.loadBitmapScaled(a.photoPath, (int) (a.sideRatio * Math.max(width, height)));
                //вытягиваем из фотки угол поворота
                final int orientation = OrientationUtils.getRotationDegrees(a.photoPath);
                photo = BitmapUtils.rotateBitmap(photo, orientation);
            }

            // Source rect fractions are multiplied by the input size, not by the photo's size.
            float srcRectLeft = a.srcRectLeft * width;
            float srcRectTop = a.srcRectTop * height;

            canvas.save();
            // minSide here is the canvas's shorter side, set by computeFrontRect just before.
            canvas.translate(offsetX * minSide, offsetY * minSide);

            // set clip path
            canvas.clipPath(path);

            // Flip and rotation come after the clip, so they move only the picture inside the
            // area, not the area's outline.
            float scaleX = pipCookies.isFrontFlipH() ? -1 : 1;
            float scaleY = pipCookies.isFrontFlipV() ? -1 : 1;
            canvas.scale(scaleX, scaleY, rect.centerX(), rect.centerY());
            canvas.rotate(-a.rotateAngle, rect.centerX(), rect.centerY());

            float srcRectRight, srcRectBottom;
            if (photo == null) {
                // minimal scaling to fill rect
                float scale = Math.max(
                        rect.width() / width,
                        rect.height() / height
                );

                // Cover scaling: the larger ratio makes the picture fill the rect on both axes,
                // then the area's zoom multiplies it; e.g. rect 300x200 over 1200x900 gives
                // max(0.25, 0.222) = 0.25, and zoom 2 gives 0.5.
                final float scale2 = scale * a.scale;
                canvas.save();
                canvas.scale(scale2, scale2);

                // translate photo to show the frontal area of the image
                canvas.translate(
                        -srcRectLeft + rect.left / scale2,
                        -srcRectTop + rect.top / scale2
                );

                // The translate puts input point (srcRectLeft, srcRectTop) at the rect's top-left:
                // with srcRectLeft 300, rect.left 100 and scale 0.5, x shifts by -300 + 200 =
                // -100, and (300 - 100) × 0.5 = 100. resultPixels is read with the input width as
                // stride.
                canvas.drawBitmap(resultPixels, 0, width, 0, 0, width, height, true, paint);
                canvas.restore();
            } else {
                srcRectRight = a.srcRectRight * width;
                srcRectBottom = a.srcRectBottom * height;

                // setup source rectangle in photo
                RectF src = new RectF(
                        srcRectLeft,
                        srcRectTop,
                        srcRectRight,
                        srcRectBottom);

                // The chosen part of the photo is stretched into the rect, so the drawn aspect
                // follows the rect.
                canvas.drawBitmap(photo, new Rect((int) src.left, (int) src.top, (int) src.right, (int) src.bottom), rect, paint);
            }
            // Returns to the state after the shared PIP scale and rotation, which remain for the
            // next area and for the layers.
            canvas.restore();
        }
    }

    /**
     * Paints the background image over the whole canvas using cover scaling, the cookie zoom and
     * clamped offsets. It then fills each area's shape with a copy of the image fitted to that
     * area, using the same PIP scale, rotation and offsets as drawAreas so the fills line up with
     * the areas.
     */
    private void drawBackground(Canvas canvas, final List<PIPEffectCookies.PIPArea> PIPAreas, Matrix m) {
        // we need back layer filled with the target image or its fragment

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // pre-scale for the image to fill the canvas size
        float scale0 = Math.max(
                canvasWidth / (float) bmpWidth,
                canvasHeight / (float) bmpHeight
        );

        // User zoom on top of the cover factor; e.g. a 1000x1000 canvas with an 800x600 background
        // gives scale0 = max(1.25, 1.667) = 1.667.
        float scale = pipCookies.getScale();
        // если эти параметры принадлежат другому рамеру small bmp, привести их к рамеру big bmp, который у нас используется сейчас
        float smallBmpWidth = pipCookies.getSmallBmpWidth();
        float offsetX = 0;
        if (smallBmpWidth > 0) {
            // Offsets stored against a smaller preview bitmap are rescaled by the width ratio on
            // both axes; with no preview width they stay 0.
            offsetX = pipCookies.getOffsetX() * ((float) bmpWidth / smallBmpWidth);
        }

        float offsetY = 0;
        if (smallBmpWidth > 0) {
            offsetY = pipCookies.getOffsetY() * ((float) bmpWidth / smallBmpWidth);
        }

        // ограничить offset до размеров изображения
        if (-1f * offsetX > 0) offsetX = 0;
        if (-1f * offsetY > 0) offsetY = 0;

        // Negative offsets become 0 to keep the left and top edges at the canvas edge. If the
        // scaled part of the image after the offset is shorter than the canvas, the offset is
        // pulled back until that edge meets the canvas edge; e.g. width 800, total scale 1.25,
        // canvas 1000, offsetX 100: 700 × 1.25 = 875 < 1000, so offsetX = -800 + 800 = 0.
        if (((-1f * offsetX + bmpWidth) * scale0 * scale) < canvasWidth) {
            offsetX = -canvasWidth / (scale0 * scale) + bmpWidth;
        }

        if (((-1f * offsetY + bmpHeight) * scale0 * scale) < canvasHeight) {
            offsetY = -canvasHeight / (scale0 * scale) + bmpHeight;
        }

        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        // draw the whole background
        canvas.save();

        //apply scaling and flipping factors
        float scaleX = pipCookies.isBackFlipH() ? -1 : 1;
        float scaleY = pipCookies.isBackFlipV() ? -1 : 1;
        // The flip is about the canvas center and is undone by the outer restore, so it affects
        // only the full background, not the area fills.
        canvas.scale(scaleX, scaleY, canvasWidth / 2.0f, canvasHeight / 2.0f);

        canvas.save();
        canvas.scale(scale0 * scale, scale0 * scale);
        canvas.translate(-offsetX, -offsetY);
        // Stride and size are bmpWidth and bmpHeight, which are the texture's size after a texture
        // blur.
        canvas.drawBitmap(sourcePixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight, true, bitmapPaint);
        canvas.restore();

        canvas.restore();

        // Also resets minSide to the canvas's shorter side, which the area offsets below use.
        RectF frontRect = computeFrontRect(canvasWidth, canvasHeight);

        // supplementary rectangle for computing of the frame
        RectF r = new RectF();

        for (PIPEffectCookies.PIPArea a : PIPAreas) {
            if (a.path == null) {
                // Areas without a path are skipped here, unlike drawAreas, which gives them an
                // empty path.
                continue;
            }
            Path path = new Path(a.path);
            path.transform(m);
            path.computeBounds(r, true);

            // paint the area with preliminary scaling of the image to the size of the area
            float scale1 = Math.max(
                    r.width() / bmpWidth,
                    r.height() / bmpHeight);

            float offsetX1 = 0, offsetY1 = 0;
            // Centered crop: the side that is too long for the area's aspect is trimmed equally at
            // both ends; e.g. 800x600 into a 200x200 area gives offsetX1 = (800 - 600) / 2 = 100
            // and scale1 = max(0.25, 0.333) = 0.333, so image x 100 lands at r.left.
            if (((float) bmpWidth) / bmpHeight > (r.width() / r.height())) {
                offsetX1 = (bmpWidth - bmpHeight * (r.width() / r.height())) / 2;
            } else {
                offsetY1 = (bmpHeight - bmpWidth * (r.height() / r.width())) / 2;
            }


            float areaOffsetX = a.offsetX;
            float areaOffsetY = a.offsetY;

            canvas.save();
            // Same PIP scale, rotation and area offset as drawAreas, but wrapped in save and
            // restore so they do not build up across areas.
            canvas.scale(pipCookies.getPIPScale(), pipCookies.getPIPScale(), frontRect.centerX(), frontRect.centerY());
            canvas.rotate(pipCookies.getAngle(), frontRect.centerX(), frontRect.centerY());
            canvas.translate(areaOffsetX * minSide, areaOffsetY * minSide);

            canvas.clipPath(path);
            canvas.save();
            canvas.scale(scale1, scale1);
            canvas.translate(-offsetX1 + r.left / scale1, -offsetY1 + r.top / scale1);

            canvas.drawBitmap(sourcePixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight, true, bitmapPaint);
            canvas.restore();
            canvas.restore();
        }
    }

    /**
     * Draws each overlay layer, fitted to the canvas size and stretched into pipRect on top of
     * everything. Blend mode 2 uses screen, 7 uses multiply, and any other value draws normally.
     */
    private void drawLayers(Canvas canvas, RectF pipRect) {
        // for layers
        Paint bitmapPaint2 = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        Bitmap bitmap;

        List<String> resPaths = pipCookies.getLayerResPaths();
        // set of layers, if any
        for (int i = 0; i < pipCookies.getNumberOfLayers(); i++) {
            // Layer paths are read by index up to the layer count, so the path list must be at
            // least that long.
            PhotoPath photoPath = PhotoPath.create(resPaths.get(i));
            bitmap = BitmapLoader.decodeFittedBitmap(photoPath, pipCookies.getLayerResId(i), width, height, false, null, PipEffectStore.getKey4(pipCookies.getId()));
            if (bitmap != null) {
                switch (pipCookies.getLayerBlendMode(i)) {
                    case 2: // screen
                        bitmapPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                        break;
                    case 7: // multiply
                        bitmapPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                        break;
                    default:
                        // The paint is reused, so its transfer mode is set again for every layer.
                        bitmapPaint2.setXfermode(null);
                }

                canvas.drawBitmap(bitmap, null, pipRect, bitmapPaint2);
                // Each layer bitmap is freed right after it is drawn.
                HackBitmapFactory.free(bitmap);
            }
        }
    }

    /**
     * @return PIP areas of the cookies, with paths loaded from the SVG mask if they are missing
     */
    private Vector<PIPEffectCookies.PIPArea> getPipAreas() {
        Vector<PIPEffectCookies.PIPArea> PIPAreas = pipCookies.getPIPAreas();
        for (PIPEffectCookies.PIPArea a : PIPAreas) {
            // The first area lacking a path triggers one SVG load that assigns paths to the areas
            // by position, and the break then ends the loop.
            if (a.path != null) continue; // load areas from file if needed

            // Load areas from SVG
            int maskId = pipCookies.getMaskId();
            String path = pipCookies.getMaskPath();
            SvgDocument svgInfo = SvgLoader.load(AppCore.getAppContext(), path, null, maskId);
            if (svgInfo != null) {
                int areaNumber = 0;
                ShapeBrush shapeBrush = svgInfo.getBrush();
                for (BrushLayer l : shapeBrush.getLayers()) {
                    if (l.getShape() instanceof PathShape2) {
                        // Path shapes beyond the area count are ignored, and areas beyond the
                        // shape count keep a null path.
                        if (areaNumber < PIPAreas.size()) {
                            PathShape2 p2 = (PathShape2) l.getShape();
                            PIPAreas.get(areaNumber).path = p2.getPath();
                        }
                        areaNumber++;
                    }
                }
            }
            break; //пути всех областей загружаются один раз
        }

        return PIPAreas;
    }

    /**
     * Builds areas from the SVG around the first layer's bounds. In free mode it also stores those
     * bounds in the cookies relative to minSide, which computeFrontRect turns back into pixels;
     * e.g. bounds.left 100 with minSide 600 stores 0.1667, read back as 100.
     */
    private Vector<PIPEffectCookies.PIPArea> loadPresetAreas(final int minSide) {
        // размеры переднего слоя в зависимости от оригинальных размеров изображений
        RectF bounds = computeLayerBounds();

        Vector<PIPEffectCookies.PIPArea> PIPAreas = buildAreas(bounds);

        if (pipCookies.isFrontImageMoveAllowed() || !pipCookies.isAdjustFrontImageSizeMode()) {
            pipCookies.setFrontImageOffsetX(bounds.left / minSide);
            pipCookies.setFrontImageOffsetY(bounds.top / minSide);

            pipCookies.setFrontImageWidth(bounds.width() / minSide);
            pipCookies.setFrontImageHeight(bounds.height() / minSide);
        }

        return PIPAreas;
    }

    /**
     * Creates one area per path shape, in SVG order, laying each out with a StickerView over the
     * layer bounds. Each area's rect, translation, zoom, rotation and photo are stored relative to
     * the input size. The list is empty when the SVG does not load.
     */
    private Vector<PIPEffectCookies.PIPArea> buildAreas(final RectF bounds) {
        Vector<PIPEffectCookies.PIPArea> PIPAreas = new Vector<>();

        int maskId = pipCookies.getMaskId();
        final String path = pipCookies.getMaskPath();
        final SvgDocument svgInfo = SvgLoader.load(AppCore.getAppContext(), path, null, maskId);
        if (svgInfo == null) {
            return PIPAreas;
        }
        ShapeBrush shapeBrush = svgInfo.getBrush();
        Map<Integer, StickerView> stickerViewMap = new LinkedHashMap<>();
        Map<Integer, MaskTransform> maskTransformMap = new LinkedHashMap<>();

        int stickerViewIndex = 0;
        for (BrushLayer layer : shapeBrush.getLayers()) {
            //it works if only BrushLayers contain PathShape
            if (layer.getShape() instanceof PathShape2) {
                // A sticker view is built on the layer bounds and sized to the input before its
                // rect and translation are read below.
                StickerView stickerView = new StickerView(svgInfo, layer, bounds);
                stickerView.setViewSize(width, height);
                stickerViewMap.put(stickerViewIndex, stickerView);
                if (maskTransformMap.get(stickerViewIndex) == null) {
                    maskTransformMap.put(stickerViewIndex, null);
                }
                stickerViewIndex++;
            }

            // A mask transform is keyed by the number of path shapes seen so far, so it applies to
            // the next path shape; the null placeholder above never overwrites one stored earlier.
            if (layer.getShape() instanceof MaskTransform) {
                MaskTransform maskTransform = (MaskTransform) layer.getShape();
                if (maskTransform.getMatrix() != null) {
                    maskTransformMap.put(stickerViewIndex, maskTransform);
                }
            }
        }

        for (int key : stickerViewMap.keySet()) {
            StickerView stickerView = stickerViewMap.get(key);
            if (stickerView == null) {
                continue;
            }

            if (key == 0) {
                // The first area's shape size becomes the SVG size that buildScaleMatrix divides
                // by.
                pipCookies.setSvgWidth(stickerView.getOriginalWidth());
                pipCookies.setSvgHeight(stickerView.getOriginalHeight());
            }

            // Only in free mode with a landscape input is the view origin moved to the layer
            // bounds.
            if ((pipCookies.isFrontImageMoveAllowed() || !pipCookies.isAdjustFrontImageSizeMode()) && width > height) {
                stickerView.setOriginX(bounds.left);
                stickerView.setOriginY(bounds.top);
            }

            MaskTransform maskTransform = maskTransformMap.get(key);
            if (maskTransform != null) {
                stickerView.setSource(maskTransform.getBounds(), maskTransform.getMatrix());
            }

            Rect viewRect = stickerView.getRect();
            float rectRight = viewRect.right;
            float rectBottom = viewRect.bottom;
            float rectLeft = viewRect.left;
            float rectTop = viewRect.top;

            ImageLayer l = stickerView.getLayer();
            float imageLength = 1f;
            if (l != null && l.photoPath != null) {
                Bitmap bitmap = stickerView.getLayer().bitmap;
                // imageLength is the layer bitmap's longest side over the input's longest side, or
                // 1 without a layer photo; e.g. 600 over 1200 gives 0.5.
                imageLength = (float) (Math.max(bitmap.getWidth(), bitmap.getHeight())) / Math.max(width, height);
            }

            // Rect edges are divided by width or height, and translations by the input's shorter
            // side.
            PIPEffectCookies.PIPArea pipArea = new PIPEffectCookies.PIPArea(stickerView.getShapePath(),
                    rectLeft / width, rectTop / height,
                    rectRight / width, rectBottom / height,
                    stickerView.getTranslateX() / Math.min(width, height),
                    stickerView.getTranslateY() / Math.min(width, height),
                    stickerView.getZoom(), stickerView.getRotation(),
                    imageLength, l != null ? l.photoPath : null);

            PIPAreas.add(pipArea);
        }
        return PIPAreas;
    }

    /*
        Вычисление целевых размеров первого слоя
     */
    private RectF computeLayerBounds() {
        // Finds where the layer image sits on the input: its fitted size is centered into the
        // input with its aspect kept. Each pass overwrites resultRect, so the last layer's rect is
        // returned, and null when there are no layers.
        boolean isResId = pipCookies.useIds();

        Vector<Integer> layerResIds = null;
        Vector<String> layerRegPaths = null;

        if (isResId) {
            layerResIds = pipCookies.getLayerResIds();
        } else {
            layerRegPaths = pipCookies.getLayerResPaths();
        }

        RectF resultRect = null;

        RectF layerBounds = new RectF();
        RectF targetBounds = new RectF();
        Matrix m = new Matrix();

        for (int i = 0; i < pipCookies.getNumberOfLayers(); i++) {
            int[] size;
            if (isResId) {
                size = BitmapLoader.getFitBounds(null, layerResIds.elementAt(i), width);
            } else {
                if (layerRegPaths == null) return null;
                size = BitmapLoader.getFitBoundsWithPack(PhotoPath.create(layerRegPaths.elementAt(0)),
                        PipEffectStore.getKey4(pipCookies.getId()), 0, width);
            }
            resultRect = new RectF(0, 0, size[0], size[1]);

            m.reset();

            // In free mode a portrait input maps its own full size onto itself, leaving the layer
            // at the top-left at its fitted size. Otherwise the layer size is fitted and centered;
            // e.g. layer 1200x600 in a 1200x800 input gives (0, 100, 1200, 700).
            if (pipCookies.isFrontImageMoveAllowed() || !pipCookies.isAdjustFrontImageSizeMode()) {
                if (height > width) {
                    // если картинка вытянута по вертикали, вписываем в размеры изображения
                    layerBounds.set(0, 0, width, height);
                } else {
                    layerBounds.set(0, 0, resultRect.width(), resultRect.height());
                }
            } else {
                layerBounds.set(0, 0, resultRect.width(), resultRect.height());
            }

            targetBounds.set(0, 0, width, height);

            m.setRectToRect(layerBounds, targetBounds, Matrix.ScaleToFit.CENTER);

            m.mapRect(resultRect);
        }
        return resultRect;
    }

    //границы передней фотки (лэйаута)
    private RectF computeFrontRect(final int width, final int height) {
        // Writes the shared minSide from the given size as a side effect.
        minSide = Math.min(width, height);

        final RectF frontRect = new RectF();

        // In free mode the rect comes from the cookie fractions times minSide; in adjust mode it
        // covers the whole given size.
        if (pipCookies.isFrontImageMoveAllowed() || !pipCookies.isAdjustFrontImageSizeMode()) {
            final float frontImageOffsetX = pipCookies.getFrontImageOffsetX();
            final float frontImageOffsetY = pipCookies.getFrontImageOffsetY();
            final float frontWidth = pipCookies.getFrontImageWidth();
            final float frontHeight = pipCookies.getFrontImageHeight();

            final float x = frontImageOffsetX * minSide;
            final float y = frontImageOffsetY * minSide;

            frontRect.set(x, y, x + frontWidth * minSide, y + frontHeight * minSide);
        } else {
            frontRect.set(0, 0, width, height);
        }

        return frontRect;
    }

    /**
     * Picks the canvas size and sets minSide. Free mode uses bmpWidth by bmpHeight, the
     * background's size. Adjust mode fits the first layer to the input's shorter side, then halves
     * it while both halves still exceed the background size. Throws when the layer list is empty
     * or the fitted size has a zero side.
     */
    private Pair<Integer, Integer> computeBitmapSize() {
        Pair<Integer, Integer> res = null;

        if (pipCookies.isFrontImageMoveAllowed() || !pipCookies.isAdjustFrontImageSizeMode()) {
            minSide = Math.min(bmpWidth, bmpHeight);
            res = Pair.create(bmpWidth, bmpHeight);
        } else {
            int[] size;

            minSide = Math.min(width, height);

            List<String> resPaths = pipCookies.getLayerResPaths();
            if (resPaths.size() == 0) {
                throw new IllegalArgumentException("LayerResPaths is empty");
            }
            size = BitmapLoader.getFitBoundsWithPack(PhotoPath.create(resPaths.get(0)), PipEffectStore.getKey4(pipCookies.getId()), pipCookies.getLayerResId(0), minSide);
            // A zero side is logged together with whether the file exists, and the listener gets
            // the current pixels. The exception then reaches run, which also calls onError.
            if (size[0] == 0 || size[1] == 0) {
                String maskFile = resPaths.get(0);
                boolean exists = new File(maskFile).exists();
                IllegalArgumentException exception = new IllegalArgumentException("Some problems with Mask");
                String args = "width %s, height %s, path %s (%s), id %s";
                String pathNotExist = "NOT EXISTS!";
                Logger2.logException(exception, args, size[0], size[1], resPaths.get(0), exists ? "exists" : pathNotExist, pipCookies.getLayerResId(0));
                if (listener != null) {
                    listener.onPixelsReady(resultPixels, width, height); //to clean progressDialog
                }
                throw new IllegalArgumentException("Can't load Mask. File " + maskFile + " " + (exists ? "exists" : pathNotExist));
            }

            // Halving starts only when the layer is at least twice the background on both axes;
            // e.g. 4000x3000 over 900x700 gives RATE 4.29, halving gives 2000x1500 then 1000x750,
            // and stops because 500 is not above 900.
            float RATE = Math.min((float) size[0] / bmpWidth, (float) size[1] / bmpHeight);
            if (RATE >= 2) {
                while (size[0] / 2f > bmpWidth && size[1] / 2f > bmpHeight) {
                    size[0] = (int) (size[0] / 2f);
                    size[1] = (int) (size[1] / 2f);
                }
            }

            res = Pair.create(size[0], size[1]);
        }
        return res;
    }

    /**
     * @return mask transform for each PathShape in BrushLayer, by area index
     */
    private Map<Integer, MaskTransform> getAreaOverrides() {
        // Reloads the SVG and keys each mask transform that has a matrix by the number of path
        // shapes before it, as buildAreas does, so key n belongs to area n. Returns an empty map
        // when the SVG does not load.
        int maskId = pipCookies.getMaskId();
        String path = pipCookies.getMaskPath();
        SvgDocument svgInfo = SvgLoader.load(AppCore.getAppContext(), path, null, maskId);
        if (svgInfo == null) {
            return Collections.emptyMap();
        }

        ShapeBrush shapeBrush = svgInfo.getBrush();
        Map<Integer, MaskTransform> maskTransformMap = new LinkedHashMap<>();

        int stickerViewIndex = 0;
        for (BrushLayer layer : shapeBrush.getLayers()) {
            if (layer.getShape() instanceof MaskTransform) {
                MaskTransform maskTransform = (MaskTransform) layer.getShape();
                if (maskTransform.getMatrix() != null) {
                    maskTransformMap.put(stickerViewIndex, maskTransform);
                }
            }
            if (layer.getShape() instanceof PathShape2) {
                stickerViewIndex++;
            }
        }

        return maskTransformMap;
    }

    @Override
    public void run() {
        // Any Throwable, errors included, is logged and passed to onError; nothing is rethrown.
        try {
            applyPipEffect();
        } catch (Throwable e) {
            Logger2.logError(e, "::::ERROR: ");
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
