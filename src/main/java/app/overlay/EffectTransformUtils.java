package app.overlay;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ixlevia.telmelix.data.cookies.CookieBundle;
import com.ixlevia.telmelix.data.cookies.SvgCookies;

/**
 * Geometry shared by the overlay, sticker, effect and poster layers.
 *
 * <p>A layer is placed by relative values: its left and top offsets are fractions of the view,
 * its natural size is a fraction of the view (relative width and height), and its scale, times the
 * cookie's diff, grows or shrinks that box about the box's centre. Example: offsets 0.3, relative
 * width 0.4 and scale 2 in a 1000 px view give a box from 100 to 900.
 */
public final class EffectTransformUtils {

    /** The smallest scale a gesture can reach while scale adjusting is on. */
    private static final float MIN_SCALE = 0.1f;
    /** Shadow sizes are kept from -50 (the default, no visible spread) to 50. */
    private static final int SHADOW_SIZE_MIN = -50;
    private static final int SHADOW_SIZE_MAX = 50;

    private EffectTransformUtils() {
    }

    /** The box of a layer from its offsets, scales and relative size, in a width x height view. */
    public static void computeLayerRect(float leftOffset, float topOffset, float scaleX, float scaleY,
                                        float relativeWidth, float relativeHeight, float width, float height, RectF out) {
        float boxWidth = relativeWidth * width;
        float boxHeight = relativeHeight * height;
        float centerX = leftOffset * width + boxWidth / 2f;
        float centerY = topOffset * height + boxHeight / 2f;
        float halfWidth = boxWidth * scaleX / 2f;
        float halfHeight = boxHeight * scaleY / 2f;
        out.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    /** The box of the layer that cookies place, with the given relative size. */
    public static RectF computeRect(SvgCookies cookies, int width, int height, float relativeWidth, float relativeHeight) {
        RectF rect = new RectF();
        computeLayerRect(cookies.getLeftOffset(), cookies.getTopOffset(),
                cookies.getScaleX() * cookies.getDiff(), cookies.getScaleY() * cookies.getDiff(),
                relativeWidth, relativeHeight, width, height, rect);
        return rect;
    }

    /** The box of an effect bundle (its cookies and relative size) in a width x height image. */
    public static void computeRect(CookieBundle bundle, int width, int height, RectF out) {
        out.set(computeRect(bundle.svgCookies, width, height, bundle.relativeWidth, bundle.relativeHeight));
    }

    /** The box of an overlay bundle (its svgCookies and relative size) in a width x height view. */
    public static void computeBounds(CookieBundle bundle, int width, int height, RectF out) {
        out.set(computeRect(bundle.svgCookies, width, height, bundle.relativeWidth, bundle.relativeHeight));
    }

    /**
     * Shrinks a relative size larger than the view, keeping its aspect, so the layer starts inside
     * the view; the callers centre it from the result.
     */
    public static void applyDefaults(CookieBundle bundle) {
        float largest = Math.max(bundle.relativeWidth, bundle.relativeHeight);
        if (largest > 1f) {
            bundle.relativeWidth /= largest;
            bundle.relativeHeight /= largest;
        }
    }

    /** The same fit as {@link #applyDefaults}. */
    public static void normalize(CookieBundle bundle) {
        applyDefaults(bundle);
    }

    /** A miniature's size ratios become the bundle's relative size, fitted as in applyDefaults. */
    public static void prepare(CookieBundle bundle) {
        bundle.relativeWidth = bundle.widthRatio;
        bundle.relativeHeight = bundle.heightRatio;
        applyDefaults(bundle);
    }

    /**
     * The rect of a texture image fitted inside the view (the whole image visible), then scaled
     * about the view's centre.
     */
    public static void computeFitRect(SvgCookies cookies, int imageWidth, int imageHeight, float scaleX, float scaleY,
                                      int viewWidth, int viewHeight, RectF out) {
        float fit = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        float halfWidth = imageWidth * fit * scaleX / 2f;
        float halfHeight = imageHeight * fit * scaleY / 2f;
        out.set(viewWidth / 2f - halfWidth, viewHeight / 2f - halfHeight, viewWidth / 2f + halfWidth, viewHeight / 2f + halfHeight);
    }

    /** Records the size of the box the cookies now fill, for the texture drawn inside it. */
    public static void fitToRect(SvgCookies cookies, RectF bounds) {
        cookies.setPreviewPictRectWidth(bounds.width());
        cookies.setPreviewPictRectHeight(bounds.height());
    }

    /**
     * The scale reached when a distance of initialDistance grows to distance, from baseScale. With
     * adjust on the scale stays at or above MIN_SCALE, so a layer cannot vanish.
     */
    public static float computeScale(float distance, float initialDistance, float baseScale, boolean adjust) {
        float scale = baseScale * distance / initialDistance;
        return adjust ? Math.max(scale, MIN_SCALE) : scale;
    }

    /** The mean side of a box, the length that shadow offsets are taken as a percentage of. */
    public static float computeScale(RectF bounds) {
        return (bounds.width() + bounds.height()) / 2f;
    }

    /**
     * The angle in degrees, from -180 to 180, that turns the line from (x2, y2) to (x1, y1) into
     * the line from (x4, y4) to (x3, y3).
     */
    public static float computeAngleDelta(float x1, float y1, float x2, float y2,
                                          float x3, float y3, float x4, float y4) {
        double before = Math.atan2(y1 - y2, x1 - x2);
        double after = Math.atan2(y3 - y4, x3 - x4);
        float delta = (float) Math.toDegrees(after - before);
        if (delta > 180f) {
            delta -= 360f;
        } else if (delta < -180f) {
            delta += 360f;
        }
        return delta;
    }

    /**
     * Side handles of a box turned by angle degrees about its centre: each is a handleWidth by
     * handleLength rect across the middle of its side, placed at the turned midpoint. The matrix is
     * reused as scratch.
     */
    public static void layoutSideHandles(RectF rect, float angle, Matrix matrix, float handleWidth, float handleLength,
                                         RectF left, RectF right, RectF top, RectF bottom) {
        matrix.reset();
        matrix.setRotate(angle, rect.centerX(), rect.centerY());
        float[] points = {
                rect.left, rect.centerY(),
                rect.right, rect.centerY(),
                rect.centerX(), rect.top,
                rect.centerX(), rect.bottom
        };
        matrix.mapPoints(points);
        placeHandle(left, points[0], points[1], handleWidth, handleLength);
        placeHandle(right, points[2], points[3], handleWidth, handleLength);
        placeHandle(top, points[4], points[5], handleLength, handleWidth);
        placeHandle(bottom, points[6], points[7], handleLength, handleWidth);
    }

    private static void placeHandle(RectF handle, float x, float y, float width, float height) {
        handle.set(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
    }

    /** Stored shadow size to the size bar, which shows the same -50..50 range. */
    public static float sizeToDisplay(int shadowSize) {
        return Math.max(SHADOW_SIZE_MIN, Math.min(SHADOW_SIZE_MAX, shadowSize));
    }

    /** Size bar value to the stored shadow size, kept within -50..50. */
    public static int displayToSize(int progress) {
        return Math.max(SHADOW_SIZE_MIN, Math.min(SHADOW_SIZE_MAX, progress));
    }

    /** Stored shadow size to the poster file's 0..100 scale, where 0 means no shadow. */
    public static int normalizeShadowSize(int shadowSize) {
        return displayToSize(shadowSize) - SHADOW_SIZE_MIN;
    }

    /** The poster file's 0..100 shadow size back to the stored size. */
    public static int denormalizeShadowSize(int normalSize) {
        return displayToSize(normalSize + SHADOW_SIZE_MIN);
    }
}
