/*
 * Draws four corner handles around a box transformed by a caller's matrix and answers whether a
 * touch lands on them. updateBounds is the entry point: it maps the box corners through a copy of
 * the matrix, centers square touch rectangles on those corners, and builds four transformed strip
 * regions along the edges. draw and the is*Touched queries only read the state left by the most
 * recent updateBounds or setBounds, so one of those must run first. The mode chosen at
 * construction fixes the handle artwork and size.
 */
package com.ixlevia.telmelix.collage.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;

public class RotateResizeFrame {
    /**
     * Handle image and size source for mode 0 only; the icon drawables below are loaded only for
     * other modes.
     */
    private Bitmap bitmap;
    private Drawable rotateIcon;
    private Drawable resizeIcon;
    private final int mode;

    private final int handleWidth;
    private final int handleHeight;
    private final int halfWidth;
    private final int halfHeight;
    private final Paint paint;
    private final HandleArea topLeftHandle;
    private final HandleArea topRightHandle;
    private final HandleArea bottomRightHandle;
    private final HandleArea bottomLeftHandle;
    /**
     * Mapped x,y pairs in order top-left, top-right, bottom-right, bottom-left, refreshed by
     * updateBounds and read by draw.
     */
    private final float[] cornerPoints = new float[8];
    /**
     * Axis-aligned bounds of the mapped box.
     */
    private final RectF mappedBounds = new RectF();
    private final RectF topLeftRect;
    private final RectF topRightRect;
    private final RectF bottomRightRect;
    private final RectF bottomLeftRect;
    private float rotation;
    private boolean locked;
    private final boolean showBorder = false;
    private Paint borderPaint;
    private final Matrix matrix;

    public RotateResizeFrame(Context context) {
        this(context, 0);
    }

    public RotateResizeFrame(Context context, int mode) {
        this.mode = mode;

        if (mode == 0) {
            bitmap = BitmapUtils2.getFrameDrawable(context.getResources());
            handleWidth = bitmap.getWidth();
            handleHeight = bitmap.getHeight();
        } else {
            rotateIcon = ContextCompat.getDrawable(context, R.drawable.ic_corner_rotate);
            resizeIcon = ContextCompat.getDrawable(context, R.drawable.ic_corner_resize);

            handleWidth = handleHeight = context.getResources().getDimensionPixelSize(R.dimen.rotation_handle_size);
        }

        // Integer halving truncates, so a 25-pixel handle gives 12.
        halfWidth = handleWidth >> 1;
        halfHeight = handleHeight >> 1;

        topLeftRect = new RectF(0, 0, handleWidth, handleHeight);
        topRightRect = new RectF(0, 0, handleWidth, handleHeight);
        bottomRightRect = new RectF(0, 0, handleWidth, handleHeight);
        bottomLeftRect = new RectF(0, 0, handleWidth, handleHeight);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        topLeftHandle = new HandleArea(Color.GREEN);
        topRightHandle = new HandleArea(Color.GREEN);
        bottomRightHandle = new HandleArea(Color.GREEN);
        bottomLeftHandle = new HandleArea(Color.GREEN);

        matrix = new Matrix();
    }

    /**
     * Builds the four edge strips in untransformed box space, so the matrix turns them with the
     * box. Strip depth lsize is chosen so that after scaling it stays between two and three handle
     * widths. With handleWidth 20, scale 0.5 gives scaled 20, below 40, so lsize becomes 80; scale
     * 2 gives scaled 80, above 60, so lsize becomes 30.
     */
    private void layoutHandles(Matrix matrix, float viewWidth, float viewHeight, float scale) {
        float lsize = 2 * handleWidth;
        float lsizeMin = 2 * handleWidth;
        float lsizeMax = 3 * handleWidth;
        float scaled = lsize * scale;

        // Keep the scaled handle size within [lsizeMin, lsizeMax]
        if (scaled < lsizeMin) {
            lsize *= lsizeMin / scaled;
        } else if (scaled > lsizeMax) {
            lsize *= lsizeMax / scaled;
        }

        // Extends the depth by the half-handle overhang that the strips also add past the box
        // edges.
        lsize += halfWidth;
        // Left strip spanning the full height.
        topLeftHandle.transformTo(matrix, -halfWidth, -halfWidth, lsize, viewHeight + halfWidth);
        // Top strip between the vertical strips; the 1-pixel gaps keep it from sharing an edge
        // with them.
        topRightHandle.transformTo(matrix, lsize + 1.0f, -halfWidth, viewWidth - lsize - 1.0f, lsize);
        // Right strip spanning the full height.
        bottomRightHandle.transformTo(matrix, viewWidth - lsize, -halfWidth, viewWidth + halfWidth, viewHeight + halfWidth);
        // Bottom strip between the vertical strips.
        bottomLeftHandle.transformTo(matrix, lsize + 1.0f, viewHeight - lsize, viewWidth - lsize - 1.0f, viewHeight + halfWidth);
    }

