package com.ixlevia.telmelix.utils.packs;

import com.ixlevia.telmelix.core.AppCore;

/**
 * Premium and lock answers of a pack manager. A premium pack stays locked until the stored
 * purchases (a subscription or the pack itself) say otherwise.
 */
public abstract class UserAgentSource {

    /**
     * True for a pack flagged as locked, that is one sold in the store.
     */
    public abstract boolean isDefaultPack(int id);

    public boolean isNotPremium() {
        return !AppCore.isPremium();
    }

    public boolean isPremiumPack(int id) {
        return isDefaultPack(id);
    }

    public boolean isLocked(int id) {
        return isPremiumPack(id) && isNotPremium() && !AppCore.getDataSource().isPurchased(id);
    }
}
