package com.ixlevia.clipstudio.coreclip.models;

/**
 * Tells whether a clip's source is a photo or a video.
 */
public enum ClipType {
    PHOTO,
    VIDEO
}
