package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Clipart;

import java.util.List;

/**
 * The stickers bundled with the app, and the state of each: shown, hidden, installed.
 */
public interface StickersConfig {
    int getCount();

    /**
     * The background colour of a pack's sticker miniatures; 0 takes the theme's.
     */
    int getPosition(int packId);

    List<Clipart> getStickers();

    int[] getStickerIds();

    boolean isEnabled(int stickerId);

    boolean isHidden(int stickerId);

    boolean isInstalled(int stickerId);
}
