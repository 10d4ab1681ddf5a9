/*
 * Turns gradient stops and an angle in degrees into an Android LinearGradient, and from it a
 * drawable or bitmap. createGradientShader does the geometry; createDrawable wraps it in a
 * ShaderFactory so the shader is rebuilt for whatever size the drawable is given. renderToBitmap
 * draws that drawable across a whole canvas, and renderSafe and render supply the GradientInfo
 * angle and turn any exception into a logged null.
 */
package app.gradient2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.StaticLayout;

import com.ixlevia.telmelix.utils.BitmapUtils;

import logging.Logger2;

/**
 * Renders gradients into bitmaps, drawables and shaders.
 */
public class GradientRenderer {
    /**
     * Alternative to {@link Math#cos(double)} which converts to radians from degrees.
     */
    private static double cosDeg(double x) {
        return Math.cos(Math.toRadians(x));
    }

    public static Bitmap renderToBitmap(final int width, final int height, final double angle, GradientInfo gradientInfo, Bitmap srcBitmap) {
        Bitmap bitmap;
        final Drawable drawable = createDrawable(angle, gradientInfo.getColors());

        // A source bitmap of exactly the requested size is drawn over, using the bitmap that
        // BitmapUtils.copyBitmapViaFile returns; any other size, or null, gets a newly allocated
        // ARGB_8888 bitmap.
        if (srcBitmap != null && srcBitmap.getWidth() == width && srcBitmap.getHeight() == height) {
            bitmap = BitmapUtils.copyBitmapViaFile(srcBitmap);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        final Canvas temp = new Canvas(bitmap);
        // Setting bounds makes the ShaderFactory's resize run with this size, so the gradient
        // spans the whole bitmap.
        drawable.setBounds(0, 0, temp.getWidth(), temp.getHeight());
        drawable.draw(temp);
        return bitmap;
    }

    public static Bitmap render(int width, int height, GradientInfo gradientInfo) {
        return renderSafe(width, height, gradientInfo, null);
    }

    public static Bitmap renderSafe(int width, int height, GradientInfo gradientInfo, Bitmap srcBitmap) {
        try {
            double angle = gradientInfo.getDefaultAngle();
            return renderToBitmap(width, height, angle, gradientInfo, srcBitmap);
        } catch (Exception e) {
            // Any failure, such as a zero width or height or fewer than two stops, is logged and
            // reported as a null bitmap.
            Logger2.e(e);
        }
        return null;
    }

    public static Drawable createDrawable(final double angle, final GradientStop... stops) {
        final ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Called with the drawable's new bounds size, so the start and end points always
                // match the current rectangle.
                return createGradientShader(width, height, angle, stops);
            }
        };

        final PaintDrawable paint = new PaintDrawable();
        paint.setDither(true);
        paint.setShape(new RectShape());
        paint.setShaderFactory(sf);

        return paint;
    }

    public static Shader createGradientShader(int width, int height, double defaultAngle, final GradientStop[] colors) {

        // Reduces the angle to [0, 360): in Java -30 % 360 is -30, which the next line shifts to
        // 330, and 720 becomes 0.
        double angle = defaultAngle % 360;

        angle = (angle < 0) ? angle + 360 : angle;

        double x0 = 0, y0 = 0, x1 = 0, y1 = 0;

        // Diagonal and its angle are computed in float precision
        double diagonal = Math.sqrt((float) width * width + (float) height * height);

        // Angle of the diagonal above the bottom edge, 45 for a 100x100 box. A zero width makes
        // the division give Infinity, hence 90, or NaN when height is also 0.
        double diagAngle = Math.toDegrees(Math.atan((float) height / width));

        int[] colors_ = new int[colors.length];
        float[] stops = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors_[i] = colors[i].getColor();
            stops[i] = colors[i].getThreshold();
        }

        // The start point is a corner of the rectangle picked by the angle's quadrant
        if (angle <= 90.0) {
            // Trace for 100x100 at angle 0: diagonal 141.42, len = 141.42 * sin(45) = 100, so the
            // gradient runs from (0,100) to (100,100), left to right. At 90, len is -100 and it
            // runs from (0,100) to (0,0), bottom to top.
            double len = (diagonal * sinDeg(diagAngle - angle));
            y0 = height;
            x1 = width + sinDeg(angle) * len;
            y1 = len * cosDeg(angle);
        } else if ((angle > 90) && (angle <= 180)) {
            // At 180 on 100x100, len is -100, giving a gradient from (100,100) to (0,100), right
            // to left.
            double len = (diagonal * Math.sin(Math.toRadians(180.0 - diagAngle - angle)));
            x0 = width;
            y0 = height;
            x1 = len * cosDeg(angle -90);
            y1 = -len * sinDeg(angle -90);
        } else if ((angle > 180) && (angle <= 270)) {
            double len = (diagonal * Math.sin(Math.toRadians(diagAngle - angle - 180.0)));
            x0 = width;
            x1 = -len * sinDeg(angle -180);
            y1 = height - len * cosDeg(angle -180);
        } else {
            double len = (diagonal * Math.sin(Math.toRadians(360.0 - diagAngle - angle)));
            x1 = width - len * cosDeg(angle - 270);
            y1 = height + len * sinDeg(angle -270);
        }

        // LinearGradient needs at least two colors and position and color arrays of equal length;
        // REPEAT restarts the stops beyond the end point.
        LinearGradient shader = new LinearGradient((float) x0, (float) y0, (float) x1, (float) y1, colors_, stops, Shader.TileMode.REPEAT);
        return shader;
    }

    public static Shader createLayoutShader(StaticLayout sl, double defaultAngle, final GradientStop[] colors) {

        // Sizes the gradient to the layout's box, so text drawn from that layout spans one full
        // ramp.
        return createGradientShader(sl.getWidth(), sl.getHeight(), defaultAngle, colors);
    }


    private static double sinDeg(double x) {
        return Math.sin(Math.toRadians(x));
    }
}
