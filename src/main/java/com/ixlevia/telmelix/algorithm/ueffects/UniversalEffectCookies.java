package com.ixlevia.telmelix.algorithm.ueffects;

/**
 * What the native filter gets for a layered effect (id -555): its layers in drawing order and the
 * effect's attributes.
 */
public class UniversalEffectCookies {
    public final UniversalEffectLayerData[] layers;
    public final float[] attrs;

    public UniversalEffectCookies(UniversalEffectLayerData[] layers, float[] attrs) {
        this.layers = layers;
        this.attrs = attrs;
    }
}
