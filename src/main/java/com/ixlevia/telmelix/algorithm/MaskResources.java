package com.ixlevia.telmelix.algorithm;

/**
 * The bundled blend masks: a mask id names its drawable as the blend layer does.
 */
public final class MaskResources {

    private MaskResources() {
    }

    /** The drawable of a bundled mask; an id with no drawable of its own gives the first mask. */
    public static int getMaskResId(int maskId) {
        return BlendLayerAlgorithm.blendThumbnailId(maskId);
    }
}
