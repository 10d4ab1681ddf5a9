/*
 * A layout that draws blurred drop shadows for items with integer ids, layered between a
 * background and foreground drawn by subclasses. Subclasses supply each item's bounds and
 * rotation, decide which item is active, and draw the item's mask. Each id's ShadowParams caches a
 * black silhouette and its blurred copy, along with alpha, blur level and a dx/dy offset stored as
 * a fraction of item size. onDraw paints background, shadows and foreground, and in lamp mode a
 * handle that the user drags to rewrite the active shadow's offset. renderShadow repeats the same
 * mask, blur and draw steps for a given bitmap and ShadowCookie without any view state.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.algorithm.BlurAlgorithm;
import com.ixlevia.telmelix.data.ShadowCookie;
import com.ixlevia.telmelix.utils.BitmapUtils2;

import java.util.HashMap;

public abstract class ShadowsContainer extends RelativeLayout {
    /**
     * shadowSize is the longer side, in pixels, of the small silhouette bitmap that gets blurred
     * and then stretched over the item. shadowMargin is the padding fraction added on each side so
     * the blur has room to spread.
     */
    public static int shadowSize = 125;
    public static float shadowMargin = 0.2f;
    protected boolean flipVertical;
    protected boolean flipHorizontal;

    private final Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private boolean lampMode = false;
    /**
     * The handle's view position; it is null when no shadow was active the last time it was
     * computed.
     */
    private PointF handlePosition;
    private int handleHalfSize;
    private boolean handleTouched = false;
    private Bitmap handleBitmap;
    /**
     * Shadows are keyed by item id. HashMap iteration order is unspecified, so the drawing order
     * between shadows is not fixed.
     */
    private final HashMap<Integer, ShadowParams> shadows = new HashMap<>();

    protected abstract RectF getShadowBounds(int id);
    protected abstract float getShadowRotation(int id);
    protected abstract boolean isShadowActive(int id);

    protected abstract void drawBackground(Canvas canvas);
    protected abstract void drawForeground(Canvas canvas);

    protected abstract void drawShadowMask(Canvas canvas, RectF bounds);

    public ShadowsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowsContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For 200×100 bounds the ratio is 2, which gives 125×62. Adding 2·(int)(125·0.2) = 50 gives
     * 175×112.
     */
    private static Bitmap createShadowBitmap(RectF bounds) {
        float widthOverheight = bounds.width() / bounds.height();
        int shadowWidth = (int) (widthOverheight > 1 ? shadowSize : shadowSize * widthOverheight);
        int shadowHeight = (int) (widthOverheight > 1 ? shadowSize / widthOverheight : shadowSize);

        int offset = (int) (shadowSize * shadowMargin) * 2;
        shadowWidth += offset;
        shadowHeight += offset;

        return Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_4444);
    }

    /**
     * Returns the first shadow, in map order, whose item the subclass reports as active, or null
     * if there is none.
     */
    private ShadowParams getActiveShadow() {
        for (ShadowParams sp : shadows.values()) {
            if (isShadowActive(sp.getId())) {
                return sp;
            }
        }
        return null;
    }

    private void drawShadowItem(Canvas canvas, ShadowParams sp) {
        shadowPaint.setAlpha(sp.getAlpha());
        RectF shadowBounds = getShadowBounds(sp.getId());
        // The bounds grow by the margin fraction of their longer side to match the bitmap's
        // padding. 100×50 bounds become 140×90.
        shadowBounds.inset(-shadowMargin * Math.max(shadowBounds.width(), shadowBounds.height()), -shadowMargin * Math.max(shadowBounds.width(), shadowBounds.height()));

        canvas.save();
        // The offset is a fraction of the grown longer side, so dx 0.1 on 140×90 bounds is 14 px.
        // Rotation and flips pivot on the bounds center.
        canvas.translate(sp.getDx() * Math.max(shadowBounds.width(), shadowBounds.height()), sp.getDy() * Math.max(shadowBounds.width(), shadowBounds.height()));
        canvas.rotate(getShadowRotation(sp.getId()), shadowBounds.centerX(), shadowBounds.centerY());
        canvas.scale(flipHorizontal? -1 : 1, flipVertical? -1 : 1, shadowBounds.centerX(), shadowBounds.centerY());
        canvas.drawBitmap(sp.getBlurredBitmap(), null, shadowBounds, shadowPaint);
        canvas.restore();
    }

    /**
     * Blurs on every call with no caching. shRect is enlarged in place, so the caller's rectangle
     * changes.
     */
    public static void renderShadow(Canvas canvas, Bitmap imageBitmap, RectF shRect, float rotation, boolean flipHorizontal, boolean flipVertical, ShadowCookie sc) {
        Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadowPaint.setAlpha(sc.getAlpha());
        Bitmap shadowBitmap = createShadowBitmap(shRect);
        Canvas shadowCanvas = new Canvas(shadowBitmap);

        // The image fills the inner area and leaves the margin empty. SRC_ATOP black then paints
        // every covered pixel black and keeps its alpha, which yields a silhouette.
        shadowCanvas.drawBitmap(imageBitmap, null, new Rect((int) (shadowSize * shadowMargin), (int) (shadowSize * shadowMargin), (int) (shadowBitmap.getWidth() - shadowSize * shadowMargin), (int) (shadowBitmap.getHeight() - shadowSize * shadowMargin)), null);
        shadowCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        Bitmap blurred = BlurAlgorithm.blur(shadowBitmap, sc.getBlurLevel());
        shRect.inset(-shadowMargin * Math.max(shRect.width(), shRect.height()), -shadowMargin * Math.max(shRect.width(), shRect.height()));

        canvas.save();
        canvas.translate(sc.getDx() * Math.max(shRect.width(), shRect.height()), sc.getDy() * Math.max(shRect.width(), shRect.height()));
        canvas.rotate(rotation, shRect.centerX(), shRect.centerY());
        canvas.scale(flipHorizontal? -1 : 1, flipVertical? -1 : 1, shRect.centerX(), shRect.centerY());
        canvas.drawBitmap(blurred, null, shRect, shadowPaint);
        canvas.restore();
    }

    /**
     * Places the handle opposite the shadow, five times the offset times the larger view side away
     * from the item center, then rotates it with the item. For example, dx 0.02 in a 1000 px view
     * puts it 100 px to the left.
     */
    private PointF computeHandlePosition(ShadowParams sp) {
        if (sp == null) {
            return null;
        }
        RectF shadowBounds = getShadowBounds(sp.getId());
        PointF point = new PointF(shadowBounds.centerX(), shadowBounds.centerY());
        point.offset(-sp.getDx() * 5 * Math.max(getWidth(), getHeight()), -sp.getDy() * 5 * Math.max(getWidth(), getHeight()));
        Matrix matrix = new Matrix();
        matrix.postRotate(getShadowRotation(sp.getId()), shadowBounds.centerX(), shadowBounds.centerY());
        float[] pts = new float[] {point.x, point.y};
        matrix.mapPoints(pts);

        point.x = pts[0];
        point.y = pts[1];
        return point;
    }

    /**
     * The silhouette is rendered once and cached in sp, but the blur is computed again on every
     * call.
     */
    private Bitmap renderShadowBitmap(ShadowParams sp) {
        Bitmap bitmap = sp.getShadowBitmap();
        if (bitmap == null) {
            RectF bounds = getShadowBounds(sp.getId());
            Bitmap shadowBitmap = createShadowBitmap(bounds);
            Canvas shadowCanvas = new Canvas(shadowBitmap);
            drawShadowMask(shadowCanvas, new RectF(shadowSize * shadowMargin, shadowSize * shadowMargin, shadowBitmap.getWidth() - shadowSize * shadowMargin, shadowBitmap.getHeight() - shadowSize * shadowMargin));
            shadowCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            sp.setShadowBitmap(shadowBitmap);
        }
        return BlurAlgorithm.blur(sp.getShadowBitmap(), sp.getBlurLevel());
    }

    /**
     * Inverts computeHandlePosition: it removes the rotation, then scales by 0.2, which is 1/5. A
     * handle 100 px left of center in a 1000 px view gives dx = 0.02.
     */
    private void updateShadowOffset() {
        ShadowParams sp = getActiveShadow();
        if (sp != null) {
            RectF shadowBounds = getShadowBounds(sp.getId());
            Matrix matrix = new Matrix();
            matrix.postRotate(-getShadowRotation(sp.getId()), shadowBounds.centerX(), shadowBounds.centerY());
            float[] pts = new float[] {handlePosition.x, handlePosition.y};
            matrix.mapPoints(pts);
            sp.setDx((shadowBounds.centerX() - pts[0]) * 0.2f / Math.max(getWidth(), getHeight()));
            sp.setDy((shadowBounds.centerY() - pts[1]) * 0.2f / Math.max(getWidth(), getHeight()));
        }
    }

    public void addShadowById(int stickerId) {
        // An existing entry keeps its settings; the cookie path below replaces the entry instead.
        if (!shadows.containsKey(stickerId)) {
            shadows.put(stickerId, new ShadowParams(stickerId));
        }
        invalidate();
    }

    public void addShadowFromCookie(ShadowCookie sc) {
        shadows.put(sc.getId(), new ShadowParams(sc));
        invalidate();
    }

    protected void drawHandle(Canvas canvas) {
        if (handlePosition == null) {
            return;
        }

        // The bitmap is loaded lazily and loaded again if it was recycled. handleHalfSize is 0
        // until this runs.
        if (handleBitmap == null || handleBitmap.isRecycled()) {
            handleBitmap = BitmapUtils2.getLampHandleBitmap();
            handleHalfSize = (int) (handleBitmap.getWidth() / 2f);
        }
        canvas.drawBitmap(handleBitmap, handlePosition.x - handleHalfSize, handlePosition.y - handleHalfSize, null);
    }

    public int getActiveShadowAlpha() {
        ShadowParams as = getActiveShadow();
        if (as != null) {
            return as.getAlpha();
        }
        return 0;
    }

    public ShadowCookie getActiveShadowCookie() {
        ShadowParams as = getActiveShadow();
        if (as != null) {
            return new ShadowCookie(as.getId(), as.getBlurLevel(), as.getAlpha(), as.getDx(), as.getDy());
        }
        return null;
    }

    protected void drawShadows(Canvas canvas) {
        for (ShadowParams sp : shadows.values()) {
            // The blurred bitmap is built only when missing, so setBlurLevel clearing it forces a
            // new blur on the next draw.
            if (sp.getBlurredBitmap() == null) {
                sp.setBlurredBitmap(renderShadowBitmap(sp));
            }
            drawShadowItem(canvas, sp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The draw order puts shadows above the background and below the foreground, with the
        // handle on top.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawShadows(canvas);
        drawForeground(canvas);
        if (lampMode) {
            drawHandle(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside lamp mode lets the events pass through to other views.
        if (!lampMode) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // handlePosition is set by setLampMode or updateHandlePosition, and is null when no
                // shadow is active. The gesture is claimed only when the handle is hit, so other
                // gestures are not intercepted.
                handleTouched = handlePosition != null && (event.getX() > handlePosition.x - handleHalfSize && event.getX() < (handlePosition.x + handleHalfSize) &&
                        event.getY() > (handlePosition.y - handleHalfSize) && event.getY() < (handlePosition.y + handleHalfSize));
                return handleTouched;
            case MotionEvent.ACTION_MOVE:
                if (handleTouched) {
                    // The handle follows the finger without any bounds, and the shadow offset is
                    // recomputed from it.
                    handlePosition.x = event.getX();
                    handlePosition.y = event.getY();
                    updateShadowOffset();
                    invalidate();
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP:
                if (handleTouched) {
                    handlePosition.x = event.getX();
                    handlePosition.y = event.getY();
                    updateShadowOffset();
                    invalidate();
                    handleTouched = false;
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }

    }

    public void setFlip(boolean horizontal, boolean vertical) {
        // Redraws only when a flip actually changed.
        boolean changed = horizontal != flipHorizontal || vertical != flipVertical;
        this.flipHorizontal = horizontal;
        this.flipVertical = vertical;
        if (changed) {
            invalidate();
        }
    }

    public void updateHandlePosition() {
        // onDraw never recomputes this, so it must be called again whenever the active item or its
        // bounds change.
        this.handlePosition = computeHandlePosition(getActiveShadow());
    }

    public void resetShadow() {
        ShadowParams sp = getActiveShadow();
        if (sp != null) {
            sp.clearBitmaps();
            invalidate();
        }

    }

    public void setBlurLevel(int blurLevel) {
        ShadowParams sp = getActiveShadow();
        if (sp != null) {
            sp.setBlurLevel(blurLevel);
            // Only the blurred copy is cleared; the cached silhouette is reused with the new blur
            // level.
            sp.setBlurredBitmap(null);
        }
        invalidate();
    }

    public void setLampMode(boolean lampMode) {
        this.lampMode = lampMode;
        if (lampMode) {
            // Disabling keeps handlePosition, but drawing and touch both ignore it outside lamp
            // mode.
            updateHandlePosition();
        }
    }

    public void setShadowAlpha(int alpha) {
        ShadowParams sp = getActiveShadow();
        if (sp != null) {
            // Alpha is applied through shadowPaint at draw time, so no new rendering is needed.
            sp.setAlpha(alpha);
        }
        invalidate();
    }
}
