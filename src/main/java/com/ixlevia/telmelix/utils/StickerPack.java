/*
 * Sticker pack of 125 stickers, all unlocked, each resolved to a raw resource named sticker plus
 * its index.
 */
package com.ixlevia.telmelix.utils;

import android.content.res.Resources;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Clipart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sticker pack contains sticker items.
 */
public class StickerPack extends BaseStickerPack {
    @Override
    public boolean isUnlocked(int id) {
        return true;
    }

    @Override
    public List<Clipart> getStickers() {
        List<Clipart> stickers = new ArrayList<>();
        Resources res = AppCore.getAppContext().getResources();
        String stickerPath = AppCore.getAppContext().getPackageName() + ":raw/sticker%1$s";

        for (int i = 0; i < getCount(); i++) {
            // For example, index 7 resolves raw/sticker7 in the app's own package; the Clipart id
            // equals the index.
            Clipart sticker = new Clipart(i, res.getIdentifier(String.format(Locale.ENGLISH, stickerPath, i), null, null));
            stickers.add(sticker);
        }

        return stickers;
    }

    @Override
    public int getCount() {
        return 125;
    }
}
