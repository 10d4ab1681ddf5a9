/*
 * Composites smart effects onto the working image. For each SVG cookie it loads the effect's
 * miniature, optionally cuts it with a drawn mask, and blends its layers onto the photo.
 * processMasks works on a bitmap copy of the pixels and writes the result back into the same
 * array, and run reports that array to the listener. The static helpers build a layer bundle, draw
 * it, and compute the inverse matrix from miniature coordinates into segmentation space, and they
 * need no task instance.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.SmartEffectCookies;
import com.ixlevia.telmelix.data.SmartEffectMiniature;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.CookieBundle;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.data.cookies.SegmentationCookies;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BlendModeParser;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.visual.components.SmartEffectsView;

import app.effects.SmartEffectStore;
import logging.Logger2;
import app.overlay.EffectTransformUtils;
import collections.SegmentationAlgorithm;

import java.util.Vector;

public class SmartEffectAlgorithm extends ImagePixelTask {
    private final SmartEffectCookies smartCookies;

    public SmartEffectAlgorithm(int[] pixels, PixelTaskListener listener, int w, int h, Object cookies) {
        super(pixels, listener, w, h);
        this.smartCookies = (SmartEffectCookies) cookies;
    }

    /**
     * Draws onto photoBitmap in place, using the miniature as every layer's bitmap and both
     * bitmaps' sizes for the ratios.
     */
    public static void drawSvgLayer(Bitmap photoBitmap, Bitmap miniatureBitmap, SvgCookies svgCookies) {
        CookieBundle bundle = buildLayerCookie(svgCookies, miniatureBitmap, photoBitmap.getWidth(), photoBitmap.getHeight(), miniatureBitmap.getWidth(), miniatureBitmap.getHeight());
        applyLayers(photoBitmap, bundle);
    }

    /**
     * Any Exception while drawing is swallowed, so dst keeps whatever was drawn before the
     * failure. Errors still propagate.
     */
    public static void applyLayers(Bitmap dst, CookieBundle cookie) {
        try {
            Canvas canvas = new Canvas(dst);
            SmartEffectsView.drawEffectLayer(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), cookie);
        } catch (Exception ignore) {
        }
    }

    /**
     * Возвращает обратную матрицу для матрицы трансформации маски.
     *
     * @param relativeTopLayerRect RectF слоя
     * @param rotation             Угол поворота маски
     * @param bitmapWidth          Ширина битмапы
     * @param bitmapHeight         Высота битмапы
     * @return Обратная матрица
     */
    public static Matrix computeInverseMatrix(RectF relativeTopLayerRect, float rotation, int bitmapWidth, int bitmapHeight) {
        // Fits the bitmap inside the rect while keeping its aspect. A 400x300 rect over a 200x100
        // bitmap gives min(2, 3) = 2.
        float relativeScale = Math.min(relativeTopLayerRect.width() / bitmapWidth, relativeTopLayerRect.height() / bitmapHeight);

        Matrix m = new Matrix();

        // Поворот и масштаб вокруг центра битмапы
        final float pivotX = bitmapWidth / 2f;
        final float pivotY = bitmapHeight / 2f;

        // preRotate and preScale followed by postTranslate mean that a point is scaled, then
        // rotated about the bitmap centre, then moved so the centre lands on the rect's centre.
        m.preRotate(rotation, pivotX, pivotY);
        m.preScale(relativeScale, relativeScale, pivotX, pivotY);
        m.postTranslate(relativeTopLayerRect.centerX() - pivotX, relativeTopLayerRect.centerY() - pivotY);

        // Инвертируем
        Matrix inverse = new Matrix();
        // When m cannot be inverted, for example with a zero-size rect, invert returns false and
        // inverse stays the identity.
        m.invert(inverse);
        return inverse;
    }

    /**
     * Mask bitmaps start fully white before the history is rendered into them.
     */
    private Bitmap allocBitmap(int width, int height) {
        Bitmap result = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.WHITE);
        return result;
    }

    /**
     * Adds one layer per file name, all sharing the miniature, each with a blend mode parsed from
     * its name. When the cookie is rotated, the photo's width and height swap roles. For example,
     * a 500x1000 miniature on a 2000x1000 photo gives ratios 500/1000 and 1000/2000.
     */
    private static CookieBundle buildLayerCookie(SvgCookies svgCookies, Bitmap miniatureBitmap, int photoWidth, int photoHeight, int miniatureWidth, int miniatureHeight) {
        CookieBundle cb = new CookieBundle(0, "", "");
        cb.svgCookies = svgCookies;

        String[] fileNames = svgCookies.getFileNames();
        for (String fileName : fileNames) {
            cb.addLayer(new CookieBundle.Layer(miniatureBitmap, BlendModeParser.parseMode(fileName)));
        }

        cb.pictureScaleX = 1;
        cb.pictureScaleY = 1;

        if (!svgCookies.isRotateRight && !svgCookies.isRotateLeft) {
            cb.widthRatio = (float) miniatureWidth / photoWidth;
            cb.heightRatio = (float) miniatureHeight / photoHeight;
        } else {
            cb.widthRatio = (float) miniatureWidth / photoHeight;
            cb.heightRatio = (float) miniatureHeight / photoWidth;
        }

        EffectTransformUtils.prepare(cb);
        return cb;
    }

    /**
     * Returns null when the store has no miniature for the id. Otherwise it decodes the pack file
     * at the task's width and also passes the previous miniature to the loader.
     */
    private Bitmap loadMiniature(int effectId, Bitmap miniatureBitmap) {
        SmartEffectMiniature miniature = (SmartEffectMiniature) SmartEffectStore.getInstance().getItem(effectId);
        if (miniature != null) {
            final PhotoPath photoPath = PhotoPath.create(SmartEffectStore.getInstance().getPackFilePath(PSApplication.getContext(), effectId), null);
            PackKey key = SmartEffectStore.getKey6(effectId);
            return BitmapLoader.loadScaledBitmapWithPack(
                    photoPath, 0, width, miniatureBitmap, key);
        }
        return null;
    }

    private void processMasks() throws Throwable {
        // The final getPixels writes back into sourcePixels, so the array keeps its width×height
        // length.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resultBitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);
        Matrix m = new Matrix();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the miniature's pixels only where the mask has alpha, and scales their
        // alpha by the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap miniatureBitmap = null;
        Bitmap maskBitmap = null;

        try {
            for (SvgCookies svgCookies : smartCookies.getSvgCookies()) {
                // SVG cookies without a miniature are skipped. The variable keeps the last loaded
                // miniature so that it can be freed at the end.
                Bitmap loadedMiniature = loadMiniature(svgCookies.getId(), miniatureBitmap);
                if (loadedMiniature == null) {
                    continue;
                }
                miniatureBitmap = loadedMiniature;

                // Gives the miniature an alpha channel, so the DST_IN draw can make parts of it
                // transparent.
                miniatureBitmap.setHasAlpha(true);

                CookieBundle cBundle = buildLayerCookie(svgCookies, miniatureBitmap, width, height, miniatureBitmap.getWidth(), miniatureBitmap.getHeight());

                // The mask is drawn into the miniature itself, which is the bitmap that the
                // bundle's layers reference.
                Canvas maskCanvas = new Canvas(miniatureBitmap);
                MaskAlgorithmCookie maskAlgorithmCookie = svgCookies.getMaskAlgorithmCookie();

                RectF relativeTopLayerRect = null;
                RectF photoRect = null;
                RectF relativePhotoRect = null;

                if (maskAlgorithmCookie != null) {
                    // Маска накладывается, если она не первая по умолчанию или в истории больше одной операции
                    int undoHistorySize = maskAlgorithmCookie.getUndoHistory().size();
                    if (maskAlgorithmCookie.getMaskId() != 1 || undoHistorySize > 1) {
                        float scale = maskAlgorithmCookie.getScale();
                        // Offsets are fractions of the miniature's size, so 0.1 on a 500-wide
                        // miniature moves the mask 50 pixels.
                        float offX = maskAlgorithmCookie.getOffsetX() * miniatureBitmap.getWidth();
                        float offY = maskAlgorithmCookie.getOffsetY() * miniatureBitmap.getHeight();

                        Vector<ColorSplashPath> undoHistory = maskAlgorithmCookie.getUndoHistory();

                        // Frees the previous cookie's mask before allocating one sized to this
                        // miniature.
                        HackBitmapFactory.free(maskBitmap);
                        maskBitmap = allocBitmap(miniatureBitmap.getWidth(), miniatureBitmap.getHeight());

                        // Проверяем, содержит ли история SegmentationTask
                        if (SegmentationAlgorithm.containsSegmentationTask(undoHistory) && maskAlgorithmCookie.getSegmentationCookies() != null) {
                            photoRect = new RectF();
                            EffectTransformUtils.computeBounds(cBundle, width, height, photoRect);

                            // Преобразуем относительную фотографию в реальные координаты исходного изображения
                            SegmentationCookies segmentationCookie = maskAlgorithmCookie.getSegmentationCookies();
                            relativePhotoRect = new RectF(segmentationCookie.getRelativePhotoRect());
                            // The stored rect holds fractions of the photo, so a left of 0.1 on a
                            // 2000-wide photo becomes 200.
                            relativePhotoRect.left *= width;
                            relativePhotoRect.top *= height;
                            relativePhotoRect.right *= width;
                            relativePhotoRect.bottom *= height;

                            // Divides by the smaller fill fraction. A 1000x600 rect on a 2000x1000
                            // photo gives min(0.5, 0.6) = 0.5, so it becomes 2000x1200 and its
                            // left of 200 becomes 400.
                            float scaleRelative = Math.min(relativePhotoRect.width() / width, relativePhotoRect.height() / height);
                            relativePhotoRect.left /= scaleRelative;
                            relativePhotoRect.top /= scaleRelative;
                            relativePhotoRect.right /= scaleRelative;
                            relativePhotoRect.bottom /= scaleRelative;

                            // Вычисляем rect слоя из сохраненных относительных параметров
                            relativeTopLayerRect = new RectF();
                            EffectTransformUtils.computeLayerRect(segmentationCookie.getRelativeTopLayerLeft(),
								segmentationCookie.getRelativeTopLayerTop(),
								segmentationCookie.getRelativeTopLayerScaleX(),
								segmentationCookie.getRelativeTopLayerScaleY(),
								cBundle.widthRatio, cBundle.heightRatio, width, height,
								relativeTopLayerRect);

                            // Обратная трансформация: mask bitmap превью → реальные пиксели сегментации
                            Matrix inverse = computeInverseMatrix(relativeTopLayerRect,
								segmentationCookie.getTopLayerRotation(),
								miniatureBitmap.getWidth(), miniatureBitmap.getHeight());
                            // Добавляем сдвиг на (-relativePhotoRect.left, -relativePhotoRect.top)
                            inverse.preTranslate(-relativePhotoRect.left, -relativePhotoRect.top);

                            // Renders the undo history into maskBitmap, sampling the source pixels
                            // through the combined matrix.
                            MaskRenderer.renderHistoryToMask(sourcePixels, width, height, inverse, relativePhotoRect, maskBitmap, undoHistory, null, true, true, true, false);
                        } else {
                            // Маска применяется напрямую к мини-битмапу
                            MaskRenderer.renderHistory(maskBitmap, undoHistory, null, true, true, true, false);
                        }

                        // The matrix is shared across loop passes, so it is reset first.
                        m.reset();
                        // Отражение и масштаб маски
                        float scaleX = maskAlgorithmCookie.isFlipH() ? -1 : 1;
                        float scaleY = maskAlgorithmCookie.isFlipV() ? -1 : 1;
                        // Flips about the mask's centre and then scales about the origin. With
                        // scale 0.5, a 400-wide mask covers 200 pixels starting at the offset.
                        m.preScale(scaleX, scaleY, maskBitmap.getWidth() >> 1, maskBitmap.getHeight() >> 1);
                        m.postScale(scale, scale);
                        // save and restore keep the offset limited to this draw.
                        maskCanvas.save();
                        maskCanvas.translate(offX, offY);
                        maskCanvas.drawBitmap(maskBitmap, m, paint);
                        maskCanvas.restore();
                    }
                }

                // Every loaded cookie is blended, masked or not, so later cookies are drawn over
                // earlier ones.
                applyLayers(resultBitmap, cBundle);
            }

            resultBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);

        } finally {
            // Runs even when an error is thrown, freeing the last miniature, the mask and the
            // working bitmap.
            HackBitmapFactory.free(miniatureBitmap);
            HackBitmapFactory.free(maskBitmap);
            HackBitmapFactory.free(resultBitmap);
        }
    }

    @Override
    public void run() {
        try {
            processMasks();
            if (listener != null) {
                // The listener receives the same array that processMasks updated in place.
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable e) {
            // The error is logged and then forwarded to the listener.
            Logger2.log(e);
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
