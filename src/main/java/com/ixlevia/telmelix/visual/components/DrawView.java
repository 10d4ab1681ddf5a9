/*
 * Lets the user paint strokes over a photo, with pinch zoom and panning, and records each stroke
 * as a PaintPath whose coordinates are fractions of the fitted image size so that renderPaths can
 * replay a list of paths at any resolution. updateLayout fits the photo into the view and creates
 * drawBitmap, which holds the photo plus finished strokes. When no stamp bitmap is set, onDraw
 * rebuilds overlayBitmap each frame from drawBitmap plus the live brushes and draws it scaled and
 * offset over the photo. Touch handling picks one of two paths: brush objects with deferred stroke
 * start, zoom and pan, or bitmap stamps drawn straight into drawCanvas. Each finished stroke
 * notifies the HistoryListener.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.data.BaseBrush;
import com.ixlevia.telmelix.data.Brush;
import com.ixlevia.telmelix.data.PaintPath;
import com.ixlevia.telmelix.data.PaintPath.PathPoint;
import com.ixlevia.telmelix.data.PlainBrush;
import com.ixlevia.telmelix.data.PointVector;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager;
import com.ixlevia.telmelix.visual.scatterbrush.PathBrush;
import com.ixlevia.telmelix.visual.scatterbrush.ScatterBrush;
import com.ixlevia.telmelix.visual.scatterbrush.SvgCache;

import history.HistoryListener;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DrawView extends View {

    /**
     * Guide drawn in screen coordinates after the zoomed image; it is given the current scale,
     * offset and fitted size on every frame.
     */
    private GuideOverlay guideOverlay;

    /**
     * Source photo. It is freed on detach or replacement only when it is not the
     * PhotoHolderManager session bitmap.
     */
    private Bitmap photoBitmap;

    /**
     * Copy of brushBitmap resized to brushSize. When it is non-null, onTouchEvent switches from
     * brush objects to stamp drawing.
     */
    private Bitmap scaledBrushBitmap;
    /**
     * Active brush list. Index 0 is the main brush that supplies color, alpha, tool type and id;
     * in multicolor mode indexes 1 and 2 hold shaded helper brushes.
     */
    private ArrayList<BaseBrush> brushes;

    /**
     * Reused for every rotated stamp, so it is reset before each use.
     */
    private Matrix matrix;
    final Random random = new Random();

    /**
     * Fitted-size layer holding the photo and all finished strokes; drawCanvas draws into it.
     */
    private Bitmap drawBitmap;
    /**
     * Per-frame composition of drawBitmap plus live brush strokes, drawn over the photo in onDraw.
     */
    private Bitmap overlayBitmap;
    private Canvas drawCanvas;
    private Canvas overlayCanvas;

    /**
     * Brush size in screen pixels as set by the user; scaledBrushSize is the same size divided by
     * the zoom, in fitted-image pixels.
     */
    private float brushSize;
    private float scaledBrushSize;
    /**
     * Last position of the first finger, used both as the deferred stroke start point and as the
     * pan reference.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Last position of the second finger, used to compute the pinch distance ratio.
     */
    private float secondTouchX;
    private float secondTouchY;
    /**
     * Last recorded point in unzoomed image coordinates, passed to addPoint as the previous point
     * of the segment.
     */
    private float lastImageX;
    private float lastImageY;
    /**
     * Last screen point that passed the movement threshold. Small moves do not update it, so
     * distance accumulates until the threshold is reached.
     */
    private float lastX;
    private float lastY;

    private boolean strokeStarted;
    private boolean isZooming;
    /**
     * Set on ACTION_DOWN; the stroke only starts on the first single-finger move or on ACTION_UP,
     * so a second finger arriving first turns the gesture into a zoom without leaving a mark.
     */
    private boolean isStrokePending;
    private boolean multicolorOn;

    private Bitmap brushBitmap;

    /**
     * Selects rotated scatter stamps instead of evenly spaced stamps in stamp mode.
     */
    private boolean usePatternBrush;

    private Paint bitmapPaint;
    private Paint layerPaint;

    /**
     * Current zoom factor; touch handling keeps it within 1 to 5.
     */
    private float scale = 1;

    private HistoryListener historyListener;

    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    /**
     * Size of the photo after it is fitted to the view, not the photo's own size; all stroke
     * coordinates are normalized by these values.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Fitted size multiplied by scale.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Scroll position within the zoomed image, clamped by scrollView to the part that overflows
     * the view.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Margin that centers the zoomed image when it is smaller than the view along that axis,
     * otherwise 0.
     */
    private int centerX;
    private int centerY;

    private boolean eraseMode = false;
    /**
     * Cleared at the end of every touch gesture; set only from outside through setFigureLastAdded.
     */
    private boolean figureLastAdded = false;

    /**
     * Stroke currently being recorded; it is replaced by each new stroke and stays set after
     * ACTION_UP.
     */
    private PaintPath currentPath;

    /**
     * Held in a field so the same listener instance can be removed in onDetachedFromWindow.
     */
    private final View.OnLayoutChangeListener layoutListener = this::onLayoutChanged;

    /**
     * Both constructors run the same setup, so brushes, paints and the layout listener exist
     * before the first layout or touch.
     */
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDrawing();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDrawing();
    }

    /**
     * Spacing stored into each PaintPath, relative to the view width; with a 1200 px wide view it
     * is 0.01.
     */
    private float getSpacingStep() {
        return 12f / getWidth();
    }

    /**
     * Builds a brush for replaying a path without an SVG cache and with a texture pattern size of
     * 0.
     */
    public static BaseBrush createBrush(final PaintPath paintPath, final int bitmapWidth, final int bitmapHeight) {
        return createBrushForPath(null, paintPath, bitmapWidth, bitmapHeight, 0f);
    }

    /**
     * Non-zero tool types get a ScatterBrush wrapping a PathBrush; tool type 0 gets a PlainBrush
     * carrying the path's color, opacity, spray and erase settings. In both cases the normalized
     * size is turned into pixels by multiplying it by imageWidth; for example 0.02 on a 1000 px
     * image gives 20 px.
     */
    public static BaseBrush createBrushForPath(final SvgCache svgCache, final PaintPath paintPath, final int imageWidth, final int imageHeight, final float texturePatternSize) {
        BaseBrush baseBrush;
        if (paintPath.getBrushToolType() != 0) {
            PathBrush pathBrush = new PathBrush(paintPath.getBrushToolType(), svgCache, paintPath, imageWidth,
                    imageHeight, texturePatternSize);
            baseBrush = new ScatterBrush(paintPath.getBrushId(), pathBrush);
            baseBrush.setBrushSize(paintPath.getFloatSizeBrush() * imageWidth);
        } else {
            baseBrush = new PlainBrush(paintPath.getBrushId(), paintPath.getFloatSizeBrush() * imageWidth, paintPath.getColorBrsh(), paintPath.getOpacityAlpha(), paintPath.isIfSprayEffectOn(), paintPath.isEraseMode());
        }
        return baseBrush;
    }

    /**
     * Expands or collapses the brush list in place. The list must not be empty. Tool type 2 is
     * left untouched. Calling it with true on a list that already holds shades inserts two more
     * and divides the size again, which is why callers collapse with false before re-enabling.
     */
    public static void applyMulticolor(ArrayList<BaseBrush> brushes, boolean multicolorOn, float size) {
        if (brushes.get(0).getBrushToolType() == 2)
            return;
        if (multicolorOn) {
            int alpha = Color.alpha(brushes.get(0).getPaint().getColor());

            int red = Color.red(brushes.get(0).getPaint().getColor());
            int green = Color.green(brushes.get(0).getPaint().getColor());
            int blue = Color.blue(brushes.get(0).getPaint().getColor());

            // Two extra brushes with shades shifted from the main color
            brushes.add(1, new PlainBrush(0, size, false));
            // Each channel is raised by 10, or lowered by 10 if raising would pass 255; for
            // example red 250 becomes 240 while green 100 becomes 110. The second shade does the
            // same with 30.
            int red1 = red + 10;
            int green1 = green + 10;
            int blue1 = blue + 10;
            brushes.get(1).getPaint().setColor(Color.argb(alpha, red1 > 255 ? red - 10 : red1,
                    green1 > 255 ? green - 10 : green1, blue1 > 255 ? blue - 10 : blue1));

            brushes.add(2, new PlainBrush(0, size, false));
            int red2 = red + 30;
            int green2 = green + 30;
            int blue2 = blue + 30;
            brushes.get(2).getPaint().setColor(Color.argb(alpha, red2 > 255 ? red - 30 : red2,
                    green2 > 255 ? green - 30 : green2, blue2 > 255 ? blue - 30 : blue2));

            // Helper brushes get anti-aliasing only when the main brush uses a mask filter.
            if (brushes.get(0).getPaint().getMaskFilter() != null) {
                brushes.get(0).setAntiAlias(true);
                brushes.get(1).setAntiAlias(true);
                brushes.get(2).setAntiAlias(true);
            }

            // The total size is split across the list; with the usual three brushes a size of 30
            // gives each brush 10.
            size = size / brushes.size();
            brushes.get(0).setBrushSize(size);
            brushes.get(1).setBrushSize(size);
            brushes.get(2).setBrushSize(size);
        }
        // Turning the mode off keeps only the main brush, restored to the full size that was
        // passed in.
        if (!multicolorOn) {
            BaseBrush sub = brushes.get(0);
            sub.setBrushSize(size);

            brushes.clear();
            brushes.add(sub);
        }
    }

    /**
     * Draws the live strokes of every brush; onDraw uses it only to build the overlay.
     */
    private void drawBrushes(Canvas canvas) {
        for (BaseBrush brush : brushes) {
            brush.draw(canvas);
        }
    }

    /**
     * Stamps the scaled brush bitmap at the last point, then along the line to the current point,
     * stepping along the longer axis. If the bitmap is at least as wide as the distance, 3 stamps
     * are used. Otherwise, when the bitmap is 10 px or more there is one stamp every quarter of
     * its width, and below that one stamp per pixel. For example, a 20 px bitmap and dx 100 give
     * floor(100/5) = 20 stamps, the last landing on the current point.
     */
    private void drawStrokeSegment(float lastX, float currentX, float lastY, float currentY) {
        drawCanvas.drawBitmap(getRoundBrshBitmap(), lastX - getRoundBrshBitmap().getWidth() / 2f, lastY
                - getRoundBrshBitmap().getHeight() / 2f, brushes.get(0).getPaint());
        invalidate();
        float dx = Math.abs(lastX - currentX);
        float dy = Math.abs(lastY - currentY);

        if (dx >= dy) {
            float part;
            if (getRoundBrshBitmap().getWidth() >= dx) {
                part = 3;
            } else {
                part = getRoundBrshBitmap().getWidth() >= 10 ? (float) Math.floor(dx / (getRoundBrshBitmap().getWidth() / 4f)) : (float) Math.floor(dx);
            }

            for (int i = 1; i <= part; i++) {
                // The point a fraction i/part of the way from the last point to the current one.
                // With part 4 and i 1 it is (3*lastX + currentX)/4.
                drawCanvas.drawBitmap(getRoundBrshBitmap(), (lastX * (part - i) + currentX * i) / part - getRoundBrshBitmap().getWidth() / 2f,
                        (lastY * (part - i) + currentY * i) / part - getRoundBrshBitmap().getHeight() / 2f, brushes.get(0).getPaint());
                invalidate();
            }

        }
        // The comparisons are exclusive of each other, so when dx equals dy only the horizontal
        // branch runs.
        if (dx < dy) {
            float part;
            if (getRoundBrshBitmap().getHeight() >= dy) {
                part = 3;
            } else {
                part = getRoundBrshBitmap().getHeight() >= 10 ? (float) Math.floor(dy / (getRoundBrshBitmap().getHeight() / 4f)) : (float) Math.floor(dy);
            }

            for (int i = 1; i <= part; i++) {
                drawCanvas.drawBitmap(getRoundBrshBitmap(), (lastX * (part - i) + currentX * i) / part - getRoundBrshBitmap().getWidth() / 2f,
                        (lastY * (part - i) + currentY * i) / part - getRoundBrshBitmap().getHeight() / 2f, brushes.get(0).getPaint());
                invalidate();
            }
        }
    }

    /**
     * Draws two stamps, one centered on the current point and one on the midpoint of the segment.
     * Each is rotated by a random 0 to 359 degrees and scaled by a random factor from 0.3 to 0.9
     * around its own center.
     */
    private void drawRotatedStamp(float lastX, float currentX, float lastY, float currentY) {

        matrix.reset();
        float scale;
        // nextInt(7) gives 0 to 6, so the factor ranges from 3/10 to 9/10.
        scale = (random.nextInt(7) + 3) / 10f;
        // The translation puts the bitmap's center on the point, so the later rotation and scale
        // pivot on that point keep the stamp centered.
        matrix.setTranslate(currentX - getRoundBrshBitmap().getWidth() / 2f,
                currentY - getRoundBrshBitmap().getHeight() / 2f);
        matrix.postRotate(random.nextInt(360), currentX, currentY);
        matrix.postScale(scale, scale, currentX, currentY);

        drawCanvas.drawBitmap(getRoundBrshBitmap(), matrix, brushes.get(0).getPaint());
        invalidate();

        matrix.reset();
        scale = (random.nextInt(7) + 3) / 10f;
        matrix.setTranslate((lastX + currentX) / 2.0f - getRoundBrshBitmap().getWidth() / 2f,
                (lastY + currentY) / 2.0f - getRoundBrshBitmap().getHeight() / 2f);
        matrix.postRotate(random.nextInt(360), (lastX + currentX) / 2.0f, (lastY + currentY) / 2.0f);
        matrix.postScale(scale, scale, (lastX + currentX) / 2.0f, (lastY + currentY) / 2.0f);

        drawCanvas.drawBitmap(getRoundBrshBitmap(), matrix, brushes.get(0).getPaint());
        invalidate();
    }

    /**
     * brushSize must be set before setBrush, because setBrush applies brushSize to the new list.
     * The field scale is already 1 at this point, so both sizes start equal.
     */
    private void initDrawing() {
        guideOverlay = new GuideOverlay();

        strokeStarted = false;
        usePatternBrush = false;

        brushSize = scaledBrushSize = Brush.BASE_SIZE / 4f;

        // Brushes are taken from brush entry 100 of BitmapBrushManager.
        ArrayList<BaseBrush> baseBrush = BitmapBrushManager.getInstance().getBrush(100).getBrushes();
        setBrush(baseBrush);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        scaledBrushBitmap = null;
        matrix = new Matrix();

        layerPaint = new Paint();
        layerPaint.setAntiAlias(true);
        layerPaint.setFilterBitmap(true);
        layerPaint.setDither(true);

        // Uses a software layer drawn with layerPaint's anti-alias, filter and dither flags.
        setLayerType(LAYER_TYPE_SOFTWARE, layerPaint);

        addOnLayoutChangeListener(layoutListener);
    }

    /**
     * Only a change of the bottom edge triggers a relayout; a change that leaves the bottom in
     * place keeps the previous fit.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom != oldBottom) {
            updateLayout();
        }
    }

    /**
     * Replaces the point's position with fractions of the fitted size; for example (300, 200) on a
     * 600x400 fit becomes (0.5, 0.5).
     */
    private void normalizePathPoint(PathPoint pathPoint) {
        if (pathPoint == null) return;

        pathPoint.setPointF(new PointF(pathPoint.getPointF().x / bitmapWidth, pathPoint.getPointF().y / bitmapHeight));
    }

    /**
     * The compound assignment truncates the float delta into the int offset, so drags under 1 px
     * are dropped. Applying min before max means that when the zoomed image is smaller than the
     * view, the negative upper bound gives way to 0; for example scaledWidth 800 in a 1000 px view
     * always leaves offsetX at 0.
     */
    private void scrollView(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;

        offsetX = Math.min(offsetX, scaledWidth - this.getMeasuredWidth());
        offsetY = Math.min(offsetY, scaledHeight - this.getMeasuredHeight());

        offsetX = Math.max(0, offsetX);
        offsetY = Math.max(0, offsetY);

        invalidate();
    }

    /**
     * Adds a segment to every brush only after the finger has moved at least 15 screen pixels on
     * either axis since the last accepted point, and returns one PathPoint per brush. Image
     * coordinates undo centering and scrolling through toImageX and toImageY, then undo zoom by
     * dividing by scale.
     */
    private ArrayList<PathPoint> getMoveStrokePoints(float event_x, float event_y) {
        ArrayList<PathPoint> result = new ArrayList<PathPoint>();
        float dx = Math.abs(event_x - lastX);
        float dy = Math.abs(event_y - lastY);
        float imageX = toImageX(event_x) / scale;
        float imageY = toImageY(event_y) / scale;

        if (dx >= 15f || dy >= 15f) {
            for (int i = 0; i < brushes.size(); i++) {
                result.add(brushes.get(i).addPoint(imageX, imageY, lastImageX, lastImageY, i));
            }
            lastX = event_x;
            lastY = event_y;
            lastImageX = imageX;
            lastImageY = imageY;
        }
        return result;
    }

    /**
     * Despite its name, this is called when a pending stroke begins. It asks brushes for a start
     * point from the last index down and stops at the first non-null result, so the list holds at
     * most one point and brushes before that one are not started by this call.
     */
    private ArrayList<PathPoint> getEndStrokePoints(float event_x, float event_y) {
        ArrayList<PathPoint> result = new ArrayList<PathPoint>();
        float x = toImageX(event_x) / scale;
        float y = toImageY(event_y) / scale;

        for (int i = brushes.size() - 1; i >= 0; i--) {
            PathPoint pathPoint = brushes.get(i).startPath(x, y);
            if (pathPoint != null) {
                result.add(pathPoint);
                break;
            }
        }

        // Resets the move baseline to this point so the following moves measure their distance
        // from the stroke start.
        lastX = event_x;
        lastY = event_y;
        lastImageX = x;
        lastImageY = y;
        return result;
    }

    /**
     * Commits every brush's live stroke into drawBitmap.
     */
    private void drawFinishedStroke() {
        Bitmap content = null;

        for (BaseBrush brush : brushes) {
            brush.finishPath(drawCanvas);
        }
        if (brushes.get(0) instanceof PlainBrush) {
            // In erase mode the photo is put back under the drawn layer
            if (((PlainBrush) brushes.get(0)).isEraseMode()) {
                content = drawBitmap.copy(Bitmap.Config.ARGB_8888, false);
                drawCanvas.drawBitmap(photoBitmap, new Rect(0, 0, photoBitmap.getWidth(),
                                photoBitmap.getHeight()),
                        new Rect(0, 0, bitmapWidth, bitmapHeight), layerPaint);
                drawCanvas.drawBitmap(content, 0, 0, null);
            }
        }
    }

    private void resetBrushes() {
        for (BaseBrush brush : brushes) {
            brush.reset();
        }
    }

    /**
     * Appends the point to currentPath in normalized coordinates. A null pathPoint is accepted
     * only for tool type 0. If no path exists yet, one is created with this point at index 0,
     * using the same settings as startStroke.
     */
    private void addStrokePoint(float event_x, float event_y, PathPoint pathPoint) {
        if (pathPoint == null && brushes.get(0).getBrushToolType() != 0)
            return;
        float imageX = toImageX(event_x) / scale;
        float imageY = toImageY(event_y) / scale;
        if (currentPath == null) {
            float size = brushSize / scale;
            currentPath = new PaintPath(size / bitmapWidth, getColorBrush(), getIntAlphaBrush(), brushes.get(0).getBrushId(), getSpacingStep(), brushes.get(0).getBrushToolType(), brushes.get(0).isSprayEffectOn(), eraseMode);
            normalizePathPoint(pathPoint);
            currentPath.addPathPoint(0, imageX / bitmapWidth, imageY / bitmapHeight, pathPoint);

        }
        normalizePathPoint(pathPoint);
        currentPath.addPathPoint(imageX / bitmapWidth, imageY / bitmapHeight, pathPoint);
    }

    /**
     * Begins a new PaintPath at the given screen point. The stored brush size is brushSize / scale
     * / bitmapWidth; for example 30 px at zoom 2 on a 600 px fit gives 15/600 = 0.025.
     */
    private void startStroke(float event_x, float event_y, PathPoint pathPoint) {
        if (pathPoint == null && brushes.get(0).getBrushToolType() != 0)
            return;
        float imageX = toImageX(event_x) / scale;
        float imageY = toImageY(event_y) / scale;
        float size = brushSize / scale;

        currentPath = new PaintPath(size / bitmapWidth, getColorBrush(), getIntAlphaBrush(), brushes.get(0).getBrushId(), getSpacingStep(),
                brushes.get(0).getBrushToolType(), brushes.get(0).isSprayEffectOn(), eraseMode);
        normalizePathPoint(pathPoint);
        currentPath.addPathPoint(0, imageX / bitmapWidth, imageY / bitmapHeight, pathPoint);

        // Multicolor paths store the full size, and renderPaths divides it again across shades
        // when replaying.
        if (brushes.size() > 1) {
            currentPath.setIfMultiColorBrush(true);
            currentPath.setFloatSizeBrush(size / bitmapWidth);
        }
        // For stamp brushes the original bitmap is stored, and the size is taken from the scaled
        // copy, so replay can rebuild the stamp at the same fraction of the image width.
        if (scaledBrushBitmap != null) {
            currentPath.setRoundBrshBitmapOriginal(brushBitmap);
            currentPath.setFloatSizeBrush((float) scaledBrushBitmap.getWidth() / bitmapWidth);
            currentPath.setUnevenStep(usePatternBrush);
        }
    }

    /**
     * Inverse of the translation in onDraw: screen x plus scroll minus centering margin gives
     * zoomed-image x. Callers divide by scale to get fitted-image pixels.
     */
    private float toImageX(float x) {
        return x + offsetX - centerX;
    }

    private float toImageY(float y) {
        return y + offsetY - centerY;
    }

    public void setAntiAliasBrush(boolean val) {
        for (BaseBrush brush : brushes) {
            brush.setAntiAlias(val);
        }
    }

    /**
     * Stamp-mode move handler. Plain stamps need at least 1 px of movement; pattern stamps need
     * 1.5 times the stamp's width or height. The first qualifying move only anchors lastX and
     * lastY, because ACTION_DOWN already stamped the start. The drawing block comes before the
     * anchoring block so that this first move does not also draw a segment.
     */
    protected void drawStrokeTo(float event_x, float event_y) {
        float dx = Math.abs(event_x - lastX);
        float dy = Math.abs(event_y - lastY);
        if (!usePatternBrush && (dx >= 1 || dy >= 1)) {
            if (strokeStarted) {
                drawStrokeSegment(lastX, event_x, lastY, event_y);

                lastX = event_x;
                lastY = event_y;
            }

            if (!strokeStarted) {
                strokeStarted = true;
                lastX = event_x;
                lastY = event_y;
            }
        }
        if (usePatternBrush && (dx >= 1.5 * getRoundBrshBitmap().getWidth() || dy >= 1.5 * getRoundBrshBitmap().getHeight())) {
            if (strokeStarted) {

                drawRotatedStamp(lastX, event_x, lastY, event_y);

                lastX = event_x;
                lastY = event_y;
            }

            if (!strokeStarted) {
                strokeStarted = true;
                lastX = event_x;
                lastY = event_y;
            }
        }
    }

    public int getColorBrush() {
        return brushes.get(0).getColor();
    }

    public int getIntAlphaBrush() {
        return brushes.get(0).getAlpha();
    }

    public boolean isEraseMode() {
        return eraseMode;
    }

    public boolean isFigureLastAdded() {
        return figureLastAdded;
    }

    /**
     * The non-short-circuit & still evaluates both sides. When shades already exist and the mode
     * is turned on, the list is collapsed first so the shades are rebuilt rather than added on
     * top.
     */
    public void applyMulticolorMode(boolean val) {
        multicolorOn = val;
        if (brushes.size() > 1 & val) {
            applyMulticolor(brushes, false, scaledBrushSize);
            applyMulticolor(brushes, true, scaledBrushSize);
        } else applyMulticolor(brushes, val, scaledBrushSize);
    }

    /**
     * Removes the listener and frees the layers and brush bitmaps. The photo is freed only if it
     * is not the session's bitmap, which the view does not own.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeOnLayoutChangeListener(layoutListener);

        guideOverlay.clear();
        super.onDetachedFromWindow();
        HackBitmapFactory.free(drawBitmap);
        HackBitmapFactory.free(overlayBitmap);
        HackBitmapFactory.free(scaledBrushBitmap);
        HackBitmapFactory.free(brushBitmap);
        if (photoBitmap != PhotoHolderManager.getInstance().obtainSession(false).getBitmap()) {
            HackBitmapFactory.free(photoBitmap);
        }
    }

    /**
     * Nothing is drawn until updateLayout has created drawBitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawBitmap == null) {
            return;
        }
        // Only in brush-object mode is the overlay rebuilt from drawBitmap plus the live strokes
        // on every frame; in stamp mode it is left as last composed.
        if (getRoundBrshBitmap() == null) {
            overlayBitmap.eraseColor(Color.TRANSPARENT);
            overlayCanvas.drawBitmap(drawBitmap, 0, 0, layerPaint);
            drawBrushes(overlayCanvas);
        }

        canvas.save();

        // Drawing happens in fitted-image space: a screen point maps to (x - centerX + offsetX) /
        // scale, matching toImageX and toImageY.
        canvas.translate(centerX - offsetX, centerY - offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(photoBitmap, srcRect, dstRect, layerPaint);
        canvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);

        canvas.restore();

        // The guide is drawn after restore, in screen space, and given the same offset and scale
        // so it lines up with the image.
        if (guideOverlay.isEnabled()) {
            guideOverlay.setScale(scale);
            guideOverlay.setOffset(centerX - offsetX, centerY - offsetY);
            guideOverlay.setSize(bitmapWidth, bitmapHeight);
            guideOverlay.draw(canvas);
        }
    }

    /**
     * Always returns true, so the view receives the whole gesture. A second finger coming down
     * with exactly two pointers starts zooming and resets every brush, so a stroke already in
     * progress is not continued.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The grid is shown only for the plain tool type 0 and hidden on release.
                if (brushes.get(0).getBrushToolType() == 0) {
                    GridPainter.showGrid();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                GridPainter.hideGrid();
                break;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            GridPainter.hideGrid();
            isZooming = true;
            secondTouchX = event.getX(1);
            secondTouchY = event.getY(1);

            resetBrushes();
        }
        // No stamp bitmap means brush-object mode with deferred strokes, pinch zoom and pan;
        // otherwise the else branch stamps directly.
        if (getRoundBrshBitmap() == null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    secondTouchX = event.getX();
                    secondTouchY = event.getY();
                    isZooming = false;
                    invalidate();
                    isStrokePending = true;

                    // If more than one pointer is already down at ACTION_DOWN, the gesture is
                    // treated as a zoom from the start.
                    if (event.getPointerCount() > 1) {
                        isZooming = true;
                        secondTouchX = event.getX(1);
                        secondTouchY = event.getY(1);
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // When isZooming is set but only one finger remains, neither branch runs, so
                    // the finger neither draws nor pans until the next ACTION_DOWN clears
                    // isZooming.
                    if (!isZooming && event.getPointerCount() == 1) {
                        if (isStrokePending) {
                            isStrokePending = false;
                            // Starts the deferred stroke at the touch-down point. Tool type 0
                            // falls back to a path with no PathPoint when no brush returns one.
                            ArrayList<PathPoint> result = getEndStrokePoints(lastTouchX, lastTouchY);
                            if (result.size() == 0 && brushes.get(0).getBrushToolType() == 0)
                                startStroke(lastTouchX, lastTouchY, null);
                            for (PathPoint pathPoint : result) {
                                startStroke(lastTouchX, lastTouchY, pathPoint);
                            }
                        }
                        ArrayList<PathPoint> result = getMoveStrokePoints(event.getX(), event.getY());
                        for (PathPoint pathPoint : result) {
                            addStrokePoint(event.getX(), event.getY(), pathPoint);
                        }

                    } else if (event.getPointerCount() > 1) {
                        float dx = 0;
                        float dy = 0;
                        if (isZooming) {
                            if (event.getPointerCount() == 2) {
                                float x2 = event.getX(1);
                                float y2 = event.getY(1);
                                PointVector oldVec = new PointVector(lastTouchX - secondTouchX, lastTouchY - secondTouchY);
                                PointVector newVec = new PointVector(event.getX() - x2, event.getY() - y2);

                                // The zoom follows the ratio of finger distances. For example, a
                                // distance change from 200 to 250 gives 1.25, taking scale 2 to
                                // 2.5. A result above 5 is ignored, and anything under 1 is raised
                                // to 1.
                                float scaleBy = (float) (newVec.length() / oldVec.length());
                                if (scale + scale * (scaleBy - 1) <= 5) {
                                    setScale(Math.max(1.0f, scale + scale * (scaleBy - 1)));
                                }

                                // Panning follows the first finger; during a zoom with more than
                                // two pointers dx and dy stay 0.
                                dx = lastTouchX - event.getX();
                                dy = lastTouchY - event.getY();
                            }

                        } else {
                            dx = lastTouchX - event.getX();
                            dy = lastTouchY - event.getY();
                        }
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        if (event.getPointerCount() == 2) {
                            secondTouchX = event.getX(1);
                            secondTouchY = event.getY(1);
                        }
                        scrollView(dx, dy);
                    }
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A tap with no move also starts the pending stroke here, so it still leaves a
                    // mark.
                    if (!isZooming && event.getPointerCount() == 1) {
                        if (isStrokePending) {
                            isStrokePending = false;
                            ArrayList<PathPoint> result = getEndStrokePoints(lastTouchX, lastTouchY);
                            if (result.size() == 0 && brushes.get(0).getBrushToolType() == 0)
                                startStroke(lastTouchX, lastTouchY, null);
                            for (PathPoint pathPoint : result) {
                                startStroke(lastTouchX, lastTouchY, pathPoint);
                            }
                        }
                        drawFinishedStroke();
                        if (currentPath != null) {
                            // History is updated for plain strokes, or for path-brush strokes that
                            // recorded at least one SVG item.
                            if (currentPath.getBrushToolType() == 0 || currentPath.getArrayListSvgItems().size() != 0) {
                                if (historyListener != null)
                                    historyListener.onHistoryUpdate();
                            }
                        }

                    }
                    figureLastAdded = false;
                    isZooming = false;
                    if (event.getPointerCount() == 2) {
                        secondTouchX = event.getX(1);
                        secondTouchY = event.getY(1);
                    }
                    invalidate();
                    break;
                }
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stamp mode draws at raw view coordinates into drawCanvas, while the path
                    // records image coordinates through startStroke.
                    drawCanvas.drawBitmap(getRoundBrshBitmap(), event.getX() - getRoundBrshBitmap().getWidth() / 2f, event.getY() - getRoundBrshBitmap().getHeight() / 2f, brushes.get(0).getPaint());
                    startStroke(event.getX(), event.getY(), null);
                    invalidate();
                    strokeStarted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    drawStrokeTo(event.getX(), event.getY());
                    // A null PathPoint is recorded only when the main brush has tool type 0,
                    // because addStrokePoint rejects it otherwise.
                    addStrokePoint(event.getX(), event.getY(), null);
                    break;
                case MotionEvent.ACTION_UP:
                    figureLastAdded = false;
                    strokeStarted = false;
                    // In stamp mode every release updates history, with no check on the recorded
                    // path.
                    if (historyListener != null) {
                        historyListener.onHistoryUpdate();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Fits the photo inside the measured view while keeping its aspect ratio. For example, a
     * 4000x3000 photo (ratio 1.33) in a 1080x1920 view (ratio 0.56) is wider, so it becomes
     * 1080x810. The layers are recreated, with the photo drawn into drawBitmap, only when the
     * fitted size changes. The zoom is always reset to 1.
     */
    public void updateLayout() {
        if (photoBitmap == null) {
            photoBitmap = PhotoHolderManager.getInstance().obtainSession(true).getBitmap();
        }
        srcRect.set(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());

        bitmapWidth = photoBitmap.getWidth();
        bitmapHeight = photoBitmap.getHeight();
        float scale = (float) bitmapWidth / bitmapHeight;
        if (scale > (float) getMeasuredWidth() / getMeasuredHeight()) {
            bitmapWidth = getMeasuredWidth();
            bitmapHeight = (int) (bitmapWidth / scale);
        } else {
            bitmapHeight = getMeasuredHeight();
            bitmapWidth = (int) (bitmapHeight * scale);
        }

        dstRect.set(0, 0, bitmapWidth, bitmapHeight);
        if (drawBitmap == null || drawBitmap.getWidth() != bitmapWidth || drawBitmap.getHeight() != bitmapHeight) {
            HackBitmapFactory.free(drawBitmap);
            HackBitmapFactory.free(overlayBitmap);

            drawBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            overlayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);

            drawCanvas = new Canvas(drawBitmap);
            drawCanvas.drawBitmap(photoBitmap, srcRect, dstRect, layerPaint);
        }
        setScale(1);
        guideOverlay.updateBitmap(bitmapWidth);
    }

    /**
     * Uses the given list itself, so later changes made through this view also change the caller's
     * list. The current size is then reapplied to it.
     */
    public void setBrush(ArrayList<BaseBrush> baseBrush) {
        brushes = baseBrush;
        setFloatSizeBrush(brushSize);
    }

    /**
     * Maps the setting linearly to a quantity factor; 0 gives 1.0, 50 gives 1.9 and 100 gives 2.8.
     */
    public void setBrushQuantity(int brushQuantity) {
        for (BaseBrush brush : brushes) {
            brush.setQuantity((float) brushQuantity / 100 * 1.8f + 1f);
        }
    }

    /**
     * Divides the setting by 50, so 50 gives a range of 1.0 and 100 gives 2.0.
     */
    public void setBrushRange(int brushRange) {
        for (BaseBrush brush : brushes) {
            brush.setRange((float) brushRange / 50);
        }
    }

    /**
     * The flag is set after setRoundBrshBitmap, because that method always clears it.
     */
    public void setBrushScatterPattern(Bitmap b) {
        setRoundBrshBitmap(b);
        usePatternBrush = true;
    }

    /**
     * When shades exist they are rebuilt from the new main color, using the size in fitted-image
     * pixels.
     */
    public void setColorBrush(int color) {
        brushes.get(0).setColor(color);
        if (brushes.size() > 1) {
            applyMulticolor(brushes, false, getFloatSizeBrush() / scale);
            applyMulticolor(brushes, true, getFloatSizeBrush() / scale);
        }
    }

    /**
     * The flag is always stored for new paths, but it is passed to the brush only when the main
     * brush has tool type 0.
     */
    public void setEraseMode(boolean erase) {
        eraseMode = erase;
        if (brushes.get(0).getBrushToolType() == 0)
            ((PlainBrush) brushes.get(0)).setEraseMode(erase);
    }

    public void setFigureLastAdded(boolean figureLastAdded) {
        this.figureLastAdded = figureLastAdded;
    }

    /**
     * Sizes below 1 are raised to 1. Brushes get the size divided by zoom; for example 30 px at
     * scale 2 gives 15. The stamp bitmap is rebuilt at the screen size, truncated to int. Shades
     * are rebuilt so they split the new size.
     */
    public void setFloatSizeBrush(float f) {
        if (f < 1) {
            f = 1;
        }
        float size = f / scale;
        brushSize = f;

        scaledBrushSize = size;
        for (BaseBrush brush : brushes) {
            brush.setBrushSize(size);
        }
        if (scaledBrushBitmap != null) {
            HackBitmapFactory.free(scaledBrushBitmap);
            scaledBrushBitmap = Bitmap.createScaledBitmap(brushBitmap, (int) f, (int) f, false);
        }
        if (brushes.size() > 1) {
            applyMulticolor(brushes, false, scaledBrushSize);
            applyMulticolor(brushes, true, scaledBrushSize);
        }
    }

    public void setHistoryUpdateListener(HistoryListener listener) {
        historyListener = listener;
    }

    public void setIntAlphaBrush(int opacityAlpha) {
        for (BaseBrush brush : brushes) {
            brush.setAlpha(opacityAlpha);
        }
    }

    /**
     * Replaces the list with a new one holding a single PlainBrush of the given tool type, so any
     * list passed to setBrush earlier is left unchanged.
     */
    public void setLineBrushTool(int brushToolType) {
        brushes = new ArrayList<BaseBrush>();
        brushes.add(new PlainBrush(brushToolType, scaledBrushSize, eraseMode));
    }

    public void setMulticolorOn(boolean multicolorOn) {
        this.multicolorOn = multicolorOn;
    }

    /**
     * Frees the previous photo unless it is the session bitmap. Layout is not recomputed here.
     */
    public void setPhoto(Bitmap bitmap) {
        if (photoBitmap != PhotoHolderManager.getInstance().obtainSession(false).getBitmap()) {
            HackBitmapFactory.free(photoBitmap);
        }
        photoBitmap = bitmap;
    }

    /**
     * A non-null bitmap is kept as the original, plus a copy scaled to the current brushSize,
     * which enables stamp mode. Null clears both and returns to brush-object mode. Pattern scatter
     * is always switched off.
     */
    public void setRoundBrshBitmap(Bitmap roundBrshBitmap) {
        if (roundBrshBitmap != null) {
            brushBitmap = roundBrshBitmap;
            scaledBrushBitmap = Bitmap.createScaledBitmap(brushBitmap, (int) getFloatSizeBrush(), (int) getFloatSizeBrush(), false);
        } else {
            scaledBrushBitmap = roundBrshBitmap;
            brushBitmap = roundBrshBitmap;
        }
        usePatternBrush = false;
    }

    /**
     * Keeps the same image fraction at the middle of the fitted area across a zoom change. For
     * example, with a 1000 px fit, offset 0 and scale going from 1 to 2, dX is 0.5 and the new
     * offset is 2000*0.5 - 500 = 500. On the first layout no previous scaled size exists, so the
     * offsets are left as they are.
     */
    public void setScale(float s) {
        float dX, dY;
        if (scaledWidth == 0 || scaledHeight == 0) {
            dX = 0;
            dY = 0;
        } else {
            dX = (offsetX + bitmapWidth / 2.0f) / scaledWidth;
            dY = (offsetY + bitmapHeight / 2.0f) / scaledHeight;
        }

        this.scale = s;
        scaledWidth = (int) (bitmapWidth * s);
        scaledHeight = (int) (bitmapHeight * s);

        if (dX != 0 && dY != 0) {
            offsetX = (int) (scaledWidth * dX) - bitmapWidth / 2;
            offsetY = (int) (scaledHeight * dY) - bitmapHeight / 2;
        }

        // When the zoomed image is narrower or shorter than the view, it is centered with a
        // margin; otherwise it starts at the edge and scrolling takes over.
        if (scaledWidth < getMeasuredWidth()) {
            centerX = (getMeasuredWidth() - scaledWidth) / 2;
        } else {
            centerX = 0;
        }

        if (scaledHeight < getMeasuredHeight()) {
            centerY = (getMeasuredHeight() - scaledHeight) / 2;
        } else {
            centerY = 0;
        }

        // Clamps the offsets to the new size, then recomputes brush sizes because they depend on
        // scale.
        scrollView(0, 0);
        setFloatSizeBrush(brushSize);
        GridPainter.setBounds(centerX, centerY, centerX + scaledWidth, centerY + scaledHeight);
    }

    /**
     * Rebuilds drawBitmap from the photo plus the given paths. Immutable layers are first replaced
     * by mutable copies, because they are cleared and drawn into. renderPaths returns a new
     * bitmap, so drawCanvas is recreated to point at it.
     */
    public void redrawWithPaths(List<PaintPath> paintPathList) {

        if (drawBitmap == null) {
            drawBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }

        if (!drawBitmap.isMutable()) {
            drawBitmap = BitmapUtils.copyBitmapViaCacheFile(drawBitmap, true);
        }
        if (!overlayBitmap.isMutable()) {
            overlayBitmap = BitmapUtils.copyBitmapViaCacheFile(overlayBitmap, true);
        }
        drawBitmap.eraseColor(Color.TRANSPARENT);
        overlayBitmap.eraseColor(Color.TRANSPARENT);

        drawCanvas = new Canvas(drawBitmap);
        drawCanvas.drawBitmap(photoBitmap, new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()), new Rect(0, 0, bitmapWidth, bitmapHeight), layerPaint);
        overlayCanvas = new Canvas(overlayBitmap);

        Bitmap bitmap = renderPaths(drawBitmap, paintPathList);
        drawBitmap = bitmap;
        drawCanvas = new Canvas(drawBitmap);

        invalidate();
    }

    /**
     * Replays the paths onto a mutable copy of bmp and returns that copy, leaving bmp unchanged. A
     * null bmp is logged and null is returned. Each path is turned back into pixels by multiplying
     * its normalized coordinates by the copy's size, so the output follows the size of bmp.
     */
    public Bitmap renderPaths(Bitmap bmp, List<PaintPath> paintPathList) {
        if (bmp == null) {
            Logger2.logError(new NullPointerException("bitmap is null #123"));
            return null;
        }
        Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true);
        Canvas bitmapCanvas = new Canvas(bitmap);

        for (PaintPath paintPath : paintPathList) {
            if (paintPath == null)
                continue;

            BaseBrush baseBrush = createBrushForPath(null, paintPath, bitmap.getWidth(), bitmap.getHeight(), 0);
            ArrayList<BaseBrush> brushesL = new ArrayList<BaseBrush>();
            brushesL.add(0, baseBrush);

            // Paths without a stamp bitmap replay through brush objects: shades are added if the
            // path was multicolor, every brush starts at the first point, each later point is
            // added as a segment from its predecessor, and the result is committed to the canvas.
            if (paintPath.getRoundBrshBitmapOriginal() == null) {
                if (paintPath.isMultiColorBrush()) {
                    brushesL.get(0).setBrushSize(paintPath.getFloatSizeBrush() * bitmap.getWidth());
                    applyMulticolor(brushesL, true, brushesL.get(0).getBrushSize());
                }

                for (BaseBrush brush : brushesL) {
                    brush.startPath(paintPath.getArrayListFloatX().get(0) * bitmap.getWidth(), paintPath.getArrayListFloatY().get(0) * bitmap.getHeight());
                }
                for (int i = 1; i < paintPath.getArrayListFloatX().size(); i++) {
                    for (int j = 0; j < brushesL.size(); j++) {
                        brushesL.get(j).addPoint(paintPath.getArrayListFloatX().get(i) * bitmap.getWidth(), paintPath.getArrayListFloatY().get(i) * bitmap.getHeight(),
                                paintPath.getArrayListFloatX().get(i - 1) * bitmap.getWidth(), paintPath.getArrayListFloatY().get(i - 1) * bitmap.getHeight(), j);
                    }
                }
                for (BaseBrush brush : brushesL) {
                    brush.finishPath(bitmapCanvas);
                }
            }

            if (paintPath.getRoundBrshBitmapOriginal() != null) {
                // Rebuilds the stamp at the path's size in this bitmap's pixels, taken from the
                // brush created above.
                Bitmap scaledBrushBitmapL = Bitmap.createScaledBitmap(paintPath.getRoundBrshBitmapOriginal(), (int) brushesL.get(0).getBrushSize(), (int) brushesL.get(0).getBrushSize(), false);

                if (!paintPath.isUnevenStep()) {
                    for (int i = 1; i < paintPath.getArrayListFloatX().size(); i++) {
                        float curX = paintPath.getArrayListFloatX().get(i) * bitmap.getWidth();
                        float lastX = paintPath.getArrayListFloatX().get(i - 1) * bitmap.getWidth();
                        float curY = paintPath.getArrayListFloatY().get(i) * bitmap.getHeight();
                        float lastY = paintPath.getArrayListFloatY().get(i - 1) * bitmap.getHeight();

                        bitmapCanvas.drawBitmap(scaledBrushBitmapL, curX - scaledBrushBitmapL.getWidth() / 2f,
                                curY - scaledBrushBitmapL.getHeight() / 2f, brushesL.get(0).getPaint());

                        float dx = Math.abs(curX - lastX);
                        float dy = Math.abs(curY - lastY);

                        // Points less than 1 px apart on both axes get only their own stamp, with
                        // no filling.
                        if (dx < 1 && dy < 1) {
                            continue;
                        }
                        // Fill the gap between two points with intermediate stamps
                        if (dx > dy) {
                            float part;
                            if (scaledBrushBitmapL.getWidth() >= dx) {
                                part = 3;
                            } else {
                                part = scaledBrushBitmapL.getWidth() >= 10 ? (float) Math.floor(dx / (scaledBrushBitmapL.getWidth() / 4f)) : (float) Math.floor(dx);
                            }

                            // The expression simplifies to (curX*(part-j) + lastX*j)/part, a point
                            // j/part of the way from the current point back to the last one; with
                            // part 4 and j 1 it is (3*curX + lastX)/4. Both end points are skipped
                            // because each is stamped as its own point.
                            for (int j = 1; j < part; j++) {
                                bitmapCanvas.drawBitmap(scaledBrushBitmapL, (curX + lastX * j / (part - j)) / (1 + j / (part - j))
                                                - scaledBrushBitmapL.getWidth() / 2f,
                                        (curY + lastY * j / (part - j)) / (1 + j / (part - j)) -
                                                +scaledBrushBitmapL.getHeight() / 2f, brushesL.get(0).getPaint());
                            }

                        }
                        // When dx equals dy, neither branch fills, so only the point stamps are
                        // drawn.
                        if (dx < dy) {
                            float part;
                            if (scaledBrushBitmapL.getHeight() >= dy) {
                                part = 3;
                            } else {
                                part = scaledBrushBitmapL.getHeight() >= 10 ? (float) Math.floor(dy / (scaledBrushBitmapL.getHeight() / 4f)) : (float) Math.floor(dy);
                            }

                            for (int j = 1; j < part; j++) {
                                bitmapCanvas.drawBitmap(scaledBrushBitmapL, (curX + lastX * j / (part - j)) / (1 + j / (part - j))
                                                - scaledBrushBitmapL.getWidth() / 2f,
                                        (curY + lastY * j / (part - j)) / (1 + j / (part - j)) -
                                                +scaledBrushBitmapL.getHeight() / 2f, brushesL.get(0).getPaint());
                            }

                        }
                    }
                }
                // Scatter replay skips points closer than 1.5 stamp sizes to the last stamped
                // point, and the last point only moves when stamps are drawn, so distance
                // accumulates. Rotation and scale are drawn at random again, so a replay does not
                // match the live stroke exactly.
                if (paintPath.isUnevenStep()) {
                    float lastX = paintPath.getArrayListFloatX().get(0) * bitmap.getWidth();
                    float lastY = paintPath.getArrayListFloatY().get(0) * bitmap.getHeight();

                    for (int i = 1; i < paintPath.getArrayListFloatX().size(); i++) {
                        float curX = paintPath.getArrayListFloatX().get(i) * bitmap.getWidth();
                        float curY = paintPath.getArrayListFloatY().get(i) * bitmap.getHeight();

                        float dx = Math.abs(lastX - curX);
                        float dy = Math.abs(lastY - curY);

                        if (dx < 1.5 * scaledBrushBitmapL.getWidth() && dy < 1.5 * scaledBrushBitmapL.getHeight()) {
                            continue;
                        }
                        matrix.reset();
                        float scale;
                        scale = (random.nextInt(7) + 3) / 10f;
                        matrix.setTranslate(curX - scaledBrushBitmapL.getWidth() / 2f,
                                curY - scaledBrushBitmapL.getHeight() / 2f);
                        matrix.postRotate(random.nextInt(360), curX, curY);
                        matrix.postScale(scale, scale, curX, curY);

                        bitmapCanvas.drawBitmap(scaledBrushBitmapL, matrix, brushesL.get(0).getPaint());

                        matrix.reset();
                        scale = (random.nextInt(7) + 3) / 10f;
                        matrix.setTranslate((lastX + curX) / 2.0f - scaledBrushBitmapL.getWidth() / 2f,
                                (lastY + curY) / 2.0f - scaledBrushBitmapL.getHeight() / 2f);
                        matrix.postRotate(random.nextInt(360), (lastX + curX) / 2.0f, (lastY + curY) / 2.0f);
                        matrix.postScale(scale, scale, (lastX + curX) / 2.0f, (lastY + curY) / 2.0f);

                        bitmapCanvas.drawBitmap(scaledBrushBitmapL, matrix, brushesL.get(0).getPaint());

                        lastX = paintPath.getArrayListFloatX().get(i) * bitmap.getWidth();
                        lastY = paintPath.getArrayListFloatY().get(i) * bitmap.getHeight();

                    }
                }
            }

            // For an erase path, the input bitmap is drawn under the result so that pixels made
            // transparent show what bmp held before the replay; in redrawWithPaths that is the
            // photo.
            Bitmap content;
            if (baseBrush instanceof PlainBrush) {
                if (((PlainBrush) baseBrush).isEraseMode()) {
                    content = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    bitmapCanvas.drawBitmap(bmp, 0, 0, null);
                    bitmapCanvas.drawBitmap(content, 0, 0, null);
                }
            }

        }
        return bitmap;
    }

    /**
     * Returns the screen-pixel size, not the size divided by zoom that the brushes use.
     */
    public float getFloatSizeBrush() {
        return brushSize;
    }

    /**
     * Null until the first stroke begins; afterwards it returns the most recent stroke, even when
     * that stroke has finished.
     */
    public PaintPath getPaintPath() {
        return currentPath;
    }

    /**
     * Returns the scaled stamp copy; a non-null value is what switches touch handling to stamp
     * mode.
     */
    public Bitmap getRoundBrshBitmap() {
        return scaledBrushBitmap;
    }

    /**
     * Returns the field itself, which updateLayout overwrites with the fitted size.
     */
    public Rect getDstRect() {
        return dstRect;
    }

}
