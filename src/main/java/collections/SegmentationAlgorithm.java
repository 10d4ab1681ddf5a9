/*
 * Turns an image held as ARGB pixels into a segmentation mask, using a segmenter from
 * SegmenterFactory. The mask is either written into the pixel buffer or merged into a supplied
 * alpha mask bitmap. performSegmentation builds a bitmap from the pixels, shrinks it to fit the
 * display if needed, submits it, and waits on the calling thread for the Task. A successful result
 * goes to onSegmentationReady, which decodes and rescales the mask, stores it and notifies the
 * listener. The static helpers and run wrap this path and record sizes and flags with AppLogger
 * when it throws.
 */
package collections;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.google.android.gms.tasks.Task;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.SegmentationTask;
import com.ixlevia.telmelix.utils.AppLogger;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.HackBitmapFactory;

import logging.Logger2;

import image.InputImage;

import segmentation.Segmenter;
import segmentation.SegmenterFactory;
import segmentation.SegmentationResult;

import options.SegmenterOptions;

import java.util.List;

public class SegmentationAlgorithm extends ImagePixelTask {
    private final Segmenter segmenter;
    private final SegmenterOptions toleranceOptions;
    private final int[] bounds;
    private final int[] cropRect;
    private final boolean invertMask;
    private final Bitmap maskBitmap;

    public SegmentationAlgorithm(int[] pixels, Bitmap bitmap, int width, int height, boolean invertSegmentation, int[] bounds, PixelTaskListener listener) {
        this(pixels, bitmap, width, height, invertSegmentation, bounds, null, listener);
    }

    public SegmentationAlgorithm(int[] pixels, Bitmap mask, int width, int height, boolean invertMask, int[] bounds, int[] cropRect, PixelTaskListener listener) {
        super(pixels, listener, width, height);
        // Each instance builds its own segmenter with mode 2, and performSegmentation closes it
        // when it ends; both static helpers create a fresh instance per call.
        SegmenterOptions build = new SegmenterOptions.Builder().setMode(2).build();
        this.toleranceOptions = build;
        this.segmenter = SegmenterFactory.create(build);
        this.maskBitmap = mask;
        this.invertMask = invertMask;
        this.bounds = bounds;
        this.cropRect = cropRect;
    }

    public static void applySegmentation(int[] pixels, int width, int height, boolean invertMask) throws Throwable {
        try {
            // Passes no mask bitmap, bounds or listener, so the mask is written into pixels
            // itself; a failure is logged and rethrown to the caller.
            new SegmentationAlgorithm(pixels, null, width, height, invertMask, null, null).performSegmentation();
        } catch (Throwable e) {
            AppLogger.setIntProperty("argb.length", pixels != null ? pixels.length : 0);
            AppLogger.setIntProperty("w1", width);
            AppLogger.setIntProperty("h1", height);
            AppLogger.setBooleanProperty("invertSegmentation", invertMask);
            AppLogger.logException(new Throwable("SegmentationAlgorithm.applySegmentation: " + e.getMessage(), e));
            throw e;
        }
    }

    public static void applySegmentationMask(int[] pixels, Bitmap bmpMask, boolean invertMask, int[] bounds) throws Throwable {
        try {
            // The mask bitmap supplies the working size, and its width and height are read before
            // construction, so bmpMask is required here.
            new SegmentationAlgorithm(pixels, bmpMask, bmpMask.getWidth(), bmpMask.getHeight(), invertMask, bounds, null).performSegmentation();
        } catch (Throwable e) {
            AppLogger.setIntProperty("argb.length", pixels.length);
            AppLogger.setIntProperty("bmpMask.width", bmpMask.getWidth());
            AppLogger.setIntProperty("bmpMask.height", bmpMask.getHeight());
            AppLogger.setIntProperty("w1", bmpMask.getWidth());
            AppLogger.setIntProperty("h1", bmpMask.getHeight());
            AppLogger.setBooleanProperty("invertSegmentation", invertMask);
            AppLogger.logException(new Throwable("SegmentationAlgorithm.applySegmentation: " + e.getMessage(), e));
            throw e;
        }
    }

    public static boolean containsSegmentationTask(List<ColorSplashPath> paths) {
        // Stops at the first SegmentationTask found; an empty list gives false.
        for (ColorSplashPath path : paths) {
            if (path instanceof SegmentationTask) {
                return true;
            }
        }
        return false;
    }

