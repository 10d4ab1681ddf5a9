package com.ixlevia.telmelix.algorithm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.io.File;
import java.nio.ByteBuffer;

import logging.Logger2;
import svg.MaskLoader;

/**
 * This is a thin Java front for the native image routines in libpsndk, plus bitmap loading from
 * pack storage or app resources. Most public methods pass their arguments unchanged to the
 * matching native method.
 */
public class NDKBridge {

    /**
     * The encoder.
     */
    private PackKey encoder;

    static {
        // Every native method in this class needs this library. If it cannot be loaded, class
        // initialization fails and no instance can be created.
        System.loadLibrary("psndk");
    }

    /**
     * Apply brush region.
     *
     * @param image       the image
     * @param bmpMask     the bmp mask
     * @param w           the w
     * @param h           the h
     * @param bx          the bx
     * @param by          the by
     * @param bw          the bw
     * @param bh          the bh
     * @param colorSplash the color splash
     */
    void applyBrushRegion(Bitmap image, Bitmap bmpMask, int w, int h, int bx, int by, int bw, int bh,
    					int[] colorSplash, int csColorSplashAlpha, int colorSplashMode) {
        nativeApplyBrushRegion(image, bmpMask, w, h, bx, by, bw, bh, colorSplash, csColorSplashAlpha, colorSplashMode);
    }

    /**
     * Native apply brush region.
     *
     * @param image       the image
     * @param bmpMask     the bmp mask
     * @param w           the w
     * @param h           the h
     * @param bx          the bx
     * @param by          the by
     * @param bw          the bw
     * @param bh          the bh
     * @param colorSplash the color splash
     */
    private native void nativeApplyBrushRegion(Bitmap image, Bitmap bmpMask, int w, int h,
                                               int bx, int by, int bw, int bh,
    									int[] colorSplash, int csColorSplashAlpha, int colorSplashMode);

    /**
     * Applies a pixel algorithm without a cookie
     *
     * @param in      pixels of an original image
     * @param out     pixels of a changed image
     * @param w       the width
     * @param h       the height
     * @param id      the identifier of a filter
     * @param params  filter options
     * @param preview preview mode
     * @param isAlpha alpha channel
     */
    private native int applyFilterToPixels(int[] in, int[] out, int w, int h, int id, float[] params, boolean preview, boolean isAlpha);

    /**
     * Apply filter to pixels.
     *
     * @param in      pixels of an original image
     * @param out     pixels of a changed image
     * @param w       the width
     * @param h       the height
     * @param id      the id of a filter
     * @param params  filter options
     * @param preview preview mode
     * @return the int
     */
    int applyPixelFilter(int[] in, int[] out, int w, int h, int id, float[] params, boolean preview, boolean isAlpha) {
        return applyFilterToPixels(in, out, w, h, id, params, preview, isAlpha);
    }

    /**
     * Apply effect/filter with cookies.
     *
     * @param in      pixels of an original image
     * @param out     pixels of a changed image
     * @param width   the width
     * @param height  the height
     * @param id      the id of a filter
     * @param cookies cookies (filter options)
     * @param preview preview mode
     * @return the int
     */
    private native int applyFilterWithCookies(int[] in, int[] out, int width, int height, int id, Object cookies, boolean preview);

	public int applyFilter(int[] in, int[] out, int width, int height, int id, Object cookies, boolean preview) {
        return applyFilterWithCookies(in, out, width, height, id, cookies, preview);
    }
	
	/**
	 * Apply effect/filter to bitmap.
	 *
	 * @param bitmap the bitmap
	 * @param id the id
	 * @param params the params
	 */
	public void applyFilter(Bitmap bitmap, Context context, int id, float[] params) {
		// Width and height are taken from the bitmap itself, and the same bitmap is passed as the
		// target.
		applyFilterToBitmap(context, bitmap, bitmap.getWidth(), bitmap.getHeight(), id, params);
	}
	
