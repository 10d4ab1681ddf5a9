/*
 * Shows one sticker, either a parsed SVG picture or a decoded bitmap, inside a centred editing
 * area, and lets the user move, rotate and resize it by touch. Position, angle, scale, flips and
 * colour settings live in two SvgCookies held by stickerCookies: currentCookies is what gets
 * drawn, and startCookies is the committed baseline that drags and pinches are measured against.
 * computeBounds turns those cookies plus the area size into a pixel rectangle, and onDraw, the hit
 * test in onTouchEvent and the getSticker* edge getters all rebuild it from the same inputs. A
 * sticker must be loaded through one of the setSticker* methods before the geometry methods are
 * used. updateCenter supplies the area size that updateViewSize needs to centre the area; until
 * then viewSize holds the first measured size or the picture's own size.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.StickerEffectApplier;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.BitmapBoundsLoader;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.TransformMatrix;
import com.ixlevia.telmelix.data.cookies.StickerCookies;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapCache;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.DeviceUtils;
import com.ixlevia.telmelix.utils.DrawableUtils;
import com.ixlevia.telmelix.utils.StickerHistory;
import com.ixlevia.telmelix.utils.StickerTransformListener;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParseException;
import com.larvalabs.svgandroid.SVGParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves as the sticker Component for the editor: it exports its state as a cookie, applies itself
 * to a bitmap and frees its bitmap on detach. The hosting Context must be a
 * StickersEditorListener. Edit mode from that listener decides whether touches outside the sticker
 * are still consumed and whether the dimming overlay is drawn.
 */
public class StickersViewComponent extends View implements StickerHistory.OnStickerChangeListener, Component {
    /**
     * The paints are static, so every instance shares them. onDraw changes borderPaint's alpha for
     * the bitmap draw and sets it back to 255 afterwards, and that pair must stay together.
     */
    private static Paint shadowPaint;
    private static Paint clipPaint;
    private static Paint borderPaint;
    /**
     * Shared by all instances: updateCenter writes into it half of the last width and height it
     * received.
     */
    private static Point center = new Point();

    /**
     * Pinch baseline: the finger distance recorded on the first two-finger move after a reset.
     * Later distances are divided by it.
     */
    private float baseDistance = 0.0f;
    /**
     * Handle-drag baselines for X and Y scale. Both are set to the same radius from the sticker
     * centre, so the two axes scale together.
     */
    private float baseRadius = 0.0f;
    private float baseScaleDistance = 0.0f;

    /**
     * Previous position of the primary pointer. Together with downX/downY it measures how far the
     * segment between them has turned since the last move.
     */
    private float lastX, lastY;
    /**
     * Angle and X scale captured on ACTION_DOWN, compared on ACTION_UP to decide which change to
     * report to transformListener.
     */
    private float startRotation;
    private float startScale;

    /**
     * On a down these hold the finger position. During moves they hold the second pointer in a
     * pinch, or the sticker centre in a handle drag.
     */
    private float downX, downY;
    /**
     * Point where the current single-finger gesture started. A value of -1 in either coordinate
     * means no single-finger gesture is active, either after release or once a second pointer
     * lands, and moves in that state are ignored.
     */
    private float anchorX, anchorY;

    private boolean showBorder;
    private boolean isScaling;
    private boolean isRotating;
    /**
     * Set on every down and every second-pointer down, so that the next move only records
     * baselines instead of applying a change.
     */
    private boolean needsReset;
    /**
     * Makes onMeasure copy the measured size into viewSize only once.
     */
    private boolean sizeInitialized;
    /**
     * Stays true from a captured down until ACTION_UP, so moves that leave the sticker keep
     * driving the gesture.
     */
    private boolean touchActive;
    private boolean dirty;

    /**
     * While false, onTouchEvent returns false at once and the event goes to other views.
     */
    private boolean touchEnabled;
    /**
     * Public switch set by the caller. When false, colour changes are also pushed into the SVG.
     * None of the loaders set it, and onDraw picks its branch from whether stickerBitmap is
     * non-null.
     */
    public boolean bitmapMode;
    public boolean selected;

    private Bitmap handleBitmap;
    private Bitmap stickerBitmap;

    /**
     * Hit areas for the four corner handles, in area coordinates with the offsets removed. They
     * are rebuilt on each ACTION_DOWN.
     */
    private RectF topLeftHandle;
    private RectF topRightHandle;
    private RectF bottomLeftHandle;
    private RectF bottomRightHandle;
    /**
     * Scratch rectangle reused by every computeBounds caller. onDraw leaves it shifted into canvas
     * coordinates, so each other reader recomputes it before use.
     */
    private RectF stickerBounds;
    /**
     * Full width of the handle bitmap in pixels. Each hit area reaches 1.5 handle sizes outward
     * from its corner and half a size inward.
     */
    private int handleSize;

    private Drawable rotateIcon;
    private Drawable resizeIcon;
    /**
     * Reused on every down to place the rotated sticker corners for handle hit testing.
     */
    private TransformMatrix touchMatrix;
    /**
     * Area rectangle in view coordinates, taken from updateCenter. It is darkened in edit mode
     * while the border shows.
     */
    private Rect clipRect;
    private Matrix matrix;
    private String sourcePath;
    /**
     * Reused output buffer for getLocationOnScreen in onDraw, so no array is allocated per frame.
     */
    private int[] location = new int[2];

    private StickersEditorListener editorListener;
    private StickerCookies stickerCookies;

    /**
     * Pointer ids for the pinch. INVALID_POINTER_ID marks a slot with no finger, and the pinch
     * branch needs both slots valid.
     */
    private int primaryPointerId;
    private int secondaryPointerId;
    private StickerTransformListener transformListener;

    /**
     * Vertical pull-up applied in onDraw. It is set by setBottomOffset and cleared by resetOffset.
     */
    private int bottomPadding;
    /**
     * Size of the editing area that all sticker fractions refer to. It comes from onMeasure once,
     * then from updateCenter's width and height through updateViewSize, or from the picture size
     * when it is still zero in loadCookies.
     */
    private Point viewSize;
    private int width;
    private int height;
    /**
     * Offset that centres the editing area inside this view. Touch coordinates subtract it and
     * drawing adds it.
     */
    private int offsetX;
    private int offsetY;

