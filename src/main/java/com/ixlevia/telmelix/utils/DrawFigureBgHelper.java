/*
 * Computes padded areas around a selected region of a photo and draws background shapes there,
 * plus helpers that fit and mirror vector pictures. drawFigure asks computePadding for extra space
 * on each side and translates the canvas to the padded box's corner. It then fills or strokes the
 * shape with a blur, image or color paint, translates back, and returns the drawn bounds in canvas
 * coordinates. expandedBounds reuses the same padding to predict that box. The static defaultWidth
 * and defaultHeight, set through their setters and shared by every call, replace a null
 * photoRect's size and widen full-width outlines.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixlevia.telmelix.algorithm.BlurAlgorithm;

import svg.SvgDocument;

public class DrawFigureBgHelper {

    /**
     * Static and shared by all callers: used when photoRect is null in the full-width padding and
     * to stretch FULL_WIDTH_FIGURE_EMPTY outlines. Both stay 0 until the setters run.
     */
    private static int defaultWidth;
    private static int defaultHeight;

    /**
     * Solves y = slope*x + intercept for both lines: x = (b.intercept - a.intercept) / (a.slope -
     * b.slope), then y from line a. Parallel lines make the denominator zero, so the float result
     * becomes infinite or NaN.
     */
    private static PointF intersect(Line a, Line b) {
        float aConst =  1.0f * -a.intercept / 1.0f;
        float bConst =  1.0f * -b.intercept / 1.0f;

        // Find intersection
        float x = (aConst - bConst) / (-b.slope - (-a.slope * 1.0f / 1.0f));
        float y = (a.slope * x - aConst) / 1.0f;

        // coordinates are stored swapped; only distances between such points are used
        return new PointF(y, x);
    }

    private static float distanceBetween(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;

        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    private static float pointDistance(PointF aIntArray, PointF bIntArray) {
        return distanceBetween(aIntArray.x, aIntArray.y, bIntArray.x, bIntArray.y);
    }

    /**
     * Half the diagonal, so the circle passes through srcRect's corners; a 30x40 rect gives radius
     * 25.
     */
    private static float computeCircleRadius(RectF srcRect) {
        return (float) (Math.sqrt(srcRect.width() * srcRect.width() + srcRect.height() * srcRect.height()) / 2.);
    }

    /**
     * Corner radius is 5% of the longer side using integer division: 1080x720 gives 54000 / 1000 =
     * 54.
     */
    private static int computeRoundRadius(int width, int height) {
        int side = Math.max(width, height);
        return side * 50 / 1000;
    }

    /**
     * Calculate paddings based on specified params
     */
    private static Padding computePadding(ShapeType shapeType, RectF srcRect, Rect photoRect, float angle, float transX, float transY, boolean vertical) {
        // Padding depends only on the shape family, so empty and filled variants get the same
        // numbers; shapes not listed, such as RECTANGLE or NONE, get no padding.
        switch (shapeType) {
            case PARALLELOGRAM:
            case PARALLELOGRAM_EMPTY:
                // Each side grows by 0.75 of the height divided by tan 60°; a height of 100 gives
                // about 43.3 per side, which createParallelogramPath then uses to slant the edges.
                float padding = (float) (srcRect.height() * 0.75f / Math.tan(Math.toRadians(60)));
                return new Padding(padding, padding);
            case RHOMBUS:
            case RHOMBUS_EMPTY:
                if (vertical) {
                    // A vertical rhombus pads top and bottom by a quarter of the width over tan
                    // 60°. The horizontal case below uses the height instead, so a height of 100
                    // gives about 14.4 on the left and on the right.
                    float verticalPadding = (float) (srcRect.width() / 2f * 0.5f / Math.tan(Math.toRadians(60)));
                    return new Padding(0, 0, verticalPadding, verticalPadding);
                }
                padding = (float) (srcRect.height() / 2f * 0.5f / Math.tan(Math.toRadians(60)));
                return new Padding(padding, padding);
            case CIRCLE:
                float side1 = srcRect.width();
                float side2 = srcRect.height();
                // Pads the box out to a square whose side is the diagonal, so the circumscribed
                // circle fits inside it: 30x40 gives half-diagonal 25, dx 10 and dy 5, which makes
                // a 50x50 box.
                float hypotenuse = (float) Math.sqrt(side2 * side2 + side1 * side1) / 2f;
                float dx = hypotenuse - side1 / 2f;
                float dy = hypotenuse - side2 / 2f;
                return new Padding(dx, dx, dy, dy);
            case FULL_WIDTH_FIGURE:
            case FULL_WIDTH_FIGURE_EMPTY:
                if(vertical) {
                    // A vertical strip is handled as the horizontal strip turned by 90°, and its
                    // padding is put on top and bottom at the end.
                    angle += 90;
                }
                float paddingHorizontal;

                // Math.abs is needed because Float.compare orders -0f below 0f, so a remainder of
                // -0 would otherwise miss this axis-aligned case. At 0° or 180° the strip spans
                // the photo width; at 90° or 270° it spans the photo height.
                if (Float.compare(0f, Math.abs(angle % 90)) == 0) {
                    if (Float.compare(0f, Math.abs(angle % 180)) == 0)
                        paddingHorizontal = (photoRect == null ? defaultWidth : photoRect.width());
                    else
                        paddingHorizontal = photoRect == null ? defaultHeight : photoRect.height();

                } else {
                    // For other angles, the strip length is the photo's extent along the rotated
                    // direction. A line at the angle runs through the middle of srcRect's left
                    // edge, offset by photoRect's origin. Each photo corner is projected onto it
                    // through a perpendicular, and the longer of the two diagonal projections is
                    // kept. This branch reads photoRect directly, so photoRect must be non-null
                    // here.
                    float leftLineX = photoRect.left + srcRect.left;
                    float leftLineY = photoRect.top + srcRect.top + srcRect.height() / 2;

                    Line leftLine = Line.lineThrough(angle, leftLineX, leftLineY);

                    Line topLeft = Line.perpendicularThrough(leftLine, photoRect.left, photoRect.top);
                    Line topRight = Line.perpendicularThrough(leftLine, photoRect.right, photoRect.top);
                    Line bottomLeft = Line.perpendicularThrough(leftLine, photoRect.left, photoRect.bottom);
                    Line bottomRight = Line.perpendicularThrough(leftLine, photoRect.right, photoRect.bottom);

                    PointF pTopLeft = intersect(leftLine, topLeft);
                    PointF pTopRight = intersect(leftLine, topRight);
                    PointF pBottomLeft = intersect(leftLine, bottomLeft);
                    PointF pBottomRight = intersect(leftLine, bottomRight);

                    paddingHorizontal = Math.max(pointDistance(pTopLeft, pBottomRight), pointDistance(pBottomLeft, pTopRight));
                }

                // The fallback comes after the length step because only the axis-aligned branch
                // reads the defaults directly, while the corner choice below needs a rect in every
                // case.
                if (photoRect == null) {
                    photoRect = new Rect(0, 0, defaultWidth, defaultHeight);
                }

                // Java's % keeps the sign of the dividend, so -30 stays -30 and is then moved to
                // 330.
                float desiredAngle = angle % 360;
                if (desiredAngle < 0) {
                    desiredAngle += 360f;
                }

                int tX;
                int tY;

                // Picks the photo corner that leads along the strip direction in each quadrant:
                // left-top below 90°, right-top below 180°, right-bottom below 270°, and
                // left-bottom otherwise. For example, 330° uses left-bottom.
                if (desiredAngle >= 0 && desiredAngle < 90) {
                    tX = photoRect.left;
                    tY = photoRect.top;
                } else if (desiredAngle >= 90f && desiredAngle < 180f) {
                    tX = photoRect.right;
                    tY = photoRect.top;
                } else if (desiredAngle >= 180f && desiredAngle < 270f) {
                    tX = photoRect.right;
                    tY = photoRect.bottom;
                } else {
                    tX = photoRect.left;
                    tY = photoRect.bottom;
                }

                // padLeft takes the dot product of the vector from that corner to (transX, transY)
                // with the unit direction at desiredAngle. It then subtracts the distance from
                // transX back to srcRect's left edge and adds 20% of the photo width as margin.
                // padRight is whatever remains of the full length after padLeft and srcRect, plus
                // 40% of the photo width.
                float padLeft = (float) (((transX - tX) * Math.cos(Math.toRadians(desiredAngle)) + (transY - tY) * Math.sin(Math.toRadians(desiredAngle))) - (transX - srcRect.left)) + photoRect.width() * 0.2f;
                float padRight = paddingHorizontal - padLeft - srcRect.width();
                padRight += photoRect.width() * 0.4f;

                if (vertical) {
                    return new Padding(0, 0, padLeft, padRight);
                } else {
                    return new Padding(padLeft, padRight);
                }
            default:
                return new Padding(0, 0);
        }
    }

    /**
     * Draw selected figure on canvas translating by specified coordinates
     */
    public static RectF drawFigure(
            Canvas canvas,
            ShapeType shapeType,
            Bitmap srcBitmap,
            RectF srcRect,
            Rect photoRect,
            float angle,
            float x,
            float y,
            DrawType drawType,
            Bitmap resBitmap,
            int blurProgress,
            int frameColor,
            int frameOpacity,
            float borderWidth,
            boolean vertical
    ) {
        // The box size is srcRect plus padding. The canvas moves to the box's top-left corner so
        // every shape below draws in local coordinates from (0,0), and this translation is undone
        // before returning.
        Padding padding = computePadding(shapeType, srcRect, photoRect, angle, x, y, vertical);
        int width = (int) (srcRect.width() + padding.left + padding.right);
        int height = (int) (srcRect.height() + padding.top + padding.bottom);

        int norX = (int) (srcRect.left - padding.left);
        int norY = (int) (srcRect.top - padding.top);
        canvas.translate(norX, norY);

        Paint paint = new Paint();
        Paint borderPaint = createStrokePaint(frameColor, borderWidth);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Shapes whose enum name contains EMPTY are outlines, so they take the solid-color path,
        // as SVG does; renaming an enum constant changes which path it takes.
        if (shapeType.toString().contains("EMPTY")) {
            drawType = DrawType.COLOR;
        }
        if(drawType == DrawType.SVG) {
            drawType = DrawType.COLOR;
        }

        switch (drawType) {
            case BLUR:
                // Renders the photo into a bitmap the size of the padded box. The photo is scaled
                // to photoRect, moved so photoRect sits at its place relative to the box, and
                // rotated by -angle around (x, y) in box coordinates. With a null srcBitmap, the
                // blank new bitmap is what gets blurred.
                Bitmap blurSrc = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas blurCanvas = new Canvas(blurSrc);

                if (srcBitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    float scaleX = (float) photoRect.width() / srcBitmap.getWidth();
                    float scaleY = (float) photoRect.height() / srcBitmap.getHeight();
                    matrix.preScale(scaleX, scaleY);
                    matrix.postTranslate(photoRect.left - srcRect.left + padding.left, photoRect.top - srcRect.top + padding.top);
                    matrix.postRotate(-angle, x - srcRect.left + padding.left, y - srcRect.top + padding.top);

                    blurCanvas.drawBitmap(srcBitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));
                }

                // blurProgress is passed as the blur radius, and the result takes over resBitmap
                // so that the shader step below uses it.
                resBitmap = blurBitmap(blurSrc, blurProgress);
                break;
            case IMAGE:
                // IMAGE uses the caller's resBitmap as a repeating shader, with frameOpacity as
                // alpha.
                paint.setAlpha(frameOpacity);
                break;
            case COLOR:
                paint.setColor(frameColor);
                paint.setAlpha(frameOpacity);
                borderPaint.setColor(frameColor);
                borderPaint.setAlpha(frameOpacity);
                break;
        }

        // Only blur and image fills get a shader; in IMAGE mode with a null resBitmap, the paint
        // keeps its default color.
        if (drawType != DrawType.COLOR && null != resBitmap) {
            paint.setShader(new BitmapShader(resBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }

        RectF bounds = new RectF(0, 0, width, height);
        // This is evaluated for every shape, so photoRect must be non-null here even when no
        // rounded rect is drawn.
        int radius = computeRoundRadius(photoRect.width(), photoRect.height());

        switch (shapeType) {
            case CIRCLE:
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), computeCircleRadius(srcRect), paint);
                break;
            case FULL_WIDTH_FIGURE:
                canvas.drawRect(bounds, paint);
                break;
            case ROUND_RECT:
                canvas.drawRoundRect(bounds, radius, radius, paint);
                break;
            case PARALLELOGRAM:
                Path parallelogram = createParallelogramPath(padding, srcRect, borderWidth);
                // computeBounds overwrites bounds with the path's own extent, so the returned rect
                // matches the drawn path rather than the padded box.
                parallelogram.computeBounds(bounds, true);
                canvas.drawPath(parallelogram, paint);
                break;
            case RHOMBUS:
                Path rhombus = createRhombusPath(padding, srcRect, borderWidth, vertical);
                rhombus.computeBounds(bounds, true);
                canvas.drawPath(rhombus, paint);
                break;
            case RECTANGLE:
                canvas.drawRect(bounds, paint);
                break;
            case CIRCLE_EMPTY:
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), computeCircleRadius(srcRect), borderPaint);
                break;
            case FULL_WIDTH_FIGURE_EMPTY:
                // The outline is stretched by the default size at both ends of its long axis, so
                // its end edges fall outside the box; the returned bounds include this stretch.
                if (vertical) {
                    bounds.top -= defaultHeight;
                    bounds.bottom += defaultHeight;
                } else {
                    bounds.left -= defaultWidth;
                    bounds.right += defaultWidth;
                }
                canvas.drawRect(bounds, borderPaint);
                break;
            case ROUND_RECT_EMPTY:
                canvas.drawRoundRect(bounds, radius, radius, borderPaint);
                break;
            case PARALLELOGRAM_EMPTY:
                Path e_parallelogram = createParallelogramPath(padding, srcRect, borderWidth);
                e_parallelogram.computeBounds(bounds, true);
                canvas.drawPath(e_parallelogram, borderPaint);
                break;
            case RHOMBUS_EMPTY:
                Path e_rhombus = createRhombusPath(padding, srcRect, borderWidth, vertical);
                e_rhombus.computeBounds(bounds, true);
                canvas.drawPath(e_rhombus, borderPaint);
                break;
            case RECTANGLE_EMPTY:
                canvas.drawRect(bounds, borderPaint);
                break;
        }

        // Undoes the earlier translation and moves bounds into the caller's canvas coordinates.
        canvas.translate(-norX, -norY);
        bounds.offset(norX, norY);

        return bounds;
    }

    /**
     * Draw vector picture with specified flip params to canvas.
     *
     * @param flipH horizontal.
     * @param flipV vertical.
     */
    public static void drawPictureFlipped(Canvas canvas, RectF srcRect, Picture image, SvgDocument svg, boolean flipH, boolean flipV) {
        // Scaling by -1 around srcRect's center mirrors the picture in place, and save and restore
        // keep the flip from affecting later drawing.
        RectF imgRect = fitPictureBounds(srcRect, svg);
        float sx = flipH ? -1f : 1f;
        float sy = flipV ? -1f : 1f;
        canvas.save();
        canvas.scale(sx, sy, srcRect.centerX(), srcRect.centerY());
        canvas.drawPicture(image, imgRect);
        canvas.restore();
    }

    /**
     * Make blurred background from original bitmap.
     *
     * @param radius blurring radius
     */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        return BlurAlgorithm.blur(source, radius);
    }

    /**
     * Calculates expanded area with specified paddings.
     *
     * @return new padded rectangle.
     */
    public static RectF expandedBounds(ShapeType shapeType, RectF srcRect, Rect photoRect, float angle, float x, float y, boolean vertical) {
        // Uses the same padding as drawFigure, so the result is the box drawFigure draws into,
        // although path shapes there report their tighter path bounds.
        Padding padding = computePadding(shapeType, srcRect, photoRect, angle, x, y, vertical);
        return new RectF(
                srcRect.left  - padding.left,
                srcRect.top - padding.top,
                srcRect.right + padding.right,
                srcRect.bottom + padding.bottom
        );
    }

    /**
     * Returns the rect to draw the whole picture into, so that its viewBox (the document bounds
     * inside the picture) fills location in one dimension and is centered in the other. Margins
     * outside the viewBox are expressed as fractions of the picture size. Example: a 100x100
     * picture with viewBox (10,10,90,90) and location (0,0,80,80) has margins of 0.1. The else
     * branch then gives left -10, right 90, width 100, and top -10, bottom 90.
     */
    public static RectF fitPictureBounds(RectF location, SvgDocument document) {
        RectF desiredSize = location;
        RectF viewBox = document.getBounds();

        Picture picture = document.getPicture();
        float vh = picture.getHeight();
        float vw = picture.getWidth();

        float desiredAspect = desiredSize.height() / desiredSize.width();
        float vectorAspect = vh / vw;
        float canvasAspect = viewBox.height() / viewBox.width();

        float leftProportion = viewBox.left / vw;
        float rightProportion = (vw - viewBox.right) / vw;
        float topProportion = viewBox.top / vh;
        float bottomProportion = (vh - viewBox.bottom) / vh;

        float left, top, right, bottom;

        // When location is relatively taller than the viewBox, height governs. Top and bottom are
        // extended so the viewBox spans location's height, width follows from the picture's
        // aspect, and horizontalDelta centers the viewBox. The else branch mirrors this with width
        // governing.
        if (desiredAspect > canvasAspect) {
            top = desiredSize.top - topProportion * (desiredSize.height() / (1 - topProportion - bottomProportion));
            bottom = desiredSize.bottom + bottomProportion * (desiredSize.height() / (1 - topProportion - bottomProportion));

            float desiredHeight = bottom - top;
            float vectorWidth = desiredHeight / vectorAspect;
            float imageWidth = (1 - leftProportion - rightProportion) * vectorWidth;
            float horizontalDelta = (imageWidth - desiredSize.width());

            left = desiredSize.left - desiredHeight / vectorAspect * leftProportion - horizontalDelta / 2;
            right = desiredSize.right + desiredHeight / vectorAspect * rightProportion + horizontalDelta / 2;
        } else {
            left = desiredSize.left - leftProportion * (desiredSize.width() / (1 - leftProportion - rightProportion));
            right = desiredSize.right + rightProportion * (desiredSize.width() / (1 - leftProportion - rightProportion));

            float desiredWidth = right - left;
            float vectorHeight = desiredWidth * vectorAspect;
            float imageHeight = (1 - topProportion - bottomProportion) * vectorHeight;
            float verticalDelta = (imageHeight - desiredSize.height());

            top = desiredSize.top - desiredWidth * vectorAspect * topProportion - verticalDelta / 2;
            bottom = desiredSize.bottom + desiredWidth * vectorAspect * bottomProportion + verticalDelta / 2;
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Stroke-only paint for outline shapes; drawFigure sets its color and alpha only in the COLOR
     * case.
     */
    private static Paint createStrokePaint(int color, float width) {
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(width);

        return borderPaint;
    }

    private static Path createParallelogramPath(Padding padding, RectF srcRect, float strokeWidth) {
        Path parallelogram = new Path();
        // padding.left / 0.75 * 0.25 is a third of the padding, so with padding 43.3 startX is
        // about 57.7, the top-left vertex. The top-right vertex sits at the full padded width and
        // the bottom-left vertex at x 0.
        float startX = padding.left / 0.75f * 0.25f + padding.left;

        // The path starts a third of the stroke width plus 3 left of startX and returns near
        // startX without close(), so its first and last strokes meet around the top-left vertex.
        parallelogram.moveTo(startX - strokeWidth / 3f - 3f, 0);
        parallelogram.lineTo(srcRect.width() + padding.left * 2, 0);
        parallelogram.lineTo(srcRect.width() + padding.left - padding.left / 0.75f * 0.25f, srcRect.height());
        parallelogram.lineTo(0, srcRect.height());
        parallelogram.lineTo(startX, -strokeWidth / 3f + 3f);
        return parallelogram;
    }

    private static Path createRhombusPath(Padding padding, RectF srcRect, float strokeWidth, boolean vertical) {
        Path rhombus = new Path();
        if (vertical) {
            // Dividing by 0.5 and multiplying by 0.5 leaves the padding as is. With top and bottom
            // padding p, the straight sides run from y 2p to the srcRect height h, with tips at
            // (w/2, 0) and (w/2, h + 2p), so the shape spans the padded height.
            float rhombusSide = padding.top / 0.5f * 0.5f;
            float rhombusSide3 = padding.bottom / 0.5f * 0.5f;
            float startY = rhombusSide + rhombusSide3;

            rhombus.moveTo(0, startY - strokeWidth / 3f - 3f);
            rhombus.lineTo(0, srcRect.height() + rhombusSide - rhombusSide3);
            rhombus.lineTo(srcRect.width() / 2, srcRect.height() + rhombusSide * 2);
            rhombus.lineTo(srcRect.width(), srcRect.height() + rhombusSide3 - rhombusSide);
            rhombus.lineTo(srcRect.width(), startY);
            rhombus.lineTo(srcRect.width() / 2, 0);
            rhombus.lineTo(-strokeWidth / 3f + 3f, startY);


        } else {
            // Horizontal counterpart: with padding p on both sides, the top and bottom edges run
            // from x 2p to w, with tips at (0, h/2) and (w + 2p, h/2).
            float rhombusSide = padding.left / 0.5f * 0.5f;
            float rhombusSide3 = padding.right / 0.5f * 0.5f;
            float startX = rhombusSide + rhombusSide3;

            rhombus.moveTo(startX - strokeWidth / 3f - 3f, 0);
            rhombus.lineTo(srcRect.width() + rhombusSide3 - rhombusSide, 0);
            rhombus.lineTo(srcRect.width() + rhombusSide3 * 2, srcRect.height() / 2);
            rhombus.lineTo(srcRect.width() + rhombusSide3 - rhombusSide, srcRect.height());
            rhombus.lineTo(startX, srcRect.height());
            rhombus.lineTo(0, srcRect.height() / 2);
            rhombus.lineTo(startX, -strokeWidth / 3f + 3f);
        }
        return rhombus;
    }

    /**
     * Convert received index value to appropriate shape type.
     */
    public static ShapeType shapeFromIndex(int index) {
        // The index follows ShapeType declaration order, so 0 is FULL_WIDTH_FIGURE_EMPTY and 11 is
        // RECTANGLE. Negative or too-large values give NONE, and reordering the enum changes which
        // shape an index maps to.
        return (index > -1 && index < ShapeType.values().length) ? ShapeType.values()[index] : ShapeType.NONE;
    }

    public static void setDefaultHeight(int defaultHeight) {
        DrawFigureBgHelper.defaultHeight = defaultHeight;
    }

    public static void setDefaultWidth(int defaultWidth) {
        DrawFigureBgHelper.defaultWidth = defaultWidth;
    }

    /**
     * drawFigure draws constants with EMPTY in the name as outlines by testing the name text;
     * declaration order is the index order used by shapeFromIndex.
     */
    public enum ShapeType {
        FULL_WIDTH_FIGURE_EMPTY,
        CIRCLE_EMPTY,
        ROUND_RECT_EMPTY,
        PARALLELOGRAM_EMPTY,
        RHOMBUS_EMPTY,
        RECTANGLE_EMPTY,
        FULL_WIDTH_FIGURE,
        CIRCLE,
        ROUND_RECT,
        PARALLELOGRAM,
        RHOMBUS,
        RECTANGLE,
        NONE
    }

    /**
     * drawFigure treats SVG the same as COLOR.
     */
    public enum DrawType {
        BLUR,
        IMAGE,
        COLOR,
        SVG
    }

    /**
     * A line in slope-intercept form y = slope*x + intercept; an angle of 90° has no exact slope,
     * and tan yields a very large float instead.
     */
    private static class Line {
        final float slope;
        final float intercept;

        private Line(float slope, float intercept) {
            this.slope = slope;
            this.intercept = intercept;
        }

        static Line perpendicularThrough(Line line, float x, float y) {
            // atan returns a value between -90° and 90°, so subtracting 90° gives the
            // perpendicular direction.
            float angle = (float) Math.toDegrees(Math.atan(line.slope)) - 90f;
            return lineThrough(angle, x, y);
        }

        static Line lineThrough(float angle, float x, float y) {
            float slope = (float) Math.tan(Math.toRadians(angle));
            return new Line(slope, y - slope * x);
        }
    }

    /**
     * Extra space on each side of srcRect. The two-argument constructor sets only left and right;
     * the four-argument one takes left, right, top, bottom in that order.
     */
    private static class Padding {
        final float top;
        final float left;
        final float right;
        final float bottom;

        private Padding(float left, float right) {
            this.left = left;
            this.right = right;
            this.top = 0;
            this.bottom = 0;
        }

        private Padding(float left, float right, float top, float bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