    /**
     * Tests raw event coordinates against the top-right and bottom-left corner rectangles. On a
     * small box the rectangles can overlap, so isRotateTouched may also be true for the same
     * point.
     */
    public boolean isResizeTouched(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        return topRightRect.contains(x, y) || bottomLeftRect.contains(x, y);
    }

    /**
     * Uses the top-left and bottom-right corner rectangles.
     */
    public boolean isRotateTouched(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        return topLeftRect.contains(x, y) || bottomRightRect.contains(x, y);
    }

    public boolean isTouched(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        return topRightRect.contains(x, y) || bottomLeftRect.contains(x, y)
                || topLeftRect.contains(x, y) || bottomRightRect.contains(x, y);
    }

    public void setBounds(Matrix matrix, float width, float height) {
        updateBounds(matrix, width, height, 1.0f, 0.0f);
    }

    /**
     * Zero width or height returns before anything changes, so the previous corners, rectangles
     * and strips stay in effect. The rotation is only stored for drawing icons; geometry comes
     * entirely from the matrix.
     */
    public void updateBounds(Matrix matrix, float width, float height, float scale, float rotation) {
        if (width == 0 || height == 0) {
            return;
        }

        this.rotation = rotation;
        cornerPoints[0] = 0;
        cornerPoints[1] = 0;
        cornerPoints[2] = width;
        cornerPoints[3] = 0;
        cornerPoints[4] = width;
        cornerPoints[5] = height;
        cornerPoints[6] = 0;
        cornerPoints[7] = height;

        // Copies the values so later changes to the caller's matrix do not move the handles until
        // the next update.
        this.matrix.set(matrix);
        this.matrix.mapPoints(cornerPoints);
        // Each touch rectangle reaches a full handle size on every side of its corner, twice the
        // drawn icon. With handleWidth 48 and a corner at (100,200) the rectangle is (52,152) to
        // (148,248).
        topLeftRect.set(cornerPoints[0] - handleWidth, cornerPoints[1] - handleHeight, cornerPoints[0] + handleWidth, cornerPoints[1] + handleHeight);
        topRightRect.set(cornerPoints[2] - handleWidth, cornerPoints[3] - handleHeight, cornerPoints[2] + handleWidth, cornerPoints[3] + handleHeight);
        bottomRightRect.set(cornerPoints[4] - handleWidth, cornerPoints[5] - handleHeight, cornerPoints[4] + handleWidth, cornerPoints[5] + handleHeight);
        bottomLeftRect.set(cornerPoints[6] - handleWidth, cornerPoints[7] - handleHeight, cornerPoints[6] + handleWidth, cornerPoints[7] + handleHeight);


        // Find actual rotate-resize rectangle
        mappedBounds.left = 0;
        mappedBounds.top = 0;
        mappedBounds.right = width;
        mappedBounds.bottom = height;
        this.matrix.mapRect(mappedBounds);

        layoutHandles(this.matrix, width, height, scale);
    }

