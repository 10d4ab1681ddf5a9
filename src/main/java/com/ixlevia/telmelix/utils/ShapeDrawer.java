/*
 * Static helpers that build an android.graphics.Path, or a set of lines, for a simple shape and
 * draw it on a Canvas with the caller's Paint. Each call builds its own Path, so calls share no
 * state, and the Paint decides fill or stroke. The two arrow methods share angleBetween to place
 * the arrowhead barbs.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ShapeDrawer {

    // Angle of the line in degrees, shifted by +/-90 depending on its horizontal direction
    private static double angleBetween(float lineOriginX, float lineEndX, float lineOriginY, float lineEndY) {
        // When dx is zero, the float division gives an infinity and atan returns plus or minus
        // pi/2; when the two points coincide, it gives NaN.
        float angleInRadWithoutSignum =  (float) Math.atan((lineEndY - lineOriginY) / (lineEndX - lineOriginX));
        // atan alone spans only -90 to 90 degrees, so the sign of dx picks the half-plane. The
        // result is the origin-to-end direction plus 90 degrees, modulo 360. For example, end
        // (10,0) from (0,0) gives 0+90 = 90, and end (-10,0) gives -90, which equals 180+90.
        float angleInRad = (float) (angleInRadWithoutSignum + (Math.PI * (lineEndX >= lineOriginX ? 90 : -90)) / 180);
        return Math.toDegrees(angleInRad);
    }

    /**
     * The vertices are the midpoints of the left, top, right and bottom edges of the box whose
     * top-left corner is (x, y).
     */
    public static void drawRhombus(Canvas canvas, Paint paint, float x, float y, float width, float height) {
        Path path = new Path();
        path.moveTo(x, y + height / 2);
        path.lineTo(x + width / 2, y);
        path.lineTo(x + width, y + height / 2);
        path.lineTo(x + width / 2, y + height);
        path.lineTo(x, y + height / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Centered on (x, y), with each vertex radius/2 from the center, so the full width is radius;
     * radius 20 puts the corners 10 away.
     */
    public static void drawDiamond(Canvas canvas, Paint paint, float x, float y, float radius) {
        float halfWidth = radius / 2;
        Path path = new Path();
        path.moveTo(x, y + halfWidth);
        path.lineTo(x - halfWidth, y);
        path.lineTo(x, y - halfWidth);
        path.lineTo(x + halfWidth, y);
        path.lineTo(x, y + halfWidth);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * All vertices are fractions of width measured from (x, y) in both axes, so the shape fits a
     * width-by-width square with its top point at (x + width/2, y).
     */
    public static void drawLeaf(Canvas canvas, Paint paint, float x, float y, float width) {
        Path path = new Path();
        path.moveTo(x, (float) (y + 0.38 * width));
        path.lineTo((float) (x + 0.38 * width), (float) (y + 0.38 * width));
        path.lineTo((float) (x + 0.5 * width), y);
        path.lineTo((float) (x + 0.62 * width), (float) (y + 0.38 * width));
        path.lineTo((float) (x + 0.62 * width), (float) (y + 0.38 * width));
        path.lineTo(x + width, (float) (y + 0.38 * width));
        path.lineTo((float) (x + 0.66 * width), (float) (y + 0.58 * width));
        path.lineTo((float) (x + 0.8 * width), y + width);
        path.lineTo((float) (x + 0.5 * width), (float) (y + 0.7 * width));
        path.lineTo((float) (x + 0.2 * width), y + width);
        path.lineTo((float) (x + 0.33 * width), (float) (y + 0.58 * width));
        path.lineTo(x, (float) (y + 0.38 * width));
        path.close();
        canvas.drawPath(path, paint);
    }

    public static void drawStar(Canvas canvas, Paint paint, float centerX, float centerY,
                                float externalRadius, float internalRadius, int spikesCount) {
        // Vertices alternate between externalRadius and internalRadius, each inner one half a step
        // past its outer one. With 5 spikes the step is 72 degrees: outer points sit at 0, 72,
        // 144, 216 and 288, inner points at 36, 108 and so on, giving 10 vertices with the first
        // spike along positive x.
        double angleStep = 2 * Math.PI / spikesCount;
        Path path = new Path();
        path.moveTo((float) (centerX + externalRadius * Math.cos(0)),
                (float) (centerY + externalRadius * Math.sin(0)));
        path.lineTo((float) (centerX + internalRadius * Math.cos(0 + angleStep / 2)),
                (float) (centerY + internalRadius * Math.sin(0 + angleStep / 2)));

        for (int i = 1; i < spikesCount; i++) {
            double angle = i * angleStep;
            path.lineTo((float) (centerX + externalRadius * Math.cos(angle)),
                    (float) (centerY + externalRadius * Math.sin(angle)));

            angle += angleStep / 2;
            path.lineTo((float) (centerX + internalRadius * Math.cos(angle)),
                    (float) (centerY + internalRadius * Math.sin(angle)));
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    public static void drawArrowRight(Canvas canvas, Paint arrowStyle, float dstX, float dstY, float startX, float startY) {
        // dst is passed as the origin, so angle is the dst-to-start direction plus 90. The offsets
        // 60 and 120 then point the two barbs back toward dst, 30 degrees either side of the
        // shaft, with the head at start.
        double angle = angleBetween(dstX, startX, dstY, startY);
        // The int cast applies to the square root before dividing, so this is integer division: a
        // distance of 100 gives 8, and any distance under 12 gives barbs of length 0.
        int length = (int) Math.sqrt(Math.pow(dstX - startX, 2) + Math.pow(dstY - startY, 2)) / 12;
        float x2 = (float) (startX + length * Math.cos(Math.toRadians(angle + 60)));
        float y2 = (float) (startY + length * Math.sin(Math.toRadians(angle + 60)));
        float x3 = (float) (startX + length * Math.cos(Math.toRadians(angle + 120)));
        float y3 = (float) (startY + length * Math.sin(Math.toRadians(angle + 120)));
        canvas.drawLine(startX, startY, x2, y2, arrowStyle);
        canvas.drawLine(startX, startY, x3, y3, arrowStyle);
        canvas.drawLine(dstX, dstY, startX, startY, arrowStyle);
    }

    public static void drawArrowLeft(Canvas canvas, Paint arrowStyle, float dstX, float dstY, float startX, float startY) {
        // The arguments are swapped relative to drawArrowRight, so the head sits at dst. The
        // offsets reduce to +60 and +120, which again places the barbs 30 degrees either side of
        // the line; barb length is a truncated third of the distance, so 30 gives 10.
        double angle = angleBetween(startX, dstX, startY, dstY);
        int length = (int) Math.sqrt(Math.pow(dstX - startX, 2) + Math.pow(dstY - startY, 2)) / 3;
        float x2 = (float) (dstX + length * Math.cos(Math.toRadians(angle - 30 + 90)));
        float y2 = (float) (dstY + length * Math.sin(Math.toRadians(angle - 30 + 90)));
        float x3 = (float) (dstX + length * Math.cos(Math.toRadians(angle - 60 + 180)));
        float y3 = (float) (dstY + length * Math.sin(Math.toRadians(angle - 60 + 180)));
        canvas.drawLine(dstX, dstY, startX, startY, arrowStyle);
        canvas.drawLine(dstX, dstY, x2, y2, arrowStyle);
        canvas.drawLine(dstX, dstY, x3, y3, arrowStyle);
    }

    /**
     * The apex is at top-center (x + width/2, y) and the base runs along y + height, so (x, y) is
     * the top-left of the bounding box.
     */
    public static void drawTriangleDown(Canvas canvas, Paint paint, float x, float y, float width, float height) {
        Path path = new Path();
        path.moveTo(x, y + height);
        path.lineTo(x + width / 2, y);
        path.lineTo(x + width, y + height);
        path.lineTo(x, y + height);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Centered on (x, y): the apex is radius/2 above and the base radius/2 below, so width and
     * height both equal radius.
     */
    public static void drawTriangleUp(Canvas canvas, Paint paint, float x, float y, float radius) {
        float halfWidth = radius / 2;
        Path path = new Path();
        path.moveTo(x, y - halfWidth);
        path.lineTo(x - halfWidth, y + halfWidth);
        path.lineTo(x + halfWidth, y + halfWidth);
        path.lineTo(x, y - halfWidth);
        path.close();
        canvas.drawPath(path, paint);
    }
}
