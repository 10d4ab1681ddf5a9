package com.ixlevia.svgrender;

import com.larvalabs.svgandroid.SVG;

/**
 * One sticker placed in SvgImageView: where it comes from (a resource id or a file path), its
 * parsed picture, the cookies that place it and those of its last committed state, and its size
 * relative to the view.
 */
class SvgInfo {
    final int id;
    final int resId;
    final String path;

    SVG svg;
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
}