    private void onSegmentationReady(SegmentationResult result) {
        Bitmap resultBitmap;
        Logger2.debug("::::segmentation ready!");
        int[] mask = new int[result.getWidth() * result.getHeight()];
        new NDKBridge().setSetSegmentation(result.getBuffer(), mask, result.getWidth(), result.getHeight(), this.cropRect);
        // When the output size differs from the task size, the mask is rebuilt as a bitmap and
        // scaled to width by height. cropRect is then divided by the size ratios in place, so the
        // caller's array changes: with a 256x256 mask over a 1024x512 image, fw is 0.25 and fh is
        // 0.5, so a left edge of 10 becomes 40 and a top edge of 10 becomes 20.
        if (result.getWidth() != width || result.getHeight() != this.height) {
            resultBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(mask, result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888), width, this.height, true);
            if (this.cropRect != null) {
                float fw = ((float) result.getWidth()) / ((float) width);
                float fh = ((float) result.getHeight()) / ((float) this.height);
                this.cropRect[0] = (int) (((float) this.cropRect[0]) / fw);
                this.cropRect[1] = (int) (((float) this.cropRect[1]) / fh);
                this.cropRect[2] = (int) (((float) this.cropRect[2]) / fw);
                this.cropRect[3] = (int) (((float) this.cropRect[3]) / fh);
            }
        } else {
            resultBitmap = null;
        }
        // With a mask bitmap, the scaled or raw segmentation is merged into it natively using
        // invertMask and bounds, and sourcePixels is not passed; invertMask is used only on this
        // path.
        if (this.maskBitmap != null) {
            new NDKBridge().mergeSegmentationMaskWithAlphaMask(null, this.maskBitmap, resultBitmap != null ? BitmapUtils.getPixelArray(resultBitmap) : mask, this.invertMask, this.bounds);
        } else {
            if (resultBitmap == null) {
                System.arraycopy(mask, 0, this.sourcePixels, 0, mask.length);
            } else {
                BitmapUtils.getBitmapPixels(resultBitmap, this.sourcePixels);
            }
            if (this.bounds != null) {
                // Bounds are detected from the stored mask and written into the caller's bounds
                // array.
                new NDKBridge().detectBoundsARGB(this.sourcePixels, width, this.height, this.bounds);
            }
        }
        if (this.listener != null) {
            this.listener.onPixelsReady(this.sourcePixels, width, this.height);
        }
    }

    public void performSegmentation() throws Throwable {
        Logger2.debug("::::Start Segmentation algorithm...");
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(sourcePixels, this.width, this.height, Bitmap.Config.ARGB_8888);
            DisplayMetrics dm = AppCore.getAppContext().getResources().getDisplayMetrics();
            if (this.width > dm.widthPixels || this.height > dm.heightPixels) {
                // Scales by the tighter of the two display ratios so both sides fit: 4000x3000 on
                // a 1080x2340 display gives a ratio of 0.27 and about 1080x810.
                float ratio = Math.min(((float) dm.widthPixels) / width, ((float) dm.heightPixels) / height);
                int scaledW = (int) (this.width * ratio);
                int scaledH = (int) (this.height * ratio);
                Logger2.debug("::::perform downscale...");
                Bitmap fullBmp = bmp;
                // Downscaling first tries a round trip through a cached PNG and a fitted load,
                // deleting the file afterwards; if saving returns null it falls back to
                // createScaledBitmap in memory.
                String file = FileIOTools.save2CacheAsPng(bmp, "tmpSegmentation");
                if (file != null) {
                    bmp = BitmapLoader.loadFittedBitmap(PhotoPath.create(file), 0, scaledW, scaledH, true);
                    FileIOTools.removeFile(AppCore.getAppContext(), file);
                    Logger2.debug("::::via file");
                } else {
                    bmp = Bitmap.createScaledBitmap(bmp, scaledW, scaledH, true);
                }
                // The full-size bitmap is freed only when a new one has replaced it, so the bitmap
                // about to be segmented is not freed here.
                if (bmp != fullBmp) {
                    HackBitmapFactory.free(fullBmp);
                }
            }
            Task<SegmentationResult> task = this.segmenter.process(InputImage.fromBitmap(bmp, 0));
            // busy-wait until the segmentation task finishes
            while (!task.isComplete()) {
            }
            // If the task fails without an exception, the method returns normally, and neither
            // onSegmentationReady nor the listener runs.
            if (task.isSuccessful()) {
                onSegmentationReady(task.getResult());
                return;
            } else if (task.getException() != null) {
                throw task.getException();
            }
        } finally {
            // Runs on every exit: the segmenter is closed and the bitmap that was segmented,
            // scaled or not, is released.
            this.segmenter.close();
            HackBitmapFactory.free(bmp);
        }
    }

    @Override
    public void run() {
        try {
            performSegmentation();
        } catch (Throwable e) {
            // Records the buffer length and mask dimensions for the logged exception before
            // forwarding the error to the listener; unlike the static helpers, run does not
            // rethrow.
            AppLogger.setIntProperty("argb.length", sourcePixels != null ? sourcePixels.length : 0);
            if (this.maskBitmap != null) {
                AppLogger.setIntProperty("mask.width", this.maskBitmap.getWidth());
                AppLogger.setIntProperty("mask.height", this.maskBitmap.getHeight());
            }
            AppLogger.setIntProperty("w1", width);
            AppLogger.setIntProperty("h1", height);
            AppLogger.setBooleanProperty("invertSegmentation", this.invertMask);
            AppLogger.logException(new Throwable("SegmentationAlgorithm.process: " + e.getMessage(), e));
            Logger2.error(e, "::::segmentation error");
            if (this.listener != null) {
                this.listener.onError(e);
            }
        }
    }
}