    static {
        // Resources are read through the application singleton, so PSApplication must already
        // exist when this class is first loaded.
        int borderColor = PSApplication.getInstance().getResources().getColor(R.color.sticker_border_color);
        // The border stroke is twice the handle stroke dimension.
        int strokeWidth = PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.handleStroke) * 2;

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(80);
        shadowPaint.setAntiAlias(true);
        // With SRC_OUT, the translucent black shows only where the destination has no alpha,
        // dimming the empty parts of the area.
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        clipPaint = new Paint();
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setColor(0);
        clipPaint.setAntiAlias(true);
        // Colour 0 with SRC_IN produces zero wherever it is drawn. Filling the sticker rectangle
        // with it therefore clears the dimming there.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Used for the outline, for the handle bitmaps and, with its alpha changed, for the
        // sticker bitmap itself.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(borderColor);
    }

    /**
     * Every constructor runs initView, which throws ClassCastException when the context is not a
     * StickersEditorListener.
     */
    public StickersViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StickersViewComponent(Context context) {
        super(context);
        initView(context);
    }

    public StickersViewComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Optional. When it is null, gesture ends are simply not reported.
     */
    public final void setTransformListener(StickerTransformListener listener) {
        transformListener = listener;
    }

    /**
     * Rescales the two size fractions so the larger one becomes 1 divided by the cookies' scale
     * factor, keeping the aspect ratio. Example: ratios 2.0 and 1.0 with factor 2 give max 2, then
     * 2/2/2 = 0.5 and 1/2/2 = 0.25, so the sticker spans half the area's width. The scale factor
     * must already be set on currentCookies, and without currentCookies the ratios are left
     * untouched.
     */
    private static void normalizeScale(StickerCookies stickerCookies) {
        if (stickerCookies.currentCookies == null) {
            return;
        }
        float scale = Math.max(stickerCookies.widthRatio, stickerCookies.heightRatio);
        stickerCookies.widthRatio = stickerCookies.widthRatio / scale / stickerCookies.currentCookies.getScaleFactor();
        stickerCookies.heightRatio = stickerCookies.heightRatio / scale / stickerCookies.currentCookies.getScaleFactor();
    }

    /**
     * Writes into bounds the pixel rectangle of the sticker for an area of viewWidth by
     * viewHeight. The cookies' X and Y are the top-left at scale 1, as fractions of the area; the
     * normalized scales are the sticker's size as fractions; getScaleX/Y grow the box about its
     * centre. A null cookie leaves bounds unchanged.
     */
    private static void computeBounds(SvgCookies svgCookies, int viewWidth, int viewHeight, float normalizedScaleX, float normalizedScaleY, RectF bounds) {
        if (svgCookies == null) {
            return;
        }
        // For 90 and 270 degree rotations the extents are swapped. The horizontal extent comes
        // from the height, normalizedScaleX and scaleY, and the vertical extent from the width,
        // normalizedScaleY and scaleX. The centre still comes from X and Y, and the box is built
        // as centre minus and plus half of each swapped extent.
        if (svgCookies.rotated90 || svgCookies.rotated270) {
            // The sides are swapped: the horizontal extent uses the vertical ratio and vice versa
            float scaledHalfWidth = viewWidth * svgCookies.getScaleX() * normalizedScaleY + viewWidth * svgCookies.getX();
            float translateX = viewWidth * normalizedScaleY - scaledHalfWidth + viewWidth * 2 * svgCookies.getX();

            float scaledHalfHeight = viewHeight * svgCookies.getScaleY() * normalizedScaleX + viewHeight * svgCookies.getY();
            float translateY = viewHeight * normalizedScaleX - scaledHalfHeight + viewHeight * 2 * svgCookies.getY();

            float left = scaledHalfWidth + translateX;
            float right = scaledHalfHeight - translateY;
            float finalLeft = (left - right) / 2;
            float finalRight = (left + right) / 2;

            float top = scaledHalfHeight + translateY;
            float bottom = scaledHalfWidth - translateX;
            float finalTop = (top - bottom) / 2;
            float finalBottom = (top + bottom) / 2;

            // For 270 degrees the box is mirrored top to bottom within the area. Example: with
            // viewHeight 1000 and a computed bottom of 700, the new top is 300 and the new bottom
            // is 300 plus the vertical extent.
            if (svgCookies.rotated270) {
                finalTop = viewHeight - finalBottom;
                finalBottom = finalTop + Math.abs(bottom);
            }

            bounds.set(finalLeft, finalTop, finalRight, finalBottom);
        } else {
            // Working through the algebra gives left = W*x + W*n*(1-s) and right = W*x + W*n*s, so
            // the centre stays at W*(x + n/2) while the width is W*n*(2s-1). Example: W=1000,
            // x=0.25, n=0.5. Scale 1 gives 250..750, scale 1.5 gives 0..1000, and the 0.55 clamp
            // floor gives a tenth of the unscaled width.
            float scaledHalfWidth = viewWidth * svgCookies.getScaleX() * normalizedScaleX + viewWidth * svgCookies.getX();
            float translateX = viewWidth * normalizedScaleX - scaledHalfWidth + viewWidth * 2 * svgCookies.getX();

            float scaledHalfHeight = viewHeight * svgCookies.getScaleY() * normalizedScaleY + viewHeight * svgCookies.getY();
            float translateY = viewHeight * normalizedScaleY - scaledHalfHeight + viewHeight * 2 * svgCookies.getY();

            bounds.set(translateX, translateY, scaledHalfWidth, scaledHalfHeight);
        }
    }

    /**
     * Rotates (x, y) about the centre by angle degrees, clockwise on a y-down screen, matching
     * Canvas.rotate. Example: centre (0,0), point (10,0) and angle 90 give (0,10).
     */
    private static PointF rotatePoint(float x, float y, float angle, float centerX, float centerY) {
        float angleRad = (float) Math.toRadians(angle * -1);
        PointF point = new PointF();
        point.x = (float) (centerX + (x - centerX) * Math.cos(angleRad) + (y - centerY) * Math.sin(angleRad));
        point.y = (float) (centerY + (y - centerY) * Math.cos(angleRad) - (x - centerX) * Math.sin(angleRad));
        return point;
    }

    /**
     * Parses the resource as an SVG and passes it to loadCookies, which installs it as the current
     * sticker. Non-null cookies restore a saved state, and null places a fresh sticker in the
     * centre. A parse error propagates before any field of this view changes.
     */
    public final void setStickerFromResource(int stickerId, int stickerResourceId, SvgCookies cookies) throws SVGParseException {
        SVG svg = SVGParser.getSVGFromResource(getResources(), stickerResourceId);
        StickerCookies stickerCookies = new StickerCookies(stickerId, stickerResourceId);
        stickerCookies.svg = svg;
        if (cookies != null) {
            stickerCookies.currentCookies = cookies;
        }
        loadCookies(stickerCookies);
    }

    public final void setStickerFromFile(int stickerId, String stickerFilePath, SvgCookies cookies) throws SVGParseException, FileNotFoundException {
        // The stream is closed in the finally block whether or not parsing succeeds, and a failure
        // while closing is ignored.
        FileInputStream stream = new FileInputStream(stickerFilePath);
        SVG svg;
        try {
            svg = SVGParser.getSVGFromInputStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        // A null SVG or a missing picture becomes a parse error, so loadCookies never has to
        // handle a missing picture.
        if (svg == null || svg.getPicture() == null) {
            throw new SVGParseException("Can not open file!");
        }
        StickerCookies stickerCookies = new StickerCookies(stickerId, stickerFilePath);
        stickerCookies.svg = svg;
        if (cookies != null) {
            stickerCookies.currentCookies = cookies;
        }
        loadCookies(stickerCookies);
    }

    public final void setStickerBitmapFromResource(int stickerId, int resourceId, SvgCookies cookies, boolean mirror) {
        // The resource id, as a string, is the cache key, so a bitmap already in BitmapCache is
        // reused instead of being decoded again. Whatever was decoded is stored under that key.
        stickerCookies = new StickerCookies(stickerId, resourceId);
        sourcePath = String.valueOf(resourceId);
        if (BitmapCache.contains(sourcePath)) {
            stickerBitmap = BitmapCache.get(sourcePath, true);
        } else {
            stickerBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            BitmapCache.put(sourcePath, stickerBitmap);
        }
        applyCookies(cookies, mirror);
    }

    public final void setStickerBitmapFromPath(int stickerId, String stickerFilePath, SvgCookies cookies, boolean mirror) {
        int maxSize;
        PhotoPath photoPath;
        stickerCookies = new StickerCookies(stickerId, stickerFilePath);
        // Decoded bitmaps are capped at the smaller side of this view as it is currently laid out.
        maxSize = Math.min(getWidth(), getHeight());
        if (cookies != null) {
            // When restoring, the cookies' URI takes precedence over their path, both as the cache
            // key and as the source to load.
            if (cookies.getUri() != null) {
                sourcePath = cookies.getUri().toString();
                photoPath = PhotoPath.create(null, cookies.getUri().toString());
            } else {
                sourcePath = cookies.getPath();
                photoPath = PhotoPath.create(cookies.getPath(), null);
            }
        } else {
            sourcePath = stickerFilePath;
            photoPath = PhotoPath.fromPath(stickerFilePath);
        }
        if (BitmapCache.contains(sourcePath)) {
            stickerBitmap = BitmapCache.get(sourcePath, true);
        } else {
            // A bounds-only decode learns the natural size without loading pixels. The load then
            // asks for the smaller of that width and maxSize. Example: a 3000-pixel-wide photo in
            // a 1080x1920 view requests 1080.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapBoundsLoader.load(photoPath.getPath(), photoPath.getUri(), getContext().getContentResolver(), opts);
            stickerBitmap = BitmapLoader.loadBitmapScaled(photoPath, opts.outWidth < maxSize ? opts.outWidth : maxSize);
            BitmapCache.put(sourcePath, stickerBitmap);
        }
        applyCookies(cookies, mirror);
    }

    /**
     * True once any loader has run. currentCookies may still be absent when this returns true,
     * which isReady also checks.
     */
    public final boolean hasSticker() {
        return stickerCookies != null;
    }

    /**
     * Unlike the neighbouring getters it has no null guard, so a sticker with cookies must be
     * loaded first.
     */
    public final int getHueValue() {
        return stickerCookies.currentCookies.getHue();
    }

    public final void setHueValue(int hue) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        stickerCookies.currentCookies.setHue(hue);
        if (!bitmapMode) {
            // For vector stickers the hue is also passed to the SVG through svg.a. Bitmap stickers
            // keep it only in the cookies.
            stickerCookies.svg.a(stickerCookies.currentCookies);
        }
        invalidate();
    }

    public final int getStickerAlpha() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            // With no sticker it reports 255.
            return 255;
        }
        return stickerCookies.currentCookies.getAlpha();
    }

    public final void setScaleAll(float scale) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        stickerCookies.currentCookies.setScaleAll(scale);
        invalidate();
    }

    /**
     * Sets the top-edge fraction of both current and start cookies to centre the sticker
     * vertically at scale 1. Example: heightRatio 0.25 gives (1 - 0.25) / 2 = 0.375. Updating
     * startCookies too means the next drag starts from the new place.
     */
    public final void fitHeight() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        StickerCookies sc = stickerCookies;
        SvgCookies cookies1 = sc.currentCookies;
        SvgCookies cookies2 = sc.startCookies;
        float value = (1 - sc.heightRatio) / 2 * viewSize.y / viewSize.y;
        cookies1.setY(value);
        cookies2.setY(value);
        invalidate();
    }

    /**
     * Horizontal counterpart of fitHeight. Example: widthRatio 0.5 puts the left edge at 0.25 of
     * the area width.
     */
    public final void fitWidth() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        StickerCookies sc = stickerCookies;
        SvgCookies cookies1 = sc.currentCookies;
        SvgCookies cookies2 = sc.startCookies;
        float value = (1 - sc.widthRatio) / 2 * viewSize.x / viewSize.x;
        cookies1.setX(value);
        cookies2.setX(value);
        invalidate();
    }

    public final boolean isBorderShown() {
        return showBorder;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!touchEnabled) {
            return false;
        }

        // Hit test on down. The touch counts if it lands on any handle area or inside the sticker
        // rectangle, using coordinates with the area offset removed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN &&
                (stickerCookies != null && stickerCookies.currentCookies != null)) {
            float x = event.getX() - offsetX;
            float y = event.getY() - offsetY;
            computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
            TransformMatrix hitMatrix = new TransformMatrix();
            hitMatrix.setRect(stickerBounds);
            hitMatrix.setCenter(stickerBounds.centerX(), stickerBounds.centerY());
            hitMatrix.setRotation(stickerCookies.currentCookies.getAngle());
            // The code reads points 0-1 as top-left, 2-3 as top-right, 4-5 as bottom-right and 6-7
            // as bottom-left. Example: with handleSize 40 and top-left x 100, the area spans x 40
            // to 120.
            topLeftHandle.set(hitMatrix.getPoints()[0] - 1.5f * handleSize, hitMatrix.getPoints()[1] - 1.5f * handleSize,
                    hitMatrix.getPoints()[0] + handleSize / 2, hitMatrix.getPoints()[1] + handleSize / 2);
            topRightHandle.set(hitMatrix.getPoints()[2] - handleSize / 2, hitMatrix.getPoints()[3] - 1.5f * handleSize,
                    hitMatrix.getPoints()[2] + 1.5f * handleSize, hitMatrix.getPoints()[3] + handleSize / 2);
            bottomLeftHandle.set(hitMatrix.getPoints()[6] - 1.5f * handleSize, hitMatrix.getPoints()[7] - handleSize / 2,
                    hitMatrix.getPoints()[6] + handleSize / 2, hitMatrix.getPoints()[7] + 1.5f * handleSize);
            bottomRightHandle.set(hitMatrix.getPoints()[4] - handleSize / 2, hitMatrix.getPoints()[5] - handleSize / 2,
                    hitMatrix.getPoints()[4] + 1.5f * handleSize, hitMatrix.getPoints()[5] + 1.5f * handleSize);

            // The body test uses the unrotated bounds, while the handle areas sit around the
            // rotated corners.
            if (topLeftHandle.contains(x, y) || topRightHandle.contains(x, y) || bottomLeftHandle.contains(x, y) ||
                    bottomRightHandle.contains(x, y) || stickerBounds.contains(x, y)) {
                handled = true;
            }
        }

        // In edit mode every touch is taken, even outside the sticker, so a drag can start
        // anywhere.
        if (handled) {
            touchActive = true;
        } else if (editorListener.isEditMode()) {
            touchActive = true;
        }
        if (touchActive) {
            dirty = true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    boolean isCaptured = false;
                    // Snapshots taken here are compared on ACTION_UP to decide whether rotation or
                    // scale changed.
                    startRotation = stickerCookies.currentCookies.getAngle();
                    startScale = stickerCookies.currentCookies.getScaleX();
                    editorListener.onStickerSelected(getId());
                    downX = event.getX() - offsetX;
                    downY = event.getY() - offsetY;
                    // Only the first finger's id is recorded. A second finger is picked up by
                    // ACTION_POINTER_DOWN.
                    primaryPointerId = event.getPointerId(0);
                    needsReset = true;
                    // Rebuilds the same rectangles as the hit test, now in the reusable
                    // touchMatrix, to classify which handle was pressed.
                    computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
                    touchMatrix.setRect(stickerBounds);
                    touchMatrix.setCenter(stickerBounds.centerX(), stickerBounds.centerY());
                    touchMatrix.setRotation(stickerCookies.currentCookies.getAngle());
                    topLeftHandle.set(touchMatrix.getPoints()[0] - 1.5f * handleSize, touchMatrix.getPoints()[1] - 1.5f * handleSize,
                            touchMatrix.getPoints()[0] + handleSize / 2, touchMatrix.getPoints()[1] + handleSize / 2);
                    topRightHandle.set(touchMatrix.getPoints()[2] - handleSize / 2, touchMatrix.getPoints()[3] - 1.5f * handleSize,
                            touchMatrix.getPoints()[2] + 1.5f * handleSize, touchMatrix.getPoints()[3] + handleSize / 2);
                    bottomLeftHandle.set(touchMatrix.getPoints()[6] - 1.5f * handleSize, touchMatrix.getPoints()[7] - handleSize / 2,
                            touchMatrix.getPoints()[6] + handleSize / 2, touchMatrix.getPoints()[7] + 1.5f * handleSize);
                    bottomRightHandle.set(touchMatrix.getPoints()[4] - handleSize / 2, touchMatrix.getPoints()[5] - handleSize / 2,
                            touchMatrix.getPoints()[4] + 1.5f * handleSize, touchMatrix.getPoints()[5] + 1.5f * handleSize);

                    // The top-left and bottom-right corners rotate, matching where onDraw places
                    // the rotate icons. The other two corners resize, and the body moves the
                    // sticker.
                    if (topLeftHandle.contains(downX, downY) || bottomRightHandle.contains(downX, downY)) {
                        isRotating = true;
                        anchorX = downX;
                        anchorY = downY;
                        invalidate();
                        isCaptured = true;
                    } else if (topRightHandle.contains(downX, downY) || bottomLeftHandle.contains(downX, downY)) {
                        isScaling = true;
                        anchorX = downX;
                        anchorY = downY;
                        invalidate();
                        isCaptured = true;
                    } else {
                        isScaling = false;
                        if (stickerBounds.contains(downX, downY)) {
                            anchorX = downX;
                            anchorY = downY;
                            invalidate();
                            isCaptured = true;
                        }
                    }
                    // The anchor is set even when nothing was hit, which only happens in edit
                    // mode. A drag started outside the sticker therefore still moves it.
                    if (!isCaptured) {
                        anchorX = downX;
                        anchorY = downY;
                    }
                    // GridPainter.show here is paired with GridPainter.hide on ACTION_UP.
                    GridPainter.show();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Marks the primary slot empty, so a later move cannot enter the pinch branch
                    // with a stale id.
                    primaryPointerId = MotionEvent.INVALID_POINTER_ID;
                    boolean changeConsumed = false;
                    // Exact float comparisons: any change at all counts. Rotation and scale are
                    // both reported when both changed.
                    if (transformListener != null && startRotation != stickerCookies.currentCookies.getAngle()) {
                        transformListener.onRotationChanged(this, startRotation, stickerCookies.currentCookies.getAngle());
                        changeConsumed = true;
                    }
                    if (transformListener != null && startScale != stickerCookies.currentCookies.getScaleX()) {
                        transformListener.onScaleChanged(this, startScale, stickerCookies.currentCookies.getScaleX());
                        changeConsumed = true;
                    }
                    float oldPivotX = stickerCookies.startCookies.getX();
                    float oldPivotY = stickerCookies.startCookies.getY();
                    float newPivotX = stickerCookies.currentCookies.getX();
                    float newPivotY = stickerCookies.currentCookies.getY();
                    // Position is reported only if no rotation or scale was reported. It must be
                    // read before the next lines overwrite startCookies.
                    if (!changeConsumed && transformListener != null && (oldPivotX != newPivotX || oldPivotY != newPivotY)) {
                        transformListener.onPositionChanged(this, newPivotX, newPivotY, oldPivotX, oldPivotY);
                    }
                    // Commits the dragged position as the new baseline. The start scale is
                    // refreshed only when the next gesture resets.
                    stickerCookies.startCookies.setX(newPivotX);
                    stickerCookies.startCookies.setY(newPivotY);
                    // The -1 sentinels stop further single-finger moves until the next down.
                    anchorX = -1.0F;
                    anchorY = -1.0F;
                    touchActive = false;
                    isScaling = false;
                    isRotating = false;
                    GridPainter.hide();
                    break;
                }
                // A second finger lands. Its id is kept, the next move becomes a baseline-only
                // step, and the single-finger drag is cancelled.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // getX without an index reads the first pointer, so this stores the primary
                    // finger's position.
                    lastX = event.getX() - offsetX;
                    lastY = event.getY() - offsetY;
                    secondaryPointerId = event.getPointerId(event.getActionIndex());
                    needsReset = true;
                    anchorX = -1.0f;
                    anchorY = -1.0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pinch path: both fingers must be tracked, and a gesture that started on a
                    // resize handle stays a single-finger scale.
                    if (primaryPointerId != MotionEvent.INVALID_POINTER_ID &&
                            secondaryPointerId != MotionEvent.INVALID_POINTER_ID && !isScaling) {
                        float newLastX;
                        float newLastY;
                        float newDownX;
                        float newDownY;
                        // If a pointer id is no longer in the event, the index lookup fails and
                        // the catch abandons this move without changing the sticker.
                        try {
                            newLastX = event.getX(event.findPointerIndex(primaryPointerId)) - offsetX;
                            newLastY = event.getY(event.findPointerIndex(primaryPointerId)) - offsetY;
                            newDownX = event.getX(event.findPointerIndex(secondaryPointerId)) - offsetX;
                            newDownY = event.getY(event.findPointerIndex(secondaryPointerId)) - offsetY;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            break;
                        }
                        // Distance between the two fingers. Its ratio to baseDistance drives the
                        // scale.
                        final float dx = newLastX - newDownX;
                        final float dy = newLastY - newDownY;
                        final float d = (float) Math.sqrt(dx * dx + dy * dy);
                        // The first move after a reset only records the baseline distance and
                        // snapshots the current scale as the start scale. This prevents a jump
                        // from stale coordinates.
                        if (needsReset) {
                            needsReset = false;
                            baseDistance = d;
                            stickerCookies.startCookies.setScaleX(stickerCookies.currentCookies.getScaleX());
                            stickerCookies.startCookies.setScaleY(stickerCookies.currentCookies.getScaleY());
                        } else {
                            // Adds the turn of the finger-to-finger segment since the last move,
                            // so rotation accumulates move by move.
                            float angle = angleBetween(lastX, lastY, downX, downY, newLastX, newLastY, newDownX, newDownY);
                            stickerCookies.currentCookies.setAngle(stickerCookies.currentCookies.getAngle() + angle);
                            // Scale grows with the square root of the distance ratio, which damps
                            // it. Example: baseline 100, now 400, start scale 1 gives sqrt(4) = 2,
                            // clamped to 1.75. A zero baseline skips scaling to avoid dividing by
                            // zero.
                            if (baseDistance != 0.0F) {
                                float scaleX = (float) Math.sqrt(d / baseDistance) * stickerCookies.startCookies.getScaleX();
                                float scaleY = (float) Math.sqrt(d / baseDistance) * stickerCookies.startCookies.getScaleY();
                                // Both axes are clamped to 0.55..1.75.
                                if (scaleX <= 0.55f) {
                                    scaleX = 0.55f;
                                }
                                if (scaleX >= 1.75f) {
                                    scaleX = 1.75f;
                                }
                                if (scaleY <= 0.55f) {
                                    scaleY = 0.55f;
                                }
                                if (scaleY >= 1.75f) {
                                    scaleY = 1.75f;
                                }
                                stickerCookies.currentCookies.setScaleX(scaleX);
                                stickerCookies.currentCookies.setScaleY(scaleY);
                            }
                            invalidate();
                            computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
                            PointF cp1 = rotatePoint(stickerBounds.left, stickerBounds.top,
                                    stickerCookies.currentCookies.getAngle(), stickerBounds.centerX(), stickerBounds.centerY());
                            PointF cp2 = rotatePoint(stickerBounds.right, stickerBounds.top,
                                    stickerCookies.currentCookies.getAngle(), stickerBounds.centerX(), stickerBounds.centerY());
                            PointF cp3 = rotatePoint(stickerBounds.right, stickerBounds.bottom,
                                    stickerCookies.currentCookies.getAngle(), stickerBounds.centerX(), stickerBounds.centerY());
                            PointF cp4 = rotatePoint(stickerBounds.left, stickerBounds.bottom,
                                    stickerCookies.currentCookies.getAngle(), stickerBounds.centerX(), stickerBounds.centerY());
                        }
                        // Stores this move's points as the reference for the next angle delta.
                        lastX = newLastX;
                        lastY = newLastY;
                        downX = newDownX;
                        downY = newDownY;
                    } else {
                        // No single-finger gesture is active, because of a pinch or an earlier
                        // release, so the move is ignored.
                        if (anchorX == -1.0F || anchorY == -1.0F) {
                            break;
                        }
                        // Rotation through a handle: the pivot is the current sticker centre, and
                        // the angle is that of the finger around it.
                        if (isRotating) {
                            computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
                            float newLastX;
                            float newLastY;
                            float newDownX;
                            float newDownY;
                            try {
                                newLastX = event.getX(event.findPointerIndex(primaryPointerId)) - offsetX;
                                newLastY = event.getY(event.findPointerIndex(primaryPointerId)) - offsetY;
                                // The centre replaces the finger in downX/downY from here on.
                                newDownX = stickerBounds.centerX();
                                newDownY = stickerBounds.centerY();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                break;
                            }
                            // The first move is skipped because downX/downY still hold the finger
                            // position from the down rather than the centre.
                            if (needsReset) {
                                needsReset = false;
                            } else {
                                float angle = angleBetween(lastX, lastY, downX, downY, newLastX, newLastY, newDownX, newDownY);
                                stickerCookies.currentCookies.setAngle(stickerCookies.currentCookies.getAngle() + angle);
                            }
                            lastX = newLastX;
                            lastY = newLastY;
                            downX = newDownX;
                            downY = newDownY;
                        } else if (isScaling) {
                            computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
                            float newLastX;
                            float newLastY;
                            float newDownX;
                            float newDownY;
                            try {
                                newLastX = event.getX(event.findPointerIndex(primaryPointerId)) - offsetX;
                                newLastY = event.getY(event.findPointerIndex(primaryPointerId)) - offsetY;
                                newDownX = stickerBounds.centerX();
                                newDownY = stickerBounds.centerY();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                break;
                            }
                            // Distance from the finger to the sticker centre.
                            float dx = newLastX - newDownX;
                            float dy = newLastY - newDownY;
                            float currentRadius = (float) Math.sqrt(dx * dx + dy * dy);
                            // The first move records the radius as the baseline for both axes and
                            // snapshots the current scale.
                            if (needsReset) {
                                needsReset = false;
                                baseRadius = currentRadius;
                                baseScaleDistance = currentRadius;
                                stickerCookies.startCookies.setScaleX(stickerCookies.currentCookies.getScaleX());
                                stickerCookies.startCookies.setScaleY(stickerCookies.currentCookies.getScaleY());
                            } else {
                                // Example: baseline radius 100, now 225, start scale 1 gives
                                // sqrt(2.25) = 1.5. The result is clamped to 0.55..1.75.
                                if (baseRadius != 0.0F) {
                                    float scale = (float) Math.sqrt(currentRadius / baseRadius) * stickerCookies.startCookies.getScaleX();
                                    if (scale <= 0.55f) {
                                        scale = 0.55f;
                                    }
                                    if (scale >= 1.75f) {
                                        scale = 1.75f;
                                    }
                                    stickerCookies.currentCookies.setScaleX(scale);
                                }
                                // Same formula with the same baseline, so Y tracks X unless the
                                // start scales differ.
                                if (baseScaleDistance != 0.0F) {
                                    float scale = (float) Math.sqrt(currentRadius / baseScaleDistance) * stickerCookies.startCookies.getScaleY();
                                    if (scale <= 0.55f) {
                                        scale = 0.55f;
                                    }
                                    if (scale >= 1.75f) {
                                        scale = 1.75f;
                                    }
                                    stickerCookies.currentCookies.setScaleY(scale);
                                }
                            }
                            lastX = newLastX;
                            lastY = newLastY;
                            downX = newDownX;
                            downY = newDownY;
                        } else {
                            // Plain drag. The offset from the grab point is converted to area
                            // fractions and added to the committed position.
                            float currentX = event.getX(event.findPointerIndex(primaryPointerId)) - offsetX;
                            float currentY = event.getY(event.findPointerIndex(primaryPointerId)) - offsetY;
                            // Example: with an area 1000 wide, a 100-pixel move adds 0.1. Because
                            // startCookies stays fixed until ACTION_UP, the motion is absolute
                            // from the grab point and errors do not pile up.
                            float deltaX = (currentX - anchorX) / viewSize.x;
                            float deltaY = (currentY - anchorY) / viewSize.y;
                            stickerCookies.currentCookies.setX(deltaX + stickerCookies.startCookies.getX());
                            stickerCookies.currentCookies.setY(deltaY + stickerCookies.startCookies.getY());
                        }
                        // Redraws after a rotate, scale or drag step.
                        invalidate();
                        break;
                    }
                    break;
                // Only the second slot is cleared, so the pinch path stops while the first finger
                // keeps its id.
                case MotionEvent.ACTION_POINTER_UP:
                    secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
            }
            // Every event of an active gesture is consumed.
            return true;
        }
        // Outside a gesture, a touch is still consumed in edit mode so that views beneath do not
        // get it.
        return editorListener.isEditMode();
    }

    /**
     * Receives the editing area in view coordinates. clipRect takes the full rectangle, and width
     * and height feed updateViewSize, which does nothing while either is zero. The shared center
     * gets the half sizes.
     */
    public final void updateCenter(int x, int y, int width, int height) {
        clipRect.set(x, y, width + x, height + y);
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
        }
        try {
            center.x = this.width / 2;
            center.y = this.height / 2;
        } catch (Exception ignored) {
        }
    }

    /**
     * Delegates to the cookies' own history and redraws. It needs a loaded sticker, since
     * stickerCookies itself is not checked.
     */
    public final void undo() {
        if (stickerCookies.currentCookies == null) {
            return;
        }
        stickerCookies.currentCookies.undo();
        invalidate();
    }

    public final void redo() {
        if (stickerCookies.currentCookies == null) {
            return;
        }
        stickerCookies.currentCookies.redo();
        invalidate();
    }

    /**
     * Edge getters return view coordinates by adding the area offset to the freshly computed
     * bounds. They need a loaded sticker.
     */
    public final float getStickerBottom() {
        computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
        return stickerBounds.bottom + offsetY;
    }

    public final float getStickerLeft() {
        computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
        return stickerBounds.left + offsetX;
    }

    public final float getStickerRight() {
        computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
        return stickerBounds.right + offsetX;
    }

    public final int getStickerId() {
        return stickerCookies.id;
    }

    /**
     * Stops pulling the sticker up in onDraw.
     */
    public final void resetOffset() {
        bottomPadding = 0;
    }

    /**
     * Chooses a pull-up so that the sticker's bottom is drawn at offset. Example: a bottom at 800
     * with offset 600 gives 200, and onDraw subtracts that from the y offset.
     */
    public final void setBottomOffset(int offset) {
        computeBounds(stickerCookies.currentCookies, viewSize.x, viewSize.y, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
        bottomPadding = (int) (stickerBounds.bottom + offsetY - offset);
    }

    /**
     * Any non-zero flag counts as locked.
     */
    public final boolean isLocked() {
        if (stickerCookies.currentCookies == null) {
            return false;
        }
        return stickerCookies.currentCookies.getFlag() != 0;
    }

    public final int getFlag() {
        if (stickerCookies.currentCookies == null) {
            return 0;
        }
        return stickerCookies.currentCookies.getFlag();
    }

    public final int getFlags() {
        if (stickerCookies.currentCookies == null) {
            return 0;
        }
        return stickerCookies.currentCookies.getFlags();
    }

    public final void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * The border can need a different layer type, so the type is re-evaluated before redrawing.
     */
    public final void setBorderVisible(boolean visible) {
        showBorder = visible;
        updateLayerType();
        invalidate();
    }

    /**
     * Returns the same id as getStickerId.
     */
    public final int getResourceId() {
        return stickerCookies.id;
    }

    public final float getStickerAngle() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return 0.0F;
        }
        return stickerCookies.currentCookies.getAngle();
    }

    /**
     * Overrides View.getScaleX, so callers get the sticker's scale, or 1 with no sticker, instead
     * of the view's own transform scale.
     */
    @Override
    public float getScaleX() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return 1.0F;
        }
        return stickerCookies.currentCookies.getScaleX();
    }

    @Override
    public float getScaleY() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return 1.0F;
        }
        return stickerCookies.currentCookies.getScaleY();
    }

    /**
     * Reads startCookies, the committed position, so during a drag it still reports where the
     * gesture began.
     */
    public final float getStickerX() {
        if (stickerCookies == null || stickerCookies.startCookies == null) {
            return 0.0F;
        }
        return stickerCookies.startCookies.getX();
    }

    public final float getStickerY() {
        if (stickerCookies == null || stickerCookies.startCookies == null) {
            return 0.0F;
        }
        return stickerCookies.startCookies.getY();
    }

    public final boolean isFlippedHorizontal() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return false;
        }
        return stickerCookies.currentCookies.flipHorizontal;
    }

    public final boolean isFlippedVertical() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return false;
        }
        return stickerCookies.currentCookies.flipVertical;
    }

    /**
     * No redraw is requested here, so the flip shows on the next draw.
     */
    public final void setFlippedHorizontal(boolean flipped) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        stickerCookies.currentCookies.flipHorizontal = flipped;
    }

    public final void setFlippedVertical(boolean flipped) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        stickerCookies.currentCookies.flipVertical = flipped;
    }

    /**
     * Writes the scale without a redraw and without touching startCookies.
     */
    public final void setScale(float scaleX, float scaleY) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        stickerCookies.currentCookies.setScaleX(scaleX);
        stickerCookies.currentCookies.setScaleY(scaleY);
    }

    /**
     * Replaces the position with the given fractions plus a 20-pixel margin converted to
     * fractions, and commits it to startCookies. Example: an area 1000 wide adds 0.02.
     */
    public final void shiftBy(float deltaX, float deltaY) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        float padding = 20.0f;
        stickerCookies.currentCookies.setX(deltaX + (padding / (float) viewSize.x));
        stickerCookies.currentCookies.setY(deltaY + (padding / (float) viewSize.y));
        stickerCookies.startCookies.setX(stickerCookies.currentCookies.getX());
        stickerCookies.startCookies.setY(stickerCookies.currentCookies.getY());
        invalidate();
    }

    /**
     * Exports a copy of the current cookies stamped with the sticker identity and size fractions.
     * loadCookies reads those fractions back through getWidthRatio and getHeightRatio when
     * restoring.
     */
    @Override
    public final Object getCookie() {
        SvgCookies cookies = new SvgCookies(stickerCookies.currentCookies);
        cookies.setResourceId(stickerCookies.resourceId);
        cookies.setFilePath(stickerCookies.filePath);
        cookies.setId(stickerCookies.id);
        cookies.setWidthRatio(stickerCookies.widthRatio);
        cookies.setHeightRatio(stickerCookies.heightRatio);
        return cookies;
    }

    /**
     * params must be SvgCookies, such as the ones from getCookie, or the cast throws
     * ClassCastException.
     */
    @Override
    public final void applyToBitmap(Bitmap bitmap, int[] rect, Object params) {
        StickerEffectApplier.apply(getContext(), bitmap, (SvgCookies) params);
    }

    @Override
    public final ComponentType getComponentType() {
        return ComponentType.STICKER;
    }

    /**
     * Recomputes the size fractions from the bitmap or picture for the current area size and
     * renormalizes them. This is needed after the area size changes.
     */
    public final void applyStickerSize() {
        if (stickerCookies == null) {
            return;
        }

        Picture picture;
        updateViewSize();
        if (bitmapMode) {
            if (stickerBitmap != null) {
                stickerCookies.widthRatio = (float) stickerBitmap.getWidth() / viewSize.x;
                stickerCookies.heightRatio = (float) stickerBitmap.getHeight() / viewSize.y;
            }
        } else {
            picture = stickerCookies.svg.getPicture();
            // When svg.c() holds, pictureScaleX and pictureScaleY become the picture size divided
            // by the width and height of svg.d(); otherwise they are 1. onDraw stretches the drawn
            // box by these values.
            if (stickerCookies.svg.c()) {
                stickerCookies.pictureScaleX = picture.getWidth() / stickerCookies.svg.d().width();
                stickerCookies.pictureScaleY = picture.getHeight() / stickerCookies.svg.d().height();
            } else {
                stickerCookies.pictureScaleX = 1.0f;
                stickerCookies.pictureScaleY = 1.0f;
            }
            stickerCookies.widthRatio = (float) picture.getWidth() / viewSize.x;
            stickerCookies.heightRatio = (float) picture.getHeight() / viewSize.y;
        }
        // Normalization uses the scale factor already stored in currentCookies by the loader.
        normalizeScale(stickerCookies);
        dirty = true;
        invalidate();
    }

    @Override
    public final void recycleBitmaps() {
        destroyDrawingCache();
        if (stickerBitmap != null) {
            // When BitmapCache reports the bitmap as recyclable, it is recycled and dropped here.
            // Otherwise only this view's use of the cache entry is released.
            if (BitmapCache.isRecyclable(stickerBitmap)) {
                stickerBitmap.recycle();
                stickerBitmap = null;
            } else {
                BitmapCache.release(sourcePath);
            }
        }
    }

    /**
     * With no sticker it reports 0, unlike getOpacity, which reports 255.
     */
    public final float getAlphaFloat() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return 0f;
        }
        return stickerCookies.currentCookies.getAlphaFloat();
    }

    public final int getOpacity() {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return 255;
        }
        return stickerCookies.currentCookies.getOpacity();
    }

    /**
     * For vector stickers the value is also passed to the SVG through svg.a before being stored in
     * the cookies.
     */
    public final void setContrast(float value) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        if (!bitmapMode) {
            stickerCookies.svg.a(value);
        }
        stickerCookies.currentCookies.setContrast(value);
        invalidate();
    }

    public final void setHueShift(int value) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        // For vector stickers the shift is passed to the SVG through svg.e as well.
        if (!bitmapMode) {
            stickerCookies.svg.e(value);
        }
        stickerCookies.currentCookies.setHueShift(value);
        invalidate();
    }

    public final void setBlur(int value) {
        if (stickerCookies == null || stickerCookies.currentCookies == null) {
            return;
        }
        // For vector stickers the blur is passed to the SVG through svg.f as well.
        if (!bitmapMode) {
            stickerCookies.svg.f(value);
        }
        stickerCookies.currentCookies.setBlur(value);
        invalidate();
    }

    /**
     * True only when a sticker and its current cookies both exist, the precondition for most
     * geometry methods.
     */
    public final boolean isReady() {
        return stickerCookies != null && stickerCookies.currentCookies != null;
    }

    /**
     * Chooses the layer type from edit mode, border visibility, bitmap mode and opacity, and calls
     * setLayerType only when the type actually changes.
     */
    public final void updateLayerType() {
        boolean isList = editorListener.isEditMode();
        if (isList) {
            // In edit mode a visible border forces a software layer. Otherwise edit mode leaves
            // the layer type as it is.
            if (showBorder && getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
            // Bitmap stickers use no layer outside edit mode.
            if (bitmapMode) {
                if (getLayerType() != View.LAYER_TYPE_NONE) {
                    setLayerType(View.LAYER_TYPE_NONE, null);
                }
            } else if (stickerCookies != null && stickerCookies.currentCookies != null) {
                int alpha = stickerCookies.currentCookies.getOpacity();
                float floatAlpha = stickerCookies.currentCookies.getAlphaFloat();
                // Vector stickers on capable devices drop the layer when either opacity value is
                // zero or below, and use software when both are positive.
                if (DeviceUtils.isHardwareLayerSupported()) {
                    if ((alpha <= 0 || floatAlpha <= 0f) && getLayerType() != View.LAYER_TYPE_NONE) {
                        setLayerType(View.LAYER_TYPE_NONE, null);
                    } else if (alpha > 0 && floatAlpha > 0f && getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } else {
                    // On other devices vector stickers always use a software layer.
                    if (getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int offsetX;
        int offsetY;
        // A canvas the size of this view is the view's own, so no extra offset is needed. Any
        // other canvas is assumed to be screen-sized, and the view's screen position is added.
        if (canvas.getWidth() == getWidth() && canvas.getHeight() == getHeight()) {
            offsetX = 0;
            offsetY = 0;
        }
        else {
            getLocationOnScreen(location);
            offsetX = location[0];
            offsetY = location[1];
        }
        // The branch is chosen by whether a bitmap is loaded, not by bitmapMode.
        if (stickerBitmap != null) {
            RectF stickerBounds = this.stickerBounds;
            int offsetX2 = offsetX + this.offsetX;
            // bottomPadding shifts the sticker upward by the amount chosen in setBottomOffset.
            int offsetY2 = offsetY + this.offsetY - bottomPadding;
            int width = viewSize.x;
            int height = viewSize.y;
            if (canvas != null && stickerCookies != null && stickerCookies.currentCookies != null && stickerBitmap != null && !stickerBitmap.isRecycled()) {
                computeBounds(stickerCookies.currentCookies, width, height, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
                // Moves the bounds from area coordinates into canvas coordinates. stickerBounds
                // stays shifted after drawing.
                stickerBounds.set(stickerBounds.left + (float) offsetX2, stickerBounds.top + (float) offsetY2,
                        stickerBounds.right + (float) offsetX2, stickerBounds.bottom + (float) offsetY2);
                // Stretches the box by the picture scale from the left and top edges. Bitmap
                // stickers use 1, so this branch keeps the size.
                stickerBounds.right = stickerBounds.left + stickerBounds.width() * stickerCookies.pictureScaleX;
                stickerBounds.bottom = stickerBounds.top + stickerBounds.height() * stickerCookies.pictureScaleY;

                boolean edit = editorListener.isEditMode();
                // In edit mode with the border showing, the whole area is dimmed before the
                // rotation is applied.
                if (edit && showBorder) {
                    canvas.drawRect(clipRect, shadowPaint);
                }

                // The rotation is undone by the restore call at the end of this block.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.rotate(stickerCookies.currentCookies.getAngle(), stickerBounds.centerX(), stickerBounds.centerY());

                // Clears the dimming inside the rotated sticker rectangle, so the sticker sits on
                // an undimmed hole.
                if (edit && showBorder) {
                    canvas.drawRect(stickerBounds, clipPaint);
                }
                // Handle bitmaps are centred on each corner by subtracting half the bitmap width.
                // Example: a 40-pixel handle is drawn 20 pixels up and left of the corner.
                if (showBorder && handleBitmap != null && !handleBitmap.isRecycled()) {
                    canvas.drawRect(stickerBounds, borderPaint);
                    int handleSize = handleBitmap.getWidth() / 2;
                    canvas.drawBitmap(handleBitmap, (int) (stickerBounds.left - handleSize),
                            (int) (stickerBounds.top - handleSize), borderPaint);
                    canvas.drawBitmap(handleBitmap, (int) (stickerBounds.right - handleSize),
                            (int) (stickerBounds.top - handleSize), borderPaint);
                    canvas.drawBitmap(handleBitmap, (int) (stickerBounds.left - handleSize),
                            (int) (stickerBounds.bottom - handleSize), borderPaint);
                    canvas.drawBitmap(handleBitmap, (int) (stickerBounds.right - handleSize),
                            (int) (stickerBounds.bottom - handleSize), borderPaint);
                    // The rotate icon's size centres both icon kinds, so both drawables are
                    // expected to be the same size.
                    int halfIconWidth = rotateIcon.getIntrinsicWidth() >> 1;
                    int halfIconHeight = rotateIcon.getIntrinsicHeight() >> 1;
                    rotateIcon.setBounds((int) (stickerBounds.left - (float) halfIconWidth),
                            (int) (stickerBounds.top - (float) halfIconHeight),
                            (int) (stickerBounds.left + (float) halfIconWidth),
                            (int) (stickerBounds.top + (float) halfIconHeight));
                    rotateIcon.draw(canvas);
                    rotateIcon.setBounds((int) (stickerBounds.right - (float) halfIconWidth),
                            (int) (stickerBounds.bottom - (float) halfIconHeight),
                            (int) (stickerBounds.right + (float) halfIconWidth),
                            (int) (stickerBounds.bottom + (float) halfIconHeight));
                    rotateIcon.draw(canvas);
                    resizeIcon.setBounds((int) (stickerBounds.left - (float) halfIconWidth),
                            (int) (stickerBounds.bottom - (float) halfIconHeight),
                            (int) (stickerBounds.left + (float) halfIconWidth),
                            (int) (stickerBounds.bottom + (float) halfIconHeight));
                    resizeIcon.draw(canvas);
                    resizeIcon.setBounds((int) (stickerBounds.right - (float) halfIconWidth),
                            (int) (stickerBounds.top - (float) halfIconHeight),
                            (int) (stickerBounds.right + (float) halfIconWidth),
                            (int) (stickerBounds.top + (float) halfIconHeight));
                    resizeIcon.draw(canvas);
                }

                // The bitmap is drawn with borderPaint carrying the sticker's alpha.
                borderPaint.setAlpha(stickerCookies.currentCookies.getAlpha());

                // The flip is applied after the handles, so only the sticker is mirrored and the
                // icons keep their orientation.
                canvas.scale(stickerCookies.currentCookies.flipHorizontal ? -1 : 1, stickerCookies.currentCookies.flipVertical ? -1 : 1,
                        stickerBounds.centerX(), stickerBounds.centerY());
                canvas.drawBitmap(stickerBitmap, null, stickerBounds, borderPaint);
                canvas.restore();
                // Restores full alpha so the next frame's border and handles are opaque.
                borderPaint.setAlpha(255);
            }
        }
        else {
            // Vector branch. It matches the bitmap branch except that it draws the picture without
            // changing borderPaint's alpha, and it does not check handleBitmap before using it.
            RectF stickerBounds = this.stickerBounds;
            int offsetX1 = offsetX + this.offsetX;
            int offsetY1 = offsetY + this.offsetY - bottomPadding;
            int width = viewSize.x;
            int height = viewSize.y;
            StickerCookies stickerCookies = this.stickerCookies;
            boolean stickerBordersVisible = showBorder;
            if (canvas != null && stickerCookies != null && stickerCookies.currentCookies != null && stickerCookies.svg != null) {
                computeBounds(stickerCookies.currentCookies, width, height, stickerCookies.widthRatio, stickerCookies.heightRatio, stickerBounds);
                stickerBounds.set(stickerBounds.left + (float) offsetX1, stickerBounds.top + (float) offsetY1,
                        stickerBounds.right + (float) offsetX1, stickerBounds.bottom + (float) offsetY1);
                stickerBounds.right = stickerBounds.left + stickerBounds.width() * stickerCookies.pictureScaleX;
                stickerBounds.bottom = stickerBounds.top + stickerBounds.height() * stickerCookies.pictureScaleY;

                boolean edit = editorListener.isEditMode();
                if (edit && stickerBordersVisible) {
                    canvas.drawRect(clipRect, shadowPaint);
                }

                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.rotate(stickerCookies.currentCookies.getAngle(), stickerBounds.centerX(), stickerBounds.centerY());

                if (edit && stickerBordersVisible) {
                    canvas.drawRect(stickerBounds, clipPaint);
                }
                if (stickerBordersVisible) {
                    canvas.drawRect(stickerBounds, borderPaint);
                    int handleSize = handleBitmap.getWidth() / 2;
                    canvas.drawBitmap(handleBitmap, (int) (stickerBounds.left - handleSize),
                            (int) (stickerBounds.top - handleSize), borderPaint);
                    canvas.drawBitmap(handleBitmap, (int) (stickerBounds.right - handleSize),
                            (int) (stickerBounds.top - handleSize), borderPaint);
                    canvas.drawBitmap(handleBitmap, (int) (stickerBounds.left - handleSize),
                            (int) (stickerBounds.bottom - handleSize), borderPaint);
                    canvas.drawBitmap(handleBitmap, (int) (stickerBounds.right - handleSize),
                            (int) (stickerBounds.bottom - handleSize), borderPaint);
                    int halfIconWidth = rotateIcon.getIntrinsicWidth() >> 1;
                    int halfIconHeight = rotateIcon.getIntrinsicHeight() >> 1;
                    rotateIcon.setBounds((int) (stickerBounds.left - (float) halfIconWidth),
                            (int) (stickerBounds.top - (float) halfIconHeight),
                            (int) (stickerBounds.left + (float) halfIconWidth),
                            (int) (stickerBounds.top + (float) halfIconHeight));
                    rotateIcon.draw(canvas);
                    rotateIcon.setBounds((int) (stickerBounds.right - (float) halfIconWidth),
                            (int) (stickerBounds.bottom - (float) halfIconHeight),
                            (int) (stickerBounds.right + (float) halfIconWidth),
                            (int) (stickerBounds.bottom + (float) halfIconHeight));
                    rotateIcon.draw(canvas);
                    resizeIcon.setBounds((int) (stickerBounds.left - (float) halfIconWidth),
                            (int) (stickerBounds.bottom - (float) halfIconHeight),
                            (int) (stickerBounds.left + (float) halfIconWidth),
                            (int) (stickerBounds.bottom + (float) halfIconHeight));
                    resizeIcon.draw(canvas);
                    resizeIcon.setBounds((int) (stickerBounds.right - (float) halfIconWidth),
                            (int) (stickerBounds.top - (float) halfIconHeight),
                            (int) (stickerBounds.right + (float) halfIconWidth),
                            (int) (stickerBounds.top + (float) halfIconHeight));
                    resizeIcon.draw(canvas);
                }

                canvas.scale(stickerCookies.currentCookies.flipHorizontal ? -1 : 1, stickerCookies.currentCookies.flipVertical ? -1 : 1,
                        stickerBounds.centerX(), stickerBounds.centerY());
                // drawPicture scales the picture to fill the stretched bounds.
                canvas.drawPicture(stickerCookies.svg.getPicture(), stickerBounds);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (parentWidth > 0 && !sizeInitialized) {
            sizeInitialized = true;
            viewSize.set(parentWidth, parentHeight);
            invalidate();
        }
        // Reports the spec sizes whatever the measure mode.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    /**
     * Sets up every reusable object used by drawing and touch handling, and binds the hosting
     * listener.
     */
    private void initView(Context context) {
        matrix = new Matrix();
        touchMatrix = new TransformMatrix();
        // The context must implement StickersEditorListener, because edit mode and selection go
        // through it.
        if (!(context instanceof StickersEditorListener)) {
            throw new ClassCastException(context.toString() + " must implement StickersEditorListener");
        }

        final Resources res = context.getResources();
        rotateIcon = DrawableUtils.getDrawable(res, R.drawable.rotate);
        resizeIcon = DrawableUtils.getDrawable(res, R.drawable.resize);
        editorListener = ((StickersEditorListener) context);
        handleBitmap = DrawableUtils.getHandleBitmap(getResources());

        clipRect = new Rect();
        // The handle hit size is the full bitmap width, while onDraw uses half of it to centre the
        // bitmap.
        handleSize = handleBitmap.getWidth();
        primaryPointerId = MotionEvent.INVALID_POINTER_ID;
        secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
        // Starts with no single-finger gesture active.
        anchorX = -1.0F;
        anchorY = -1.0F;

        topLeftHandle = new RectF();
        topRightHandle = new RectF();
        bottomLeftHandle = new RectF();
        bottomRightHandle = new RectF();
        stickerBounds = new RectF();
        viewSize = new Point();
    }

    /**
     * Installs a parsed SVG sticker. It computes the picture stretch and the size fractions, then
     * either centres a new sticker or restores saved cookies. The scale factor must be set before
     * normalizeScale, because normalizeScale divides by it.
     */
    private void loadCookies(StickerCookies stickerCookies) {
        boolean newRec;
        updateViewSize();

        Picture picture = stickerCookies.svg.getPicture();
        if (stickerCookies.svg.c()) {
            stickerCookies.pictureScaleX = picture.getWidth() / stickerCookies.svg.d().width();
            stickerCookies.pictureScaleY = picture.getHeight() / stickerCookies.svg.d().height();
        } else {
            stickerCookies.pictureScaleX = 1.0f;
            stickerCookies.pictureScaleY = 1.0f;
        }

        // Cookies passed to the loader mean a restore. Their absence means a new sticker.
        newRec = stickerCookies.currentCookies == null;

        // startCookies is always fresh. Only its position is copied in further down.
        stickerCookies.startCookies = new SvgCookies(stickerCookies.id);
        if (newRec) {
            stickerCookies.currentCookies = new SvgCookies(stickerCookies.id);
        }
        // Before any size is known, the picture's own size is used, which makes both fractions 1.
        if (viewSize.x == 0) viewSize.x = picture.getWidth();
        if (viewSize.y == 0) viewSize.y = picture.getHeight();
        stickerCookies.widthRatio = (float) picture.getWidth() / viewSize.x;
        stickerCookies.heightRatio = (float) picture.getHeight() / viewSize.y;

        stickerCookies.currentCookies.setScaleFactor(2.0F);
        stickerCookies.startCookies.setScaleFactor(2.0F);

        // Example: a 400x200 picture in a 1000x1000 area gives 0.4 and 0.2, which normalize to 0.5
        // and 0.25.
        normalizeScale(stickerCookies);
        if (newRec) {
            // Centres the sticker at scale 1. Example: a width fraction of 0.5 in a 1000-pixel
            // area gives 250 pixels, stored as 0.25.
            float startX = (1 - stickerCookies.widthRatio) / 2 * (float) viewSize.x;
            float startY = (1 - stickerCookies.heightRatio) / 2 * (float) viewSize.y;
            stickerCookies.startCookies.setX(startX / (float) viewSize.x);
            stickerCookies.startCookies.setY(startY / (float) viewSize.y);
            stickerCookies.currentCookies.setX(startX / (float) viewSize.x);
            stickerCookies.currentCookies.setY(startY / (float) viewSize.y);
            this.stickerCookies = stickerCookies;
        } else {
            // On restore, the saved fractions from getCookie replace the ones just normalized,
            // keeping the sticker's earlier size.
            stickerCookies.widthRatio = stickerCookies.currentCookies.getWidthRatio();
            stickerCookies.heightRatio = stickerCookies.currentCookies.getHeightRatio();
            stickerCookies.startCookies.setX(stickerCookies.currentCookies.getX());
            stickerCookies.startCookies.setY(stickerCookies.currentCookies.getY());
            this.stickerCookies = stickerCookies;
            // Hue lives in the SVG for vector stickers, so it is reapplied now that the sticker is
            // installed.
            setHueValue(stickerCookies.currentCookies.getHue());
        }
        dirty = true;
    }

    /**
     * Bitmap counterpart of loadCookies. It sets a stretch of 1, takes the size fractions from the
     * bitmap, and either centres fresh cookies marked as bitmap and mirror or adopts the given
     * ones. stickerCookies and stickerBitmap must already be set by the caller.
     */
    private void applyCookies(SvgCookies cookies, boolean flip) {
        stickerCookies.pictureScaleX = 1.0f;
        stickerCookies.pictureScaleY = 1.0f;

        updateViewSize();
        stickerCookies.widthRatio = (float) stickerBitmap.getWidth() / viewSize.x;
        stickerCookies.heightRatio = (float) stickerBitmap.getHeight() / viewSize.y;
        if (cookies == null) {
            stickerCookies.currentCookies = new SvgCookies(stickerCookies.id);
            stickerCookies.startCookies = new SvgCookies(stickerCookies.id);
            stickerCookies.currentCookies.isBitmap = true;
            stickerCookies.startCookies.isBitmap = true;
            stickerCookies.currentCookies.mirror = flip;
            stickerCookies.startCookies.mirror = flip;
            stickerCookies.currentCookies.setScaleFactor(2.0F);
            stickerCookies.startCookies.setScaleFactor(2.0F);

            normalizeScale(stickerCookies);
            float startX = (1 - stickerCookies.widthRatio) / 2 * (float) viewSize.x;
            float startY = (1 - stickerCookies.heightRatio) / 2 * (float) viewSize.y;
            stickerCookies.startCookies.setX(startX / (float) viewSize.x);
            stickerCookies.startCookies.setY(startY / (float) viewSize.y);
            stickerCookies.currentCookies.setX(startX / (float) viewSize.x);
            stickerCookies.currentCookies.setY(startY / (float) viewSize.y);
        } else {
            // The given cookies object becomes currentCookies itself, while startCookies is a
            // copy, so later gestures change the caller's object.
            stickerCookies.currentCookies = cookies;
            stickerCookies.startCookies = new SvgCookies(cookies);
            stickerCookies.currentCookies.setScaleFactor(2.0F);
            stickerCookies.startCookies.setScaleFactor(2.0F);

            normalizeScale(stickerCookies);
        }
    }

    /**
     * Does nothing until updateCenter has supplied both sizes. After that viewSize is the area,
     * and the offsets centre it in this view. Example: a 1080x1920 view with a 1080x1440 area
     * gives offsetY 240.
     */
    private void updateViewSize() {
        if (width == 0 || height == 0) {
            return;
        }
        int parentWidth = getWidth();
        int parentHeight = getHeight();
        viewSize.x = width;
        viewSize.y = height;
        offsetX = (parentWidth - viewSize.x) / 2;
        offsetY = (parentHeight - viewSize.y) / 2;
    }

    // Signed angle in degrees between the two segments, kept in [-180, 180]
    private static float angleBetween(float lastX, float lastY, float cX, float cY,
                                      float newX, float newY, float newCx, float newCy) {
        // Angles of each segment from its second point to its first, in radians from atan2.
        float angleLast = (float) Math.atan2((double) (lastY - cY), (double) (lastX - cX));
        float angleNew = (float) Math.atan2((double) (newY - newCy), (double) (newX - newCx));
        float diff = (float) Math.toDegrees(angleNew) % 360.0F - (float) Math.toDegrees(angleLast) % 360.0F;
        // Wraps the difference into -180..180, so crossing the atan2 seam counts as a small turn.
        // Example: from 170 to -170 degrees gives -340, wrapped to +20.
        if (diff < -180.0F) {
            diff += 360.0F;
        } else if (diff > 180.0F) {
            diff -= 360.0F;
        }
        return diff;
    }

    @Override
    public final void onDetach() {
        recycleBitmaps();
    }

    /**
     * Vector stickers only. The value is stored as the cookies' resource id and passed to svg.c,
     * and any SVGParseException or FileNotFoundException is ignored, leaving the stored value
     * changed.
     */
    public final void setTint(int value) {
        try {
            if (stickerCookies == null || stickerCookies.currentCookies == null) {
                return;
            }
            if (!bitmapMode) {
                dirty = true;
                stickerCookies.currentCookies.setResourceId(value);
                stickerCookies.svg.c(value);
                invalidate();
            }
        } catch (SVGParseException ignored) {
        } catch (FileNotFoundException ignored) {
        }
    }

    /**
     * Stores the pixel size in the cookies and, for vector stickers, passes it to svg.a.
     */
    public final void setPixelSize(int width, int height) {
        if (stickerCookies.currentCookies != null) {
            if (!bitmapMode) {
                stickerCookies.svg.a(width, height);
            }
            stickerCookies.currentCookies.setPixelSize(width, height);
            invalidate();
        }
    }
}