	/**
	 * Apply effect/filter to bitmap.
	 *
	 * @param bitmap the bitmap
	 * @param id the id
	 * @param params the params
	 */
	private native void applyFilterToBitmap(Context context, Bitmap bitmap, int w, int h, int id, float[] params);

    /**
     * Load bitmap.
     *
     * @param packFullPath  the pack full path
     * @param w             the w
     * @param h             the h
     * @param stretchToView the stretch to view
     * @return the bitmap
     */
    public Bitmap loadBitmap(String packFullPath, int w, int h, boolean stretchToView) {
        Logger2.debug("::::NDKBridge.loadBitmap()...");
        Logger2.debug("::::path: %s", packFullPath);
        Logger2.debug("::::Stretch: %s", stretchToView);
        Logger2.debug("::::w: %s", w);
        Logger2.debug("::::h: %s", h);

        Bitmap bmp = null;
        String path = null;
        String realName = null;
        Resources res = null;
        int identifier = 0;
        int width = 0;
        int height = 0;
        // Paths containing "fs:" are read from storage, either the test folder or an installed
        // pack. All other paths name a drawable resource with a file extension.
        boolean isFileSystemPath = packFullPath.contains("fs:");

        Context c = AppCore.getAppContext();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The same options object serves every decode below, so all of them ask for ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {

            if (isFileSystemPath) {
                // Any "fs:" path containing "tests" is resolved by file name alone inside the
                // "tests" folder of the default save path.
                if (packFullPath.contains("tests")) {
                    String fileName = FileIOTools.extractFileNameWithExt(packFullPath);
                    String dir = FileIOTools.getDefaultSavePath();
                    File packFullPathFile = new File(dir, "tests");

                    path = new File(packFullPathFile, fileName).getPath();
                } else {
                    // The pack name is the segment between the first and second separator, and the
                    // file name is the part after the last one. "fs:/abc/img.png" gives pack "abc"
                    // and file "img.png". With no second separator, fsEndIndex is -1, substring
                    // throws, and the method returns null through the catch below.
                    int fsStartIndex = packFullPath.indexOf(File.separator) + 1;
                    int fsEndIndex = packFullPath.indexOf(File.separator, fsStartIndex);

                    realName = packFullPath.substring(packFullPath.lastIndexOf(File.separator) + 1);
                    String packName = packFullPath.substring(fsStartIndex, fsEndIndex);
                    PackItem pack = AppCore.getPackManager().getPackByName(packName);
                    path = AppCore.getPackManager().getPackPath(pack.getPackId()) + File.separator + realName;
                }
            } else {
                res = c.getResources();
                // This drops the last four characters, an extension such as ".png", to get the
                // resource name. getIdentifier returns 0 when no drawable has that name.
                realName = packFullPath.substring(0, packFullPath.length() - 4);
                identifier = res.getIdentifier(realName, "drawable", c.getPackageName());
            }

            // Both requested sides below 400 take the sampled decode. The check uses magnitudes
            // because negative values are sizing modes. Anything larger decodes the full image and
            // scales afterwards, so w and h both 0 can only reach this branch.
            if (Math.abs(w) < 400 && Math.abs(h) < 400) {
                // This is a bounds-only pass. No pixels are decoded; only outWidth and outHeight
                // are filled in.
                opts.inJustDecodeBounds = true;

                if (isFileSystemPath) {
                    // Storage paths are decoded through EditableImage with the current encoder.
                    // The encoder stays null until setEncoder is called.
                    EditableImage.loadBitmapWithListener(path, null, opts, encoder);
                } else {
                    BitmapFactory.decodeResource(res, identifier, opts);
                }
                int ow = opts.outWidth;
                int oh = opts.outHeight;
                // This is the integer ratio of original to requested size, taking the larger axis.
                // A 1000x600 original requested at 300x300 gives max(3, 2) = 3. A negative request
                // gives a negative ratio, and BitmapFactory treats any sample size below 1 as 1.
                // The decoder rounds the value down to a power of two, so the decoded bitmap can
                // be larger than the target. The exact size comes from the scaling below.
                int sampleSize = (w == 0 || h == 0) ? 1 : Math.max(ow / w, oh / h);
                // This must be reset before the real decode. Otherwise the second call also fills
                // in only the bounds and returns no bitmap.
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = sampleSize;
                Bitmap bitmap = isFileSystemPath ? EditableImage.loadBitmapWithListener(path, null, opts, encoder) : BitmapFactory.decodeResource(res, identifier, opts);

                if ( bitmap == null) {
					throw new NullPointerException( "Decoding small bitmap return null");
				}
                int bw = bitmap.getWidth(); // bitmap width
                int bh = bitmap.getHeight(); // bitmap height

                if (bw == 0 || bh == 0) {
                    throw new IllegalArgumentException("bw or bh is 0");
                }

                int tw; // final target width
                int th; // final target height

                // The target is derived from the original bounds, not the sampled bitmap, so
                // sampling never changes the final aspect. w == -1 fixes the height and derives
                // the width from the original aspect, and h == -1 does the opposite.
                if (w == -1) {
                    tw = (int) ((float) h / (float) oh * ow);
                    th = h;
                } else if (h == -1) {
                    tw = w;
                    th = (int) ((float) w / (float) ow * oh);
                } else if (h < 0) {
                    // A negative h other than -1 acts as a reference size. The original is scaled
                    // by w / -h and keeps its aspect. With oh = 400, ow = 600, w = 50 and h =
                    // -100, the target is 200 tall and 300 wide.
                    th = (int) ((float) oh / -h * w);
                    tw = (int) ((float) th / oh * ow);
                } else if (w == 0 && h == 0) {
                    tw = bw;
                    th = bh;
                } else {
                    tw = w;
                    th = h;
                }

                // Only negative targets are rejected here. A zero side reaches createScaledBitmap,
                // which throws IllegalArgumentException. Both cases end in the catch below and
                // return null.
                if (tw < 0) {
                    throw new IllegalArgumentException("ttw is 0");
                }

                if (th < 0) {
                    throw new IllegalArgumentException("tth is 0");
                }

                // The bitmap is scaled only when the decoded size differs from the target.
                // Otherwise the decoded bitmap itself is returned.
                if (bw != tw || bh != th) {
                    bmp = Bitmap.createScaledBitmap(bitmap, tw, th, true);
                } else {
                    bmp = bitmap;
                }
            } else {
                bmp = isFileSystemPath ? EditableImage.loadBitmapWithListener(path, null, opts, encoder) : BitmapFactory.decodeResource(res, identifier, opts);
                if (bmp == null) {
                    throw new NullPointerException("Decoding big bitmap return null");
                }
                width = bmp.getWidth();
                height = bmp.getHeight();

                // These are the same sizing modes as the small branch. They are computed from the
                // decoded bitmap, which is full size here because no sample size is set.
                if (stretchToView) {
                    if (w == -1) {
                        width = (int) ((float) h / bmp.getHeight() * bmp.getWidth());
                        height = h;
                    } else if (h == -1) {
                        width = w;
                        height = (int) ((float) w / bmp.getWidth() * bmp.getHeight());
                    } else if (h < 0) {
                        height = (int) ((float) bmp.getHeight() / -h * w);
                        width = (int) ((float) height / bmp.getHeight() * bmp.getWidth());
                    } else {
                        width = w;
                        height = h;
                    }
                } else {
                    // This is cover scaling: the larger ratio makes the result at least w x h on
                    // both sides while keeping the aspect. A 1000x500 image requested at 800x800
                    // gives max(0.8, 1.6) = 1.6, so the result is 1600x800.
                    float scaleX = (float) w / bmp.getWidth();
                    float scaleY = (float) h / bmp.getHeight();
                    float scale = Math.max(scaleX, scaleY);
                    width = (int) (bmp.getWidth() * scale);
                    height = (int) (bmp.getHeight() * scale);
                    // Truncation to int can leave a side one pixel short of the request, so it is
                    // clamped up.
                    if (height < h) {
                        height = h;
                    }

                    if (width < w) {
                        width = w;
                    }
                }

                Logger2.debug("::::original width: %s", bmp.getWidth());
                Logger2.debug("::::original height: %s", bmp.getHeight());

                if (width != bmp.getWidth() || height != bmp.getHeight()) {
                    bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                }
                Logger2.debug("::::return bitmap, w: %s h: %s", bmp.getWidth(), bmp.getHeight());
            }
            return bmp;
        } catch (OutOfMemoryError o) {
        	Logger2.error(o, "::::OOM Error: ");
        } catch (Exception e) {
        	String dataDir;
        	// Resolving the data directory can itself fail. In that case its exception text is
        	// logged instead, so the original error is still reported.
        	try {
        		dataDir = FileIOTools.getDataDirSafe(c);
        	} catch (Exception ex) {
        		dataDir = ex.toString();
        	}
            Logger2.error(e, "::::Error: w %s, h %s, stretch %s, path %s, dir %s, save_on_sd_card %s", w, h, stretchToView, packFullPath, dataDir,
                    AppCore.getPreferences().getString("SAVE_ON_SDCARD2"));
        }

        return null;
    }

