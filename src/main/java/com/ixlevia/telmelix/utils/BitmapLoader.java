/*
 * Decodes images from resources, app assets, content URIs, plain files or pack-wrapped files, and
 * computes their target sizes. Most paths first run a bounds-only decode, then pick a power-of-two
 * inSampleSize from those bounds, then decode at that reduced size, and finally finish with
 * Bitmap.createScaledBitmap. The bounds helpers repeat the same arithmetic with inJustDecodeBounds
 * left on, so a caller can learn the size a decode will yield without allocating pixels.
 * Path-based reads go through EditableImage.loadBitmapWithListener or loadBitmapWithOptions. The
 * reuse-capable decoders retry without inBitmap when writing into the caller's bitmap fails.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.packs.PackInputStream;
import com.ixlevia.telmelix.utils.packs.PackKey;

import logging.Logger2;

import java.io.FileInputStream;
import java.io.InputStream;

import paths.PathResolver;
import androidx.documentfile.provider.DocumentFile;

/**
 * Helpers that decode bitmaps from files, pack streams, URIs or resource ids and compute the
 * target dimensions of the decoded images.
 *
 * @see EditableImage
 */
public class BitmapLoader {

    /** Sample size computation - power-of-two scale-down used for OOM-safe BitmapFactory decodes. */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        // SampleSize is set as a power of 2
        int inSampleSize = 1;

        // A reqSize of 0 means no scaling. Returning 1 here also keeps the loop below from
        // running, because its condition (quotient >= 0) would always hold.
        if (reqSize == 0) {
            return inSampleSize;
        }

