/*
 * Renders a frame onto an image's ARGB pixel array as a background pixel task and hands the result
 * to a PixelTaskListener. run picks one of two paths. When the frame cookies carry id -1 or an
 * isFrame899 id, a frame bitmap is built from the cookies' textures, colours, scales and corner
 * radius and laid over the picture. Otherwise the frame builder chosen in the constructor draws
 * the frame. Either path may first crop the picture to a PIP area and then apply the PIP scale,
 * rotation and offset, while the inherited sourcePixels, width and height are read and replaced
 * along the way. Results arrive through onPixelsReady, and any Throwable arrives through onError.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PhotoPath;

import app.effects.FrameIdTable;

import app.gradient2.GradientInfo;
import app.gradient2.GradientRenderer;
import app.gradient2.GradientStop;

public class PipFrameRenderer extends ImagePixelTask {
    /**
     * Null unless passed to the cookie constructor or to setFrameCookies; getPipCookies and
     * getPipArea treat null as no PIP settings.
     */
    private FrameCookies frameCookies;
    /**
     * When not null, receives the final width and height at the end of renderPixels.
     */
    private final EditableImage layoutSize;
    /**
     * Set only by the frame-id constructor; renderPixels draws through it.
     */
    private FrameBuilder2 frameBuilder;
    private int frameId;
    /**
     * When true, renderPixels leaves a copy of the input pixels in resultPixels while sourcePixels
     * receives the framed image.
     */
    private boolean keepOriginal;

    /**
     * Same as the full frame-id constructor with keepOriginal set to false.
     */
    public PipFrameRenderer(int[] rgbData, int width, int height, int frameId, EditableImage layoutSize, PixelTaskListener listener) {
        this(rgbData, width, height, frameId, false, layoutSize, listener);
    }

    /**
     * The builder is chosen in this order: a frame made of child frames, then narrow layout for
     * the current orientation (landscape when width >= height), then PIP, SVG or plain frames.
     * Special frames or layouts get the alternate SVG builder.
     */
    public PipFrameRenderer(int[] rgbData, int width, int height, int frameId, boolean keepOriginal, EditableImage layoutSize, PixelTaskListener listener) {
        super(rgbData, listener, width, height);
        this.frameId = frameId;
        this.layoutSize = layoutSize;
        this.keepOriginal = keepOriginal;
        // sharedRect is static on FrameBuilder2, so it is emptied for every new renderer before
        // any builder can read it.
        FrameBuilder2.sharedRect.setEmpty();

        if (FrameIdTable.getInstance().isFrameInstalled(frameId)) {
            frameBuilder = new PrimaryFrameBuilder();
        } else if (FrameIdTable.getInstance().isRestrictedForOrientation(frameId, width >= height)) {
            frameBuilder = new NarrowFrameBuilder(true);
        } else if (!FrameIdTable.isSpecialFrameId(frameId) && !FrameIdTable.isSpecialLayout(frameId)) {
            if (FrameIdTable.isPolFrameId(frameId)) {
                frameBuilder = new PipFrameBuilder();
            } else if (FrameIdTable.isRange2601(frameId)) {
                frameBuilder = new SvgFrameBuilder();
            } else {
                frameBuilder = new FrameBuilder();
            }
        } else {
            frameBuilder = new SvgFrameBuilderAlt();
        }
    }

    /**
     * Leaves frameBuilder null, frameId 0 and keepOriginal false; these cookies decide the path
     * taken in run.
     */
    public PipFrameRenderer(int[] rgbData, int width, int height, FrameCookies frameCookies, EditableImage layoutSize, PixelTaskListener listener) {
        super(rgbData, listener, width, height);
        this.frameCookies = frameCookies;
        this.layoutSize = layoutSize;
    }

    /**
     * Draws the frame with the chosen builder. Pol frames filter the pixels in place, and
     * range1041 frames run a PIP effect that may resize the image. All other frames are drawn
     * through a bitmap, optionally on a separate overlay layer.
     */
    private void renderPixels() {
        // Without input pixels, the builder renders onto a placeholder bitmap and the listener is
        // told of an empty 0 by 0 result.
        if (sourcePixels == null) {
            frameBuilder.render(frameId, BitmapUtils2.createPlaceholder(PSApplication.getInstance().getContext()), null, listener, frameCookies);
            listener.onPixelsReady(null, 0, 0);
            return;
        }

        final PIPEffectCookies pipCookies = getPipCookies();
        final boolean hasPipTransform = hasPipTransform();

        if (FrameIdTable.isPolFrameId(frameId)) {
            // The copy is taken before the PIP steps below overwrite sourcePixels.
            if (keepOriginal) {
                resultPixels = new int[sourcePixels.length];
                System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
            }

            Bitmap bitmap = null;
            // With PIP cookies, the picture becomes the cropped PIP bitmap. If a transform is set,
            // sourcePixels are cleared to transparent instead, so the filter draws the frame alone
            // and drawPip then lays it over the bitmap.
            if (pipCookies != null) {
                bitmap = createPipBitmap(pipCookies);
                if (hasPipTransform) {
                    final Bitmap emptyBitmap = createEmptyBitmap();
                    emptyBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
                } else {
                    bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
                }
            }
            ((PipFrameBuilder)frameBuilder).filterPixels(frameId, sourcePixels, width, height, null);
            // hasPipTransform is true only with non-null cookies, so bitmap was set above. drawPip
            // draws the filtered frame pixels with the transform onto it before they are read
            // back.
            if (hasPipTransform) {
                drawPip(bitmap, null, pipCookies);
                bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
            }
        } else {
            Bitmap bmp;
            if (FrameIdTable.isRange1041(frameId)) {
                // The frames of range1041 hold no images: each is a PIP effect run on the pixels.
                // runPipEffect may change the image size. The new size comes back through dim and
                // replaces width and height, which later go to layoutSize and the listener.
                int[] dim = new int[] {width, height};
                sourcePixels = ((FrameBuilder) frameBuilder).runPipEffect(sourcePixels, frameId, dim);
                width = dim[0];
                height = dim[1];
            } else {
                // The builder draws onto a bitmap: the cropped PIP bitmap when cookies exist,
                // otherwise a copy of the raw pixels.
                if (pipCookies != null) {
                    bmp = createPipBitmap(pipCookies);
                } else {
                    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bmp.setPixels(sourcePixels, 0, width, 0, 0, width, height);
                }

                // hackBitmap is paired with HackBitmapFactory.free once the pixels are read back
                // below.
                HackBitmapFactory.hackBitmap(bmp);
                // Without keepOriginal, the input array is dropped here; a new one sized from the
                // bitmap is allocated after drawing.
                if (!keepOriginal) {
                    sourcePixels = null;
                }

                // The frame is drawn on a separate layer when the picture has to be transformed under it
                final boolean needsFrameOverlay = hasPipTransform || FrameIdTable.needsFrameOverlay(frameId);
                Bitmap overlay = null;
                if (needsFrameOverlay) {
                    overlay = createEmptyBitmap();
                }

                // The builder renders onto the empty overlay when one is needed, otherwise
                // straight onto the picture.
                frameBuilder.render(frameId, needsFrameOverlay ? overlay : bmp, null, listener, frameCookies);
                if (needsFrameOverlay) {
                    // Draws the frame layer onto the picture through the PIP matrix; with no
                    // cookies the matrix stays identity.
                    drawPip(bmp, overlay, pipCookies);
                }

                // sourcePixels ends up holding the framed image; with keepOriginal, resultPixels
                // gets the input copied first.
                if (!keepOriginal) {
                    sourcePixels = new int[bmp.getWidth() * bmp.getHeight()];
                } else {
                    resultPixels = new int[bmp.getWidth() * bmp.getHeight()];
                    System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
                }

                bmp.getPixels(sourcePixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                HackBitmapFactory.free(bmp);
            }
        }

        // Only the range1041 branch can change width and height, so elsewhere this writes the
        // input size.
        if (layoutSize != null) {
            layoutSize.setWidth(width);
            layoutSize.setHeight(height);
        }

        if (listener != null) {
            listener.onPixelsReady(sourcePixels,  width, height);
        }
    }

    /**
     * Used for cookie-built frames: the frame bitmap, with its transparent window, is drawn over
     * the picture and moved by the PIP transform only when one is set. frameCookies is never null
     * here, because run checks it.
     */
    private void renderWithFrameOverlay() {
        final Bitmap frameBitmap = createFrameBitmap();
        final PIPEffectCookies pipCookies = getPipCookies();
        final boolean hasPipTransform = hasPipTransform();

        Bitmap bitmap;
        // A PIP area exists only when its scale exceeds 1.005, and then the cookies are non-null,
        // so the picture is cropped; otherwise it is the raw pixels.
        if (getPipArea() != null) {
            bitmap = createPipBitmap(pipCookies);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);
        }

        drawPip(bitmap, frameBitmap, hasPipTransform ? pipCookies : null);
        // The composed image is read back into sourcePixels, whose size matches width by height.
        bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);

        if (listener != null) {
            listener.onPixelsReady(sourcePixels, width, height);
        }
    }

    /**
     * Builds the PIP matrix and draws either the overlay bitmap or the current sourcePixels onto
     * target.
     */
    private void drawPip(Bitmap target, Bitmap overlay, PIPEffectCookies pipCookies) {
        final Canvas c = new Canvas(target);
        final RectF rect = new RectF(0, 0, target.getWidth(), target.getHeight());

        final Matrix m = new Matrix();
        if (pipCookies != null) {
            // preScale followed by preRotate means a point is rotated first and then scaled, both
            // about the centre.
            m.preScale(pipCookies.getPIPScale(), pipCookies.getPIPScale(), rect.centerX(), rect.centerY());
            m.preRotate(pipCookies.getAngle(), rect.centerX(), rect.centerY());
            // Offsets are fractions of the shorter side: an offset of 0.1 on an 800 by 600 image
            // moves the picture 60 pixels.
            float size = (float) Math.min(target.getWidth(), target.getHeight());
            m.postTranslate(pipCookies.getFrontImageOffsetX() * size, pipCookies.getFrontImageOffsetY() * size);
        }

        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (overlay != null) {
            c.drawBitmap(overlay, m, paint);
        } else {
            c.setMatrix(m);
            // The pixel array is read with the width and height fields, so it must still hold
            // width times height values.
            c.drawBitmap(sourcePixels, 0, width, 0, 0, width, height, true, paint);
        }
    }

    /**
     * Crops the picture to the first PIP area. The SVG shape's bounds are mapped to image pixels,
     * and the source is scaled and shifted so the area's source rectangle starts at the shape's
     * top left.
     */
    private void drawPipArea(Canvas c, PIPEffectCookies pipCookies, Paint paint) {
        // firstElement throws on an empty list; a null first area draws the pixels untransformed.
        PIPEffectCookies.PIPArea area = pipCookies.getPIPAreas().firstElement();
        if (area != null) {
            c.save();
            // Converts SVG units to pixels: a 1000 pixel image with svgWidth 500 gives 2. A zero
            // SVG size gives infinity, which is replaced by 1.
            float svgWidthCoef = (float) width / pipCookies.getSvgWidth();
            float svgHeightCoef = (float) height / pipCookies.getSvgHeight();

            if (Float.isInfinite(svgWidthCoef)) {
                svgWidthCoef = 1.0f;
            }

            if (Float.isInfinite(svgHeightCoef)) {
                svgHeightCoef = 1.0f;
            }

            Matrix m = new Matrix();
            m.preScale(svgWidthCoef, svgHeightCoef);
            RectF pathScaledRectF = new RectF();
            // With no shape, a rectangle covering the whole SVG is built and stored on the area,
            // so later calls reuse it.
            if (area.path == null) {
                RectF r = new RectF(0, 0, pipCookies.getSvgWidth(), pipCookies.getSvgHeight());
                area.path = new Path();
                area.path.addRect(r, Path.Direction.CW);
                area.path.close();
            }

            Path pathScaled = new Path(area.path);
            pathScaled.transform(m);
            pathScaled.computeBounds(pathScaledRectF, true);
            // Example: shape bounds of 500 by 400 in a 1000 by 800 image give minScale 0.5, and an
            // area scale of 2 then yields 1.
            float minScale = Math.max(pathScaledRectF.width() / width, pathScaledRectF.height() / height);
            float scale = minScale * area.scale;
            float mpipRectLeft = area.srcRectLeft * width;
            float mpipRectTop = area.srcRectTop * height;
            c.scale(scale, scale);
            // The translate is in scaled units, so dividing the bounds by scale puts the source
            // point (srcRectLeft times width, srcRectTop times height) exactly at the bounds' top
            // left.
            c.translate(-1 * mpipRectLeft + pathScaledRectF.left / scale, -1 * mpipRectTop + pathScaledRectF.top / scale);
        }

        c.drawBitmap(sourcePixels, 0, width, 0, 0, width, height, true, paint);
        // This restore is paired with the save taken above.
        if (area != null) {
            c.restore();
        }
    }

    /**
     * Returns the first PIP area only when its scale exceeds 1.005, so areas at about natural size
     * count as no crop.
     */
    private PIPEffectCookies.PIPArea getPipArea() {
        if (frameCookies != null) {
            PIPEffectCookies pipCookies = frameCookies.getPipEffectCookies();
            if (pipCookies != null) {
                PIPEffectCookies.PIPArea area = pipCookies.getPIPAreas().firstElement();
                if (Float.compare(area.scale, 1.005f) > 0) {
                    return area;
                }
            }
        }

        return null;
    }

    private PIPEffectCookies getPipCookies() {
        if (frameCookies != null) {
            return frameCookies.getPipEffectCookies();
        }

        return null;
    }

    /**
     * The tile keeps the size it had on the preview: a 400 by 300 preview and a 1200 by 800 image
     * give max(3, 2.67) = 3. Without cookies or a positive preview size, the tile is unscaled.
     */
    private Shader createTileShader(Bitmap bitmap) {
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        if (frameCookies != null) {
            float frameWidth = frameCookies.getPreviewWidth();
            float frameHeight = frameCookies.getPreviewHeight();
            if (frameWidth > 0 && frameHeight > 0) {
                float sx = (float) width / frameWidth;
                float sy = (float) height / frameHeight;
                float s = Math.max(sx, sy);
                Matrix m = new Matrix();
                m.setScale(s, s);
                shader.setLocalMatrix(m);
            }
        }

        return shader;
    }

    private Bitmap createEmptyBitmap() {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * Paints the whole bitmap with the outer fill, then paints the inner fill clipped to
     * innerFramePath, then clears the inside of outerFramePath to transparent so the picture shows
     * through. Both paths are insets by a distance taken from width only and applied on all four
     * sides.
     */
    private Bitmap createFrameBitmap() {
        float centeredDx = (float) (width >> 1);
        float centeredDy = (float) (height >> 1);
        final float innerFrameCoeff = frameCookies.getOuterScale();
        final float outerFrameCoeff = frameCookies.getInnerScale();

        final int outerFrameTextureId = frameCookies.getOuterTextureId();
        final int innerFrameTextureId = frameCookies.getInnerTextureId();
        // Corner radius in pixels, shared by both paths: 0.05 on a 1000 pixel width gives 50.
        int rx = (int) (frameCookies.getCornerRadiusCoef() * width);

        final Paint frameTexturePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        frameTexturePaint.setStyle(Paint.Style.FILL);

        // Clears the area inside the frame
        Paint paint2 = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Matrix innerFrameMatrix = new Matrix();
        innerFrameMatrix.setScale(outerFrameCoeff, outerFrameCoeff, centeredDx, centeredDy);
        final RectF frameRect = new RectF(0, 0, width, height);

        final Path innerFramePath = new Path();
        final Path outerFramePath = new Path();

        // Example at width 1000 and height 800 with outerFrameCoeff 0.9: delta 100 gives an
        // innerFramePath rect of (100, 100, 900, 700).
        float scale = outerFrameCoeff;
        float scaledWidth = frameRect.width() * scale;
        float delta = frameRect.width() - scaledWidth;
        frameRect.set(frameRect.left + delta, frameRect.top + delta, frameRect.right - delta, frameRect.bottom - delta);
        innerFramePath.addRoundRect(frameRect, rx, rx, Path.Direction.CW);

        frameRect.set(0, 0, width, height);
        // With innerFrameCoeff also 0.9, scaledWidth 810 and delta 190 give (190, 190, 810, 610),
        // which lies inside the first path.
        scaledWidth = frameRect.width() * outerFrameCoeff * innerFrameCoeff;
        delta = frameRect.width() - scaledWidth;
        frameRect.set(frameRect.left + delta, frameRect.top + delta, frameRect.right - delta, frameRect.bottom - delta);
        outerFramePath.addRoundRect(frameRect, rx, rx, Path.Direction.CW);

        frameRect.set(0, 0, width, height);
        final Bitmap bitmap = createEmptyBitmap();
        final Canvas c = new Canvas(bitmap);

        // The opacity from the cookies applies to the texture drawn next.
        frameTexturePaint.setAlpha(frameCookies.getOpacity());
        // -1 means no outer texture; the frame is filled with the outer colour instead.
        if (outerFrameTextureId != -1) {
            Bitmap frameBitmap;
            // Photo-based ids are decoded against max(width, height); only user-range photos are
            // turned by their EXIF rotation.
            if (TextureRepository.isUserRange(outerFrameTextureId) || TextureRepository.isSourceId(outerFrameTextureId) || TextureRepository.isCustomId(outerFrameTextureId)) {
                final int maxFrameSize = Math.max(width, height);
                int rotateAngle = 0;
                PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(outerFrameTextureId);
                frameBitmap = null;
                if (photoPath != null) {
                    frameBitmap = BitmapLoader.decodeScaled(photoPath, TextureRepository.getInstance().getPackKey(outerFrameTextureId), maxFrameSize);
                    if (TextureRepository.isUserRange(outerFrameTextureId)) {
                        rotateAngle = ExifUtils.getRotationDegrees(photoPath);
                    }
                }

                if (frameBitmap != null) {
                    final int bw, bh;
                    // A 90 or 270 degree turn swaps the drawn sides, so a 600 by 900 photo covers
                    // the frame as 900 by 600.
                    if (rotateAngle == 90 || rotateAngle == 270) {
                        bw = frameBitmap.getHeight();
                        bh = frameBitmap.getWidth();
                    } else {
                        bw = frameBitmap.getWidth();
                        bh = frameBitmap.getHeight();
                    }

                    // Cover scale: a 500 by 500 texture on a 1000 by 800 frame gives max(2, 1.6) =
                    // 2, leaving no gap.
                    final float scaleTexture = Math.max((float) width / bw, (float) height / bh);
                    final int halfBitmapWidth = frameBitmap.getWidth() >> 1;
                    final int halfBitmapHeight = frameBitmap.getHeight() >> 1;

                    // Centers the texture on the frame and scales it to cover the whole frame
                    c.save();
                    c.translate(centeredDx - halfBitmapWidth, centeredDy - halfBitmapHeight);
                    c.scale(scaleTexture, scaleTexture, halfBitmapWidth, halfBitmapHeight);
                    // Rotation pivots at the bitmap centre, which the translate has placed on the
                    // frame centre.
                    if (rotateAngle != 0) {
                        c.rotate(rotateAngle, halfBitmapWidth, halfBitmapHeight);
                    }

                    c.drawBitmap(frameBitmap, 0, 0, frameTexturePaint);
                    c.restore();
                }
            } else if (GradientManager.isGradientId(outerFrameTextureId)) {
                // Gradient ids fill the whole bitmap with a shader built from the gradient's
                // colours and default angle.
                final GradientInfo info = GradientManager.getInstance().getGradientTexture(outerFrameTextureId).getGradient();
                GradientStop[] colorArray = info.getColors();
                final double angle = info.getDefaultAngle();
                final Shader shader = GradientRenderer.createGradientShader(width, height, angle, colorArray);
                frameTexturePaint.setShader(shader);
                c.drawRect(frameRect, frameTexturePaint);
                frameTexturePaint.setShader(null);
            } else {
                // Other ids tile a bitmap through createTileShader; if no bitmap is found, the
                // rect is filled with the paint's plain colour.
                frameBitmap = TextureRepository.getInstance().getBitmap(outerFrameTextureId, Math.min(width, height), Math.max(width, height));

                if (frameBitmap != null) {
                    final Shader shader = createTileShader(frameBitmap);
                    frameTexturePaint.setShader(shader);
                }

                c.drawRect(frameRect, frameTexturePaint);
                frameTexturePaint.setShader(null);
            }
        } else {
            frameTexturePaint.setColor(frameCookies.getOuterColor());
            frameTexturePaint.setAlpha(frameCookies.getOpacity());
            c.drawRect(frameRect, frameTexturePaint);
        }

        // A zero inner colour with no inner texture skips the inner layer entirely.
        if (innerFrameTextureId != -1 || (frameCookies.getInnerColor() != 0)) {
            c.save();
            // The clip limits the inner fill to innerFramePath; the restore below removes it.
            c.clipPath(innerFramePath);
            frameTexturePaint.setAlpha(255);
            frameTexturePaint.setAlpha(frameCookies.getOpacity());

            if (innerFrameTextureId != -1) {
                Bitmap frameBitmap;
                if (TextureRepository.isUserRange(innerFrameTextureId) || TextureRepository.isSourceId(innerFrameTextureId) || TextureRepository.isCustomId(innerFrameTextureId)) {
                    final int maxFrameSize = Math.max(width, height);
                    int rotateAngle = 0;
                    PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(innerFrameTextureId);
                    frameBitmap = null;
                    if (photoPath != null) {
                        frameBitmap = BitmapLoader.decodeScaled(photoPath, TextureRepository.getInstance().getPackKey(innerFrameTextureId), maxFrameSize);
                        if (TextureRepository.isUserRange(innerFrameTextureId)) {
                            rotateAngle = ExifUtils.getRotationDegrees(photoPath);
                        }
                    }

                    if (frameBitmap != null) {
                        final int bw, bh;
                        if (rotateAngle == 90 || rotateAngle == 270) {
                            bw = frameBitmap.getHeight();
                            bh = frameBitmap.getWidth();
                        } else {
                            bw = frameBitmap.getWidth();
                            bh = frameBitmap.getHeight();
                        }

                        RectF pathBounds = new RectF();
                        innerFramePath.computeBounds(pathBounds, true);
                        // Unlike the outer photo, this one is scaled to cover innerFramePath's
                        // bounds, while still centred on the bitmap centre.
                        final float scaleTexture = Math.max(pathBounds.width() / bw, pathBounds.height() / bh);
                        final int halfBitmapWidth = frameBitmap.getWidth() >> 1;
                        final int halfBitmapHeight = frameBitmap.getHeight() >> 1;
                        final float sdx = (float) (width >> 1);
                        final float sdy = (float) (height >> 1);

                        c.save();
                        c.translate(centeredDx - halfBitmapWidth, centeredDy - halfBitmapHeight);
                        c.scale(scaleTexture, scaleTexture, halfBitmapWidth, halfBitmapHeight);
                        if (rotateAngle != 0) {
                            c.rotate(rotateAngle, halfBitmapWidth, halfBitmapHeight);
                        }

                        c.drawBitmap(frameBitmap, 0, 0, frameTexturePaint);
                        c.restore();
                        c.scale(innerFrameCoeff, innerFrameCoeff, sdx, sdy);
                    }
                } else if (GradientManager.isGradientId(innerFrameTextureId)) {
                    final GradientInfo info = GradientManager.getInstance().getGradientTexture(innerFrameTextureId).getGradient();
                    GradientStop[] colorArray = info.getColors();
                    final double angle = info.getDefaultAngle();
                    final Shader shader = GradientRenderer.createGradientShader(width, height, angle, colorArray);
                    frameTexturePaint.setShader(shader);
                    // Drawn over the full rect, but only the clipped inner area is painted.
                    c.drawRoundRect(frameRect, rx, rx, frameTexturePaint);
                    c.scale(innerFrameCoeff, innerFrameCoeff, centeredDx, centeredDy);
                    frameTexturePaint.setShader(null);
                } else {
                    frameBitmap = TextureRepository.getInstance().getBitmap(innerFrameTextureId, Math.min(width, height), Math.max(width, height));
                    if (frameBitmap != null) {
                        final Shader shader = createTileShader(frameBitmap);
                        frameTexturePaint.setShader(shader);
                    }

                    c.drawRoundRect(frameRect, rx, rx, frameTexturePaint);
                    c.scale(innerFrameCoeff, innerFrameCoeff, centeredDx, centeredDy);
                    frameTexturePaint.setShader(null);
                }
            } else if (frameCookies.getInnerColor() != 0) {
                frameTexturePaint.setColor(frameCookies.getInnerColor());
                frameTexturePaint.setAlpha(frameCookies.getOpacity());
                c.drawRoundRect(frameRect, rx, rx, frameTexturePaint);
            }

            c.restore();
        }

        frameTexturePaint.setAlpha(255);
        // CLEAR removes every pixel inside outerFramePath, leaving the window through which the
        // picture shows.
        c.clipPath(outerFramePath);
        c.drawRect(0, 0, width, height, paint2);
        return bitmap;
    }

    /**
     * Same size as the picture; drawPipArea fills it with the cropped source.
     */
    private Bitmap createPipBitmap(PIPEffectCookies pipCookies) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawPipArea(new Canvas(bitmap), pipCookies, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

        return bitmap;
    }

    /**
     * Uses exact float compares, so any non-zero angle or offset, or any scale other than exactly
     * 1, counts as a transform.
     */
    private boolean hasPipTransform() {
        PIPEffectCookies pipCookies = getPipCookies();
        return pipCookies != null && (pipCookies.getAngle() != 0.0f || pipCookies.getPIPScale() != 1.0f ||
                pipCookies.getFrontImageOffsetX() != 0.0f || pipCookies.getFrontImageOffsetY() != 0.0f);
    }

    @Override
    public void run() {
        try {
            // Cookies with id -1 or an isFrame899 id use the cookie-built frame; everything else,
            // including null cookies, uses the frame builder.
            if (frameCookies != null && (frameCookies.getId() == -1 || FrameIdTable.isFrame899(frameCookies.getId()))) {
                renderWithFrameOverlay();
            } else {
                renderPixels();
            }
        } catch (Throwable th) {
            // Any Throwable, including out-of-memory errors, goes to onError; with no listener, it
            // is dropped.
            if (listener != null) {
                listener.onError(th);
            }
        }
    }

    /**
     * Read by run, so it takes effect only when set before the task runs.
     */
    public void setFrameCookies(FrameCookies frameCookies) {
        this.frameCookies = frameCookies;
    }
}
