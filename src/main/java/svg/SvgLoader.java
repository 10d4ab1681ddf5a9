package svg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import app.brush.BrushLayer;
import app.brush.PathShape2;
import app.brush.ShapeBrush;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging.Logger2;

/**
 * Reads SVG files into SvgDocuments: from a raw resource, a file path or a content uri. Shapes
 * (path, rect, circle, ellipse, line, polyline, polygon) become path layers of one ShapeBrush, in
 * document order, each with the fill or stroke paint it inherits through its groups; group and
 * shape transforms are applied to the paths. A file that can't be read or parsed gives null.
 */
public final class SvgLoader {

    private SvgLoader() {
    }

    public static SvgDocument load(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            return fromStream(in);
        } catch (Exception e) {
            Logger2.w(e, "svg resource %d can't be read", resId);
            return null;
        }
    }

    public static SvgDocument load(Resources resources, String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return fromStream(in);
        } catch (Exception e) {
            Logger2.w(e, "svg file %s can't be read", filePath);
            return null;
        }
    }

    /** The file path is tried first, then the uri, then the resource id (when above 0). */
    public static SvgDocument load(Context context, String filePath, Uri uri, int resId) {
        if (filePath != null && !filePath.isEmpty()) {
            return load(context.getResources(), filePath);
        }
        if (uri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return fromStream(in);
            } catch (Exception e) {
                Logger2.w(e, "svg %s can't be read", uri);
                return null;
            }
        }
        return resId > 0 ? load(context.getResources(), resId) : null;
    }

    public static SvgDocument fromStream(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            return new Reader(parser).read();
        } catch (Exception e) {
            Logger2.w(e, "svg can't be parsed");
            return null;
        }
    }

    /** The style a shape inherits from its groups: fill, stroke, opacity and transform. */
    private static final class Style {
        Integer fill = Color.BLACK;
        Integer stroke;
        float strokeWidth = 1f;
        float opacity = 1f;
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        final Matrix matrix = new Matrix();

        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            s.opacity = opacity;
            s.fillOpacity = fillOpacity;
            s.strokeOpacity = strokeOpacity;
            s.matrix.set(matrix);
            return s;
        }
    }

    private static final class Reader {
        private final XmlPullParser parser;
        private final ShapeBrush brush = new ShapeBrush();
        private final Deque<Style> styles = new ArrayDeque<>();
        private RectF viewBox;
        private float width;
        private float height;
        private boolean animated;
        private boolean hasShape;
        private float rotation;

        Reader(XmlPullParser parser) {
            this.parser = parser;
        }

        SvgDocument read() throws Exception {
            styles.push(new Style());
            int event = parser.getEventType();
            int skipDepth = -1;
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (skipDepth < 0) {
                        Style style = styles.peek().copy();
                        applyAttributes(style);
                        styles.push(style);
                        if ("defs".equals(tag) || "clipPath".equals(tag) || "mask".equals(tag) || "symbol".equals(tag)) {
                            // Definitions are drawn only where they are used, which this reader
                            // doesn't follow.
                            skipDepth = parser.getDepth();
                        } else if ("svg".equals(tag)) {
                            readSize();
                        } else if (tag.startsWith("animate")) {
                            animated = true;
                        } else {
                            Path path = shapePath(tag);
                            if (path != null) {
                                if (!hasShape) {
                                    // The turn of the first shape is the document's own angle.
                                    float[] m = new float[9];
                                    style.matrix.getValues(m);
                                    rotation = (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
                                    hasShape = true;
                                }
                                path.transform(style.matrix);
                                addLayers(path, style);
                            }
                        }
                    } else if (tag.startsWith("animate")) {
                        animated = true;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (skipDepth == parser.getDepth()) {
                        skipDepth = -1;
                        styles.pop();
                    } else if (skipDepth < 0) {
                        styles.pop();
                    }
                }
                event = parser.next();
            }
            if (viewBox == null && width > 0 && height > 0) {
                viewBox = new RectF(0, 0, width, height);
            } else if (viewBox == null) {
                // Without a size the document is as large as its shapes reach.
                viewBox = new RectF();
                RectF shape = new RectF();
                for (BrushLayer layer : brush.getLayers()) {
                    ((PathShape2) layer.getShape()).getPath().computeBounds(shape, true);
                    viewBox.union(shape);
                }
            }
            // Shapes are kept in view box units, moved so the view box starts at 0, 0.
            if (viewBox.left != 0 || viewBox.top != 0) {
                Matrix shift = new Matrix();
                shift.setTranslate(-viewBox.left, -viewBox.top);
                for (BrushLayer layer : brush.getLayers()) {
                    ((PathShape2) layer.getShape()).getPath().transform(shift);
                }
            }
            brush.setSize(Math.max(1, Math.round(viewBox.width())), Math.max(1, Math.round(viewBox.height())));
            // The shapes' scale to that size, which a PIP area (StickerView) reads as its base scale.
            brush.offsetX = brush.getWidth() / viewBox.width();
            brush.offsetY = brush.getHeight() / viewBox.height();
            brush.bounds = new RectF(0, 0, viewBox.width(), viewBox.height());
            return new SvgDocument(brush, viewBox, animated, rotation);
        }

        private void readSize() {
            width = length(parser.getAttributeValue(null, "width"), 0);
            height = length(parser.getAttributeValue(null, "height"), 0);
            String box = parser.getAttributeValue(null, "viewBox");
            if (box != null) {
                float[] v = numbers(box);
                if (v.length == 4) {
                    viewBox = new RectF(v[0], v[1], v[0] + v[2], v[1] + v[3]);
                }
            }
            if (viewBox != null && width == 0) {
                width = viewBox.width();
            }
            if (viewBox != null && height == 0) {
                height = viewBox.height();
            }
        }

        private void addLayers(Path path, Style style) {
            if (style.fill != null) {
                Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
                fill.setStyle(Paint.Style.FILL);
                fill.setColor(style.fill);
                fill.setAlpha(Math.round(255 * style.opacity * style.fillOpacity * Color.alpha(style.fill) / 255f));
                addLayer(path, fill);
            }
            if (style.stroke != null && style.strokeWidth > 0) {
                Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
                stroke.setStyle(Paint.Style.STROKE);
                stroke.setColor(style.stroke);
                stroke.setAlpha(Math.round(255 * style.opacity * style.strokeOpacity * Color.alpha(style.stroke) / 255f));
                stroke.setStrokeWidth(style.strokeWidth * style.matrix.mapRadius(1f));
                addLayer(path, stroke);
            }
        }

        private void addLayer(Path path, Paint paint) {
            brush.addLayer(new PathShape2(path), paint);
            brush.getLayers().get(brush.getLayers().size() - 1).setKeepPaintColor(true);
        }

        private Path shapePath(String tag) {
            Path path = new Path();
            switch (tag) {
                case "path": {
                    String d = attr("d");
                    return d == null ? null : PathParser.createPathFromPathData(d);
                }
                case "rect": {
                    float x = length(attr("x"), 0);
                    float y = length(attr("y"), 0);
                    float w = length(attr("width"), 0);
                    float h = length(attr("height"), 0);
                    float rx = length(attr("rx"), -1);
                    float ry = length(attr("ry"), -1);
                    if (rx < 0) {
                        rx = Math.max(ry, 0);
                    }
                    if (ry < 0) {
                        ry = rx;
                    }
                    path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
                    return path;
                }
                case "circle": {
                    path.addCircle(length(attr("cx"), 0), length(attr("cy"), 0), length(attr("r"), 0), Path.Direction.CW);
                    return path;
                }
                case "ellipse": {
                    float cx = length(attr("cx"), 0);
                    float cy = length(attr("cy"), 0);
                    float rx = length(attr("rx"), 0);
                    float ry = length(attr("ry"), 0);
                    path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                    return path;
                }
                case "line": {
                    path.moveTo(length(attr("x1"), 0), length(attr("y1"), 0));
                    path.lineTo(length(attr("x2"), 0), length(attr("y2"), 0));
                    return path;
                }
                case "polyline":
                case "polygon": {
                    float[] p = numbers(attr("points"));
                    for (int i = 0; i + 1 < p.length; i += 2) {
                        if (i == 0) {
                            path.moveTo(p[i], p[i + 1]);
                        } else {
                            path.lineTo(p[i], p[i + 1]);
                        }
                    }
                    if ("polygon".equals(tag)) {
                        path.close();
                    }
                    return path;
                }
                default:
                    return null;
            }
        }

        private String attr(String name) {
            return parser.getAttributeValue(null, name);
        }

        /** Presentation attributes first, then the style attribute, which overrides them. */
        private void applyAttributes(Style style) {
            Map<String, String> values = new HashMap<>();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            String css = values.get("style");
            if (css != null) {
                for (String declaration : css.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon > 0) {
                        values.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                    }
                }
            }
            if (values.containsKey("fill")) {
                style.fill = color(values.get("fill"), style.fill);
            }
            if (values.containsKey("stroke")) {
                style.stroke = color(values.get("stroke"), style.stroke);
            }
            if (values.containsKey("stroke-width")) {
                style.strokeWidth = length(values.get("stroke-width"), style.strokeWidth);
            }
            if (values.containsKey("opacity")) {
                style.opacity *= length(values.get("opacity"), 1f);
            }
            if (values.containsKey("fill-opacity")) {
                style.fillOpacity = length(values.get("fill-opacity"), 1f);
            }
            if (values.containsKey("stroke-opacity")) {
                style.strokeOpacity = length(values.get("stroke-opacity"), 1f);
            }
            if (values.containsKey("transform")) {
                style.matrix.preConcat(transform(values.get("transform")));
            }
        }
    }

    /** none gives null; #rgb, #rrggbb, rgb(r, g, b) and the colour names Android knows are read. */
    static Integer color(String value, Integer inherited) {
        String v = value.trim().toLowerCase(Locale.US);
        if (v.equals("none") || v.equals("transparent")) {
            return null;
        }
        if (v.equals("inherit") || v.equals("currentcolor") || v.startsWith("url(")) {
            return inherited;
        }
        try {
            if (v.startsWith("#") && v.length() == 4) {
                return Color.parseColor("#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3));
            }
            if (v.startsWith("rgb(")) {
                float[] c = numbers(v.substring(4, v.length() - 1).replace("%", ""));
                float k = v.contains("%") ? 2.55f : 1f;
                return Color.rgb(Math.round(c[0] * k), Math.round(c[1] * k), Math.round(c[2] * k));
            }
            return Color.parseColor(v);
        } catch (RuntimeException e) {
            return inherited;
        }
    }

    /** translate, scale, rotate, skewX, skewY and matrix, applied from left to right. */
    static Matrix transform(String value) {
        Matrix result = new Matrix();
        int i = 0;
        while (i < value.length()) {
            int open = value.indexOf('(', i);
            int close = value.indexOf(')', open + 1);
            if (open < 0 || close < 0) {
                break;
            }
            String name = value.substring(i, open).replace(",", " ").trim();
            float[] a = numbers(value.substring(open + 1, close));
            Matrix m = new Matrix();
            if (name.equals("translate") && a.length > 0) {
                m.setTranslate(a[0], a.length > 1 ? a[1] : 0);
            } else if (name.equals("scale") && a.length > 0) {
                m.setScale(a[0], a.length > 1 ? a[1] : a[0]);
            } else if (name.equals("rotate") && a.length > 0) {
                m.setRotate(a[0], a.length > 2 ? a[1] : 0, a.length > 2 ? a[2] : 0);
            } else if (name.equals("skewX") && a.length > 0) {
                m.setSkew((float) Math.tan(Math.toRadians(a[0])), 0);
            } else if (name.equals("skewY") && a.length > 0) {
                m.setSkew(0, (float) Math.tan(Math.toRadians(a[0])));
            } else if (name.equals("matrix") && a.length == 6) {
                m.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
            }
            result.preConcat(m);
            i = close + 1;
        }
        return result;
    }

    /** A number with an optional unit (px, pt, %): the number alone is taken. */
    static float length(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        float[] v = numbers(value.replaceAll("[a-zA-Z%]+", " "));
        return v.length > 0 ? v[0] : fallback;
    }

    static float[] numbers(String value) {
        if (value == null) {
            return new float[0];
        }
        String[] parts = value.trim().replaceAll("(?<=[0-9.])-", " -").split("[\\s,]+");
        float[] out = new float[parts.length];
        int n = 0;
        for (String part : parts) {
            if (!part.isEmpty()) {
                try {
                    out[n] = Float.parseFloat(part);
                    n++;
                } catch (NumberFormatException e) {
                    // a stray word between numbers is left out
                }
            }
        }
        float[] result = new float[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }
}
