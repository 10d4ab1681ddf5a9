package com.ixlevia.svgrender;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ixlevia.telmelix.data.cookies.SvgCookies;

import svg.SvgDocument;

/**
 * One sticker placed in SvgImageView: where it comes from (a resource id or a file path), its
 * parsed picture, the cookies that place it and those of its last committed state, and its size
 * relative to the view. Its static part holds the frame of the sticker being hit-tested: a
 * rectangle turned by an angle about a center, whose corners the view's handles follow.
 */
class SvgInfo {
    final int id;
    final int resId;
    final String path;

    SvgDocument svg;
    SvgCookies cookies;
    SvgCookies lastCookies;

    float relativeWidth;
    float relativeHeight;
    float pictureScaleX;
    float pictureScaleY;

    SvgInfo(int id, int resId) {
        this.id = id;
        this.resId = resId;
        this.path = null;
    }

    SvgInfo(int id, String path) {
        this.id = id;
        this.resId = 0;
        this.path = path;
    }

    private static final RectF frame = new RectF();
    private static float centerX;
    private static float centerY;
    private static float rotation;

    static void setRect(RectF rect) {
        frame.set(rect);
    }

    static void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    static void setRotation(float degrees) {
        rotation = degrees;
    }

    /**
     * The frame's corners turned about the center: left-top, right-top, right-bottom, left-bottom,
     * as x, y pairs.
     */
    static float[] getRotatedPoints() {
        float[] points = {frame.left, frame.top, frame.right, frame.top, frame.right, frame.bottom, frame.left, frame.bottom};
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, centerX, centerY);
        matrix.mapPoints(points);
        return points;
    }
}
