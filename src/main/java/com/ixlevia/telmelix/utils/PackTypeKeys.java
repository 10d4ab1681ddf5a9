package com.ixlevia.telmelix.utils;

/**
 * The kind of content a pack holds, as its key in settings and reports.
 */
public final class PackTypeKeys {
    public static final String FRAMES = "frames";
    public static final String EFFECTS = "effects";
    public static final String STICKERS = "stickers";
    public static final String FONTS = "fonts";
    public static final String TEXTURES = "textures";

    private PackTypeKeys() {
    }
}