    /**
     * Load svg mask.
     *
     * @param path   the path
     * @param width  desired width of mask
     * @param height desired height of mask
     * @return the bitmap
     */
    public Bitmap loadSvgMask(String path, int width, int height) {
        // This uses the same path layout as storage paths in loadBitmap: the pack name sits
        // between the first two separators and the file name follows the last one. The pack path
        // replaces everything before the file name.
        int fsStartIndex = path.indexOf(File.separator) + 1;
        int fsEndIndex = path.indexOf(File.separator, fsStartIndex);

        String realName = path.substring(path.lastIndexOf(File.separator) + 1);
        String packName = path.substring(fsStartIndex, fsEndIndex);
        PackItem pack = AppCore.getPackManager().getPackByName(packName);

        path = AppCore.getPackManager().getPackPath(pack.getPackId()) + File.separator + realName;
        // The SVG is rendered into a new bitmap of exactly width x height. Both must be positive,
        // or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        MaskLoader.renderSvg(AppCore.getAppContext(), path, bitmap, width, height);
        return bitmap;
    }

    /**
     * Applies a mask to the alpha channel of the image
     *
     * @param image      the image
     * @param maskPixels mask pixels
     * @param w          the width of the image
     * @param h          the height of the image
     * @param invert     invert mask
     */
	void applyMaskToAlpha(Bitmap image, int[] maskPixels, int w, int h,
                                  boolean invert) {
        nativeSetMaskToAlpha(image, maskPixels, w, h, invert);
    }

