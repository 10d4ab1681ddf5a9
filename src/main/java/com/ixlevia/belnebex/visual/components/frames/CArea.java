/*
 * Represents one cell of a frame layout and draws its photo. The cell is a polygon of markers in
 * normalized 0..1 frame coordinates. buildPath turns the markers into a Path, inset by border and
 * margin widths and optionally rounded by the layout's zoom. The same pass computes the normalized
 * bounds, the screen-pixel contentRect, the centroid and the add-icon position. draw then paints
 * the photo, shade or border in one of two ways: through an SVG mask path when a mask id is set,
 * or else through a static 1000x1000 offscreen bitmap composited against the outline. Touch
 * callbacks pan the photo through offsetX/offsetY and pinch-zoom it through scale, and mirror
 * splits the polygon along a line through its centroid into a second area. setLayout must run
 * before building or drawing, because the path transforms and bounds read the layout lazily;
 * writeToParcel and CArea(Parcel) must keep the same field order.
 */
package com.ixlevia.belnebex.visual.components.frames;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.PointVector;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapMemoryManager;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.visual.components.AppToast;
import com.ixlevia.belnebex.visual.components.ObdevoEditorView;

import app.brush.BrushLayer;
import app.brush.PathShape2;
import app.ui.listener.AreaClickListener;
import svg.SvgLoader;
import app.obdevo.ObdevoGestureListener;
import transform.PathTransform;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class CArea extends ObdevoGestureListener implements Parcelable {

    /**
     * Transfer modes shared by every instance; each use of clearPaint sets one of them just before
     * drawing, so none of its settings carry over from an earlier call.
     */
    private static final PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private static final PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private static final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private static final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Static and reconfigured at each use: DST_OUT fill or stroke to erase in drawStroke, SRC_IN
     * fill to keep the photo only inside the outline in draw.
     */
    private static final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    static {
        clearPaint.setXfermode(srcOutMode);
    }
    private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Highlight stroke whose width comes from resources; drawOuterStroke widens it for one draw
     * and then puts the original width back.
     */
    private static final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(AppCore.getAppContext().getResources().getDimensionPixelOffset(R.dimen.default_clg_area_border_width));
        outlinePaint.setColor(AppCore.getAppContext().getResources().getColor(R.color.color_cell_highlight));
    }

    /**
     * Black at 153 of 255 alpha (60 %), used to shade cells that have no photo.
     */
    private static final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        shadePaint.setARGB(153, 0, 0, 0);
        shadePaint.setStyle(Paint.Style.FILL);
    }

    private int bitmapHeight;
    /**
     * Photo bitmap, or null when the cell is empty; its presence also switches shapeTransform from
     * layout pixels to the 1000-based box.
     */
    private Bitmap bitmap;
    /**
     * Cell polygon built with shapeTransform; its coordinates match the shared offscreen bitmap
     * when a photo is present.
     */
    private Path shapePath;
    private PathTransform shapeTransform;
    private PathTransform outlineTransform;
    private int addIconWidth;
    private int addIconHeight;
    /**
     * The add and replace icons are separate drawable instances per cell, with bounds fixed at
     * their intrinsic size.
     */
    private Drawable addIcon;
    private Drawable replaceIcon;
    private Paint borderPaint;
    /**
     * bitmapWidth and bitmapHeight hold the photo size in displayed orientation: loadPhoto swaps
     * them for rotated sources.
     */
    private int bitmapWidth;
    /**
     * -1 means no mask; setMaskId reloads only when the id changes.
     */
    private int maskId = -1;
    /**
     * Polygon vertices in drawing order. Markers are compared with other areas by exact position
     * in findCommonMarkers and findMarkerAt.
     */
    public Vector<CMarker> markers;
    public FrameRenderer layout;
    /**
     * Set once a non-negative mask id is applied. It switches drawing to maskPath and hit testing
     * to boundsRect.
     */
    boolean masked;
    /**
     * Mask outline from the SVG resource. It is mapped from maskBounds into targetRect or
     * contentRect with setRectToRect CENTER, which keeps its aspect ratio.
     */
    private Path maskPath;
    /**
     * User zoom multiplier on top of the cover-fit factor; zoomIn, zoomOut and pinch keep it
     * within 0.5..2.
     */
    private float scale = 1f;
    /**
     * Multiplies the layout border width wherever a border is erased or drawn around the clip
     * path.
     */
    private float strokeScale = 1f;

    /**
     * One offscreen ARGB canvas shared by every instance. Unmasked draws erase it first and then
     * render this cell's photo at the scaledRect size.
     */
    private static Bitmap sharedBitmap;
    private static Canvas sharedCanvas;
    /**
     * scaledRect is a static source rectangle into the shared bitmap, reset on each draw to this
     * cell's scaled size.
     */
    private static Rect scaledRect;
    private static Rect fullRect;
    /**
     * Normalized bounds used only to derive clipBounds for icon placement; negative sides are
     * passed through unscaled.
     */
    private RectF originalBounds;
    /**
     * Cell size inside a 1000 box with the cell's aspect ratio: the longer side is 1000 (see
     * updateScale).
     */
    private float scaledWidth;
    private float scaledHeight;
    /**
     * Photo pan in scaled-bitmap pixels; draw translates the photo by the negated offsets.
     */
    private float offsetX;
    private float offsetY;
    private int layer = -1;
    /**
     * Centroid of the last built path in that build's transformed units; when no iconBounds exist
     * it places the icons.
     */
    private float centerX;
    private float centerY;

    private PhotoPath photoPath;

    /**
     * Normalized 0..1 bounds of the cell's markers without border insets; masked cells hit-test
     * against it.
     */
    private RectF maskBounds;
    private RectF boundsRect;
    /**
     * Destination rectangle for the mask path; masked draws reset it to (0, 0, content width,
     * content height).
     */
    private RectF targetRect;
    /**
     * Last primary pointer position relative to the frame's top-left; pan deltas are measured from
     * it.
     */
    private float touchX;
    private float touchY;
    /**
     * Set when a second pointer goes down and cleared by every move event, so onTouchUp chooses
     * between pinch and pan with it.
     */
    private boolean multiTouch;
    /**
     * clipBounds is computed once and reused until resetBoundsComputed clears this flag.
     */
    private boolean boundsComputed;

    private AreaClickListener listener;
    private boolean needsLayout;
    private boolean active;
    private boolean editing;
    private float secondTouchX;
    private float secondTouchY;
    /**
     * Last fractions passed to setRelativeX/Y; draw re-applies them when needsLayout is set.
     */
    private float relativeX;
    private float relativeY;

    /**
     * Parcel factory that hands every read to the CArea(Parcel) constructor.
     */
    public static final Parcelable.Creator<CArea> CREATOR = new Parcelable.Creator<CArea>() {
        @Override
        public CArea createFromParcel(Parcel source) {
            return new CArea(source);
        }

        @Override
        public CArea[] newArray(int size) {
            return new CArea[size];
        }
    };
    /**
     * When true, the next draw rebuilds shapePath before painting; every full or early-returning
     * buildPath clears it.
     */
    private boolean needsRedraw;
    /**
     * Marker ids written to and read from a parcel; CArea(Parcel) only fills this list and leaves
     * markers empty.
     */
    private Vector<Integer> markerIds;

    /**
     * clipPath, matrix and tempRect are scratch objects overwritten by many methods, so a path
     * returned by getClipPath changes on the next draw.
     */
    private final Path clipPath = new Path();
    private final Matrix matrix = new Matrix();
    private final RectF tempRect = new RectF();
    /**
     * Filled cells draw a border ring instead of photo or shade, and buildPath stops before
     * computing icon bounds for them.
     */
    private boolean filled;
    private boolean moving;
    /**
     * Screen-pixel bounds of the cell: frame origin plus the scaled normalized boundsRect.
     */
    private RectF contentRect;
    /**
     * Orientation data for the current photo; its matrix is the base of every photo transform in
     * draw.
     */
    private ImageInfo imageSource;
    /**
     * Cell polygon in layout pixels relative to contentRect's top-left, built with
     * outlineTransform.
     */
    private Path outlinePath;

    /**
     * Icon position relative to contentRect; only left and top are read when drawing.
     */
    private RectF iconBounds;
    private boolean outlined;
    private boolean drawDirectly;

    /**
     * Screen-pixel version of originalBounds; negative sides stay negative and are skipped by the
     * icon checks.
     */
    private RectF clipBounds;

    /**
     * Crossing of the infinite line through polygon edge startIndex->endIndex with the mirror cut
     * line.
     */
    private static class Crossing
    {
        int startIndex;
        int endIndex;
        PointF point;

        Crossing(int i, int j, PointF pointf)
        {
            super();
            startIndex = i;
            endIndex = j;
            point = pointf;
        }
    }

    CArea() {
        init();
    }

    /**
     * With draw set, erases everything under clipPath with a DST_OUT fill. Then, for unfilled
     * cells with a non-zero border, erases a stroke twice the scaled border width along the path.
     * For example, border 4 with strokeScale 1.5 gives a 12 px stroke: 6 px on each side of the
     * path.
     */
    private void drawStroke(Canvas canvas, Paint paint, boolean draw) {
        if (draw) {
            // cut out outer area
            clearPaint.setXfermode(dstOutMode);
            clearPaint.setStyle(Paint.Style.FILL);

            canvas.drawPath(clipPath, clearPaint);
            if (outlined) {
                canvas.drawPath(clipPath, paint);
            }
        }

        float width = layout.getBorderWidth();
        if (!filled && Float.compare(width, 0f) != 0) {
            clearPaint.setXfermode(dstOutMode);
            clearPaint.setStyle(Paint.Style.STROKE);
            // half of border width is outside shape's path
            clearPaint.setStrokeWidth(2 * width * strokeScale);
            canvas.drawPath(clipPath, clearPaint);
        }
    }

    /**
     * Maps the other area's mask into clipPath, shifted into this cell's local space when draw is
     * true, and then erases that area together with its border from the canvas.
     */
    private void drawClipped(Canvas canvas, CArea clipArea, Paint paint, boolean draw) {
        updateMatrix(clipArea, draw);
        // outer border
        drawStroke(canvas, paint, true);
    }

    /**
     * With fill, maps this cell's mask into targetRect; otherwise strokes outlinePath and maps the
     * outer area's mask relative to this cell. The highlight is then drawn wide and clipped, so
     * only its inside half shows. Example: border 4, strokeScale 1 and outline 2 give a 12 px
     * stroke, of which 6 px stays visible.
     */
    private void drawOuterStroke(Canvas canvas, CArea clipArea, Paint paint, boolean fill) {
         if (fill) {
             matrix.setRectToRect(maskBounds, targetRect, Matrix.ScaleToFit.CENTER);
             clipPath.reset();
             clipPath.addPath(maskPath, matrix);
         } else {
             canvas.drawPath(outlinePath, outlinePaint);
             updateMatrix(clipArea, true);
         }

        // Widening by twice the current width keeps the visible inner half as wide as the border
        // plus the original outline width.
        float width = 2 * layout.getBorderWidth() * strokeScale;
        float currentWidth = outlinePaint.getStrokeWidth();
        outlinePaint.setStrokeWidth(width + 2 * currentWidth);

        canvas.save();
        canvas.clipPath(fill ? clipPath : outlinePath);
        canvas.drawPath(clipPath, outlinePaint);
        canvas.restore();
        // The static paint is shared by all cells, so its original width must be restored here.
        outlinePaint.setStrokeWidth(currentWidth);

        // paint outer border over clipped area
        drawStroke(canvas, paint, !fill);
    }

    /**
     * Filled cells map the mask into targetRect inset by half the stroke width, so the stroke
     * stays inside the cell. Other cells map it into contentRect when a photo is present, or into
     * targetRect when not. The photo is then drawn clipped, or else a border ring or the shade is
     * painted.
     */
    private void drawShape(Canvas canvas, Paint paint, Matrix colorMatrix) {
        float r = paint.getStrokeWidth() / 2;

        if (filled) {
            tempRect.left = targetRect.left + r;
            tempRect.top = targetRect.top + r;
            tempRect.right = targetRect.right - r;
            tempRect.bottom = targetRect.bottom - r;
            matrix.setRectToRect(maskBounds, tempRect, Matrix.ScaleToFit.CENTER);
        } else {
            matrix.setRectToRect(maskBounds, (bitmap != null) ? contentRect : targetRect, Matrix.ScaleToFit.CENTER);
        }
        clipPath.reset();
        clipPath.addPath(maskPath, matrix);

        if (bitmap != null && colorMatrix != null) {
            canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawBitmap(bitmap, colorMatrix, paint);
            canvas.restore();
        } else {
            if (filled) {
                // The path is stroked at twice the paint's width and its interior is then cleared,
                // leaving the outer half. Example: width 6 gives r 3, a 12 px stroke, and a 6 px
                // ring outside the inset path.
                float width = paint.getStrokeWidth();
                paint.setStrokeWidth(r * 4);
                canvas.drawPath(clipPath, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(clipPath, paint);
                // Afterwards the paint has no xfermode, STROKE style and its original width, so
                // callers are expected to pass a stroke paint.
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);

                paint.setStrokeWidth(width);
            } else {
                canvas.drawPath(clipPath, shadePaint);
            }
        }
        if (editing || moving) {
            canvas.drawPath(clipPath, borderPaint);
        }
        // Only the inner border band is erased here, not the area under clipPath.
        drawStroke(canvas, paint, false);
    }

    /**
     * Shoelace centroid of the markers in normalized coordinates. area accumulates twice the
     * signed area and the sums are divided by three times it, giving the usual 1/(6A) factor.
     * Example: the unit square gives (0.5, 0.5). For a polygon with zero area the float division
     * yields NaN or infinite coordinates instead of throwing.
     */
    private PointF computeCentroid() {

        int i, j, nvert = markers.size();
        CMarker markerI, markerJ;
        float ai, area, xret, yret;

        area = 0.0f;
        xret = 0.0f;
        yret = 0.0f;

        for (i = 0, j = nvert - 1; i < nvert; j = i++) {

            markerI = markers.get(i);
            markerJ = markers.get(j);

            area = area + markerI.getPosX() * markerJ.getPosY() - markerI.getPosY() * markerJ.getPosX();
            ai = markerI.getPosX() * markerJ.getPosY() - markerJ.getPosX() * markerI.getPosY();
            xret += (markerI.getPosX() + markerJ.getPosX()) * ai;
            yret += (markerI.getPosY() + markerJ.getPosY()) * ai;
        }

        float fa3 = area * 3;

        return new PointF(xret / fa3, yret / fa3);
    }

    /**
     * Masked cells are measured in real content pixels; unmasked cells in the 1000-based box drawn
     * into the shared bitmap.
     */
    private float getScaledWidth() {
        return masked ? contentRect.width() : scaledWidth;
    }

    private float getScaledHeight() {
        return masked ? contentRect.height() : scaledHeight;
    }

    /**
     * Cover-fit factor: it scales by height when the photo is relatively wider than contentRect,
     * and by width otherwise, so the photo fills the cell on both axes. Example: a 2000x1000 photo
     * in a 300x300 masked cell gives 300*2 = 600 > 300, so the factor is 300/1000 = 0.3, a 600x300
     * image. Without a contentRect only the user scale is returned.
     */
    private float getScaleFactor() {
        float scaleFactor = scale;
        if (contentRect != null) {
            float currentRatio = (float) bitmapWidth / bitmapHeight;
            if (contentRect.height() * currentRatio > contentRect.width()) {
                scaleFactor = getScaledHeight() / bitmapHeight * scale;
            } else {
                scaleFactor = getScaledWidth() / bitmapWidth * scale;
            }
        }
        return scaleFactor;
    }

    /**
     * Maps the given area's mask into that area's contentRect, shifted into this cell's local
     * coordinates when relative is true, and stores the result in the shared clipPath.
     */
    private void updateMatrix(CArea area, boolean relative) {
        RectF areaRect = area.getContentRect();
        tempRect.left = areaRect.left - (relative ? contentRect.left : 0f);
        tempRect.top = areaRect.top - (relative ? contentRect.top : 0f);
        tempRect.right = areaRect.right - (relative ? contentRect.left : 0f);
        tempRect.bottom = areaRect.bottom - (relative ? contentRect.top : 0f);
        matrix.setRectToRect(area.maskBounds, tempRect, Matrix.ScaleToFit.CENTER);
        clipPath.reset();
        clipPath.addPath(area.maskPath, matrix);
    }

    /**
     * Intersection of two infinite lines, each through two points, by the determinant formula.
     * Example: (0,0)-(1,1) and (0,1)-(1,0) give a = -2 and the point (0.5, 0.5). Parallel lines
     * give a = 0, so the coordinates come out infinite or NaN.
     */
    private PointF intersectLines(float x1, float y1, float x2, float y2, float x3,
                                  float y3, float x4, float y4)
    {
        float a = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        float b = x1 * y2 - y1 * x2;
        float c = x3 * y4 - y3 * x4;

        float rx = (b * (x3 - x4) - (x1 - x2) * c) / a;
        float ry = (b * (y3 - y4) - (y1 - y2) * c) / a;

        return new PointF(rx, ry);
    }

    /**
     * Resolves a tap on this cell by the editor state. While editing it swaps photos with the
     * active area or clears the selection; while moving it merges with the pending area or clears
     * highlights. Otherwise it clears any pending state and notifies the listener. The selected
     * object is cast to CArea whenever it is not the empty selection.
     */
    private void handleEdit(ObdevoEditorView v) {
        if (editing) {
            if (v.hasActiveArea()) {
                v.deselectAllAreas();
                v.swapAreaPhotos(this);

                notifyListener(false);
            } else {
                v.clearActiveArea();
            }
        } else if (moving) {
            if (v.hasPendingArea()) {
                v.mergeAreas(this);
                notifyListener(false);
            } else {
                v.clearHighlights();
            }
        } else if (v.getSelectedObject() != v.emptySelection && ((CArea)v.getSelectedObject()).getBitmap() != null) {
            if (v.hasActiveArea()) {
                v.clearActiveArea();
            } else if (v.hasPendingArea()) {
                v.clearHighlights();
            }

            notifyListener(false);
        } else {
            if (v.hasActiveArea()) {
                v.clearActiveArea();
            } else if (v.hasPendingArea()) {
                v.clearHighlights();
            }

            // The listener is told to start a selection only when this cell has no photo yet.
            notifyListener(getBitmap() == null);
        }
    }

    /**
     * Sign of the 2D cross product of (p2 - p1) and (marker - p1); markers exactly on the line
     * count as not on the left.
     */
    private static boolean isOnLeftSide(PointF pointF1, PointF pointF2, CMarker CMarker)
    {
        return (pointF2.x - pointF1.x) * (CMarker.getPosY() - pointF1.y) - (pointF2.y - pointF1.y) * (CMarker.getPosX() - pointF1.x) > 0;
    }

    private void notifyListener(boolean forSelection) {
        if (listener != null) {
            listener.onToggle(forSelection);
        }
    }

    /**
     * Fits the cell's aspect into a 1000 box. Example: a fixed size of 2 by 1 gives ratio 2 and a
     * scaled ratio of 2000 > 1000, so the box is 1000x500; a ratio of 0.5 gives 500x1000. The
     * local scale hides the zoom field of the same name.
     */
    private void updateScale() {
        float fixedWidth = boundsRect.width() * layout.getAspectWidth();
        float fixedHeight = boundsRect.height() * layout.getAspectHeight();
        float fixedRatio = fixedWidth / fixedHeight;

        float scale = 1000;

        float scaledRatio = fixedRatio * scale;
        if (scaledRatio > scale) {
            scaledWidth = scale;
            scaledHeight = fixedHeight / fixedWidth * scale;
        } else {
            scaledHeight = scale;
            scaledWidth = scaledRatio;
        }
    }

    /**
     * Drag deltas are divided by 1.5, so a 30 px drag pans by 20 px. Without a photo or a laid-out
     * contentRect nothing changes; moveBy(0, 0) is used elsewhere only to trigger a layout
     * repaint.
     */
    private void moveBy(float offsetX, float offsetY) {
        if (bitmap != null && contentRect != null && !contentRect.isEmpty()) {
            this.offsetX += offsetX / 1.5;
            this.offsetY += offsetY / 1.5;
            layout.notifyListener();
        }
    }

    /**
     * Lazily allocates the shared canvas and allocates it again if the bitmap was recycled; init
     * calls it for every new cell.
     */
    public static void ensureSharedBitmap() {
        if (sharedBitmap == null || sharedBitmap.isRecycled()) {
            sharedBitmap = HackBitmapFactory.alloc(1000, 1000, Bitmap.Config.ARGB_8888);
            sharedCanvas = new Canvas(sharedBitmap);
        }
    }

    /**
     * The static reference stays set, so ensureSharedBitmap reallocates only if the bitmap is null
     * or reports itself recycled.
     */
    public static void releaseSharedBitmap() {
        HackBitmapFactory.free(sharedBitmap);
    }

    /**
     * Compares by position, not identity, scans from the end, and replaces only the first match it
     * finds.
     */
    public void replaceMarker(CMarker oldCMarker, CMarker newCMarker) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).isSamePosition(oldCMarker)) {
                markers.set(i, newCMarker);
                break;
            }
        }
    }

    /**
     * The old bitmap is freed and photoPath replaced before anything else, so a null path or a
     * failed load leaves the cell without a photo. The load size is the longer side of
     * contentRect, so buildPath must have laid out the cell first.
     */
    public boolean loadPhoto(PhotoPath photoPath) {
        if (bitmap != null) {
            HackBitmapFactory.free(bitmap);
            bitmap = null;
        }

        this.photoPath = photoPath;

        if (photoPath == null) {
            return false;
        }

        int sampleSize = Math.max((int) contentRect.width(), (int) contentRect.height());
        Bitmap futureBitmap = BitmapLoader.loadBitmapScaled(photoPath, sampleSize);

        if (futureBitmap == null) {
            // On failure false is returned whatever the thread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // show toast only from main thread
                AppToast.show(AppCore.getAppContext(), R.string.load_error, 80, AppToast.Duration.LONG);
            }
            return false;
        }

        imageSource = OrientationUtils.getRotationInfo(photoPath);
        // For rotated sources, width and height are swapped so all later fit and offset math uses
        // the displayed orientation.
        if (imageSource.isRotated()) {
            bitmapWidth = futureBitmap.getHeight();
            bitmapHeight = futureBitmap.getWidth();
        } else {
            bitmapWidth = futureBitmap.getWidth();
            bitmapHeight = futureBitmap.getHeight();
        }

        imageSource.setSize(bitmapWidth, bitmapHeight);

        bitmap = futureBitmap;
        // Forces the next draw to rebuild shapePath with the bitmap-sized transform.
        setNeedsRedraw(true);

        return true;
    }

    /**
     * Frees the bitmap only if the memory manager allows it, and keeps both the reference and
     * photoPath.
     */
    public void releasePhoto() {
        if (bitmap != null && BitmapMemoryManager.getInstance().isReleasable(bitmap)) {
            HackBitmapFactory.free(bitmap);
        }
    }

    /**
     * Shared setup for both constructors. It creates the mask and path scratch objects, the two
     * path transforms and the icons, and resets scale to 1.
     */
    private void init() {
        ensureSharedBitmap();

        if (markers == null) {
            markers = new Vector<CMarker>();
        }

        maskPath = new Path();
        maskBounds = new RectF();
        targetRect = new RectF();

        needsRedraw = false;

        scale = 1f;
        shapePath = new Path();
        outlinePath = new Path();

        contentRect = new RectF();
        // Read when a path is built, not when it is created. With a photo it maps to the
        // 1000-based box used by the shared bitmap; without one it maps to layout pixels, so
        // layout must be set by then.
        shapeTransform = new PathTransform() {
            @Override
            public float transformX(float x) {
                return x * (bitmap == null ? layout.scaleWidth(boundsRect.right - boundsRect.left) : scaledWidth);
            }

            @Override
            public float transformY(float y) {
                return y * (bitmap == null ? layout.scaleHeight(boundsRect.bottom - boundsRect.top) : scaledHeight);
            }
        };
        // Always maps to layout pixels, so outlinePath lines up with contentRect on screen.
        outlineTransform = new PathTransform() {
            @Override
            public float transformX(float x) {
                return x * layout.scaleWidth(boundsRect.right - boundsRect.left);
            }

            @Override
            public float transformY(float y) {
                return y * layout.scaleHeight(boundsRect.bottom - boundsRect.top);
            }

        };
        addIcon = ContextCompat.getDrawable(AppCore.getAppContext(), R.drawable.ic_add_in_circle);
            addIconWidth = addIcon.getIntrinsicWidth();
            addIconHeight = addIcon.getIntrinsicHeight();
        addIcon.setBounds(0, 0, addIconWidth, addIconHeight);

        replaceIcon = ContextCompat.getDrawable(AppCore.getAppContext(), R.drawable.ic_replace);
        replaceIcon.setBounds(0, 0, replaceIcon.getIntrinsicWidth(), replaceIcon.getIntrinsicHeight());

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(AppCore.getAppContext(), R.color.color_cell_highlight));
        // 60 % alpha for the editing and moving highlight.
        borderPaint.setAlpha(255 * 3 / 5);
    }

    public void setStrokeScale(float strokeScale) {
        this.strokeScale = strokeScale;
    }

    /**
     * Set by the renderer when the cells draw straight onto its canvas rather than one by one
     * onto a cleared offscreen bitmap.
     */
    public void setDrawDirectly(boolean drawDirectly) {
        this.drawDirectly = drawDirectly;
    }

    /**
     * Draws this cell and then erases outerArea's region from it when one is given. The photo is
     * drawn through the mask in masked mode or through the shared bitmap otherwise; empty cells
     * get a shade or ring plus the icons.
     */
    public void draw(Canvas canvas, Paint paint, CArea outerArea) {
        if (needsRedraw) {
            // The first build runs with the photo hidden, so shapeTransform uses layout pixels;
            // the second build uses the 1000 box, and its bounds and centroid are the ones kept.
            if (bitmap != null) {
                Bitmap b = bitmap;
                bitmap = null;
                refreshShapePath();
                bitmap = b;
                setNeedsRedraw(true);
            }
            refreshShapePath();
            moveBy(0, 0);
        }

        // Unmasked outlines are rebuilt on every draw in layout pixels; this also leaves
        // centerX/centerY in pixels for the icon code below.
        if (!masked) {
            updateOutlinePath();
        }

        // The rectangles are static, so their values are refreshed from this cell on every draw;
        // scale is computed first if buildPath has not set it yet.
        if (scaledRect == null) {
            if (scaledWidth == 0 || scaledHeight == 0) {
                updateScale();
            }
            scaledRect = new Rect(0, 0, (int) scaledWidth, (int) scaledHeight);
            fullRect = new Rect(0, 0, (int) contentRect.width(), (int) contentRect.height());
        } else {
            scaledRect.left = 0;
            scaledRect.top = 0;
            scaledRect.right = (int) scaledWidth;
            scaledRect.bottom = (int) scaledHeight;

            fullRect.left = 0;
            fullRect.top = 0;
            fullRect.right = (int) contentRect.width();
            fullRect.bottom = (int) contentRect.height();
        }

        if (masked) {
            targetRect.left = 0;
            targetRect.top = 0;
            targetRect.right = contentRect.width();
            targetRect.bottom = contentRect.height();
        }

        if (bitmap != null && !bitmap.isRecycled() && imageSource != null) {
            if (needsLayout) {
                setRelativeX(relativeX);
                setRelativeY(relativeY);
                refresh();
                needsLayout = false;
            }

            // Orientation base, then cover-fit and user scale, then the pan offset. Masked photos
            // also shift to contentRect because they are drawn in canvas coordinates.
            Matrix scaleMatrix = imageSource.getMatrix();

            float scaleFactor = getScaleFactor();
            scaleMatrix.postScale(scaleFactor, scaleFactor);

            if (masked) {
                scaleMatrix.postTranslate(contentRect.left - offsetX, contentRect.top - offsetY);
            } else {
                scaleMatrix.postTranslate(-offsetX, -offsetY);
            }

            if (masked) {
                drawShape(canvas, paint, scaleMatrix);
                if (outerArea != null && outerArea != this) {
                    drawClipped(canvas, outerArea, paint, false);
                }
            } else {
                // The shared canvas must be cleared first, because it still holds the previously
                // drawn cell.
                sharedBitmap.eraseColor(0);
                clearPaint.setXfermode(srcInMode);
                clearPaint.setStyle(Paint.Style.FILL);
                sharedCanvas.drawBitmap(bitmap, scaleMatrix, bitmapPaint);
                if (editing || moving) {
                    sharedCanvas.drawPath(shapePath, borderPaint);
                }

                if (drawDirectly) {
                    // Straight onto the renderer's canvas, where SRC_IN would also keep whatever
                    // other cells drew: the photo is clipped to the outline instead.
                    canvas.save();
                    canvas.translate(contentRect.left, contentRect.top);
                    canvas.clipPath(outlinePath);
                    canvas.translate(-contentRect.left, -contentRect.top);
                    canvas.drawBitmap(sharedBitmap, scaledRect, contentRect, bitmapPaint);
                    canvas.restore();
                } else {
                    canvas.translate(contentRect.left, contentRect.top);
                    canvas.drawPath(outlinePath, fillPaint);

                    canvas.translate(-contentRect.left, -contentRect.top);
                    canvas.drawBitmap(sharedBitmap, scaledRect, contentRect, clearPaint);
                }

                if (outlined) {
                    canvas.translate(contentRect.left, contentRect.top);
                    canvas.drawPath(outlinePath, paint);
                    canvas.translate(-contentRect.left, -contentRect.top);
                }

                if (outerArea != null) {
                    drawClipped(canvas, outerArea, paint, false);
                }
            }
        } else {
            // The canvas is translated to contentRect, so the paths below are drawn in the cell's
            // local pixel coordinates.
            canvas.save();
            canvas.translate(contentRect.left, contentRect.top);
            if (filled) {
                if (masked) {
                    drawShape(canvas, paint, null);
                } else {
                    canvas.drawPath(outlinePath, paint);
                }
            } else {
                if (masked) {
                    drawShape(canvas, paint, null);
                    if (outerArea != null && outerArea != this) {
                        drawClipped(canvas, outerArea, paint, true);
                    }
                } else {
                    canvas.drawPath(outlinePath, shadePaint);
                    if (editing || moving) {
                        canvas.drawPath(outlinePath, borderPaint);
                        if (editing) {
                            canvas.save();
                            if (iconBounds != null) {
                                canvas.translate(iconBounds.left, iconBounds.top);
                            } else {
                                // Without computed icon bounds, the replace icon is centred on the
                                // centroid.
                                canvas.translate(centerX - replaceIcon.getIntrinsicWidth() / 2f,
                                                 centerY - replaceIcon.getIntrinsicHeight() / 2f);
                            }
                            replaceIcon.draw(canvas);
                            canvas.restore();
                        }
                    }

                    if (outerArea != null) {
                        drawClipped(canvas, outerArea, paint, true);
                    }
                }
            }

            // The add icon shows on interactive layouts whenever the cell is not being edited,
            // filled cells included; its translation stacks on the earlier one and restore undoes
            // both.
            if (layout.isInteractive() && (!editing)) {
                if (iconBounds != null) {
                    canvas.translate(iconBounds.left, iconBounds.top);
                } else {
                    canvas.translate(centerX - addIconWidth / 2f, centerY - addIconHeight / 2f);
                }
                addIcon.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * Masked cells stroke their own mask; unmasked cells next to an outer area stroke and clip
     * against it; the rest stroke outlinePath.
     */
    public void drawOutline(Canvas canvas, Paint paint, CArea outerArea) {
        canvas.save();
        canvas.translate(contentRect.left, contentRect.top);
        if (masked) {
            drawOuterStroke(canvas, outerArea, paint, true);
        } else if (outerArea != null){
            drawOuterStroke(canvas, outerArea, paint, false);
        } else {
            canvas.drawPath(outlinePath, outlinePaint);
        }
        canvas.restore();
    }

    public void setOriginalBounds(RectF originalBounds) {
        this.originalBounds = originalBounds;
    }

    /**
     * setMoving and setEditing ask the layout to repaint, because both states change the highlight
     * and the icons.
     */
    public void setMoving(boolean moving) {
        this.moving = moving;
        layout.notifyListener();
    }

    public void setFilled(boolean value) {
        filled = value;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        layout.notifyListener();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Centres the scaled photo in the cell when stretch is true. Example: a 600x300 scaled photo
     * in a 300x300 masked cell gives offsetX = (600 - 300) / 2 = 150 and offsetY = 0.
     */
    public void centerInView(boolean stretch) {
        if (stretch) {
            float w, h;

            if (masked && contentRect != null) {
                w = contentRect.width();
                h = contentRect.height();
            } else {
                w = scaledWidth;
                h = scaledHeight;
            }

            offsetX = (bitmapWidth * getScaleFactor() - w) / 2;
            offsetY = (bitmapHeight * getScaleFactor() - h) / 2;
        }
    }

    /**
     * The argument is a boxed Boolean, so passing null throws a NullPointerException on unboxing.
     */
    public void setNeedsRedraw(Boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /** The renderer's layer of this cell; a layer of zero or more marks the active cell. */
    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Collects other areas that share at least two marker positions with this one and whose
     * contentRect has exactly the same width or height.
     */
    public List<CArea> findOverlapping() {
        List<CArea> overlaps = new Vector<CArea>();
        List<CArea> areas = layout.getAreas();

        for (int i = 0; i < areas.size(); i++) {
            CArea area = areas.get(i);

            if (area != this) {
                Vector<CMarker> markers = findCommonMarkers(area, false);
                if (markers.size() > 1 &&
                    ((Float.compare(contentRect.width(), area.contentRect.width()) == 0) ||
                     Float.compare(contentRect.height(), area.contentRect.height()) == 0)) {
                    overlaps.add(area);
                }
            }
        }

        return overlaps;
    }

    /**
     * Converts a fraction of the scaled photo width into a pixel offset; the /100 and *100 cancel.
     * Example: width 2000 and factor 0.3 give 600 px, so 0.25 becomes offsetX 150. getRelativeX
     * reverses it.
     */
    public void setRelativeX(float relativeX) {
        this.relativeX = relativeX;
        offsetX = (bitmapWidth * getScaleFactor() / 100f) * relativeX * 100;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setRelativeY(float relativeY) {
        this.relativeY = relativeY;
        offsetY = (bitmapHeight * getScaleFactor() / 100f) * relativeY * 100;
    }

    public float getStrokeScale() {
        return strokeScale;
    }

    public void setListener(AreaClickListener listener) {
        this.listener = listener;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public void setLayout(FrameRenderer layout) {
        this.layout = layout;
    }

    /**
     * Looks the mask resource up by a name built from the id and takes the first layer of the
     * loaded SVG brush. Only a PathShape2 layer replaces maskPath; otherwise the previous mask
     * stays while masked is set. A negative id after a valid one updates maskId but leaves masked
     * true.
     */
    public void setMaskId(int maskId) {
        if (this.maskId != maskId) {
            this.maskId = maskId;
            if (maskId >= 0) {
                masked = true;

                int id = PSApplication.getInstance().getResources().getIdentifier(String.format(Locale.ENGLISH, "com.ixlevia.telmelix:raw/clg_mask_%1$s", maskId), null, null);
                BrushLayer layer = (BrushLayer) SvgLoader.load(PSApplication.getInstance().getResources(), id).getBrush().getLayers().get(0);
                if (layer.getShape() instanceof PathShape2) {
                    maskPath = ((PathShape2) layer.getShape()).getPath();
                    maskBounds = new RectF();
                    targetRect = new RectF();

                    maskPath.computeBounds(maskBounds, true);
                }
            }
        }
    }

    /**
     * Zooms around the photo's centre. It builds the photo rectangle at the old factor, scales it
     * by the new-to-old ratio, and moves the offsets by half the size change. Example: 600 px at
     * ratio 1.1 becomes 660, so offsetX grows by 30. Without a photo only scale changes before the
     * rebuild.
     */
    public void setScale(float scale) {
        RectF rect = new RectF();

        float currentScaleFactor = getScaleFactor();
        if (contentRect != null && bitmap != null) {
            rect.set(0, 0, bitmapWidth * currentScaleFactor, bitmapHeight * currentScaleFactor);
            rect.offset(offsetX, offsetY);
        }

        this.scale = scale;


        if (!rect.isEmpty()) {
            float w = rect.width();
            float h = rect.height();

            matrix.reset();
            matrix.preScale(getScaleFactor() / currentScaleFactor, getScaleFactor() / currentScaleFactor);
            matrix.mapRect(rect);

            offsetX -= (w - rect.width()) / 2;
            offsetY -= (h - rect.height()) / 2;
        }

        setNeedsRedraw(true);
        refreshShapePath();
        moveBy(0, 0);

        layout.notifyListener();
    }

    /**
     * Cuts the cell with a line through its centroid: horizontal at y = centroid.y, or vertical at
     * x = centroid.x. The part on one side stays in this area and the other becomes a new area
     * added to the layout. Markers are detached from their areas before being reassigned.
     */
    public void mirror(boolean horizontal) {
        // Центр фигуры
        PointF centroid = computeCentroid();

        PointVector perp = new PointVector(1, 0);
        double angle = Math.toRadians(horizontal ? 0 : 90);
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);
        float tmp = perp.x;
        perp.x = (float)(tmp * cosAngle - perp.y * sinAngle);
        perp.y = (float)(tmp * sinAngle + perp.y * cosAngle);

        PointF startPoint = new PointF(),
               endPoint = new PointF();

        if (horizontal) {
            startPoint.set(0, centroid.y);
            endPoint.set(1, centroid.y);
        } else {
            startPoint.set(centroid.x, 0);
            endPoint.set(centroid.x, 1);
        }

        for (int i = markers.size() - 1; i >= 0; i--) {
            markers.get(i).detachFromAreas();
        }

        // Both lists start as copies; markersLeft also collects each new crossing marker at index
        // nvert + k, and the replacement loops rely on that order.
        Vector<CMarker> markersLeft = new Vector<CMarker>(markers),
                markersRight = new Vector<CMarker>(markers);


        Vector<Crossing> splitPoints = new Vector<Crossing>();
        CMarker m1, m2;
        int nvert = markers.size();
        Crossing crossing;
        PointF p;

        // Each edge's infinite line is intersected with the cut line, so points beyond the edge's
        // ends are kept too; only crossings with NaN coordinates are skipped.
        for (int i = 0; i < nvert; i++) {
            int j = (i + 1) % nvert;

            m1 = markers.get(i);
            m2 = markers.get(j);

            p = intersectLines(m1.getPosX(), m1.getPosY(),
                               m2.getPosX(), m2.getPosY(),
                               startPoint.x, startPoint.y,
                               endPoint.x, endPoint.y);

            if (Float.isNaN(p.x) || Float.isNaN(p.y)) {
                continue;
            }

            crossing = new Crossing(i, j, p);
            splitPoints.add(crossing);
        }

        // Ищем первую точку на линии сечения
        int startMarkerIndex = splitPoints.size() - 1;
        // For a horizontal cut the start crossing is the one with the smallest x; for a vertical
        // cut the one with the largest y.
        for (int i = splitPoints.size() - 1; i >= 0; i--) {

            if (horizontal) {
                if (!(splitPoints.get(startMarkerIndex).point.x > splitPoints.get(i).point.x)) {
                    continue;
                }
            } else {
                if (!(splitPoints.get(startMarkerIndex).point.y < splitPoints.get(i).point.y)) {
                    continue;
                }
            }

            startMarkerIndex = i;
        }

        boolean isVertical = false,
                isHorizontal = false;
        for (int k = 0; k < splitPoints.size(); k++) {

            crossing = splitPoints.get(k);
            if (horizontal) {
                isHorizontal = (k == startMarkerIndex);
            } else {
                isVertical = (k == startMarkerIndex);
            }

            // Only the start crossing gets the flag for the cut direction; every crossing becomes
            // a new marker registered with the layout.
            CMarker splitMarker = new CMarker(crossing.point.x,
                                              crossing.point.y,
                                              isVertical,
                                              isHorizontal,
                                              true, true);
            markersLeft.add(splitMarker);
            layout.addMarkerArray(new CMarker[]{splitMarker});
        }

        // Each vertex of this area off the left side is replaced by the crossing marker of an edge
        // that touches it, so this area keeps the left part.
        for (int i = 0; i < nvert; i++) {

            if (!isOnLeftSide(startPoint, endPoint, markers.get(i))) {
                for (int k = 0; k < splitPoints.size(); k++) {
                    crossing = splitPoints.get(k);
                    if ((crossing.startIndex == i && (crossing.endIndex == (i + 1) % nvert || crossing.endIndex == (i - 1 + nvert) % nvert)) ||
                        (crossing.endIndex == i && (crossing.startIndex == (i + 1) % nvert || crossing.startIndex == (i - 1 + nvert) % nvert))) {

                        markers.set(i, markersLeft.get(nvert + k));
                        break;
                    }
                }
            }
        }

        // The mirrored pass replaces left-side vertices in the copy, which then forms the
        // right-side area.
        for (int i = 0; i < nvert; i++) {
            if (isOnLeftSide(startPoint, endPoint, markersRight.get(i))) {
                for (int k = 0; k < splitPoints.size(); k++) {
                    crossing = splitPoints.get(k);
                    if ((crossing.startIndex == i && (crossing.endIndex == (i + 1) % nvert || crossing.endIndex == (i - 1 + nvert) % nvert)) ||
                        (crossing.endIndex == i && (crossing.startIndex == (i + 1) % nvert || crossing.startIndex == (i - 1 + nvert) % nvert))) {
                        markersRight.set(i, markersLeft.get(nvert + k));
                        break;
                    }
                }
            }
        }

        layout.addArea(markersRight).setListener(listener);

        List<CArea> areas = layout.getAreas();
        // The new area is taken as the last entry of the layout's list right after addArea.
        CArea area = areas.get(areas.size() - 1);
        area.setNeedsRedraw(true);

        setNeedsRedraw(true);
        layout.notifyListener();

    }

    /**
     * Keeps the current relative pan for the new photo instead of resetting the layout.
     */
    public boolean loadPhotoKeepState(PhotoPath photoPath) {
        return setPhoto(photoPath, false);
    }

    /**
     * When needsLayout is false, the pan is read as fractions of the old photo and applied again
     * after the rebuild, so the new photo shows the same relative region. Returns false, and skips
     * notifying, when the load fails.
     */
    public boolean setPhoto(PhotoPath photoPath, boolean needsLayout) {

        float relativeX = 0;
        float relativeY = 0;

        if (!needsLayout) {
            relativeX = getRelativeX();
            relativeY = getRelativeY();
        }

        if (this.loadPhoto(photoPath)) {
            if (!needsLayout) {
                refreshShapePath();
                setRelativeX(relativeX);
                setRelativeY(relativeY);
                moveBy(0, 0);
            }

            layout.notifyListener();

            return true;
        }

        return false;
    }

    public RectF getBounds() {
        return boundsRect;
    }

    /**
     * Adds every marker of this area whose exact position also has a marker in the other area;
     * with markersOnly it also adds the other area's marker when it is a different object.
     */
    public Vector<CMarker> findCommonMarkers(CArea area, boolean markersOnly)
    {
        Vector<CMarker> output = new Vector<CMarker>();
        CMarker marker,
                tempMarker;
        for (int i = 0; i < markers.size(); i++)
        {
            marker = markers.get(i);
            tempMarker = area.findMarkerAt(marker.getPosX(), marker.getPosY());
            if (tempMarker != null)
            {
                output.add(marker);

                if (markersOnly && (tempMarker != marker))
                {
                    output.add(tempMarker);
                }
            }
        }

        return output;
    }

    /**
     * Steps the zoom by 0.1 only while the result stays at most 2.0.
     */
    public void zoomIn() {
        float zoomIn = 0.10f;
        if (getScale() + zoomIn <= 2.0f) {
            setScale(getScale() + zoomIn);
        }
    }

    /**
     * Offset as a fraction of the scaled photo width: 100 / w * offset / 100 reduces to offset /
     * w. Example: 150 / 600 = 0.25. Returns 0.5 while no photo width is known.
     */
    public float getRelativeX() {
        float bitmapWidth = this.bitmapWidth * getScaleFactor();

        return (this.bitmapWidth == 0) ? 0.5f : 100.0f / (bitmapWidth) * offsetX / 100.0f;
    }

    /**
     * Hit test in the markers' normalized coordinates: masked cells use the bounding box. Unmasked
     * cells use an even-odd crossing count, which flips whenever an edge spanning y crosses it to
     * the right of x. The half-open y test excludes horizontal edges, so the slope never divides
     * by zero.
     */
    @Override
    public boolean onScroll(float x, float y) {
        boolean result = false;

        if (masked) {
            if (boundsRect != null) {
                result = boundsRect.contains(x, y);
            }

            return result;
        }

        // even-odd point-in-polygon test
        int i, j, nvert = markers.size();
        CMarker markerI, markerJ;

        boolean res = false;

        for (i = 0, j = nvert - 1; i < nvert; j = i++) {

            markerI = markers.get(i);
            markerJ = markers.get(j);

            if (((markerI.getPosY() <= y && y < markerJ.getPosY()) ||
                ((markerJ.getPosY() <= y && y < markerI.getPosY()))) &&

                (x < (markerJ.getPosX() - markerI.getPosX()) * (y - markerI.getPosY()) / (markerJ.getPosY() - markerI.getPosY()) + markerI.getPosX()) ) {
                res = !res;
            }
        }

        result = res;

        return result;
    }

    public float getRelativeY() {
        float bitmapHeight = this.bitmapHeight * getScaleFactor();

        return (this.bitmapHeight == 0) ? 0.5f : 100.0f / (bitmapHeight) * offsetY / 100.0f;
    }

    public Path getShapePath() {
        return shapePath;
    }

    public void zoomOut()
    {
        float zoomOut = 0.10f;
        if (getScale() - zoomOut >= 0.5f)
        {
            setScale(getScale() - zoomOut);
        }
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public int describeContents() {
        return 0; }

    public PhotoPath getPhoto() {
        return photoPath;
    }

    @Override
    public void setEnabledState(boolean enabled) {
        this.active = enabled;
    }

    @Override
    public void attachEditorView(ObdevoEditorView editorView) {
        handleEdit(editorView);
    }

    /**
     * Records the primary pointer relative to the frame unless the cell is editing or moving; a
     * second pointer also records pointer 1 and turns on pinch mode.
     */
    @Override
    public void onTouchDown(MotionEvent event) {

        if (!editing && !moving) {
            touchX = event.getX() - layout.getFrameLeft();
            touchY = event.getY() - layout.getFrameTop();
        }

        if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
            multiTouch = (event.getPointerCount() > 1);

            secondTouchX = event.getX(1) - layout.getFrameLeft();
            secondTouchY = event.getY(1) - layout.getFrameTop();
        }

        // Single-pointer touches always tell the listener to leave selection mode.
        if (event.getPointerCount() == 1) {
            notifyListener(false);
        }
    }

    /**
     * Fits the mask into shapePath's bounds and returns the shared scratch path, which later draws
     * overwrite.
     */
    public Path getClipPath() {
        shapePath.computeBounds(tempRect, true);

        clipPath.reset();
        matrix.setRectToRect(maskBounds, tempRect, Matrix.ScaleToFit.CENTER);
        clipPath.addPath(maskPath, matrix);

        return clipPath;
    }

    public int getMaskId() {
        return maskId;
    }

    /**
     * In pinch mode the ratio of the current finger spacing to the previous one scales the zoom.
     * Example: spacing going from 100 to 120 turns scale 1.0 into 1.2. Results outside 0.5..2 are
     * ignored, including infinite or NaN ones from zero spacing, but the positions still update.
     */
    @Override
    public void onTouchUp(MotionEvent event) {
        if (multiTouch) {
            if (event.getPointerCount() > 1) {

                float mtx = (event.getX(0) - layout.getFrameLeft());
                float mty = (event.getY(0) - layout.getFrameTop());
                float mt2x = (event.getX(1) - layout.getFrameLeft());
                float mt2y = (event.getY(1) - layout.getFrameTop());
                PointVector v1 = new PointVector(touchX - secondTouchX, touchY - secondTouchY);
                PointVector v2 = new PointVector(mtx - mt2x, mty - mt2y);

                float zoomFactor = (float)(v2.length()/v1.length());
                float newScale = scale + (zoomFactor - 1.0f) * scale;

                if (newScale >= 0.5f && newScale <= 2) {
                    setScale(newScale);
                }

                touchX = mtx;
                touchY = mty;
                secondTouchX = mt2x;
                secondTouchY = mt2y;
            }
        } else {

            // Pans by previous minus current position, so dragging right lowers offsetX and moves
            // the photo right.
            if (!editing && !moving) {
                float x = (event.getX() - layout.getFrameLeft());
                float y = (event.getY() - layout.getFrameTop());
                moveBy(touchX - x, touchY - y);
                touchX = x;
                touchY = y;
            }
        }
    }

    /**
     * Exact Float.compare matching: 0.0 and -0.0 count as different, and NaN matches NaN.
     */
    public CMarker findMarkerAt(float x, float y) {
        int size = markers.size();
        for (int i = 0; i < size; i++) {
            CMarker marker = markers.get(i);
            if (Float.compare(marker.getPosX(), x) == 0 && Float.compare(marker.getPosY(), y) == 0) {
                return marker;
            }
        }

        return null;
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        // Clearing the flag sends the next onTouchUp to the single-pointer pan branch.
        multiTouch = false;
    }

    public Vector<CMarker> getMarkers() {
        return markers;
    }

    public float getScale() {
        return scale;
    }

    public void addMarker(CMarker newCMarker) {
        markers.add(newCMarker);
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder("[CArea, vertices: (");
        for (int i = 0; i < markers.size(); i++) {
            output.append(markers.get(i).toString());
            output.append("-");
        }
        // Drops the trailing "-"; with no markers it drops the "(" instead.
        output.setLength(output.length() - 1);

        output.append("), path: ").append(getPhoto()).append("]");
        return output.toString();
    }

    public void refresh() {
        // Repaints the layout only when a photo is loaded, as moveBy returns early otherwise.
        moveBy(0, 0);
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Matches by equals through Vector.contains; containsMarker below compares identity.
     */
    public boolean containsAnyMarker(List<CMarker> validMarkers)
    {
        CMarker marker;
        for (int i = validMarkers.size() - 1; i >= 0; i--)
        {
            marker = validMarkers.get(i);
            if (markers.contains(marker))
            {
                return true;
            }
        }

        return false;
    }

    public void resetBoundsComputed() {
        boundsComputed = false;
    }

    public void refreshShapePath() {
        updatePath(shapeTransform);
    }

    /**
     * Writes in the order CArea(Parcel) reads: marker ids, stroke scale, bounds flag and four
     * bounds values, scale, offsets, mask id, photo path. Markers and the bitmap themselves are
     * not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        markerIds = new Vector<>();

        for (CMarker marker : markers) {
            markerIds.add(marker.getMarkerId());
        }

        dest.writeList(markerIds);
        dest.writeFloat(strokeScale);

        boolean hasOriginalBounds = (originalBounds != null);
        dest.writeByte((byte) (hasOriginalBounds ? 1 : 0));

        if (hasOriginalBounds) {
            dest.writeFloat(originalBounds.left);
            dest.writeFloat(originalBounds.top);
            dest.writeFloat(originalBounds.right);
            dest.writeFloat(originalBounds.bottom);
        }

        dest.writeFloat(scale);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeInt(maskId);
        dest.writeParcelable(photoPath, i);
    }

    public boolean containsMarker(CMarker marker) {
        int nvert = markers.size();
        for (int i = 0; i < nvert; i++) {
            if (markers.get(i) == marker) {
                return true;
            }
        }
        return false;
    }

    public void updatePath(PathTransform transform)
    {
        buildPath(shapePath, transform);
    }

    /**
     * Rebuilds path from the markers. It also overwrites boundsRect, scaledWidth/Height,
     * centerX/Y, contentRect and possibly iconBounds, so the last build, shape or outline, decides
     * those values. With no markers nothing changes at all.
     */
    public void buildPath(Path path, PathTransform transform)
    {
        if (markers.isEmpty()) {
            return;
        }

        path.reset();


        // Start values let the first marker set every side; Float.MIN_VALUE is the smallest
        // positive float, so right and bottom only take marker values above it.
        if (boundsRect != null) {
            boundsRect.left = Float.MAX_VALUE;
            boundsRect.top = Float.MAX_VALUE;
            boundsRect.right = Float.MIN_VALUE;
            boundsRect.bottom = Float.MIN_VALUE;
        } else {
            boundsRect = new RectF(Float.MAX_VALUE,
                                   Float.MAX_VALUE,
                                   Float.MIN_VALUE,
                                   Float.MIN_VALUE);
        }

        int nvert = markers.size();
        for (int i = 0; i < nvert; i++) {
            CMarker marker = markers.get(i);
            if (marker.getPosX() < boundsRect.left) {
                boundsRect.left = marker.getPosX();
            }
            if (marker.getPosY() < boundsRect.top) {
                boundsRect.top = marker.getPosY();
            }
            if (marker.getPosX() > boundsRect.right) {
                boundsRect.right = marker.getPosX();
            }
            if (marker.getPosY() > boundsRect.bottom) {
                boundsRect.bottom = marker.getPosY();
            }
        }

        updateScale();

        PointVector borderVector = new PointVector(0, 0);
        Vector<PointF> offsetPoints = new Vector<PointF>();
        PointF p1, p2, p3;
        PointVector v1, v2, v3, v0;
        CMarker m1, m2, m3;
        float width2, width3;
        int nextIndex;

        // Runs to nvert inclusive, so vertex 0 is added twice and offsetPoints holds nvert + 1
        // points; the zoom branch drops the duplicate and the straight branch uses it as the
        // closing line.
        for (int i = 0; i <= nvert; i++) {
            CMarker marker = markers.get(i % nvert);

            // borderVector is reused between vertices; when there is neither a border offset nor
            // zoom it stays (0, 0).
            if (layout.hasBorderOffset() || layout.hasZoom()) {
                CMarker nextMarker = markers.get((i + 1) % nvert);
                CMarker previousMarker = markers.get(((i - 1) + nvert) % nvert);
                v1 = new PointVector(nextMarker.getPosX() - marker.getPosX(), nextMarker.getPosY() - marker.getPosY()).normalize();
                v0 = new PointVector(previousMarker.getPosX() - marker.getPosX(), previousMarker.getPosY() - marker.getPosY()).normalize();

                // edges lying on the frame side use the doubled margin, inner edges the border width
                if ((Float.compare(marker.getPosX(), 0) <= 0 && Float.compare(nextMarker.getPosX(), 0) <= 0) ||
                    (Float.compare(marker.getPosX(), 1) >= 0 && Float.compare(nextMarker.getPosX(), 1) >= 0) ||
                    (Float.compare(marker.getPosY(), 0) <= 0 && Float.compare(nextMarker.getPosY(), 0) <= 0) ||
                    (Float.compare(marker.getPosY(), 1) >= 0 && Float.compare(nextMarker.getPosY(), 1) >= 0)) {
                    width2 = 2 * layout.getMarginX();
                } else {
                    width2 = layout.getBorderWidth();
                }

                if ((Float.compare(marker.getPosX(), 0) <= 0 && Float.compare(previousMarker.getPosX(), 0) <= 0) ||
                    (Float.compare(marker.getPosX(), 1) >= 0 && Float.compare(previousMarker.getPosX(), 1) >= 0) ||
                    (Float.compare(marker.getPosY(), 0) <= 0 && Float.compare(previousMarker.getPosY(), 0) <= 0) ||
                    (Float.compare(marker.getPosY(), 1) >= 0 && Float.compare(previousMarker.getPosY(), 1) >= 0)) {
                    width3 = 2 * layout.getMarginX();
                } else {
                    width3 = layout.getBorderWidth();
                }

                // shift both adjacent edges along their normals
                v2 = new PointVector(v1.y, -v1.x).normalize().multiply(-layout.normalizeX(width2));
                v3 = new PointVector(v1.y, -v1.x).normalize().multiply(-layout.normalizeY(width2));
                float nextStartX = marker.getPosX() + v2.x;
                float nextStartY = marker.getPosY() + v3.y;
                float nextEndX = nextMarker.getPosX() + v2.x;
                float nextEndY = nextMarker.getPosY() + v3.y;

                v2 = new PointVector(v0.y, -v0.x).normalize().multiply(layout.normalizeX(width3));
                v3 = new PointVector(v0.y, -v0.x).normalize().multiply(layout.normalizeY(width3));
                float previousStartX = v2.x + marker.getPosX();
                float previousStartY = v3.y + marker.getPosY();
                float previousEndX = previousMarker.getPosX() + v2.x;
                float previousEndY = previousMarker.getPosY() + v3.y;

                // new corner is the crossing of the shifted edges
                if (Float.compare(nextStartX, previousStartX) == 0 && Float.compare(nextStartY, previousStartY) == 0) {
                    p1 = new PointF(nextStartX, nextStartY);
                } else {
                    p1 = intersectLines(nextStartX, nextStartY, nextEndX, nextEndY,
                                        previousStartX, previousStartY, previousEndX, previousEndY);
                }

                borderVector.x = p1.x - marker.getPosX();
                borderVector.y = p1.y - marker.getPosY();
            }

            // Maps the shifted vertex into 0..1 within the cell bounds and then through the
            // transform. Example: bounds 0.5..1 with x = 0.75 give 0.5, which is 500 at a scaled
            // width of 1000.
            offsetPoints.add(new PointF(transform.transformX((marker.getPosX() - boundsRect.left + borderVector.x) / boundsRect.width()),
                                        transform.transformY((marker.getPosY() - boundsRect.top + borderVector.y) / boundsRect.height())));

        }

        float area;

        centerX = 0;
        centerY = 0;

        area = 0.0f;

        // Shoelace centroid over the first nvert points only, so the duplicate is left out; the
        // result is in the transform's units.
        for (int i = 0, j = nvert - 1; i < nvert; j = i++) {

            p1 = offsetPoints.get(i);
            p2 = offsetPoints.get(j);

            area = area + p1.x * p2.y - p1.y * p2.x;
            float cx = p1.x * p2.y - p2.x * p1.y;
            centerX += cx * (p1.x + p2.x);
            cx = p1.x * p2.y - p2.x * p1.y;
            centerY += cx * (p1.y + p2.y);
        }

        area *= 3;
        centerX /= area;
        centerY /= area;

        nvert = offsetPoints.size();

        // Rounds corners: each corner gets a line ending short of it by d along the incoming edge,
        // then a quad with the corner as control point to d along the outgoing edge. d is the
        // smaller of half the edge length and the zoom; example: edges 200 and 100 with zoom 80
        // give 80 and 50.
        if (layout.hasZoom()) {
            offsetPoints.removeElementAt(offsetPoints.size() - 1);

            nvert = offsetPoints.size();

            p1 = offsetPoints.get(0);
            p2 = offsetPoints.get(1);

            v1 = new PointVector(p2.x - p1.x, p2.y - p1.y);
            v2 = new PointVector(v1).normalize();
            v2.multiply(Math.min(v1.length() / 2, layout.getZoom()));

            v2.add(p1);

            path.moveTo(v2.x, v2.y);

            for (int i = 0; i < nvert; i++) {

                p1 = offsetPoints.get(i % nvert);
                p2 = offsetPoints.get((i + 1) % nvert);
                p3 = offsetPoints.get((i + 2) % nvert);

                v1 = new PointVector(p2.x - p1.x, p2.y - p1.y);
                v3 = new PointVector(v1).negate().normalize();

                // Without a border, only corners whose two adjacent edges both lie exactly on a
                // frame side get a radius; multiplying by min(..., 0) zeroes the others, leaving
                // them sharp.
                if (layout.getBorderWidth() == 0) {
                    nextIndex = (i != (nvert - 1)) ? (i + 1) : 0;
                    m1 = markers.get(nextIndex % nvert);
                    m2 = markers.get((nextIndex + 1) % nvert);
                    m3 = markers.get(((nextIndex - 1) + nvert) % nvert);

                    if ((Float.compare(m1.getPosX(), 0) == 0 && Float.compare(m2.getPosX(), 0) == 0) ||
                        (Float.compare(m1.getPosX(), 1) == 0 && Float.compare(m2.getPosX(), 1) == 0) ||
                        (Float.compare(m1.getPosY(), 0) == 0 && Float.compare(m2.getPosY(), 0) == 0) ||
                        (Float.compare(m1.getPosY(), 1) == 0 && Float.compare(m2.getPosY(), 1) == 0)) {
                        v3.multiply(Math.min(v1.length() / 2, layout.getZoom()));
                    } else {
                        v3.multiply(Math.min(v1.length() / 2, 0));
                    }

                    if (!((Float.compare(m1.getPosX(), 0) == 0 && Float.compare(m3.getPosX(), 0) == 0) ||
                          (Float.compare(m1.getPosX(), 1) == 0 && Float.compare(m3.getPosX(), 1) == 0) ||
                          (Float.compare(m1.getPosY(), 0) == 0 && Float.compare(m3.getPosY(), 0) == 0) ||
                          (Float.compare(m1.getPosY(), 1) == 0 && Float.compare(m3.getPosY(), 1) == 0))) {
                        v3.multiply(Math.min(v1.length() / 2, 0));
                    }
                } else {
                    v3.multiply(Math.min(v1.length() / 2, layout.getZoom()));

                }

                v3.add(p2);

                path.lineTo(v3.x, v3.y);

                v1 = new PointVector(p3.x - p2.x, p3.y - p2.y);
                v2 = new PointVector(v1).normalize();

                if (layout.getBorderWidth() == 0) {
                    nextIndex = (i != (nvert - 1)) ? (i + 1) : 0;
                    m1 = markers.get(nextIndex % nvert);
                    m2 = markers.get((nextIndex + 1) % nvert);
                    m3 = markers.get(((nextIndex - 1) + nvert) % nvert);

                    if ((Float.compare(m1.getPosX(), 0) == 0 && Float.compare(m2.getPosX(), 0) == 0) ||
                        (Float.compare(m1.getPosX(), 1) == 0 && Float.compare(m2.getPosX(), 1) == 0) ||
                        (Float.compare(m1.getPosY(), 0) == 0 && Float.compare(m2.getPosY(), 0) == 0) ||
                        (Float.compare(m1.getPosY(), 1) == 0 && Float.compare(m2.getPosY(), 1) == 0)) {
                        v2.multiply(Math.min(v1.length() / 2, layout.getZoom()));
                    } else {
                        v2.multiply(Math.min(v1.length() / 2, 0));
                    }

                    if (!((Float.compare(m1.getPosX(), 0) == 0 && Float.compare(m3.getPosX(), 0) == 0) ||
                          (Float.compare(m1.getPosX(), 1) == 0 && Float.compare(m3.getPosX(), 1) == 0) ||
                          (Float.compare(m1.getPosY(), 0) == 0 && Float.compare(m3.getPosY(), 0) == 0) ||
                          (Float.compare(m1.getPosY(), 1) == 0 && Float.compare(m3.getPosY(), 1) == 0))) {
                        v2.multiply(Math.min(v1.length() / 2, 0));

                    }
                } else {
                    v2.multiply(Math.min(v1.length() / 2, layout.getZoom()));

                }

                v2.add(p2);
                path.quadTo(p2.x, p2.y, v2.x, v2.y);
            }
        } else {
            // Without zoom the path is a plain polygon through all nvert + 1 points.
            p1 = offsetPoints.get(0);

            path.moveTo(p1.x, p1.y);

            for (int i = 1; i < nvert; i++) {
                p1 = offsetPoints.get(i);
                path.lineTo(p1.x, p1.y);
            }
        }

        path.close();

        // calculating required bounds
        contentRect.left = layout.getFrameLeft() + layout.scaleWidth(boundsRect.left);
        contentRect.top = layout.getFrameTop() + layout.scaleHeight(boundsRect.top);
        contentRect.right = layout.getFrameLeft() + layout.scaleWidth(boundsRect.right);
        contentRect.bottom = layout.getFrameTop() + layout.scaleHeight(boundsRect.bottom);

        // Empty layouts, cells without original bounds and filled cells skip icon placement and
        // keep their previous iconBounds.
        if (layout.isEmpty() || (originalBounds == null) || filled) {
            needsRedraw = false;
            return;
        }

        // calculating icon bounds
        if ((contentRect.height() > addIconHeight * 5 / 2f)) {

            if (!boundsComputed) {
                if (clipBounds == null) {
                    clipBounds = new RectF();
                }
                // Non-negative sides are converted to screen pixels; negative ones stay negative,
                // so the checks below ignore that side.
                clipBounds.left = (originalBounds.left >= 0) ? layout.getFrameLeft() + layout.scaleWidth(originalBounds.left) : originalBounds.left;
                clipBounds.top = (originalBounds.top >= 0) ? layout.getFrameTop() + layout.scaleHeight(originalBounds.top) : originalBounds.top;
                clipBounds.right = (originalBounds.right >= 0) ? layout.getFrameLeft() + layout.scaleWidth(originalBounds.right) : originalBounds.right;
                clipBounds.bottom = (originalBounds.bottom >= 0) ? layout.getFrameTop() + layout.scaleHeight(originalBounds.bottom) : originalBounds.bottom;
                boundsComputed = true;
            }

            // moving icon into visible region
            if (iconBounds == null) {
                iconBounds = new RectF();
            }
            iconBounds.left = centerX - addIconWidth / 2f;
            iconBounds.top = centerY - addIconHeight / 2f;
            iconBounds.right = centerX + addIconWidth / 2f;
            iconBounds.bottom = centerY + addIconHeight / 2f;

            // The first matching side wins. The icon's top or left is pushed just past that
            // visible edge and converted back into contentRect-local coordinates.
            if ((clipBounds.bottom >= 0) && (clipBounds.bottom > iconBounds.top + contentRect.top)) {
                iconBounds.top = clipBounds.bottom - contentRect.top;
            } else if ((clipBounds.top >= 0) && (clipBounds.top < iconBounds.bottom + contentRect.top)) {
                iconBounds.top = clipBounds.top - addIconHeight - contentRect.top;
            } else if ((clipBounds.left >= 0) && (clipBounds.left < iconBounds.right + contentRect.left)) {
                iconBounds.left = clipBounds.left - addIconWidth - contentRect.left;
            } else if ((clipBounds.right >= 0) && (clipBounds.right > iconBounds.left + contentRect.left)) {
                iconBounds.left = clipBounds.right - contentRect.left;
            }
        }

        needsRedraw = false;
    }

    /**
     * Shares buildPath's side effects: after this call the bounds, centroid and icon position are
     * in layout pixels, and needsRedraw is cleared.
     */
    public void updateOutlinePath() {
        buildPath(outlinePath, outlineTransform);
    }

    /**
     * Reads in write order. init runs after the bounds because it resets scale, which is then
     * read; setMaskId runs after init because init replaces maskPath. maskId starts at -1, so any
     * stored non-negative id loads its mask.
     */
    CArea(Parcel in) {
        markerIds = new Vector<Integer>();
        in.readList(markerIds, Vector.class.getClassLoader());
        strokeScale = in.readFloat();

        boolean hasOriginalBounds = in.readByte() == 1;

        if (hasOriginalBounds) {
            originalBounds = new RectF(in.readFloat(),
                                       in.readFloat(),
                                       in.readFloat(),
                                       in.readFloat());
        }

        init();

        scale = in.readFloat();
        offsetX = in.readFloat();
        offsetY = in.readFloat();

        setMaskId(in.readInt());
        photoPath = in.readParcelable(PhotoPath.class.getClassLoader());
    }


}
