package svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Masks kept as SVG files (in packs or in poster templates): loads them, and renders one into a
 * bitmap, stretched to the size asked for.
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
}
