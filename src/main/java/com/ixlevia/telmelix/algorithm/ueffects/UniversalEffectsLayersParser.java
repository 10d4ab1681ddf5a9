package com.ixlevia.telmelix.algorithm.ueffects;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.algorithm.NDKBridge;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Reads the layers of one effect of a layered-effect pack. Each item of the pack describes its
 * layers as {@code file:blendId:level} entries split by ';' (e.g. {@code "light.png:3:80;grain.png:1:100"});
 * a missing blend id is 0 and a missing level 100. Each layer image is loaded from the pack and
 * stretched to the photo's size.
 */
public class UniversalEffectsLayersParser {

    /**
     * @param packPath the pack's "fs:/sku/" path
     * @param layers   the layer descriptions of the pack's items, in item order
     * @param index    the effect's 1-based position in the pack
     */
    public static UniversalEffectLayerData[] parse(String packPath, String[] layers, int index, int width, int height) {
        List<UniversalEffectLayerData> result = new ArrayList<>();
        if (layers == null || index < 1 || index > layers.length || layers[index - 1] == null) {
            return new UniversalEffectLayerData[0];
        }
        NDKBridge bridge = new NDKBridge();
        for (String entry : layers[index - 1].split(";")) {
            String[] parts = entry.trim().split(":");
            if (parts[0].isEmpty()) {
                continue;
            }
            String path = packPath + parts[0];
            int blendId = parts.length > 1 && !parts[1].trim().isEmpty() ? Integer.parseInt(parts[1].trim()) : 0;
            int level = parts.length > 2 && !parts[2].trim().isEmpty() ? Integer.parseInt(parts[2].trim()) : 100;
            Bitmap bitmap = bridge.loadBitmap(path, width, height, true);
            if (bitmap == null) {
                Logger2.debug("::::layer not loaded: %s", path);
                continue;
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            result.add(new UniversalEffectLayerData(path, pixels, bitmap.getWidth(), bitmap.getHeight(), blendId, level));
            bitmap.recycle();
        }
        return result.toArray(new UniversalEffectLayerData[0]);
    }
}