	/**
	 * Creates an alpha-mask for image by using JPEG Mask
	 * 
	 * @param image
	 *            the image
	 * @param maskPixels
	 *            mask pixels
	 * @param w
	 *            the width of the image
	 * @param h
	 *            the height of the image
	 * @param invert
	 *            invert the mask
	 */
	private native void nativeSetJPEGMaskToAlphaMask(Bitmap image, int[] maskPixels, int w, int h, boolean invert);

	public void setJPEGMaskToAlphaMask(Bitmap image, int[] maskPixels, int w, int h,
										 boolean invert) {
		nativeSetJPEGMaskToAlphaMask(image, maskPixels, w, h, invert);
	}

	/**
	 * Converts the alpha-mask of the image to a JPEG mask
	 * 
	 * @param image
	 *            the image
	 * @param maskPixels
	 *            mask pixels
	 * @param invert
	 *            invert the mask
	 */
	private native void nativeSetAlphaMaskToJPEGMask(Bitmap image, int[] maskPixels, boolean invert);

	public void setAlphaMaskToJPEGMask(Bitmap image, int[] maskPixels, boolean invert) {
		nativeSetAlphaMaskToJPEGMask(image, maskPixels, invert);
	}

    /**
     * Cuts the foreground of the image with a black and white mask.
     *
     * @param image      the image
     * @param mask       the mask
     * @param maskPixels mask pixels
     */
    public void cutForegroundBWMask(Bitmap image, Bitmap mask, int[] maskPixels) {
        nativeCutForegroundBWMask(image, mask, maskPixels);
    }

