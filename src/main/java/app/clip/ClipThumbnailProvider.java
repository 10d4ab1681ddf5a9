/*
 * Produces preview bitmaps for the items of a ClipModel, decoding on the io scheduler and handing
 * results to the main thread. seekTo maps a clip time to an item and a source position, disposes
 * any pending seek and loads one frame, passing it to onPreviewReady. requestThumbnails decodes
 * evenly spaced frames of a video item, or one picture of any other item, and gives the list to
 * the listener, so setListener must be called first. Every decoded bitmap goes into the shared
 * cache under a key built from the item URI hash and a 100 ms time bucket, with prefix m_ for 320
 * px thumbnails and l_ for display-sized frames.
 */
package app.clip;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import bitmapcache.BitmapLruCache;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.ixlevia.clipstudio.coreclip.models.ClipImageItem;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.clipstudio.data.CropVideoCookie;
import com.ixlevia.clipstudio.data.RotateVideoCookie;
import com.ixlevia.clipstudio.operations.VideoOperation;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

class ClipThumbnailProvider implements ClipThumbnailSource {

    private final ClipModel clip;
    private final BitmapLruCache thumbnailCache;
    /**
     * mainScheduler posts each task to a Handler on the main looper, so observeOn(mainScheduler)
     * runs results on the UI thread.
     */
    private final Scheduler ioScheduler = Schedulers.io();
    private final Scheduler mainScheduler = Schedulers.from(new Handler(Looper.getMainLooper())::post);
    private ThumbnailListener listener;
    /**
     * Holds only the latest seekTo request; requestThumbnails subscriptions are not stored here,
     * so a seek does not cancel them.
     */
    private Disposable disposable;

    ClipThumbnailProvider(ClipModel clip, BitmapLruCache cache) {
        this.clip = clip;
        thumbnailCache = cache;
    }

    @Override
    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    @Override
    public void seekTo(long timeMs, boolean accurate) {
        // A time outside the clip yields null and nothing is scheduled.
        ClipItem item = clip.getItemAt(timeMs);
        if (item != null) {
            int index = clip.items.indexOf(item);
            scheduleVideoPreview(index, item, timeMs, accurate);
        }
    }

    private void scheduleVideoPreview(int index, ClipItem item, long timeMs, boolean accurate) {
        // Disposing the previous request means only the most recent seek's frame reaches
        // onPreviewReady.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();

        long trimStart = item.getInterval().getTimeStart();
        // Converts clip time to a source position using trimmed durations of earlier items.
        // Example: durations 3000 and 2000, seek 4000 into item 1 whose trim starts at 500 gives
        // 4000 + 500 - 3000 = 1500 ms.
        long frameTime = timeMs + trimStart - getStartTime(index);
        disposable = Observable.fromArray(new ClipItem[]{item})
                .map(frame -> requestTargetPreview(accurate, frameTime, item, frame))
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe(frame -> onPreviewReady(timeMs, frame), Throwable::printStackTrace);
    }

