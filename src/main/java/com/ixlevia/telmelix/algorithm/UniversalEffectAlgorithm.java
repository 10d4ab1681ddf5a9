/*
 * Applies a pack-defined layered effect through the native bridge. run finds the pack that owns
 * the effect id and parses that pack's layer description for the effect's position within it. It
 * passes the layers with the attributes to the native filter, writing into resultPixels when
 * writeToResult is set. A missing pack makes run return without calling the listener.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.algorithm.ueffects.UniversalEffectCookies;
import com.ixlevia.telmelix.algorithm.ueffects.UniversalEffectLayerData;
import com.ixlevia.telmelix.algorithm.ueffects.UniversalEffectsLayersParser;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.PackageDescriptor;

import app.effects.EffectStore;
import app.effects.PipEffectStore;

public class UniversalEffectAlgorithm extends EffectAlgorithm {

    public UniversalEffectAlgorithm(int[] source, PixelTaskListener listener, int w, int h, int effectId, float[] attrs) {
        super(source, listener, w, h, effectId, attrs, true);
    }

    @Override
    public void run() throws OutOfMemoryError {
        int packId;
        // PipEffectStore is checked first; ids it does not hold are looked up in EffectStore.
        if (PipEffectStore.getInstance().getItem(effectId) != null) {
            packId = PipEffectStore.getInstance().findPackIdForItem(effectId);
        } else {
            packId = EffectStore.getInstance().getPackIdForItem(effectId);
        }
        final PackItem packItem = AppCore.getPackManager().getPack(packId);

        if (packItem != null) {
            final PackageDescriptor piDescriptor = (PackageDescriptor) packItem.getItem();
            final String packPath = "fs:/" + packItem.getSku() + "/";
            final int startId = packItem.getStartId();

            // The effect index within the pack is 1-based: startId 100 and effectId 102 give 3.
            UniversalEffectLayerData[] layerData = UniversalEffectsLayersParser.parse(packPath, piDescriptor.layers, effectId - startId + 1, width, height);

            // The bridge may already have been set from outside, so a new one is made only when
            // none exists.
            if (nativeBridge == null) {
                nativeBridge = new NDKBridge();
            }

            if (writeToResult && resultPixels == null) {
                resultPixels = new int[sourcePixels.length];
            }

            int errorCode = nativeBridge.applyFilter(sourcePixels, resultPixels, width, height, -555, new UniversalEffectCookies(layerData, attrs), writeToResult);

            // 1 means the native side could not allocate memory
            if (errorCode == 1) {
                OutOfMemoryError e = new OutOfMemoryError();
                // Without a listener the error is thrown to the caller, as the throws clause
                // declares; with one it is only reported. Any other error code counts as success.
                if (listener == null) {
                    throw e;
                } else {
                    listener.onError(e);
                }
            } else if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        }
    }
}
