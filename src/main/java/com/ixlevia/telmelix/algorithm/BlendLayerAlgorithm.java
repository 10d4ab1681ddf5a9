/*
 * Composites a photo layer, optionally cut by a mask, with the source image using one of fifteen
 * numbered blend modes. The constructor copies every setting out of the cookies. run first builds
 * the layer in resultPixels, drawing it with offset, scale and flips when needed, and passes a
 * mask over it through the native bridge. It then hands source and layer to an EffectAlgorithm
 * with filter id -15 and the blend attributes. A static scratch bitmap is shared by all instances
 * for the transformed draws; failures go to the listener's onError.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.BlendCookies;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.ResourceUtils;

import java.util.Locale;

public class BlendLayerAlgorithm extends ImagePixelTask {
    private int blendId;
    private int level;
    private int maskId;
    private PhotoPath layerPath;

    private Bitmap layerBitmap;
    private Bitmap maskBitmap;

    private boolean layerLoaded;
    private boolean maskLoaded;

    private float maskScale;
    private float maskX;
    private float maskY;
    private boolean maskFlipH;
    private boolean maskFlipV;

    /**
     * Layer offsets are fractions of the image size: applyLayerAndMask multiplies layerX by width
     * and layerY by height, so 0.5 on a 1000-pixel-wide image is 500 canvas units, which
     * layerScale then multiplies.
     */
    private float layerX;
    private float layerY;
    private float layerScale;
    private boolean layerFlipH;
    private boolean layerFlipV;
    private boolean maskInverted;
    private boolean maskFit;

    /**
     * Shared by every instance and by both the layer and the mask draws; it is reallocated only
     * when the size changes and otherwise erased to transparent before each use.
     */
    private static Bitmap scratchBitmap;

    public BlendLayerAlgorithm(int[] source, PixelTaskListener listener, int w, int h, BlendCookies cookies) {
        super(source, listener, w, h);
        layerPath = cookies.getPhotoPath();

        blendId = cookies.getBlendId();
        maskId = cookies.getMaskId();
        level = cookies.getLevel();
        layerX = cookies.getLayerX();
        layerY = cookies.getLayerY();
        layerScale = cookies.getLayerScale();
        layerFlipH = cookies.isLayerFlipH();
        layerFlipV = cookies.isLayerFlipV();
        maskX = cookies.getMaskX();
        maskY = cookies.getMaskY();
        maskScale = cookies.getMaskScale();
        maskFlipH = cookies.isMaskFlipH();
        maskFlipV = cookies.isMaskFlipV();
        maskInverted = cookies.isMaskInverted();
        maskFit = cookies.isMaskFit();
    }

    /**
     * Maps a mode number 0 to 14 to its upper-case name; any other number yields null. The names
     * match blendModeFromName ignoring case, so the two round-trip, e.g. 7 gives MULTIPLY and
     * "multiply" gives 7.
     */
    public static String blendModeName(int mode) {
        String r = null;
        switch (mode) {
            case 0:
                r = "NORMAL";
                break;
            case 1:
                r = "LIGHTEN";
                break;
            case 2:
                r = "SCREEN";
                break;
            case 3:
                r = "COLOR_DODGE";
                break;
            case 4:
                r = "LINEAR_DODGE";
                break;
            case 5:
                r = "DIFF";
                break;
            case 6:
                r = "EXCLUSION";
                break;
            case 7:
                r = "MULTIPLY";
                break;
            case 8:
                r = "COLOR_BURN";
                break;
            case 9:
                r = "DARKEN";
                break;
            case 10:
                r = "OVERLAY";
                break;
            case 11:
                r = "COLOR";
                break;
            case 12:
                r = "SOFT_LIGHT";
                break;
            case 13:
                r = "HARD_LIGHT";
                break;
            case 14:
                r = "ADD";
                break;
        }
        return r;
    }

    /**
     * Builds the drawable name from the id minus one, e.g. 5 gives "bm_4", and falls back to
     * R.drawable.bm_1 when the lookup returns zero or less. applyLayerAndMask also uses it to find
     * the mask image from maskId.
     */
    public static int blendThumbnailId(int blendId) {
        String packed = String.format(Locale.US, "bm_%d", blendId - 1);
        int id = ResourceUtils.getResourceId(packed, "drawable");
        if (id <= 0) {
            id = R.drawable.bm_1;
        }
        return id;
    }

    /**
     * Any name that matches none of the listed ones, "normal" included, returns 0; the name must
     * not be null because equalsIgnoreCase is called on it.
     */
    public static int blendModeFromName(String name) {
        int r = 0;
        if (name.equalsIgnoreCase("lighten")) {
            r = 1;
        } else if (name.equalsIgnoreCase("screen")) {
            r = 2;
        } else if (name.equalsIgnoreCase("color_dodge")) {
            r = 3;
        } else if (name.equalsIgnoreCase("linear_dodge")) {
            r = 4;
        } else if (name.equalsIgnoreCase("diff")) {
            r = 5;
        } else if (name.equalsIgnoreCase("exclusion")) {
            r = 6;
        } else if (name.equalsIgnoreCase("multiply")) {
            r = 7;
        } else if (name.equalsIgnoreCase("color_burn")) {
            r = 8;
        } else if (name.equalsIgnoreCase("darken")) {
            r = 9;
        } else if (name.equalsIgnoreCase("overlay")) {
            r = 10;
        } else if (name.equalsIgnoreCase("color")) {
            r = 11;
        } else if (name.equalsIgnoreCase("soft_light")) {
            r = 12;
        } else if (name.equalsIgnoreCase("hard_light")) {
            r = 13;
        } else if (name.equalsIgnoreCase("add")) {
            r = 14;
        }
        return r;
    }

    private boolean hasLayerBitmap() {
        return layerBitmap != null && !layerBitmap.isRecycled();
    }

    private boolean hasMaskBitmap() {
        return maskBitmap != null && !maskBitmap.isRecycled();
    }

    /**
     * Fills resultPixels with the layer, then, for a maskId other than 0 or 1, runs the mask over
     * those pixels through the native bridge. When layerPath is null the layer step is skipped and
     * resultPixels keeps its current value.
     */
    private void applyLayerAndMask() {
        if (layerPath != null) {
            if (!layerLoaded) {
                Bitmap layer;
                if (!hasLayerBitmap()) {
                    layer = BitmapLoader.loadFittedBitmap(layerPath, -1, width, height, false);
                } else {
                    layer = layerBitmap;
                }

                // A layer smaller than the target is only logged; the code goes on and reads width
                // by height pixels from it.
                if (width > layer.getWidth() || height > layer.getHeight()) {
                    logging.Logger2.logError(new IllegalArgumentException("bad layer attributes"),
                            "w %s, h %s, layer w %s, layer h %s", width, height, layer.getWidth(), layer.getHeight());
                }

                float x = layerX * width;
                float y = layerY * height;

                // A fresh array sized like the source receives the layer, so the blend step sees
                // the layer apart from the image.
                resultPixels = new int[sourcePixels.length];
                // With no offset and no flip the layer is copied straight out; layerScale is not
                // applied on this path.
                if (x == 0 && y == 0 && !layerFlipH && !layerFlipV) {
                    layer.getPixels(resultPixels, 0, width, 0, 0, width, height);
                    if (!hasLayerBitmap()) {
                        HackBitmapFactory.free(layer);
                    }
                } else {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

                    if (scratchBitmap == null || scratchBitmap.getWidth() != width || scratchBitmap.getHeight() != height) {
                        scratchBitmap = HackBitmapFactory.alloc(width, height, Config.ARGB_8888);
                    } else {
                        scratchBitmap.eraseColor(0);
                    }

                    Matrix m = new Matrix();
                    // Pre-scaling by -1 about the layer's centre mirrors it in place rather than
                    // moving it out of the frame.
                    m.preScale(layerFlipH ? -1 : 1, layerFlipV ? -1 : 1, layer.getWidth() >> 1, layer.getHeight() >> 1);

                    Canvas canvas = new Canvas(scratchBitmap);
                    // Scale comes before translate, so the offset is scaled too: layerX 0.1 on
                    // width 1000 gives x 100, and with layerScale 2 the layer's left edge lands at
                    // 200.
                    canvas.scale(layerScale, layerScale);
                    canvas.translate(x, y);
                    canvas.drawBitmap(layer, m, paint);

                    // Only a layer loaded in this call is freed; a cached layerBitmap is left
                    // alone.
                    if (!hasLayerBitmap()) {
                        HackBitmapFactory.free(layer);
                    }

                    scratchBitmap.getPixels(resultPixels, 0, width, 0, 0, width, height);
                }
            }
        }

        // Mask ids 0 and 1 mean no mask image here; id 1 still reaches the blend step through
        // attrs[3].
        if (maskId != 0 && maskId != 1) {
            if (!maskLoaded) {
                final int w = width;
                final int h = height;

                Bitmap mask;
                if (!hasMaskBitmap()) {
                    // The mask image comes from the drawable resolved by blendThumbnailId, fitted
                    // to the image size as maskFit asks.
                    mask = BitmapLoader.loadFittedBitmap(null, blendThumbnailId(maskId), w, h, maskFit);
                    HackBitmapFactory.hackBitmap(mask);
                } else {
                    mask = maskBitmap;
                }

                float x = maskX * w;
                float y = maskY * h;

                NDKBridge bridge = new NDKBridge();
                // An untransformed mask goes to the native call directly; otherwise it is first
                // drawn into the scratch bitmap with the same flip and scale-then-offset rules as
                // the layer, and that bitmap is passed instead.
                if (x == 0 && y == 0 && !maskFlipH && !maskFlipV) {
                    bridge.applyMaskToAlpha(mask, resultPixels, width, height, maskInverted);
                    if (!hasMaskBitmap()) {
                        HackBitmapFactory.free(mask);
                    }
                } else {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

                    if (scratchBitmap == null || scratchBitmap.getWidth() != width || scratchBitmap.getHeight() != height) {
                        scratchBitmap = HackBitmapFactory.alloc(width, height, Config.ARGB_8888);
                    } else {
                        scratchBitmap.eraseColor(0);
                    }

                    Canvas canvas = new Canvas(scratchBitmap);

                    Matrix m = new Matrix();
                    m.preScale(maskFlipH ? -1 : 1, maskFlipV ? -1 : 1, mask.getWidth() >> 1, mask.getHeight() >> 1);

                    canvas.scale(maskScale, maskScale);
                    canvas.translate(x, y);
                    canvas.drawBitmap(mask, m, paint);

                    if (!hasMaskBitmap()) {
                        HackBitmapFactory.free(mask);
                    }

                    bridge.applyMaskToAlpha(scratchBitmap, resultPixels, width, height, maskInverted);
                }
            }
        }
    }

    @Override
    public void run() {
        // Records how far run got, 0 while the layer and mask are built and 1 once the blend step
        // starts, and is logged on failure.
        int stage = 0;

        try {
            applyLayerAndMask();
            stage = 1;

            // The blend step receives blend mode, mask id, level, a 1 or 0 flag for mask id 1, and
            // a trailing zero.
            float[] attrs = new float[5];
            attrs[0] = blendId;
            attrs[1] = maskId;
            attrs[2] = level;
            attrs[3] = maskId == 1 ? 1f : 0f;
            attrs[4] = 0f;

            final int filterId = -15;

            // The inner task has no listener, so only this task reports; it reads sourcePixels and
            // is given the layer pixels as its result array.
            EffectAlgorithm task = new EffectAlgorithm(sourcePixels, null, width, height, filterId, attrs);
            task.setResultPixels(resultPixels);
            task.run();
        } catch (Throwable e) {
            logging.Logger2.logError(e, "w %s, h %s, blendMode %s, maskId %s, level %s, layerPath %s, stage %s", width, height, blendId, maskId, level, String.valueOf(layerPath), stage);

            if (listener != null) {
                listener.onError(e);
            }
            return;
        }

        // Success is reported with sourcePixels, not with the layer array.
        if (listener != null) {
            listener.onPixelsReady(sourcePixels, width, height);
        }
    }
}
