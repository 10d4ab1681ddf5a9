/*
 * Draws a list of vector figures (ovals, arrows, lines, rounded rectangles, stars, triangles and
 * rhombi) onto an ARGB pixel buffer. renderFigures copies the buffer into a bitmap, and
 * drawFigures paints each figure in list order with fill, glow and stroke passes. The bitmap is
 * then read back into the same array. Figure coordinates and sizes are fractions of the image
 * width on both axes. run wraps all of this and reports only failures to the listener.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixlevia.telmelix.data.FigureCookies;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.ShapeDrawer;
import com.ixlevia.telmelix.visual.components.FigureViewComponent;

import java.util.List;

public class FigureAlgorithm extends ImagePixelTask {
    /**
     * Figures in drawing order, so later ones paint over earlier ones.
     */
    private final List<FigureCookies> figures;

	public FigureAlgorithm(int[] operationBuffer, int width, int height, List<FigureCookies> figures, PixelTaskListener listener) {
        super(operationBuffer, listener, width, height);
        this.figures = figures;
	}

    /**
     * Three Paint objects are shared across all figures and reset for each one, so every setting
     * that varies, including the mask filter, must be set inside the loop.
     */
    private void drawFigures(Canvas canvas) {
        Paint strokePaint = new Paint();
        Paint strokePaintBorder = new Paint();
        Paint strokePaintFill = new Paint();
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaintBorder.setStyle(Paint.Style.STROKE);
        strokePaintBorder.setStrokeJoin(Paint.Join.ROUND);
        strokePaintBorder.setStrokeCap(Paint.Cap.ROUND);
        strokePaintFill.setStyle(Paint.Style.FILL);
        for (FigureCookies figureCookies: figures) {
            RectF rect;
            strokePaintFill.setColor(figureCookies.getFillColor());
            strokePaintFill.setAlpha(figureCookies.getFillAlpha());
            strokePaint.setColor(figureCookies.getColor());
            strokePaint.setAlpha(figureCookies.getAlpha());
            // Sizes scale by the image width only, so a figure width of 0.01 is 10 pixels on a
            // 1000 pixel wide image.
            strokePaint.setStrokeWidth(figureCookies.getWidth() * width);
            // The glow stroke is wider than the main stroke by glowSize times glowMultiplier.
            // Example: width 1000, figure width 0.01, glow size 0.005 and multiplier 2 give a 10
            // pixel stroke over a 20 pixel glow.
            strokePaintBorder.setStrokeWidth(figureCookies.getWidth() * width + figureCookies.getGlowSize() * figureCookies.getGlowMultiplier() * width);
            strokePaintBorder.setColor(figureCookies.getGlowColor());
            strokePaintBorder.setAlpha(figureCookies.getGlowAlpha());
            // BlurMaskFilter needs a radius above zero, so the added 0.1 keeps a glow size of 0
            // valid.
            strokePaintBorder.setMaskFilter(new BlurMaskFilter(figureCookies.getGlowSize() * figureCookies.getWidth() * width + 0.1f, BlurMaskFilter.Blur.NORMAL));
            // Y values are also multiplied by width, not height, so a y of 1 reaches the bottom
            // edge only on a square image.
            rect = new RectF(figureCookies.getX1() * width, figureCookies.getY1() * width, figureCookies.getX2() * width, figureCookies.getY2() * width);
            // The canvas turns about the bounding box centre before drawing and turns back after
            // the switch, so each angle affects only its own figure.
            canvas.rotate(figureCookies.getAngle(), rect.centerX(), rect.centerY());
            // Each shape draws its fill first, then the blurred glow, then the sharp stroke on
            // top; a type not listed here draws nothing.
            switch (figureCookies.getType()) {
                case CIRCLE:
                case OVAL:
                    canvas.drawOval(rect, strokePaintFill);
                    canvas.drawOval(rect, strokePaintBorder);
                    canvas.drawOval(rect, strokePaint);
                    break;
                // Arrows and lines have no fill pass, only glow and stroke.
                case THIN_ARROW:
                    ShapeDrawer.drawArrowRight(canvas, strokePaintBorder, figureCookies.getX1() * width, figureCookies.getY1() * width, figureCookies.getX2() * width, figureCookies.getY2() * width);
                    ShapeDrawer.drawArrowRight(canvas, strokePaint, figureCookies.getX1() * width, figureCookies.getY1() * width, figureCookies.getX2() * width, figureCookies.getY2() * width);
                    break;
                case LINE:
                case LINE_VERTICAL:
                case LINE_HORIZONTAL:
                    canvas.drawLine(figureCookies.getX1() * width, figureCookies.getY1() * width, figureCookies.getX2() * width, figureCookies.getY2() * width, strokePaintBorder);
                    canvas.drawLine(figureCookies.getX1() * width, figureCookies.getY1() * width, figureCookies.getX2() * width, figureCookies.getY2() * width, strokePaint);
                    break;
                case RECTANGLE:
                    // The corner radius is also a fraction of width.
                    float radius = figureCookies.getCornerRadius() * width;
                    canvas.drawRoundRect(rect, radius, radius, strokePaintFill);
                    canvas.drawRoundRect(rect, radius, radius, strokePaintBorder);
                    canvas.drawRoundRect(rect, radius, radius, strokePaint);
                    break;
                case STAR:
                    // A star takes one corner point and a single size, its X extent, with the
                    // preview's inner radius ratio; y2 is not used.
                    ShapeDrawer.drawStar(canvas, strokePaintFill, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getX2() - figureCookies.getX1()) * width * FigureViewComponent.STAR_INNER_RATIO, 5);
                    ShapeDrawer.drawStar(canvas, strokePaintBorder, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getX2() - figureCookies.getX1()) * width * FigureViewComponent.STAR_INNER_RATIO, 5);
                    ShapeDrawer.drawStar(canvas, strokePaint, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getX2() - figureCookies.getX1()) * width * FigureViewComponent.STAR_INNER_RATIO, 5);
                    break;
                case TRIANGLE:
                    // Triangle and rhombus take the first corner plus the box width and height
                    // taken from the two corners.
                    ShapeDrawer.drawTriangleDown(canvas, strokePaintFill, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getY2() - figureCookies.getY1()) * width);
                    ShapeDrawer.drawTriangleDown(canvas, strokePaintBorder, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getY2() - figureCookies.getY1()) * width);
                    ShapeDrawer.drawTriangleDown(canvas, strokePaint, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getY2() - figureCookies.getY1()) * width);
                    break;
                case RHOMBUS:
                    ShapeDrawer.drawRhombus(canvas, strokePaintFill, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getY2() - figureCookies.getY1()) * width);
                    ShapeDrawer.drawRhombus(canvas, strokePaintBorder, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getY2() - figureCookies.getY1()) * width);
                    ShapeDrawer.drawRhombus(canvas, strokePaint, figureCookies.getX1() * width, figureCookies.getY1() * width, (figureCookies.getX2() - figureCookies.getX1()) * width, (figureCookies.getY2() - figureCookies.getY1()) * width);
                    break;
            }
            // Undoes the rotation so the next figure starts from an unrotated canvas.
            canvas.rotate(-figureCookies.getAngle(), rect.centerX(), rect.centerY());
        }
    }

    /**
     * Copies sourcePixels into a width x height bitmap, draws over it and reads the result back
     * into the same array; the array must hold at least width * height pixels.
     */
    public void renderFigures() {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            b.setPixels(sourcePixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            Canvas canvas = new Canvas(b);
            drawFigures(canvas);
            b.getPixels(sourcePixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        } finally {
            // Frees the temporary bitmap whether or not drawing threw.
            HackBitmapFactory.free(b);
        }
    }

    @Override
    public void run() {
        // On success the listener is not called here; only errors reach it.
        try {
            renderFigures();
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