    /**
     * Draws nothing while locked, though the touch queries still answer from the stored geometry.
     */
    public void draw(Canvas canvas) {
        if (locked) {
            return;
        }
        paint.setAlpha(255);

        // showBorder is a final false, so these region and rectangle outlines are not drawn.
        if (showBorder) {
            topLeftHandle.draw(canvas);
            topRightHandle.draw(canvas);
            bottomRightHandle.draw(canvas);
            bottomLeftHandle.draw(canvas);

            canvas.drawRect(topLeftRect, borderPaint);
            canvas.drawRect(topRightRect, borderPaint);
            canvas.drawRect(bottomLeftRect, borderPaint);
            canvas.drawRect(bottomRightRect, borderPaint);
        }

        // Mode 0 draws the unrotated bitmap offset by half its size so it sits centered on each
        // mapped corner.
        if (mode == 0) {
            canvas.drawBitmap(bitmap, cornerPoints[0] - halfWidth, cornerPoints[1] - halfHeight, paint);
            canvas.drawBitmap(bitmap, cornerPoints[2] - halfWidth, cornerPoints[3] - halfHeight, paint);
            canvas.drawBitmap(bitmap, cornerPoints[4] - halfWidth, cornerPoints[5] - halfHeight, paint);
            canvas.drawBitmap(bitmap, cornerPoints[6] - halfWidth, cornerPoints[7] - halfHeight, paint);
        } else if (mode == 1) {
            // Mode 1 uses the resize icon at all four corners, with a fixed angle of 0 for
            // top-left and bottom-right and 90 for the other two, plus the stored rotation.
            PictureBorderRenderer.drawRotatedDrawable(canvas, resizeIcon, cornerPoints[0], cornerPoints[1], halfWidth, halfHeight, 0, rotation);
            PictureBorderRenderer.drawRotatedDrawable(canvas, resizeIcon, cornerPoints[4], cornerPoints[5], halfWidth, halfHeight, 0, rotation);
            PictureBorderRenderer.drawRotatedDrawable(canvas, resizeIcon, cornerPoints[2], cornerPoints[3], halfWidth, halfHeight, 90, rotation);
            PictureBorderRenderer.drawRotatedDrawable(canvas, resizeIcon, cornerPoints[6], cornerPoints[7], halfWidth, halfHeight, 90, rotation);
        } else {
            // Any other mode puts the resize icon on top-left and bottom-right and the rotate icon
            // on top-right and bottom-left.
            PictureBorderRenderer.drawRotatedDrawable(canvas, resizeIcon, cornerPoints[0], cornerPoints[1], halfWidth, halfHeight, 0, rotation);
            PictureBorderRenderer.drawRotatedDrawable(canvas, resizeIcon, cornerPoints[4], cornerPoints[5], halfWidth, halfHeight, 0, rotation);
            PictureBorderRenderer.drawRotatedDrawable(canvas, rotateIcon, cornerPoints[2], cornerPoints[3], halfWidth, halfHeight, 0, rotation);
            PictureBorderRenderer.drawRotatedDrawable(canvas, rotateIcon, cornerPoints[6], cornerPoints[7], halfWidth, halfHeight, 0, rotation);

        }
    }

    public float getHalfWidth() {
        return halfWidth;
    }

    /**
     * Hits are tested against the transformed edge strips, not the corner rectangles the other
     * queries use.
     */
    public boolean isHandleTouched(MotionEvent event) {
        return HandleArea.hitTest(topLeftHandle, event)
                || HandleArea.hitTest(topRightHandle, event)
                || HandleArea.hitTest(bottomRightHandle, event)
                || HandleArea.hitTest(bottomLeftHandle, event);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * One edge strip kept as a transformed path plus a pixel region built from it for hit testing.
     */
    private static class HandleArea {
        private final RectF bounds = new RectF();
        private final Path path = new Path();
        private final Region hitRegion = new Region();
        private final Region tempRegion = new Region();

        private final Paint paint;

        public HandleArea(int color) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            paint.setColor(color);
            // Alpha 170 leaves the fill partly transparent when a strip is drawn.
            paint.setAlpha(170);
        }

        static boolean hitTest(HandleArea area, MotionEvent event) {
            return area.containsTouch(event);
        }

        private boolean containsTouch(MotionEvent event) {
            // Touch coordinates are truncated toward zero before the region lookup.
            return hitRegion.contains((int) event.getX(), (int) event.getY());
        }

        /**
         * The rectangle becomes a path and is transformed, so rotation yields a quadrilateral. Its
         * transformed bounds, truncated to integers, clip the region, so a fractional edge like
         * 100.7 clips at 100.
         */
        public void transformTo(Matrix transform, float topX, float topY, float bottomX, float bottomY) {
            bounds.set(topX, topY, bottomX, bottomY);
            path.reset();
            path.addRect(bounds, Path.Direction.CW);
            path.transform(transform);

            // Overwrites bounds with the transformed extent; the untransformed rectangle is no
            // longer kept.
            path.computeBounds(bounds, true);
            tempRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            hitRegion.setPath(path, tempRegion);
        }

        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