        final int height = options.outHeight;
        final int width = options.outWidth;
        // Only images larger than reqSize on some side are sampled; smaller ones keep a sample
        // size of 1.
        if (height > reqSize || width > reqSize) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested reqSize.
            while ((halfHeight / inSampleSize) >= reqSize && (halfWidth / inSampleSize) >= reqSize) {
                // Doubling stops once either side would drop below reqSize, so the shorter side
                // decides. Example: 4000x3000 with reqSize 1000 gives halves 2000 and 1500. At 1
                // both are at least 1000, so the size becomes 2. At 2 the height quotient is 750,
                // so 2 is returned and the decode is 2000x1500.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Compute a power-of-two inSampleSize that keeps the decoded bitmap at least
     * (reqWidth x reqHeight).
     */
    private static int calculateFitSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // SampleSize is set as a power of 2
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;
        // Width is compared with reqWidth and height with reqHeight, unlike the single size used
        // by calculateInSampleSize.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested reqWidth and reqHeight.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: 4000x3000 with 800x600 requested has halves 2000 and 1500. These pass
                // at 1 and at 2 (1000 and 750) and fail at 4 (500 < 800). So 4 is returned, and
                // the 1000x750 sampled image still covers 800x600.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Unified bitmap source resolver. Tries, in order:
     * <ol>
     *   <li>Resource id.</li>
     *   <li>{@code file:///android_asset/...} asset.</li>
     *   <li>Content URI.</li>
     *   <li>Direct file path, wrapping in {@link PackInputStream} if a {@link PackKey} is given.</li>
     *   <li>Content URI resolved via {@code PathResolver} when the file can't be opened.</li>
     * </ol>
     */
    public static Bitmap decodeSource(Context context, String path, Uri uri, int resId, PackKey packKey) {
        Bitmap bitmap = null;
        // resId wins over path and uri whenever it is positive, and that branch opens no stream.
        if (resId > 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } else {
            InputStream is = null;
            // The asset prefix is stripped so AssetManager gets a path relative to the assets
            // root.
            if (path.startsWith("file:///android_asset/")) {
                try {
                    is = context.getAssets().open(path.substring("file:///android_asset/".length()));
                } catch (Exception e) {
                    Logger2.e(e);
                }
            }

            // The content URI is tried only when no asset stream was opened; an empty uri string
            // counts as absent.
            if (is == null && uri != null && !uri.toString().isEmpty()) {
                try {
                    is = context.getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                    Logger2.e(e);
                }
            }

            // fis is kept separately so it is closed in finally even when it is wrapped in a
            // PackInputStream.
            FileInputStream fis = null;
            DocumentFile node;
            if (is == null) {
                try {
                    // With a packKey the file bytes are read through PackInputStream; otherwise
                    // the file stream is decoded directly.
                    fis = new FileInputStream(path);
                    is = packKey != null ? new PackInputStream(fis, packKey) : fis;
                } catch (Exception e) {
                    Logger2.e(e);

                    // When the file cannot be opened directly, PathResolver maps the path to a
                    // storage node, and that node's URI is opened through the content resolver
                    // instead.
                    node = PathResolver.resolve(path);
                    if (node != null) {
                        try {
                            is = context.getContentResolver().openInputStream(node.getUri());
                        } catch (Exception e1) {
                            Logger2.e(e1);
                        }
                    }
                }
            }

            try {
                // Decoding happens once, on whichever stream the steps above opened first. An
                // exception here is logged and leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                Logger2.e(e);
            } finally {
                // Both streams are closed here; when no pack wrapper is used, is and fis refer to
                // the same stream.
                FileIOTools.close(is);
                FileIOTools.close(fis);
            }
        }
        return bitmap;
    }
    
    /**
     * Returns {@code [w, h]} for the image referenced by {@code photoPath} (or the resource
     * {@code resId}) without decoding pixel data. Convenience without {@link PackKey}.
     */
    public static int[] getImageBounds(PhotoPath photoPath, int resId) {
        return getImageBoundsWithPack(photoPath, resId, null);
    }

    /** Returns {@code [w, h]} of the image scaled so that its longest side matches {@code size}. */
    public static int[] getFitBounds(PhotoPath path, int resId, int size) {
        return getFitBoundsWithPack(path, null, resId, size);
    }

    /**
     * Returns the target size for the image, reading only its bounds. With {@code crop} each side
     * is scaled to the target, otherwise both sides are scaled by the smaller ratio. The result is
     * never smaller than the target.
     */
    public static int[] getCropBounds(PhotoPath path, int resId, int targetWidth, int targetHeight, boolean crop) {
        // inJustDecodeBounds fills only outWidth and outHeight. inScaled=false keeps resource
        // bounds from being scaled for screen density.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;

        // A null or empty PhotoPath selects the resource id.
        if (path == null || path.isEmpty()) {
            BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, options);
        } else {
            EditableImage.loadBitmapWithOptions(path.getPath(), path.getUri(), options);
        }

        // A non-positive target side returns the raw bounds unchanged.
        if (targetWidth > 0 && targetHeight > 0) {
            int inSampleSize = calculateFitSampleSize(options, targetWidth, targetHeight);
            // bw and bh are the sampled size the decoder would produce, before the final ratio is
            // applied.
            int bw = options.outWidth / inSampleSize;
            int bh = options.outHeight / inSampleSize;

            float differenceW = (float) bw / targetWidth;
            float differenceH = (float) bh / targetHeight;
            int newWidth, newHeight;
            // With crop, each side is divided by its own ratio, so the result equals the target up
            // to float rounding and the aspect ratio is not kept.
            if (crop) {
                newWidth = (int) (bw / differenceW);
                newHeight = (int) (bh / differenceH);
            } else {
                // The smaller ratio makes both sides cover the target. Example: 4000x2000 into
                // 800x600 samples by 2 to 2000x1000, giving ratios 2.5 and about 1.67, so the
                // result is about 1200x600.
                float maxDiff = Math.min(differenceW, differenceH);
                newWidth = (int) (bw / maxDiff);
                newHeight = (int) (bh / maxDiff);
            }
            // These clamps absorb truncation from the float division so neither side ends below
            // the target.
            if (newWidth < targetWidth) {
                newWidth = targetWidth;
            }
            if (newHeight < targetHeight) {
                newHeight = targetHeight;
            }
            return new int[]{newWidth, newHeight};
        } else {
            return new int[]{options.outWidth, options.outHeight};
        }
    }

    /**
     * Returns {@code [w, h]} of the image (or the resource {@code resId}) without decoding pixel
     * data; {@code packKey} is passed on to the decoder.
     */
    public static int[] getImageBoundsWithPack(PhotoPath path, int resId, PackKey packKey) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;

        if (path == null || path.isEmpty()) {
            BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, options);
        } else {
            // Unlike getCropBounds, this read goes through loadBitmapWithListener so that the pack
            // key is applied.
            EditableImage.loadBitmapWithListener(path.getPath(), path.getUri(), options, packKey);
        }

