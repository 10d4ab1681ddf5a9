package com.ixlevia.telmelix.utils;

import java.util.List;

/**
 * Gives the ids of the packs that hold a sticker category.
 */
public interface StickerIdProvider {
    List<Integer> getIdsForPack(int stickersId, int packId);
}
