package com.ixlevia.clipstudio.coreclip.models;

/**
 * Whether a clip is plain or a cover placed first or last.
 */
public enum ClipSpecial {
    NONE,
    COVER_FIRST,
    COVER_LAST
}
