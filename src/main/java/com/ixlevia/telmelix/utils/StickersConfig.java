package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Clipart;

import java.util.List;

/**
 * The stickers bundled with the app, and the state of each: shown, hidden, installed.
 */
public interface StickersConfig {
    int getCount();

    /**
     * The place of a pack's stickers among the bundled ones.
     */
    int getPosition(int packId);

    List<Clipart> getStickers();

    int[] getStickerIds();

    boolean isEnabled(int stickerId);

    boolean isHidden(int stickerId);

    boolean isInstalled(int stickerId);
}
