/*
 * Static helpers for decoding, resizing, copying, rotating and drawing on Android bitmaps.
 * Decoding goes through decodeBitmapWithListener, which opens a stream from a file path or URI
 * and, when given a pack key, wraps it. The create*Options methods read the image bounds first and
 * pick an inSampleSize through calculateInSampleSize, so the full decode stays near a requested
 * size. Watermarking needs a mutable bitmap, so drawWatermark first makes a mutable copy through a
 * memory-mapped cache file, then draws the logo and shadowed text with drawWatermarkText. Other
 * helpers center-crop with a caption bar, scale while keeping aspect, and move pixels between
 * bitmaps and int arrays.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.packs.PackInputStream;
import com.ixlevia.telmelix.utils.packs.PackKey;

import logging.Logger2;

import app.resources.DimenRes;
import app.resources.ResourceIds;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.channels.FileChannel;

public class BitmapUtils {
    /**
     * Returns null for null input, and the same object for angle 0. Otherwise a new bitmap is
     * built by rotating about the center, and it takes the bounds of the rotated image, so 90 or
     * 270 swaps width and height. The source is not recycled here, so the caller still owns it.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        if (bitmap == null) {
            return null;
        }

        // rotate bitmap by degrees
        if (angle != 0) {
            Matrix m = new Matrix();
            m.postRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            if (b != bitmap) {
                bitmap = b;
            }
        }

        return bitmap;
    }

    /**
     * The array is read row by row with a stride of the bitmap width, so it must hold at least
     * width × height ints, and the bitmap must be mutable for setPixels to accept it.
     */
    public static void setBitmapPixels(int[] pixels, Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * drawWatermark may replace an immutable bitmap with a mutable copy, so callers must use the
     * returned bitmap rather than the argument.
     */
    public static Bitmap applyWatermark(Bitmap bitmap, int indentX, int indentY) {
        if (AppCore.shouldDrawWatermark()) {
            return drawWatermark(bitmap, indentX, indentY);
        }
        return bitmap;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Both dimensions must exceed the request before any downsampling; if either side is
        // already at or below it, 1 is returned.
        if (height > reqHeight && width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final float heightRatio = (float) height / (float) reqHeight;
            final float widthRatio = (float) width / (float) reqWidth;

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with either dimensions larger than or equal to the
            // requested height and width.
            float maxRatio = Math.min(widthRatio, heightRatio);
            // Example: a 4000×3000 image requested at 1000×1000 gives ratios 4 and 3; the smaller,
            // 3, is truncated to int and used, so the decode is about 1333×1000. Fractional ratios
            // are truncated, so 2.9 becomes 2.
            if (maxRatio > 1) {
                inSampleSize = (int) maxRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * Makes a mutable copy by mapping a temp file on external storage into memory, writing the
     * pixels there and reading them into a fresh bitmap of the same size and config. On any
     * exception the error is logged and the original object is returned; the temp file is deleted
     * in every case.
     */
    public static Bitmap copyBitmapViaFile(Bitmap original) {
        Bitmap output = original;
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
        RandomAccessFile raf = null;
        try {
            // create a File object for the output file
            raf = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int w = original.getWidth();
            int h = original.getHeight();
            Bitmap.Config type = original.getConfig();

            // Copy the byte to the file
            // Assume source bitmap loaded using options.inPreferredConfig =
            // Config.ARGB_8888;
            FileChannel channel = raf.getChannel();
            // The mapped region is rowBytes × height, which is exactly the number of bytes
            // copyPixelsToBuffer writes.
            Buffer byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    original.getRowBytes() * h);
            original.copyPixelsToBuffer(byteBuffer);

            output = Bitmap.createBitmap(w, h, type);

            // copyPixelsToBuffer leaves the position at the end of the data; rewinding makes
            // copyPixelsFromBuffer read from the first byte.
            byteBuffer.position(0);
            output.copyPixelsFromBuffer(byteBuffer);

            channel.close();
            raf.close();
            file.delete();
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            FileIOTools.close(raf);
            file.delete();
        }
        return output;
    }

    /**
     * Uses the same mapped-file copy as copyBitmapViaFile, but the temp file lives in the app
     * cache directory and is removed in finally.
     */
    public static Bitmap copyBitmapViaCacheFile(Bitmap original, boolean delete) {
        Bitmap output = original;
        File file = new File(FileIOTools.getCacheDir(AppCore.getAppContext()), "temp.tmp");
        RandomAccessFile raf = null;
        try {
            // create a File object for the output file
            raf = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int w = original.getWidth();
            int h = original.getHeight();
            Bitmap.Config type = original.getConfig();

            // Copy the byte to the file
            // Assume source bitmap loaded using options.inPreferredConfig =
            // Config.ARGB_8888;
            FileChannel channel = raf.getChannel();
            Buffer byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    original.getRowBytes() * h);
            original.copyPixelsToBuffer(byteBuffer);

            output = Bitmap.createBitmap(w, h, type);

            byteBuffer.position(0);
            output.copyPixelsFromBuffer(byteBuffer);

            channel.close();
            raf.close();
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            FileIOTools.close(raf);
            file.delete();
        }
        return output;
    }

    /**
     * Copies all pixels through an int array, and returns false without touching the target when
     * the sizes differ. A supplied array is reused instead of allocating a new one; it must hold
     * width × height ints, and the target must be mutable.
     */
    public static boolean copyPixels(Bitmap from, Bitmap to, int[] preAllocatedPixels) {
        if (from.getWidth() != to.getWidth() || from.getHeight() != to.getHeight()) {
            return false;
        }

        int[] pixels;
        if (preAllocatedPixels == null) {
            pixels = new int[from.getWidth() * from.getHeight()];
        } else {
            pixels = preAllocatedPixels;
        }

        from.getPixels(pixels, 0, from.getWidth(), 0, 0, from.getWidth(), from.getHeight());
        to.setPixels(pixels, 0, from.getWidth(), 0, 0, from.getWidth(), from.getHeight());

        return true;
    }

    public static Bitmap loadBitmap(String filePath, String fileUri) {
        return loadBitmapWithOptions(filePath, fileUri, null);
    }

    public static Bitmap loadBitmapWithOptions(String filePath, String fileUri, BitmapFactory.Options opts) {
        return decodeBitmapWithListener(filePath, fileUri, opts, null);
    }

    /**
     * Returns null when no stream can be opened or the data can't be decoded. With
     * opts.inJustDecodeBounds set, the result is null but opts receives outWidth and outHeight,
     * which loadSampledBitmap relies on.
     */
    public static Bitmap decodeBitmapWithListener(String filePath, String fileUri, BitmapFactory.Options opts, PackKey key) {
        final Context context = AppCore.getAppContext();
        Bitmap b = null;
        InputStream in = null;

        in = FileIOTools.openStream(context, filePath, fileUri);

        InputStream is = in;
        if (key != null) {
            is = new PackInputStream(is, key);
        }

        // Only the raw stream is closed in finally, and it is closed even when decoding throws.
        if (in != null) {
            try {
                b = BitmapFactory.decodeStream(is, null, opts);
            } finally {
                FileIOTools.close(in);
            }
        }
        return b;
    }

    public static Bitmap drawWatermark(Bitmap bitmap, int indentX, int indentY) {
        if (!bitmap.isMutable()) {
            bitmap = copyBitmapViaCacheFile(bitmap, true);
        }
        // This second check is needed because copyBitmapViaCacheFile returns the original, still
        // immutable, bitmap if its file copy fails.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        String watermark = "Photo Studio";
        // Text size scales with image width: a 2800 px wide image gets 100 px text and a padding
        // unit of 5 px.
        int textSize = width / 28;
        int paddingSize = textSize / 20;

        Rect bounds = new Rect();
        Canvas c = new Canvas(bitmap);
        Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setTextSize(textSize);
        // Measures all 12 characters of the watermark string; the logo is then loaded at the text
        // height plus four padding units.
        paint.getTextBounds(watermark, 0, 12, bounds);
        Bitmap lightBitmap = BitmapLoader.loadScaledBitmapInto(null, ResourceIds.watermarkLogo, bounds.height() + paddingSize * 4, null);
        if (lightBitmap != null) {
            // The indents are negated here, so positive indentX and indentY move the mark left and
            // up from the bottom-right corner.
            drawWatermarkText(c, lightBitmap, watermark, paint, bounds, -indentX, -indentY, width, height);
        }
        return bitmap;
    }

    /**
     * Places the text one text-size margin from the right edge, with the logo to its left and
     * eight padding units between them. The baseline sits one logo height above the bottom. The
     * text is drawn twice, black offset by one padding unit and then white on top, so the black
     * copy shows as a drop shadow; the paint is left white afterwards.
     */
    public static void drawWatermarkText(Canvas c, Bitmap lightBitmap, String watermark, Paint paint, Rect bounds, int indentX, int indentY, int imageWidth, int imageHeight) {
        int textSize = (int) paint.getTextSize();
        int paddingSize = textSize / 20;
        int x = imageWidth - bounds.width() - textSize + indentX;
        int baseLine = imageHeight - lightBitmap.getHeight() + indentY;
        c.drawBitmap(lightBitmap, x - lightBitmap.getWidth() - paddingSize * 8, baseLine - lightBitmap.getHeight() + paddingSize * 3, paint);
        paint.setColor(Color.BLACK);
        c.drawText(watermark, x + paddingSize, baseLine + paddingSize, paint);
        paint.setColor(Color.WHITE);
        c.drawText(watermark, x, baseLine, paint);
    }

    /**
     * A drawable resource; with mutate set it is a copy of its own, so tinting or bounds set on it
     * leave the other users of the resource alone.
     */
    public static Drawable loadDrawable(Resources res, int resId, boolean mutate) {
        Drawable drawable = ResourcesCompat.getDrawable(res, resId, null);
        return mutate && drawable != null ? drawable.mutate() : drawable;
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly, so color is ignored and the result is
     * shared with the drawable. Any other drawable is rendered at its intrinsic size, and a
     * non-positive intrinsic size falls back to 1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, Integer color) {
        if (drawable == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Handle other types of Drawable's
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        Canvas canvas = new Canvas(bitmap);
        // SRC_IN keeps the drawable's alpha and replaces its color, which tints the shape. The
        // filter is cleared after drawing so the drawable is not left tinted for other users.
        if (color != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        drawable.clearColorFilter();
        return bitmap;
    }

    /**
     * Only the three pure rotations map to degrees; normal, undefined, flipped and transposed
     * orientations all give 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * inScaled is false so density scaling changes neither the bounds read in the first pass nor
     * the later decode. The bounds pass runs only when both requested sizes are non-zero;
     * otherwise inSampleSize stays unset and the resource decodes at full size.
     */
    public static BitmapFactory.Options createResourceOptions(int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;

        if (reqWidth != 0 && reqHeight != 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(AppCore.getAppContext().getResources(), resId, opts);
            opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
            opts.inJustDecodeBounds = false;
        }
        opts.inMutable = true;

        return opts;
    }

    /**
     * The bounds pass consumes the stream, so the real decode must open a new one. When either
     * size is 0, the stream is not read at all.
     */
    public static BitmapFactory.Options createStreamOptions(InputStream is, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (reqWidth != 0 && reqHeight != 0) {
            opts.inJustDecodeBounds = true;
            opts.inScaled = false;
            BitmapFactory.decodeStream(is, null, opts);
            opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
            opts.inJustDecodeBounds = false;
        }
        opts.inMutable = true;

        return opts;
    }

    public static BitmapFactory.Options createFileOptions(String filePath, int reqWidth, int reqHeight) {
        return createUriOptions(filePath, null, reqWidth, reqHeight);
    }

    /**
     * Opens a stream only for the bounds pass and closes it before returning. If a size is 0 or
     * the stream can't be opened, plain mutable options with no sampling are returned.
     */
    public static BitmapFactory.Options createUriOptions(String filePath, String fileUri, int reqWidth, int reqHeight) {
        if (reqWidth != 0 && reqHeight != 0) {
            InputStream in = FileIOTools.openStream(AppCore.getAppContext(), filePath, fileUri);
            if (in != null) {
                try {
                    return createStreamOptions(in, reqWidth, reqHeight);
                } finally {
                    FileIOTools.close(in);
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return options;
    }

    /** Frees the bitmap's pixels, unless it is null or already freed. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Reads only the header, so no pixels are allocated. The point holds the stored width and
     * height, without any EXIF rotation applied.
     */
    public static Point getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Example: a 4000×3000 photo with a 90° EXIF rotation becomes 3000×4000. On a 1080×1920 screen
     * the scales are 0.36 and 0.48; the smaller wins, giving 1080×1440.
     */
    public static Point getFitScreenSize(Context context, PhotoPath path) {
        int[] imageSize = BitmapLoader.getImageBounds(path, 0);
        int rotation = ExifUtils.getRotationDegrees(path);
        if (rotation == 90 || rotation == 270) {
            imageSize = new int[]{ imageSize[1], imageSize[0] };
        }
        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        float resizeScale = Math.min(d.widthPixels / (float) imageWidth,
                d.heightPixels / (float) imageHeight);
        return new Point((int) (imageWidth * resizeScale), (int) (imageHeight * resizeScale));
    }

    public static void getBitmapPixels(Bitmap bitmap, int[] pixels) {
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public static int[] getPixelArray(Bitmap bitmap) {
        // Pixels are packed ARGB ints, stored row by row with a stride of the width.
        int[] pixels = new int[bitmap.getWidth() *  bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Downsamples at decode by integer division, then rescales to exactly w × h with filtering.
     * Example: maxDimension 4000 and w 1000 give inSampleSize 4. Throws when the file can't be
     * decoded or scaling fails; a decode that already matches w × h is returned as is.
     */
    public static Bitmap loadScaledBitmap(PhotoPath photoPath, int w, int h, int maxDimension) throws Exception {
        // load bitmap with smaller scale
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = maxDimension / w;
        opts.inDither = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPreferQualityOverSpeed = true;
        opts.inMutable = true;
        Bitmap bitmap = BitmapUtils.loadBitmapWithOptions(photoPath.getPath(), photoPath.getUri(), opts);
        if (bitmap == null) {
            throw new Exception("Can't open file, path: " + photoPath);
        }

        if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
            return bitmap;
        }

        // scale
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaledBitmap == null) {
            throw new Exception("Can't create scaled bitmap path: " + photoPath + " w = " + w + " h = " + h);
        }
        return scaledBitmap;
    }

    /**
     * Reads the bounds first, then picks a sample size and decodes. If the decode with the URI
     * fails and the URI is non-empty, it retries with the path alone. When the bounds can't be
     * read, the second decode runs with no sampling.
     */
    public static Bitmap loadSampledBitmap(PhotoPath photoPath, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPurgeable = true;
        String fileUri = photoPath.getUri();
        String filePath = photoPath.getPath();

        loadBitmapWithOptions(filePath, fileUri, opts);

        if (opts.outHeight > 0 && opts.outWidth > 0) {
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = config;

            // Steps the sample size up until either sampled side drops to or below the request,
            // then steps back once, giving the largest size that keeps both sides above it.
            // Example: 4000×3000 with a request of 1000×800 reaches 4 (1000 is not above 1000) and
            // settles on 3, decoding about 1333×1000.
            opts.inSampleSize = 2;
            while (opts.outWidth / opts.inSampleSize > reqWidth && opts.outHeight / opts.inSampleSize > reqHeight)
                opts.inSampleSize++;
            opts.inSampleSize--;

            // If the loop never ran, the step back leaves 1; when the image still exceeds the
            // request on both sides, 2 is used anyway. Example: 1500×1200 with a request of
            // 1000×800 decodes at 750×600.
            if (opts.inSampleSize == 1 && opts.outWidth > reqWidth && opts.outHeight > reqHeight) {
                opts.inSampleSize = 2;
            }
        }

        opts.inJustDecodeBounds = false;
        Bitmap bitmap = loadBitmapWithOptions(filePath, fileUri, opts);
        if (bitmap == null && !TextUtils.isEmpty(fileUri)) {
            bitmap = loadBitmapWithOptions(filePath, null, opts);
        }

        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap source, int w, int h, boolean filter) {
        return Bitmap.createScaledBitmap(source, w, h, filter);
    }

    public static Bitmap scaleToSize(Bitmap image, int size) {
        return scaleToSizeAspect(image, size, true);
    }

    /**
     * Brings the shorter side to size and scales the other in proportion. Example: 400×200 with
     * size 100 gives scale 2 and 200×100. For landscape images h is set to exactly size so float
     * truncation can't leave it a pixel short; for portrait images w keeps its computed value.
     */
    public static Bitmap scaleToSizeAspect(Bitmap image, int size, boolean filter) {
        float scale = (float) Math.min(image.getWidth(), image.getHeight()) / size;
        int w = (int) (image.getWidth() / scale);
        int h = (int) (image.getHeight() / scale);
        if (w > h) {
            h = size;
        }
        return scaleBitmap(image, w, h, filter);
    }

    /**
     * Scales the image to cover reqWidth × reqHeight while keeping aspect, and crops the center
     * into a new ARGB_8888 bitmap. For a non-empty caption it also draws a translucent bar with
     * white centered text along the bottom. The caption must not be null.
     */
    public static Bitmap cropAndDrawCaption(Bitmap image, int reqWidth, int reqHeight, String caption) {
        int x = 0;
        int y = 0;
        int w;
        int h;
        // The aspect comparison cross-multiplies in long so the products can't overflow int.
        // Example: 1000×2000 into 300×300 is taller, so it scales to 300×600, and y is 300 − 150 =
        // 150, leaving the middle 300 rows.
        if ((long) image.getHeight() * reqWidth > (long) image.getWidth() * reqHeight) {
            w = reqWidth;
            h = (int) (((float) image.getHeight() / (float) image.getWidth()) * reqWidth);
            y = h / 2 - reqHeight / 2;
        } else {
            h = reqHeight;
            w = (int) (((float) image.getWidth() / (float) image.getHeight()) * reqHeight);
            x = w / 2 - reqWidth / 2;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;

        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);
        Bitmap newMap = Bitmap.createBitmap(image, 0, 0, width, height, m, false);

        Bitmap dest = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(newMap, -x, -y, null);

        if (caption.length() > 0) {
            Paint bgPaint = new TextPaint();
            bgPaint.setTextSize(AppCore.getAppContext().getResources().getDimension(DimenRes.captionTextSize));

            // The caption is truncated to the target width before it is measured, so the centering
            // below uses the width of the text actually shown.
            caption = TextFitter.truncateToWidth(caption, reqWidth, bgPaint.getTextSize());
            int textWidth = (int) bgPaint.measureText(String.valueOf(caption));

            bgPaint.setColor(AppCore.getAppContext().getResources().getColor(R.color.captionBackground));
            // Alpha 90 of 255 makes the bar about 35 % opaque. It is set after setColor because
            // setColor also replaces the alpha.
            bgPaint.setAlpha(90);

            int textHeight = (int) AppCore.getAppContext().getResources().getDimension(DimenRes.captionBarHeight);
            canvas.drawRect(0, dest.getHeight() - textHeight, dest.getWidth(), dest.getHeight(), bgPaint);

            bgPaint.setColor(Color.WHITE);
            Rect textBounds = new Rect();
            bgPaint.getTextBounds(caption, 0, caption.length(), textBounds);
            // The bounds' height is widened to the font's full ascent-to-descent height, so the
            // vertical position doesn't depend on which glyphs the caption holds.
            textBounds.bottom = textBounds.top + (int) (bgPaint.descent() - bgPaint.ascent());

            canvas.drawText(caption, (dest.getWidth() - textWidth) >> 1,
                    dest.getHeight() - (textHeight - textBounds.height() + ((textHeight - textBounds.height()) >> 1)), bgPaint);
        }
        return dest;
    }
}
