/*
 * Tells the ids of the effects packs' effects (run by EffectRunner) from the other ids of the effect
 * store (the built-in effects and filters, run as plain algorithms).
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.utils.PackagesStore;

import app.effects.EffectStore;

public class EffectIds {

    public static boolean isEffect(int id) {
        return PackagesStore.isEffectPack(EffectStore.getInstance().getPackIdForItem(id));
    }
}
