package com.ixlevia.telmelix.data;

import java.io.Serializable;

/**
 * How a masked operation (MaskCookies) is blended over the photo: the layer picture, the blend
 * mode, the mask and the strength, with the layer's and the mask's placement (offsets as fractions
 * of the photo, scale, mirroring) and whether the mask is inverted or fitted to the photo.
 */
public class BlendCookies implements Serializable {
    private final PhotoPath photoPath;
    private final int blendId;
    private final int maskId;
    private final int level;
    private float layerX;
    private float layerY;
    private float layerScale = 1f;
    private boolean layerFlipH;
    private boolean layerFlipV;
    private float maskX;
    private float maskY;
    private float maskScale = 1f;
    private boolean maskFlipH;
    private boolean maskFlipV;
    private boolean maskInverted;
    private boolean maskFit = true;

    public BlendCookies(PhotoPath photoPath, int blendId, int maskId, int level) {
        this.photoPath = photoPath;
        this.blendId = blendId;
        this.maskId = maskId;
        this.level = level;
    }

    public PhotoPath getPhotoPath() {
        return photoPath;
    }

    public int getBlendId() {
        return blendId;
    }

    public int getMaskId() {
        return maskId;
    }

    public int getLevel() {
        return level;
    }

    public float getLayerX() {
        return layerX;
    }

    public float getLayerY() {
        return layerY;
    }

    public float getLayerScale() {
        return layerScale;
    }

    public boolean isLayerFlipH() {
        return layerFlipH;
    }

    public boolean isLayerFlipV() {
        return layerFlipV;
    }

    public float getMaskX() {
        return maskX;
    }

    public float getMaskY() {
        return maskY;
    }

    public float getMaskScale() {
        return maskScale;
    }

    public boolean isMaskFlipH() {
        return maskFlipH;
    }

    public boolean isMaskFlipV() {
        return maskFlipV;
    }

    public boolean isMaskInverted() {
        return maskInverted;
    }

    public boolean isMaskFit() {
        return maskFit;
    }
}
