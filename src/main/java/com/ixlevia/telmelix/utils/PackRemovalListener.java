package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.BasePackManager;

import logging.Logger2;

/**
 * The steps PackageRemover runs for each pack once the pack manager has dropped it: its records
 * (the items that the texture and sticker stores keep by id), its data (onPackRemoving, then the
 * action sets that need it) and the notice that it is gone (onPackRemoved). This default only
 * logs the hooks; PackRemovalHandler does the cleanup of filters, frames, effects, brushes and
 * fonts there.
 */
public class PackRemovalListener {

    /**
     * Textures are packs of content type 5 or 7, stickers of type 4.
     */
    public void removeRecords(int packId) {
        BasePackManager<?, ?> packs = AppCore.getPackManager();
        if (packs.updatePackType(packId, 5) || packs.updatePackType(packId, 7)) {
            TextureRepository.getInstance().removePack(packId);
        } else if (packs.updatePackType(packId, 4)) {
            StickersStore.getInstance().removePack(packId);
        }
    }

    public void clearPackData(PackItem pack) {
        onPackRemoving(pack);
        removeUnusedActionSets(pack);
    }

    public void notifyRemoved(PackItem pack) {
        onPackRemoved(pack.getPackId());
    }

    public void onPackRemoving(PackItem pack) {
        Logger2.d("::::removing pack " + pack.getPackId());
    }

    public void removeUnusedActionSets(PackItem pack) {
        Logger2.d("::::action sets kept for pack " + pack.getPackId());
    }

    public void onPackRemoved(int packId) {
        Logger2.d("::::pack removed " + packId);
    }
}
