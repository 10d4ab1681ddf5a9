/*
 * Shows red, green and blue histograms of an image as filled curves on a translucent dark panel,
 * with a frame and dashed lines at each third of the width. setBitmap and setPixels hand the data
 * to a single-thread executor, where a task counts channel values and copies the counts into the
 * three 256-entry arrays before posting a redraw; onDraw only reads those arrays. The executor is
 * shut down on detach and replaced on the next attach, and setChannel picks which curves are
 * drawn.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.telmelix.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HistogramView extends View {

    /**
     * One count per channel value 0..255, written by the background tasks and read by onDraw.
     */
    private final int[] redHistogram = new int[256];
    private final int[] greenHistogram = new int[256];
    private final int[] blueHistogram = new int[256];

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Single-thread, so queued histogram tasks run one after another in submission order, and the
     * last to finish decides the shown counts.
     */
    private ExecutorService executor;

    /**
     * Kept apart so a new bitmap cancels only the previous bitmap task and new pixels only the
     * previous pixels task.
     */
    private Future<?> pixelsTask;
    private Future<?> bitmapTask;

    private boolean visible = true;
    // 1 - all channels, 2 - red, 3 - green, 4 - blue
    private int channel = 1;

    private int frameStrokeWidth;
    private int curveStrokeWidth;
    private PathEffect dashEffect;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        executor = Executors.newSingleThreadExecutor();
        initDimensions();
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        executor = Executors.newSingleThreadExecutor();
        initDimensions();
    }

    private void initDimensions() {
        frameStrokeWidth = getResources().getDimensionPixelSize(R.dimen.histogram_frame_stroke);
        curveStrokeWidth = getResources().getDimensionPixelSize(R.dimen.histogram_stroke);
        // Equal dash and gap lengths give the even dashed pattern of the third lines.
        float dashSize = getResources().getDimensionPixelSize(R.dimen.dash_size);
        dashEffect = new DashPathEffect(new float[]{dashSize, dashSize}, 0);
    }

    public boolean isVisible() {
        return visible;
    }

    public void toggleVisibility() {
        visible = !visible;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces an executor shut down by an earlier detach, so a view attached again can
        // compute histograms.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After shutdownNow the executor takes no new tasks; onAttachedToWindow makes a new one.
        executor.shutdownNow();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!visible) {
            return;
        }
        float w = getWidth();
        float h = getHeight();

        // Alpha 100 of 255 darkens what lies behind the panel without hiding it.
        canvas.drawARGB(100, 0, 0, 0);

        // reset clears the path effect and transfer mode left by the previous draw before the
        // frame is drawn.
        paint.reset();
        paint.setARGB(255, 200, 200, 200);
        paint.setStrokeWidth(frameStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(0, 0, w, h, paint);
        paint.setStrokeWidth(curveStrokeWidth);
        paint.setPathEffect(dashEffect);

        float wThird = w / 3;

        canvas.drawLine(wThird, 0, wThird, h, paint);

        wThird += wThird;
        canvas.drawLine(wThird, 0, wThird, h, paint);

        paint.setPathEffect(null);

        // A channel outside 1 to 4 matches no case, so only the panel, frame and third lines
        // appear.
        switch (channel) {
            case 2:
                drawHistogram(canvas, redHistogram, Color.RED, w, h);
                break;

            case 3:
                drawHistogram(canvas, greenHistogram, Color.GREEN, w, h);
                break;

            case 4:
                drawHistogram(canvas, blueHistogram, Color.BLUE, w, h);
                break;

            case 1:
                drawHistogram(canvas, redHistogram, Color.RED, w, h);
                drawHistogram(canvas, greenHistogram, Color.GREEN, w, h);
                drawHistogram(canvas, blueHistogram, Color.BLUE, w, h);
                break;
        }
    }

    private void drawHistogram(Canvas canvas, int[] histogram, int color, float w, float h) {
        int max = 0;
        for (int n : histogram) {
            if (n > max) {
                max = n;
            }
        }
        // With 256 bins and a width of 512 each bin gets 2 px; with height 100 and a peak count of
        // 50, each count adds 2 px, so the tallest bin reaches the full height.
        float bitWidth = w / histogram.length;
        float bitFactor = h / max;

        float prevX = 0;
        float prevH = 0;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(curveStrokeWidth);
        // SCREEN blending lightens the areas where the three channel fills overlap when all
        // channels are drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        path.reset();
        path.moveTo(0, h);

        boolean started = false;
        for (int i = 0; i < histogram.length; i++) {
            float currX = i * bitWidth + 0;
            float currH = histogram[i] * bitFactor;
            // Empty bins add no point, so the outline runs straight across them.
            if (currH != 0) {
                // A non-empty bin is plotted at the average of its own and the previous plotted
                // height, which smooths the curve; heights 40 then 60 put the point 50 px above
                // the bottom.
                float d = h - (prevH + currH) / 2;
                // Before the first non-empty bin the path runs along the baseline to its x, so the
                // curve rises from the bottom rather than from the left edge.
                if (!started) {
                    path.lineTo(currX, h);
                    started = true;
                }
                path.lineTo(currX, d);
                prevX = currX;
                prevH = currH;
            }
        }
        // Dropping to the baseline at the last plotted x and running to the right edge closes the
        // outline into a fillable area.
        path.lineTo(prevX, h);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);

        // The same path is then stroked in light gray over the fill as an outline.
        paint.setStrokeWidth(curveStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(255, 200, 200, 200);
        canvas.drawPath(path, paint);
    }

    private class BitmapHistogramTask implements Runnable {

        private final Bitmap bitmap;

        @Override
        public void run() {
            // The bitmap may have been recycled while the task waited in the queue.
            if (bitmap.isRecycled()) {
                return;
            }
            // One array holds all three channels at offsets 0, 256 and 512 and is built locally,
            // so the shared arrays change only by the final copies.
            int[] localHistogram = new int[256*3];
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Scales to 256 px wide keeping the aspect ratio: a 1024 by 768 bitmap becomes 256 by
            // 192, about 49 thousand pixels to count.
            h = (int) ((float) h / (float) w * 256);
            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 256, h, false);
            int pixels[] = new int[256 * h];
            int c = 0, r, g, b;
            smallBitmap.getPixels(pixels, 0, 256, 0, 0, 256, h);
            for (int x = 0; x < 256; x++) {
                for (int y = 0; y < h; y++) {
                    c = pixels[y * 256 + x];
                    r = Color.red(c);
                    g = Color.green(c);
                    b = Color.blue(c);
                    localHistogram[r]++;
                    localHistogram[g + 256]++;
                    localHistogram[b + 512]++;
                }
            }
            System.arraycopy(localHistogram, 0, redHistogram, 0, 256);
            System.arraycopy(localHistogram, 256, greenHistogram, 0, 256);
            System.arraycopy(localHistogram, 512, blueHistogram, 0, 256);        
            // postInvalidate because this runs on the executor thread, not the UI thread.
            postInvalidate();            
        }

        private BitmapHistogramTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (bitmapTask != null) {
            // Cancelling keeps a still-queued earlier task from running, so quick successive calls
            // count only the newest bitmap.
            bitmapTask.cancel(true);
        }
        bitmapTask = executor.submit(new BitmapHistogramTask(bitmap));
    }

    public void setChannel(int channel) {
        // Expects 1 for all channels or 2, 3, 4 for red, green, blue; it redraws with the existing
        // counts without recomputing.
        this.channel = channel;
        invalidate();
    }

    private class PixelHistogramTask implements Runnable {

        private final int[] pixels;

        @Override
        public void run() {
            int[] localHistogram = new int[256*3];
            int c, r, g, b;
            // Every array entry counts as one pixel; the array is used as passed, with no scaling.
            for (int pixel : pixels) {
                c = pixel;
                r = Color.red(c);
                g = Color.green(c);
                b = Color.blue(c);
                localHistogram[r]++;
                localHistogram[g + 256]++;
                localHistogram[b + 512]++;
            }
            System.arraycopy(localHistogram, 0, redHistogram, 0, 256);
            System.arraycopy(localHistogram, 256, greenHistogram, 0, 256);
            System.arraycopy(localHistogram, 512, blueHistogram, 0, 256);       
            postInvalidate();            
        }

        private PixelHistogramTask(int[] pixels) {
            this.pixels = pixels;
        }
    }

    public void setPixels(int[] pixels) {
        // A null array is ignored and the previous histogram stays on screen.
        if (pixels == null) {
            return;
        }
        if (pixelsTask != null) {
            pixelsTask.cancel(true);
        }
        pixelsTask = executor.submit(new PixelHistogramTask(pixels));
    }

}
