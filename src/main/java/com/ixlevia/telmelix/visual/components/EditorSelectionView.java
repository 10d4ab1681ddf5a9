/*
 * Draws a crop selection over a zoomable image and converts it between three spaces: screen,
 * display-bitmap pixels and original-photo pixels. The selection's screen corners come from the
 * inherited zoomState. onDraw darkens everything outside the selection, outlines it, and adds
 * corner resize markers, a size label and an optional thirds grid. getSelectionRect maps the
 * screen corners into display-bitmap pixels through rectSrc and rectDst. getScaledWH and
 * moveSelectionTo go on to convert between display-bitmap pixels and original-photo pixels.
 * requestInitRect and requestResize only set flags, and the matching zoomState reset happens in
 * the next onDraw.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.SizeTemplates;
import com.ixlevia.telmelix.utils.DpToPxKt;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.BitmapUtils;

import java.util.Locale;

public class EditorSelectionView extends ImageZoomView {
    /**
     * Screen-space top-left corner of the selection, copied from zoomState (truncated to int) in
     * onDraw whenever needsUpdate is set.
     */
    public Point startPoint = new Point();
    private final Point endPoint = new Point();
    /**
     * While true, every onDraw refreshes startPoint and endPoint from zoomState.
     */
    private boolean needsUpdate = true;
    private final RectF selectionRect = new RectF();
    /**
     * Bounds of the corner markers, each a square of side 2 * markerHalfSize centred on a
     * selection corner. The top-right and bottom-left ones are only recomputed and drawn without a
     * custom resize icon.
     */
    private final Rect bottomRightMarker = new Rect();
    private final Rect bottomLeftMarker = new Rect();
    private final Rect topLeftMarker = new Rect();
    private final Rect topRightMarker = new Rect();
    /**
     * Set by requestResize and consumed by the next onDraw, which forces a centred square
     * selection. Until then getSelectionRect also treats the selection as square.
     */
    private boolean resizeRequested = false;

    private boolean square = false;
    /**
     * Set by requestInitRect. The next onDraw shrinks rectDst by initRectSize and makes that the
     * zoomState rect and default.
     */
    private boolean initRectRequested = false;

    private String sizeText;

    private final Rect textBounds = new Rect();

    /**
     * Size of the full-resolution photo, used to scale display-bitmap pixel values to and from
     * photo pixels. It stays 0 until setOriginalPixels is called.
     */
    private int originalPixelsWidth;
    private int originalPixelsHeight;
    /**
     * How much the display bitmap's width:height differs from the original photo's, after the
     * rounding of its downscaling; SelectionTouchListener multiplies a fixed ratio by it so the
     * selection keeps that ratio in original pixels. 1 until both sizes are known.
     */
    float aspectFactor = 1f;

    private boolean drawEnabled = true;
    private boolean drawBlackout = true;
    private boolean drawSizeText = true;
    private boolean drawGrid;
    private boolean drawMarkers = true;
    private boolean showSideScaleOption = false;
    /**
     * Fraction of rectDst's width and height kept when the selection is reset. A value of 1 leaves
     * rectDst untouched, and 0.8 on a 1000 px wide rectDst trims 100 px from each side.
     */
    protected float initRectSize = 1;
    private Drawable resizeIcon;
    private boolean customResizeIcon;

    private final Paint blackoutPaint = new Paint();
    private final Paint strokePaint = new Paint();
    private final Paint dashPaint;
    private final TextPaint textPaint;
    /**
     * Half the intrinsic width of the default resize icon, fixed in the constructor. An icon set
     * later through setResizeIcon is still drawn into bounds of this size.
     */
    private final int markerHalfSize;

    /**
     * Counts onMeasure calls so that one specific pass can trigger a redraw.
     */
    private int measureCount;

    /**
     * Scratch points shared by getScaledWH and getSelectionArea. Each call overwrites them instead
     * of allocating new ones.
     */
    private final PointF minPoint;
    private final PointF maxPoint;
    /**
     * Set by onTouchEvent when a press lands inside the centred image area. It is cleared only
     * through setInsideAreaTouch.
     */
    private boolean insideAreaTouch;
    private SelectionOverlay selectionOverlay;
    private boolean sizeTemplatesScaleEnabled;

    public EditorSelectionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.editor_selection_line_width));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.color_pro_primary));

        dashPaint = new Paint();
        // Dashes of 5 px on and 5 px off, used for the grid lines.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        dashPaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.default_text_size));

        resizeIcon = ContextCompat.getDrawable(context, R.drawable.ic_resize_corner_shape);
        markerHalfSize = resizeIcon.getIntrinsicWidth() / 2;

        setBackgroundColor(ResourceUtils.resolveThemeAttr(getContext(), com.zalnenor.android.R.attr.colorPrimaryDark));

        minPoint = new PointF();
        maxPoint = new PointF();
    }

    /**
     * Shrinks rectDst in place about its centre. For an 800x600 rectDst with initRectSize 0.5, dw
     * = (800 - 400) / 2 = 200 and dh = 150, leaving a 400x300 rect with the same centre. It
     * mutates rectDst, so every call shrinks it again.
     */
    private void applyInitRectSize() {
        if (initRectSize != 1) {
            float width = rectDst.right - rectDst.left;
            float height = rectDst.bottom - rectDst.top;
            float dw = (width - width * initRectSize) / 2;
            float dh = (height - initRectSize * height) / 2;
            rectDst.left += dw;
            rectDst.top += dh;
            rectDst.right -= dw;
            rectDst.bottom -= dh;
        }
    }

    /**
     * Tests the point against a rect of rectDst's size centred in the view, not against rectDst's
     * own position. Points exactly on an edge count as outside.
     */
    private boolean isPointInside(float x, float y) {
        if (x > getWidth() / 2.0f - rectDst.width() / 2.0f && x < getWidth() / 2.0f + rectDst.width() / 2.0f &&
                y > getHeight() / 2.0f - rectDst.height() / 2.0f && y < getHeight() / 2.0f + rectDst.height() / 2.0f) {
            return true;
        }
        return false;
    }

    /**
     * Both measure helpers take the spec's size whatever its mode, so the view always claims
     * exactly the size its parent offers.
     */
    private int measureHeight(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    private int measureWidth(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    public void enableUpdate() {
        this.needsUpdate = true;
    }

    /**
     * Creates the overlay on first use. The template is sized to rectDst truncated to whole
     * pixels, and onDraw draws the overlay between the selection corners once it reports active.
     */
    public void setSizeTemplate(int templateId) {
        if (selectionOverlay == null) {
            selectionOverlay = new SelectionOverlay();
        }
        selectionOverlay.setTemplate(templateId, (int) rectDst.width(), (int) rectDst.height());
    }

    public boolean isInsideAreaTouch() {
        return insideAreaTouch;
    }

    public void setInsideAreaTouch(boolean insideAreaTouch) {
        this.insideAreaTouch = insideAreaTouch;
    }

    public boolean isCustomResizeIcon() {
        return customResizeIcon;
    }

    /**
     * Converts a 50-pixel minimum in display-bitmap pixels into original-photo pixels. A 500 px
     * high display bitmap of a 4000 px high photo gives 50 / 500 * 4000 = 400. The result is 0
     * before setOriginalPixels.
     */
    public int getMinCropHeight() {
        return (int) ((50.0f/displayBitmap.getHeight())*originalPixelsHeight);
    }

    /**
     * Same conversion along the width.
     */
    public int getMinCropWidth() {
        return (int) ((50.0f/displayBitmap.getWidth())*originalPixelsWidth);
    }

    /**
     * @return float[] {width, height}
     */
    public float[] getScaledWH() {
        // Scales each edge of the selection from display-bitmap pixels to photo pixels, then
        // subtracts. A 200 px wide selection on a 1000 px wide bitmap of a 4000 px photo reports
        // 800. The call overwrites minPoint and maxPoint.
        final RectF selectionRect = getSelectionRect();
        minPoint.x = selectionRect.left / displayBitmap.getWidth() * originalPixelsWidth;
        minPoint.y = selectionRect.top / displayBitmap.getHeight() * originalPixelsHeight;
        maxPoint.x = selectionRect.right / displayBitmap.getWidth() * originalPixelsWidth;
        maxPoint.y = selectionRect.bottom / displayBitmap.getHeight() * originalPixelsHeight;
        return new float[]{maxPoint.x - minPoint.x, maxPoint.y - minPoint.y};
    }

    /**
     * Crops the selection from the display bitmap, not from the full-resolution photo.
     */
    public Bitmap getSelectionArea() {
        Bitmap bitmap = displayBitmap;

        RectF selectedBitmapArea = getSelectionRect();

        minPoint.x = selectedBitmapArea.left;
        minPoint.y = selectedBitmapArea.top;

        maxPoint.x = selectedBitmapArea.right;
        maxPoint.y = selectedBitmapArea.bottom;

        // Edges are truncated to whole pixels before the rect is clamped to the bitmap for
        // createBitmap.
        int x = (int) minPoint.x;
        int y = (int) minPoint.y;
        int width = (int) (maxPoint.x - minPoint.x);
        int height = (int) (maxPoint.y - minPoint.y);

        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }

        // Trims the size so the crop ends at the bitmap edge. For example, x = 900 with width 200
        // on a 1000 px bitmap gives width 100.
        if (x + width > bitmap.getWidth()) {
            width = bitmap.getWidth() - x;
        }

        if (y + height > bitmap.getHeight()) {
            height = bitmap.getHeight() - y;
        }

        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    public RectF getRectDst() {
        return rectDst;
    }

    /**
     * Maps the selection's screen corners from zoomState into display-bitmap pixels. Each corner
     * has rectDst's origin subtracted, is divided by the screen-per-bitmap-pixel scale, and then
     * has rectSrc's origin added.
     */
    public RectF getSelectionRect() {
        RectF returnRect = new RectF();
        final float dx = displayBitmap.getWidth() / rectSrc.width();
        final float dy = displayBitmap.getHeight() / rectSrc.height();
        // Since dx = bitmapWidth / rectSrc.width, the expression reduces to rectDst.width /
        // rectSrc.width. A 500 px wide rectSrc shown in a 1000 px wide rectDst gives scaleX = 2,
        // so a corner 300 screen px right of rectDst.left maps to rectSrc.left + 150.
        final float scaleX = rectDst.width() / (displayBitmap.getWidth() / dx);
        final float scaleY = rectDst.height() / (displayBitmap.getHeight() / dy);

        // Square mode, or a pending square resize, takes one side from zoomState and copies it to
        // the other. Height drives a landscape bitmap, and width drives a portrait or square one.
        if (square || resizeRequested) {
            if (displayBitmap.getWidth() > displayBitmap.getHeight()) {
                returnRect.top = rectSrc.top + (zoomState.getScreenTopLeftY() - rectDst.top) / scaleY;
                returnRect.bottom = rectSrc.top + (zoomState.getScreenBottomRightY() - rectDst.top) / scaleY;
                returnRect.left = rectSrc.left + (zoomState.getScreenTopLeftX() - rectDst.left) / scaleX;
                returnRect.right = returnRect.left + returnRect.height();
                // If the copied side runs past the bitmap edge, the rect slides back so it ends at
                // that edge with its size kept.
                if (returnRect.right > displayBitmap.getWidth()) {
                    returnRect.left = displayBitmap.getWidth() - returnRect.width();
                    returnRect.right = displayBitmap.getWidth();
                }
            } else {
                returnRect.left = rectSrc.left + (zoomState.getScreenTopLeftX() - rectDst.left) / scaleX;
                returnRect.right = rectSrc.left + (zoomState.getScreenBottomRightX() - rectDst.left) / scaleX;
                returnRect.top = rectSrc.top + (zoomState.getScreenTopLeftY() - rectDst.top) / scaleY;
                returnRect.bottom = returnRect.top + returnRect.width();
                if (returnRect.bottom > displayBitmap.getHeight()) {
                    returnRect.top = displayBitmap.getHeight() - returnRect.height();
                    returnRect.bottom = displayBitmap.getHeight();
                }
            }
            // If the sides still differ, both are set to the shorter one and the top-left corner
            // is kept.
            if (returnRect.width() != returnRect.height()) {
                float value = Math.min(returnRect.width(), returnRect.height());
                returnRect.right = returnRect.left + value;
                returnRect.bottom = returnRect.top + value;
            }
        } else {
            returnRect.left = rectSrc.left + (zoomState.getScreenTopLeftX() - rectDst.left) / scaleX;
            returnRect.right = rectSrc.left + (zoomState.getScreenBottomRightX() - rectDst.left) / scaleX;
            returnRect.top = rectSrc.top + (zoomState.getScreenTopLeftY() - rectDst.top) / scaleY;
            returnRect.bottom = rectSrc.top + (zoomState.getScreenBottomRightY() - rectDst.top) / scaleY;

            // Free mode maps all four corners, then slides the rect back inside the bitmap on the
            // right and bottom only. getSelectionArea handles negative left and top values.
            if (returnRect.right > displayBitmap.getWidth()) {
                returnRect.left = displayBitmap.getWidth() - returnRect.width();
                returnRect.right = displayBitmap.getWidth();
            }
            if (returnRect.bottom > displayBitmap.getHeight()) {
                returnRect.top = displayBitmap.getHeight() - returnRect.height();
                returnRect.bottom = displayBitmap.getHeight();
            }
        }
        return returnRect;
    }

    /**
     * Only flags the reset and schedules a redraw. The next onDraw with a zoomState performs it.
     */
    public void requestInitRect() {
        initRectRequested = true;
        invalidate();
    }

    /**
     * Same deferral, here for the centred square selection.
     */
    public void requestResize() {
        resizeRequested = true;
        invalidate();
    }

    /**
     * Takes height first, then width.
     */
    public void setOriginalPixels(int height, int width) {
        originalPixelsHeight = height;
        originalPixelsWidth = width;
        updateAspectFactor();
    }

    /**
     * Ratio of the two per-axis downscales. For a 1000x750 display of a 4000x3000 photo it is
     * (0.25) / (0.25) = 1. It is left unchanged until both the bitmap and a positive original size
     * exist.
     */
    private void updateAspectFactor() {
        if (displayBitmap != null && originalPixelsWidth > 0 && originalPixelsHeight > 0) {
            aspectFactor = ((float) displayBitmap.getWidth() / originalPixelsWidth)
                    / ((float) displayBitmap.getHeight() / originalPixelsHeight);
        }
    }

    /**
     * Resizes the selection to a width x and height y given in photo pixels, keeping zoomState's
     * default top-left as its top-left. Each value is clamped to the photo size, converted to
     * display-bitmap pixels, then converted to screen coordinates with the same scaleX and scaleY
     * as getSelectionRect. The result is fitted into the default screen area and given a 50 px
     * minimum per side.
     */
    public void moveSelectionTo(float x, float y) {
        float pixelX;
        float pixelY;
        float maxX = originalPixelsWidth;
        float maxY = originalPixelsHeight;
        if (x > maxX) {
            x = maxX;
        }
        if (y > maxY) {
            y = maxY;
        }

        // For example, x = 2000 on a 4000 px photo shown in a 1000 px bitmap gives pixelX = 500.
        pixelX = (float) displayBitmap.getWidth() * x / maxX;
        pixelY = (float) displayBitmap.getHeight() * y / maxY;

        final float rx = displayBitmap.getWidth() / rectSrc.width();
        final float ry = displayBitmap.getHeight() / rectSrc.height();
        final float scaleX = rectDst.width() / (displayBitmap.getWidth() / rx);
        final float scaleY = rectDst.height() / (displayBitmap.getHeight() / ry);
        float pointx1 = zoomState.getDefScreenTopLeftX();
        float pointy1 = zoomState.getDefScreenTopLeftY();

        // When pixelX is below rectSrc.left, the rectSrc offset is not subtracted. For
        // non-negative x this keeps pointx2 at or right of rectDst.left.
        float pointx2 = rectDst.left + (pixelX - rectSrc.left < 0 ? pixelX : (pixelX - rectSrc.left)) * scaleX;
        float pointy2 = rectDst.top + (pixelY - rectSrc.top < 0 ? pixelY : (pixelY - rectSrc.top)) * scaleY;

        // If the far corner overshoots the default area, that side is pinned to the edge and the
        // other is recomputed from the y / x ratio. For example, x = 4000 and y = 2000 pinned to a
        // 900 px wide area gives a 450 px height. Only one axis is adjusted per call.
        if (pointx2 > zoomState.getDefScreenBottomRightX()) {
            pointx2 = zoomState.getDefScreenBottomRightX();
            pointy2 = pointy1 + (pointx2 - pointx1) * (y / x);
        } else if (pointy2 > zoomState.getDefScreenBottomRightY()) {
            pointy2 = zoomState.getDefScreenBottomRightY();
            pointx2 = pointx1 + (pointy2 - pointy1) * (x / y);
        }

        // Enforces a 50 screen-pixel minimum on each side of the selection.
        if (pointy2 - pointy1 < 50) {
            pointy2 = pointy1 + 50;
        }
        if (pointx2 - pointx1 < 50) {
            pointx2 = pointx1 + 50;
        }

        // Observers of zoomState are notified after the rect changes, then the view redraws.
        zoomState.setRect(pointx1, pointy1, pointx2, pointy2);
        zoomState.notifyObservers();
        invalidate();
    }

    public int getOriginalPixelsHeight() {
        return originalPixelsHeight;
    }

    public int getOriginalPixelsWidth() {
        return originalPixelsWidth;
    }

    public void setDraw(boolean enabled) {
        drawEnabled = enabled;
    }

    public void setDrawBlackout(boolean enabled) {
        drawBlackout = enabled;
    }

    public void setDrawSizeText(boolean enabled) {
        drawSizeText = enabled;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setInitRectSize(float initRectSize) {
        this.initRectSize = initRectSize;
    }

    public void setShowSideScaleOption(boolean showSideScaleOption) {
        this.showSideScaleOption = showSideScaleOption;
    }

    /**
     * Marks the icon as custom, so onDraw places and draws only the top-left and bottom-right
     * markers. The new drawable still gets bounds from the default icon's markerHalfSize.
     */
    public void setResizeIcon(Drawable drawable) {
        resizeIcon = drawable;
        customResizeIcon = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the image is drawn while drawing is disabled or no zoomState exists.
        if (drawEnabled && zoomState != null) {
            // Runs here, not in requestInitRect, so it uses rectDst as it stands at draw time.
            // setDefault is called right after setRect, on the reset rect.
            if (initRectRequested) {
                applyInitRectSize();
                initRectRequested = false;
                zoomState.setRect(rectDst.left, rectDst.top, rectDst.right, rectDst.bottom);
                zoomState.setDefault();
                invalidate();
            }
            // After the initRectSize shrink, this centres a square on rectDst with side equal to
            // the shorter dimension. A 1000x600 rectDst yields a 600x600 square starting 200 px in
            // from the left.
            if (resizeRequested) {
                applyInitRectSize();
                resizeRequested = false;
                if (displayBitmap.getWidth() > displayBitmap.getHeight()) {
                    zoomState.setRect(rectDst.left + rectDst.width() / 2 - rectDst.height() / 2, rectDst.top,
                            rectDst.left + rectDst.width() / 2 + rectDst.height() / 2, rectDst.bottom);
                } else {
                    zoomState.setRect(rectDst.left, rectDst.top + rectDst.height() / 2 - rectDst.width() / 2,
                            rectDst.right, rectDst.top + rectDst.height() / 2 + rectDst.width() / 2);
                }
                invalidate();
            }

            if (needsUpdate) {
                startPoint.x = (int) zoomState.getScreenTopLeftX();
                startPoint.y = (int) zoomState.getScreenTopLeftY();

                endPoint.x = (int) zoomState.getScreenBottomRightX();
                endPoint.y = (int) zoomState.getScreenBottomRightY();
            }

            selectionRect.set(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
            // The remaining drawing is skipped only when both width and height are zero.
            if (selectionRect.width() == 0 && selectionRect.height() == 0) {
                return;
            }

            if (selectionOverlay != null && selectionOverlay.isActive()) {
                selectionOverlay.draw(canvas, startPoint.x, startPoint.y, endPoint.x, endPoint.y);
            }

            // Corner marker bounds
            topLeftMarker.set(startPoint.x - getMarkerHalfSize(), startPoint.y - getMarkerHalfSize(),
                    startPoint.x + getMarkerHalfSize(), startPoint.y + getMarkerHalfSize());
            bottomRightMarker.set(endPoint.x - getMarkerHalfSize(), endPoint.y - getMarkerHalfSize(),
                    endPoint.x + getMarkerHalfSize(), endPoint.y + getMarkerHalfSize());
            if (!customResizeIcon) {
                topRightMarker.set(endPoint.x - getMarkerHalfSize(), startPoint.y - getMarkerHalfSize(),
                        endPoint.x + getMarkerHalfSize(), startPoint.y + getMarkerHalfSize());
                bottomLeftMarker.set(startPoint.x - getMarkerHalfSize(), endPoint.y - getMarkerHalfSize(),
                        startPoint.x + getMarkerHalfSize(), endPoint.y + getMarkerHalfSize());
            }

            // Four non-overlapping bands cover the areas above, below, left and right of the
            // selection. Alpha 200 of 255 leaves the image faintly visible.
            if (drawBlackout) {
                blackoutPaint.setARGB(200, 0, 0, 0);
                // Darken the area outside the selection
                canvas.drawRect(0, 0, getWidth(), selectionRect.top, blackoutPaint);
                canvas.drawRect(0, selectionRect.bottom, getWidth(), getHeight(), blackoutPaint);
                canvas.drawRect(0, selectionRect.top, selectionRect.left, selectionRect.bottom, blackoutPaint);
                canvas.drawRect(selectionRect.right, selectionRect.top, getWidth(), selectionRect.bottom, blackoutPaint);
            }

            // The outline is drawn after the blackout so it is not darkened.
            canvas.drawRect(selectionRect, strokePaint);

            // The single drawable is given new bounds and drawn once per corner.
            if (drawMarkers) {
                resizeIcon.setBounds(topLeftMarker);
                resizeIcon.draw(canvas);
                resizeIcon.setBounds(bottomRightMarker);
                resizeIcon.draw(canvas);
                if (!customResizeIcon) {
                    resizeIcon.setBounds(bottomLeftMarker);
                    resizeIcon.draw(canvas);
                    resizeIcon.setBounds(topRightMarker);
                    resizeIcon.draw(canvas);
                }

                if (showSideScaleOption) {
                    PictureBorderRenderer.drawRoundHandles(canvas, selectionRect);
                }
            }

            if (drawSizeText) {
                // blackoutPaint is reused at alpha 102 for the label backdrop. The blackout block
                // sets alpha 200 again on the next frame before it draws.
                blackoutPaint.setARGB(102, 0, 0, 0);
                final float[] wh = getScaledWH();

                float scale = 1;

                if (sizeTemplatesScaleEnabled) {
                    scale = SizeTemplates.getScale(wh[0], wh[1]);
                }

                // In square mode both numbers are taken from the width.
                if (square) {
                    sizeText = String.format(Locale.US, " %d x %d ", Math.round(wh[0] * scale), Math.round(wh[0] * scale));
                } else {
                    sizeText = String.format(Locale.US, " %d x %d ", Math.round(wh[0] * scale), Math.round(wh[1] * scale));
                }

                // Measures every character except the trailing space. The backdrop therefore fits
                // the text without that space, plus 2 * align of padding.
                textPaint.getTextBounds(sizeText, 0, sizeText.length() - 1, textBounds);

                float topOffset = DpToPxKt.dpToPx(10);
                float align = DpToPxKt.dpToPx(4);

                // The backdrop sits 10 dp in from the selection's top-left corner, with 4 dp of
                // padding on each side.
                canvas.drawRect(startPoint.x + topOffset, startPoint.y + topOffset,
                        startPoint.x + topOffset + textBounds.width() + align * 2,
                        startPoint.y + topOffset + textBounds.height() + align * 2, blackoutPaint);

                // Subtracting textBounds.left lines the glyphs up with the padding. The baseline
                // is placed textBounds.height below the padded top.
                canvas.drawText(sizeText, startPoint.x + topOffset + align - textBounds.left, startPoint.y + topOffset + align + textBounds.height(), textPaint);
            }
            // Thirds grid: each line is drawn dark, then light 1 px right or down, so it shows on
            // both bright and dark images. Integer division can leave the last third up to 2 px
            // larger.
            if (drawGrid) {
                int vertical = (endPoint.y - startPoint.y) / 3;
                int horizontal = (endPoint.x - startPoint.x) / 3;
                dashPaint.setARGB(150, 50, 50, 50);
                canvas.drawLine(startPoint.x + 1, startPoint.y + vertical, endPoint.x - 2, startPoint.y + vertical, dashPaint);
                canvas.drawLine(startPoint.x + 1, startPoint.y + vertical * 2, endPoint.x - 2, startPoint.y + vertical * 2, dashPaint);
                canvas.drawLine(startPoint.x + horizontal, startPoint.y + 1, startPoint.x + horizontal, endPoint.y - 2, dashPaint);
                canvas.drawLine(startPoint.x + horizontal * 2, startPoint.y + 1, startPoint.x + horizontal * 2, endPoint.y - 2, dashPaint);
                dashPaint.setARGB(150, 255, 255, 255);
                canvas.drawLine(startPoint.x + 1, startPoint.y + vertical + 1, endPoint.x - 2, startPoint.y + vertical + 1, dashPaint);
                canvas.drawLine(startPoint.x + 1, startPoint.y + vertical * 2 + 1, endPoint.x - 2, startPoint.y + vertical * 2 + 1, dashPaint);
                canvas.drawLine(startPoint.x + horizontal + 1, startPoint.y + 1, startPoint.x + horizontal + 1, endPoint.y - 2, dashPaint);
                canvas.drawLine(startPoint.x + horizontal * 2 + 1, startPoint.y + 1, startPoint.x + horizontal * 2 + 1, endPoint.y - 2, dashPaint);
            }
        }
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    public void setDisplayGrid(boolean visible) {
        drawGrid = visible;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        // Post-increment means the check sees 0, 1, 2 in turn, so only the third measure pass
        // forces a redraw.
        if (measureCount++ == 2) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only records whether a press landed inside. Every event is consumed and no gesture is
        // handled here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPointInside(event.getX(), event.getY())) {
                insideAreaTouch = true;
            }
        }
        return true;
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // When a live bitmap of the same size is already shown, the new one goes to
        // BitmapUtils.copyPixels along with displayBitmap instead of super.setImage. That path
        // keeps the same displayBitmap object.
        if (displayBitmap == null || displayBitmap.isRecycled()) {
            super.setImage(bitmap);
        } else if (displayBitmap.getWidth() == bitmap.getWidth() && displayBitmap.getHeight() == bitmap.getHeight()) {
            BitmapUtils.copyPixels(bitmap, displayBitmap, null);
        } else {
            super.setImage(bitmap);
        }
        // Refreshes aspectFactor in every branch, since the display size may have changed.
        updateAspectFactor();
    }

    public Bitmap getImageBitmap() {
        return displayBitmap;
    }

    public int getMarkerHalfSize() {
        return markerHalfSize;
    }

    public void setSizeTemplatesScaleEnabled(boolean sizeTemplatesScaleEnabled) {
        this.sizeTemplatesScaleEnabled = sizeTemplatesScaleEnabled;
    }
}