        // No sampling is applied; these are the stored dimensions.
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        return new int[]{imageWidth, imageHeight};
    }

    /**
     * Compute fit bounds by sampling for {@code size}, then scaling so that the longest side
     * matches {@code size}. A {@code size} of 0 or less returns the original bounds. If
     * {@code packKey} is non-null, the key is forwarded to the bounds-only decode.
     */
    public static int[] getFitBoundsWithPack(PhotoPath path, PackKey packKey, int resId, int size) {
        final BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;
        tempOptions.inScaled = false;

        if (path == null || path.isEmpty()) {
            BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, tempOptions);
        } else {
            EditableImage.loadBitmapWithListener(path.getPath(), path.getUri(), tempOptions, packKey);
        }

        // The bounds are read before this check, so a size of 0 or less still returns the stored
        // dimensions.
        if (size <= 0) {
            return new int[]{tempOptions.outWidth, tempOptions.outHeight};
        }

        // Sampling here only mirrors what a decode would do; the ratio below is taken from the
        // sampled size.
        int inSampleSize = calculateInSampleSize(tempOptions, size);

        int scaledWidth = tempOptions.outWidth / inSampleSize;
        int scaledHeight = tempOptions.outHeight / inSampleSize;

        // Example: 4000x3000 with size 1000 samples by 2 to 2000x1500; scale is then 2.0, giving
        // 1000x750. An image already smaller than size gives a scale below 1, so the bounds are
        // scaled up to size.
        float scale = (float) Math.max(scaledWidth, scaledHeight) / size;

        int bw = (int) (scaledWidth / scale);
        int bh = (int) (scaledHeight / scale);

        return new int[]{bw, bh};
    }

    /** Full-size decode of a {@link PhotoPath} - no scaling. */
    public static Bitmap loadBitmap(PhotoPath path) {
        // A size of 0 makes decodeScaled keep sample size 1 and scale 1, so the image is decoded
        // at its stored size.
        return decodeScaled(path, null, 0);
    }

    /** Decode of a {@link PhotoPath} clamped to {@code requestedSize} on the longest side. */
    public static Bitmap loadBitmapScaled(PhotoPath path, int requestedSize) {
        return decodeScaled(path, null, requestedSize);
    }

    /**
     * Decode the image (resource id or path), scale it to cover {@code reqWidth x reqHeight} and
     * return the scaled bitmap.
     */
    public static Bitmap loadFittedBitmap(PhotoPath path, int resId, int reqWidth, int reqHeight, boolean fitToSize) {
        return loadFittedBitmapInto(path, resId, reqWidth, reqHeight, fitToSize, null);
    }

    /**
     * Decode the image (resource id or path), scale it to cover {@code reqW x reqH} and return the
     * scaled bitmap. If {@code src} is not null an attempt will be made to reuse it.
     */
    public static Bitmap loadFittedBitmapInto(PhotoPath path, int resId, int reqWidth, int reqHeight, boolean fitToSize, Bitmap src) {
        return decodeFittedBitmap(path, resId, reqWidth, reqHeight, fitToSize, src, null);
    }

    /**
     * Two-pass fit decode: compute sample size from bounds (using both axes via
     * {@link #calculateFitSampleSize(BitmapFactory.Options, int, int)}), then decode for real with
     * {@code inBitmap} if {@code src} is non-null (with graceful fallback when the reuse fails).
     * Finally delegate the final resize to {@link #fitBitmap(Bitmap, int, int, boolean, PhotoPath, boolean)}.
     */
    public static Bitmap decodeFittedBitmap(PhotoPath path, int resId, int reqWidth, int reqHeight, boolean fitToSize, Bitmap src, PackKey packKey) {
        final BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;

        String filePath = null;
        String uri = null;

        if (path == null || path.isEmpty()) {
            BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, tempOptions);
        } else {
            filePath = path.getPath();
            uri = path.getUri();
            EditableImage.loadBitmapWithListener(filePath, uri, tempOptions, packKey);
        }

        // Both requested sides feed the sample size, so the decoded bitmap still covers reqWidth x
        // reqHeight before fitBitmap runs.
        int sampleSize = calculateFitSampleSize(tempOptions, reqWidth, reqHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inBitmap asks the decoder to write into src. inMutable makes the result usable as a
        // later inBitmap.
        options.inBitmap = src;
        options.inMutable = true;
        options.inScaled = false;

        Bitmap tempBitmap;
        try {
            if (path == null || path.isEmpty()) {
                tempBitmap = BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, options);
            } else {
                tempBitmap = EditableImage.loadBitmapWithListener(filePath, uri, options, packKey);
            }
            // A null result while reusing src is treated like a rejected reuse, so the same retry
            // path below runs.
            if (src != null && tempBitmap == null) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            // BitmapFactory throws IllegalArgumentException when src cannot hold the new image.
            // The retry decodes into a fresh bitmap with the same sample size; other exceptions
            // are not caught here.
            options.inBitmap = null;
            if (path == null || path.isEmpty()) {
                tempBitmap = BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, options);
            } else {
                tempBitmap = EditableImage.loadBitmapWithListener(filePath, uri, options, packKey);
            }
        }

        // src != null is passed only so that fitBitmap can log whether reuse was requested.
        return tempBitmap != null ? fitBitmap(tempBitmap, reqWidth, reqHeight, fitToSize, path, src != null) : null;
    }

    /**
     * Decode the image (resource id or path), then downscale so the longest side matches
     * {@code longestSide}.
     */
    public static Bitmap loadScaledBitmapInto(PhotoPath path, int resId, int longestSide, Bitmap src) {
        return decodeCroppedScaledBitmap(path, resId, longestSide, src, null, null);
    }

    /**
     * Decode the image (resource id or path) with a pack key, then downscale so the longest side
     * matches {@code longestSide}.
     */
    public static Bitmap loadScaledBitmapWithPack(PhotoPath path, int resId, int longestSide, Bitmap src, PackKey packKey) {
        return decodeCroppedScaledBitmap(path, resId, longestSide, src, packKey, null);
    }

    /**
     * Decode the image, cut the optional {@code crop} rect (fractions of the decoded size), then
     * downscale so the longest side matches {@code longestSide}. If {@code src} is non-null and
     * the reuse fails, the decode is retried with {@code inBitmap == null}.
     */
    public static Bitmap decodeCroppedScaledBitmap(PhotoPath path, int resId, int longestSide, Bitmap src, PackKey packKey, RectF crop) {
        Bitmap bitmap;

        final BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;

        String filePath = null;
        String uri = null;

        // Here only a null path selects the resource. With a null path the bounds pass is skipped
        // and tempOptions keeps zero sizes, so the sample size below is 1 for any positive
        // longestSide.
        if (path != null) {
            filePath = path.getPath();
            uri = path.getUri();
            EditableImage.loadBitmapWithListener(filePath, uri, tempOptions, packKey);
        }

        // Only the single longest-side target drives sampling, so whenever sampling applies, both
        // decoded sides stay at least longestSide.
        int sampleSize = calculateInSampleSize(tempOptions, longestSide);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        options.inScaled = false;
        if (src != null) {
            options.inBitmap = src;
        }

        try {
            if (path != null) {
                bitmap = EditableImage.loadBitmapWithListener(filePath, uri, options, packKey);
            } else {
                bitmap = BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, options);
            }
            // crop holds fractions of the decoded size. Example: left 0.25 and width 0.5 on a 1000
            // px wide decode keep columns 250 to 749.
            if (crop != null && bitmap != null) {
                bitmap = Bitmap.createBitmap(bitmap, (int) (crop.left * bitmap.getWidth()),
                        (int) (crop.top * bitmap.getHeight()), (int) (crop.width() * bitmap.getWidth()),
                        (int) (crop.height() * bitmap.getHeight()));
            }
            // An out-of-range crop makes createBitmap throw IllegalArgumentException, which lands
            // in the same catch. That retry decodes without inBitmap and without the crop.
            if (src != null && bitmap == null) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            options.inBitmap = null;
            if (path != null) {
                bitmap = EditableImage.loadBitmapWithListener(filePath, uri, options, packKey);
            } else {
                bitmap = BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, options);
            }
        }

        if (bitmap != null) {
            HackBitmapFactory.hackBitmap(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The scale can be below 1, so a decode smaller than longestSide is scaled up.
            // Example: 2000x1500 with longestSide 1000 gives scale 2 and 1000x750, and 800x600
            // gives scale 0.8 and 1000x750.
            float scale = (float) Math.max(width, height) / longestSide;
            int bw = (int) (width / scale);
            int bh = (int) (height / scale);

            try {
                // The unscaled bitmap is passed to HackBitmapFactory.free only after the scaled
                // copy exists. On OutOfMemoryError the unscaled bitmap is returned.
                if (bitmap.getWidth() != bw || bitmap.getHeight() != bh) {
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
                    HackBitmapFactory.free(bitmap);
                    bitmap = scaledBitmap;
                }
            } catch (OutOfMemoryError ignored) { }
        }
        return bitmap;
    }

    /**
     * Decode in three steps:
     * <ol>
     *   <li>a bounds-only scan computes {@code inSampleSize} via {@link #calculateInSampleSize(BitmapFactory.Options, int)};</li>
     *   <li>a second bounds-only scan at that sample size moves the remaining power-of-two part of the scale into the sample size;</li>
     *   <li>a regular decode is performed at the reduced size.</li>
     * </ol>
     * The remaining difference is applied with {@link Bitmap#createScaledBitmap(Bitmap, int, int, boolean)}.
     *
     * @param size the longest edge to fit. A value of 0 means "do not scale".
     * @return decoded and scaled Bitmap, or null if decoding or scaling failed.
     */
    public static Bitmap decodeScaled(PhotoPath path, PackKey key, int size) {
        Bitmap bitmap;
        final BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;

        // path is dereferenced without a check, so it must not be null; this method has no
        // resource fallback.
        String filePath = path.getPath();
        String uri = path.getUri();

        EditableImage.loadBitmapWithListener(filePath, uri, tempOptions, key);
        // Example: 6000x4000 with size 1000 gives halves 3000 and 2000, which double to a sample
        // size of 4 before the 500 height quotient stops the loop.
        int sampleSize = calculateInSampleSize(tempOptions, size);

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = sampleSize;
        sampleOptions.inJustDecodeBounds = true;
        // The second bounds pass reads the size the decoder really yields at that sample size, and
        // the scale below is based on it instead of a hand division.
        EditableImage.loadBitmapWithListener(filePath, uri, sampleOptions, key);

        float scale;
        if (size == 0) {
            scale = 1.0f;
        } else {
            // Example continued: 6000x4000 sampled by 4 is 1500x1000, so scale is 1.5 and the
            // decode stays at inSampleSize 4.
            scale = (float) Math.max(sampleOptions.outWidth, sampleOptions.outHeight) / size;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;

        // If the remaining downscale is large (>= 2x), push more of it into inSampleSize so
        // BitmapFactory gets the cheap, in-decoder reduction and only the residual ratio
        // (at most 2x) needs the bilinear createScaledBitmap pass below.
        if (scale >= 2) {
            // remainingSampleSize becomes the largest power of two strictly below scale. Example:
            // 8000x1000 with size 500 samples by 2 to 4000x500, so scale is 8. The loop stops at
            // 4, inSampleSize becomes 8 and scale becomes 2, so a 1000x125 decode is scaled to
            // 500x62.
            int remainingSampleSize = 1;
            while (remainingSampleSize * 2 < scale) {
                remainingSampleSize *= 2;
            }
            options.inSampleSize = sampleOptions.inSampleSize * remainingSampleSize;
            scale /= remainingSampleSize;
        } else {
            options.inSampleSize = sampleOptions.inSampleSize;
        }

        // The same path, uri and key are read a third time, now with pixels.
        bitmap = EditableImage.loadBitmapWithListener(filePath, uri, options, key);

        if (bitmap != null) {
            HackBitmapFactory.hackBitmap(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // With size 0, scale is 1 and bw and bh equal the decoded size, so no copy is made.
            int bw = (int) (width / scale);
            int bh = (int) (height / scale);

            try {
                if (bitmap.getWidth() != bw || bitmap.getHeight() != bh) {
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
                    HackBitmapFactory.free(bitmap);
                    bitmap = scaledBitmap;
                }
            } catch (Exception e) {
                // Any exception from scaling yields null, while an OutOfMemoryError keeps the
                // unscaled bitmap.
                bitmap = null;
            } catch (OutOfMemoryError ignored) {
                // keep the unscaled bitmap
            }
        }
        return bitmap;
    }

    /** Sampled {@code [w, h]} without pixel decoding (no {@link PackKey}). */
    public static int[] getSampledBounds(PhotoPath path, int size) {
        return getSampledBoundsWithPack(path, null, size);
    }

    /**
     * Computes the size that {@code decodeScaled(path, packKey, size)} returns, reading only the
     * bounds of the image with the same sample sizes and scale.
     */
    public static int[] getSampledBoundsWithPack(PhotoPath path, PackKey packKey, int size) {
        final BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;

        String filePath = path.getPath();
        String uri = path.getUri();

        EditableImage.loadBitmapWithListener(filePath, uri, tempOptions, packKey);
        int sampleSize = calculateInSampleSize(tempOptions, size);

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = sampleSize;
        sampleOptions.inJustDecodeBounds = true;
        EditableImage.loadBitmapWithListener(filePath, uri, sampleOptions, packKey);

        float scale;
        if (size == 0) {
            scale = 1.0f;
        } else {
            scale = (float) Math.max(sampleOptions.outWidth, sampleOptions.outHeight) / size;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Bounds only: the same three reads as decodeScaled, but no pixels are allocated.
        options.inJustDecodeBounds = true;

        // This uses the same power-of-two split as decodeScaled, so the two methods agree on the
        // resulting size.
        if (scale >= 2) {
            int remainingSampleSize = 1;
            while (remainingSampleSize * 2 < scale) {
                remainingSampleSize *= 2;
            }
            options.inSampleSize = sampleOptions.inSampleSize * remainingSampleSize;
            scale /= remainingSampleSize;
        } else {
            options.inSampleSize = sampleOptions.inSampleSize;
        }

        EditableImage.loadBitmapWithListener(filePath, uri, options, packKey);

        int width = options.outWidth;
        int height = options.outHeight;
        // This is the same division as the final scaling in decodeScaled; with size 0 it gives the
        // stored size.
        int bw = (int) (width / scale);
        int bh = (int) (height / scale);

        return new int[]{bw, bh};
    }

    /**
     * Scale an existing bitmap so its longest side matches {@code size}, keeping the aspect ratio.
     * The source bitmap is returned when scaling runs out of memory.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) return null;

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // As in the other helpers, scale may be below 1, so a small bitmap is scaled up to size.
        float scale = (float) Math.max(width, height) / size;
        int bw = (int) (width / scale);
        int bh = (int) (height / scale);

        // The source bitmap is not freed here, so a caller that receives a new bitmap still owns
        // the old one. On OutOfMemoryError the source is returned.
        if (bitmap.getWidth() != bw || bitmap.getHeight() != bh) {
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
            } catch (OutOfMemoryError ignored) { }
        }
        return bitmap;
    }

    /**
     * Scale {@code bitmap} to exactly {@code (w, h)} when {@code fitToSize} is true, otherwise by
     * the smaller ratio so that it covers {@code (w, h)}. The source is freed via
     * {@link HackBitmapFactory#free(Bitmap)} when a scaled copy is made; {@code path} and
     * {@code src} are only used for logging.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int w, int h, boolean fitToSize, PhotoPath path, boolean src) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // bw and bh are ratios here, not sizes.
        float bw = width / (float) w;
        float bh = height / (float) h;
        int nw, nh;
        // With fitToSize, each side uses its own ratio, so the result is w x h up to float
        // rounding.
        if (fitToSize) {
            nw = (int) (width / bw);
            nh = (int) (height / bh);
        } else {
            // Example: 2000x1000 into 800x600 gives ratios 2.5 and about 1.67. The smaller one
            // yields about 1200x600, which covers the target.
            float maxDiff = Math.min(bw, bh);
            nw = (int) (width / maxDiff);
            nh = (int) (height / maxDiff);
        }
        // Clamping keeps the sides at least w and h after truncation.
        if (nw < w) {
            nw = w;
        }
        if (nh < h) {
            nh = h;
        }
        try {
            // The original goes to HackBitmapFactory.free only once the copy exists. On
            // IllegalArgumentException, which is logged, or on OutOfMemoryError, the unscaled
            // input is returned.
            if (bitmap.getWidth() != nw || bitmap.getHeight() != nh) {
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
                HackBitmapFactory.free(bitmap);
                HackBitmapFactory.hackBitmap(scaledBitmap);
                bitmap = scaledBitmap;
            }
        } catch (IllegalArgumentException e) {
            Logger2.i(e, "bw %s, bh %s, w %s, h %s, path %s, fitToSize %s, src is set %s", nw, nh, w, h, path, fitToSize, src);
        } catch (OutOfMemoryError ignored) { }

        return bitmap;
    }
}
