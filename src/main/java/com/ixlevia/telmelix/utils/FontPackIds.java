package com.ixlevia.telmelix.utils;

/**
 * The pages of the font list that are no font pack, by the pack ids EditorCore files their fonts
 * under: the app's own and copied fonts (FontManager.localPackId) and the fonts the user opened
 * from elsewhere (FontManager.systemPackId).
 */
public final class FontPackIds {
    public static final int DEFAULT_FONTS_PACK_ID = 0;
    public static final int CUSTOM_FONTS_PACK_ID = -18;

    private FontPackIds() {
    }
}
