/*
 * Shows a base photo through an image matrix and draws a stack of stickers over it. Each sticker
 * is a StickerCookies entry holding an SVG picture or a cached bitmap, plus an SvgCookies
 * transform with offset, scale, angle and flips. Adding clipart or photos appends entries to the
 * cookies list; the last entry is the current one, is drawn on top, gets the selection frame and
 * is the target of every setter and getter. Touch events hit-test from the top down, move the
 * touched entry to the end, then drag, pinch, rotate or scale it with offsets and scales measured
 * against canvasSize. Static helpers draw one SVG or bitmap onto any canvas with the same bounds
 * math as onDraw, sharing one static Paint and Matrix.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.core.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixlevia.lib.R;
import com.ixlevia.telmelix.core.AppContext;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.TransformMatrix;
import com.ixlevia.telmelix.data.cookies.StickerCookies;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.ClipartStore;
import com.ixlevia.telmelix.utils.DeviceUtils;
import com.ixlevia.telmelix.utils.DrawableUtils;
import com.ixlevia.telmelix.utils.WatermarkUtils;
import com.ixlevia.telmelix.visual.activities.EditorStickersActivity;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParseException;
import com.larvalabs.svgandroid.SVGParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Uses ScaleType.MATRIX and a software layer, both set in initialize. State is per instance except
 * the static icons, paint, matrix and viewCenter, which all instances share.
 */
public class SvgImageView extends ImageView {
    // Program flow
    private boolean modified;
    /**
     * Set by ACTION_DOWN and ACTION_POINTER_DOWN. The next MOVE only records baselines (start
     * distance, initial scales, start points) and clears it, so later deltas are measured from
     * that event.
     */
    private boolean firstMove;
    /**
     * True while a top-left or bottom-right handle is dragged; MOVE then rotates the current
     * sticker around its center.
     */
    private boolean cornerDrag;
    /**
     * True while a top-right or bottom-left handle is dragged; MOVE then scales the current
     * sticker by one factor on both axes. It also keeps the two-finger branch from running.
     */
    private boolean edgeDrag;

    // Bitmap handling
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * Rectangle of the scaled base bitmap. onDraw builds it lazily and updateMatrix resets it to
     * null, so it is rebuilt after a zoom change.
     */
    private Rect drawRect;
    /**
     * Margin subtracted from both sides of each view dimension when setBitmapFitted computes the
     * fit scale.
     */
    private int padding;

    // Touch handling
    private float lastX;
    /**
     * Previous position of the first pointer; together with touchX/touchY it forms the previous
     * line that computeAngle compares against.
     */
    private float lastY;
    /**
     * Reused scratch value: the touch point on DOWN, then the second finger or the sticker center
     * after each MOVE, and for a moment the new offset or scale inside the pinch branch.
     */
    private float touchX;
    private float touchY;
    /**
     * Pointer position when a drag started, in canvas coordinates. -1 means no one-finger drag is
     * active, and MOVE then ignores one-finger input.
     */
    private float anchorX;
    private float anchorY;
    /**
     * Finger distance at the first pinch MOVE; the pinch scale follows the square root of the
     * current distance over this one.
     */
    private float initialDistance;
    /**
     * -1 when no pointer is tracked in that slot.
     */
    private int pointerId1;
    private int pointerId2;
    /**
     * Offset of the displayed image area inside the view, set by updateFromDrawable. Touch points
     * are shifted by it into canvas coordinates, and drawing is shifted back by it.
     */
    private int viewLeft;
    private int viewTop;
    /**
     * Hit areas of the four handles, rebuilt for each sticker tested on ACTION_DOWN.
     */
    private RectF cornerRectTopLeft;
    private RectF cornerRectTopRight;
    private RectF cornerRectBottomLeft;
    private RectF cornerRectBottomRight;
    /**
     * Both are set to the same pointer-to-center distance at the first edge-drag MOVE, so X and Y
     * scale by the same factor.
     */
    private float initialCornerDistance;
    private float initialAngleDistance;

    // Zoom handling
    private float zoomStep;
    /**
     * Current zoom of the base bitmap, kept between minScale and 4 by the zoom methods.
     */
    private float scale;
    /**
     * Fit scale from setBitmapFitted; it stays 0 until that runs on a laid-out view.
     */
    private float minScale;
    /**
     * Top-left of the scaled base bitmap, computed around viewCenter together with drawRect;
     * onDraw translates the watermark by it.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Gets each touch event before this view does and draws after the stickers; released on
     * detach.
     */
    private GestureHandler touchHandler;

    /**
     * Pixel size of the image area that sticker offsets and ratios are measured against. It is set
     * by onMeasure, setViewSize and updateFromDrawable, or by loadCookie from the picture size
     * while it is still zero.
     */
    private Point canvasSize;
    /**
     * Static, so every instance reads and overwrites one shared center point.
     */
    private static Point viewCenter = new Point();
    /**
     * Finger positions at the first pinch MOVE. With keepCenter on, the sticker moves by the shift
     * of their midpoint.
     */
    private float startX1;
    private float startY1;
    private float startX2;
    private float startY2;
    /**
     * Width of the handle bitmap. Hit areas reach 1.5 times this outward and half of it inward
     * from each corner.
     */
    private int handleSize;
    /**
     * Built by updateWatermark and drawn at the end of onDraw while showWatermark is set.
     */
    private Bitmap watermarkBitmap;
    private TextPaint watermarkPaint;
    private Rect watermarkBounds;
    private boolean showWatermark;

    // Bitmap cache
    private HashMap<Integer, Bitmap> bitmapCache;
    private HashMap<Integer, Integer> bitmapRefCounts;

