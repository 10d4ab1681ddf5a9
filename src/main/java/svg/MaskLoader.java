package svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import app.brush.BrushLayer;
import app.brush.PathShape2;

/**
 * Masks kept as SVG files (in packs or in poster templates): loads them, renders one into a
 * bitmap or gives its outline as one path, stretched to the size asked for.
 */
public final class MaskLoader {

    private MaskLoader() {
    }

    public static SvgDocument load(Context context, String path) {
        return SvgLoader.load(context.getResources(), path);
    }

    /** Draws the mask over the bitmap's top-left width x height; nothing when it can't be read. */
    public static void renderSvg(Context context, String path, Bitmap bitmap, int width, int height) {
        SvgDocument document = load(context, path);
        if (document != null) {
            new Canvas(bitmap).drawPicture(document.getPicture(), new RectF(0, 0, width, height));
        }
    }

    /** The angle, in degrees, by which the mask's shapes are turned in its file. */
    public static float getRotationAngle(SvgDocument document) {
        return document.getRotation();
    }

    /** The outline of all the mask's shapes, stretched from its view box to width x height. */
    public static Path createPath(SvgDocument document, int width, int height) {
        return createPath(document, width, height, 1f, 1f);
    }

    /**
     * The outline of all the mask's shapes, stretched to the given fractions of width x height.
     */
    public static Path createPath(SvgDocument document, int width, int height, float maskWidth, float maskHeight) {
        Path result = new Path();
        Path last = null;
        for (BrushLayer layer : document.getBrush().getLayers()) {
            Path path = ((PathShape2) layer.getShape()).getPath();
            // A filled and stroked shape stands as two layers over one path.
            if (path != last) {
                result.addPath(path);
                last = path;
            }
        }
        RectF bounds = document.getBounds();
        if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(width * maskWidth / bounds.width(), height * maskHeight / bounds.height());
            result.transform(matrix);
        }
        return result;
    }
}