    private Bitmap extractVideoFrame(ClipItem item, MediaMetadataRetriever retriever, long frameTime, boolean accurate) {
        // getFrameAtTime takes microseconds, hence the *1000, plus 100 µs; OPTION_CLOSEST_SYNC
        // returns the nearest sync frame, not the exact one.
        Bitmap frame = retriever.getFrameAtTime((frameTime * 1000) + 100, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame != null && item instanceof ClipVideoItem)
            frame = applyCrop((ClipVideoItem) item, frame);

        String key = null;
        if (accurate) {
            // accurate frames are scaled to 320 px under an m_ key; otherwise the side limit is
            // 80% of the shorter display side, for example 1080x2340 gives 864, and the frame is
            // downscaled only when larger.
            frame = BitmapLoader.scaleBitmap(frame, 320);
            key = videoCacheKey(item, frameTime);
        } else if (frame != null) {
            Resources resources = clip.context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int size = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.8F);
            if (size < Math.max(frame.getWidth(), frame.getHeight()))
                frame = BitmapLoader.scaleBitmap(frame, size);

            key = imageCacheKey(item, frameTime);
        }
        // Only frames that were decoded and given a key are cached.
        if (key != null && frame != null) {
            thumbnailCache.put(key, new SimpleResource<>(frame));
            Timber.tag("ClipResourcesProviderIm").d("requestThumb: put in cache " + key + " :: " + frame.getWidth() + " x " + frame.getHeight() + " | thread "
                    + "" + " " + Thread.currentThread().getName());
        }
        Timber.tag("ClipResourcesProviderIm")
                .d("requestThumb: bitmap " + frame + " | thread "
                        + " " + Thread.currentThread().getName());
        Timber.tag("ClipResourcesProviderIm").d(thumbnailCache.getClass().getSimpleName(), "requestThumb: CACHE SIZE " + thumbnailCache.size() + "/" + thumbnailCache.maxSize() + " = " + (float) thumbnailCache.size() / thumbnailCache.maxSize());
        return frame;
    }

    private Bitmap loadImageThumb(ClipItem item, boolean accurate) {
        PhotoPath path = item.getPhotoPath();

        final boolean isImageItem = item instanceof ClipImageItem;

        // Only image items supply a clip rect; other items are decoded uncropped.
        RectF crop = null;
        if (isImageItem) {
            ClipImageItem imageItem = (ClipImageItem) item;
            crop = imageItem.getClipRect();
        }
        Bitmap temp;
        String key;
        // Image keys ignore time, so one cache entry per URI serves every seek into that item.
        if (accurate) {
            temp = BitmapLoader.decodeCroppedScaledBitmap(path, -1, 320, null, null, crop);
            key = videoCacheKey(item, 0);

        } else {
            Resources resources = clip.context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int side = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.8F);
            temp = BitmapLoader.decodeCroppedScaledBitmap(path, -1, side, null, null, crop);
            key = imageCacheKey(item, 0);
        }

        // Rotation by the item's orientation happens after decoding and cropping.
        if (isImageItem) {
            ClipImageItem imageItem = (ClipImageItem) item;
            int angle = imageItem.getOrientation();
            if (angle != 0) {
                temp = BitmapUtils.rotateBitmap(temp, angle);
            }
        }

        if (temp != null) {
            thumbnailCache.put(key, new SimpleResource<>(temp));
            Timber.tag("ClipResourcesProviderIm").d("requestThumb: put in cache " + key + " :: " + temp.getWidth() + " x " + temp.getHeight() + " | thread "
                    + "" + " " + Thread.currentThread().getName());
        }

        Timber.tag("ClipResourcesProviderIm").d("requestThumb: bitmap " + temp + " | thread "
                + " " + Thread.currentThread().getName());
        return temp;
    }

    private Bitmap applyCrop(ClipVideoItem item, Bitmap bitmap) {
        VideoOperation crop = item.getOperation(4);
        if (crop != null) {
            CropVideoCookie data = (CropVideoCookie) crop.cookie();
            // Crop values are fractions of the bitmap. Example: 1920x1080 with x1 0.25, x2 0.75,
            // y1 0, y2 1 gives a 960x1080 bitmap starting at x 480.
            bitmap = Bitmap.createBitmap(bitmap, (int) (data.getX1() * bitmap.getWidth()), (int) (data.getY1() * bitmap.getHeight()),
                    (int) ((data.getX2() - data.getX1()) * bitmap.getWidth()), (int) ((data.getY2() - data.getY1()) * bitmap.getHeight()));
        }
        VideoOperation rotate = item.getOperation(5);
        if (rotate != null) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, ((RotateVideoCookie) rotate.cookie()).getAngle());
        }
        // pad with black to the aspect ratio of the result video
        if (clip.getWidth() > 0 && clip.getHeight() > 0) {
            float comp2 = (float) clip.getWidth() / clip.getHeight();
            float frame1 = ((float) bitmap.getWidth() / bitmap.getHeight());
            // Example: a 960x1080 frame for a 1280x720 clip has comp2 1.778 and frame1 0.889, so
            // it is centered on a 1920x1080 black bitmap at x 480.
            if (comp2 > frame1) {
                Bitmap frame = Bitmap.createBitmap((int) (bitmap.getHeight() * comp2), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(bitmap, (bitmap.getHeight() * comp2 - bitmap.getWidth()) / 2, 0, null);
                bitmap = frame;
            } else if (comp2 < frame1) {
                Bitmap frame = Bitmap.createBitmap(bitmap.getWidth(), (int) (bitmap.getWidth() / comp2), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(bitmap, 0, (bitmap.getWidth() / comp2 - bitmap.getHeight()) / 2, null);
                bitmap = frame;
            }
        }
        return bitmap;
    }

    private Bitmap requestTargetPreview(boolean accurate, long frameTimeMs, ClipItem item, ClipItem frame) throws Exception {
        // The key is built the same way extractVideoFrame and loadImageThumb build theirs, so a
        // previous decode of the same URI and 100 ms bucket is reused.
        String key = accurate ? videoCacheKey(frame, frameTimeMs) : imageCacheKey(frame, frameTimeMs);
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap != null) return bitmap;
        if (frame instanceof ClipImageItem) {
            Log.d("ClipResourcesProviderIm", "requestTargetPreviewForImpl: image thumb put in cache");
            return loadImageThumb(frame, accurate);
        } else {
            // The retriever is released in finally, whether extraction succeeds or throws.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(clip.context, item.getUri());
                Log.d("ClipResourcesProviderIm", "requestTargetPreviewForImpl: video thumb put in cache");
                return extractVideoFrame(frame, retriever, frameTimeMs, accurate);
            } finally {
                retriever.release();
            }
        }
    }

    private void onPreviewReady(long timeMs, Bitmap input) throws Exception {
    }


    private Bitmap getCachedBitmap(String imageKey) {
        Resource<Bitmap> resource = (Resource<Bitmap>) thumbnailCache.get(imageKey);
        // Cache entries of another resource class count as misses.
        if (resource != null && resource.getResourceClass() == Bitmap.class) {
            return resource.get();
        }
        return null;
    }

    public long getStartTime(int itemIndex) {
        return sumDurationBefore(itemIndex, false);
    }

    private long sumDurationBefore(int index, boolean trimmed) {
        // Sums the durations of the items before index; the flag is passed as getItemDuration's
        // noTrim, so false gives trimmed durations.
        if (index < 0 || index >= clip.getItemCount())
            throw new IllegalArgumentException("range should be 0..Clip.getItemCount()");
        long start = 0;
        if (index != 0) {
            for (int position = 0; position < index; position++) {
                start += clip.getItemDuration(trimmed, position);
            }
        }
        return start;
    }

    private String imageCacheKey(ClipItem frame, long frameTimeMs) {
        // frameTimeMs / 100 groups times into 100 ms buckets, e.g. 1549 ms gives bucket 15; image
        // items always use 0.
        return frame instanceof ClipImageItem ? String.format("l_%d_%d", frame.getUri().hashCode(), 0) : String.format("l_%d_%d", frame.getUri().hashCode(), frameTimeMs
                / 100L);
    }

    private String videoCacheKey(ClipItem frame, long frameTimeMs) {
        return frame instanceof ClipImageItem ? String.format("m_%d_%d", frame.getUri().hashCode(), 0) : String.format("m_%d_%d", frame.getUri().hashCode(), frameTimeMs
                / 100L);
    }

    @Override
    public long getFrameTime(int index) {
        // Returns the item's trimmed duration, not a frame position.
        return clip.getItemDuration(false, index);
    }

    @Override
    public int getItemCount() {
        return clip.getItemCount();
    }

    private Bitmap getFrameBitmap(long trimStart, final float step, ClipItem temp, MediaMetadataRetriever retriever, final Integer frameIndex) throws Exception {
        Bitmap bitmap;
        // Samples the middle of each step. Example: duration 10000 and 4 frames give step 2500 and
        // times 1250, 3750, 6250 and 8750 plus trimStart.
        long frameTime = (long) (trimStart + frameIndex * step + step * 0.5f);
        bitmap = getCachedBitmap(videoCacheKey(temp, frameTime));
        // A cached bitmap that has been recycled is decoded again.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = extractVideoFrame(temp, retriever, frameTime, true);
        }
        return bitmap;
    }

    @Override
    public void requestThumbnails(final int index, int countFrame, boolean trimmed) {
        final ClipItem temp = clip.getItem(index);
        if (temp instanceof ClipVideoItem) {
            long timeStartMs = 0;
            long duration;
            if (trimmed) {
                duration = temp.getDuration();
                timeStartMs = ((ClipVideoItem) temp).getStartTime();
            } else {
                duration = temp.getRawDuration();
            }
            // no more than one frame per second
            long durationSec = (duration / 1000);
            // Caps the count at one frame per whole second. Example: 4500 ms and 10 requested
            // gives 4 frames with step 1125; 800 ms gives 0, raised to 1.
            if (countFrame >= durationSec) {
                countFrame = (int) durationSec;
            }
            if (countFrame == 0) countFrame = 1;
            final float step = (float) duration / countFrame;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // One retriever serves every frame of the request. It is released in deliverThumbnails
            // after delivery, or when opening or reading fails.
            try {
                retriever.setDataSource(clip.context, temp.getUri());
            } catch (RuntimeException e) {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
                throw e;
            }
            final long trimStart = timeStartMs;
            // The outer Observable emits the inner range, which getItems collects blockingly on
            // the io thread, so all frames decode in order and arrive as one list.
            Observable.fromArray(new Observable[]{Observable.range(0, countFrame)
                    .map(frameIndex -> getFrameBitmap(trimStart, step, temp, retriever, frameIndex))})
                    .map(observable -> getItems(observable))
                    .observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe(result -> deliverThumbnails(index, retriever, result), error -> {
                        // On failure the retriever is released here, since deliverThumbnails will
                        // not run.
                        retriever.release();
                        error.printStackTrace();
                    });
        } else {
            Observable.fromArray(new ClipItem[]{temp})
                    .map(this::loadThumbnailOrImage)
                    .observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe(frame -> deliverSingle(index, frame), Throwable::printStackTrace);
        }
    }

    private Bitmap loadThumbnailOrImage(ClipItem imageItem) throws Exception {
        Bitmap bitmap;
        // Only m_ keys with time 0 are checked, matching what loadImageThumb stores when accurate.
        bitmap = getCachedBitmap(videoCacheKey(imageItem, 0));
        if (bitmap == null) {
            bitmap = loadImageThumb(imageItem, true);
        }
        return bitmap;
    }

    private void deliverThumbnails(int index, MediaMetadataRetriever retriever, List<Bitmap> result) throws Exception {
        // The listener is called without a null check; the retriever is released only after
        // delivery.
        listener.onThumbnailsReady(index, result);
        retriever.release();
    }

    private void deliverSingle(int index, Bitmap frame) throws Exception {
        listener.onThumbnailsReady(index, Collections.singletonList(frame));
    }

    private static List<Bitmap> getItems(Observable<Bitmap> observable) throws Exception {
        // blockingGet waits on the calling io thread until every frame is decoded.
        return (List<Bitmap>) observable.toList().blockingGet();
    }

    @Override
    public long getDuration() {
        // Uses calcTotalDuration(false), so video items contribute trimmed durations.
        return clip.calcTotalDuration(false);
    }
}