    /**
     * Gets the api key.
     *
     * @param packId the pack id
     * @param type   the type
     * @return the key
     */
    public String getKey(String packId, int type) {
        return nativeGetKeyBySKU(packId, type);
    }

    /**
     * This looks up by identifier with type 0.
     */
    public String getKey(String identifier) {
        return getKey(identifier, 0);
    }

    /**
     * The key type depends on the app type: 2 for "cards", 1 for all others.
     */
    public String getKey(int pack_id) {
        if (AppCore.getAppConfig().appType.equals("cards")) {
            return nativeGetKey(pack_id, 2);
        } else {
            return nativeGetKey(pack_id, 1);
        }
    }

    /**
     * Native get key.
     *
     * @param packId the pack id
     * @param type   the type
     * @return the key
     */
    private native String nativeGetKey(int packId, int type);

    private native String nativeGetKeyBySKU(String packSKU, int type);

    public String getKeyOld(int packId) {
        return nativeGetKeyOld(packId);
    }

    private native String nativeGetKeyOld(int packId);


    /**
     * Create a palette from a RGB array
     *
     * @param pixels    the pixels of the picture
     * @param w         picture width
     * @param h         picture height
     * @param maxColors max Colors
     */
    public void createPalette(int[] pixels, int w, int h, int maxColors) {
        nativeCreatePalette(pixels, w, h, maxColors);
    }

    /**
     * Detect palette for ARGB image representation
     *
     * @param argb      the image ARGB representation
     * @param w         picture width
     * @param palette   the palette
     * @param maxColors max Colors
     * @return number of real colors in palette
     */
    public int detectARGBPalette(int[] argb, int w, int[] palette, int maxColors) {
        return nativeDetectARGBPalette(argb, w, palette, maxColors);
    }

    /**
     * Detect palette
     *
     * @param image     the image
     * @param palette   the palette
     * @param maxColors maximum number of colors in palette
     * @return number of real colors in palette
     */
    public int detectBitmapPalette(Bitmap image, int[] palette, int maxColors) {
        return nativeDetectBitmapPalette(image, palette, maxColors);
    }

    /**
     * Detect bounding rectangle for the ARGB representation
     *
     * @param pixels the image ARGB representation
     * @param w      the width of the image representation
     * @param h      the height of the image representation
     * @param bounds the bounding rectangle
     */
    public void detectBoundsARGB(int[] pixels, int w, int h, int[] bounds) {
        nativeDetectMaskBoundsARGB(pixels, w, h, bounds);
    }

    /**
     * Detect bounding rectangle for the Bitmap representation
     *
     * @param image  the image representation
     * @param bounds the bounding rectangle
     */
    public void detectBoundsBitmap(Bitmap image, int[] bounds) {
        nativeDetectMaskBoundsBitmap(image, bounds);
    }

    /**
     * Native function to create a palette from a RGB array
     *
     * @param pixels    the pixels of the picture
     * @param w         picture width
     * @param h         picture height
     * @param maxColors max Colors
     */
    private native void nativeCreatePalette(int[] pixels, int w, int h, int maxColors);

    /**
     * Native function to detect palette for ARGB image representation
     *
     * @param pixels    the image ARGB representation
     * @param w         picture width
     * @param palette   the palette
     * @param maxColors max Colors
     * @return number of real colors in palette
     */
    private native int nativeDetectARGBPalette(int[] pixels, int w, int[] palette, int maxColors);

    /**
     * Native function to detect palette
     *
     * @param image     the image
     * @param palette   the palette
     * @param maxColors maximum number of colors in palette
     * @return number of real colors in palette
     */
    private native int nativeDetectBitmapPalette(Bitmap image, int[] palette, int maxColors);

