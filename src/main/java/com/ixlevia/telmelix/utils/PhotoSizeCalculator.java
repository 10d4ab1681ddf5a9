/*
 * Replays the recorded edit operations on the current image's original dimensions to work out its
 * size after them, and creates or updates a resize operation. applyOperations starts from the
 * original width and height, swapped when the image is rotated. It walks the chosen operations in
 * order, updating the base and current sizes and the keepAspectRatio flag according to each
 * operation type. operationLimit chooses the list: -1 means all of getOperations, and any other
 * value means the first operationLimit entries of getAllOperations. resize uses currentWidth,
 * currentHeight and keepAspectRatio as a prior applyOperations call left them.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Pair;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.data.cookies.Image2ImageCookie;
import com.ixlevia.telmelix.data.cookies.RotateCookie;

import app.effects.PipEffectStore;

import logging.Logger2;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class PhotoSizeCalculator {
    /**
     * Running width during the replay; later operations and computeTextureSize read it.
     */
    public int baseWidth;

    public int baseHeight;

    /**
     * Set together with baseWidth by every size-changing operation; resize compares the requested
     * width against it.
     */
    public int currentWidth;

    public int currentHeight;

    /**
     * Starting width after the rotation swap; the replay loop does not change it.
     */
    public int sessionWidth;

    public int sessionHeight;

    /**
     * Starts true. A type 7 operation sets it to whether its height matches the current aspect
     * ratio, and types 106, 24, 27 and 117 set it back to true.
     */
    public boolean keepAspectRatio;

    /**
     * Defaults to 0, so a new calculator replays no operations until this is set; -1 selects every
     * operation.
     */
    public int operationLimit;

    public PhotoSizeCalculator() {
        keepAspectRatio = true;
    }

    /**
     * Chooses the size a type 14 operation produces. It is the texture's sampled size when the
     * texture is known and usable, otherwise the base size. In adjust-size mode with front-image
     * movement disallowed, the first mask layer's fitted size is returned instead.
     */
    private Pair<Integer, Integer> computeTextureSize(PIPEffectCookies pipCookies) {
        int textureId = pipCookies.getTextureId();
        Texture texture = TextureRepository.getInstance().getTexture(textureId);
        int[] size = null;
        PackItem pack = (texture != null) ? AppCore.getPackManager().getPack(texture.getPackId()) : null;
        boolean isCustomTexture = TextureRepository.isCustomId(textureId);

        int width;
        int height;

        // Custom textures, and textures whose pack is unknown or installed, are measured; an id of
        // -1, an unknown texture or an uninstalled pack keep the base size.
        if (textureId != -1 && texture != null && (isCustomTexture || pack == null || pack.isInstalled())) {
            PhotoPath photoPath;
            int side;
            if (isCustomTexture) {
                photoPath = texture.getPhotoPath();
                int[] originalSize = BitmapLoader.getImageBounds(photoPath, 0);
                // Custom textures are sampled at their own longest side, and width and height are
                // swapped for a rotation of 90 or -90 degrees.
                side = Math.max(originalSize[0], originalSize[1]);
                size = BitmapLoader.getSampledBounds(photoPath, side);
                int rotation = ExifUtils.getRotationDegrees(photoPath);
                if (rotation != 0 && (rotation == 90 || rotation == -90))
                    size = new int[]{size[1], size[0]};
            } else {
                Point textureSize = TextureRepository.getInstance().getSize(textureId);
                // Built-in textures narrower than the base width are sampled at their own longest
                // side, otherwise at the base's longest side.
                side = (textureSize.x < baseWidth) ? Math.max(textureSize.x, textureSize.y) : Math.max(baseWidth, baseHeight);
                photoPath = TextureRepository.getInstance().getPhotoPathOf(textureId);
                if (photoPath != null) {
                    size = BitmapLoader.getSampledBoundsWithPack(photoPath,
                                                          TextureRepository.getInstance().getPackKey(textureId),
                                                          side);
                }
            }

            // size is still null when no photo path was found or the loader returned null; the
            // error is logged and the base size used.
            if (size == null) {
                Logger2.error(new IllegalArgumentException("texture is null"), "photoPath %s, side %s", photoPath, side);
                width = baseWidth;
                height = baseHeight;
            } else {
                width = size[0];
                height = size[1];
            }
        } else {
            width = baseWidth;
            height = baseHeight;
        }

        if (!pipCookies.isFrontImageMoveAllowed() && pipCookies.isAdjustFrontImageSizeMode()) {
            int minSide = Math.min(baseWidth, baseHeight);
            List<String> layerResPaths = pipCookies.getLayerResPaths();
            int sz = layerResPaths.size();

            // With no mask layer, the result is a square with the base's shorter side.
            if (sz == 0) {
                return Pair.create(minSide, minSide);
            }

            int[] maskSize = BitmapLoader.getFitBoundsWithPack(PhotoPath.create(layerResPaths.get(0)),
                                                      PipEffectStore.getKey4(pipCookies.getId()),
                                                      pipCookies.getLayerResId(0), minSide);

            // A zero mask dimension falls through to the error log and the shorter-side square.
            if (maskSize[0] != 0 && maskSize[1] != 0) {
                float targetWidth = width;
                float targetHeight = height;
                // Halve an oversized mask while it stays larger than the target
                if (Math.min(maskSize[0] / targetWidth, maskSize[1] / targetHeight) >= 2.0f) {
                    // Example: a 4000x4000 mask against a 900x900 target has ratio 4.4, so it is
                    // halved to 2000 and then 1000; 500 would not exceed 900, so the loop stops at
                    // 1000x1000.
                    while (maskSize[0] / 2f > targetWidth && maskSize[1] / 2f > targetHeight) {
                        maskSize[0] = (int) (maskSize[0] / 2f);
                        maskSize[1] = (int) (maskSize[1] / 2f);
                    }
                }
                return Pair.create(maskSize[0], maskSize[1]);
            }

            String str = layerResPaths.get(0);
            File f = new File(str);
            boolean fileExist = f.exists();
            Logger2.error(new IllegalArgumentException("Some problems with Mask"), "width %s, height %s, path %s (%s), id %s",
                                         maskSize[0], maskSize[1], layerResPaths.get(0), fileExist ? "exists" : "NOT EXISTS!", pipCookies.getLayerResId(0));
            return Pair.create(minSide, minSide);
        }

        return Pair.create(width, height);
    }

    public void applyOperations() {
        Vector<Operation> ops;
        if (operationLimit == -1) {
            ops = AppCore.getOperationsManager().getOperations();
        } else {
            ops = AppCore.getOperationsManager().getAllOperations();
        }

        EditableImage session = PSApplication.getCurrentImage();

        // For a rotated image the original width and height are swapped, and session, current and
        // base sizes all start equal.
        if (PSApplication.getCurrentImage().isRotated()) {
            sessionHeight = currentHeight = baseHeight = session.getOriginalWidth();
            sessionWidth = currentWidth = baseWidth = session.getOriginalHeight();
        } else {
            sessionWidth = currentWidth = baseWidth = session.getOriginalWidth();
            sessionHeight = currentHeight = baseHeight = session.getOriginalHeight();
        }

        // operationLimit must lie between 0 and the size of getAllOperations for subList to accept
        // it.
        List<Operation> operations = (operationLimit != -1) ? ops.subList(0, operationLimit) : ops.subList(0,ops.size());
        for (Operation op : operations) {
            if (op.type() == 9) {
                // Crop: relative corner points
                CropCookies cookies = (CropCookies) op.cookie();
                PointF p1 = cookies.getP1(); 
                PointF p2 = cookies.getP2();

                // Copies the points so that scaling them below leaves the cookie's stored relative
                // values unchanged.
                p1 = new PointF(p1.x, p1.y);
                p2 = new PointF(p2.x, p2.y);

                int width = baseWidth;
                int height = baseHeight;
                // Example: base 1000x800 with p1 (0.1, 0.2) and p2 (0.6, 0.7) gives about 500x400;
                // the int cast truncates any fraction.
                p1.x *= width;
                p1.y *= height;
                p2.x *= width;
                p2.y *= height;
                baseWidth = currentWidth = (int) (p2.x - p1.x);
                baseHeight = currentHeight = (int) (p2.y - p1.y);
            } else if (op.type() == 7) {
                // Resize: explicit width and height
                int[] size = (int[]) op.cookie();
                // h is the height that would keep the current ratio at the new width. Example:
                // base 1000x800 and cookie {500, 400} give h = 400, so keepAspectRatio is true;
                // {500, 300} makes it false.
                int h = Math.round(((float) baseHeight / baseWidth * size[0]));
                baseWidth = currentWidth = size[0];
                baseHeight = currentHeight = size[1];
                keepAspectRatio = Float.compare(h, size[1]) == 0;
            } else if (op.type() == 8) {
                // Each 0 in the cookie subtracts one, each 1 adds one, and other values are
                // ignored. An odd net count swaps width and height, so [1, 1, 0] swaps and [1, 1]
                // does not.
                int count = 0;
                for (Integer o : ((RotateCookie) op.cookie()).getOperations()) {
                    if (o == 0) {
                        count--;
                    } else if (o == 1) {
                        count++;
                    }
                }

                if (count != 0 && count % 2 != 0) {
                    int width = baseWidth;
                    baseWidth = currentWidth = baseHeight;
                    baseHeight = currentHeight = width;
                }
            } else if (op.type() == 106) {
                // Type 106 makes a square from the longer side, while types 24 and 27 use the
                // shorter side.
                int width = Math.max(baseWidth, baseHeight);
                baseWidth = width;
                baseHeight = width;
                currentWidth = width;
                currentHeight = width;
                keepAspectRatio = true;
            } else if (op.type() == 24) {
                int width = Math.min(baseWidth, baseHeight);
                baseWidth = width;
                baseHeight = width;
                currentWidth = width;
                currentHeight = width;
                keepAspectRatio = true;
            } else if (op.type() == 27) {
                int side = Math.min(baseWidth, baseHeight);
                baseWidth = side;
                baseHeight = side;
                currentWidth = side;
                currentHeight = side;
                keepAspectRatio = true;
            } else if (op.type() == 10) {
                float[] ratios = (float[]) op.cookie();
                // Scales each side by its own ratio and truncates, so 1000 * 0.333 becomes 333.
                baseWidth = currentWidth = (int) (baseWidth * ratios[0]);
                baseHeight = currentHeight = (int) (baseHeight * ratios[1]);
            } else if (op.type() == 14) {
                PIPEffectCookies cookies = (PIPEffectCookies) op.cookie();
                // The PIP texture or mask size replaces the running size outright rather than
                // scaling it.
                Pair<Integer, Integer> sizePair = computeTextureSize(cookies);
                baseWidth = currentWidth = sizePair.first;
                baseHeight = currentHeight = sizePair.second;
            } else if (op.type() == 117) {
                Image2ImageCookie i2i = (Image2ImageCookie) op.cookie();
                baseWidth = currentWidth = i2i.getWidth();
                baseHeight = currentHeight = i2i.getHeight();
                keepAspectRatio = true;
            }
        }
    }

    /**
     * Looks for any type 7 operation in the list chosen by operationLimit, ignoring the limit's
     * count.
     */
    public boolean hasResizeOperation() {
        Vector<Operation> operations;
        if (operationLimit == -1) {
            operations = AppCore.getOperationsManager().getOperations();
        } else {
            operations = AppCore.getOperationsManager().getAllOperations();
        }
        for (int i = 0; i < operations.size(); i++)
            if (operations.elementAt(i).type() == 7)
                return true;
        return false;
    }

    /**
     * Returns whether a resize was recorded. With a limit set and a resize in the list, only a
     * type 7 operation exactly at operationLimit is rewritten; otherwise it returns false. In all
     * other cases a new type 7 operation is added only when the size differs from the current one.
     */
    public boolean resize(int width, int height) {
        EditableImage session = PSApplication.getCurrentImage();
        if (hasResizeOperation() && operationLimit != -1) {
            boolean resized = false;
            Vector<Operation> o = AppCore.getOperationsManager().getAllOperations();
            for (int i = 0; i < o.size(); i++) {
                Operation op = o.elementAt(i);
                if (op.type() == 7 && i == operationLimit) {
                    // Render image before resizing
                    Bitmap bitmap = AppCore.getOperationsManager().loadBitmap(i - 1);
                    op.setCookie(new int[]{width, height});
                    float scale;

                    int w, h;
                    if (width > height && keepAspectRatio) {
                        w = bitmap.getWidth();
                        h = (int) ((float) height / width * bitmap.getHeight());
                    } else {
                        scale = (float) Math.max(width, height) / Math.min(bitmap.getWidth(), bitmap.getHeight());
                        w = (int) (width / scale);
                        h = (int) (height / scale);
                    }

                    // With keepAspectRatio the rendered bitmap is stored unchanged; otherwise a
                    // rescaled copy is stored.
                    session.setBitmap2(keepAspectRatio ? bitmap
                            : Bitmap.createScaledBitmap(bitmap, w, h, true), null);

                    resized = true;
                    break;
                }
            }
            return resized;
        }
        int size[] = {width, height};
        // Nothing is recorded and false is returned when the requested size already equals the
        // current size.
        if (width != currentWidth || height != currentHeight) {
            float scale;
            int w, h;
            Bitmap bitmap = session.getBitmap();

            if (width > height && keepAspectRatio) {
                w = bitmap.getWidth();
                h = (int) ((float) height / width * bitmap.getHeight());
            } else {
                // Example: width 800 and height 600 on a 400x300 bitmap give scale 800/300 ≈ 2.67,
                // so w = 300 and h = 225.
                scale = (float) Math.max(width, height) / Math.min(bitmap.getWidth(), bitmap.getHeight());
                w = (int) (width / scale);
                h = (int) (height / scale);
            }

            bitmap = keepAspectRatio ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
            Operation op = new Operation(7, size);
            // Without a limit the resize is appended; otherwise it is inserted at operationLimit
            // so that later operations follow it.
            if (operationLimit == -1) {
                AppCore.getOperationsManager().addOperation(op, bitmap);
            } else {
                AppCore.getOperationsManager().insert(operationLimit, op, bitmap);
            }
            session.setBitmap2(bitmap, null);

            return true;
        }
        return false;
    }
}
