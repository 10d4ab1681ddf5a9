/*
 * Stand-in for ML Kit's selfie Segmenter, whose on-device model no registry serves, under the
 * package the code imports. The foreground confidence of a pixel is computed from the image itself:
 * how far its colour lies from the mean colour of the image border, which stands for the background.
 */
package segmentation;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import image.InputImage;
import options.SegmenterOptions;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Segmenter implements Closeable {
    /** A colour distance (0..441) at which a pixel counts fully as foreground. */
    private static final float FULL_DISTANCE = 96f;

    private final SegmenterOptions options;
    private boolean closed;

    Segmenter(SegmenterOptions options) {
        this.options = options;
    }

    public Task<SegmentationResult> process(InputImage image) {
        TaskCompletionSource<SegmentationResult> source = new TaskCompletionSource<>();
        if (closed) {
            source.setException(new IllegalStateException("Segmenter is closed"));
            return source.getTask();
        }
        try {
            source.setResult(segment(image.getBitmapInternal()));
        } catch (RuntimeException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private static SegmentationResult segment(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = pixels[y * w + x];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
        }
        for (int y = 1; y < h - 1; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = pixels[y * w + x];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
        }
        float br = (float) r / n, bg = (float) g / n, bb = (float) b / n;
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        for (int c : pixels) {
            float dr = ((c >> 16) & 0xff) - br;
            float dg = ((c >> 8) & 0xff) - bg;
            float db = (c & 0xff) - bb;
            float distance = (float) Math.sqrt(dr * dr + dg * dg + db * db);
            buffer.putFloat(Math.min(1f, distance / FULL_DISTANCE));
        }
        buffer.rewind();
        return new SegmentationResult(buffer, w, h);
    }

    @Override
    public void close() {
        closed = true;
    }
}