    /**
     * Native function to detect bounding rectangle for the ARGB representation
     *
     * @param pixels the image ARGB representation
     * @param w      the width of the image representation
     * @param h      the height of the image representation
     * @param bounds the result bounding rectangle
     */
    private native void nativeDetectMaskBoundsARGB(int[] pixels, int w, int h, int[] bounds);

    /**
     * Native function to detect bounding rectangle for the Bitmap representation
     *
     * @param image  the image representation
     * @param bounds the result bounding rectangle
     */
    private native void nativeDetectMaskBoundsBitmap(Bitmap image, int[] bounds);

    private native void nativeJpegMaskBlue2White(Bitmap jpegMask, int[] maskPixels, boolean inverseMask);

    public void jpegMaskBlue2White(Bitmap jpegMask, int[] maskPixels, boolean inverseMask) {
        nativeJpegMaskBlue2White(jpegMask, maskPixels, inverseMask);
    }

    private native void nativeMergeSegmentationMaskWithAlphaMask(ByteBuffer mask, Bitmap bmpMask, int[] argbArray, boolean invertSegmentation, int[] destRect, boolean bitmask);

    /**
     * bitmask defaults to false.
     */
    public void mergeSegmentationMaskWithAlphaMask(ByteBuffer mask, Bitmap originalBmp, int[] argbArray, boolean invertSegmentation, int[] destRect) {
    	mergeSegmentationMaskWithAlphaMask(mask, originalBmp, argbArray, invertSegmentation, destRect, false);
    }
    
    public void mergeSegmentationMaskWithAlphaMask(ByteBuffer mask, Bitmap originalBmp, int[] argbArray, boolean invertSegmentation, int[] destRect, boolean bitmask) {
        // The logging reports only sizes and null states. All arguments reach the native call
        // unchanged, including nulls.
        Logger2.debug("::::mergeSegmentationMaskWithAlphaMask...");
        Logger2.debug("::::rawSegmentation: %s", mask == null ? "empty" : "not empty");

        if (originalBmp == null) {
            Logger2.debug("::::bmpMask is null");
        } else {
            Logger2.debug("::::bmpMask w: %s h: %s", originalBmp.getWidth(), originalBmp.getHeight());
            Logger2.debug("::::length: %s", originalBmp.getWidth() * originalBmp.getHeight());
        }

        Logger2.debug("::::original: %s", argbArray == null ? "is null" : " len: " + argbArray.length);
        Logger2.debug("::::invertSegmentation: %s", invertSegmentation);
        Logger2.debug("::::destRect: %s", destRect == null ? " is null" : " is not null");
        
        nativeMergeSegmentationMaskWithAlphaMask(mask, originalBmp, argbArray, invertSegmentation, destRect, bitmask);
    }
    
    
    /**
	 * Returns the text background path of the image
	 * 
	 * @param image
	 *        the image
	 * @param alphaThreshold
	 *        the alpha threshold
	 */	
    public int[] getTextBackgroundPath(Bitmap image, int alphaThreshold) {
    	return nativeGetTextPath(image, alphaThreshold);
    }
    
    private native int[] nativeGetTextPath(Bitmap bitmap, int alphaThreshold);

    private native void nativePixelsToBmpHelper(int[] argb, byte[] out, int w, int h);

    private native String nativeGetDigestForApi(long timestamp, boolean mySecret);

    public String getDigestForApi(long timestamp, boolean mySecret) {
        return nativeGetDigestForApi(timestamp, mySecret);
    }

    private native void nativeInvertPNGMask(int[] maskPixels, int w, int h);

    public void invertPNGMask(int[] maskPixels, int w, int h) {
        nativeInvertPNGMask(maskPixels, w, h);
    }

    public void invertPNGMask(Bitmap bitmap) {
        nativeInvertPNGMaskBitmap(bitmap);
    }

    private native void nativeInvertPNGMaskBitmap(Bitmap bitmap);

