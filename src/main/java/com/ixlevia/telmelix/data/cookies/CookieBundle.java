package com.ixlevia.telmelix.data.cookies;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.ixlevia.telmelix.data.CompositeId;

import java.util.ArrayList;
import java.util.List;

import svg.SvgDocument;

/**
 * One layer on the photo as the overlay, sticker and smart-effect views hold it: where it came from
 * (id, file, uri, resource), how it is placed (svgCookies, its relative size), and what is drawn (the
 * bitmap layers of an image sticker or effect, or the vector document of an SVG sticker).
 */
public class CookieBundle {

    /** One bitmap of the bundle, drawn with its blend mode (none draws it plainly). */
    public static class Layer {
        public final String key;
        public Bitmap bitmap;
        public final PorterDuff.Mode mode;
        public final Xfermode xfermode;

        public Layer(String key, Bitmap bitmap, PorterDuff.Mode mode) {
            this.key = key;
            this.bitmap = bitmap;
            this.mode = mode;
            this.xfermode = mode != null ? new PorterDuffXfermode(mode) : null;
        }

        public Layer(Bitmap bitmap, PorterDuff.Mode mode) {
            this("", bitmap, mode);
        }
    }

    public int id;
    public int resId;
    public String filePath;
    public String uri;
    public CompositeId compositeId;

    /** The placement the user edits. */
    public SvgCookies svgCookies;
    /** The placement when a gesture began; moves and scales are computed against it. */
    public SvgCookies previewCookies;
    public SvgCookies outlineCookies;

    /** The layer's size as a fraction of the image, before its scale. */
    public float relativeWidth;
    public float relativeHeight;
    /** A miniature's width and height ratios, taken as the relative size by EffectTransformUtils.prepare. */
    public float widthRatio;
    public float heightRatio;
    /** The vector picture's size over its drawn bounds. */
    public float pictureScaleX = 1f;
    public float pictureScaleY = 1f;
    /** Where the image lies in the view that holds the bundle. */
    public int offsetX;
    public int offsetY;
    /** The size of the image a texture is fitted to. */
    public int imageWidth;
    public int imageHeight;

    public SvgDocument svgDocument;
    /** True once the vector has its style applied. */
    public boolean loaded;

    private final List<Layer> layers = new ArrayList<>();

    public CookieBundle(int id, String filePath, String uri) {
        this.id = id;
        this.filePath = filePath;
        this.uri = uri;
        compositeId = new CompositeId(id);
        svgCookies = new SvgCookies(id);
        outlineCookies = new SvgCookies(id);
    }

    public CookieBundle(int id, int resId) {
        this.id = id;
        this.resId = resId;
        svgCookies = new SvgCookies(id);
        outlineCookies = new SvgCookies(id);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public Layer getLayer(int index) {
        return index >= 0 && index < layers.size() ? layers.get(index) : null;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public Bitmap getBitmap(int index) {
        Layer layer = getLayer(index);
        return layer != null ? layer.bitmap : null;
    }
}
