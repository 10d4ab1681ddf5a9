package com.ixlevia.telmelix.utils.packs;

import java.util.Locale;

/**
 * The kinds of pack content, by the content type id their packs carry: effects (1), PIP effects
 * (2), frames (3, and 19 for the simple frames of the store), stickers (4), brushes (10), smart
 * effects (11); 14 is the default type of a pack.
 */
public enum CollectionType {
    DEFAULT(14),
    EFFECTS(1),
    PIP_EFFECTS(2),
    FRAMES(3),
    STICKERS(4),
    BRUSH(10),
    SMART_EFFECTS(11);

    /**
     * Every content type a pack may have, filters (0), textures (5, 7) and fonts (8) included.
     */
    private static final int[] ALL_TYPES = {14, 0, 1, 2, 3, 4, 5, 7, 8, 10, 11};
    private static final int SIMPLE_FRAMES = 19;

    private final int id;

    CollectionType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static int[] getAllTypes() {
        return ALL_TYPES.clone();
    }

    /**
     * The lower-case name of the type with this id, or an empty string for a type without one.
     */
    public static String nameOf(int id) {
        for (CollectionType type : values()) {
            if (type.id == id) {
                return type.name().toLowerCase(Locale.US);
            }
        }
        return "";
    }

    public static boolean isStickers(int id) {
        return id == STICKERS.id;
    }

    public static boolean isSmartEffects(int id) {
        return id == SMART_EFFECTS.id;
    }

    public static boolean isEffects(int id) {
        return id == EFFECTS.id;
    }

    public static boolean isPipEffects(int id) {
        return id == PIP_EFFECTS.id;
    }

    public static boolean isFrames(int id) {
        return id == FRAMES.id;
    }

    public static boolean isSimpleFrames(int id) {
        return id == SIMPLE_FRAMES;
    }

    public static boolean isBrushes(int id) {
        return id == BRUSH.id;
    }

    /**
     * A screen opened to pick stickers returns the picked items.
     */
    public static boolean isItemSelection(CollectionType source) {
        return source == STICKERS;
    }

    /**
     * A screen opened to pick smart effects returns the picked category.
     */
    public static boolean isCategorySelection(CollectionType source) {
        return source == SMART_EFFECTS;
    }
}
