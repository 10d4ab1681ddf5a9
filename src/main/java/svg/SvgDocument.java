package svg;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import app.brush.BrushLayer;
import app.brush.ShapeBrush;

import com.ixlevia.telmelix.data.cookies.SvgCookies;

/**
 * A parsed vector image (a sticker, mask, bubble or shape): its shapes as the layers of one
 * ShapeBrush, each layer keeping the paint of its element, and the view box they are drawn in.
 * The cookies of a sticker change how the brush draws (colour, opacity, border) without touching
 * the shapes; resetCookies brings the document's own look back.
 */
public class SvgDocument {
    private final ShapeBrush brush;
    private final RectF bounds;
    private final boolean animated;
    private final float rotation;

    SvgDocument(ShapeBrush brush, RectF bounds, boolean animated, float rotation) {
        this.brush = brush;
        this.bounds = bounds;
        this.animated = animated;
        this.rotation = rotation;
    }

    public ShapeBrush getBrush() {
        return brush;
    }

    /** The shapes drawn with the current cookies into the document's own size. */
    public Picture getPicture() {
        return brush.createPicture();
    }

    /** The shapes' outlines drawn in one colour, as a list thumbnail shows a path. */
    public Picture getPicture(int color) {
        return brush.createStrokePicture(color);
    }

    public boolean hasBounds() {
        return bounds != null && bounds.width() > 0 && bounds.height() > 0;
    }

    /** The view box the shapes were given in. */
    public RectF getBounds() {
        return bounds;
    }

    /** The angle, in degrees, by which the file's transforms turn its first shape. */
    public float getRotation() {
        return rotation;
    }

    /** True when the file holds animation elements. */
    public boolean isAnimated() {
        return animated;
    }

    /**
     * True when every filled shape has the same colour, so that a sticker may be recoloured as a
     * whole.
     */
    public boolean isSolid() {
        Integer color = null;
        for (BrushLayer layer : brush.getLayers()) {
            Paint paint = layer.getPaint();
            if (paint.getStyle() == Paint.Style.STROKE) {
                continue;
            }
            int rgb = paint.getColor() | 0xFF000000;
            if (color == null) {
                color = rgb;
            } else if (color != rgb) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every filled shape is black, so that a black single-colour sticker may take the
     * default sticker colour.
     */
    public boolean isBlackColor() {
        for (BrushLayer layer : brush.getLayers()) {
            Paint paint = layer.getPaint();
            if (paint.getStyle() != Paint.Style.STROKE && (paint.getColor() | 0xFF000000) != Color.BLACK) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new colour replaces the colours of all shapes; alpha, border and glow follow the cookies.
     * The glow is the brush's blurred halo around the shapes, its size relative to the document.
     */
    public void applyCookies(SvgCookies cookies) {
        boolean recolor = cookies.getNewColor() != 0;
        for (BrushLayer layer : brush.getLayers()) {
            layer.setKeepPaintColor(!recolor);
        }
        if (recolor) {
            brush.setColor2(cookies.getNewColor());
        }
        brush.setOpacity(cookies.getAlpha());
        brush.setOutline(cookies.getBorderColor(), cookies.getBorderSize());
        if (cookies.getGlowSize() > 0 && cookies.getGlowAlpha() > 0) {
            brush.setShadowColor(cookies.getGlowColor());
            brush.setShadowAlpha(cookies.getGlowAlpha());
            brush.setShadowRadius(cookies.getGlowSize());
        } else {
            brush.setShadowRadius(0);
        }
    }

    /** The shapes are drawn in their own colours again, opaque, without border or glow. */
    public void resetCookies(SvgCookies cookies) {
        for (BrushLayer layer : brush.getLayers()) {
            layer.setKeepPaintColor(true);
        }
        brush.setOpacity(0xFF);
        brush.setOutline(Color.TRANSPARENT, 0);
        brush.setShadowRadius(0);
    }

    /** Shapes drawn in oldColor are drawn in newColor from now on. */
    public void replaceColor(int oldColor, int newColor) {
        for (BrushLayer layer : brush.getLayers()) {
            Paint paint = layer.getPaint();
            if ((paint.getColor() | 0xFF000000) == (oldColor | 0xFF000000)) {
                int alpha = paint.getAlpha();
                paint.setColor(newColor);
                paint.setAlpha(alpha);
            }
        }
    }

    public void setBorder(int color, int width) {
        brush.setOutline(color, width);
    }

    public void setAlpha(int alpha) {
        brush.setOpacity(alpha);
    }

    public int getAlpha() {
        return brush.getOpacity();
    }

    /** All shapes are drawn in this colour from now on, keeping each shape's alpha. */
    public void setColor(int color) {
        for (BrushLayer layer : brush.getLayers()) {
            layer.setKeepPaintColor(false);
        }
        brush.setColor2(color);
    }

    /** The shapes drawn all in one colour at the given opacity; the document keeps both. */
    public Picture createPicture(int color, int opacity) {
        setColor(color);
        brush.setOpacity(opacity);
        return brush.createPicture();
    }

    public void setGlowAlpha(int alpha) {
        brush.setShadowAlpha(alpha);
    }

    /** The glow's size, relative to the document as in applyCookies. */
    public void setGlowSize(float size) {
        brush.setShadowRadius(size);
    }

    public void setGlowColor(int color) {
        brush.setShadowColor(color);
    }

    /** The shadow colour with its opacity as a fraction of 1. */
    public void setShadowColor(int color, float opacity) {
        brush.setShadowColor(color);
        brush.setShadowAlpha(Math.round(opacity * 255));
    }

    /** The shadow's blur radius, relative to a quarter of the shorter side of the document. */
    public void setShadowRadius(int radius) {
        brush.setShadowRadius(radius);
    }

    /** Moves the shadow by a fraction of the document's size, right and down. */
    public void setShadowOffset(float offset) {
        brush.offsetX = offset * brush.getWidth();
        brush.offsetY = offset * brush.getHeight();
    }

    public void setShadowOpacity(int opacity) {
        brush.setShadowAlpha(opacity);
    }
}
