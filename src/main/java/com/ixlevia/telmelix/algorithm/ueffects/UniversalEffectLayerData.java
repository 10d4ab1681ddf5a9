package com.ixlevia.telmelix.algorithm.ueffects;

/**
 * One layer of a pack-defined layered effect, as the native filter reads it: the layer image's
 * pixels at the size of the photo, the blend it is drawn with (the blend ids of BlendCookies) and
 * its level in percent.
 */
public class UniversalEffectLayerData {
    public final String path;
    public final int[] pixels;
    public final int width;
    public final int height;
    public final int blendId;
    public final int level;

    public UniversalEffectLayerData(String path, int[] pixels, int width, int height, int blendId, int level) {
        this.path = path;
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.blendId = blendId;
        this.level = level;
    }
}
