package com.ixlevia.telmelix.utils.brushes;

import com.google.gson.JsonObject;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * Reads the brushes of a brush pack that is not built into BitmapBrushManager from the pack's
 * stored description: the "config.json" in the pack's folder, read like the frame packs' one
 * (FramesStoreConfigParser), keyed by the pack's sku in the lite build. The serializer turns the
 * description into brushes.
 */
public class BitmapBrushStore<T> {

    /**
     * Turns one pack's description into its brushes; folder is the pack folder's name, which
     * prefixes the pack's file names.
     */
    public interface Serializer<T> {
        List<T> fromJson(JsonObject json, PackItem<?> pack, String folder);
    }

    private final Serializer<T> serializer;

    public BitmapBrushStore(Serializer<T> serializer) {
        this.serializer = serializer;
    }

    /**
     * An unknown pack, a pack without a description, or a description that can't be read gives an
     * empty list.
     */
    public List<T> loadForPack(int packId) {
        PackItem<?> pack = AppCore.getPackManager().getPack(packId);
        if (pack == null) {
            return new ArrayList<>();
        }
        File dir = new File(AppCore.getPackManager().getPackPath(packId));
        File file = new File(dir, "config.json");
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try {
            PackKey key = null;
            if (FeatureFlags.LITE_VERSION) {
                key = new PackKey(new NDKBridge().getKey(pack.getSku()).getBytes());
            }
            JsonObject json = ResourceUtils.readJson(file.getPath(), key);
            return serializer.fromJson(json, pack, dir.getName());
        } catch (Exception e) {
            Logger2.e(e);
            return new ArrayList<>();
        }
    }
}