    /**
     * Static fields assigned again by each constructor, so the most recently created view supplies
     * the images that all instances draw with.
     */
    private static Drawable rotateIcon;
    private static Drawable resizeIcon;
    private static Bitmap handleBitmap;
    /**
     * Resolved once when the class loads, through AppContext, so that context must be ready before
     * first use. The border width is twice the dimension.
     */
    private static final int borderColor = AppContext.getContext().getResources().getColor(R.color.J);
    private static final int borderWidth = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.A) * 2;
    /**
     * Shared by all instances and static draw calls. drawSelectionFrame leaves it in stroke style
     * with the border color; drawCookieBitmap sets alpha back to 255 after each draw.
     */
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reset and refilled for each sticker before canvas.setMatrix, so it only ever holds the
     * transform of the sticker being drawn.
     */
    private static Matrix matrix = new Matrix();

    /**
     * Pixels subtracted from the drawing position of the current sticker only; see setBottomOffset
     * and setRightOffset.
     */
    private int bottomOffset;
    private int rightOffset;
    /**
     * Stacking order: index 0 is drawn first, and the last entry is drawn on top and is the
     * current sticker.
     */
    private List<StickerCookies> cookies;

    /**
     * Every constructor ends in initialize, which must run before any other method because it
     * creates the list, maps, rectangles and gesture handler.
     */
    public SvgImageView(Context context) {
        super(context);
        initialize(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Normalize scale for correct cookies drawing
     */
    private static void normalizeScale(StickerCookies st) {
        // Divides both ratios by the larger one, so the longer side becomes 1, then by the
        // cookie's divisor. Example: a 400x200 picture on a 1000x1000 canvas gives 0.4 and 0.2,
        // then 1 and 0.5, and with divisor 2 ends at 0.5 and 0.25. The long side covers half the
        // canvas and the picture keeps its pixel aspect.
        float scale = Math.max(st.widthRatio, st.heightRatio);
        st.widthRatio = st.widthRatio / scale / st.cookie.getScaleDivisor();
        st.heightRatio = st.heightRatio / scale / st.cookie.getScaleDivisor();
    }

    /**
     * Draws an SVG picture from raw resource to the specified canvas.
     *
     * @param context context
     * @param canvas canvas to draw
     * @param resourceId resource file id
     * @param cookie SVG cookie
     */
    public static void drawSvgResource(Context context, Canvas canvas, int resourceId, SvgCookies cookie) throws SVGParseException {
        if (context == null) {
            throw new NullPointerException();
        }

        // Parses the resource on every call with no caching, then hands the cookie to the SVG
        // through a(...) before drawing.
        SVG svg = SVGParser.getSVGFromResource(context.getResources(), resourceId);
        svg.a(cookie);
        drawSvg(canvas, svg, cookie);
    }

    /**
     * Draws an SVG picture to the specified canvas.
     *
     * @param canvas canvas to draw
     * @param path file path
     * @param cookie SVG cookie
     */
    public static void drawSvgFile(Canvas canvas, String path, SvgCookies cookie) throws SVGParseException, FileNotFoundException {
        // Closes the stream with try-with-resources; any IOException, including one from close, is
        // rethrown as FileNotFoundException with the same message.
        if (path == null || cookie == null) {
            throw new NullPointerException();
        }

        SVG svg;
        try (FileInputStream stream = new FileInputStream(path)) {
            svg = SVGParser.getSVGFromInputStream(stream);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        // A parse that yields no SVG or no Picture is reported as SVGParseException, so nothing is
        // drawn silently.
        if (svg == null || svg.getPicture() == null) {
            throw new SVGParseException("Can not open file!");
        }

        svg.a(cookie);
        drawSvg(canvas, svg, cookie);
    }

    /**
     * Draw SVG
     *
     * @param canvas canvas to draw
     * @param svg SVG object
     * @param cookies SVG cookie
     */
    private static void drawSvg(Canvas canvas, SVG svg, SvgCookies cookies) {
        // A null canvas is ignored. A throwaway StickerCookies is built so that the same
        // drawCookieSvg path as onDraw runs, with zero offsets, the canvas's own size and no
        // frame.
        if (canvas == null) {
            return;
        }

        StickerCookies newStickerCookies = new StickerCookies(0, "");
        newStickerCookies.svg = svg;
        newStickerCookies.cookie = cookies;
        Picture picture = svg.getPicture();
        // pictureScale is the picture size divided by the size of the rectangle returned by
        // svg.d() when svg.c() is true, and 1 otherwise; drawCookieSvg multiplies the bounds by
        // it.
        if (svg.c()) {
            newStickerCookies.pictureScaleX = picture.getWidth() / svg.d().width();
            newStickerCookies.pictureScaleY = picture.getHeight() / svg.d().height();
        } else {
            newStickerCookies.pictureScaleX = 1;
            newStickerCookies.pictureScaleY = 1;
        }

        Point canvasSize = new Point(canvas.getWidth(), canvas.getHeight());

        // A cookie turned 90 degrees either way is measured against swapped canvas sides, to match
        // computeBounds, which swaps width and height for those cookies.
        if (!cookies.rotatedLeft && !cookies.rotatedRight) {
            newStickerCookies.widthRatio = picture.getWidth() / (float) canvasSize.x;
            newStickerCookies.heightRatio = picture.getHeight() / (float) canvasSize.y;
        } else {
            newStickerCookies.widthRatio = picture.getWidth() / (float) canvasSize.y;
            newStickerCookies.heightRatio = picture.getHeight() / (float) canvasSize.x;
        }

        // normalize scale
        normalizeScale(newStickerCookies);
        int offsetX = 0;
        int offsetY = 0;
        drawCookieSvg(canvas, offsetX, offsetY, canvas.getWidth(), canvas.getHeight(), newStickerCookies, 0);
    }

    /**
     * Draw svg cookie
     */
    private static void drawCookieSvg(Canvas canvas, int offsetx, int offsety, int canvasWidth, int canvasHeight, StickerCookies st, int drawBorder) {
        if (canvas == null) {
            return;
        }

        // Bounds come from computeBounds in canvas space and are shifted by the offsets into the
        // target canvas space.
        RectF bounds = computeBounds(st.cookie, canvasWidth, canvasHeight,
                st.widthRatio, st.heightRatio);
        bounds.set(bounds.left + offsetx, bounds.top + offsety, bounds.right + offsetx, bounds.bottom + offsety);

        float sx = 1;
        float sy = 1;
        if (st.cookie.flippedHorizontally) {
            sx = -1;
        }
        if (st.cookie.flippedVertically) {
            sy = -1;
        }

        // The rotation is about the bounds center and the flip is pre-scaled, so the picture is
        // mirrored in its own frame before it turns. canvas.setMatrix replaces the whole canvas
        // matrix, so onDraw resets it after the last sticker.
        matrix.reset();
        matrix.postRotate(st.cookie.getAngle(), bounds.centerX(), bounds.centerY());
        matrix.preScale(sx, sy, bounds.centerX(), bounds.centerY());

        // The frame uses the unscaled box, so the right and bottom edges are saved before
        // pictureScale resizes the picture rectangle from its top-left corner.
        float oldRight = bounds.right;
        float oldBottom = bounds.bottom;
        bounds.right = bounds.left + bounds.width() * st.pictureScaleX;
        bounds.bottom = bounds.top + bounds.height() * st.pictureScaleY;

        canvas.setMatrix(matrix);
        canvas.drawPicture(st.svg.getPicture(), bounds);

        // Draw selection frame and indicator icons
        if (drawBorder != 0) {
            bounds.right = oldRight;
            bounds.bottom = oldBottom;
            matrix.reset();
            matrix.postRotate(st.cookie.getAngle(), bounds.centerX(), bounds.centerY());
            canvas.setMatrix(matrix);
            drawSelectionFrame(canvas, bounds);
        }
    }

    /**
     * Draw bitmap cookie
     */
    private static void drawCookieBitmap(Canvas canvas, int offsetx, int offsety, int canvasWidth, int canvasHeight, StickerCookies st, Bitmap bitmap, boolean drawBorder) {
        if (canvas == null || st == null) {
            return;
        }

        // Same placement as drawCookieSvg. A null bitmap skips the image, but the frame can still
        // be drawn.
        RectF bounds = computeBounds(st.cookie, canvasWidth, canvasHeight, st.widthRatio, st.heightRatio);
        bounds.set(bounds.left + offsetx, bounds.top + offsety, bounds.right + offsetx, bounds.bottom + offsety);

        float sx = 1;
        float sy = 1;
        if (st.cookie.flippedHorizontally) {
            sx = -1;
        }
        if (st.cookie.flippedVertically) {
            sy = -1;
        }

        matrix.reset();
        matrix.postRotate(st.cookie.getAngle(), bounds.centerX(), bounds.centerY());
        matrix.preScale(sx, sy, bounds.centerX(), bounds.centerY());

        float oldRight = bounds.right;
        float oldBottom = bounds.bottom;

        if (bitmap != null) {
            // Opacity goes into the shared paint's alpha for this single draw and is set back to
            // 255, so the frame and handles drawn later stay opaque.
            paint.setAlpha(st.cookie.getOpacity());
            canvas.setMatrix(matrix);
            bounds.right = bounds.left + bounds.width() * st.pictureScaleX;
            bounds.bottom = bounds.top + bounds.height() * st.pictureScaleY;
            canvas.drawBitmap(bitmap, null, bounds, paint);
            paint.setAlpha(255);
        }

        if (drawBorder) {
            bounds.right = oldRight;
            bounds.bottom = oldBottom;
            matrix.reset();
            matrix.postRotate(st.cookie.getAngle(), bounds.centerX(), bounds.centerY());
            canvas.setMatrix(matrix);
            drawSelectionFrame(canvas, bounds);
        }
    }

    public static void drawOnCanvas(Context context, Canvas canvas, SvgCookies cookie) throws SVGParseException, FileNotFoundException {
        // Draws at the cookie's stored offsets without recentering.
        drawBitmapOnCanvas(context, canvas, cookie, false);
    }

    /**
     * Draw bitmap on canvas
     */
    public static void drawBitmapOnCanvas(Context context, Canvas canvas, SvgCookies cookie, boolean center) throws SVGParseException, FileNotFoundException {
        // Source order is content URI, then a positive resource id, then the file path. A failed
        // decode throws NullPointerException naming the source, so nothing is drawn silently.
        if (canvas == null || cookie == null) {
            throw new NullPointerException();
        }

        Bitmap bitmap;
        if (cookie.getUri() != null) {
            // The stream opened through the context's ContentResolver is closed by
            // try-with-resources; an IOException becomes FileNotFoundException.
            try (InputStream stream = context.getContentResolver().openInputStream(cookie.getUri())) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            if (bitmap == null) {
                throw new NullPointerException("Can not open file URI! - " + cookie.getUri());
            }
        } else {
            bitmap = cookie.getResId() > 0 ? BitmapFactory.decodeResource(context.getResources(), cookie.getResId()) : BitmapFactory.decodeFile(cookie.getFilePath());
            if (bitmap == null) {
                throw new NullPointerException("Can not open file path! - " + cookie.getFilePath());
            }
        }

        StickerCookies st = new StickerCookies(0, "");
        st.cookie = cookie;
        st.pictureScaleX = 1;
        st.pictureScaleY = 1;
        Point canvasSize = new Point(canvas.getWidth(), canvas.getHeight());
        if (!cookie.rotatedLeft && !cookie.rotatedRight) {
            st.widthRatio = bitmap.getWidth() / (float) canvasSize.x;
            st.heightRatio = bitmap.getHeight() / (float) canvasSize.y;
        } else {
            st.widthRatio = bitmap.getWidth() / (float) canvasSize.y;
            st.heightRatio = bitmap.getHeight() / (float) canvasSize.x;
        }
        normalizeScale(st);

        // Centering writes into the caller's cookie, so the change lasts after the draw. Example:
        // ratio 0.5 gives offset 0.25, and at a cookie scale of 1 the box spans a quarter to three
        // quarters of the canvas.
        if (center) {
            float offsetx = (1 - st.widthRatio) / 2;
            float offsety = (1 - st.heightRatio) / 2;
            st.cookie.setOffsetX(offsetx);
            st.cookie.setOffsetY(offsety);
        }

        int offsetX = 0;
        int offsetY = 0;
        drawCookieBitmap(canvas, offsetX, offsetY, canvas.getWidth(), canvas.getHeight(), st, bitmap, false);
    }

    /**
     * Draw bounding box
     */
    private static void drawSelectionFrame(Canvas canvas, RectF bounds) {
        // Draws the border and four handle bitmaps centered on the corners, then rotate icons at
        // top-left and bottom-right and resize icons at bottom-left and top-right. The hit test in
        // onTouchEvent pairs the corners the same way.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        canvas.drawRect(bounds, paint);

        int handleOffset = handleBitmap.getWidth() / 2;
        int topLeftHandlePosX = (int) (bounds.left - handleOffset);
        int topLeftHandlePosY = (int) (bounds.top - handleOffset);

        int topRightHandlePosX = (int) (bounds.right - handleOffset);
        int topRightHandlePosY = (int) (bounds.top - handleOffset);

        int bottomLeftHandlePosX = (int) (bounds.left - handleOffset);
        int bottomLeftHandlePosY = (int) (bounds.bottom - handleOffset);

        int bottomRightHandlePosX = (int) (bounds.right - handleOffset);
        int bottomRightHandlePosY = (int) (bounds.bottom - handleOffset);

        canvas.drawBitmap(handleBitmap, topLeftHandlePosX, topLeftHandlePosY, paint);
        canvas.drawBitmap(handleBitmap, topRightHandlePosX, topRightHandlePosY, paint);
        canvas.drawBitmap(handleBitmap, bottomLeftHandlePosX, bottomLeftHandlePosY, paint);
        canvas.drawBitmap(handleBitmap, bottomRightHandlePosX, bottomRightHandlePosY, paint);

        // Canvas rotation mode icons
        int iconHalfWidth = rotateIcon.getIntrinsicWidth() >> 1;
        int iconHalfHeight = rotateIcon.getIntrinsicHeight() >> 1;
        rotateIcon.setBounds((int) (bounds.left - iconHalfWidth), (int) (bounds.top - iconHalfHeight), (int) (bounds.left + iconHalfWidth), (int) (bounds.top + iconHalfHeight));
        rotateIcon.draw(canvas);
        rotateIcon.setBounds((int) (bounds.right - iconHalfWidth), (int) (bounds.bottom - iconHalfHeight), (int) (bounds.right + iconHalfWidth), (int) (bounds.bottom + iconHalfHeight));
        rotateIcon.draw(canvas);

        // Canvas resize mode icons
        resizeIcon.setBounds((int) (bounds.left - iconHalfWidth), (int) (bounds.bottom - iconHalfHeight), (int) (bounds.left + iconHalfWidth), (int) (bounds.bottom + iconHalfHeight));
        resizeIcon.draw(canvas);
        resizeIcon.setBounds((int) (bounds.right - iconHalfWidth), (int) (bounds.top - iconHalfHeight), (int) (bounds.right + iconHalfWidth), (int) (bounds.top + iconHalfHeight));
        resizeIcon.draw(canvas);
    }

    /**
     * Get current cookie bottom position
     */
    public final float getCurrentBottom() {
        // Requires at least one sticker. The last sticker's canvas bounds are shifted by viewTop
        // into view coordinates; bottomOffset is not applied.
        RectF bounds;
        bounds = computeBounds(cookies.get(cookies.size() - 1).cookie, canvasSize.x, canvasSize.y, cookies.get(cookies.size() - 1).widthRatio, cookies.get(cookies.size() - 1).heightRatio);
        return bounds.bottom + viewTop;
    }

    /**
     * Get current cookie right position
     */
    public final float getCurrentRight() {
        // Requires at least one sticker; the right edge is shifted by viewLeft, and rightOffset is
        // not applied.
        RectF bounds;
        bounds = computeBounds(cookies.get(cookies.size() - 1).cookie, canvasSize.x, canvasSize.y, cookies.get(cookies.size() - 1).widthRatio, cookies.get(cookies.size() - 1).heightRatio);
        return bounds.right + viewLeft;
    }

    /**
     * Compute current cookie bounds
     */
    private static RectF computeBounds(SvgCookies cookie, int canvasWidth, int canvasHeight, float baseScaleX, float baseScaleY) {
        // Offsets are fractions of the canvas, and scale grows the box evenly about a fixed
        // center. Unrotated, left = offsetX*W + W*base*(1-scaleX) and right = offsetX*W +
        // W*base*scaleX, so width = W*base*(2*scaleX-1) and center = offsetX*W + W*base/2.
        // Example: W=1000, base 0.5, offset 0.25: scale 1 gives 250..750, and scale 1.5 gives
        // 0..1000 around the same center 500.
        RectF bounds;
        if (!cookie.rotatedLeft && !cookie.rotatedRight) {
            float initialX = cookie.getScaleX() * canvasWidth * baseScaleX + cookie.getOffsetX() * canvasWidth;
            float right = canvasWidth * baseScaleX - initialX;
            float right_modified = right + (canvasWidth * 2 * cookie.getOffsetX());
            float initialY = cookie.getScaleY() * canvasHeight * baseScaleY + cookie.getOffsetY() * canvasHeight;
            float bottom = canvasHeight * baseScaleY - initialY;
            float top_modified = bottom + (canvasHeight * 2 * cookie.getOffsetY());
            bounds = new RectF(right_modified, top_modified, initialX, initialY);
        } else {
            // For a 90 degree cookie the box is built with swapped bases, then its width and
            // height are swapped about its own center, so left/right span the old height and
            // top/bottom span the old width.
            float initialX = cookie.getScaleX() * canvasWidth * baseScaleY + cookie.getOffsetX() * canvasWidth;
            float initialY = cookie.getScaleY() * canvasHeight * baseScaleX + cookie.getOffsetY() * canvasHeight;
            float right = canvasWidth * baseScaleY - initialX;
            float right_modified = right + (canvasWidth * 2 * cookie.getOffsetX());
            float top = baseScaleX * canvasHeight - initialY;
            float top_modified = top + (canvasHeight * 2 * cookie.getOffsetY());
            float left = initialX + right_modified - (initialY - top_modified);
            left = left / 2;
            float right2 = initialX + right_modified + (initialY - top_modified);
            right2 = right2 / 2;
            float size = initialY + top_modified;
            float top2 = size - (initialX - right_modified);
            top2 = top2 / 2;
            float bottom = size + (initialX - right_modified);
            bottom = bottom / 2;

            // rotatedRight mirrors the box vertically within the canvas: the new top is
            // canvasHeight minus the old bottom, and the height is kept.
            if (cookie.rotatedRight) {
                top2 = canvasHeight - bottom;
                bottom = top2 + Math.abs(initialX - right_modified);
            }

            bounds = new RectF(left, top2, right2, bottom);
        }

        return bounds;
    }

    /**
     * Rotate input point. Returns new coordinates of point after rotation has been applied.
     *
     * @param x input point x coordinate
     * @param y input point y coordinate
     * @param angle rotation angle clockwise
     * @param cx X coordinate of rotation center
     * @param cy Y coordinate of rotation center
     * @return new coordinates as PointF object
     */
    private static PointF rotatePoint(float x, float y, float angle, float cx, float cy) {
        PointF result = new PointF();
        // Negating the angle before the standard formula makes a positive angle turn clockwise on
        // screen, where y grows downward. Example: an angle of 90 about the origin moves (1, 0) to
        // (0, 1), straight down.
        float rad = (float) Math.toRadians(angle * -1.0F);
        result.x = (float) ((x - cx) * Math.cos(rad) + (y - cy) * Math.sin(rad) + cx);
        result.y = (float) ((y - cy) * Math.cos(rad) - (x - cx) * Math.sin(rad) + cy);
        return result;
    }

    /**
     * There are four routes: a bitmap from a resource, decoded once into bitmapCache; a bitmap
     * from a file, through addPhoto; an SVG from a resource; and an SVG from a file. SVGs are
     * parsed on every call. A given cookie keeps its saved placement, while none makes loadCookie
     * create and center new cookies.
     */
    public final void addClipart(Clipart clipart, int clipartId, SvgCookies cookie, boolean selected) throws FileNotFoundException {
        // draw bitmap
        if (clipart.isBitmap()) {
            if (clipart.getResId() != 0) {
                int resId = clipart.getResId();
                StickerCookies st = new StickerCookies(clipartId, resId);
                Bitmap bitmap = bitmapCache.get(st.id);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), resId);
                    bitmapCache.put(st.id, bitmap);
                }
                addBitmapCookie(cookie, st, bitmap, selected);
            } else {
                addPhoto(clipartId, clipart.getPath(), cookie, selected);
            }
        } else {
            // draw SVG
            SVG svg;
            if (clipart.getResId() != 0) {
                int resId = clipart.getResId();
                svg = SVGParser.getSVGFromResource(getResources(), resId);
                StickerCookies st = new StickerCookies(clipartId, resId);
                st.svg = svg;
                // Without a cookie, st.cookie stays as the constructor set it; loadCookie treats
                // null as a new sticker.
                if (cookie != null) {
                    st.cookie = cookie;
                }
                loadCookie(st);
            } else {
                String svgPath = clipart.getPath();
                // An IOException from opening or closing becomes FileNotFoundException, and a
                // parse with no Picture becomes SVGParseException.
                try (FileInputStream stream = new FileInputStream(svgPath)) {
                    svg = SVGParser.getSVGFromInputStream(stream);
                } catch (IOException e) {
                    throw new FileNotFoundException(e.getMessage());
                }
                if (svg == null || svg.getPicture() == null) {
                    throw new SVGParseException("Can not open file!");
                }

                StickerCookies st = new StickerCookies(clipartId, svgPath);
                st.svg = svg;
                if (cookie != null) {
                    st.cookie = cookie;
                }

                loadCookie(st);
            }

        }
    }

    public final void addPhoto(int photoId, String path, SvgCookies cookie, boolean selected) {
        // A file that fails to decode is skipped silently: nothing is cached or added and nothing
        // is thrown. A cached bitmap for the same id is reused without decoding the path again.
        StickerCookies st = new StickerCookies(photoId, path);
        Bitmap bitmap = bitmapCache.get(st.id);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            bitmapCache.put(st.id, bitmap);
        }
        addBitmapCookie(cookie, st, bitmap, selected);
    }

    /**
     * Get current cookie count
     */
    public final int getCookieCount() {
        return cookies == null ? 0 : cookies.size();
    }

    /**
     * Undo last step
     */
    public final void undo() {
        // Removes the top sticker. For a bitmap sticker the reference count drops by one, and the
        // shared Bitmap is recycled and removed from the cache only when the count reaches zero,
        // so other stickers of the same clipart keep drawing.
        synchronized (cookies) {
            if (cookies == null || cookies.size() <= 0) {
                return;
            }

            // remove last item from list of updated cookies
            StickerCookies lastSticker = cookies.remove(cookies.size() - 1);
            // An entry without a cookie is removed, but the count update and redraw are skipped.
            if (lastSticker.cookie == null) {
                return;
            }

            // remove bitmap
            if (lastSticker.cookie.isBitmap) {
                int refsCount = bitmapRefCounts.get(lastSticker.id);
                refsCount--;
                if (refsCount == 0) {
                    Bitmap bitmap = bitmapCache.remove(lastSticker.id);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmapRefCounts.remove(lastSticker.id);
                } else {
                    bitmapRefCounts.put(lastSticker.id, refsCount);
                }
            }

            // last step
            if (cookies.size() <= 0) {
                modified = false;

            }
            invalidate();
        }
    }

    public final void expandCurrent() {
        StickerCookies currentSt;

        // Requires a non-empty list. It sets scale to ratio + 1 and centers the box. Example:
        // widthRatio 0.5 gives scale 1.5 and offset 0.25, and computeBounds then yields width
        // W*0.5*2 = W centered at W/2, so the sticker spans the full canvas width.
        currentSt = cookies.get(cookies.size() - 1);
        if (currentSt.cookie == null) {
            return;
        }

        currentSt.cookie.setScaleX(currentSt.widthRatio + 1);
        currentSt.cookie.setScaleY(currentSt.heightRatio + 1);
        currentSt.cookie.setOffsetX((1 - currentSt.widthRatio) / 2);
        currentSt.cookie.setOffsetY((1 - currentSt.heightRatio) / 2);

        this.invalidate();
    }

    /**
     * Get current cookies state
     */
    public final Object getCookiesState() {
        // Writes each sticker's path, resource id, id and ratios into its live SvgCookies and
        // returns those same objects in a Vector, so the result shares them with the view and
        // later edits show through. Entries without a cookie are left out.
        Vector<SvgCookies> resultCookies = new Vector<SvgCookies>();
        Iterator<StickerCookies> iterator = cookies.iterator();
        while (iterator.hasNext()) {
            StickerCookies st = iterator.next();
            SvgCookies cookie = st.cookie;

            if (cookie != null) {
                cookie.setFilePath(st.path);
                cookie.setResId(st.resId);
                cookie.setId(st.id);
                cookie.setWidthRatio(st.widthRatio);
                cookie.setHeightRatio(st.heightRatio);
                resultCookies.add(cookie);
            }
        }

        return resultCookies;
    }

    /**
     * Clean up all resources
     */
    public final void clearAll() {
        // Bitmaps leave the cache without recycle() here, and there is no redraw or reset of
        // modified.
        cookies.clear();

        bitmapCache.clear();
        bitmapRefCounts.clear();
    }

    /**
     * Change color for current selected cookie
     *
     * @param color new color value
     */
    public final void setCurrentColor(int color) {
        // Any exception is swallowed, so a failed update leaves no trace. SVG stickers also get
        // the color through svg.c(int); bitmap stickers only store it on the cookie.
        try {
            if (cookies.size() > 0) {
                int idx = cookies.size() - 1;
                if (cookies.size() != 0) {
                    modified = true;
                    StickerCookies st = cookies.get(idx);
                    if (st.cookie != null) {
                        st.cookie.setColor(color);

                        if (!st.cookie.isBitmap)
                            cookies.get(idx).svg.c(color);
                        invalidate();
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Get current selected value
     */
    public final int getCurrentValue() {
        // Returns 0 for an empty list or a top entry without a cookie.
        if (cookies.size() > 0)
            if (cookies.size() != 0) {
                StickerCookies st = cookies.get(cookies.size() - 1);
                if (st.cookie != null) {
                    return st.cookie.getValue();
                }
            }
        return 0;
    }

    public final void setRotationAngle(int angle) {
        // The value is stored as the current sticker's opacity. SVG stickers then receive the
        // whole cookie again through svg.a, while bitmaps read opacity at draw time. loadCookie
        // calls this to reapply a restored cookie.
        if (cookies.size() != 0) {
            StickerCookies st = cookies.get(cookies.size() - 1);
            if (st.cookie == null) {
                return;
            }

            st.cookie.setOpacity(angle);
            if (!st.cookie.isBitmap) {
                st.svg.a(st.cookie);
            }
            invalidate();
        }
    }

    /**
     * Get current opacity value
     *
     * @return opacity
     */
    public final int getCurrentOpacity() {
        // Returns 255, the fully opaque alpha, when there is no sticker or it has no cookie.
        if (cookies == null || cookies.size() == 0) {
            return 255;
        }
        StickerCookies st = cookies.get(cookies.size() - 1);
        if (st == null || st.cookie == null) {
            return 255;
        }
        return st.cookie.getOpacity();
    }

    /**
     * Set current sticker scale
     */
    public final void setCurrentScale(float scale) {
        if (cookies.size() == 0) {
            return;
        }

        StickerCookies st = cookies.get(cookies.size() - 1);
        if (st.cookie != null) {
            // Only stores the value on the cookie and redraws.
            st.cookie.setScale(scale);
            invalidate();
        }
    }

    /**
     * Align sticker vertically
     */
    public final void centerVertically() {
        if (cookies.size() == 0) {
            return;
        }

        StickerCookies st = cookies.get(cookies.size() - 1);
        SvgCookies cookie = st.cookie;
        if (cookie == null) {
            return;
        }
        SvgCookies initialCookie = st.initialCookie;

        // Multiplying by canvasSize.y and dividing again leaves (1 - heightRatio)/2; for example
        // 0.25 gives 0.375. Writing it into initialCookie as well makes the next drag start from
        // the centered place instead of jumping back.
        float offsetY = (1 - st.heightRatio) / 2 * canvasSize.y;
        offsetY /= canvasSize.y;
        cookie.setOffsetY(offsetY);
        initialCookie.setOffsetY(offsetY);
        invalidate();
    }

    /**
     * Align sticker horizontally
     */
    public final void centerHorizontally() {

        if (cookies.size() == 0) {
            return;
        }

        StickerCookies st = cookies.get(cookies.size() - 1);
        SvgCookies cookie = st.cookie;
        if (cookie == null) {
            return;
        }
        SvgCookies initialCookie = st.initialCookie;

        // Same as centerVertically on the X axis, with initialCookie updated so the next drag
        // starts from here.
        float offsetX = (1 - st.widthRatio) / 2 * canvasSize.x;
        offsetX /= canvasSize.x;
        cookie.setOffsetX(offsetX);
        initialCookie.setOffsetX(offsetX);
        invalidate();
    }

    /**
     * Update canvas size
     */
    public final void setViewSize(int width, int height) {
        // Also treats the view size as the bitmap size, resets zoom to 1 and moves the static
        // viewCenter, which all instances share.
        canvasSize.set(width, height);
        bitmapWidth = width;
        bitmapHeight = height;
        scale = 1;
        viewCenter.set(width / 2, height / 2);
        updateWatermark();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pass touch events to the gesture handler first
        if (touchHandler.handleTouch(this, event)) {
            return true;
        }

        if (!touchEnabled) {
            return true;
        }

        // Check if there are any drawable cookies yet
        if (cookies.size() == 0) {
            return false;
        }

        modified = true;

        StickerCookies st;
        // st is taken before the DOWN hit test, so each case acts on whichever sticker is last at
        // that event; after bringToFront that is the touched one.
        st = cookies.get(cookies.size() - 1); // get last cookie in list

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Converts the touch to canvas coordinates by removing the image area's offset
                // inside the view.
                touchX = event.getX() - viewLeft;
                touchY = event.getY() - viewTop;
                pointerId1 = event.getPointerId(0);
                firstMove = true;

                boolean isItem = false;
                // Check if we have touched inside cookie bounds to start dragging
                for (int i = cookies.size() - 1; i >= 0; i--) {
                    StickerCookies cookie = cookies.get(i);
                    if (cookie.cookie == null) {
                        continue;
                    }

                    SvgCookies last = cookie.cookie;
                    RectF lastRect = computeBounds(last, canvasSize.x, canvasSize.y, cookie.widthRatio, cookie.heightRatio);
                    // compute rotated bounding box coordinates
                    transformHelper.setRect(lastRect);
                    transformHelper.setCenter(lastRect.centerX(), lastRect.centerY());
                    transformHelper.setAngle(last.getAngle());

                    // Bounds for control points
                    cornerRectTopLeft.set(transformHelper.getPoints()[0] - handleSize * 1.5f, transformHelper.getPoints()[1] - handleSize * 1.5f, transformHelper.getPoints()[0] + (handleSize / 2), transformHelper.getPoints()[1] + (handleSize / 2));
                    cornerRectTopRight.set(transformHelper.getPoints()[2] - (handleSize / 2), transformHelper.getPoints()[3] - handleSize * 1.5f, transformHelper.getPoints()[2] + handleSize * 1.5f, transformHelper.getPoints()[3] + (handleSize / 2));
                    cornerRectBottomLeft.set(transformHelper.getPoints()[6] - handleSize * 1.5f, transformHelper.getPoints()[7] - (handleSize / 2), transformHelper.getPoints()[6] + (handleSize / 2), transformHelper.getPoints()[7] + handleSize * 1.5f);
                    cornerRectBottomRight.set(transformHelper.getPoints()[4] - (handleSize / 2), transformHelper.getPoints()[5] - (handleSize / 2), transformHelper.getPoints()[4] + handleSize * 1.5f, transformHelper.getPoints()[5] + handleSize * 1.5f);

                    // Check if we have touched any control point
                    if (cornerRectTopLeft.contains(touchX, touchY) || cornerRectBottomRight.contains(touchX, touchY)) {
                        cornerDrag = true;
                        isItem = true;
                        anchorX = touchX;
                        anchorY = touchY;
                        bringToFront(i);
                        showEditorActions(getContext());

                        invalidate();
                        break;
                    } else if (cornerRectTopRight.contains(touchX, touchY) || cornerRectBottomLeft.contains(touchX, touchY)) {
                        edgeDrag = true;
                        isItem = true;
                        anchorX = touchX;
                        anchorY = touchY;
                        bringToFront(i);

                        showEditorActions(getContext());
                        invalidate();
                        break;
                    } else {
                        edgeDrag = false;
                    }


                    // Check if we have touched cookie
                    if (lastRect.contains(touchX, touchY)) {
                        anchorX = touchX;
                        anchorY = touchY;
                        bringToFront(i);
                        isItem = true;
                        showEditorActions(getContext());
                        break;
                    }


                }
                // A miss still sets the anchor, so a later MOVE drags the current top sticker even
                // though it was not touched.
                if (!isItem) {
                    anchorX = touchX;
                    anchorY = touchY;
                }
                // Shown here and hidden again on UP or CANCEL, so the grid lasts for the whole
                // gesture.
                GridPainter.show();
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pointerId1 = -1;
                // Copying the offsets into initialCookie commits the drag, so the next drag adds
                // its delta to the new place. Scales are committed at the next gesture's first
                // MOVE instead.
                if ((st.cookie != null) && (st.initialCookie != null)) {
                    st.initialCookie.setOffsetX(st.cookie.getOffsetX());
                    st.initialCookie.setOffsetY(st.cookie.getOffsetY());
                }
                anchorX = -1;
                anchorY = -1;
                edgeDrag = false;
                cornerDrag = false;
                GridPainter.hide();
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // Second finger on the screen
                lastX = event.getX() - viewLeft;
                lastY = event.getY() - viewTop;
                // Only the newest extra pointer is tracked. Clearing the anchor turns off
                // one-finger dragging, so once the second finger lifts, the remaining finger moves
                // nothing until a new DOWN.
                pointerId2 = event.getPointerId(event.getActionIndex());
                firstMove = true;
                anchorX = -1;
                anchorY = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP: // Second finger off the screen
                // Only the second slot is cleared, whichever finger lifted.
                pointerId2 = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if ((st.cookie == null) || (st.initialCookie == null)) break;

                // Check whether dragging with one finger (pan) or pinch-rotate with two fingers
                if ((pointerId1 != -1) && (pointerId2 != -1) && !edgeDrag) {
                    float x1, y1, x2, y2;
                    try {
                        x1 = event.getX(event.findPointerIndex(pointerId1)) - viewLeft;
                        y1 = event.getY(event.findPointerIndex(pointerId1)) - viewTop;
                        x2 = event.getX(event.findPointerIndex(pointerId2)) - viewLeft;
                        y2 = event.getY(event.findPointerIndex(pointerId2)) - viewTop;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        break;
                    }

                    float currentDistance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

                    // The first MOVE stores baselines: the finger distance, the current scales as
                    // initialCookie scales and both finger points.
                    if (firstMove) {
                        firstMove = false;
                        initialDistance = currentDistance;
                        st.initialCookie.setScaleX(st.cookie.getScaleX());
                        st.initialCookie.setScaleY(st.cookie.getScaleY());

                        startX1 = x1;
                        startX2 = x2;
                        startY1 = y1;
                        startY2 = y2;
                    } else {
                        // Rotation is incremental: each event adds the angle between the previous
                        // finger line (lastX,lastY)-(touchX,touchY) and the current one.
                        float angle = computeAngle(lastX, lastY, touchX, touchY, x1, y1, x2, y2);
                        st.cookie.rotate(angle);

                        if (initialDistance != 0) {

                            // Move the sticker along with the midpoint of both fingers
                            if (keepCenter) {
                                // The midpoint shift, as a fraction of the canvas, is added to the
                                // offset saved at the last UP. touchX and touchY are scratch here
                                // and are overwritten at the end of the branch.
                                touchX = ((x1 + x2) / 2) - ((startX1 + startX2) / 2);
                                touchX /= canvasSize.x;
                                touchY = ((y1 + y2) / 2) - ((startY1 + startY2) / 2);
                                touchY /= canvasSize.y;

                                touchX += st.initialCookie.getOffsetX();
                                touchY += st.initialCookie.getOffsetY();

                                st.cookie.setOffsetX(touchX);
                                st.cookie.setOffsetY(touchY);
                            }

                            // Scale follows the square root of the distance ratio, clamped to
                            // 0.55..1.75. Example: a distance of 200 then 450 gives ratio 2.25 and
                            // root 1.5, so a start scale of 1 becomes 1.5.
                            touchX = (float) Math.sqrt(currentDistance / initialDistance) * st.initialCookie.getScaleX();
                            touchY = (float) Math.sqrt(currentDistance / initialDistance) * st.initialCookie.getScaleY();
                            if (touchX <= 0.55f) {
                                touchX = 0.55f;
                            }
                            if (touchX >= 1.75f) {
                                touchX = 1.75f;
                            }
                            if (touchY <= 0.55f) {
                                touchY = 0.55f;
                            }
                            if (touchY >= 1.75f) {
                                touchY = 1.75f;
                            }

                            st.cookie.setScaleX(touchX);
                            st.cookie.setScaleY(touchY);
                        }

                        invalidate();

                        RectF rect = computeBounds(st.cookie, canvasSize.x, canvasSize.y, st.widthRatio, st.heightRatio);

                        PointF[] corners = new PointF[4];
                        corners[0] = rotatePoint(rect.left, rect.top, st.cookie.getAngle(), rect.centerX(), rect.centerY());
                        corners[1] = rotatePoint(rect.right, rect.top, st.cookie.getAngle(), rect.centerX(), rect.centerY());
                        corners[2] = rotatePoint(rect.right, rect.bottom, st.cookie.getAngle(), rect.centerX(), rect.centerY());
                        corners[3] = rotatePoint(rect.left, rect.bottom, st.cookie.getAngle(), rect.centerX(), rect.centerY());

                    }

                    // The current fingers become the previous line for the next rotation step.
                    lastX = x1;
                    lastY = y1;
                    touchX = x2;
                    touchY = y2;

                } else {
                    // No anchor means the gesture began with a second finger or was ended, so
                    // nothing moves.
                    if ((anchorX == -1) || (anchorY == -1)) {
                        break;
                    }

                    if (cornerDrag) { // rotate using corner control points

                        // The rotation line runs from the finger to the sticker's current center,
                        // so each step adds the angle the finger swept around that center.
                        RectF rect = computeBounds(st.cookie, canvasSize.x, canvasSize.y, st.widthRatio, st.heightRatio);
                        float x1, y1, x2, y2;

                        try {
                            x1 = event.getX(event.findPointerIndex(pointerId1)) - viewLeft;
                            y1 = event.getY(event.findPointerIndex(pointerId1)) - viewTop;
                            x2 = rect.centerX();
                            y2 = rect.centerY();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            break;
                        }

                        if (firstMove) {
                            firstMove = false;
                        } else {
                            float angle = computeAngle(lastX, lastY, touchX, touchY, x1, y1, x2, y2);
                            st.cookie.rotate(angle);
                        }
                        lastX = x1;
                        lastY = y1;
                        touchX = x2;
                        touchY = y2;
                    } else if (edgeDrag) { // Scale
                        RectF rect = computeBounds(st.cookie, canvasSize.x, canvasSize.y, st.widthRatio, st.heightRatio);
                        float x1, y1, x2, y2;

                        try {
                            x1 = event.getX(event.findPointerIndex(pointerId1)) - viewLeft;
                            y1 = event.getY(event.findPointerIndex(pointerId1)) - viewTop;
                            x2 = rect.centerX();
                            y2 = rect.centerY();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            break;
                        }

                        // Scaling compares the finger's distance from the center with its distance
                        // at the first MOVE, square-rooted and clamped like the pinch. Example:
                        // 100 px at the start and 400 px now give root 2, so a scale of 1 would
                        // reach 2 and is clamped to 1.75.
                        float x_diff = x1 - x2;
                        float y_diff = y1 - y2;
                        float currentDistance = (float) Math.sqrt(x_diff * x_diff + y_diff * y_diff);

                        if (firstMove) {
                            firstMove = false;
                            initialAngleDistance = currentDistance;
                            initialCornerDistance = currentDistance;
                            st.initialCookie.setScaleX(st.cookie.getScaleX());
                            st.initialCookie.setScaleY(st.cookie.getScaleY());

                        } else {
                            if (initialAngleDistance != 0) {
                                touchX = (float) Math.sqrt(currentDistance / initialAngleDistance) * st.initialCookie.getScaleX();
                                if (touchX <= 0.55f) touchX = 0.55f;
                                if (touchX >= 1.75f) touchX = 1.75f;
                                st.cookie.setScaleX(touchX);
                            }

                            if (initialCornerDistance != 0) {
                                touchY = (float) Math.sqrt(currentDistance / initialCornerDistance) * st.initialCookie.getScaleY();
                                if (touchY <= 0.55f) touchY = 0.55f;
                                if (touchY >= 1.75f) touchY = 1.75f;
                                st.cookie.setScaleY(touchY);
                            }
                        }
                        lastX = x1;
                        lastY = y1;
                        touchX = x2;
                        touchY = y2;
                    } else { // Transfer
                        float x1, y1;
                        // New offset = saved offset + finger travel divided by canvas size.
                        // Example: anchor x 300, finger at 400, canvas width 1000 and saved 0.25
                        // give 0.35. This branch has no catch around findPointerIndex.
                        x1 = event.getX(event.findPointerIndex(pointerId1)) - viewLeft;
                        y1 = event.getY(event.findPointerIndex(pointerId1)) - viewTop;
                        // Calculate relative coords
                        x1 = (x1 - anchorX) / canvasSize.x;
                        x1 += st.initialCookie.getOffsetX();
                        st.cookie.setOffsetX(x1);

                        y1 = (y1 - anchorY) / canvasSize.y;
                        y1 += st.initialCookie.getOffsetY();
                        st.cookie.setOffsetY(y1);
                    }
                    invalidate();
                }

                break;
        }
        return true;
    }

    /**
     * Compute angle of rotation between the line (x1, y1)-(x2, y2) and the line (x3, y3)-(x4, y4)
     */
    private static float computeAngle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Takes atan2 of each line in degrees and returns the difference wrapped into -180..180,
        // so crossing the atan2 seam does not produce a near-full turn. Example: 170 then -170
        // gives -340, which wraps to 20.
        float angle = (float) Math.atan2(y1 - y2, x1 - x2);
        angle = (float) Math.toDegrees(angle);
        angle %= 360;

        float angle2 = (float) Math.atan2(y3 - y4, x3 - x4);
        angle2 = (float) Math.toDegrees(angle2);
        angle2 %= 360;

        angle = angle2 - angle;
        if (angle < -180) {
            angle += 360;
        } else if (angle > 180) {
            angle -= 360;
        }

        return angle;
    }

    /**
     * Set main bitmap to display
     */
    public final void setBitmapFitted(Bitmap myBitmap) {
        // A null bitmap is ignored. The fit scale is computed only once the view has a size;
        // before layout the previous scale is kept.
        if (myBitmap == null)
            return;

        super.setImageBitmap(myBitmap);

        if (bitmapHeight != myBitmap.getHeight() || bitmapWidth != myBitmap.getWidth()) {
            bitmapHeight = myBitmap.getHeight();
            bitmapWidth = myBitmap.getWidth();
        }


        if (getWidth() != 0 && getHeight() != 0) {
            // Fits along the side that needs the smaller scale. Example: a 1080x1920 view with a
            // 2000x1500 bitmap needs 1080/2000 = 0.54 across and 1920/1500 = 1.28 down, so the
            // scale is 0.54.
            if ((float) (getWidth() - padding * 2) / bitmapWidth < (float) (getHeight() - padding * 2) / bitmapHeight) {
                minScale = (float) (getWidth() - padding * 2) / bitmapWidth;
            } else {
                minScale = (float) (getHeight() - padding * 2) / bitmapHeight;
            }

            scale = minScale;
        }



        // Scales first, then centers. In the 2000x1500 example at 0.54 the bitmap becomes 1080x810
        // and is shifted down by 960 - 405 = 555.
        Matrix m = new Matrix();
        m.preScale(scale, scale);
        m.postTranslate(getWidth() / 2 - (bitmapWidth * scale) / 2, getHeight() / 2 - (bitmapHeight * scale) / 2);
        this.setImageMatrix(m);


        try {
            // Writes the static center shared by every instance.
            viewCenter.x = getWidth() / 2;
            viewCenter.y = getHeight() / 2;
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Check if user has added anything to image
     * @return true if there is any cookies to draw
     */
    public final boolean isModified() {
        // Set by adding stickers, by color edits and by any handled touch event; cleared only when
        // undo empties the list.
        return this.modified;
    }

    /**
     * Flip current cookie horizontally
     */
    public final void flipHorizontal() {
        if (cookies.size() == 0) {
            return;
        }


        StickerCookies st = cookies.get(cookies.size() - 1);
        if (st.cookie == null) {
            return;
        }

        // The drawing code mirrors the sticker about its own center when this flag is set.
        st.cookie.flipHorizontal();
        invalidate();
    }

    /**
     * Flip current cookie vertically
     */
    public final void flipVertical() {
        if (cookies.size() == 0) {
            return;
        }

        StickerCookies st = cookies.get(cookies.size() - 1);
        if (st.cookie == null) {
            return;
        }

        st.cookie.flipVertical();
        invalidate();
    }

    public final int getCurrentId() {
        // Returns 0 when there are no stickers.
        if (cookies.size() > 0) {
            StickerCookies st = cookies.get(cookies.size() - 1);
            return st.id;
        }
        return 0;
    }

    /**
     * Do cleanup for remaining bottom canvas space
     */
    public final void resetBottomOffset() {
        bottomOffset = 0;
    }

    /**
     * Setup bottom offsets to make remaining canvas space empty in display
     */
    public final void setBottomOffset(int delta) {
        // Requires a sticker. Stores how far the current sticker's bottom lies below y = delta in
        // view coordinates; onDraw subtracts it, so that sticker's bottom edge is drawn at delta.
        // Example: bottom 900, viewTop 100 and delta 600 give 400. The value is fixed at this call
        // and does not follow later moves.
        StickerCookies st = cookies.get(cookies.size() - 1);
        RectF rect = computeBounds(st.cookie, canvasSize.x, canvasSize.y, st.widthRatio, st.heightRatio);
        bottomOffset = (int) (rect.bottom + viewTop - delta);
    }

    /**
     * Do cleanup for remaining right canvas space
     */
    public final void resetRightOffset() {
        rightOffset = 0;
    }

    public final void setRightOffset(int delta) {
        // In a right-to-left layout on a device that supports it, no horizontal shift is applied;
        // otherwise this works like setBottomOffset on the X axis.
        if (DeviceUtils.supportsRtl()
                && ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            rightOffset = 0;
        } else {
            StickerCookies st = cookies.get(cookies.size() - 1);
            RectF rect = computeBounds(st.cookie, canvasSize.x, canvasSize.y, st.widthRatio, st.heightRatio);
            rightOffset = (int) (rect.right + viewLeft - delta);
        }
    }

    /**
     * Increase zoom
     */
    public final void zoomIn() {
        // Capped at four times the bitmap size.
        scale += zoomStep;
        if (scale > 4) {
            scale = 4;
        }

        updateMatrix();
    }

    /**
     * Just decrease zoom
     */
    public final void zoomOut() {
        // Floored at the fit scale; until setBitmapFitted sets it, the floor is 0.
        scale -= zoomStep;
        if (scale < minScale) {
            scale = minScale;
        }

        updateMatrix();
    }

    /**
     * Set current cookie position
     */
    public final void setPosition(int x, int y) {

        if (cookies.size() != 0) {
            int idx = cookies.size() - 1;
            if (!cookies.isEmpty()) {
                StickerCookies st = cookies.get(idx);

                if (st.cookie != null) {
                    // SVG stickers also get the position through svg.a(int, int); bitmaps only
                    // store it on the cookie.
                    if (!st.cookie.isBitmap) {
                        st.svg.a(x, y);
                    }
                    st.cookie.setPosition(x, y);

                    // Trigger re-draw
                    invalidate();
                }
            }
        }
    }

    /**
     * Set current cookie hue
     *
     * @param hue new hue value
     */
    public final void setCurrentHue(int hue) {

        if (cookies.size() != 0) {
            int idx = cookies.size() - 1;

            if (!cookies.isEmpty()) {
                StickerCookies st = cookies.get(idx);
                if (st.cookie != null) {
                    // SVG stickers also get the hue through svg.e; bitmaps only store it.
                    if (!st.cookie.isBitmap) {
                        st.svg.e(hue);
                    }
                    st.cookie.setHue(hue);
                    invalidate();
                }
            }
        }
    }

    /**
     * Get current cookie alpha
     *
     * @return alpha value
     */
    public final int getCurrentAlpha() {
        // Returns 0 for an empty list but 255 when the top entry has no cookie.
        if (cookies.size() > 0) {
            int idx = cookies.size() - 1;

            if (cookies.isEmpty()) {
                return 255;
            }

            StickerCookies st = cookies.get(idx);
            if (st.cookie == null) {
                return 255;
            } else {
                return st.cookie.getAlpha();
            }
        } else {
            return 0;
        }
    }

    /**
     * Set current cookie shear
     *
     * @param shear new shear value
     */
    public final void setCurrentShear(float shear) {

        if (cookies.size() != 0) {
            int idx = cookies.size() - 1;

            if (!cookies.isEmpty()) {
                StickerCookies st = cookies.get(idx);

                if (st.cookie != null) {
                    // SVG stickers also get the shear through svg.a(float); bitmaps only store it.
                    if (!st.cookie.isBitmap) {
                        st.svg.a(shear);
                    }
                    st.cookie.setShear(shear);
                    invalidate();
                }
            }
        }
    }

    /**
     * Get current cookie shear
     *
     * @return shear value
     */
    public final float getCurrentShear() {
        // Returns 0 when there is no sticker or the top entry has no cookie.
        if (cookies.size() > 0) {
            int idx = cookies.size() - 1;

            if (cookies.isEmpty()) {
                return 0.0f;
            }

            StickerCookies st = cookies.get(idx);
            if (st.cookie == null) {
                return 0.0f;
            } else {
                return st.cookie.getShear();
            }
        } else {
            return 0.0f;
        }
    }

    /**
     * Get current cookie flags
     *
     * @return flags value
     */
    public final int getCurrentFlags() {
        // Returns 0 when there is no sticker or the top entry has no cookie.
        if (cookies.size() > 0) {
            int idx = cookies.size() - 1;

            if (cookies.isEmpty()) {
                return 0;
            }

            StickerCookies st = cookies.get(idx);
            if (st.cookie == null) {
                return 0;
            } else {
                return st.cookie.getFlags();
            }
        } else {
            return 0;
        }
    }

    /**
     * Get current cookie style
     *
     * @return style value
     */
    public final int getCurrentStyle() {
        // Returns 0 when there is no sticker or the top entry has no cookie.
        if (cookies.size() > 0) {
            int idx = cookies.size() - 1;

            if (cookies.isEmpty()) {
                return 0;
            }

            StickerCookies st = cookies.get(idx);
            if (st.cookie == null) {
                return 0;
            } else {
                return st.cookie.getStyle();
            }
        } else {
            return 0;
        }
    }

    /**
     * Check if we are working with drawable cookies
     *
     * @return true if there is anything to draw
     */
    public final boolean hasCookies() {
        // Counts every entry, including any without a cookie.
        return cookies.size() > 0;
    }

    public final boolean isCurrentBitmap() {
        if (cookies.isEmpty()) {
            return false;
        }

        StickerCookies st = cookies.get(cookies.size() - 1);
        if (st.cookie == null) {
            return false;
        } else {
            return st.cookie.isBitmap;
        }
    }

    public final void removeUnusedCookies() {
        int pos = 0;
        Iterator<StickerCookies> it = cookies.iterator();
        while (it.hasNext()) {
            StickerCookies cookie = it.next();
            // remove cookie if its clipart is not found
            if (cookie != null && cookie.cookie != null && ClipartStore.getInstance().findById(cookie.id) == null) {
                it.remove();

                if (cookie.cookie.isBitmap) {
                    Bitmap b = bitmapCache.remove(cookie.id);
                    if (b != null) {
                        b.recycle();
                    }
                    bitmapRefCounts.remove(cookie.id);
                }
            }
            pos++;
        }
    }

    /**
     * Apply an effect value to the current cookie
     *
     * @param value new value
     */
    public final void setCurrentEffect(int value) {
        if (!cookies.isEmpty()) {
            int idx = cookies.size() - 1;
            if (!cookies.isEmpty()) {
                StickerCookies st = cookies.get(idx);
                if (st.cookie != null) {
                    // SVG stickers also get the value through svg.f; bitmaps only store it.
                    if (!st.cookie.isBitmap) {
                        st.svg.f(value);
                    }
                    st.cookie.setEffect(value);
                    invalidate();
                }
            }
        }
    }

    /**
     * Set new gesture listener
     */
    public final void setGestureListener(GestureHandler.Listener newListener) {
        touchHandler.setListener(newListener);
    }

    /**
     * Clear gesture list
     */
    public final void clearGestures() {
        touchHandler.clear();
        invalidate();
    }

    public final void enableGestures(boolean enabled) {
        touchHandler.setEnabled(enabled);
    }

    public final boolean isGestureEnabled() {
        return touchHandler.isEnabled();
    }

    public final int getGestureMode() {
        return touchHandler.getMode();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While drawing is enabled, nothing is drawn, not even the base image, unless the drawable
        // is a bitmap that is not recycled; the cast expects a BitmapDrawable. disableDraw skips
        // this check.
        if (drawEnabled) {
            Drawable drawable1 = getDrawable();
            if (drawable1 == null) {
                return;
            }

            Bitmap bm = ((BitmapDrawable) drawable1).getBitmap();
            if (bm == null || bm.isRecycled()) {
                return;
            }

        }
        super.onDraw(canvas);

        // drawRect and offsetX/offsetY are computed once and reused until updateMatrix clears
        // drawRect.
        if (drawRect == null) {
            offsetX = viewCenter.x - (bitmapWidth * scale) / 2;
            offsetY = viewCenter.y - (bitmapHeight * scale) / 2;

            drawRect = new Rect();
            drawRect.left = (int) offsetX;
            drawRect.right = (int) (drawRect.left + bitmapWidth * scale);
            drawRect.top = (int) offsetY;
            drawRect.bottom = (int) ((int) offsetY + bitmapHeight * scale);
        }

        int locationX;
        int locationY;
        // A canvas of the view's own size is a normal view draw; any other canvas gets the view's
        // on-screen position added to each sticker.
        if (canvas.getWidth() == this.getWidth() && canvas.getHeight() == this.getHeight()) {
            locationX = 0;
            locationY = 0;
        } else {
            this.getLocationOnScreen(location);
            locationX = location[0];
            locationY = location[1];
        }

        // draw cookies
        for (int idx = 0; idx < cookies.size(); idx++) {
            // Only the current (last) sticker is shifted by the right and bottom offsets.
            int rightOffset_ = 0, bottomOffset_ = 0;
            if (idx == cookies.size() - 1) {
                rightOffset_ = rightOffset;
                bottomOffset_ = bottomOffset;
            }

            // Drawn in list order, so later entries cover earlier ones; only the last gets the
            // frame, and only while touch is enabled.
            StickerCookies st = cookies.get(idx);

            if (st.cookie != null) {
                if (st.cookie.isBitmap) {
                    drawCookieBitmap(canvas, viewLeft + locationX - rightOffset_, viewTop + locationY - bottomOffset_, canvasSize.x, canvasSize.y, st, bitmapCache.get(st.id), touchEnabled && idx == cookies.size() - 1);
                } else {
                    drawCookieSvg(canvas, viewLeft + locationX - rightOffset_, viewTop + locationY - bottomOffset_, canvasSize.x, canvasSize.y, st, touchEnabled && idx == cookies.size() - 1 ? -1 : 0);
                }
            }
        }
        // Reset so the gesture overlay and watermark draw without the last sticker's rotation.
        matrix.reset();
        canvas.setMatrix(matrix);

        touchHandler.draw(canvas);
        // draw watermark
        if (showWatermark && watermarkBitmap != null) {
            canvas.save();
            // The watermark is laid out over the canvas-sized area starting at the base bitmap's
            // top-left.
            canvas.translate(offsetX, offsetY);
            WatermarkUtils.drawWatermark(canvas, watermarkBitmap, "Photo Studio", watermarkPaint, watermarkBounds, 0, 0, canvasSize.x, canvasSize.y);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the first measure with a nonzero width as canvasSize and ignores later ones, so
        // later size changes must come through setViewSize or updateFromDrawable.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (width > 0 && !sizeInitialized) {
            sizeInitialized = true;
            canvasSize = new Point(width, height);
            updateWatermark();
            if (cookies != null && cookies.size() > 0) {
                invalidate();
            }
        }
    }

    public final void disableTouch() {
        // Also hides the selection frame and makes loadCookie recenter restored SVG stickers.
        touchEnabled = false;
    }

    /**
     * Reused buffer for getLocationOnScreen in onDraw.
     */
    int[] location = new int[2];
    /**
     * Gives the rotated corners for the ACTION_DOWN hit test.
     */
    TransformMatrix transformHelper = new TransformMatrix();
    /**
     * Lets addBitmapCookie read the image layout only for the first bitmap sticker; later ones
     * reuse canvasSize.
     */
    boolean needsLayout = true;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        touchHandler.release();
    }

    /**
     * Update canvas size and bitmap size info from current ImageView object
     */
    private void updateFromDrawable() {

        // The cast expects a BitmapDrawable. Canvas size is the bitmap size times the matrix scale
        // entries (indices 0 and 4 are MSCALE_X and MSCALE_Y), and viewLeft/viewTop center it,
        // without reading the matrix translation. Example: 2000x1500 at 0.54 in a 1080x1920 view
        // gives 1080x810 at left 0, top 555.
        BitmapDrawable drawable1 = (BitmapDrawable) getDrawable();
        if (drawable1 != null) {
            Bitmap bm = drawable1.getBitmap();

            if (bm == null) {
                return;
            }

            int cw = getWidth();
            int ch = getHeight();

            //grab the rect for the bitmap and translate it to
            //a rect which represents its onscreen location.
            Matrix m = getImageMatrix();
            float[] values = new float[9];
            m.getValues(values);

            int ww = (int) (bm.getWidth() * values[0]);
            int wh = (int) (bm.getHeight() * values[4]);
            canvasSize.x = ww;
            canvasSize.y = wh;

            viewLeft = (int) ((cw - canvasSize.x) / 2);
            viewTop = (int) ((ch - canvasSize.y) / 2);
            updateWatermark();
        }
    }

    /**
     * Add new SVG to cookies list
     */
    private void loadCookie(StickerCookies st) {
        // Reset scaling
        updateFromDrawable();

        // updateFromDrawable runs on every SVG add, so canvasSize follows the current zoom.
        Picture picture = st.svg.getPicture();
        if (st.svg.c()) {
            st.pictureScaleX = picture.getWidth() / st.svg.d().width();
            st.pictureScaleY = picture.getHeight() / st.svg.d().height();
        } else {
            st.pictureScaleX = 1;
            st.pictureScaleY = 1;
        }

        // A sticker that arrives without a cookie is new. initialCookie is always fresh and gets
        // its offsets below.
        boolean newCookie = st.cookie == null;
        st.initialCookie = new SvgCookies(st.id);
        if (newCookie) {
            st.cookie = new SvgCookies(st.id);
        }

        // Before layout, canvasSize takes the picture's size, which makes both ratios 1 before
        // normalization.
        if (canvasSize.x == 0) { // view wasn't initialized yet
            canvasSize.x = picture.getWidth();
        }
        if (canvasSize.y == 0) {
            canvasSize.y = picture.getHeight();
        }

        // These ratios do not check the 90 degree flags, unlike drawSvg.
        st.widthRatio = picture.getWidth() / (float) canvasSize.x;
        st.heightRatio = picture.getHeight() / (float) canvasSize.y;

        // Divisor 2 makes the larger side span half the canvas.
        st.cookie.setScaleDivisor(2);
        st.initialCookie.setScaleDivisor(2);
        normalizeScale(st);

        if (newCookie) {
            // center on canvas the sticker initially
            float x = (canvasSize.x * (1 - st.widthRatio) / 2);
            float y = (canvasSize.y * (1 - st.heightRatio) / 2);
            st.initialCookie.setOffsetX(x / canvasSize.x);
            st.initialCookie.setOffsetY(y / canvasSize.y);
            st.cookie.setOffsetX(x / canvasSize.x);
            st.cookie.setOffsetY(y / canvasSize.y);
            cookies.add(st);
        } else {
            // With touch disabled, restored stickers are recentered instead of keeping their saved
            // offsets.
            if (!touchEnabled) {
                // center on canvas the sticker initially
                float x = (canvasSize.x * (1 - st.widthRatio) / 2);
                float y = (canvasSize.y * (1 - st.heightRatio) / 2);
                st.cookie.setOffsetX(x / canvasSize.x);
                st.cookie.setOffsetY(y / canvasSize.y);
            }
            st.initialCookie.setOffsetX(st.cookie.getOffsetX());
            st.initialCookie.setOffsetY(st.cookie.getOffsetY());
            cookies.add(st);

            setRotationAngle(st.cookie.getOpacity());
        }

        modified = true;
        // The grid bounds are the image area in view coordinates.
        GridPainter.setBounds(viewLeft, viewTop, viewLeft + canvasSize.x, viewTop + canvasSize.y);
    }

    /**
     * Initialize data structures
     */
    private void initialize(Context context) {
        // Reloads the icons and handle image into the static fields on every construction. Pointer
        // ids and anchors start at -1, meaning none.
        zoomStep = 0.1f;
        sizeInitialized = false;
        rotateIcon = DrawableUtils.getDrawable(context.getResources(), R.drawable.bd);
        resizeIcon = DrawableUtils.getDrawable(context.getResources(), R.drawable.bc);
        handleBitmap = DrawableUtils.getHandleBitmap(getResources());
        handleSize = handleBitmap.getWidth();
        firstMove = false;
        pointerId1 = -1;
        pointerId2 = -1;
        anchorX = -1;
        anchorY = -1;
        initialDistance = 0;
        initialCornerDistance = 0;
        initialAngleDistance = 0;
        cornerRectTopLeft = new RectF();
        cornerRectTopRight = new RectF();
        cornerRectBottomLeft = new RectF();
        cornerRectBottomRight = new RectF();
        canvasSize = new Point();

        cookies = new ArrayList<StickerCookies>();

        bitmapCache = new HashMap<Integer, Bitmap>();
        bitmapRefCounts = new HashMap<Integer, Integer>();
        setScaleType(ImageView.ScaleType.MATRIX);

        touchHandler = new GestureHandler();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Show/Update editor controls
     */
    private void showEditorActions(Context context) {
        // Acts only when the view lives in an EditorStickersActivity; getCurrentId is the sticker
        // bringToFront just moved to the top. Exceptions from the activity are swallowed.
        if (context != null) {
            if (context instanceof EditorStickersActivity) {
                try {
                    ((EditorStickersActivity) context).selectSticker(getCurrentId());
                    ((EditorStickersActivity) context).updateControls();
                    ((EditorStickersActivity) context).showStickerSettings(getCurrentId());
                    ((EditorStickersActivity) context).refresh();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Add new raster stickers cookie
     */
    private void addBitmapCookie(SvgCookies cookie, StickerCookies st, Bitmap bitmap, boolean selected) {
        // Adds the sticker before measuring it, then counts one more user of the cached bitmap;
        // undo and removeUnusedCookies depend on that count.
        cookies.add(st);

        Integer count = bitmapRefCounts.get(st.id);
        if (count == null) {
            bitmapRefCounts.put(st.id, 1);
        } else {
            bitmapRefCounts.put(st.id, count + 1);
        }

        st.pictureScaleX = 1;
        st.pictureScaleY = 1;
        if (needsLayout) {
            needsLayout = false;
            updateFromDrawable();
        }

        st.widthRatio = bitmap.getWidth() / (float) canvasSize.x;
        st.heightRatio = bitmap.getHeight() / (float) canvasSize.y;

        // A new sticker gets fresh cookies, flagged as bitmap and centered. A given cookie is
        // reused, with initialCookie built from it, so its saved offsets and its isBitmap flag are
        // kept as they were.
        if (cookie == null) {
            st.cookie = new SvgCookies(st.id);
            st.initialCookie = new SvgCookies(st.id);
            st.cookie.setScaleDivisor(2);
            st.initialCookie.setScaleDivisor(2);
            normalizeScale(st);
            st.cookie.isBitmap = true;
            st.initialCookie.isBitmap = true;
            st.cookie.selected = selected;
            st.initialCookie.selected = selected;

            float offsetX = (1.0f - st.widthRatio) / 2 * canvasSize.x;
            float offsetY = (1.0f - st.heightRatio) / 2 * canvasSize.y;
            st.initialCookie.setOffsetX(offsetX / canvasSize.x);
            st.initialCookie.setOffsetY(offsetY / canvasSize.y);
            st.cookie.setOffsetX(offsetX / canvasSize.x);
            st.cookie.setOffsetY(offsetY / canvasSize.y);

        } else {
            st.cookie = cookie;
            st.initialCookie = new SvgCookies(cookie);
            st.cookie.setScaleDivisor(2);
            st.initialCookie.setScaleDivisor(2);
            normalizeScale(st);
        }

        modified = true;
        GridPainter.setBounds(viewLeft, viewTop, viewLeft + canvasSize.x, viewTop + canvasSize.y);
    }

    /**
     * Move specified item to top of list
     */
    private void bringToFront(int position) {
        // Moving the entry to the end makes it both topmost in onDraw and the current sticker for
        // every setter and getter.
        StickerCookies st = cookies.remove(position);
        cookies.add(st);
        invalidate();
    }

    /**
     * Updates matrix instance to current scale value (raster mode)
     */
    private void updateMatrix() {
        // Clearing drawRect makes onDraw recompute the bitmap offsets used by the watermark at the
        // new scale.
        drawRect = null;
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(viewCenter.x - (bitmapWidth * scale) / 2, viewCenter.y - (bitmapHeight * scale) / 2);
        setScaleType(ImageView.ScaleType.MATRIX);
        setImageMatrix(m);
        invalidate();
    }

    private void updateWatermark() {
        // For app types 1 and 2, showWatermark keeps its earlier value, which starts false.
        int type = AppContext.getAppType();
        if (type != 1 && type != 2) {
            showWatermark = AppContext.isWatermarkEnabled();
        }

        if (showWatermark) {
            // Text size is 1/28 of the canvas width: 1080 gives 38 and a spacing of 1. The image
            // is requested at the text height plus four spacings, and it is rebuilt, recycling the
            // old one, only when the text size changes or no image exists.
            int textSize = canvasSize.x / 28;
            int whiteSpace = textSize / 20;

            if (watermarkBounds == null) {
                watermarkBounds = new Rect();
            }

            if (watermarkPaint == null) {
                watermarkPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }

            if (watermarkBitmap == null || Float.compare(watermarkPaint.getTextSize(), textSize) != 0) {
                watermarkPaint.setTextSize(textSize);
                watermarkPaint.getTextBounds("Photo Studio", 0, "Photo Studio".length(), watermarkBounds);

                if (watermarkBitmap != null) {
                    watermarkBitmap.recycle();
                }

                watermarkBitmap = BitmapLoader.loadBitmap(null, R.drawable.bn, watermarkBounds.height() + whiteSpace * 4, null);
            }
        }
    }

    /**
     * Allow drawing even when no image bitmap is set.
     */
    public final void disableDraw() {
        drawEnabled = false;
    }

    /** Whether two-finger gestures also move the sticker along with the fingers' midpoint */
    private boolean keepCenter = false;

    /**
     * Set once by onMeasure when it first sees a nonzero width.
     */
    private boolean sizeInitialized = false;

    /**
     * Cleared only by disableTouch in this class.
     */
    private boolean touchEnabled = true;

    /**
     * Cleared only by disableDraw in this class.
     */
    private boolean drawEnabled = true;
}
