package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Clipart;

import java.util.Collections;
import java.util.List;

/**
 * A build that bundles no stickers: every sticker comes from a pack or from the user.
 */
public class EmptyStickerSource implements StickersConfig {
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getPosition(int packId) {
        return 0;
    }

    @Override
    public List<Clipart> getStickers() {
        return Collections.emptyList();
    }

    @Override
    public int[] getStickerIds() {
        return new int[0];
    }

    @Override
    public boolean isEnabled(int stickerId) {
        return false;
    }

    @Override
    public boolean isHidden(int stickerId) {
        return false;
    }

    @Override
    public boolean isInstalled(int stickerId) {
        return false;
    }
}