    public void pixelsToBmpHelper(int[] argb, byte[] out, int w, int h) {
        nativePixelsToBmpHelper(argb, out, w, h);
    }

    public void outlineWithBitmap(Bitmap bitmap, Bitmap bmpOutline) {
    	nativeOutlineWithBitmap(bitmap, bmpOutline);
    }

    private native void nativeOutlineWithBitmap(Bitmap bitmap, Bitmap bmpOutline);

    public void initArrays(int[] arr1, int[] arr2, int[] arr3, int i1, int j1, int k1, int l1, int i2, int k2) {
        nativeInitArrays(arr1, arr2, arr3, i1, j1, k1, l1, i2, k2);
    }

    private native void nativeInitArrays(int[] arr1, int[] arr2, int[] arr3, int i1, int j1, int k1, int l1, int i2, int k2);

    private native String nativeDecodeApiKey(String base64Key, long vending_cookie);

    public String decodeApiKey(String base64Key, long previous_cookie) {
        return nativeDecodeApiKey(base64Key, previous_cookie);
    }

    /**
     * Makes a brightness histogram of the bitmap
     *
     * @param bitmap the image
     * @param result the histogram
     */
    public void makeBrightnessHistogram(Bitmap bitmap, int[] result) {
        nativeMakeBrightnessHistogram(bitmap, result);
    }

    private native void nativeMakeBrightnessHistogram(Bitmap bitmap, int[] result);

    private native void nativeSetMaskToAlpha(Bitmap bitmap, int[] maskBitmap, int length, int w, boolean invert);

    private native void nativeSetBitmapAlpha(Bitmap bitmap, int value);

    void applyBrushRegionARGB(int[] argb, Bitmap bmpMask, int[] argbMask, int w, int h, int bx, int by, int bw, int bh, int approximateStroke, int intAlpha, float alpha) {
        nativeApplyBrushRegionARGB(argb, bmpMask, argbMask, w, h, bx, by, bw, bh, approximateStroke, intAlpha, alpha);
    }

    private native void nativeApplyBrushRegionARGB(int[] argb, Bitmap bmpMask, int[] argbMask, int w, int h, int bx, int by, int bw, int bh, int brushMapping, int alpha, float mask_alpha);

    private native void nativeSetSegmentation(ByteBuffer rawSegmentation, int[] original, int w, int h, int[] mask);

    public void setSetSegmentation(ByteBuffer rawSegmentation, int[] original, int w, int h, int[] mask) {
        nativeSetSegmentation(rawSegmentation, original, w, h, mask);
    }

    private native int nativeEncodeBuff(byte[] in, byte[] out, int k2, int pkg_name_len, int i2);

    private native byte nativeEncodeByte(byte in, byte[] pkg, int length);

    public byte encodeByte(byte in, byte[] pkg, int n) {
        return nativeEncodeByte(in, pkg, n);
    }

    public int encodeBuff(byte[] out, byte[] pkg, int k2, int pkg_name_len, int i2) {
        return nativeEncodeBuff(out, pkg, k2, pkg_name_len, i2);
    }

    private native void nativeDrawSegmentationOutline(int[] outlinePixels, Bitmap maskBitmap, int color, float scale);

    public void drawSegmentationOutline(int[] outlinePixels, Bitmap maskBitmap, int color, float scale) {
        nativeDrawSegmentationOutline(outlinePixels, maskBitmap, color, scale);
    }

    public static Context getApplicationContext() {
        return AppCore.getAppContext();
    }

	private native void nativeCutForegroundBWMask(Bitmap bitmap, Bitmap mask, int[] maskPixels);
	
	public void setBitmapAlpha(Bitmap bitmap, int alpha) {
		nativeSetBitmapAlpha(bitmap, alpha);
	}

	/**
	 * The encoder is passed to every later storage decode in loadBitmap, so changing it between
	 * calls affects those decodes.
	 */
	public void setEncoder(PackKey encoder) {
		this.encoder = encoder;
	}
}
