package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager;

import app.effects.EffectStore;
import app.effects.FrameIdTable;
import app.effects.PipEffectStore;
import app.effects.SmartEffectStore;
import filters.FilterCategories;

/**
 * Finds the pack of a miniature from its id and the spec type its view was given
 * (CustomElementView.setSpecCondition / configureSpec), with the same stores that
 * MiniaturesAdapter.getPackIdForItem asks for each list mode: spec 1 effects and PIP effects
 * (modes 9 and 10), 2 frames (mode 11), 3 textures (modes 2 and 12), 5 filters (mode 8),
 * 8 smart effects (mode 18), 9 bitmap brushes (mode 16). Other specs have no pack and give 0.
 */
public final class PackIdResolver {
    private static final PackIdResolver instance = new PackIdResolver();

    private PackIdResolver() {
    }

    public static PackIdResolver getInstance() {
        return instance;
    }

    public int resolvePackId(int itemId, int specType) {
        switch (specType) {
            case 1:
                int packId = EffectStore.getInstance().getPackIdForItem(itemId);
                return packId > 0 ? packId : PipEffectStore.getInstance().findPackIdForItem(itemId);
            case 2:
                return FrameIdTable.getInstance().getPackIdForItem(itemId);
            case 3:
                return TextureRepository.getInstance().getPackIdOf(itemId);
            case 5:
                return FilterCategories.getInstance().findPackIdForValue(itemId);
            case 8:
                return SmartEffectStore.getInstance().findPackIdForItem(itemId);
            case 9:
                return BitmapBrushManager.getInstance().findPackId(itemId);
            default:
                return 0;
        }
    }
}
