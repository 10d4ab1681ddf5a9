/*
 * Replays recorded paint strokes onto a copy of the image and writes the result back into the
 * source pixel array. Stroke points are stored as fractions of the image size and are multiplied
 * by width and height before drawing. renderPaths draws every path in order onto one bitmap seeded
 * with sourcePixels. A path with no stamp bitmap is drawn as brush strokes, with optional
 * multicolor and spray; a path with a stamp bitmap is drawn as repeated stamps, either evenly
 * spaced or randomly scattered. run draws any figures first, then the paths, composites the result
 * over the source and reports it through the listener.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixlevia.telmelix.data.BaseBrush;
import com.ixlevia.telmelix.data.PaintCookies;
import com.ixlevia.telmelix.data.PaintPath;
import com.ixlevia.telmelix.data.PlainBrush;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.visual.components.DrawView;

import java.util.ArrayList;
import java.util.Random;

public class PaintRenderAlgorithm extends ImagePixelTask {
    /**
     * Holds the recorded paths and optional figures; it is only read, by renderPaths and run.
     */
    private final PaintCookies cookies;

    public PaintRenderAlgorithm(PixelTaskListener onPixelsReadyListener, int[] pixels, PaintCookies cookies, int width, int height) {
        super(pixels, onPixelsReadyListener, width, height);
        this.cookies = cookies;
    }

    /**
     * Turns a fraction of the image width into pixels, so the spray blur radius grows with the
     * image; for example, width 1000 and spray coefficient 0.02 give a 20 px blur.
     */
    private float scale(float scale) {
        return width * scale;
    }

    /**
     * Returns a new ARGB_8888 bitmap that the caller owns and must free, as run does. Later paths
     * draw over earlier ones because all of them share one canvas.
     */
    public Bitmap renderPaths() {
        Bitmap paint = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Seeding with the source pixels lets brush strokes blend over the real image and gives
        // the erase step something to restore.
        paint.setPixels(sourcePixels, 0, width, 0, 0, width, height);

        paint.setHasAlpha(true);

        Canvas drawCanvas = new Canvas(paint);
        for(PaintPath path : cookies.getArrayListPaintPath()) {
            BaseBrush baseBrush = DrawView.createBrush(path, width, height);

            // The loops below cover every brush the list holds after applyMulticolor, and each
            // brush's list index is passed to addPoint.
            ArrayList<BaseBrush> baseBrushes =  new ArrayList<>();
            baseBrushes.add(0, baseBrush);

            if (path.getRoundBrshBitmapOriginal() == null) {
                if (path.isMultiColorBrush()) {
                    DrawView.applyMulticolor(baseBrushes, true, baseBrushes.get(0).getBrushSize());
                }

                for(BaseBrush brush : baseBrushes) {
                    // The first stored point opens each brush; for example, x 0.5 on an 800 px
                    // wide image starts at 400. An empty point list throws here, and run catches
                    // that and reports it as an error.
                    brush.startPath(path.getArrayListFloatX().get(0) * width, path.getArrayListFloatY().get(0) * height);
                    if (path.isIfSprayEffectOn()) {
                        brush.setMaskFilter(new BlurMaskFilter(scale(path.getSprayCoef()), BlurMaskFilter.Blur.NORMAL));
                        brush.setSprayEnabled(true);
                    }
                }

                // Each step adds the segment from the previous point to the current one, so a path
                // with n points gives n-1 segments per brush.
                for (int i = 1; i < path.getArrayListFloatX().size(); i++){
                    for(int j = 0; j < baseBrushes.size(); j++) {
                        baseBrushes.get(j).addPoint(
                                path.getArrayListFloatX().get(i) * width,
                                path.getArrayListFloatY().get(i) * height,
                                path.getArrayListFloatX().get(i - 1) * width,
                                path.getArrayListFloatY().get(i - 1) * height,
                                j
                        );
                    }
                }
                for (int i = 0; i < baseBrushes.size(); i++) {
                    baseBrushes.get(i).draw(drawCanvas);
                }
                // The second multicolor call, with false, runs only once the strokes have been
                // drawn and only when there is more than one brush.
                if (baseBrushes.size() > 1) {
                    DrawView.applyMulticolor(baseBrushes, false, baseBrushes.get(0).getBrushSize());
                }
            }

            if (path.getRoundBrshBitmapOriginal() != null) {
                // The stamp is scaled to a square of the brush size, truncated to int; a brush
                // size below 1 gives 0, which createScaledBitmap rejects with an exception.
                Bitmap stemple = Bitmap.createScaledBitmap(path.getRoundBrshBitmapOriginal(), (int) baseBrushes.get(0).getBrushSize(), (int) baseBrushes.get(0).getBrushSize(), false);
                if (!path.isUnevenStep()) {
                    for (int i = 1; i < path.getArrayListFloatX().size(); i++) {
                        float x1 = path.getArrayListFloatX().get(i) * width;
                        float x2 = path.getArrayListFloatX().get(i - 1) * width;
                        float y1 = path.getArrayListFloatY().get(i) * height;
                        float y2 = path.getArrayListFloatY().get(i - 1) * height;
                        drawCanvas.drawBitmap(stemple, x1 - stemple.getWidth() / 2f, y1 - stemple.getHeight() / 2f, baseBrushes.get(0).getPaint());
                        float diffx = Math.abs(x1 - x2);
                        float diffy = Math.abs(y1 - y2);
                        // Points closer than one pixel on both axes get only the stamp at the
                        // current point.
                        if (diffx >= 1 || diffy >= 1) {
                            float d = 3;
                            // Fill stamps are spaced along the axis with the larger movement; when
                            // diffx equals diffy, neither branch runs and no fill stamps are
                            // drawn.
                            if (diffx > diffy) {
                                // d sets how many parts the segment is split into. A stamp at
                                // least as wide as the gap gives 3 parts; a stamp 10 px or wider
                                // gives a spacing of a quarter stamp, so width 20 and diffx 100
                                // give floor(100/5) = 20; smaller stamps give one part per pixel.
                                if (stemple.getWidth() >= diffx) {
                                    d = 3f;
                                } else if (stemple.getWidth() >= 10) {
                                    d = (float) Math.floor(diffx / (stemple.getWidth() / 4f));
                                } else {
                                    d = (float) Math.floor(diffx);
                                }
                                for (int k = 1; k < d; k++) {
                                    // a equals d/(d-k), so x works out to (x1*(d-k) + x2*k)/d, the
                                    // point k/d of the way from the current point back toward the
                                    // previous one; with d = 3 and k = 1 that is (2*x1 + x2)/3.
                                    float a = (float) k / (d - k) + 1;
                                    float x = (x1 + x2 * k / (d - k)) / a;
                                    float y = (y1 + y2 * k / (d - k)) / a;
                                    drawCanvas.drawBitmap(stemple, x - stemple.getWidth() / 2f, y - stemple.getHeight() / 2f, baseBrushes.get(0).getPaint());
                                }
                            }
                            if (diffx < diffy) {
                                if (stemple.getHeight() >= diffy) {
                                    d = 3f;
                                } else if (stemple.getHeight() >= 10) {
                                    d = (float) Math.floor(diffy / (stemple.getHeight() / 4f));
                                } else {
                                    d = (float) Math.floor(diffy);
                                }
                                for (int k = 1; k < d; k++) {
                                    float a = (float) k / (d - k) + 1;
                                    float x = (x1 + x2 * k / (d - k)) / a;
                                    float y = (y1 + y2 * k / (d - k)) / a;
                                    drawCanvas.drawBitmap(stemple, x - stemple.getWidth() / 2f, y - stemple.getHeight() / 2f, baseBrushes.get(0).getPaint());
                                }
                            }
                        }
                    }
                }

                // Here (x1, y1) is an anchor that moves only when stamps are drawn. A stamp pair
                // is placed at the new point and at the midpoint once either axis has moved 1.5
                // stamp sizes from the anchor, so short moves build up until they cross that
                // distance.
                if (path.isUnevenStep()) {
                    float x1 = path.getArrayListFloatX().get(0) * width;
                    float x2;
                    float y1 = path.getArrayListFloatY().get(0) * height;
                    float y2;
                    for (int i = 1; i < path.getArrayListFloatX().size(); i++) {
                        x2 = path.getArrayListFloatX().get(i) * width;
                        y2 = path.getArrayListFloatY().get(i) * height;
                        float diffx = Math.abs(x1 - x2);
                        float diffy = Math.abs(y1 - y2);
                        if (diffx >= stemple.getWidth() * 1.5 || diffy >= stemple.getHeight() * 1.5) {
                            Matrix matrix = new Matrix();
                            Random r = new Random();
                            // nextInt(7) gives 0 to 6, so the scale runs from 0.3 to 0.9 in steps
                            // of 0.1.
                            float scale = (r.nextInt(7) + 3) / 10f;
                            // The translate puts the stamp's centre on the point, and the rotation
                            // and scale that follow both pivot on that same point, so the stamp
                            // turns and shrinks in place.
                            matrix.setTranslate(x2 - stemple.getWidth() / 2f, y2 - stemple.getHeight() / 2f);
                            matrix.postRotate(r.nextInt(360), x2, y2);
                            matrix.postScale(scale, scale, x2, y2);
                            drawCanvas.drawBitmap(stemple, matrix, baseBrushes.get(0).getPaint());
                            matrix.reset();
                            scale = (r.nextInt(7) + 3) / 10f;
                            matrix.setTranslate((x1 + x2) / 2f - stemple.getWidth() / 2f, (y1 + y2) / 2f - stemple.getHeight() / 2f);
                            matrix.postRotate(r.nextInt(360), (x1 + x2) / 2f, (y1 + y2) / 2f);
                            matrix.postScale(scale, scale, (x1 + x2) / 2f, (y1 + y2) / 2f);
                            drawCanvas.drawBitmap(stemple, matrix, baseBrushes.get(0).getPaint());


                            x1 = path.getArrayListFloatX().get(i) * width;
                            y1 = path.getArrayListFloatY().get(i) * height;
                        }
                    }
                }
            }

            if (baseBrush instanceof PlainBrush) {
                PlainBrush brush = (PlainBrush) baseBrush;
                // Erasing is applied after the path has been drawn, so it affects the whole
                // painted layer built up so far.
                if (brush.isEraseMode()) {
                    // Put the original pixels back underneath the painted layer
                    Bitmap source = paint.copy(Bitmap.Config.ARGB_8888, false);

                    paint.setPixels(sourcePixels, 0, width, 0, 0, width, height);
                    Bitmap original = paint.copy(Bitmap.Config.ARGB_8888, false);
                    drawCanvas.drawBitmap(original, 0, 0, null);
                    drawCanvas.drawBitmap(source, 0, 0, null);
                    original.recycle();
                }
            }
        }
        // The bitmap already holds the source pixels underneath the strokes.
        return paint;
    }

    @Override
    public void run() {
        try {
            // The figure task gets the same sourcePixels array and the listener and finishes on
            // this thread before the paths are rendered.
            if (cookies.getFigures() != null) {
                ImagePixelTask figuresRenderer = new FigureAlgorithm(sourcePixels, width, height,
                        cookies.getFigures(), listener);
                figuresRenderer.run();
            }

            Bitmap paint = renderPaths();
            Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            source.setPixels(sourcePixels, 0, width, 0, 0, width, height);

            Canvas drawCanvas = new Canvas(source);
            drawCanvas.drawBitmap(paint, 0, 0, null);

            // The result is copied back into sourcePixels in place, so onPixelsReady hands back
            // the same array the task was built with.
            source.getPixels(sourcePixels, 0, width, 0, 0, width, height);

            HackBitmapFactory.free(source);
            HackBitmapFactory.free(paint);
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        if (listener != null) {
            listener.onPixelsReady(sourcePixels, width, height);
        }
    }
}
