/*
 * Replays manual correction strokes onto image pixels through native code. run walks the cookie's
 * history and draws each correction stroke as a brush mask on a transparent ARGB bitmap. It then
 * asks the native bridge to blend source into result pixels inside that stroke's bounding box, for
 * the stroke's operation and level. Merging entries copy the result back into the source, so later
 * strokes build on it. blendBrush offers a single native brush blend on bitmaps.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import com.ixlevia.colorsplash.components.ManualCorrectionCookie;
import com.ixlevia.colorsplash.components.ManualCorrectionPath;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.colorsplash.components.HistoryItem;

import java.util.Vector;

public class ManualCorrectionTask extends ImagePixelTask {
    private final NDKBridge nativeBridge;
    private ManualCorrectionCookie cookie;

    /**
     * Leaves pixels, listener and cookie unset, so such an instance only suits blendBrush, which
     * sizes its own result buffer from the bitmap.
     */
    public ManualCorrectionTask() {
        super(null, null, 0, 0);
        nativeBridge = new NDKBridge();
    }

    ManualCorrectionTask(int[] pixels, int width, int height, PixelTaskListener listener,
                         ManualCorrectionCookie cookie) {
        super(pixels, listener, width, height);
        this.cookie = cookie;
        nativeBridge = new NDKBridge();
    }

    public void blendBrush(Bitmap image, Bitmap source, int x0, int y0, int x1, int y1, int level, int brushShape,
                           int brushBlurLevel, int opacity) {
        if (resultPixels == null) {
            resultPixels = new int[image.getWidth() * image.getHeight()];
        }

        // RGB_565 bitmaps are passed over without any blend; every other config goes to the native
        // brush call, which writes into resultPixels.
        switch(image.getConfig()) {
            case RGB_565:
                break;
            default:
                nativeBridge.applyBrushRegion(image, source, x0, y0, x1, y1, level, brushShape,
                    resultPixels, brushBlurLevel, opacity);
        }
    }

    @Override
    public void run() {
        try {
            Vector history = cookie.getHistory();
            // The result starts as a full copy of the source, so pixels outside every stroke's box
            // keep their values.
            resultPixels = new int[sourcePixels.length];
            System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);

            Bitmap converted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            converted.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(converted);
            Path path = new Path();

            int size = history.size();

            int curOperation = 0;
            int curLevel = 0;

            for (int i = 0; i < size; i++) {
                ColorSplashPath entry = (ColorSplashPath) history.get(i);
                if (!(entry instanceof ManualCorrectionPath)) {
                    continue;
                }
                ManualCorrectionPath part = (ManualCorrectionPath) entry;

                int pathCount = part.path().size();
                if (pathCount == 0) {
                    continue;
                }

                // The mask is cleared only when the operation or level changes, so consecutive
                // strokes of the same kind add up on one mask.
                if (curOperation != part.getOperationId() || curLevel != part.getLevel()) {
                    converted.eraseColor(Color.TRANSPARENT);
                }

                curOperation = part.getOperationId();
                curLevel = part.getLevel();

                path.reset();

                // -1 marks an empty box; because start coordinates are clamped to at least 0, the
                // first spot always fills it.
                int maxX = -1;
                int minX = -1;
                int minY = -1;
                MCBrush brush = null;
                int maxY = -1;

                for (int j = 0; j < pathCount; j++) {
                    HistoryItem spot = (HistoryItem) ((ColorSplashPath)history.get(i)).path().get(j);
                    int radius = (int) (spot.getSpotWidth() * width);
                    int cx = (int) (spot.getX() * width);
                    int cy = (int) (spot.getY() * height);
                    // The brush is built once per stroke from its first spot, so the widths of
                    // later spots do not change its radius.
                    if (brush == null) {
                        brush = new MCBrush(radius, part.getBrushBlurLevel(), part.getBrushOpacity(),
                                part.getBrushShape() == 0 ? MCBrush.Shape.CIRCLE : MCBrush.Shape.SQUARE);
                    }

                    // Each spot's square extent is clamped to the image; e.g. width 800, x 0.5 and
                    // visible radius 30 give cx 400, startX 370 and endX 430.
                    int startX = Math.max(0, cx - brush.getVisibleRadius());
                    int startY = Math.max(0, cy - brush.getVisibleRadius());
                    int endX = Math.min(width, cx + brush.getVisibleRadius());
                    int endY = Math.min(height, cy + brush.getVisibleRadius());

                    if (minX < 0) {
                        minX = startX;
                        minY = startY;
                        maxX = endX;
                        maxY = endY;
                    } else {
                        if (startX < minX) {
                            minX = startX;
                        }
                        if (startY < minY) {
                            minY = startY;
                        }
                        if (endX > maxX) {
                            maxX = endX;
                        }
                        if (endY > maxY) {
                            maxY = endY;
                        }
                    }

                    // A one-spot stroke is drawn as a dot and the path stays empty after reset;
                    // longer strokes start the path at the first spot and join every spot with
                    // lines.
                    if (pathCount == 1) {
                        brush.drawDot(canvas, cx, cy);
                    } else {
                        // Update and draw the path
                        if (j == 0) {
                            path.moveTo(cx, cy);
                        }
                        // Add point to the Path
                        path.lineTo(cx, cy);
                    }
                }

                // Once the stroke is drawn, the mask region from minX, minY, sized maxX - minX by
                // maxY - minY, goes to native code with the current operation and level.
                canvas.drawPath(path, brush.getPathPaint());

                // Apply the native correction within the bounding box
                nativeBridge.applyBrushRegionARGB(sourcePixels, converted, resultPixels, curOperation, curLevel,
                        minX, minY,
                        width, height,
                        maxX - minX, maxY - minY, -1.0f);

                // Merging copies the result into sourcePixels and clears the mask so later strokes
                // blend on top of it; the last history entry skips this.
                if (part.isApplyMerge() && i < (size - 1)) {
                    converted.eraseColor(Color.TRANSPARENT);
                    System.arraycopy(resultPixels, 0, sourcePixels, 0, resultPixels.length);
                }
            }

            listener.onPixelsReady(resultPixels, width, height);
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(t);
            }
        }
    }
}
